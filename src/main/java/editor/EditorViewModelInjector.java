package editor;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Writes the preferences field directly, replacing the value injected by the constructor.
 */
public final class EditorViewModelInjector {

    public static void injectPreferences(
            @NonNull EditorViewModel model,
            @NonNull SharedPreferences preferences) {
        model.preferences = preferences;
    }
}
