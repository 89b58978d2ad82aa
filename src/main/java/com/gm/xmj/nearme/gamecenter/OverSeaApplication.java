/*
 * Application entry point that initializes the GM library with the application before any activity
 * is created.
 */
package com.gm.xmj.nearme.gamecenter;

import android.app.Application;

import com.gm88.gmcore.GM;

public class OverSeaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GM.initApplication(this);
    }

}
