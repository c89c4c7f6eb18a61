/*
 * Builds the about screen from an inflated layout. onFinishInflate looks up the child views, wires
 * the back, upgrade and two document-link clicks, underlines the links and applies a custom font,
 * then calls refreshPayState. refreshPayState shows either the upgrade action or the purchase and
 * account labels. The back button only forwards to the listener given to setBackClickListener. The
 * upgrade action and the document links go through the BlurPresenter given to setPresenter, so
 * that presenter must be set before those views are tapped. setImage and setBottomHeight adjust
 * the image and the back button's margin after inflation.
 */
package com.renrivik.blurone.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivik.blurone.NotifyAct;
import com.renrivik.blurone.R;
import com.renrivik.blurone.codec.CryptoStore;
import com.renrivik.blurone.payhelper.PayHelper;
import com.renrivik.blurone.payhelper.PayTokenHelper;
import com.renrivik.blurone.presenter.BlurPresenter;

public class AboutRootLayout extends RelativeLayout{

    /**
     * Kept apart from the button so a caller can set or replace it at any time; the button's own
     * listener reads it on each click and does nothing while it is null.
     */
    private OnClickListener backClickListener;
    private TextView backButton;
    private TextView updateAction, updateTitle,accountTitle;
    private TextView agreementLink,privacyLink;
    private View permissionLayout;
    private ImageView defaultImage;
    /**
     * Read only inside click handlers, never during inflation, so it can be set after
     * onFinishInflate has run.
     */
    private BlurPresenter presenter;

    public AboutRootLayout(Context context) {
        super(context);
    }

    public AboutRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Switches between two states. Unpaid shows the upgrade action and hides both titles. Paid
     * hides the upgrade action, shows the update title, and shows the account title only when
     * PayHelper.isAppEnabled is true. It can be called again after a purchase to update the
     * screen.
     */
    public void refreshPayState(){
        //支付状态
        if(updateAction == null){
            return;
        }
        if(PayTokenHelper.hasPay()){
            updateAction.setVisibility(View.GONE);
            updateTitle.setVisibility(View.VISIBLE);
            accountTitle.setVisibility(View.VISIBLE);
            if(PayHelper.isAppEnabled()){
                // The stored mail from PayTokenHelper is decrypted with CryptoStore before it is
                // appended to the fixed label text.
                accountTitle.setText("已注册至"+ CryptoStore.decryptWithToken(PayTokenHelper.getMail()));
            }else{
                accountTitle.setVisibility(View.GONE);
            }
        }else{
            updateAction.setVisibility(View.VISIBLE);
            updateTitle.setVisibility(View.GONE);
            accountTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Needs onFinishInflate to have run, since defaultImage is only looked up there.
     */
    public void setImage(Bitmap bitmap){
        defaultImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        defaultImage = findViewById(R.id.default_image);
        backButton = findViewById(R.id.about_back);
        // Wraps the field instead of passing it directly, so setBackClickListener takes effect
        // whether it is called before or after inflation.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(backClickListener != null){
                    backClickListener.onClick(v);
                }
            }
        });
        // Consume clicks so they do not reach the views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        updateAction = findViewById(R.id.update_action);
        updateTitle = findViewById(R.id.update_title);
        accountTitle = findViewById(R.id.account_title);
        updateAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //更新
                presenter.pay();
            }
        });
        permissionLayout = findViewById(R.id.permission_layout);
        // The block holding the two document links is hidden on the same PayHelper.isAppEnabled
        // check that hides the account title in refreshPayState.
        if(!PayHelper.isAppEnabled()){
            permissionLayout.setVisibility(View.GONE);
        }
        agreementLink = findViewById(R.id.permission1);
        privacyLink = findViewById(R.id.permission2);
        agreementLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(presenter.view.activity, NotifyAct.class);
                // notifyType tells NotifyAct which document to open: 0 for this link, 1 for the
                // privacy link below.
                intent.putExtra("notifyType",0);
                presenter.view.activity.startActivity(intent);
            }
        });
        privacyLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(presenter.view.activity, NotifyAct.class);
                intent.putExtra("notifyType",1);
                presenter.view.activity.startActivity(intent);
            }
        });
        agreementLink.getPaint().setAntiAlias(true);
        privacyLink.getPaint().setAntiAlias(true);
        // setFlags replaces the whole flag set, so anti-aliasing is passed again next to
        // underline; without it the setAntiAlias call above would be cleared.
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The typeface is created from the assets folder on each inflation and applied only to the
        // logo name and version text.
        Typeface productFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/ProductSans-Medium.ttf");
        TextView logoName = findViewById(R.id.logo_name);
        TextView versionText = findViewById(R.id.version);
        logoName.setTypeface(productFont);
        versionText.setTypeface(productFont);
        // Runs last, after updateAction, updateTitle and accountTitle are assigned, so the null
        // guard in refreshPayState lets the initial state be applied.
        refreshPayState();
    }

    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    /**
     * Casts to RelativeLayout.LayoutParams and sets the margin in pixels; setLayoutParams is
     * called again so the changed margin is laid out.
     */
    public void setBottomHeight(int bottomHeight){
        LayoutParams layoutParams = (LayoutParams) backButton.getLayoutParams();
        layoutParams.bottomMargin = bottomHeight;
        backButton.setLayoutParams(layoutParams);
    }

    public void setPresenter(BlurPresenter presenter) {
        this.presenter = presenter;
    }
}
