/*
 * Shows the main layout and its three feed ads, each built from a posId string resource and its
 * layout container.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;

import com.jaltalor.R;
import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.FeedAdNativeP1;
import com.jaltalor.ad.FeedAdNativeP2;
import com.jaltalor.ad.FeedAdP2;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before any ad is created; the config fetch may still be running here, and the
        // ads show without it too.
        AdManager.inst().setActivity(this);
        new FeedAdNativeP1(getString(R.string.feed1_pos_id), findViewById(R.id.fl_feed1)).show();
        new FeedAdNativeP2(getString(R.string.feed2_pos_id), findViewById(R.id.fl_feed2)).show();
        new FeedAdP2(getString(R.string.feed_template_pos_id), findViewById(R.id.fl_feed_template)).show();
    }
}
