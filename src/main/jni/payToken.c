/* libpayToken: the native side of com.renrivik.blurone.payhelper.PayTokenHelper.
 * The keys are placeholders, like CryptoStore.secretKey; hasPays reads the stored purchase back
 * through PayTokenHelper and accepts it only for this device. */
#include <jni.h>

#define STR "Ljava/lang/String;"

static jstring call(JNIEnv *env, jclass cls, const char *name) {
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, name, "()" STR));
}

static jstring jieMi(JNIEnv *env, jclass cls, jstring s) {
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "jieMi", "(" STR ")" STR), s);
}

static jstring concat(JNIEnv *env, jstring a, jstring b) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    return (jstring) (*env)->CallObjectMethod(env, a, (*env)->GetMethodID(env, string, "concat", "(" STR ")" STR), b);
}

static jboolean equal(JNIEnv *env, jstring a, jstring b) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    return (*env)->CallBooleanMethod(env, a, (*env)->GetMethodID(env, string, "equals", "(Ljava/lang/Object;)Z"), b);
}

JNIEXPORT jstring JNICALL Java_com_renrivik_blurone_payhelper_PayTokenHelper_getKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "YOUR_TOKEN_KEY__");
}

JNIEXPORT jstring JNICALL Java_com_renrivik_blurone_payhelper_PayTokenHelper_getPlayKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "YOUR_PLAY_KEY");
}

JNIEXPORT jboolean JNICALL Java_com_renrivik_blurone_payhelper_PayTokenHelper_hasPays(JNIEnv *env, jclass cls) {
    jint payType = (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "getPayType", "()I"));
    jstring androidId = call(env, cls, "getAndroidId");
    if (payType == 1) {
        /* Alipay / WeChat: the token is the paid mail and this device's id, and the server gave it for this device */
        jstring token = jieMi(env, cls, call(env, cls, "getPayToken"));
        jstring expected = concat(env, jieMi(env, cls, call(env, cls, "getMail")), androidId);
        return equal(env, token, expected) && equal(env, call(env, cls, "getResetAndroidId"), androidId);
    }
    if (payType == 0) {
        /* Google Play: the saved token is the play key and this device's id */
        jstring saved = jieMi(env, cls, call(env, cls, "getPlayTokenSave"));
        jstring expected = concat(env, call(env, cls, "getPlayKey"), androidId);
        jint differs = (*env)->CallStaticIntMethod(env, cls,
                (*env)->GetStaticMethodID(env, cls, "sameKey", "(" STR STR ")I"), saved, expected);
        return differs == 0;
    }
    return JNI_FALSE;
}
