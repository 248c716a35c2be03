/*
 * Stores the application context in a static field when the process starts, before any activity or
 * service runs, so static helpers can reach resources.
 */
package com.telratro.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * Keeps the application context for code that runs without an activity, such as the services,
 * their receivers and ServiceClosedApp.
 */
public class MainApp extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    /**
     * Needs onCreate to have run, since it reads through the stored context.
     */
    public static Resources getResourcesSafe() {
        return mContext.getResources();
    }
}
