// Stand-in for the Facebook SDK's game request dialog (the SDK and its dialog can't be had here):
// show(content) sends the request to all of the content's recipients when signed in, and fails
// when not.
package com.facebook.share.widget;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {

    public static class Result {

        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Context context) {
    }

    public void registerCallback(Object callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("not signed in to Facebook"));
        } else {
            callback.onSuccess(new Result(content.getRecipients()));
        }
    }
}
