/*
 * Application that installs the chained default exception handler in attachBaseContext and, in
 * onCreate, stores itself in a static field for getInstance.
 */
package com.telviren.innovation.sample;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {

    private static Application application;

    /**
     * Returns null until onCreate has run.
     */
    public static Application getInstance(){
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ExceptionHandlerChain.install();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
