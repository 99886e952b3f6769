/*
 * Without a config, checks that the feed1 native ad shows again right after its close and that the
 * template ad never gets the close icon, while the show counter still advances. The config fetch
 * started with the application fails because this class starts no AdServer, and the logged failure
 * marks its end.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** With the game's ad server down, the config never arrives and the ads show without its rules. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {
    @Test
    public void theAdsShowWithoutCooldownOrCloseIcon() throws Exception {
        // Cleared first so isValid below can't pass on a config an earlier test in the same
        // process left behind.
        AdApi.adResp = null;
        Activity activity = FeedAdTest.screen();
        FeedAdTest.waitFor(() -> ShadowLog.getLogsForTag("jaltalor").stream()
                .anyMatch(log -> log.msg.startsWith("AdApi config failed")));
        assertFalse(AdApi.isValid());

        FrameLayout feed1 = activity.findViewById(R.id.fl_feed1);
        FeedAdNativeP1 native1 = new FeedAdNativeP1("feed1_native", feed1);
        native1.show();
        FeedAdTest.idle();
        activity.findViewById(R.id.iv_feed1_close).performClick();
        native1.show();
        FeedAdTest.idle();
        // With no v13 there is no cooldown, so the show right after the close is visible.
        assertEquals(View.VISIBLE, feed1.getVisibility());

        FrameLayout container = activity.findViewById(R.id.fl_feed_template);
        FeedAdP2 template = new FeedAdP2("feed_template", container);
        for (int i = 0; i < 4; i++) {
            int count = AdApi.getFeed2Num();
            template.show();
            FeedAdTest.idle();
            ViewGroup adView = (ViewGroup) container.getChildAt(0);
            assertFalse(adView.getChildAt(adView.getChildCount() - 1) instanceof ImageView);
            // The counter still advances by one per show even with no config.
            assertEquals(count + 1, AdApi.getFeed2Num());
            template.hide();
        }
    }
}
