// Stand-in for the account SDK's Facebook login helper (the SDK can't be had here). With no
// activity results to route here, its callback manager is a plain object.
package com.gomo.liveaccountsdk.login;

public class FacebookLoginHelper {

    public static final Object callbackManager = new Object();
}
