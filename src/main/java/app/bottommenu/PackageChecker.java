/*
 * Reports whether a fixed package is installed: the package manager lookup returns when the
 * package is present and throws NameNotFoundException otherwise, which maps to false.
 */
package app.bottommenu;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {

    public static boolean isAppInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.dratavo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
