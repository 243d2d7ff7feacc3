package com.pellaren.card.module;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

public abstract class BaseModule {

    protected Context context;

    public void init(Context context) {
        this.context = context;
        initialize();
    }

    protected abstract void initialize();

    /**
     * Returns true when the message is this module's and was handled.
     */
    public abstract boolean handleMessage(Activity activity, Message msg);
}
