package com.telbeza.constellation;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the code that has none at hand.
 */
public class ConstellationApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
