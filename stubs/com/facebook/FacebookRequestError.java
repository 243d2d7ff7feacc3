// Stand-in for the Facebook SDK's Graph request error (the SDK can't be had here).
package com.facebook;

public class FacebookRequestError {

    private final String message;

    public FacebookRequestError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
