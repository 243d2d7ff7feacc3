// Stand-in for the account SDK and its account server (neither can be had here). The server's
// state is kept in memory: the signed-in account and its token, and the data last uploaded for
// each account. Signing in with Facebook signs in the user that the Graph's /me names.
package com.gomo.liveaccountsdk;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.gomo.http.HttpCallback;
import com.gomo.http.response.HttpResponse;
import com.gomo.liveaccountsdk.login.callback.AttachInfoCallback;
import com.gomo.liveaccountsdk.login.callback.LogoutCallback;
import com.gomo.liveaccountsdk.login.callback.RegisterCallback;
import com.gomo.liveaccountsdk.model.AccountInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountSdk {

    private static final Map<String, String> userData = new HashMap<>();
    private static String openId;
    private static String token;
    private static int tokenCount;

    public static void init(Context context) {
    }

    public static void register(Context context, List<String> permissions,
                                final RegisterCallback callback) {
        AccessToken.setCurrentAccessToken(new AccessToken());
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", null, HttpMethod.GET,
                new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    AccessToken.setCurrentAccessToken(null);
                    callback.onFailure(-1, response.getError().getErrorMessage());
                    return;
                }
                openId = response.getJSONObject().optString("id");
                token = "token-" + (++tokenCount);
                boolean isRegister = !userData.containsKey(openId);
                if (isRegister) {
                    userData.put(openId, "{}");
                }
                callback.onSuccess(new AccountInfo(openId), isRegister);
            }
        }).executeAsync();
    }

    public static void requestToken(TokenCallback callback) {
        if (token == null) {
            callback.onFailure(401, "not signed in");
        } else {
            callback.onSuccess(token);
        }
    }

    public static void getAttachInfo(AccountType type, String token,
                                     AttachInfoCallback callback) {
        if (isCurrent(token)) {
            callback.onSuccess(userData.get(openId));
        } else {
            callback.onFailure(401, "invalid token");
        }
    }

    public static void uploadUserData(AccountType type, String token, JSONObject data,
                                      HttpCallback callback) {
        if (isCurrent(token)) {
            userData.put(openId, data.toString());
            callback.onResponse(new HttpResponse(200));
        } else {
            callback.onResponse(new HttpResponse(401));
        }
    }

    public static void logout(AccountType type, LogoutCallback callback) {
        openId = null;
        token = null;
        AccessToken.setCurrentAccessToken(null);
        callback.onSuccess();
    }

    private static boolean isCurrent(String token) {
        return token != null && token.equals(AccountSdk.token);
    }
}
