// Stand-in for the phone's ad SDK (com.xiaomi.ad.mediation), which no registry here serves: a plain
// replacement that serves the ads of stubs/ads.json. Only the members that the app calls.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;

import com.xiaomi.ad.mediation.AdInventory;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.List;

public class MMAdFeed {
    private final String posId;

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }

    public MMAdFeed(Context context, String posId) {
        this.posId = posId;
    }

    /** Nothing to set up in the stand-in. */
    public void onCreate() {
    }

    public void load(MMAdConfig config, FeedAdListener listener) {
        AdInventory.load(posId, MMFeedAd::new, listener::onFeedAdLoaded, listener::onFeedAdLoadError);
    }
}
