/*
 * At process start, keeps the Application in a static field and starts the ad config fetch.
 */
package com.jaltalor.game;

import android.app.Application;

import com.jaltalor.ad.AdApi;

public class App extends Application {
    private static App inst;

    public static App getInst() {
        return inst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        inst = this;
        AdApi.init(this);
    }
}
