// Stand-in for the phone's ad SDK (com.xiaomi.ad.mediation), which no registry here serves: a plain
// replacement that serves the ads of stubs/ads.json. Only the members that the app calls.
package com.xiaomi.ad.mediation.template;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import org.json.JSONObject;

/** One template ad of stubs/ads.json, rendered by the SDK into the config's template container. */
public class MMTemplateAd {
    private final JSONObject ad;
    private final MMAdConfig config;
    private TemplateAdInteractionListener listener;

    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdRenderFailed();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }

    MMTemplateAd(JSONObject ad, MMAdConfig config) {
        this.ad = ad;
        this.config = config;
    }

    /** Renders a body that clicks, at the requested size in dp, and a close control that dismisses. */
    public void showAd(TemplateAdInteractionListener listener) {
        this.listener = listener;
        ViewGroup container = config.getTemplateContainer();
        Context context = container.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        TextView body = new TextView(context);
        body.setText(ad.optString("title") + "\n" + ad.optString("description"));
        body.setBackgroundColor(0xFFFFF9C4);
        body.setTextColor(0xFF212121);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onAdClicked();
            }
        });
        container.addView(body, new FrameLayout.LayoutParams((int) (config.imageWidth * density),
                (int) (config.imageHeight * density)));

        TextView close = new TextView(context);
        close.setText("Close");
        close.setBackgroundColor(0xFF424242);
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onAdDismissed();
            }
        });
        container.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        listener.onAdLoaded();
        listener.onAdShow();
    }

    public void destroy() {
        listener = null;
    }
}
