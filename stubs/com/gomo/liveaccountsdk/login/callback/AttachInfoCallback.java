// Stand-in for the account SDK's attach-info callback (the SDK can't be had here).
package com.gomo.liveaccountsdk.login.callback;

public interface AttachInfoCallback {

    void onSuccess(String data);

    void onFailure(int code, String msg);
}
