/*
 * Stores the application context in a static field when the app is created, for code that has no
 * context passed to it.
 */
package com.obdetor.filesecure.application;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for the classes that have none at hand.
 */
public class FileSecureApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return appContext;
    }
}
