// Stand-in for the Facebook SDK's access token (the SDK can't be had here). The current token is
// the signed-in one, set by the account SDK stand-in's sign-in, or null.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
