/*
 * Starts the real MainActivity the way the app launches and checks that all three feed ads appear
 * with their served text and views.
 */
package com.jaltalor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheThreeAds() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.iv_feed1_image);
        // Up to 200 rounds of idling the main looper and sleeping 20 ms, about 4 s, so the loads
        // and binds run; the loop never fails by itself, so assertNotNull below catches a timeout.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_feed1).getVisibility());
        assertEquals("Match the tiles and free the dragon", ((TextView) activity.findViewById(R.id.tv_feed1_desc)).getText().toString());
        assertNotNull(image.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_feed2).getVisibility());
        assertEquals("Castle Builder: raise your own kingdom", ((TextView) activity.findViewById(R.id.tv_feed2_native_desc)).getText().toString());
        ViewGroup template = activity.findViewById(R.id.fl_feed_template);
        assertEquals(View.VISIBLE, template.getVisibility());
        // A non-empty first child means the template ad rendered into it.
        assertTrue(((ViewGroup) template.getChildAt(0)).getChildCount() > 0);
    }
}
