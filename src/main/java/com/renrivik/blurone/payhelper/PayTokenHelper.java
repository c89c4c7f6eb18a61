/*
 * Stores payment data in a private "PayInfo" SharedPreferences file and reads it back, alongside a
 * native library that answers pay checks and supplies keys. A JSON entry under "resetValue" is
 * parsed with Gson into ResetResult. The mail, pay token and android id getters each return one
 * field of that object, or a fixed placeholder when the entry is missing, unparseable or the field
 * is empty. A separate "playToken" entry holds a raw string, and encryption and decryption are
 * delegated to CryptoStore.
 */
package com.renrivik.blurone.payhelper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renrivik.blurone.BlurApplication;
import com.renrivik.blurone.codec.CryptoStore;
import com.renrivik.blurone.pay.ResetResult;

public class PayTokenHelper {
    private static final String tokenKey = "resetValue";
    private static final String playToken = "playToken";

    static {
        // The static initializer runs on first use of the class, so the library is loaded before
        // any native method can be called; if it is absent, that first use fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("payToken");
    }

    public static native boolean hasPays();


    public static native String getKey();

    public static native String getPlayKey();

    /**
     * Synchronizing on the class serializes callers of this wrapper only; direct calls to hasPays
     * are not locked.
     */
    public synchronized static boolean hasPay() {
        return hasPays();
    }

    public static int getPayType() {
        return PayHelper.isAppEnabled() ? 1 : 0;
    }

    public static void savePayInfo(String key, String value) {
        // commit writes synchronously and blocks until the write finishes, and its boolean result
        // is dropped. Any key may be written, but the getters below read only "resetValue" and
        // "playToken".
        BlurApplication.getAppContext().getSharedPreferences("PayInfo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getPayInfo() {
        String value = BlurApplication.getAppContext().getSharedPreferences("PayInfo", Context.MODE_PRIVATE).getString(tokenKey, null);
        // An absent or empty entry returns the key name "resetValue" itself rather than null.
        return TextUtils.isEmpty(value) ? tokenKey : value;
    }

    public static String getMail() {
        // With no entry, the default text "resetValue" is not a JSON object, so Gson throws and
        // the catch falls through to the placeholder. A stored empty string makes fromJson return
        // null, which the null check covers.
        String value = BlurApplication.getAppContext().getSharedPreferences("PayInfo", Context.MODE_PRIVATE).getString(tokenKey, tokenKey);
        Gson gson = new Gson();
        try {
            ResetResult result = gson.fromJson(value, ResetResult.class);
            if (result != null && !TextUtils.isEmpty(result.mail)) {
                return result.mail;
            }
        } catch (Exception e) {

        }
        return "emptyMail";
    }

    public static String getPayToken() {
        String value = BlurApplication.getAppContext().getSharedPreferences("PayInfo", Context.MODE_PRIVATE).getString(tokenKey, tokenKey);
        Gson gson = new Gson();
        try {
            ResetResult result = gson.fromJson(value, ResetResult.class);
            if (result != null && !TextUtils.isEmpty(result.payToken)) {
                return result.payToken;
            }
        } catch (Exception e) {

        }
        return "emptyToken";
    }

    public static String getResetAndroidId() {
        String value = BlurApplication.getAppContext().getSharedPreferences("PayInfo", Context.MODE_PRIVATE).getString(tokenKey, tokenKey);
        Gson gson = new Gson();
        try {
            ResetResult result = gson.fromJson(value, ResetResult.class);
            if (result != null && !TextUtils.isEmpty(result.androidId)) {
                return result.androidId;
            }
        } catch (Exception e) {

        }
        return "emptyAndroidId";
    }

    public static String getAndroidId() {
        return PayHelper.getDeviceId();
    }


    public static void savePlayInfo(String tokenStr) {
        BlurApplication.getAppContext().getSharedPreferences("PayInfo", Context.MODE_PRIVATE).edit().putString(playToken, tokenStr).commit();
    }

    private static String getPlayInfo() {
        String value = BlurApplication.getAppContext().getSharedPreferences("PayInfo", Context.MODE_PRIVATE).getString(playToken, null);
        // A missing play token falls back to the "resetValue" key name, not to "playToken".
        return TextUtils.isEmpty(value) ? tokenKey : value;
    }

    public static String getPlayTokenSave() {
        return getPlayInfo();
    }

    // Returns 1 when the two keys differ, 0 when they are equal
    public static int sameKey(String playKeyFromWeb, String signFromWeb) {
        // TextUtils.equals counts two nulls as equal, so sameKey(null, null) is 0, while null
        // against any string gives 1.
        return !TextUtils.equals(playKeyFromWeb, signFromWeb) ? 1 : 0;
    }

    public static String jieMi(String payload) {
        return CryptoStore.decryptWithToken(payload);
    }

    public static String jiaMi(String data) {
        return CryptoStore.encryptWithToken(data);
    }


    public static void testCall() {

    }
}
