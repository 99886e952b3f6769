/*
 * Shows one native feed ad from the mediation SDK inside a container whose layout already holds
 * the content area, call-to-action button, description, image, video slot and close button. show
 * and loadAd call each other: show with no ready ad starts a load, and a load that returns an ad
 * marks it ready and calls show, which binds the ad into those views. The close button hides and
 * destroys the ad and stamps the time that show's cooldown check reads. Because hide clears ready,
 * the next show after it loads a fresh ad. Callers read the shared show and ready flags through
 * isShow and isReady.
 */
package com.jaltalor.ad;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

public class FeedAdNativeP1 {
    private String posId;
    /**
     * The ad being shown. A successful load sets it, and hide destroys and clears it.
     */
    private MMFeedAd feedAd;
    private MMAdFeed adLoader;
    private ViewGroup adContentView;//广告内容区
    private TextView ctaView;//按钮
    private FrameLayout containerView;

    /**
     * show becomes true once show has bound an ad and false on hide. ready is true from a
     * successful load until hide or a failed load.
     */
    private boolean show = false;
    private boolean ready = false;
    /**
     * Milliseconds of the last close-button press. It starts at 0, so the elapsed time in the
     * first cooldown check is the full epoch time.
     */
    private long lastCloseTime = 0;

    public FeedAdNativeP1(String posId, FrameLayout containerView) {
        this.posId = posId;
        this.containerView = containerView;
        // The content area and button are looked up once in the container's layout and reused for
        // every ad.
        adContentView = this.containerView.findViewById(R.id.ll_feed1_native_content);
        ctaView = this.containerView.findViewById(R.id.btn_feed1_native);
        // One loader per instance, built with AdManager's activity and given onCreate before any
        // load.
        adLoader = new MMAdFeed(AdManager.inst().getActivity(), posId);
        adLoader.onCreate();
    }

