/*
 * Static helpers that each take a Context or a package name. They convert between dp and pixels,
 * read the screen width, a large-screen resource flag and the device id, check network state, and
 * build intents for a screen or for an app's system settings page.
 */
package app.bottommenu;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;

import com.dratavo.norvezo.R;

public class DeviceUtils {

    public static int dpToPx(int dp, Context context) {
        // applyDimension scales by display density and the cast truncates the result; at density
        // 1.5, 3 dp gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // On small screens the class of the same name with a "Port" suffix is used, if it exists
    public static Intent createIntent(Context context, Class cls) {
        if (!isLargeScreen(context)) {
            try {
                cls = Class.forName(cls.getPackage().getName() + "." + cls.getSimpleName() + "Port");
            } catch (ClassNotFoundException e) {
                // When no Port class exists, cls keeps its original value, so the intent still
                // targets the class passed in.
                e.printStackTrace();
            }
        }
        return new Intent(context, cls);
    }

    public static Intent createAppSettingsIntent(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Starts the settings screen for the given package in a new task, and CLEAR_TASK clears
        // any existing task it would join before starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.fromParts("package", packageName, null));
        return intent;
    }

    public static boolean isLargeScreen(Context context) {
        return context.getResources().getBoolean(R.bool.large_screen);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network counts as not connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static int pxToDp(int px, Context context) {
        // The integer px is divided by the float density and then rounded; at density 2.0, 5 px
        // gives 2.5 and rounds to 3.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
