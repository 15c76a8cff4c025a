/*
 * Runs the signature drawing screen through one use. The screen is built from its companion's
 * intent, red is picked, two strokes are drawn with DrawViewTest.stroke, and done is pressed. The
 * stored PageAnnotation is read back from the documents database on its executor. The test checks
 * its colour, stroke count, fractional points and id, then checks that the placing screen was
 * started with the same date key.
 */
package com.dratavo.norvezo.activity.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.database.DocumentsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.List;

import app.dao.PageAnnotation;

/** The drawing screen, started as the document screen and the placing screen start it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignatureActivityTest {
    @Before
    public void setUp() {
        // With the choreographer paused, frame callbacks run only as the test advances the clock.
        // Documents.clear empties the store so the id check starts from an empty store.
        ShadowChoreographer.setPaused(true);
        Documents.clear();
    }

    @Test
    public void doneStoresTheDrawnSignatureWithItsStrokesAndColourAndOpensThePlacingScreen() throws Exception {
        // The key passed here must come back on the intent that starts the placing screen.
        Intent intent = SignatureActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), false, "1700000000000");
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        Screens.idle(300);
        DrawView drawView = activity.findViewById(R.id.drawview);
        // Red is picked before any stroke; the stored colour is compared with the color_CD4E4D
        // resource.
        activity.findViewById(R.id.redImageView).performClick();
        // an empty pad can't be saved, undone or cleared
        assertFalse(activity.findViewById(R.id.done_button).isEnabled());
        assertFalse(activity.findViewById(R.id.redo_icon).isEnabled());
        assertFalse(activity.findViewById(R.id.clearIconImageView).isEnabled());

        // The first stroke runs from (0.2, 0.4) to (0.5, 0.6) as fractions; its ends are what the
        // point checks below read.
        DrawViewTest.stroke(drawView, 0.2f, 0.4f, 0.5f, 0.6f);
        DrawViewTest.stroke(drawView, 0.5f, 0.3f, 0.8f, 0.5f);
        assertTrue(activity.findViewById(R.id.done_button).isEnabled());
        Screens.idle(100);
        Screens.picture(activity, new File("target/screens/signature-drawing.png"));

        activity.findViewById(R.id.done_button).performClick();
        // Saving runs in the background, so the test polls until exactly one annotation is stored.
        Screens.waitFor("signature stored", () -> annotations().size() == 1);
        PageAnnotation stored = annotations().get(0);
        assertEquals(ContextCompat.getColor(activity, R.color.color_CD4E4D), stored.getColor());
        assertEquals(2, stored.getPaths().size());
        // points are kept as fractions of the drawing area
        assertEquals(0.2f, stored.getPaths().get(0).points.getFirst().x, 0.01);
        assertEquals(0.6f, stored.getPaths().get(0).points.getLast().y, 0.01);
        // an empty store counts as id 1, so the first drawing is stored as 2
        assertEquals(2, stored.getPageNumber());

        Screens.waitFor("screen closed", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // startsWith accepts any class whose name begins with SignatureDocumentActivity's name.
        assertTrue(next.getComponent().getClassName().startsWith(SignatureDocumentActivity.class.getName()));
        assertEquals("1700000000000", next.getStringExtra("docDateKey"));
    }

    private static List<PageAnnotation> annotations() {
        // blockingGet runs the query on the database executor and waits for the list.
        return Documents.dao().getAllAnnotations().subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet();
    }
}
