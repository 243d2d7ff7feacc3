// Stand-in for the Facebook SDK's access token (the SDK can't be had here). a() is the signed-in
// token, set by the account SDK stand-in's sign-in, or null.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    public static AccessToken a() {
        return current;
    }

    public static void setCurrent(AccessToken token) {
        current = token;
    }
}
