/*
 * Links the game to a Facebook account through AccountSdk and the Facebook SDK, acting on numeric
 * message codes that handleMessage receives and answering by sending messages to the Unity
 * activity. Registering stores the account's open id, then requests a token and attach info and
 * reports the result to Unity; failures on that path log the user out through handleErrorCode. The
 * facebookId field and the invitedFriendIds list are state shared by every handler, and both are
 * persisted in the "Solitaire" preferences. The invited ids are stored under a key derived from
 * the current facebookId. Invites add recipients to that list, friend checks report which invited
 * ids now appear among the user's friends, and clearMessages removes ids that Unity passes back.
 */
package com.pellaren.card.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.gomo.http.HttpCallback;
import com.gomo.http.response.HttpResponse;
import com.gomo.liveaccountsdk.AccountSdk;
import com.gomo.liveaccountsdk.AccountType;
import com.gomo.liveaccountsdk.TokenCallback;
import com.gomo.liveaccountsdk.login.FacebookLoginHelper;
import com.gomo.liveaccountsdk.login.callback.AttachInfoCallback;
import com.gomo.liveaccountsdk.login.callback.LogoutCallback;
import com.gomo.liveaccountsdk.login.callback.RegisterCallback;
import com.gomo.liveaccountsdk.model.AccountInfo;
import com.solitairegames.solitaire.R;
import com.pellaren.card.module.BaseModule;
import com.pellaren.card.solitairefree.UnityPlayerActivity;
import com.pellaren.card.statistics.StatisticsUploader;
import com.pellaren.card.ui.dialog.RequestingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The context field and the initialize hook are inherited from BaseModule; each Unity reply casts
 * that context to UnityPlayerActivity, so the module only works when its context is that activity.
 */
public class GameAccount extends BaseModule {

    /**
     * At most one loading dialog is held at a time; showLoading sets this back to null after
     * dismissing it.
     */
    private RequestingDialog requestingDialog;
    /**
     * Ids of friends sent game requests under the current account, mirrored by a comma-joined
     * preferences value. It is read in initialize and saveFacebookId and rewritten after invites
     * and after clearMessages; invite handling checks contains before adding.
     */
    private List<String> invitedFriendIds = new ArrayList<>();
    /**
     * Open id of the linked account, or empty when logged out; the login status sent for code 4606
     * and the invited-ids preferences key both depend on it.
     */
    private String facebookId;

