// Stand-in for the account SDK's token callback (the SDK can't be had here).
package com.gomo.liveaccountsdk;

public interface TokenCallback {

    void onSuccess(String token);

    void onFailure(int code, String msg);
}
