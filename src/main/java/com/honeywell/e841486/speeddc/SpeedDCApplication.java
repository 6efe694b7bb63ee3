package com.honeywell.e841486.speeddc;

import android.app.Application;

public class SpeedDCApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Every screen, however it is started, reaches swiftDB through DatabaseManager
        DatabaseManager.initializeInstance(DatabaseHelper.getInstance(this));
    }
}
