/*
 * Runs the purchase flow: loadPayInfo fetches or reuses the price and payment options,
 * showPayDialog collects an email and a payment type, and createOrder asks the server for an order
 * and hands it to the Alipay SDK or the WeChat SDK. After an Alipay success, checkOrder polls the
 * reset endpoint until the answer carries a pay token, which savePayResult stores. The restore
 * path (showRestoreDialog, then restoreByMail) and syncPayStatus post the same signed request and
 * accept an answer only when its decrypted key equals mail + model + device id. One LoadingDialog
 * is created lazily and shared by every request, and status goes to the optional AliPayListener as
 * the codes 1, 0 and -1. showLoading and dismissLoading post their work to the UI thread, so the
 * Alipay worker thread can drive them.
 */
package com.renrivik.blurone.payhelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.renrivik.blurone.BlurApplication;
import com.renrivik.blurone.R;
import com.renrivik.blurone.LoadingDialog;
import com.renrivik.blurone.codec.CryptoStore;
import com.renrivik.blurone.pay.AliPayListener;
import com.renrivik.blurone.pay.PayInfoResult;
import com.renrivik.blurone.pay.PreOrderResult;
import com.renrivik.blurone.pay.PrePayOrderInfo;
import com.renrivik.blurone.pay.ResetResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PayHelper {
    /**
     * Host activity used for dialogs, the window manager and the Alipay task; showLoading and
     * dismissLoading return early when it is null or finishing.
     */
    private Activity activity;
    /**
     * Shared progress dialog, created by whichever method needs it first and reused afterwards;
     * when it is already visible, a later request only changes its message.
     */
    private LoadingDialog loadingDialog;
    /**
     * WeChat API handle created and registered in the constructor; sendWechatPay hands prepared
     * orders to the WeChat app through it.
     */
    private IWXAPI wxApi;
    /**
     * Optional receiver of status codes; each call on it is guarded by a null check, and
     * startAlipay starts the server check only when it is set.
     */
    private AliPayListener payListener;

    /**
     * Mail and device id of the latest createOrder call, kept static so they outlive this helper
     * instance.
     */
    public static String lastMail;
    public static String phoneNo;

    /**
     * Pay-info response kept by loadPayInfo's success callback whatever its code; once set,
     * loadPayInfo shows the dialog from it without another request.
     */
    private PayInfoResult payInfo;

    public PayHelper(Activity activity) {
        this.activity = activity;
        // The app id is registered on the new handle so that later sendReq calls in sendWechatPay
        // are made for that app.
        wxApi = WXAPIFactory.createWXAPI(activity, null);

        //注册微信sdk
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Sets the dialog width to a fraction of the display width: with a 1080 px wide screen and
     * scale 0.81 the width becomes (int) 874.8 = 874 px. Callers run it after show().
     */
    private void setDialogWidth(AlertDialog dialog, float scale) {
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * scale); // 宽度按屏幕宽度的比例设置
        dialog.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * Bound to the main looper, so the delayed retries from checkOrder come back on the UI thread.
     * what carries the next attempt number and obj carries the mail, and both go straight back
     * into checkOrder.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String mail = (String) msg.obj;
            int count = msg.what;
            checkOrder(mail, count);
        }
    };


    /**
     * Builds a WeChat pay request from the server's prepay order. The app and partner ids and the
     * package value are fixed, the other fields come from the order, and the numeric timestamp
     * becomes a string by concatenation with an empty string.
     */
    private void sendWechatPay(PrePayOrderInfo orderInfo) {
        PayReq req = new PayReq();

        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = orderInfo.prepay_id;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = orderInfo.nonceStr;
        req.timeStamp = "" + orderInfo.timeStamp;
        req.sign = orderInfo.signType;

        // sendReq only hands the request to the WeChat app; no result is read here.
        wxApi.sendReq(req);
    }

    public static void savePayResult(ResetResult result) {
        // Serialises the whole reset result to JSON and stores it under the key resetValue.
        PayTokenHelper.savePayInfo("resetValue", new Gson().toJson(result));
    }

    public static boolean isAppEnabled() {
        // Returns the application's channel check unchanged.
        return BlurApplication.isWanDouJiaChannel();
    }

    /**
     * Posts an order request for the chosen pay type. In onSuccess, 0 selects Alipay and any other
     * value, including the -1 that showPayDialog sends when no radio is checked, selects WeChat.
     */
    private void createOrder(final String mail, final int payType) {
        RequestParams params = new RequestParams(CryptoStore.createOrderUrl);
        final String phoneName = Build.MODEL;
        final String phoneNo = getDeviceId();

        params.addParameter("mail", mail);
        params.addParameter("phoneName", phoneName);
        params.addParameter("phoneNo", phoneNo);
        params.addParameter("payType", payType + "");
        params.addParameter("payVersion", 2);
        params.addParameter("payToken", CryptoStore.encryptWithToken(mail + phoneName + phoneNo + payType + "2"));

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        // Both statics are written before the request goes out, so they are set even when it
        // fails.
        PayHelper.lastMail = mail;
        PayHelper.phoneNo = phoneNo;
        loadingDialog.setMessage("正在创建订单");

        // The window is sized only when the dialog is not already up; an open dialog just shows
        // the new message. The width is 98% of the display, so 1080 px gives (int) 1058.4 = 1058
        // px.
        if(!loadingDialog.isShowing()){
            Window window = loadingDialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            DisplayMetrics m = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(m);

            windowParams.width =  (int) (m.widthPixels * 0.98);
            window.setAttributes(windowParams);

            loadingDialog.show();
        }

        // xUtils calls onFinished after onSuccess, onError or onCancelled, so the loading dialog
        // is dismissed in every case.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                PreOrderResult result = new Gson().fromJson(json, PreOrderResult.class);
                // Only code 0 goes on to payment; any other code shows the server's errorMsg in a
                // result dialog.
                if (result.code == 0) {
                    if (payType == 0) {
                        startAlipay(result.orderInfo, mail);
                    } else {
                        sendWechatPay(result.prePayOrderInfo);
                    }

                }
                else {
                    showResultDialog(activity, "注意", result.errorMsg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed request only shows a toast; onFinished closes the loading dialog.
                Toast.makeText(BlurApplication.getAppContext(), "稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread instead of the UI
     * thread.
     */
    private void startAlipay(final String orderInfo, final String mail) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The server check starts only when a listener is set and the status equals 9000.
                // checkOrder is then entered from this worker thread with attempt 0.
                if (payListener != null) {
                    // 支付宝返回成功后再向服务器确认订单
                    if ("9000".equals(result.get("resultStatus"))) {
                        checkOrder(mail, 0);
                    }
                }
            }
        };


        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private boolean isValidEmail(String mail) {
        Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher m = p.matcher(mail);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getDeviceId() {
        // ANDROID_ID is used as-is when present; the branch below runs only when it is null or
        // empty.
        String androidId = Settings.Secure.getString(BlurApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // 没有 ANDROID_ID 时，用设备信息和序列号生成 UUID
        if (TextUtils.isEmpty(androidId)) {
            try {
                // Builds a 15-character string: the prefix 35 followed by the last digit of the
                // length of each of 13 build fields, so a BOARD of length 17 adds the digit 7.
                String m_szLongID = "35" + (Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10) +
                        (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                        (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                        (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                        (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                        (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                        (Build.USER.length() % 10);

                try {
                    // SERIAL is read through reflection; if that throws, the hash of the literal
                    // word serial takes its place, and the id then depends on the build fields
                    // alone.
                    String serial = android.os.Build.class.getField("SERIAL").get(null).toString();
                    androidId = new UUID(m_szLongID.hashCode(), serial.hashCode()).toString();
                } catch (Exception e) {
                    androidId = new UUID(m_szLongID.hashCode(), "serial".hashCode()).toString();
                }
            } catch (Exception e) {}
        }


        // Never returns null: an empty string comes back when no id could be produced.
        return androidId == null ? "" : androidId;
    }

    /**
     * Shows a title and a message in a custom layout at 81% of the screen width. The OK button's
     * listener is empty because AlertDialog closes itself after a button click.
     */
    public void showResultDialog(Activity context, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PayDialogDarkNew);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ali_pay_result_layout,null);
        TextView titleTextView = view.findViewById(R.id.title);
        TextView contentTextView = view.findViewById(R.id.content);

        titleTextView.setText(title);
        contentTextView.setText(content);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        setDialogWidth(dialog, 0.81f);
    }


    /**
     * Pending callbacks read this field when they fire, so replacing the listener also changes
     * where requests already in flight report.
     */
    public void setPayListener(AliPayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Builds the payment dialog from the pay info. Its price text is HTML and is left at the
     * layout default when empty, and the chosen method is read only when the pay button is
     * pressed.
     */
    public void showPayDialog(final PayInfoResult info) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PayDialogDarkNew);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.ali_pay_layout,null);

        final EditText editText = view.findViewById(R.id.pay_mail);
        View aliLayout = view.findViewById(R.id.ali_layout);
        View wechatLayout = view.findViewById(R.id.wechat_layout);
        TextView priceText = view.findViewById(R.id.price_text);
        if (!TextUtils.isEmpty(info.priceInfo)) {
            priceText.setText(Html.fromHtml(info.priceInfo));
        }

        final RadioButton aliRadio = view.findViewById(R.id.ali_radio);
        final RadioButton wechatRadio = view.findViewById(R.id.wechat_radio);
        // defaultPayType 0 preselects Alipay and 1 preselects WeChat; any other value leaves both
        // unchecked, and createOrder then receives -1.
        if (info.defaultPayType == 0) {
            aliRadio.setChecked(true);
        }
        if (info.defaultPayType == 1) {
            wechatRadio.setChecked(true);
        }
        // The method is chosen only through these rows, and a row does nothing when the server
        // marks that method disabled.
        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.aliPayEnable) {
                    aliRadio.setChecked(true);
                    wechatRadio.setChecked(false);
                }
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.wechatPayEnable) {
                    aliRadio.setChecked(false);
                    wechatRadio.setChecked(true);
                }
            }
        });

        // The radio buttons are made inert so that taps reach the rows and their enable checks.
        aliRadio.setEnabled(false);
        wechatRadio.setEnabled(false);
        aliRadio.setFocusable(false);
        wechatRadio.setFocusable(false);
        aliRadio.setClickable(false);
        wechatRadio.setClickable(false);

        builder.setView(view);
        // The pay button gets a null listener here and its real handler after show(). getButton
        // returns it only once the dialog is shown, and a plain View listener keeps the dialog
        // open when validation fails.
        builder.setPositiveButton("立即支付", null).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNeutralButton("恢复购买", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The pay dialog is closed before the restore dialog opens, so the two never
                // stack.
                dialog.dismiss();
                showRestoreDialog();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The back key and outside touches no longer close the dialog; only its buttons do.
        dialog.setCancelable(false);
        setDialogWidth(dialog, 0.81f);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail is trimmed, then checked first for emptiness and then against
                // isValidEmail, each failure with its own toast; only a valid mail closes the
                // dialog and starts an order.
                String curMail = editText.getText().toString().trim();
                if (TextUtils.isEmpty(curMail)) {
                    Toast.makeText(activity, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isValidEmail(curMail)) {
                        Toast.makeText(activity, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        // Stays -1 when neither radio is checked, as after an unmatched
                        // defaultPayType with no row tapped.
                        int payType = -1;
                        if (aliRadio.isChecked()) {
                            payType = 0;
                        } else if(wechatRadio.isChecked()) {
                            payType = 1;
                        }
                        createOrder(curMail, payType);
                    }
                }
            }
        });
    }

    /**
     * Can be called from any thread: the dialog is created, sized and shown inside runOnUiThread.
     * The width rule is the same 98% as in createOrder.
     */
    public void showLoading(final String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                loadingDialog.setMessage(text);

                if(!loadingDialog.isShowing()){
                    Window window = loadingDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setGravity(Gravity.CENTER);
                    DisplayMetrics m = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(m);

                    params.width =  (int) (m.widthPixels * 0.98);
                    window.setAttributes(params);

                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Asks the reset endpoint whether this mail's order is paid. An answer without a token
     * schedules the next attempt three seconds later, and cur 3 returns at once, so attempts 0, 1
     * and 2 make at most three requests.
     */
    public void checkOrder(final String mail, final int cur) {
        if (cur >= 3) {
            return;
        }
        showLoading("检查订单中，请稍等");

        RequestParams params = new RequestParams(CryptoStore.resetUrl);
        final String phoneName = Build.MODEL;
        final String phoneNo = getDeviceId();
        params.addParameter("mail", mail);
        params.addParameter("phoneName", phoneName);
        params.addParameter("phoneNo", phoneNo);
        params.addParameter("payVersion", 2);
        // The token covers mail, model, device id and the version digit, without a pay type,
        // matching restoreByMail and syncPayStatus.
        params.addParameter("payToken", CryptoStore.encryptWithToken(mail + phoneName + phoneNo + "2"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                ResetResult result = new Gson().fromJson(json, ResetResult.class);
                // Codes 0 and 1 carry a key to verify; any other code just closes the loading
                // dialog.
                if (result.code == 0 || result.code == 1) {
                    String key = "";
                    String info = mail + phoneName + phoneNo;
                    try {
                        // If decryption throws, key stays empty and the comparison below fails for
                        // any non-empty info, so the answer counts as unverified.
                        key = CryptoStore.decryptPayload(result.key);
                    } catch (Exception e) {
                        ;
                    }
                    // 校验服务器返回的 key
                    if (key.equals(info)) {

                        // 支付未成功，重新检查
                        if (TextUtils.isEmpty(result.payToken)) {
                            // An empty payToken means the payment is not confirmed yet, so a new
                            // Message carries the mail and the next attempt number to the handler.
                            // The loading dialog stays open for that retry.
                            Message message = new Message();
                            message.obj = mail;
                            message.what = cur + 1;

                            //延时检查
                            handler.sendMessageDelayed(message, 3000);
                        } else {
                            savePayResult(result);
                            dismissLoading();
                        }

                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }

                // Runs after every successful response, whatever the branch above, so the listener
                // receives 1 even while a retry is pending. onFinished then sends -1 as well.
                if (payListener != null) {
                    payListener.onPaySuccess(1);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed request also reports 1 before the dialog closes, followed by -1 from
                // onFinished.
                if (payListener != null) {
                    payListener.onPaySuccess(1);
                }

                dismissLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                dismissLoading();
            }

            @Override
            public void onFinished() {
                if (payListener != null) {
                    payListener.onPaySuccess(-1);
                }
            }
        });
    }

    /**
     * Restores a purchase by mail, using text as the loading message. A verified key shows the
     * success dialog, stores the result and reports 1. A key mismatch and any other code each show
     * a different notice.
     */
    public void restoreByMail(final String mail, String text) {
        RequestParams params = new RequestParams(CryptoStore.resetUrl);
        final String phoneName = Build.MODEL;
        final String phoneNo = getDeviceId();
        params.addParameter("mail", mail);
        params.addParameter("phoneName", phoneName);
        params.addParameter("phoneNo", phoneNo);
        params.addParameter("payVersion", 2);
        params.addParameter("payToken", CryptoStore.encryptWithToken(mail + phoneName + phoneNo + "2"));

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setMessage(text);
        if(!loadingDialog.isShowing()){
            Window window = loadingDialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            DisplayMetrics m = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(m);

            windowParams.width =  (int) (m.widthPixels * 0.98);
            window.setAttributes(windowParams);

            loadingDialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                ResetResult result = new Gson().fromJson(json, ResetResult.class);
                if (result.code == 0 || result.code == 1) {
                    String key = "";
                    String info = mail + phoneName + phoneNo;
                    try {
                        key = CryptoStore.decryptPayload(result.key);
                    } catch (Exception e) {
                        ;
                    }
                    // 校验服务器返回的 key
                    if (key.equals(info)) {
                        // The success dialog is shown before the result is saved and the listener
                        // is told, all in the same callback.
                        showResultDialog(activity, "已成功升级至高级版", "请立即体验Blurone的完整功能吧");
                        savePayResult(result);
                        if (payListener != null) {
                            payListener.onPaySuccess(1);
                        }
                    } else {
                        showResultDialog(activity, "注意", "恢复失败，请检查你的网络!");

                    }
                } else {
                    showResultDialog(activity, "注意", result.errorMsg);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network failures only toast; onFinished closes the loading dialog.
                Toast.makeText(BlurApplication.getAppContext(), "稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Opens the pay dialog, fetching pay info first unless an earlier response is cached in
     * payInfo.
     */
    public void loadPayInfo() {

        if (payInfo != null) {
            showPayDialog(payInfo);
            return;

        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setMessage("请稍等");

        if(!loadingDialog.isShowing()){
            Window window = loadingDialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            DisplayMetrics m = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(m);

            windowParams.width =  (int) (m.widthPixels * 0.98);
            window.setAttributes(windowParams);

            loadingDialog.show();
        }

        String phoneNo = getDeviceId();
        RequestParams params = new RequestParams(CryptoStore.payInfoUrl);
        params.addParameter("payVersion", 2);
        params.addParameter("phoneNo", phoneNo);
        // The token covers only the device id and the version digit, since this request carries no
        // mail.
        params.addParameter("payToken", CryptoStore.encryptWithToken(phoneNo + "2"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                payInfo = gson.fromJson(json, PayInfoResult.class);
                // Only code 0 opens the pay dialog; the response is cached in payInfo before this
                // check.
                if (payInfo.code == 0) {
                    showPayDialog(payInfo);
                } else {
                    showResultDialog(activity, "注意", payInfo.errorMsg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A network failure falls back to the initData defaults. These are not cached, so
                // the next call asks the server again.
                PayInfoResult defaultInfo = new PayInfoResult();
                defaultInfo.initData();
                showPayDialog(defaultInfo);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // The null check guards the dialog dismissal; onFinished follows success, error
                // and cancel alike.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Safe to call from the worker thread or from callbacks: the dismissal is posted to the UI
     * thread, and nothing happens when the dialog is absent or already closed.
     */
    public void dismissLoading() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Checks the paid state without any dialog or message. A verified key stores the result and
     * reports 0, a network error reports 1, and onFinished reports -1 after either.
     */
    public void syncPayStatus(final String mail) {
        RequestParams params = new RequestParams(CryptoStore.resetUrl);
        final String phoneName = Build.MODEL;
        final String phoneNo = getDeviceId();
        params.addParameter("mail", mail);
        params.addParameter("phoneName", phoneName);
        params.addParameter("phoneNo", phoneNo);
        params.addParameter("payVersion", 2);
        params.addParameter("payToken", CryptoStore.encryptWithToken(mail + phoneName + phoneNo + "2"));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                ResetResult result = new Gson().fromJson(json, ResetResult.class);
                if (result.code == 0 || result.code == 1) {
                    String key = "";
                    String info = mail + phoneName + phoneNo;
                    try {
                        key = CryptoStore.decryptPayload(result.key);
                    } catch (Exception e) {
                        ;
                    }
                    // 校验服务器返回的 key
                    if (key.equals(info)) {

                        savePayResult(result);
                        if (payListener != null) {
                            payListener.onPaySuccess(0);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (payListener != null) {
                    payListener.onPaySuccess(1);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (payListener != null) {
                    payListener.onPaySuccess(-1);
                }
            }
        });
    }

    /**
     * Asks for the mail used at purchase. Its pay button gets its real handler after show(), so an
     * invalid mail keeps the dialog open. Cancel relies on AlertDialog closing itself after a
     * click.
     */
    public void showRestoreDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PayDialogDarkNew);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.ali_pay_reset_layout,null);

        final EditText editText = view.findViewById(R.id.pay_mail);

        builder.setView(view);
        builder.setPositiveButton("恢复购买", null).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();

        setDialogWidth(dialog, 0.81f);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as in showPayDialog; a valid mail closes this dialog and starts
                // restoreByMail with its own loading message.
                String curMail = editText.getText().toString().trim();
                if (TextUtils.isEmpty(curMail)) {
                    Toast.makeText(activity, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isValidEmail(curMail)) {
                        Toast.makeText(activity, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        restoreByMail(curMail, "正在恢复购买");
                    }
                }
            }
        });
    }

    public void showUpgradeSuccess() {
        // Uses the same title and text as the success dialog in restoreByMail.
        showResultDialog(activity, "已成功升级至高级版", "请立即体验Blurone的完整功能吧");
    }
}
