package editor;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.dratavo.norvezo.App;

import javax.inject.Inject;

/**
 * ViewModel of the editor. It holds only the default shared preferences, which the app component
 * hands it.
 */
public class EditorViewModel extends ViewModel {

    @Inject
    SharedPreferences preferences;

    /**
     * The preferences come from the app component. EditorViewModelInjector can overwrite them
     * afterwards.
     */
    public EditorViewModel() {
        App.getAppComponent().injectEditor(this);
    }

    /** The stored text setting, or "" when there is none. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
