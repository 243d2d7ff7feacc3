// Stand-in for the account SDK's account types (the SDK can't be had here).
package com.gomo.liveaccountsdk;

public enum AccountType {
    FACEBOOK
}
