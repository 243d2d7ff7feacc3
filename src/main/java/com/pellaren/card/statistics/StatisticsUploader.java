/*
 * Sends statistics records as JSON by HTTP POST to the address in the statistics_url string
 * resource. One shared instance is made lazily from the application context. upload101Statistics
 * builds a protocol 101 record and posts it on a new thread, so the caller does not wait for the
 * network. Failures are only logged.
 */
package com.pellaren.card.statistics;

import android.content.Context;
import android.util.Log;

import com.solitairegames.solitaire.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUploader {

    private static StatisticsUploader instance;

    private final String url;

    private StatisticsUploader(Context context) {
        url = context.getString(R.string.statistics_url);
    }

    public static synchronized StatisticsUploader getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton holds no activity; the URL is
            // read once, here.
            instance = new StatisticsUploader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Posts one protocol 101 record. Every caller sends it immediately, so records are not
     * batched.
     */
    public void upload101Statistics(String operation, String remark, String entrance, int result,
                                    boolean immediately) {
        // Example: operation solitaire_fb_bind, an empty remark, entrance "1" and result 1 give
        // {"protocol":101,"operation":"solitaire_fb_bind","remark":"","entrance":"1","result":1}.
        final JSONObject record = new JSONObject();
        try {
            record.put("protocol", 101).put("operation", operation).put("remark", remark)
                    .put("entrance", entrance).put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
            // A record that cannot be built is not posted.
            return;
        }
        // Each call starts its own thread, so records from several calls can reach the server in
        // any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(record.toString());
            }
        }).start();
    }

    private void post(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The stream is closed before getResponseCode, which then waits for the server's
            // answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            Log.d("[StatisticsUploader]", "upload " + body + " -> " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.d("[StatisticsUploader]", "upload " + body + " failed: " + e);
        }
    }
}
