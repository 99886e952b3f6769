package com.jaltalor.ad;

import android.app.Activity;

/**
 * Holds the Activity that the ads are shown on. The launcher Activity hands itself over at start.
 */
public class AdManager {
    private static final AdManager INST = new AdManager();
    private Activity activity;

    public static AdManager inst() {
        return INST;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
