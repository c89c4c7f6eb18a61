/*
 * Shows a one-time consent dialog and remembers in private shared preferences whether the user
 * accepted. showAgreement first reads the stored flag through getPrefs and returns at once if it
 * is set. Otherwise it builds the notice text with two clickable, recolored titles that open
 * NotifyAct, puts it in a dialog that cannot be cancelled, and returns false. Accepting stores the
 * flag and then calls onAccept. Rejecting calls onReject and stores nothing, so the next call
 * shows the dialog again.
 */
package com.renrivik.blurone.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.renrivik.blurone.AppUtils;
import com.renrivik.blurone.NotifyAct;
import com.renrivik.blurone.R;

public class AgreementDialog {

    /**
     * Key of the boolean acceptance flag; a missing entry reads as false.
     */
    private static String permissionKey = "UserPermissionKey";

    /**
     * Returns true only if the user accepted earlier. Otherwise it shows the dialog and returns
     * false, and the answer arrives later through callback.
     */
    public static boolean showAgreement(final Activity activity, final AgreementCallback callback) {
        // When the flag is already set, no dialog is shown and the callback is never invoked.
        if (getPrefs(activity).getBoolean(permissionKey, false)) {
            return true;
        }
        // Both bracketed titles must appear verbatim in this text, because every span below starts
        // at indexOf of a title and ends 6 characters later: two brackets plus four characters.
        String userNoticeText = "请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款。您可以阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击‘同意’开始接受我们的服务。";
        SpannableString spanString = new SpannableString(userNoticeText);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, NotifyAct.class);
                // The extra tells NotifyAct which document to open; 0 goes with the
                // service-agreement title and 1 with the privacy-policy title.
                intent.putExtra("notifyType", 0);
                activity.startActivity(intent);
            }
        }, userNoticeText.indexOf("《服务协议》"), userNoticeText.indexOf("《服务协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, NotifyAct.class);
                intent.putExtra("notifyType", 1);
                activity.startActivity(intent);
            }
        }, userNoticeText.indexOf("《隐私政策》"), userNoticeText.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This span covers the same range as the clickable span. It sets the title color and turns
        // off underlining in the paint.
        spanString.setSpan(new UnderlineSpan(){
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#009688"));
                ds.setUnderlineText(false);
            }
        }, userNoticeText.indexOf("《服务协议》"), userNoticeText.indexOf("《服务协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new UnderlineSpan(){
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#009688"));
                ds.setUnderlineText(false);
            }
        }, userNoticeText.indexOf("《隐私政策》"), userNoticeText.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = new TextView(activity);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(15);
        // Padding is given in dp and converted to pixels, so the spacing stays the same across
        // screen densities.
        tv.setPadding(AppUtils.dpToPx(activity, 25), AppUtils.dpToPx(activity, 15), AppUtils.dpToPx(activity, 25), AppUtils.dpToPx(activity, 10));
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spanString);
        // Because the dialog is not cancelable, back presses and outside taps do not dismiss it;
        // only the two buttons end it.
        new AlertDialog.Builder(activity, R.style.PayDialog).setTitle("服务协议与隐私政策")
                .setView(tv)
                .setCancelable(false).setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes the flag synchronously before onAccept runs, so a call to
                // showAgreement made from the callback already returns true.
                getPrefs(activity).edit().putBoolean(permissionKey, true).commit();
                callback.onAccept();
            }
        })
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onReject();
                    }
                })
                .show();

        // False only means the dialog is now showing; the real answer arrives later through the
        // callback.
        return false;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("UserPermissionNotice", Context.MODE_PRIVATE);
    }

    /**
     * Both methods run from the dialog's button listeners, and only when the dialog was actually
     * shown.
     */
    public interface AgreementCallback {
        void onAccept();
        void onReject();
    }
}