    @Override
    protected void initialize() {
        AccountSdk.init(context.getApplicationContext());
        SharedPreferences preferences = context.getSharedPreferences("Solitaire",
                Context.MODE_PRIVATE);
        // An empty default means no linked account, which code 4606 reports to Unity as logged
        // out.
        facebookId = preferences.getString("account_facebook_id", "");
        // The stored value has a comma after every id, e.g. "11,22," splits to ["11","22"] because
        // String.split drops trailing empty strings; an unset key yields a single empty-string
        // element.
        String[] idStrs = preferences.getString(getInvitedFriendsKey(facebookId), "").split(",");
        Collections.addAll(invitedFriendIds, idStrs);
    }

    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        // Returns true for each code handled here and false for any other, so the caller can tell
        // which messages this module consumed.
        switch (msg.what) {
            case 4601:
                registerWithFacebook();
                break;
            case 4602:
                logout();
                break;
            case 4603: {
                // For code 4603 msg.obj must be a String holding JSON; any other object type
                // throws ClassCastException here.
                String data = (String) msg.obj;
                Log.d("[GameAccount]", " request upload gameData -> \n" + data);
                uploadGameData(data);
                break;
            }
            case 4606:
                // Reports the stored login state and, only when an id is stored, also starts a
                // friend check against the invited ids.
                notifyUnityLoginStatus(!TextUtils.isEmpty(facebookId));
                if (!TextUtils.isEmpty(facebookId)) {
                    checkInviteResult();
                }
                break;
            case 4607:
                // msg.obj is a comma-separated list of recipient ids.
                startFacebookInvite((String) msg.obj);
                break;
            case 4609:
                checkInviteResult();
                break;
            case 4610:
                // msg.obj is a comma-separated list of ids to drop from the invited list.
                clearMessages((String) msg.obj);
                break;
            case 4697:
                fetchInvitableFriends();
                break;
            case 4698:
                queryAppRequests();
                break;
            case 4699:
                reserved();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Shows a blocking loading dialog, then asks AccountSdk to register with the user_friends
     * permission. Success chains into fetchAccountInfo, which dismisses the dialog later, while
     * failure and cancel dismiss it here and record a failed bind statistic.
     */
    private void registerWithFacebook() {
        showLoading(true);
        List<String> permissions = new ArrayList<>();
        permissions.add("user_friends");
        AccountSdk.register(context, permissions, new RegisterCallback() {
            @Override
            public void onSuccess(AccountInfo account, boolean isRegister) {
                // The id is assigned before saveFacebookId so that call reloads the invited list
                // under this account's key.
                facebookId = account.getOpenId();
                saveFacebookId(facebookId);
                Log.d("[GameAccount]", "Facebook register success , hasRegistered = " +
                        isRegister + " openID = " + facebookId);
                fetchAccountInfo();
            }

            @Override
            public void onFailure(int code, String str) {
                Log.d("[GameAccount]", "Facebook register failure , code = "
                        + code + " str  = " + str);
                showLoading(false);
                showToast(context.getString(R.string.msg_connection_failed));
                StatisticsUploader.getInstance(context).upload101Statistics("solitaire_fb_bind",
                        "code = " + code + " msg = " + str, "1", 0, true);
            }

            @Override
            public void onCancel() {
                Log.d("[GameAccount]", "Facebook register user cancel ");
                showLoading(false);
                StatisticsUploader.getInstance(context).upload101Statistics("solitaire_fb_bind",
                        "user cancel", "1", 0, true);
            }
        });
    }

    private void logout() {
        // Local state is cleared and Unity told before the SDK logout finishes, so the game shows
        // logged out whatever the SDK callback reports; saveFacebookId then reloads the invited
        // list from the key built with an empty id.
        facebookId = "";
        notifyUnityLoginStatus(false);
        saveFacebookId(facebookId);
        AccountSdk.logout(AccountType.FACEBOOK, new LogoutCallback() {
            @Override
            public void onSuccess() {
                Log.d("[GameAccount]", "Account logout success");
            }

            @Override
            public void onFailure(int code, Exception e) {
                Log.d("[GameAccount]", "Account logout failure , code = "
                        + code + "\ne = " + e.getMessage());
            }
        });
    }

    /**
     * A token is requested first and then used to fetch the account's attach info, whose JSON
     * string goes to Unity as message 4604 along with a successful bind statistic. Either failure
     * goes through handleErrorCode(-999), which dismisses the loading dialog, logs out and shows a
     * connection toast.
     */
    private void fetchAccountInfo() {
        AccountSdk.requestToken(new TokenCallback() {
            @Override
            public void onSuccess(String token) {
                AccountSdk.getAttachInfo(AccountType.FACEBOOK, token,
                        new AttachInfoCallback() {
                            @Override
                            public void onSuccess(String data) {
                                Log.d("[GameAccount]", "getAttachInfo, json = \n" + data);
                                showLoading(false);
                                notifyUnityLoginStatus(true);
                                sendResultToUnity(4604, true, data);
                                StatisticsUploader.getInstance(context).upload101Statistics(
                                        "solitaire_fb_bind", "", "1", 1, true);
                                StatisticsUploader.getInstance(context).upload101Statistics(
                                        "solitaire_fb_openid", facebookId, "1",
                                        1, true);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                Log.d("[GameAccount]", "getAttachInfo, onFailure, msg = " + msg);
                                handleErrorCode(-999);
                                StatisticsUploader.getInstance(context).upload101Statistics(
                                        "solitaire_fb_bind", "fail to get user data: code = " +
                                                code + " msg = " + msg, "1",
                                        0, true);
                            }
                        }
                );
            }

            @Override
            public void onFailure(int code, String msg) {
                handleErrorCode(-999);
                StatisticsUploader.getInstance(context).upload101Statistics("solitaire_fb_bind",
                        "fail to get token: code = " + code + " msg = " + msg,
                        "1", 0, true);
            }
        });
    }

    private void uploadGameData(final String data) {
        // Once a token arrives, data is parsed as a JSON object; a parse error or a non-object
        // value such as a JSON array leaves result null, and the upload is skipped with only a log
        // line.
        AccountSdk.requestToken(new TokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSONObject result = null;
                try {
                    result = (JSONObject) new JSONTokener(data).nextValue();
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }

                if (result != null) {
                    AccountSdk.uploadUserData(AccountType.FACEBOOK,
                            token, result, new HttpCallback() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    // A 401 status clears the stored id and reports logged out;
                                    // any other non-200 status has no effect in handleErrorCode.
                                    if (response.getStatusCode() != 200) {
                                        handleErrorCode(response.getStatusCode());
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                }
                            });
                } else {
                    Log.d("[GameAccount]", "upload failure,data is empty");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The token failure code goes to handleErrorCode as is, so only -2, 401 or -999
                // change anything.
                handleErrorCode(code);
            }
        });
    }

    /**
     * Showing always dismisses any open dialog before creating a new non-cancellable one, so
     * repeated calls never stack dialogs; hiding dismisses and drops the reference.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (requestingDialog != null && requestingDialog.isShowing()) {
                requestingDialog.dismiss();
            }
            requestingDialog = new RequestingDialog(context);
            requestingDialog.setCanceledOnTouchOutside(false);
            requestingDialog.setCancelable(false);
            requestingDialog.setContentLayout(R.layout.dialog_requesting);
            requestingDialog.show();
        } else {
            if (requestingDialog != null && requestingDialog.isShowing()) {
                requestingDialog.dismiss();
            }
            requestingDialog = null;
        }
    }

    private void fetchInvitableFriends() {
        // Queries the Graph API's invitable friends edge with 110-pixel pictures using the current
        // access token. Unity gets message 4697 with the raw response JSON on success, or status 0
        // and an empty string on error.
        Bundle params = new Bundle();
        params.putString("fields", "name,picture.width(110).height(110)");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/invitable_friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                if (response.getError() != null) {
                    sendResultToUnity(4697, false, "");
                } else {
                    sendResultToUnity(4697, true, response
                            .getJSONObject().toString());
                }
            }
        }).executeAsync();
    }

    private void startFacebookInvite(String ids) {
        List<String> inviteIds = Arrays.asList(ids.split(","));
        GameRequestDialog requestDialog = new GameRequestDialog(context);
        // The callback is registered on FacebookLoginHelper's callback manager; in the Facebook
        // SDK a CallbackManager only fires callbacks when it is given the activity results.
        requestDialog.registerCallback(FacebookLoginHelper.callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                handleResult(result);
            }

            // Adds each recipient not yet stored, persists the list only when something was added,
            // then sends Unity message 4608 with the recipient count, e.g. "3" for three
            // recipients even if two of them were already stored.
            public void handleResult(GameRequestDialog.Result result) {
                boolean needUpdate = false;

                for(String id : result.getRequestRecipients()) {
                    if(!invitedFriendIds.contains(id)) {
                        invitedFriendIds.add(id);
                        needUpdate = true;
                    }
                }

                if(needUpdate) {
                    SharedPreferences preferences = context.getSharedPreferences("Solitaire",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The key uses the current facebookId, so the ids are saved for the account
                    // that is linked at the time the dialog returns.
                    editor.putString(getInvitedFriendsKey(facebookId), joinIds(invitedFriendIds));
                    editor.commit();
                }

                sendResultToUnity(4608, true,
                        "" + result.getRequestRecipients().size());

            }

            @Override
            public void onCancel() {
                Log.d("[GameAccount]", "startFacebookInvite -> onCancel");

            }

            @Override
            public void onError(FacebookException error) {
                Log.d("[GameAccount]", "startFacebookInvite -> onError :" + error.getMessage());
            }
        });

        // Recipients are the ids Unity passed, so the dialog opens with those friends preselected.
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Solitaire").setMessage("Play with me.Try the best solitaire game.")
                .setRecipients(inviteIds).build();
        requestDialog.show(content);
    }

    private void reserved() {
    }

    private void checkInviteResult() {
        Log.d("[GameAccount]", "checkInviteResult ");
        // Skips the request when the list is empty. Otherwise it fetches the user's friends and
        // sends Unity message 4609 with the invited ids found among them; nothing is sent when the
        // array is null or no id matches.
        if(invitedFriendIds.size() <= 0) {
            Log.d("[GameAccount]", "checkInviteResult -> size = 0");
            return;
        }
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                if (jsonArray != null) {
                    Log.d("[GameAccount]", "checkInviteResult -> get list success : json = "
                            + jsonArray.toString());
                    List<String> ids = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject obj = (JSONObject) jsonArray.opt(i);
                        String id = obj.optString("id");
                        // Empty ids are skipped, so an empty-string entry in the invited list
                        // never counts as a match.
                        if(!TextUtils.isEmpty(id) && invitedFriendIds.contains(id)) {
                            ids.add(id);
                        }
                    }

                    if(ids.size() > 0) {
                        // Joins without a trailing comma, e.g. ["5","8"] becomes "5,8", unlike the
                        // format joinIds writes to preferences.
                        String str = ids.get(0);
                        for(int i = 1; i < ids.size(); ++i) {
                            str += "," + ids.get(i);
                        }
                        sendResultToUnity(4609, true, str);
                    }
                }
            }
        });
        request.executeAsync();
    }

    private void queryAppRequests() {
        // Fetches pending app requests for the current user and only logs the response or the
        // error message; nothing is sent to Unity.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/apprequests",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                    if (response.getError() != null) {
                        Log.d("[GameAccount]", "result error = -> "
                                + response.getError().getErrorMessage());
                    } else {
                        Log.d("[GameAccount]", "result = -> " + response.getJSONObject());
                    }
                }
        });
        request.executeAsync();
    }

    private void clearMessages(String str) {
        Log.d("[GameAccount]", "clearMessage ids = " + str);
        // Each listed id is removed with List.remove(Object), which drops one occurrence; invite
        // handling adds no duplicates, so one removal is enough for ids it added. Preferences are
        // rewritten only when at least one id was removed.
        String[] strs = str.split(",");
        boolean needUpdate = false;
        for(String id : strs) {
            if(invitedFriendIds.contains(id)) {
                invitedFriendIds.remove(id);
                needUpdate = true;
            }
        }

        if(needUpdate) {
            SharedPreferences preferences = context.getSharedPreferences("Solitaire",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getInvitedFriendsKey(facebookId), joinIds(invitedFriendIds));
            editor.commit();
        }
    }

    /**
     * Each account gets its own key, e.g. id "42" gives "fb_invited_friends_42"; an empty id gives
     * the bare prefix.
     */
    private String getInvitedFriendsKey(String id) {
        Log.d("[GameAccount]", "fb_invited_friends_" + id);
        return "fb_invited_friends_" + id;
    }

    /**
     * Returns true only for -2, 401 and -999 and false for any other code; both callers in this
     * class ignore the result.
     */
    private boolean handleErrorCode(int code) {
        switch (code) {
            case -2:
                showToast(context.getString(R.string.msg_no_network));
                break;
            case 401:
                // Clears the linked id and tells Unity, but unlike the -999 case makes no SDK
                // logout call.
                facebookId = "";
                saveFacebookId(facebookId);
                notifyUnityLoginStatus(false);
                break;
            case -999:
                // The dialog is dismissed here because this path runs after registration's
                // showLoading(true) and the success path never reaches its own dismissal.
                showLoading(false);
                logout();
                showToast(context.getString(R.string.msg_connection_failed));
                break;
            default:
                return false;
        }
        return true;
    }

    private void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    // Also reloads the list with the stored invited ids of the current account.
    private void saveFacebookId(String id) {
        SharedPreferences preferences = context.getSharedPreferences("Solitaire",
                Context.MODE_PRIVATE);
        // This key is built from the field, not the parameter, so callers must assign facebookId
        // before calling.
        String[] idStrs = preferences.getString(getInvitedFriendsKey(facebookId), "").split(",");
        invitedFriendIds.clear();
        Collections.addAll(invitedFriendIds, idStrs);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("account_facebook_id", id);
        editor.commit();
    }

    /**
     * Appends a comma after every id, e.g. ["a","b"] gives "a,b,", which the split on read turns
     * back into the same list; an empty list gives an empty string.
     */
    private String joinIds(List<String> ids) {
        String str = "";
        for(String id : ids) {
            str += id + ",";
        }
        return str;
    }

    private void notifyUnityLoginStatus(boolean status) {
        // Sends code 4605 with 1 for logged in and 0 for logged out, and no data string.
        Log.d("[GameAccount]", "notifyUnityLoginStatusUpdate -> " + status);
        ((UnityPlayerActivity)context).sendUnityMessage("GameAccount",
                "HandleAccountMessage",
                4605, status ? 1 : 0, 0, null);
    }

    /**
     * msgCode is the message code Unity dispatches on. status is sent as 1 or 0.
     */
    private void sendResultToUnity(int msgCode, boolean status, String data) {
        // Uses the same GameAccount object and HandleAccountMessage method as
        // notifyUnityLoginStatus, so Unity tells results apart only by msgCode.
        Log.d("[GameAccount]", "sendResultToUnity-> msgCode = "
                + msgCode + " extra = " + data);
        ((UnityPlayerActivity)context).sendUnityMessage("GameAccount",
                "HandleAccountMessage",
                msgCode, status ? 1 : 0, 0, data);
    }

}
