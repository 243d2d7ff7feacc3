/*
 * Bridges the Unity engine and the Java modules. Unity calls onUnityMessage from its own thread,
 * and the handler moves each code onto the main looper and offers it to the registered modules in
 * order until one returns true. Modules answer through sendUnityMessage, which packs what, arg1,
 * arg2 and obj into one JSON string for UnitySendMessage. onCreate registers a GameAccount after
 * calling its init.
 */
package com.pellaren.card.solitairefree;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pellaren.card.account.GameAccount;
import com.pellaren.card.module.BaseModule;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {

    /**
     * Filled in onCreate and read by the handler, both on the main thread; the list order decides
     * which module sees a code first.
     */
    private final List<BaseModule> modules = new ArrayList<>();

    // Unity's messages are handled on the main thread, offered to each module until one takes it.
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (BaseModule module : modules) {
                if (module.handleMessage(UnityPlayerActivity.this, msg)) {
                    return;
                }
            }
            Log.d("[UnityPlayerActivity]", "unhandled message " + msg.what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameAccount account = new GameAccount();
        account.init(this);
        modules.add(account);
    }

    /**
     * Called by Unity from its own thread.
     */
    public void onUnityMessage(int what, String obj) {
        // The code goes into what and the string into obj; queuing the message makes the modules
        // run later on the main thread, not on Unity's thread.
        handler.obtainMessage(what, obj).sendToTarget();
    }

    public void sendUnityMessage(String gameObject, String methodName, int what, int arg1,
                                 int arg2, String obj) {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null obj, so Unity then gets no obj key at all rather than a null
            // value.
            json.put("what", what).put("arg1", arg1).put("arg2", arg2).putOpt("obj", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(gameObject, methodName, json.toString());
    }
}
