/*
 * A plain dialog whose content the caller sets from a layout resource after construction.
 */
package com.pellaren.card.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class RequestingDialog extends Dialog {

    public RequestingDialog(Context context) {
        super(context);
    }

    public void setContentLayout(int layoutResId) {
        setContentView(layoutResId);
    }
}
