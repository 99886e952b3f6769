/*
 * Robolectric tests of the three feed ad controllers on the app's layout, with an AdServer on its
 * fixed port serving the config and recording each report. Each test waits for the config, clears
 * the reports, then drives an ad through show, clicks, close or hide while idling the main looper
 * so posted loads and callbacks run. ServerDownTest reuses screen, waitFor and idle.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** The three feed ads on the app's layout, with the ad-server stand-in up and its config served. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {
    /**
     * Started before the first test and stopped after the last, so REPORTS keeps earlier tests'
     * reports until setUp clears it.
     */
    private static HttpServer server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start(AdServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Registers the Activity with AdManager before any ad is created on it.
     */
    static Activity screen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.activity_main);
        AdManager.inst().setActivity(activity);
        return activity;
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s, then fails on the
     * final check; the sleep lets the report thread progress between idles.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only checks presence, so the order of the reports is not proven. Each entry matches the
     * decoded query the server records, e.g. posId=feed1_native&state=1&msg=.
     */
    private static void waitForReports(String posId, String... stateAndMsgs) throws InterruptedException {
        for (String stateAndMsg : stateAndMsgs) {
            waitFor(() -> AdServer.REPORTS.contains("posId=" + posId + "&" + stateAndMsg));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        activity = screen();
        // The app's start fetched the config from the server.
        waitFor(AdApi::isValid);
        // Keeps reports from earlier tests from satisfying this test's waits.
        AdServer.REPORTS.clear();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nativeP1BindsAnImageAdClicksThroughAndCoolsDownAfterClose() throws Exception {
        FrameLayout container = activity.findViewById(R.id.fl_feed1);
        ImageView image = activity.findViewById(R.id.iv_feed1_image);
        TextView cta = activity.findViewById(R.id.btn_feed1_native);
        FeedAdNativeP1 ad = new FeedAdNativeP1("feed1_native", container);
        ad.show();
        waitFor(() -> image.getDrawable() != null);
        assertTrue(ad.isShow());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Match the tiles and free the dragon", text(R.id.tv_feed1_desc));
        assertEquals("Play now", cta.getText().toString());
        assertNotNull(cta.getAnimation());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_feed1_video_container).getVisibility());
        waitForReports("feed1_native", "state=1&msg=", "state=3&msg=");

        activity.findViewById(R.id.ll_feed1_native_content).performClick();
        cta.performClick();
        // The content view and the button must each send one state=4 report.
        waitFor(() -> Collections.frequency(AdServer.REPORTS, "posId=feed1_native&state=4&msg=") == 2);

        activity.findViewById(R.id.iv_feed1_close).performClick();
        waitForReports("feed1_native", "state=5&msg=");
        assertEquals(View.GONE, container.getVisibility());
        // The served v13 (30 s) keeps a show right after the close from showing or loading.
        assertEquals(30000, AdApi.adResp.data.v13);
        ad.show();
        idle();
        assertFalse(ad.isReady());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void nativeP1PutsAVideoAdIntoTheVideoContainer() {
        // The feed1_video entry goes into the video container while the image view is hidden.
        FeedAdNativeP1 ad = new FeedAdNativeP1("feed1_video", activity.findViewById(R.id.fl_feed1));
        ad.show();
        idle();
        ViewGroup video = activity.findViewById(R.id.fl_feed1_video_container);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(1, video.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_feed1_image).getVisibility());
        // The next ad's video replaces the hidden one's.
        ad.hide();
        ad.show();
        idle();
        // Still one child, so the earlier video view was removed before the new one was added.
        assertEquals(1, video.getChildCount());
    }

    @Test
    public void aLoadErrorOrAnEmptyResultShowsNothingAndLoadsNoMore() throws Exception {
        FrameLayout container = activity.findViewById(R.id.fl_feed1);
        FeedAdNativeP1 failing = new FeedAdNativeP1("feed_error", container);
        failing.show();
        idle();
        assertFalse(failing.isShow());
        assertEquals(View.GONE, container.getVisibility());
        // The reported msg is the error's toString text.
        waitForReports("feed_error", "state=2&msg=MMAdError{errorCode=204, errorMessage=no fill}");

        // Each controller reports an empty result as a failed load and starts no other load.
        Runnable[] shows = {new FeedAdNativeP1("feed_empty", container)::show,
                new FeedAdNativeP2("feed_empty", activity.findViewById(R.id.fl_feed2))::show,
                new FeedAdP2("feed_empty", activity.findViewById(R.id.fl_feed_template))::show};
        for (int i = 0; i < shows.length; i++) {
            shows[i].run();
            // Runs queued main-looper tasks one at a time, at most 20; an idle queue afterwards
            // shows the empty result posted no further load.
            for (int task = 0; task < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
            // Copied into an effectively final local for the lambda; all three use feed_empty, so
            // the expected count runs 1, 2, then 3.
            int reports = i + 1;
            waitFor(() -> Collections.frequency(AdServer.REPORTS, "posId=feed_empty&state=2&msg=广告列表为空") == reports);
        }
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_feed2).getVisibility());
    }

    @Test
    public void nativeP2ShowsTheLongerTextAndTheIconBeforeTheImage() throws Exception {
        FrameLayout container = activity.findViewById(R.id.fl_feed2);
        ImageView image = activity.findViewById(R.id.iv_feed2_image);
        FeedAdNativeP2 withIcon = new FeedAdNativeP2("feed2_native", container);
        withIcon.show();
        waitFor(() -> image.getDrawable() != null);
        assertEquals("Castle Builder: raise your own kingdom", text(R.id.tv_feed2_native_desc));
        // The icon is square; the ad's image is 3:2.
        Drawable icon = image.getDrawable();
        // A square drawable shows the icon was bound rather than the 3:2 image.
        assertEquals(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        waitForReports("feed2_native", "state=1&msg=", "state=3&msg=");

        withIcon.hide();
        // Makes the next wait pass only on the second ad's own image.
        image.setImageDrawable(null);
        new FeedAdNativeP2("feed2_no_icon", container).show();
        waitFor(() -> image.getDrawable() != null);
        assertEquals("Grow crops and sell them at the market", text(R.id.tv_feed2_native_desc));
        Drawable first = image.getDrawable();
        // Cross-multiplied 3:2 check: 300 by 200 gives 600 on both sides, so the first image is
        // bound when the ad has no icon.
        assertEquals(first.getIntrinsicWidth() * 2, first.getIntrinsicHeight() * 3);
    }

    @Test
    public void templateAdRendersAtTheBottomCentreAClickHidesItAndADismissCoolsDown() throws Exception {
        FrameLayout container = activity.findViewById(R.id.fl_feed_template);
        FeedAdP2 ad = new FeedAdP2("feed_template", container);
        ad.show();
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        ViewGroup adView = (ViewGroup) container.getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        View body = adView.getChildAt(0);
        // Screen width in whole dp turned back into pixels: 1080 px at density 2.625 gives 411 dp,
        // then 1078 px after truncation.
        assertEquals((int) ((int) (dm.widthPixels / dm.density) * dm.density), body.getLayoutParams().width);
        // A quarter of the screen height in whole dp: 1920 px at density 2.625 gives 480 px, 182
        // dp, then 477 px.
        assertEquals((int) ((int) (dm.heightPixels * 0.25f / dm.density) * dm.density), body.getLayoutParams().height);
        waitForReports("feed_template", "state=1&msg=", "state=3&msg=");

        // The body is adView's first child; the close control is its second.
        body.performClick();
        waitForReports("feed_template", "state=4&msg=");
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        // A click starts no cooldown.
        ad.show();
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());

        // The ad's own close control dismisses it and starts the cooldown.
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        waitForReports("feed_template", "state=5&msg=");
        assertEquals(View.GONE, container.getVisibility());
        ad.show();
        idle();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void templateAdGetsTheCloseIconOnEveryV09thShow() {
        FrameLayout container = activity.findViewById(R.id.fl_feed_template);
        FeedAdP2 ad = new FeedAdP2("feed_template", container);
        int v09 = AdApi.adResp.data.v09;
        assertEquals(3, v09);
        // feed2Num is static and never reset, so count may start above zero; from zero the counts
        // 0, 1, 2, 3 give the icon only on the fourth show, as 0 is excluded and 3 % 3 == 0.
        for (int i = 0; i < 4; i++) {
            int count = AdApi.getFeed2Num();
            ad.show();
            idle();
            ViewGroup adView = (ViewGroup) container.getChildAt(0);
            // With the icon, adView's last child is an ImageView; the template's own children are
            // text views.
            boolean closeIcon = adView.getChildAt(adView.getChildCount() - 1) instanceof ImageView;
            assertEquals(count > 0 && count % v09 == 0, closeIcon);
            // Each show adds one to the counter, icon or not.
            assertEquals(count + 1, AdApi.getFeed2Num());
            ad.hide();
        }
    }
}
