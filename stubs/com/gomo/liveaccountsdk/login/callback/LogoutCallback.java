// Stand-in for the account SDK's logout callback (the SDK can't be had here).
package com.gomo.liveaccountsdk.login.callback;

public interface LogoutCallback {

    void onSuccess();

    void onFailure(int code, Exception e);
}
