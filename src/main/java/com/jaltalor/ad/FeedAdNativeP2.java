/*
 * Shows one native feed ad in a second container, putting its text, button label and a single
 * picture into views the layout already holds. show and loadAd call each other: show with no ready
 * ad loads, and a load that returns an ad calls show to bind it. The close button hides and
 * destroys the ad and stamps the time that the cooldown check reads. hide clears ready, so the
 * following show loads afresh.
 */
package com.jaltalor.ad;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltalor.R;
import com.jaltalor.common.LogUtils;
import com.jaltalor.game.App;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class FeedAdNativeP2 {
    private String posId;
    private MMFeedAd feedAd;
    private MMAdFeed adLoader;
    private ViewGroup adContentView;//广告内容区
    private TextView ctaView;//按钮
    private FrameLayout containerView;

    private boolean show = false;
    private boolean ready = false;
    /**
     * Milliseconds of the last close-button press, read by show's cooldown check. It starts at 0.
     */
    private long lastCloseTime = 0;

    public FeedAdNativeP2(String posId, FrameLayout containerView) {
        this.posId = posId;
        this.containerView = containerView;
        // The content area and button are looked up once and reused for every ad.
        adContentView = this.containerView.findViewById(R.id.ll_feed2_native_content);
        ctaView = this.containerView.findViewById(R.id.btn_feed2_native);
        adLoader = new MMAdFeed(AdManager.inst().getActivity(), posId);
        adLoader.onCreate();
    }

    public void loadAd() {
        // The old ad is destroyed before the new request. The field still refers to it until a
        // load replaces it or hide clears it.
        if (feedAd != null) {
            feedAd.destroy();
        }
        MMAdConfig adConfig = new MMAdConfig();
        // The request asks for an image width of 480 and a height of 320. Other settings keep the
        // fresh config's defaults.
        adConfig.imageWidth = 480;
        adConfig.imageHeight = 320;
        adConfig.setFeedActivity(AdManager.inst().getActivity());

        adLoader.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // An empty result reports code 2 and leaves ready false. Like a failed load, it
                // does not call show.
                if (list != null && list.size() > 0) {
                    // Only the first ad in the list is kept.
                    feedAd = list.get(0);
                    ready = true;
                    AdApi.reportAdState(posId, 1);
                    LogUtils.e("Feed2 Native onFeedAdLoaded true");
                    // With ready now true, this second show binds the ad rather than loading.
                    show();
                } else {
                    AdApi.reportAdState(posId, 2, "广告列表为空");
                    ready = false;
                    LogUtils.e("Feed2 Native onFeedAdLoaded false");
                }
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                ready = false;
                AdApi.reportAdState(posId, 2, mmAdError.toString());
                LogUtils.e("Feed2 Native onFeedAdLoadError " + mmAdError);
            }
        });
    }

    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;
        return lp1;
    }

    private void addCloseIcon() {
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.TOP | Gravity.RIGHT;
        lp1.topMargin = 30;
        lp1.rightMargin = 30;
        ImageView iv_close = new ImageView(AdManager.inst().getActivity());
        iv_close.setImageResource(R.mipmap.ic_close);
    }

    public void show() {
        // show returns early until v13 milliseconds have passed since the last close. For example,
        // with v13 of 5000, a show 3000 ms after closing does nothing. isValid guards the read of
        // adResp, and v13 of 0 or less disables the check.
        if (AdApi.isValid() && AdApi.adResp.data.v13 > 0 && System.currentTimeMillis() - lastCloseTime < AdApi.adResp.data.v13) {
            LogUtils.e("Feed2 Native 广告在冷却中");
            return;
        }
        if (containerView != null) {
            // With no ad ready, show only starts a load. A load that returns an ad calls show again.
            if (!ready) {
                loadAd();
                return;
            }

            // Ready with no ad object goes to the else branch and loads again.
            if (feedAd != null) {
                containerView.setVisibility(View.VISIBLE);
                ImageView ivClose = containerView.findViewById(R.id.iv_feed2_close);
                // Closing reports code 5, stamps lastCloseTime and hides, destroying the ad.
                ivClose.setOnClickListener((v) -> {
                    AdApi.reportAdState(posId, 5);
                    lastCloseTime = System.currentTimeMillis();
                    hide();
                });

                // The whole content area and the button are clickable. Only the button counts as
                // the call-to-action.
                List<View> views = new ArrayList<>();
                views.add(adContentView);//整个内容区域均可点击,所以放进列表
                views.add(ctaView);
                List<View> ctaViews = new ArrayList<>();
                ctaViews.add(ctaView);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
                // The listener reports code 3 when the ad is shown and 4 when it is clicked.
                // Errors are only logged.
                feedAd.
                        registerView(App.getInst(), containerView, adContentView, views, ctaViews, lp, new MMFeedAd.FeedAdInteractionListener() {
                            @Override
                            public void onAdShown(MMFeedAd ad) {
                                LogUtils.e("feed2 native onAdShown");
                                AdApi.reportAdState(posId, 3);
                            }

                            @Override
                            public void onAdClicked(MMFeedAd ad) {
                                LogUtils.e("feed2 native onAdClicked");
                                AdApi.reportAdState(posId, 4);
                            }

                            @Override
                            public void onAdError(MMFeedAd ad, MMAdError error) {
                                LogUtils.e("feed2 native onAdError " + error);
                            }
                        }, null);

                // A null title falls back to desc, which may itself be null, and equal lengths
                // pick desc. For example, a 12-character title against a 30-character description
                // shows the description.
                String title = feedAd.getTitle();
                String desc = feedAd.getDescription();
                // 取标题和描述中较长的一个
                String textDesc = title != null && (desc == null || title.length() > desc.length()) ? title : desc;
                TextView tvDesc = containerView.findViewById(R.id.tv_feed2_native_desc);
                tvDesc.setText(textDesc);

                // The button keeps its existing text when the ad gives no CTA text.
                if (!TextUtils.isEmpty(feedAd.getCTAText())) {
                    //设置按钮点击文案
                    ctaView.setText(feedAd.getCTAText());
                }

                ImageView iv_image = containerView.findViewById(R.id.iv_feed2_image);
                // The icon wins over the image list. Only the list branch makes the image view
                // visible, so with an icon the view keeps its current visibility. With neither,
                // only a log line is written.
                if (feedAd.getIcon() != null) {
                    Glide.with(App.getInst())
                            .load(feedAd.getIcon().getUrl())
                            .into(iv_image);
                } else if (feedAd.getImageList().size() > 0) {
                    List<MMAdImage> images = feedAd.getImageList();
                    Glide.with(App.getInst())
                            .load(images.get(0).getUrl())
                            .into(iv_image);
                    iv_image.setVisibility(View.VISIBLE);
                } else {
                    LogUtils.e("feed2 native图片url为空");
                }

                // show is set only once the ad is bound.
                show = true;
            } else {
                loadAd();
            }
        }
    }

    public void hide() {
        if (containerView != null) {
            // Hiding also clears ready, so the next show loads a new ad.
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
