/*
 * Hosts the main screen. onCreate builds a BlurPresenter, attaches a MainScreen to it, then starts
 * the wallpaper load. Afterwards the activity forwards activity results, back presses and
 * payment-result events to the presenter. The presenter must have its view before the screen's
 * initView and the presenter's init run. Events posted on the default EventBus reach the activity
 * on the main thread while it is registered.
 */
package com.renrivik.blurone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.vending.billing.PlayBilling;
import com.renrivik.blurone.pay.WxPayResult;
import com.renrivik.blurone.payhelper.PayTokenHelper;
import com.renrivik.blurone.presenter.BlurPresenter;
import com.renrivik.blurone.presenter.MainScreen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    /**
     * Package-private, so same-package code such as the tests reads the presenter and its BlurData
     * directly.
     */
    BlurPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BlurPresenter();
        MainScreen screen = new MainScreen(this);
        // Attach comes first, so that init, showProgress and loadWallpaper all find a view to
        // drive.
        presenter.attachView(screen);
        screen.initView();
        presenter.init();
        presenter.showProgress();
        presenter.loadWallpaper();
        // onDestroy unregisters, so the bus does not keep a reference to the destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, and the presenter decides what to do from
        // requestCode.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && presenter.isPayRequired()) {
            // Returning true swallows the back press whenever the presenter's isPayRequired
            // answers true, so the activity is not left on that press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted by WXPayEntryActivity once a WeChat payment is synced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResult(WxPayResult result) {
        // Only triggers a refresh; the event's fields are not read.
        presenter.refreshView();
    }

    /**
     * Upgrade through Google Play, off the Wandoujia channel.
     */
    public void payGooglePay() {
        if (PlayBilling.buy(this, "blurone_upgrade")) {
            // Once the purchase succeeds, the play key joined with the device id is passed through
            // jiaMi and saved. The view is refreshed after that.
            PayTokenHelper.savePlayInfo(PayTokenHelper.jiaMi(PayTokenHelper.getPlayKey() + PayTokenHelper.getAndroidId()));
            presenter.refreshView();
        } else {
            Toast.makeText(this, R.string.google_pay_not_bought, Toast.LENGTH_SHORT).show();
        }
    }
}
