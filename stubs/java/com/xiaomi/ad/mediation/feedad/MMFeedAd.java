// Stand-in for the phone's ad SDK (com.xiaomi.ad.mediation), which no registry here serves: a plain
// replacement that serves the ads of stubs/ads.json. Only the members that the app calls.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One feed ad of stubs/ads.json, which the app binds into its own views. */
public class MMFeedAd {
    private final JSONObject ad;
    private FeedAdInteractionListener listener;

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }

    MMFeedAd(JSONObject ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return ad.optString("title", null);
    }

    public String getDescription() {
        return ad.optString("description", null);
    }

    public String getCTAText() {
        return ad.optString("cta", null);
    }

    public int getPatternType() {
        return ad.optInt("patternType");
    }

    public MMAdImage getIcon() {
        return ad.has("icon") ? new MMAdImage(ad.optString("icon")) : null;
    }

    public List<MMAdImage> getImageList() {
        List<MMAdImage> images = new ArrayList<>();
        JSONArray paths = ad.optJSONArray("images");
        for (int i = 0; paths != null && i < paths.length(); i++) {
            images.add(new MMAdImage(paths.optString(i)));
        }
        return images;
    }

    /** A plain view in place of the video player. */
    public View getVideoView(Context context) {
        View video = new View(context);
        video.setBackgroundColor(Color.DKGRAY);
        return video;
    }

    /** The click and cta views click through to the ad; the ad counts as shown once the views are bound. */
    public void registerView(Context context, ViewGroup container, ViewGroup contentView, List<View> clickViews,
                             List<View> ctaViews, FrameLayout.LayoutParams layoutParams,
                             FeedAdInteractionListener listener, View dislikeView) {
        this.listener = listener;
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(ctaViews);
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onAdClicked(this);
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener != null) {
                this.listener.onAdShown(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
