/*
 * Fetches the ad config once and sends ad state reports over HTTP, queuing both on one background
 * thread so requests run one at a time in the order queued. init must run first: it stores the
 * server base URL that get() prefixes to every path, then queues the config fetch, so reports
 * queued later run after it. The parsed values reach callers through adResp.
 */
package com.jaltalor.ad;

import android.content.Context;

import com.jaltalor.R;
import com.jaltalor.common.LogUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The game's ad server: its config reply (fetched once at start) and the ad state reports.
 * Both go over HTTP off the main thread, one request after another.
 */
public class AdApi {
    /**
     * Null until a config fetch succeeds; written on the executor thread and read from others,
     * hence volatile. A failed fetch leaves it as it was and is not retried.
     */
    public static volatile AdResp adResp;
    private static int feed2Num = 0;
    private static String server;
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static class AdResp {
        public Data data = new Data();
    }

    public static class Data {
        public int v09;
        public int v13;
    }

    public static void init(Context context) {
        server = context.getString(R.string.ad_server);
        executor.execute(() -> {
            try {
                JSONObject data = new JSONObject(get("/config")).getJSONObject("data");
                AdResp resp = new AdResp();
                resp.data.v09 = data.getInt("v09");
                resp.data.v13 = data.getInt("v13");
                // Filled before this one write, so readers never see half a config.
                adResp = resp;
            } catch (Exception e) {
                LogUtils.e("AdApi config failed " + e);
            }
        });
    }

    public static boolean isValid() {
        return adResp != null;
    }

    public static void reportAdState(String posId, int state) {
        reportAdState(posId, state, "");
    }

    public static void reportAdState(String posId, int state, String msg) {
        executor.execute(() -> {
            // posId feed1_native with state 1 requests /report?posId=feed1_native&state=1&msg=;
            // the reply body is ignored and failures are only logged.
            try {
                get("/report?posId=" + URLEncoder.encode(posId, "UTF-8") + "&state=" + state
                        + "&msg=" + URLEncoder.encode(msg, "UTF-8"));
            } catch (Exception e) {
                LogUtils.e("AdApi report failed " + posId + " " + state + " " + e);
            }
        });
    }

    public static int getFeed2Num() {
        return feed2Num;
    }

    public static void addFeed2Num() {
        feed2Num++;
    }

    private static String get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
