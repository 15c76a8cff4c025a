/*
 * Robolectric tests of the clean-up screen as the page editor opens it, on a phone-sized
 * configuration. Each test builds a scan of coloured pages with EditorScan, opens the editor on
 * one page, and taps its clean-up entry. It then waits until the carousel sits on that page and
 * shows previews. With apply-to-all on, choosing cleaned and applying marks every page, in memory
 * and in the scan database, and the editor's card is redrawn. With the switch off, a choice that
 * is closed is dropped, and a choice that is applied marks only the current page.
 */
package com.dratavo.norvezo.activity.cleanup;

import static com.dratavo.norvezo.activity.page.edit.EditorScan.card;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.openEditor;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.scan;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.scanDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.page.edit.EditorScan;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.PageData;

/** The clean-up screen as the page editor opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class CleanUpActivityTest {

    @Test
    public void applySetsTheCleanedFlagOfAllPages() throws Exception {
        List<PageData> pages = scan("clean", Color.rgb(235, 235, 225), Color.rgb(250, 240, 200));
        AppCompatActivity editor = openEditor(1);
        Bitmap before = card(editor, 1);
        AppCompatActivity cleanUp = openCleanUp(editor, 1);
        // The page number is one-based: index 1 of two pages reads "Page 2 of 2".
        assertEquals("Page 2 of 2", ((TextView) cleanUp.findViewById(R.id.txtPageNumber)).getText().toString());
        assertTrue(((ToggleButton) cleanUp.findViewById(R.id.original)).isChecked());
        assertTrue(((CompoundButton) cleanUp.findViewById(R.id.switchView)).isChecked());
        // Apply stays disabled while the original is chosen; only a different choice enables it.
        assertFalse(cleanUp.findViewById(R.id.applyTextView).isEnabled());

        cleanUp.findViewById(R.id.cleaned).performClick();
        assertTrue(((ToggleButton) cleanUp.findViewById(R.id.cleaned)).isChecked());
        Screens.idle(300);
        assertTrue(cleanUp.findViewById(R.id.applyTextView).isEnabled());
        DiscreteScrollView carousel = cleanUp.findViewById(R.id.scrollView);
        Screens.waitFor("cleaned previews", () -> EditorScan.imagesShown(carousel));
        Screens.idle(300);
        Screens.picture(cleanUp, new File("target/screens/clean-up.png"));
        // Choosing cleaned only changes the previews: no page flag changes until apply is tapped.
        assertEquals(Arrays.asList(false, false), cleaned(pages));

        cleanUp.findViewById(R.id.applyTextView).performClick();
        assertTrue(cleanUp.isFinishing());
        assertEquals(Arrays.asList(true, true), cleaned(pages));
        assertEquals(Arrays.asList(true, true), cleaned(scanDatabase()));
        // The editor's card for page 1 is redrawn from the cleaned image, so its bitmap stops
        // matching the one taken before clean-up.
        Screens.waitFor("the cleaned card", () -> card(editor, 1) != null && !card(editor, 1).sameAs(before));
    }

    @Test
    public void oneChoiceWithApplyToAllOffAndCloseDropsIt() throws Exception {
        List<PageData> pages = scan("close", Color.WHITE, Color.YELLOW, Color.CYAN);
        AppCompatActivity cleanUp = openCleanUp(openEditor(0), 0);
        cleanUp.findViewById(R.id.switchView).performClick();
        // The switch state is written at once to the "applyToAllPrefs" preferences, which is how
        // it is still off when the screen is opened again below.
        assertFalse(cleanUp.getSharedPreferences("applyToAllPrefs", 0).getBoolean("applyToAllCleaned", true));

        cleanUp.findViewById(R.id.cleaned).performClick();
        Screens.idle(300);
        cleanUp.findViewById(R.id.close_icon).performClick();
        assertTrue(cleanUp.isFinishing());
        // Close discards the choice, so no page flag is set.
        assertEquals(Arrays.asList(false, false, false), cleaned(pages));

        // the switch stays off next time
        cleanUp = openCleanUp(openEditor(2), 2);
        assertFalse(((CompoundButton) cleanUp.findViewById(R.id.switchView)).isChecked());
        cleanUp.findViewById(R.id.cleaned).performClick();
        Screens.idle(300);
        cleanUp.findViewById(R.id.applyTextView).performClick();
        // With apply-to-all off, only the current page (index 2) is marked.
        assertEquals(Arrays.asList(false, false, true), cleaned(pages));
    }

    private static AppCompatActivity openCleanUp(AppCompatActivity editor, int page) throws Exception {
        editor.findViewById(R.id.clean_up_container).performClick();
        AppCompatActivity cleanUp = EditorScan.open(shadowOf(editor).getNextStartedActivity());
        DiscreteScrollView carousel = cleanUp.findViewById(R.id.scrollView);
        // The carousel reaches the page the editor opened on only after layout, so the test waits
        // for its current item to match before reading the screen.
        Screens.waitFor("page " + page, () -> carousel.getCurrentItem() == page);
        Screens.waitFor("previews", () -> EditorScan.imagesShown(carousel));
        return cleanUp;
    }

    private static List<Boolean> cleaned(List<PageData> pages) {
        List<Boolean> flags = new ArrayList<>();
        // Flags are collected in list order, so they compare position by position with
        // Arrays.asList.
        for (PageData page : pages) flags.add(page.isCleanedUp);
        return flags;
    }
}
