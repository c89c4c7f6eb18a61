#!/usr/bin/env bash
# Run by Maven in generate-sources ($1 = the JDK's home): unpacks the AARs that dependency:copy-dependencies
# left in target/aars, makes R and the resource apk with Debian's aapt, and builds libpayToken with gcc.
set -euo pipefail
jdk=$1
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/aapt" "$t/aapt" "$t/native"

res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && "$jdk/bin/jar" xf "$a")
  # androidx.test (brought by Robolectric) is for the tests only
  case $(basename "$a") in androidx.test*) out=$t/test-aar-classes ;; *) out=$t/classes ;; esac
  [ -f "$d/classes.jar" ] && (cd "$out" && "$jdk/bin/jar" xf "$d/classes.jar")
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${extra[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/aapt" -F "$t/aapt/resources.ap_"

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" src/main/jni/payToken.c -o "$t/native/libpayToken.so"
