package com.dratavo.norvezo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Not part of the test run: the README's start command. Robolectric creates App, then this starts the
 * manifest's launcher activity as Android would and writes a picture of its screen to the file named
 * by -Dpicture (target/screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Screens.launch();
        Screens.idle(3000);
        File file = Screens.picture(activity, new File(System.getProperty("picture", "target/screen.png")));
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
