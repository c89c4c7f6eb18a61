/*
 * A ProgressDialog subclass that adds nothing to the stock constructor.
 */
package com.renrivik.blurone;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
