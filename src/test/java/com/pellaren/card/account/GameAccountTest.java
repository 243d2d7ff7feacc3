package com.pellaren.card.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.pellaren.card.solitairefree.UnityPlayerActivity;
import com.solitairegames.solitaire.R;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameAccountTest {

    /**
     * Single quotes are accepted by org.json. /me names user 1001. /me/friends holds one entry
     * without an id between 2001 and 2002.
     */
    private static final String GRAPH = "{'/me': {'id': '1001'},"
            + " '/me/friends': {'data': [{'id': '2001'}, {'name': 'no id'}, {'id': '2002'}]},"
            + " '/me/invitable_friends': {'data': [{'id': '3001', 'name': 'Ann'}]},"
            + " '/me/apprequests': {'data': [{'id': '77'}]}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // The list is static, so messages from an earlier test would otherwise appear in unity().
        UnityPlayer.messages.clear();
        graph(GRAPH);
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @After
    public void signOut() {
        send(4602, null);
    }

    private void graph(String json) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("facebook.graph", file.getPath());
    }

    private void send(int what, String obj) {
        activity.onUnityMessage(what, obj);
        // Runs the queued handler message and any Graph callbacks posted to the main looper, so
        // the module's answers are recorded before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Unity received since the last call, each as "what arg1 obj". */
    private List<String> unity() throws Exception {
        List<String> received = new ArrayList<>();
        for (String line : UnityPlayer.messages) {
            // Splitting at only the first two spaces keeps the JSON whole even when obj contains
            // spaces.
            String[] parts = line.split(" ", 3);
            assertEquals("GameAccount HandleAccountMessage", parts[0] + " " + parts[1]);
            JSONObject json = new JSONObject(parts[2]);
            assertEquals(0, json.getInt("arg2"));
            // Example: {"what":4604,"arg1":1,"arg2":0,"obj":"{}"} becomes "4604 1 {}", and a
            // message without obj becomes just "4605 1".
            received.add(json.getInt("what") + " " + json.getInt("arg1")
                    + (json.has("obj") ? " " + json.getString("obj") : ""));
        }
        UnityPlayer.messages.clear();
        return received;
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("Solitaire", 0);
    }

    private void signIn() throws Exception {
        send(4601, null);
        // Discards the sign-in answers, so the caller's next unity() sees only later messages.
        unity();
    }

    @Test
    public void unknownCodeIsLeftUnhandled() throws Exception {
        send(1234, "x");
        // Nothing goes back to Unity, because no module takes code 1234 and the activity only logs
        // it.
        assertEquals(List.of(), unity());
    }

    @Test
    public void statusWithNothingStoredIsSignedOut() throws Exception {
        send(4606, null);
        // 4605 reports the status, and arg1 0 means signed out.
        assertEquals(List.of("4605 0"), unity());
    }

    @Test
    public void restartRestoresTheStoredIdAndStatusChecksInvites() throws Exception {
        signIn();
        send(4607, "2002");
        unity();
        // The new activity builds a new GameAccount, which has to read the stored id back from
        // preferences.
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        send(4606, null);
        // When signed in, the status answer is followed by 4609 with the friends invited earlier,
        // here 2002.
        assertEquals(List.of("4605 1", "4609 1 2002"), unity());
    }

    @Test
    public void signInAnswersStatusAndAttachInfo() throws Exception {
        send(4601, null);
        // Sign-in answers status 1, then 4604 with the account's stored data, which is {} for a
        // new account.
        assertEquals(List.of("4605 1", "4604 1 {}"), unity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1001", preferences().getString("account_facebook_id", null));
    }

    @Test
    public void failedSignInToastsAndHidesTheDialog() throws Exception {
        graph("{}");
        send(4601, null);
        assertEquals(List.of(), unity());
        assertEquals(activity.getString(R.string.msg_connection_failed),
                ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutClearsTheStoredId() throws Exception {
        signIn();
        send(4602, null);
        send(4606, null);
        assertEquals(List.of("4605 0", "4605 0"), unity());
        // Logout stores an empty string rather than removing the key, so the default null is not
        // returned.
        assertEquals("", preferences().getString("account_facebook_id", null));
    }

    @Test
    public void uploadedDataComesBackOnTheNextSignIn() throws Exception {
        graph("{'/me': {'id': '1002'}}");
        signIn();
        send(4603, "{\"level\":3}");
        send(4603, "not json");
        send(4602, null);
        send(4601, null);
        // 4602 answers 4605 0, and the second sign-in answers 4605 1 and then the data. The data
        // is still level 3, so the invalid upload was not stored.
        assertEquals(List.of("4605 0", "4605 1", "4604 1 {\"level\":3}"), unity());
    }

    @Test
    public void uploadWhenSignedOutSignsOutLocally() throws Exception {
        send(4603, "{\"level\":3}");
        // Only the signed-out status comes back, with no data answer.
        assertEquals(List.of("4605 0"), unity());
    }

    @Test
    public void inviteSavesEachIdOnce() throws Exception {
        signIn();
        send(4607, "2001,2002");
        send(4607, "2002,2003");
        // Each invite answers 4608 1 with the number of ids sent, 2 both times, even though 2002
        // was already saved.
        assertEquals(List.of("4608 1 2", "4608 1 2"), unity());
        List<String> saved = new ArrayList<>(Arrays.asList(
                preferences().getString("fb_invited_friends_1001", "").split(",")));
        saved.removeAll(List.of(""));
        assertEquals(List.of("2001", "2002", "2003"), saved);
    }

    @Test
    public void invitedIdsStayWithTheirAccount() throws Exception {
        signIn();
        send(4607, "2001");
        send(4602, null);
        signIn();
        send(4607, "2002");
        // This applies only from the next sign-in; the account stays 1001 until the 4602 below.
        graph("{'/me': {'id': '1002'}}");
        send(4602, null);
        signIn();
        send(4607, "3001");
        // Each list is kept under fb_invited_friends_ plus the Facebook id, with a comma before
        // and after each id, so 1001's list keeps 2001 and 2002 across a sign-out.
        assertEquals(",2001,2002,", preferences().getString("fb_invited_friends_1001", null));
        assertEquals(",3001,", preferences().getString("fb_invited_friends_1002", null));
    }

    @Test
    public void inviteCheckAnswersTheInvitedFriends() throws Exception {
        signIn();
        send(4609, null);
        // With nothing saved, the check sends nothing.
        assertEquals(List.of(), unity());
        send(4607, "2001,2002,2003");
        unity();
        send(4609, null);
        // 2003 is saved, but the answer holds only 2001 and 2002, the saved ids that GRAPH also
        // lists under /me/friends.
        assertEquals(List.of("4609 1 2001,2002"), unity());
    }

    @Test
    public void clearRemovesIdsFromTheSavedList() throws Exception {
        signIn();
        send(4607, "2001,2002");
        send(4610, "2001");
        String saved = preferences().getString("fb_invited_friends_1001", "");
        assertTrue(saved, saved.contains("2002") && !saved.contains("2001"));
    }

    @Test
    public void invitableFriendsNeedASignIn() throws Exception {
        send(4697, null);
        // Signed out, arg1 is 0 and obj is an empty string, so the line ends with a space.
        assertEquals(List.of("4697 0 "), unity());
        signIn();
        send(4697, null);
        String received = unity().get(0);
        // Both sides are compared as JSON objects, so key order and spacing do not matter.
        assertEquals(new JSONObject(GRAPH).getJSONObject("/me/invitable_friends").toString(),
                new JSONObject(received.substring("4697 1 ".length())).toString());
    }

    @Test
    public void appRequestsAreLogged() throws Exception {
        send(4698, null);
        signIn();
        send(4698, null);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[GameAccount]")) {
            if (item.msg.startsWith("result")) {
                logged.add(item.msg);
            }
        }
        assertEquals(List.of("result error = -> no access token",
                "result = -> {\"data\":[{\"id\":\"77\"}]}"), logged);
    }

    @Test
    public void signInOutcomesReachTheStatisticsServer() throws Exception {
        final BlockingQueue<String> records = new LinkedBlockingQueue<>();
        // The uploader posts to statistics_url, so the test server has to listen on that URL's
        // port.
        int port = new URL(activity.getString(R.string.statistics_url)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            records.add(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            signIn();
            graph("{}");
            // Signs in again while signed in, with no /me in the Graph, so this sign-in fails.
            send(4601, null);
            Set<String> received = new HashSet<>();
            // Records arrive from separate threads in any order, so a set is used. poll gives null
            // after 10 seconds, and new JSONObject then throws, which fails the test.
            for (int i = 0; i < 3; i++) {
                JSONObject record = new JSONObject(records.poll(10, TimeUnit.SECONDS));
                received.add(record.getInt("protocol") + " " + record.getString("operation")
                        + " " + record.getString("remark") + " " + record.getString("entrance")
                        + " " + record.getInt("result"));
            }
            // The first sign-in sends bind with an empty remark and openid with remark 1001, both
            // with result 1. The failed sign-in sends bind with the failure's code and message as
            // remark and result 0. Entrance is 1 in every record.
            assertEquals(Set.of("101 solitaire_fb_bind  1 1", "101 solitaire_fb_openid 1001 1 1",
                    "101 solitaire_fb_bind code = -1 msg = unknown path /me 1 0"), received);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
