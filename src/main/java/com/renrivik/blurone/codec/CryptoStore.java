/*
 * Holds the app's endpoint addresses and key settings, persists BlurSaveData as JSON in a private
 * SharedPreferences file, and wraps AES encryption of strings. loadSaveData and saveBlurData share
 * the "blurInfo" file and "saveData" key. The token variants pass PayTokenHelper's key to the CBC
 * methods, which Base64 through Base64Codec, while decryptPayload uses Base64Decoder and ECB with
 * the static secretKey. The CBC and payload methods report failure through fixed return strings
 * rather than exceptions.
 */
package com.renrivik.blurone.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renrivik.blurone.BlurApplication;
import com.renrivik.blurone.control.BlurSaveData;
import com.renrivik.blurone.payhelper.PayTokenHelper;

import org.xutils.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoStore {
    // 传输的url地址
    public static String baseUrl = "https://api.example/app";
    /**
     * Derived endpoints are built once at class initialization, so assigning baseUrl later does
     * not change them.
     */
    public static String createOrderUrl = baseUrl + "/pay/createorder";
    public static String resetUrl = baseUrl + "/pay/reset";
    public static String payInfoUrl = baseUrl + "/pay/payinfo";
    public static String secretKey = "YOUR_SECRET_KEY_";
    private static String charsetName = "utf-8";
    private static int ivLength = 16;
    private static String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static String keyAlgorithm = "AES";

    /**
     * A missing, empty or unparsable stored JSON each yields a fresh BlurSaveData instead of an
     * error.
     */
    public static BlurSaveData loadSaveData() {
        // 首先，读取数据
        SharedPreferences sp = BlurApplication.getAppContext().getSharedPreferences("blurInfo", Context.MODE_PRIVATE);

        // 只执行一次：清空旧版本保存的数据
        boolean isHasResetOldData = sp.getBoolean("resetdata5.0_5.0.1",false);
        // One-time flag: the first run clears the stored JSON and then records the flag, so later
        // runs skip this; the two commits are separate writes.
        if(!isHasResetOldData)
        {
            sp.edit().putString("saveData", "").commit();
            sp.edit().putBoolean("resetdata5.0_5.0.1", true).commit();
        }


        String saveBlurDataStr = sp.getString("saveData", null);
        if (TextUtils.isEmpty(saveBlurDataStr)) {
            return new BlurSaveData();
        } else {
            Gson gson = new Gson();
            BlurSaveData result = null;
            try {
                result = gson.fromJson(saveBlurDataStr, BlurSaveData.class);
            } catch (Exception e) {
                result = new BlurSaveData();
            }
            return result;
        }
    }

    /**
     * Writes synchronously with commit; BlurData's transient bitmaps are omitted, since Gson skips
     * transient fields by default.
     */
    public static void saveBlurData(BlurSaveData saveData) {
        SharedPreferences sp = BlurApplication.getAppContext().getSharedPreferences("blurInfo", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String resultJson = gson.toJson(saveData);
        sp.edit().putString("saveData", resultJson).commit();
    }

    public static String encryptWithToken(String data) {
        return encryptCbc(data, PayTokenHelper.getKey());
    }

    public static String decryptWithToken(String data) {
        return decryptCbc(data, PayTokenHelper.getKey());
    }

    /**
     * The key's bytes, in the platform default charset, serve as both the AES key and the 16-byte
     * IV, so the key must be 16, 24 or 32 bytes long. A shorter key or any other failure returns
     * "encrypterror" instead of throwing.
     */
    public static String encryptCbc(String data, String key) {
        String result = "";
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), keyAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes(), 0, ivLength);
            byte[] rawData = data.getBytes(charsetName);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(rawData);
            Base64Codec b = new Base64Codec();
            result = b.encodeToString(encrypted);
        } catch (Exception e) {
            return "encrypterror";
        }
        return result;
    }

    /**
     * Mirrors encryptCbc: Base64-decodes the input, decrypts with the same key-as-IV setup and
     * builds the text with the platform default charset. Any failure, including bad padding from a
     * wrong key, returns "decrypterror".
     */
    public static String decryptCbc(String data, String key) {
        String result = "";
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), keyAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes(), 0, ivLength);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

            Base64Codec b64 = new Base64Codec();
            byte[] base64Str = b64.decodeString(data);
            byte[] plaintext = cipher.doFinal(base64Str);
            result = new String(plaintext);
        } catch (Exception e) {
            return "decrypterror";
        }
        return result;
    }

    /**
     * Decrypts without an IV, using the UTF-8 bytes of keyStr as the AES key, and returns UTF-8
     * text; unlike the CBC methods it lets every failure propagate.
     */
    public static String decryptEcb(byte[] data, String keyStr) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyb = keyStr.getBytes("utf-8");
        SecretKeySpec key = new SecretKeySpec(keyb, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] cipherByte = cipher.doFinal(data);
        return new String(cipherByte, "UTF-8");
    }

    /**
     * Base64-decodes with Base64Decoder, so whitespace between four-character groups is tolerated,
     * then decrypts with secretKey. On any failure the exception is logged and a fixed error
     * string is returned.
     */
    public static String decryptPayload(String encryptDataStr) {
        try {
            byte[] encryptData = Base64Decoder.decode(encryptDataStr);
            return decryptEcb(encryptData, secretKey);
        } catch (Exception e) {
            LogUtil.e("pay " + e.toString());
        }
        return "jiemi error ";
    }
}
