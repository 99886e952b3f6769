// Stand-in for the phone's ad SDK (com.xiaomi.ad.mediation), which no registry here serves: a plain
// replacement that serves the ads of stubs/ads.json. Only the members that the app calls.
package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.AdInventory;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.List;

public class MMAdTemplate {
    private final String posId;

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> list);

        void onTemplateAdLoadError(MMAdError error);
    }

    public MMAdTemplate(Context context, String posId) {
        this.posId = posId;
    }

    /** Nothing to set up in the stand-in. */
    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        AdInventory.load(posId, ad -> new MMTemplateAd(ad, config), listener::onTemplateAdLoaded,
                listener::onTemplateAdLoadError);
    }
}
