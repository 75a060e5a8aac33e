/*
 * Sets up process-wide state when the application starts and exposes it through static fields and
 * getters that the rest of the app reads. onCreate fills these fields in a fixed order. It creates
 * the analytics tracker, the default shared preferences, the word database helper and its writable
 * database, and the font helper. It then builds the storage directory paths and empties the temp
 * folder. Every static preference getter reads the preferences field, so none may run before
 * onCreate has assigned it.
 */
package com.solderex.colorwords;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solderex.colorwords.data.WordDatabase;
import com.solderex.colorwords.util.FontHelper;

import java.io.File;

public class App extends Application {
    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    public static SharedPreferences preferences;
    public static WordDatabase databaseHelper;
    public static SQLiteDatabase database;
    public static FontHelper fontManager;

    /**
     * These paths are built in onCreate. tempDirectory and colorWordsDirectory end with a
     * separator, while dataDirectory and imageDirectory do not, so callers appending names must
     * match that.
     */
    public static String imageDirectory, dataDirectory, tempDirectory, colorWordsDirectory;

    public static boolean isDisplayIcons() {
        return preferences.getBoolean("display_icons", true);
    }

    public static boolean isDisplayProgress() {
        return preferences.getBoolean("display_progress", false);
    }

    /**
     * Returns null when no direction has been saved yet.
     */
    public static String getTranslationDirection() {
        return preferences.getString("translation_direction", null);
    }

    public static void setTranslationDirection(String direction) {
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        preferences.edit().putString("translation_direction", direction).commit();
    }

    public static String getFontSize() {
        // Stored as a string that WordAdapter parses with Integer.valueOf. A negative value there
        // adjusts the row and icon sizes.
        return preferences.getString("font_size", "0");
    }

    public static String getAppFont() {
        return preferences.getString("app_font", "gel_pen");
    }

    public static Tracker getTracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initAnalytics();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        databaseHelper = new WordDatabase(this);
        database = databaseHelper.getWritableDatabase();
        fontManager = new FontHelper(this);

        // For example, with external storage at /storage/emulated/0 this gives
        // /storage/emulated/0/Android/data/<package>/files.
        dataDirectory = Environment.getExternalStorageDirectory()
                + File.separator
                + "Android"
                + File.separator
                + "data"
                + File.separator
                + getPackageName()
                + File.separator
                + "files";

        imageDirectory = dataDirectory
                + File.separator
                + "images";

        tempDirectory = dataDirectory
                + File.separator
                + "temp"
                + File.separator;

        colorWordsDirectory = Environment.getExternalStorageDirectory()
                + File.separator
                + "ColorWords"
                + File.separator;

        // Must come after tempDirectory is assigned, because clearTempFiles reads it.
        clearTempFiles();
    }

    private void clearTempFiles() {
        try {
            // Only direct entries are deleted, and File.delete fails on a non-empty subdirectory,
            // so such folders stay. Any exception is logged, so startup continues.
            File apkTempDirectory = new File(tempDirectory);
            if (apkTempDirectory.exists()) {
                for (File file : apkTempDirectory.listFiles()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Log.e(App.class.getSimpleName(), e.getMessage(), e);
        }
    }

    private void initAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.b(true);
        tracker.a(true);
    }
}
