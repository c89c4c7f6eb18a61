/*
 * Checks the rules under the pay jobs by reaching into the app's code. isValidEmail is called by
 * reflection, the restore answer's key check is run against a local HttpServer, and the AES
 * helpers are compared with javax.crypto and java.util.Base64. A stored purchase must also fail to
 * unlock on a device it was not made for. serverKey builds keys the way the pay server does, so a
 * test can give either a matching key or a wrong one. The restore test swaps CryptoStore.resetUrl
 * and stops its own server at the end.
 */
package com.renrivik.blurone;

import android.os.Build;

import com.google.gson.Gson;
import com.renrivik.blurone.codec.CryptoStore;
import com.renrivik.blurone.pay.ResetResult;
import com.renrivik.blurone.payhelper.PayHelper;
import com.renrivik.blurone.payhelper.PayTokenHelper;
import com.renrivik.blurone.presenter.BlurPresenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules the pay jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /** Base64 of AES/ECB under CryptoStore.secretKey, as the pay server makes its key. */
    static String serverKey(String text) throws Exception {
        // ECB takes no IV. The key is CryptoStore.secretKey in UTF-8, so it must come to 16, 24 or
        // 32 bytes for AES.
        Cipher ecb = Cipher.getInstance("AES/ECB/PKCS5Padding");
        ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoStore.secretKey.getBytes("UTF-8"), "AES"));
        return Base64.getEncoder().encodeToString(ecb.doFinal(text.getBytes("UTF-8")));
    }

    @Test
    public void mailCheckTakesOnlyWellFormedAddresses() throws Exception {
        MainActivity activity = Launch.launch();
        // isValidEmail is an instance method, so it is invoked on the presenter's own private
        // PayHelper.
        Field field = BlurPresenter.class.getDeclaredField("payHelper");
        field.setAccessible(true);
        Method check = PayHelper.class.getDeclaredMethod("isValidEmail", String.class);
        check.setAccessible(true);
        String[] good = {"ab@qq.com", "zhang.san-01@mail.example.cn", "A1@b-c.DE"};
        // Each bad mail breaks one rule: a missing or one-letter top domain, a dot at an end of
        // the local part or doubled, a hyphen starting a label, a doubled dot in the domain, a
        // space, or a digit in the top domain.
        String[] bad = {"ab@qq", "ab@qq.c", ".ab@qq.com", "ab.@qq.com", "a..b@qq.com", "ab@-qq.com", "ab@qq..com", "a b@qq.com", "ab@qq.com1"};
        for (String mail : good) {
            assertEquals(mail, true, check.invoke(field.get(activity.presenter), mail));
        }
        for (String mail : bad) {
            assertEquals(mail, false, check.invoke(field.get(activity.presenter), mail));
        }
    }

    /** A server answer whose key is not this mail and device's is refused, though its token fits. */
    @Test
    public void restoreRefusesAServerAnswerWithAWrongKey() throws Exception {
        String mail = "key@example.com", device = PayHelper.getDeviceId();
        String[] answer = new String[1];
        // Port 0 takes a free port, read back below for resetUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // answer is a one-element array so this handler sees the answer each loop sets later.
            byte[] body = answer[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        MainActivity activity = Launch.launch();
        CryptoStore.resetUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/reset";
        // The first key does not come from serverKey, and the second is a true serverKey but for
        // another device. Mail, id and token all fit this device, so only the key is wrong.
        for (String key : new String[]{"bm90IGEga2V5", serverKey(mail + Build.MODEL + "another-device")}) {
            ResetResult result = new ResetResult();
            result.code = 0;
            result.key = key;
            result.mail = CryptoStore.encryptWithToken(mail);
            result.androidId = device;
            result.payToken = CryptoStore.encryptWithToken(mail + device);
            answer[0] = new Gson().toJson(result);
            // A wrong key gives the same notice as a failed network call, and nothing unlocks.
            assertEquals("注意", PayJobsTest.restore(activity, mail));
            assertEquals("恢复失败，请检查你的网络!", PayJobsTest.text(PayJobsTest.shown(R.id.content)));
            assertFalse(PayTokenHelper.hasPay());
        }
        server.stop(0);
    }

    /** Each Base64 padding (none, one, two '='), a buffer past 8192 bytes and UTF-8 text. */
    @Test
    public void cbcAndEcbRoundTripThroughTheAppsBase64() throws Exception {
        // The 16-byte key also serves as the IV.
        String key = "0123456789abcdef";
        // The texts cover each padding: "pay" encrypts to 16 bytes, giving 24 Base64 characters
        // ending in "==". Twenty bytes give 32 bytes and one '=', 40 give 48 bytes and none. The
        // 7000 bytes give 7008, whose 9344 Base64 characters pass 8192.
        for (String text : new String[]{"pay", "a".repeat(20), "b".repeat(40), "c".repeat(7000), "邮箱 mail@例子.中国"}) {
            Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
            String standard = Base64.getEncoder().encodeToString(cbc.doFinal(text.getBytes("UTF-8")));
            assertEquals(standard, CryptoStore.encryptCbc(text, key));
            assertEquals(text, CryptoStore.decryptCbc(standard, key));
            // decryptPayload must undo serverKey's ECB form as well.
            assertEquals(text, CryptoStore.decryptPayload(serverKey(text)));
        }
    }

    /** A stored purchase whose token or id is another device's unlocks nothing, on either channel. */
    @Test
    public void hasPaysRefusesAPurchaseMadeForAnotherDevice() throws Exception {
        String mail = "device@example.com", here = PayHelper.getDeviceId(), other = "another-device";
        // the token's device, then the id the server gave
        for (String[] device : new String[][]{{other, other}, {here, other}}) {
            ResetResult result = new ResetResult();
            result.code = 0;
            result.mail = CryptoStore.encryptWithToken(mail);
            result.payToken = CryptoStore.encryptWithToken(mail + device[0]);
            result.androidId = device[1];
            PayHelper.savePayResult(result);
            assertFalse(PayTokenHelper.hasPay());
        }
        String app = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app)
                .applicationInfo.metaData.putString("channel", "play");
        assertEquals(0, PayTokenHelper.getPayType());
        // Play info for another device's key suffix must not unlock.
        PayTokenHelper.savePlayInfo(PayTokenHelper.jiaMi(PayTokenHelper.getPlayKey() + other));
        assertFalse(PayTokenHelper.hasPay());
    }
}
