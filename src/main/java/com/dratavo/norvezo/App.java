/*
 * Application subclass that, at startup, builds the dependency component, loads the native OpenCV
 * library, starts Firebase with crash collection on, and obtains the analytics instance. Static
 * helpers then use the shared static fields to give other classes the component, a debug check,
 * Crashlytics logging and analytics events. Each helper depends on onCreate having run first,
 * since both static fields stay null until then.
 */
package com.dratavo.norvezo;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;

import app.di.AppComponent;
import app.di.ContextModule;
import app.di.DaggerAppComponent;

import com.google.firebase.FirebaseApp;

public class App extends Application {
    /**
     * Set only by initComponent, so it is null before onCreate; isDebugBuild and getAppComponent
     * rely on it.
     */
    private static AppComponent appComponent;

    /**
     * Assigned last in onCreate; logAnalyticsEvent calls it directly and fails if invoked earlier.
     */
    private static FirebaseAnalytics analytics;


    public static AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Reads the DEBUG flag of the build config class through reflection, and returns false when
     * the class or field can't be read. Example: package "a.b.norvezo" looks up
     * "a.b.BuildConfig", while "a.b" looks up "a.b.BuildConfig" directly.
     */
    public static boolean isDebugBuild() {
        try {
            String packageName = appComponent.getContext().getPackageName();
            // When the package name contains "norvezo", BuildConfig is looked up one package level higher
            Class<?> buildConfig = Class.forName(packageName.contains("norvezo") ?
                    packageName.substring(0, packageName.lastIndexOf(".")) + ".BuildConfig"
                    : packageName + ".BuildConfig");
            Field DEBUG = buildConfig.getField("DEBUG");
            return (Boolean) DEBUG.get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void logToCrashlytics(int severity, String tag, String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * The event name is logged with a single parameter, the category, stored under the
     * ITEM_CATEGORY key.
     */
    public static void logAnalyticsEvent(String category, String event) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        analytics.logEvent(event, params);
    }

    /**
     * The stack trace is printed only in debug builds; an error without a message adds nothing to
     * the Crashlytics log.
     */
    public static void logError(String tag, Throwable error) {
        if (isDebugBuild()) error.printStackTrace();
        if (error.getMessage() != null) FirebaseCrashlytics.getInstance().log(error.getMessage());
    }

    public void initComponent() {
        appComponent = DaggerAppComponent.builder()
                .contextModule(new ContextModule(this))
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built first so that anything started later can already get the component.
        initComponent();

        // Must precede any OpenCV call; a missing library throws UnsatisfiedLinkError and stops
        // startup.
        System.loadLibrary("opencv_java3");

        FirebaseApp.initializeApp(this);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        analytics = FirebaseAnalytics.getInstance(this);

    }

}