    public void loadAd() {
        // The old ad is destroyed before the new request. The field still refers to it until the
        // callback replaces it or hide clears it.
        if (feedAd != null) {
            feedAd.destroy();
        }
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.setFeedActivity(AdManager.inst().getActivity());

        adLoader.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // An empty result reports code 2, with a message, leaves ready false and, like a
                // failed load, does not call show, so nothing retries until the next show.
                if (list != null && list.size() > 0) {
                    // Only the first ad in the list is kept.
                    feedAd = list.get(0);
                    ready = true;
                    AdApi.reportAdState(posId, 1);
                    LogUtils.e("Feed1 Native onFeedAdLoaded true");
                    // show runs again with ready now true, so it binds the ad instead of loading.
                    show();
                } else {
                    AdApi.reportAdState(posId, 2, "广告列表为空");
                    ready = false;
                    LogUtils.e("Feed1 Native onFeedAdLoaded false");
                }
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                ready = false;
                // Reports code 2 with the SDK error's text. ready stays false, so the next show
                // loads again.
                AdApi.reportAdState(posId, 2, mmAdError.toString());
                LogUtils.e("Feed1 Native onFeedAdLoadError " + mmAdError);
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
        // While fewer than v13 milliseconds have passed since the last close, show does nothing.
        // For example, closed at 100000 with v13 of 30000, a show at 120000 gives 20000 < 30000
        // and returns, while one at 131000 goes on. isValid is checked first, so adResp is read
        // only when it passes, and v13 of 0 or less turns the cooldown off.
        if (AdApi.isValid() && AdApi.adResp.data.v13 > 0 && System.currentTimeMillis() - lastCloseTime < AdApi.adResp.data.v13) {
            LogUtils.e("Feed1 Native 广告在冷却中");
            return;
        }
        // With a null container, show does nothing at all.
        if (containerView != null) {
            // With no ad ready, show only starts a load. A load that returns an ad calls show again.
            if (!ready) {
                loadAd();
                return;
            }

            // Ready with no ad object falls to the else branch, which loads again.
            if (feedAd != null) {
                containerView.setVisibility(View.VISIBLE);
                ImageView ivClose = containerView.findViewById(R.id.iv_feed1_close);
                // The close button reports code 5, stamps lastCloseTime for the cooldown and
                // hides, which destroys the ad.
                ivClose.setOnClickListener((v) -> {
                    AdApi.reportAdState(posId, 5);
                    lastCloseTime = System.currentTimeMillis();
                    hide();
                });


                // The button pulses around its centre between 90% and 110% size. REVERSE with
                // INFINITE repeat makes each 600 ms grow followed by a 600 ms shrink, a 1.2 s
                // cycle with no end of its own.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(600);
                scaleAnimation.setFillAfter(false);
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                ctaView.startAnimation(scaleAnimation);

                // views holds everything the SDK treats as clickable, and ctaViews the
                // call-to-action subset. The button is in both.
                List<View> views = new ArrayList<>();
                views.add(adContentView);//整个内容区域均可点击,所以放进列表
                views.add(ctaView);
                List<View> ctaViews = new ArrayList<>();
                ctaViews.add(ctaView);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
                // registerView ties the ad to these views. Its listener reports code 3 on show and
                // 4 on click, and only logs errors.
                feedAd.
                        registerView(App.getInst(), containerView, adContentView, views, ctaViews, lp, new MMFeedAd.FeedAdInteractionListener() {
                            @Override
                            public void onAdShown(MMFeedAd ad) {
                                LogUtils.e("feed1 native onAdShown");
                                AdApi.reportAdState(posId, 3);
                            }

                            @Override
                            public void onAdClicked(MMFeedAd ad) {
                                LogUtils.e("feed1 native onAdClicked");
                                AdApi.reportAdState(posId, 4);
                            }

                            @Override
                            public void onAdError(MMFeedAd ad, MMAdError error) {
                                LogUtils.e("feed1 native onAdError " + error);
                            }
                        }, null);

                String desc = feedAd.getDescription();
                TextView tvDesc = containerView.findViewById(R.id.tv_feed1_desc);
                tvDesc.setText(desc);

                // With no CTA text from the ad, the button keeps the text it already had.
                if (!TextUtils.isEmpty(feedAd.getCTAText())) {
                    //设置按钮点击文案
                    ctaView.setText(feedAd.getCTAText());
                }

                ImageView iv_image = containerView.findViewById(R.id.iv_feed1_image);
                FrameLayout fl_video_container = containerView.findViewById(R.id.fl_feed1_video_container);
                // Only pattern types 1 and 5 fill the media area. Any other type leaves the image
                // and video views as they were.
                int patternType = feedAd.getPatternType();
                switch (patternType) {
                    //单一图片
                    case 1: {
                        List<MMAdImage> images = feedAd.getImageList();
                        // An empty image list changes neither view's visibility.
                        if (images.size() > 0) {
                            Glide.with(App.getInst())
                                    .load(images.get(0).getUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)//不做磁盘缓存
                                    .skipMemoryCache(true)//不做内存缓存
                                    .into(iv_image);
                            iv_image.setVisibility(View.VISIBLE);
                            fl_video_container.setVisibility(View.GONE);
                        }
                        break;
                    }
                    //视频
                    case 5: {
                        fl_video_container.setVisibility(View.VISIBLE);
                        iv_image.setVisibility(View.GONE);
                        // The previous ad's video view goes before this ad's is added.
                        fl_video_container.removeAllViews();
                        fl_video_container.addView(feedAd.getVideoView(App.getInst()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        break;
                    }
                }
                // show is set only after binding. The else branch loads instead and leaves it
                // unchanged.
                show = true;
            } else {
                loadAd();
            }
        }
    }

    /**
     * Hiding clears ready as well as show, so the next show cannot reuse this ad and must load a
     * new one.
     */
    public void hide() {
        if (containerView != null) {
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
