/*
 * Robolectric test of TextActivity built from an intent that carries a title and an HTML text. It
 * checks that the text is rendered with its markup turned into spans and that the title appears in
 * the action bar's custom view. It then saves a picture of the screen and checks that the custom
 * view's back button finishes the activity.
 */
package com.dratavo.norvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Test
    public void showsItsHtmlTextUnderItsTitle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("title", "Terms")
                .putExtra("text", "<b>Rules</b><br>Keep your scans safe.");
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();

        TextView text = activity.findViewById(R.id.txtText);
        assertEquals("Rules\nKeep your scans safe.", text.getText().toString());
        // The bold run "Rules" covers characters 0 to 5, so exactly one StyleSpan must overlap
        // that range; if the HTML were shown as plain text there would be none.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, 5, StyleSpan.class).length);
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals("Terms", title.getText().toString());
        Screens.picture(activity, new File("target/screens/text.png"));

        activity.getSupportActionBar().getCustomView().findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
