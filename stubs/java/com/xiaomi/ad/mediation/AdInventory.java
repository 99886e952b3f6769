// Stand-in for the phone's ad SDK (com.xiaomi.ad.mediation), which no registry here serves: a plain
// replacement that serves the ads of stubs/ads.json. Only the members that the app calls.
package com.xiaomi.ad.mediation;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The ad network's side of a load: stubs/ads.json maps each posId to a list of ads (possibly empty)
 * or to an error. The answer comes later on the main thread, as the network's does.
 */
public final class AdInventory {
    public static <T> void load(String posId, Function<JSONObject, T> make, Consumer<List<T>> loaded,
                                Consumer<MMAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object entry;
            try {
                entry = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ads.json")),
                        StandardCharsets.UTF_8)).opt(posId);
            } catch (Exception e) {
                failed.accept(new MMAdError(-1, e.toString()));
                return;
            }
            if (entry instanceof JSONArray) {
                JSONArray array = (JSONArray) entry;
                List<T> ads = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ads.add(make.apply(array.optJSONObject(i)));
                }
                loaded.accept(ads);
            } else if (entry instanceof JSONObject) {
                JSONObject error = (JSONObject) entry;
                failed.accept(new MMAdError(error.optInt("errorCode"), error.optString("errorMessage")));
            } else {
                failed.accept(new MMAdError(-2, "no ad for posId " + posId));
            }
        });
    }
}
