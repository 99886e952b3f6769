// Stand-in for the phone's ad SDK (com.xiaomi.ad.mediation), which no registry here serves: a plain
// replacement that serves the ads of stubs/ads.json. Only the members that the app calls.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One load request: the image size wanted (in dp for a template ad) and the view a template ad is
 * rendered into.
 */
public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    private Activity feedActivity;
    private ViewGroup templateContainer;

    public void setFeedActivity(Activity feedActivity) {
        this.feedActivity = feedActivity;
    }

    public void setTemplateContainer(ViewGroup templateContainer) {
        this.templateContainer = templateContainer;
    }

    public ViewGroup getTemplateContainer() {
        return templateContainer;
    }
}
