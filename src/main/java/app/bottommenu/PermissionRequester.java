/*
 * Requests runtime permissions through its Activity or Fragment and reports the outcome through
 * callbacks. requestPermissions stores a success callback and a failure callback under the hash of
 * the permission array. If every permission is already granted, the success callback runs at once.
 * Otherwise each permission's rationale flag is saved in the default shared preferences and the
 * system is asked with request code 140. The host must pass its permission result to
 * onRequestPermissionsResult, which finds the callbacks by the same hash and compares the saved
 * flags to decide whether to report a denial.
 */
package app.bottommenu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionRequester {

    private Activity activity;

    private Fragment fragment;

    private SharedPreferences preferences;

    /**
     * Keyed by Arrays.hashCode of the permission array, so order matters: {A,B} and {B,A}
     * generally get different keys.
     */
    private Map<Integer, Callback> grantedCallbacks;

    private Map<Integer, Callback> deniedCallbacks;

    public PermissionRequester(Activity activity) {
        this(PreferenceManager.getDefaultSharedPreferences(activity));
        this.activity = activity;
    }

    private PermissionRequester(SharedPreferences preferences) {
        this.preferences = preferences;
        deniedCallbacks = new HashMap<>();
        grantedCallbacks = new HashMap<>();
    }

    /**
     * Returns true for an empty array and false at the first permission not granted.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty array counts as all granted, but onRequestPermissionsResult ignores empty results
     * before calling this.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissionsFromActivity(Activity activity, String... permissions) {
        if (!hasPermissions(activity, permissions)) {
            for (String permission : permissions) {
                // Saves whether a rationale was due before asking, keyed by permission name;
                // onRequestPermissionsResult reads this back and checks the rationale state again
                // after the answer.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                preferences.edit().putBoolean(permission, showRationale).apply();
            }
            // Request code 140 must match the check in onRequestPermissionsResult, or the result
            // is ignored.
            ActivityCompat.requestPermissions(activity, permissions, 140);
        } else {
            // When everything is already granted no system request is made, and only the stored
            // success callback runs, if there is one.
            if (grantedCallbacks.get(Arrays.hashCode(permissions)) != null) {
                grantedCallbacks.get(Arrays.hashCode(permissions)).onResult();
            }
        }
    }

    private void requestPermissionsFromFragment(Fragment fragment, String... permissions) {
        if (!hasPermissions(fragment.requireContext(), permissions)) {
            for (String permission : permissions) {
                boolean showRationale = fragment.shouldShowRequestPermissionRationale(permission);
                preferences.edit().putBoolean(permission, showRationale).apply();
            }
            fragment.requestPermissions(permissions, 140);
        } else {
            if (grantedCallbacks.get(Arrays.hashCode(permissions)) != null) {
                grantedCallbacks.get(Arrays.hashCode(permissions)).onResult();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant result, as when the request is interrupted, is ignored.
        if (140 == requestCode && grantResults.length > 0) {
            // Nothing runs unless both callbacks are stored for this array's hash.
            if (grantedCallbacks.get(Arrays.hashCode(permissions)) != null
                    && deniedCallbacks.get(Arrays.hashCode(permissions)) != null) {
                if (!allGranted(grantResults)) {
                    // The denied callback runs only when no permission showed a rationale,
                    // neither before the request nor after it
                    boolean needToGoToSettings = false;
                    // Example: one permission with a saved flag of false and no rationale now sets
                    // needToGoToSettings, so the denied callback runs. If the saved flag was true,
                    // or a rationale is due now, the method returns without any callback.
                    for (String permission : permissions) {
                        boolean checkedBefore = preferences.getBoolean(permission, false);
                        if (!checkedBefore) {
                            if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                needToGoToSettings = true;
                                continue;
                            }
                            if (fragment != null && !fragment.shouldShowRequestPermissionRationale(permission)) {
                                needToGoToSettings = true;
                                continue;
                            }
                        }
                        // Any permission that fails the test above ends the method without a
                        // callback, even if earlier permissions set the flag.
                        return;
                    }
                    if (needToGoToSettings) {
                        deniedCallbacks.get(Arrays.hashCode(permissions)).onResult();
                    }
                } else {
                    grantedCallbacks.get(Arrays.hashCode(permissions)).onResult();
                }
            }
        }
    }

    /**
     * Registering replaces callbacks stored for an array with the same hash. With neither an
     * activity nor a fragment set, the callbacks are stored but nothing is requested.
     */
    public void requestPermissions(Callback cbFail,
                                   Callback cbSuccess, String... permissions) {
        grantedCallbacks.put(Arrays.hashCode(permissions), cbSuccess);
        deniedCallbacks.put(Arrays.hashCode(permissions), cbFail);

        if (activity != null) {
            requestPermissionsFromActivity(activity, permissions);
        } else if (fragment != null) {
            requestPermissionsFromFragment(fragment, permissions);
        }
    }

    public interface Callback {
        void onResult();
    }
}
