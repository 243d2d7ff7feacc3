// Stand-in for the Facebook SDK's Graph request error (the SDK can't be had here); e() is its
// message.
package com.facebook;

public class FacebookRequestError {

    private final String message;

    public FacebookRequestError(String message) {
        this.message = message;
    }

    public String e() {
        return message;
    }
}
