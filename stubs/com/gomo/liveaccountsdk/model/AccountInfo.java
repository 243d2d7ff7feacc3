// Stand-in for the account SDK's account info (the SDK can't be had here).
package com.gomo.liveaccountsdk.model;

public class AccountInfo {

    private final String openId;

    public AccountInfo(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
