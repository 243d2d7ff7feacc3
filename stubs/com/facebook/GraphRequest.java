// Stand-in for the Facebook SDK's Graph request and the Graph server (neither can be had here).
// The Graph is the JSON file named by the system property facebook.graph: an object from Graph
// path (such as /me or /me/friends) to the object that the server returns for it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method,
                        Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token,
                                                   final GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "/me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject friends = response.getJSONObject();
                callback.onCompleted(friends == null ? null : friends.optJSONArray("data"),
                        response);
            }
        });
    }

    /** Sends the request; the answer comes on the main looper. */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (token == null) {
            return new GraphResponse(new FacebookRequestError("no access token"), null);
        }
        try {
            String file = System.getProperty("facebook.graph");
            JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(file)),
                    StandardCharsets.UTF_8));
            JSONObject object = graph.optJSONObject(path);
            if (object == null) {
                return new GraphResponse(new FacebookRequestError("unknown path " + path), null);
            }
            return new GraphResponse(null, object);
        } catch (Exception e) {
            return new GraphResponse(new FacebookRequestError("graph unreadable: " + e), null);
        }
    }
}
