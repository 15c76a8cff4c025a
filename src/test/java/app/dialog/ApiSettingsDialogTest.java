package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.di.NetworkModule;
import app.export.ExportFixtures;

@RunWith(RobolectricTestRunner.class)
public class ApiSettingsDialogTest {
    @Test
    public void checksANewHostThenAppliesOrResetsIt() throws Exception {
        Activity host = Screens.launch();
        SharedPreferences prefs = host.getSharedPreferences("apiSharedPrefs", 0);
        NetworkModule network = new NetworkModule();
        int[] applied = {0};
        ApiSettingsDialog dialog = new ApiSettingsDialog(host);
        dialog.setListener(() -> applied[0]++);
        dialog.show();
        EditText api = dialog.findViewById(R.id.api);
        // with nothing stored, the dialog shows the host the app uses
        assertEquals(network.provideBaseUrl(host), "https://" + api.getText());

        api.setText("not a host!");
        dialog.findViewById(R.id.apply).performClick();
        assertEquals("Url is not correct", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(prefs.contains("api_url"));
        Screens.idle(100);
        ExportFixtures.picture(dialog.getWindow(), new File("target/screens/api-settings.png"));

        api.setText("127.0.0.1:8443");
        dialog.findViewById(R.id.apply).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, applied[0]);
        assertEquals("https://127.0.0.1:8443", network.provideBaseUrl(host));

        ApiSettingsDialog again = new ApiSettingsDialog(host);
        again.show();
        assertEquals("127.0.0.1:8443", ((EditText) again.findViewById(R.id.api)).getText().toString());
        again.findViewById(R.id.reset).performClick();
        assertFalse(again.isShowing());
        String reset = network.provideBaseUrl(host);
        prefs.edit().clear().commit();
        assertEquals(network.provideBaseUrl(host), reset);
    }
}
