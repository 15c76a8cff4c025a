/*
 * Static setters that each write one dependency into the matching package-private field of a
 * CameraViewModel. They perform no checks, so a null argument is stored unchanged.
 */
package com.dratavo.norvezo.activity.camera;

import android.content.Context;
import android.content.SharedPreferences;

import app.pages.FilterRegistry;
import app.pages.PageManager;

public final class CameraViewModelInjector {
    public static void setContext(CameraViewModel instance, Context context_)
    {
        instance.context = context_;
    }

    public static void setSettingsStore(CameraViewModel instance, FilterRegistry settingsStore_)
    {
        instance.settingsStore = settingsStore_;
    }

    public static void setScanStore(CameraViewModel instance, PageManager scanStore_)
    {
        instance.scanStore = scanStore_;
    }

    /**
     * CameraViewModel builds its ScanSettings from this field in its constructor, so it has to be
     * set before that point.
     */
    public static void setPreferences(CameraViewModel instance, SharedPreferences preferences_)
    {
        instance.preferences = preferences_;
    }
}
