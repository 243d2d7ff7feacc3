// Stand-in for the account SDK's register callback (the SDK can't be had here).
package com.gomo.liveaccountsdk.login.callback;

import com.gomo.liveaccountsdk.model.AccountInfo;

public interface RegisterCallback {

    void onSuccess(AccountInfo account, boolean isRegister);

    void onFailure(int code, String str);

    void onCancel();
}
