/*
 * Receives the WeChat payment callback, shows the outcome and then confirms the order with the
 * backend. onCreate hands the launch intent to the WeChat API, which calls onResp. On ERR_OK,
 * onResp shows success and runs queryOrder, which calls PayHelper.syncPayStatus. The PayHelper
 * listener reacts by status: 0 stores a paid flag, cancels polling and posts WxPayResult on
 * EventBus; -1 schedules another query one second later through the handler. paid, queryCount and
 * handler message 0 are the state shared between these paths.
 */
package com.renrivik.blurone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivik.blurone.BlurApplication;
import com.renrivik.blurone.LoadingDialog;
import com.renrivik.blurone.R;
import com.renrivik.blurone.pay.AliPayListener;
import com.renrivik.blurone.pay.WxPayResult;
import com.renrivik.blurone.payhelper.PayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private ImageView resultImage;
    private TextView resultText;
    private TextView doneButton;
    private PayHelper payHelper;
    private LoadingDialog loadingDialog;

    /**
     * Set once the backend confirms; after that, late -1 callbacks no longer schedule retries.
     */
    private boolean paid = false;
    /**
     * Counts every queryOrder call, including calls that skip the sync because the contact fields
     * are empty.
     */
    private int queryCount = 0;
    /**
     * The no-argument Handler binds to the creating thread's looper, so queryOrder runs on the UI
     * thread; message what 0 means "query again".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                queryOrder();
            }
        }
    };

    /**
     * Makes one status check per call, with a dialog shown while it waits.
     */
    private void queryOrder() {
        queryCount ++;
        // Both static PayHelper fields must be non-empty; if either is empty nothing is sent, no
        // listener callback follows, and polling ends here.
        if (!TextUtils.isEmpty(PayHelper.lastMail) && !TextUtils.isEmpty(PayHelper.phoneNo)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(WXPayEntryActivity.this);
            }

            loadingDialog.setMessage("正在更新订单状态");

            // The dialog is sized and shown only once; retries while it is showing only reset its
            // message.
            if (!loadingDialog.isShowing()) {
                Window dialogWindow = loadingDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                DisplayMetrics d = new DisplayMetrics(); // 获取屏幕尺寸
                getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
                // 98% of screen width, truncated: a 1080px display gives 1058.4, which becomes
                // 1058.
                lp.width = (int) (d.widthPixels * 0.98); // 宽度为屏幕宽度的98%
                dialogWindow.setAttributes(lp);
                loadingDialog.show();
            }
            payHelper.syncPayStatus(PayHelper.phoneNo);
        }
    }

    private void showResult(boolean success, String msg) {
        resultImage.setImageResource(success ? R.drawable.pay_success : R.drawable.pay_cancel);
        resultText.setText(msg);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void scheduleQuery() {
        // One-second delay before the next queryOrder.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_pay_result_layout);
        resultImage = findViewById(R.id.success_img);
        resultText = findViewById(R.id.success_text);
        doneButton = findViewById(R.id.done_btn);

        payHelper = new PayHelper(this);
        payHelper.setPayListener(new AliPayListener() {
            @Override
            public void onPaySuccess(int status) {
                // Status 0 means the backend confirmed the payment.
                if (status == 0) {
                    SharedPreferences sp = getSharedPreferences("payInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("payInfo", true);
                    // commit writes synchronously, storing the flag under a key with the same name
                    // as the preferences file.
                    editor.commit();

                    paid = true;
                    // Drops any pending retry so that no further query runs after confirmation.
                    handler.removeMessages(0);
                    dismissLoading();
                    EventBus.getDefault().post(new WxPayResult());
                } else if (status == -1) {
                    if (!paid) {
                        // 等待服务器同步信息
                        if (queryCount < 3) {
                            scheduleQuery();
                        } else {
                            dismissLoading();
                        }
                    }
                } else {
                    // Any status other than 0 or -1 shows a toast.
                    Toast.makeText(BlurApplication.getAppContext(), "同步失败，请在首页手动恢复", Toast.LENGTH_SHORT).show();
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Dispatches the launching intent, which ends in onResp or onReq.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a queued retry so that queryOrder cannot run after the activity is gone.
        handler.removeMessages(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the existing activity is relaunched with a new
        // result.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        String msg;
        // Only pay-command responses are examined; any other response type counts as a failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    msg = "支付成功";
                    showResult(true, msg);
                    // Returns early so that the failure display below is skipped; the order is
                    // then confirmed through queryOrder.
                    queryOrder();
                    return;
                case BaseResp.ErrCode.ERR_COMM:
                    msg = "支付失败";
                    break;
                // Covers user cancellation and every other non-OK, non-ERR_COMM code.
                default:
                    msg = "支付取消";
                    break;
            }
        } else {
            msg = "支付失败";
        }

        showResult(false, msg);
    }
}
