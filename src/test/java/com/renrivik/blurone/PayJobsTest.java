package com.renrivik.blurone;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.vending.billing.PlayBilling;
import com.renrivik.blurone.codec.CryptoStore;
import com.renrivik.blurone.payhelper.PayHelper;
import com.renrivik.blurone.payhelper.PayTokenHelper;
import com.renrivik.blurone.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import payserver.PayServer;

import static com.renrivik.blurone.Launch.click;
import static com.renrivik.blurone.Launch.idle;
import static com.renrivik.blurone.Launch.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase, agreement and notice jobs, from the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @After
    public void resetStandIns() {
        PayTask.answerForTest("6001");
        PlayBilling.answerBoughtForTest(false);
        PayHelper.lastMail = null;
        PayHelper.phoneNo = null;
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants; the Launch.idle(400) after the click
     * lets the button's handler and any dialog it opens run before the next step.
     */
    static void press(int which) {
        latest().getButton(which).performClick();
        idle(400);
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Waits for the latest shown dialog to hold the view, and returns it. */
    static View shown(int id) throws Exception {
        // Polls rather than reading once, because the dialog may appear only after a network reply
        // arrives. Checking isShowing and the view id keeps an older dialog that is still the
        // latest from being taken.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void enterMail(String mail) throws Exception {
        ((EditText) shown(R.id.pay_mail)).setText(mail);
        // An empty or malformed mail keeps the dialog open and only shows a toast, so callers
        // check the toast themselves.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** pay_btn, the mail, a pay type, the positive button; returns the order the server made. */
    static PayServer.Order order(MainActivity activity, String mail, int payLayout) throws Exception {
        // Counts the orders first so the wait below ends only on a new order, not on one left by
        // an earlier test.
        int before = Launch.server.orders().size();
        click(activity, R.id.pay_btn);
        // Clicking the pay-type row, once it is in the dialog, leads on to the mail dialog.
        shown(payLayout).performClick();
        enterMail(mail);
        idleUntil(() -> Launch.server.orders().size() > before);
        List<PayServer.Order> orders = Launch.server.orders();
        // The newest order is taken as the last in the server's list.
        return orders.get(orders.size() - 1);
    }

    /** pay_btn, the neutral button, the mail, restore; returns the result dialog's title. */
    static String restore(MainActivity activity, String mail) throws Exception {
        click(activity, R.id.pay_btn);
        // Waits for the price row so the pay dialog and its neutral button exist before pressing.
        shown(R.id.price_text);
        // The neutral button is the restore path; it leads to the same mail dialog as a purchase.
        press(DialogInterface.BUTTON_NEUTRAL);
        enterMail(mail);
        // The title is read only once the result dialog holds R.id.title, which is after the
        // server has answered.
        return text(shown(R.id.title));
    }

    /**
     * A depth-first search for the first TextView whose text is Spanned, which is how the
     * agreement text carries its links. A leaf that is not a ViewGroup ends the loop at once, and
     * null means no such view was found.
     */
    static TextView linkText(View view) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = linkText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void agreementLinksOpenNoticesRejectClosesAcceptIsRemembered() throws Exception {
        MainActivity activity = Launch.launch();
        AlertDialog agreement = latest();
        TextView text = linkText(agreement.getWindow().getDecorView());
        // getSpans gives the links in text order. The test expects at least two: the first opens
        // notice type 0 and the second type 1.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        for (int type = 0; type < 2; type++) {
            links[type].onClick(text);
            // getNextStartedActivity removes the intent from the queue, so each link's intent is
            // checked once.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(NotifyAct.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra("notifyType", -1));
        }
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // Rejecting is not remembered, so the second launch shows a new agreement dialog.
        Launch.launch();
        AlertDialog again = latest();
        assertNotSame(agreement, again);
        press(DialogInterface.BUTTON_POSITIVE);
        // After accepting, a third launch shows no dialog, so the latest dialog is still the
        // accepted one.
        assertFalse(Launch.launch().isFinishing());
        assertSame(again, latest());
    }

    @Test
    public void aboutPageLinksShowTheAgreementAndThePrivacyPolicy() throws Exception {
        MainActivity activity = Launch.launch();
        click(activity, R.id.tab_save);
        click(activity, R.id.about_btn);
        // Each row holds a view id, then the expected title and content string ids.
        int[][] links = {{R.id.permission1, R.string.agreement_title, R.string.agreement_text},
                {R.id.permission2, R.string.privacy_title, R.string.privacy_text}};
        for (int[] link : links) {
            click(activity, link[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Built from the captured intent, so NotifyAct reads the same extras the link set.
            NotifyAct notice = Robolectric.buildActivity(NotifyAct.class, intent).setup().get();
            assertEquals(notice.getString(link[1]), text(notice.findViewById(R.id.notify_title)));
            assertEquals(notice.getString(link[2]), text(notice.findViewById(R.id.notify_content)));
        }
    }

    @Test
    public void payDialogShowsThePriceOrTheDefaultAndRefusesBadMails() throws Exception {
        MainActivity activity = Launch.launch();
        String url = CryptoStore.payInfoUrl;
        // Port 1 on the loopback address refuses the connection, so the pay dialog falls back to
        // price_default; the saved URL is put back below.
        CryptoStore.payInfoUrl = "http://127.0.0.1:1/pay/payinfo";
        click(activity, R.id.pay_btn);
        assertEquals(activity.getString(R.string.price_default), text(shown(R.id.price_text)));
        press(DialogInterface.BUTTON_NEGATIVE);

        CryptoStore.payInfoUrl = url;
        click(activity, R.id.tab_save);
        click(activity, R.id.about_btn);
        // With the URL restored, the update action in the about page opens the pay dialog with the
        // price from the server.
        click(activity, R.id.update_action);
        assertEquals("高级版 ¥6 永久解锁", text(shown(R.id.price_text)));

        int orders = Launch.server.orders().size();
        // Each row holds the mail typed and the toast expected. The empty mail gives the first
        // message and both malformed ones the second.
        String[][] mails = {{"", "请输入邮箱地址"}, {"me@mail", "请输入正确的邮箱地址"}, {"me@@mail.com", "请输入正确的邮箱地址"}};
        for (String[] mail : mails) {
            enterMail(mail[0]);
            assertEquals(mail[1], ShadowToast.getTextOfLatestToast());
            assertTrue(latest().isShowing());
        }
        // None of the refused mails reached the server.
        assertEquals(orders, Launch.server.orders().size());
    }

    @Test
    public void alipayOrderLeavesTheAppUnpaidUntilTheServerConfirmsAPaidOne() throws Exception {
        MainActivity activity = Launch.launch();
        View payButton = activity.findViewById(R.id.pay_btn);
        String mail = "ali.pay@example.com";
        PayServer.Order order = order(activity, mail, R.id.ali_layout);
        assertEquals(mail, order.mail);
        assertEquals(0, order.payType);
        idleUntil(() -> PayTask.lastOrderInfo() != null && PayTask.lastOrderInfo().contains("order_id=" + order.id + "&"));
        idle(400);
        assertFalse(PayTokenHelper.hasPay());
        assertEquals(View.VISIBLE, payButton.getVisibility());

        // With a success status and the mail paid at the server, a second order ends with the pay
        // button hidden.
        PayTask.answerForTest("9000");
        Launch.server.markPaid(mail);
        order(activity, mail, R.id.ali_layout);
        idleUntil(() -> payButton.getVisibility() == View.GONE);
        assertTrue(PayTokenHelper.hasPay());
    }

    /** The result intent WeChat hands the app after a payment. */
    static Intent weChat(int errCode) {
        // Fills the intent the way WXPayEntryActivity expects a WeChat reply: a PayResp carrying
        // errCode written into a bundle, plus the message extras. The checksum extra takes the
        // result of the SDK call fed the same null content, SDK version and package as the other
        // extras.
        Bundle bundle = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.toBundle(bundle);
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", (String) null)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, "com.tencent.mm"));
    }

    @Test
    public void wechatOrderResultScreensAndSyncOfAPaidOrder() throws Exception {
        // the sync asks by device, and earlier tests' paid orders come from this same device
        Launch.server = PayServer.start();
        MainActivity activity = Launch.launch();
        View payButton = activity.findViewById(R.id.pay_btn);
        String mail = "wechat@example.com";
        assertEquals(1, order(activity, mail, R.id.wechat_layout).payType);
        // The codes -1, -2 and 0 are expected to show the failure, cancelled and success texts, in
        // that order.
        int[] codes = {-1, -2, 0};
        String[] results = {"支付失败", "支付取消", "支付成功"};
        for (int i = 0; i < 3; i++) {
            WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, weChat(codes[i])).setup().get();
            assertEquals(results[i], text(result.findViewById(R.id.success_text)));
        }
        // Even the success screen unlocks nothing; only a paid record at the server does.
        assertFalse(PayTokenHelper.hasPay());

        Launch.server.markPaid(mail);
        // There is no tap here: the app's sync finds the paid order on its own, so waiting on the
        // button is enough.
        idleUntil(() -> payButton.getVisibility() == View.GONE);
        assertTrue(PayTokenHelper.hasPay());
    }

    @Test
    public void restoreTellsAnUnpaidMailAndUnlocksAPaidOne() throws Exception {
        MainActivity activity = Launch.launch();
        // An unknown mail gives the notice title and the no-purchase-record text.
        assertEquals("注意", restore(activity, "nobody@example.com"));
        assertEquals("未找到该邮箱的购买记录", text(shown(R.id.content)));
        assertFalse(PayTokenHelper.hasPay());

        String mail = "restore@example.com";
        // The order first gives the server a record for this mail, so markPaid has one to mark.
        order(activity, mail, R.id.ali_layout);
        Launch.server.markPaid(mail);
        assertEquals("已成功升级至高级版", restore(activity, mail));
        assertTrue(PayTokenHelper.hasPay());
        click(activity, R.id.tab_save);
        click(activity, R.id.about_btn);
        assertEquals("已注册至" + mail, text(activity.findViewById(R.id.account_title)));
    }

    @Test
    public void googlePlayUpgradeOffWandoujia() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app)
                .applicationInfo.metaData.putString("channel", "play");
        MainActivity activity = Launch.launch();
        View payButton = activity.findViewById(R.id.pay_btn);
        click(activity, R.id.pay_btn);
        assertEquals(activity.getString(R.string.google_pay_not_bought), ShadowToast.getTextOfLatestToast());
        assertFalse(PayTokenHelper.hasPay());
        assertEquals(View.VISIBLE, payButton.getVisibility());

        PlayBilling.answerBoughtForTest(true);
        click(activity, R.id.pay_btn);
        assertTrue(PayTokenHelper.hasPay());
        assertEquals(View.GONE, payButton.getVisibility());
    }

    @Test
    public void paidStateHidesPayShowsTheMailAndSavesOnlyTheBandBlurred() throws Exception {
        MainActivity activity = Launch.launch();
        View payButton = activity.findViewById(R.id.pay_btn);
        View update = activity.findViewById(R.id.update_action);
        assertEquals(View.VISIBLE, payButton.getVisibility());
        assertEquals(View.VISIBLE, update.getVisibility());

        String mail = "paid@example.com";
        order(activity, mail, R.id.ali_layout);
        Launch.server.markPaid(mail);
        restore(activity, mail);
        // Closes the restore result dialog before the checks.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, payButton.getVisibility());
        click(activity, R.id.tab_save);
        click(activity, R.id.about_btn);
        assertEquals(View.GONE, update.getVisibility());
        assertEquals("已注册至" + mail, text(activity.findViewById(R.id.account_title)));
        click(activity, R.id.about_back);

        click(activity, R.id.tab_dock);
        Bitmap saved = OutputJobsTest.savePicture(activity);
        Bitmap kept = activity.presenter.getBlurData().getFullBitmap();
        // The saved picture is 320 wide. Each of its pixels is compared with the kept full bitmap
        // 4 columns to the right.
        assertEquals(320, saved.getWidth());
        // the band: rows 0.9 ± cut line / 2 of the height, 12 px in from the sides, its corners rounded
        int top = (int) (480 * (0.9f - activity.presenter.getBlurData().getHalfCutLine() / 2));
        // These points lie above the band, in its 12 px side margins or in a rounded corner, so
        // they must match the unblurred kept bitmap.
        for (int[] outside : new int[][]{{20, 20}, {300, 200}, {160, top - 2}, {5, 430}, {13, top + 1}}) {
            assertEquals(kept.getPixel(outside[0] + 4, outside[1]), saved.getPixel(outside[0], outside[1]));
        }
        // Points well inside the band must differ from the kept bitmap, since only the band is
        // blurred.
        for (int[] inside : new int[][]{{160, 432}, {30, 430}}) {
            assertNotEquals(kept.getPixel(inside[0] + 4, inside[1]), saved.getPixel(inside[0], inside[1]));
        }
    }
}
