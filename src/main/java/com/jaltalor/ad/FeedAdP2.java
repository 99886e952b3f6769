/*
 * Shows a template feed ad that the mediation SDK renders itself into a frame. loadAd adds this
 * frame at the bottom centre of a caller-given container and sizes the request from a share of the
 * screen. A successful load calls show, which starts the rendering, while show with no ready ad
 * loads instead. Clicking and dismissing both hide, which empties the container and destroys the
 * ad, but only a dismissal starts the cooldown. A counter kept by AdApi decides on which shows a
 * close icon is added over the ad.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltalor.R;
import com.jaltalor.common.LogUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

public class FeedAdP2 {
    private String posId;
    private MMTemplateAd feedAd;
    private MMAdTemplate adLoader;
    private FrameLayout containerView;
    private FrameLayout adView;
    private boolean show = false;
    private boolean ready = false;
    private long lastCloseTime = 0;
    /**
     * Container padding in pixels on each side, applied before every load.
     */
    private int padding = 10;
    //广告宽高占屏幕的百分比
    private float widthRate = 1f;
    private float heightRate = 0.25f;

    public FeedAdP2(String posId, FrameLayout containerView) {
        this.posId = posId;
        this.containerView = containerView;
        adLoader = new MMAdTemplate(AdManager.inst().getActivity(), posId);
        adLoader.onCreate();
    }

    public void loadAd() {
        DisplayMetrics dm = AdManager.inst().getActivity().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;

        if (feedAd != null) {
            feedAd.destroy();
        }
        // Each size is a pixel share turned into dp by dividing by density and truncated by the
        // int cast. For example, a 1080 by 2340 screen at density 3 gives a request 360 dp wide
        // and 2340 × 0.25 / 3 = 195 dp high.
        MMAdConfig adConfig = new MMAdConfig();
        //dp
        adConfig.imageHeight = (int) (screenHeight * heightRate / density);
        adConfig.imageWidth = (int) (screenWidth * widthRate / density);

        containerView.setPadding(padding, padding, padding, padding);
        // Each load adds a new frame to the container and hands it to the SDK as the template
        // container. hide's removeAllViews takes it away again.
        adView = new FrameLayout(AdManager.inst().getActivity());
        containerView.addView(adView, getLayoutParams());
        adConfig.setTemplateContainer(adView);
        adLoader.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                if (list != null && list.size() > 0) {
                    // Only the first ad in the list is kept.
                    feedAd = list.get(0);
                    ready = true;
                    AdApi.reportAdState(posId, 1);
                    LogUtils.e("Feed onTemplateAdLoaded true");
                    // With ready now true, this show starts rendering instead of loading.
                    show();
                } else {
                    // An empty result is reported as a failed load and, like one, does not call show.
                    AdApi.reportAdState(posId, 2, "广告列表为空");
                    ready = false;
                    LogUtils.e("Feed onTemplateAdLoaded false");
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                // Reports code 2 with the error's text. ready stays false, so the next show loads
                // again.
                ready = false;
                AdApi.reportAdState(posId, 2, mmAdError.toString());
                LogUtils.e("Feed onTemplateAdLoadError " + mmAdError);
            }
        });
    }

    /**
     * Places the ad frame at the bottom, centred horizontally, at its wrapped size.
     */
    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.BOTTOM | Gravity.CENTER;
        return lp1;
    }

    private void addCloseIcon() {
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.TOP | Gravity.RIGHT;
        lp1.topMargin = 15;
        lp1.rightMargin = 15;
        ImageView iv_close = new ImageView(AdManager.inst().getActivity());
        iv_close.setImageResource(R.mipmap.ic_close);
        // The close image goes in the top-right corner of the current ad frame with 15-pixel
        // margins. Without a frame, nothing is added.
        if (adView != null) {
            adView.addView(iv_close, lp1);
        }
    }

    public void show() {
        // show returns early while fewer than v13 milliseconds have passed since the last
        // dismissal. For example, with v13 of 10000, a show 4000 ms after dismissing does nothing.
        // isValid guards the read of adResp.
        if (AdApi.isValid() && AdApi.adResp.data.v13 > 0 && System.currentTimeMillis() - lastCloseTime < AdApi.adResp.data.v13) {
            LogUtils.e("Feed2广告在冷却中");
            return;
        }
        if (containerView != null) {
            if (!ready) {
                loadAd();
                return;
            }

            if (feedAd != null) {
                containerView.setVisibility(View.VISIBLE);
                // showAd renders into the frame given at load time. A click reports 4 and hides
                // without touching lastCloseTime, so only a dismissal, which reports 5, starts the
                // cooldown.
                feedAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                    @Override
                    public void onAdLoaded() {
                        LogUtils.e("Feed onAdLoaded");
                    }

                    @Override
                    public void onAdRenderFailed() {
                        LogUtils.e("Feed onAdRenderFailed");
                    }

                    @Override
                    public void onError(MMAdError mmAdError) {
                        LogUtils.e("Feed Error " + mmAdError);
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.e("Feed onAdShow");
                        AdApi.reportAdState(posId, 3);
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtils.e("Feed onAdClicked");
                        AdApi.reportAdState(posId, 4);
                        hide();
                    }

                    @Override
                    public void onAdDismissed() {
                        LogUtils.e("Feed onAdDismissed");
                        AdApi.reportAdState(posId, 5);
                        lastCloseTime = System.currentTimeMillis();
                        hide();
                    }
                });
                if (AdApi.isValid()) {
                    int feed2Num = AdApi.getFeed2Num();
                    int v09 = AdApi.adResp.data.v09;
                    // The count is read before it is incremented, and requiring v09 above 0 keeps
                    // the modulo from dividing by zero. With v09 of 3, counts 3, 6 and 9 get the
                    // icon, and a count of 0 never does.
                    if (feed2Num > 0 && v09 > 0 && feed2Num % v09 == 0) {
                        //每N次加一个关闭按钮
                        addCloseIcon();
                    }
                }
                // The counter grows on every show that binds an ad, whether or not the icon was
                // added.
                AdApi.addFeed2Num();
                show = true;
            } else {
                loadAd();
            }
        }
    }

    public void hide() {
        if (containerView != null) {
            // removeAllViews drops the ad frame and any close icon, so each load builds them anew.
            containerView.removeAllViews();
            containerView.setVisibility(View.GONE);
        }
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
        show = false;
        ready = false;
    }


    public boolean isShow() {
        return show;
    }

    public boolean isReady() {
        return ready;
    }
}
