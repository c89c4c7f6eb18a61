/*
 * Fills a fixed layout's title and body from string resources chosen by the notifyType extra.
 */
package com.renrivik.blurone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the service agreement (notifyType 0) or the privacy policy (notifyType 1).
 */
public class NotifyAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_layout);
        // Only the value 1 selects the privacy texts. A missing extra defaults to 0, and any other
        // value, such as 2, shows the agreement.
        boolean privacy = getIntent().getIntExtra("notifyType", 0) == 1;
        ((TextView) findViewById(R.id.notify_title)).setText(privacy ? R.string.privacy_title : R.string.agreement_title);
        ((TextView) findViewById(R.id.notify_content)).setText(privacy ? R.string.privacy_text : R.string.agreement_text);
    }
}
