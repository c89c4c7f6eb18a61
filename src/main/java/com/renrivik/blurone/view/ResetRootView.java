/*
 * Lists the stored blur-setting backups as tappable rows and lets the user take a new backup. The
 * save button reads the stored save data from CryptoStore and replaces its saveList with one
 * entry: the presenter's current BlurData, given a timestamped title. It then writes the data back
 * and calls refresh. refresh rebuilds the rows from the stored blurData and saveList, and tapping
 * a row passes that row's BlurData to the presenter. setPresenter has to be called before any
 * click, because both click paths call the presenter directly.
 */
package com.renrivik.blurone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivik.blurone.AppUtils;
import com.renrivik.blurone.R;
import com.renrivik.blurone.codec.CryptoStore;
import com.renrivik.blurone.control.BlurData;
import com.renrivik.blurone.control.BlurSaveData;
import com.renrivik.blurone.presenter.BlurPresenter;
import com.renrivik.blurone.view.contract.BlurView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ResetRootView extends FrameLayout implements BlurView {
    private BlurPresenter presenter;
    private LinearLayout saveContentLayout;
    private TextView emptyText;
    private TextView saveSetButton;
    /**
     * Timestamps to the minute, year first, used as the prefix of each backup title.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * A single listener serves every row; it tells rows apart by the BlurData stored in each
     * view's tag.
     */
    private ItemClickListener clickListener = new ItemClickListener();

    public ResetRootView(Context context) {
        this(context, null);
    }

    public ResetRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResetRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        saveSetButton = findViewById(R.id.save_set_btn);
        emptyText = findViewById(R.id.empty_text);
        saveSetButton.getPaint().setFakeBoldText(true);
        saveSetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole save data is loaded so that its separate blurData field is kept when
                // it is written back; only saveList is replaced.
                BlurSaveData saveData = CryptoStore.loadSaveData();
                BlurData blurData = presenter.getBlurData();
                // only the latest backup is kept
                if (saveData.saveList == null) {
                    saveData.saveList = new ArrayList<>();
                } else {
                    saveData.saveList.clear();
                }
                // The title is the formatted current time, a space, then the localized backup
                // name, all set on the BlurData returned by the presenter.
                blurData.dataTitle = dateFormat.format(new Date()) + " " + getContext().getString(R.string.save_backup_name);
                saveData.saveList.add(blurData);

                CryptoStore.saveBlurData(saveData);
                refresh();
            }
        });
        saveContentLayout = findViewById(R.id.save_content_layout);

        // This must come after the lookups above, because refresh touches emptyText and
        // saveContentLayout.
        refresh();
    }

    /**
     * Reloads from CryptoStore on every call. It shows the empty text only when blurData is null
     * and saveList is null or empty. Otherwise it rebuilds the list, with the blurData row first
     * and then saveList entries in order.
     */
    private void refresh() {
        BlurSaveData saveData = CryptoStore.loadSaveData();

        if (saveData.blurData == null && (saveData.saveList == null || saveData.saveList.size() <= 0)) {
            emptyText.setVisibility(VISIBLE);
            saveContentLayout.setVisibility(GONE);
        } else {
            emptyText.setVisibility(GONE);
            saveContentLayout.setVisibility(VISIBLE);
            // Clearing first stops repeated refreshes from stacking duplicate rows.
            saveContentLayout.removeAllViews();
            if (saveData.blurData != null) {
                TextView textView = createItemView(saveData.blurData);

                // Each row spans the full width at a fixed height of 50dp converted to pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 50));
                saveContentLayout.addView(textView, layoutParams);
            }

            if (saveData.saveList != null && saveData.saveList.size() > 0) {
                for (BlurData saveBlurData : saveData.saveList) {
                    TextView textView = createItemView(saveBlurData);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 50));
                    saveContentLayout.addView(textView, layoutParams);
                }
            }
        }
    }

    /**
     * Builds one row: white 16sp text aligned right with 20dp right padding. The BlurData is kept
     * as the view tag so that ItemClickListener can get it back.
     */
    private TextView createItemView(BlurData blurData) {
        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(R.drawable.save_btn_bg);
        // Shadow radius 20, no x offset, 2px y offset, in black at alpha 0x44 (68 of 255, about
        // 27%).
        textView.setShadowLayer(20f, AppUtils.dpToPx(getContext(), 0), 2f, 0x44000000);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        textView.setPadding(0, 0, AppUtils.dpToPx(getContext(), 20), 0);
        textView.setText(blurData.dataTitle);
        textView.setTextSize(16);
        textView.setTextColor(0xffffffff);
        textView.setTag(blurData);
        textView.setOnClickListener(clickListener);
        return textView;
    }

    @Override
    public void setShow(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void bindData(BlurData data) {
        // The argument is ignored; the view always redraws from what is stored.
        refresh();
    }

    @Override
    public void clearData(BlurData data) {

    }

    public void setPresenter(BlurPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Casts the tag back to BlurData, which depends on createItemView having set the tag on every
     * row.
     */
    private class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            BlurData blurData = (BlurData) v.getTag();
            presenter.setBlurData(blurData);
        }
    }
}
