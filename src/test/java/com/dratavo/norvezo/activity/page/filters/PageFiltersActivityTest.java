/*
 * Drives the page filter screen under Robolectric the way the page editor starts it. Each test
 * scans pages through EditorScan, opens the editor on one page, taps the editor's filters entry
 * and builds the filter activity from the intent the editor started. The test then presses filter
 * toggles and apply or cancel. It checks the filter ids on the in-memory pages and in the
 * database, the activity's result, and the editor's cards. openFilters reads the intent from the
 * editor's shadow, so it must follow openEditor. filterIds turns page lists into id lists so they
 * compare by value.
 */
package com.dratavo.norvezo.activity.page.filters;

import static com.dratavo.norvezo.activity.page.edit.EditorScan.bar;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.card;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.openEditor;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.scan;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.scanDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CompoundButton;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.PageData;

/** The filter screen as the page editor opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PageFiltersActivityTest {

    @Test
    public void applyStoresTheChosenFilterOnAllPages() throws Exception {
        // The first two colours have unequal channels, so their cards only pass the gray check
        // once the filter reaches them; white passes it either way.
        List<PageData> pages = scan("all", Color.rgb(230, 200, 60), Color.rgb(60, 160, 230), Color.WHITE);
        // The editor opens on the middle page, and openFilters waits until the carousel centres
        // that same page.
        AppCompatActivity editor = openEditor(1);
        AppCompatActivity filters = openFilters(editor, 1);
        assertTrue(((CompoundButton) filters.findViewById(R.id.switchView)).isChecked());
        assertTrue(((ToggleButton) filters.findViewById(R.id.tbOriginal)).isChecked());

        // The toggles act as one group: pressing grayscale releases the original toggle.
        filters.findViewById(R.id.tbGrayscale).performClick();
        assertTrue(((ToggleButton) filters.findViewById(R.id.tbGrayscale)).isChecked());
        assertFalse(((ToggleButton) filters.findViewById(R.id.tbOriginal)).isChecked());
        DiscreteScrollView carousel = filters.findViewById(R.id.pagesScrollView);
        // Filtered previews are drawn in the background, so the test idles and polls until the
        // carousel shows images before taking the picture.
        Screens.idle(300);
        Screens.waitFor("gray previews", () -> EditorScan.imagesShown(carousel));
        Screens.idle(300);
        Screens.picture(filters, new File("target/screens/filters.png"));
        // Until apply, a chosen filter changes only the previews; the page objects still hold id
        // 0.
        assertEquals(Arrays.asList(0, 0, 0), filterIds(pages));

        // With the switch on, apply writes the new id to every page, both in memory and in the
        // database. It then finishes with its result code and the page the editor should reselect.
        bar(filters, R.id.apply).performClick();
        assertEquals(Arrays.asList(2, 2, 2), filterIds(pages));
        assertEquals(Arrays.asList(2, 2, 2), filterIds(scanDatabase()));
        ShadowActivity shadow = shadowOf(filters);
        assertTrue(filters.isFinishing());
        assertEquals(PageFiltersActivity.RESULT_FILTERS_APPLIED, shadow.getResultCode());
        // The default of -1 makes a missing extra fail rather than pass as a page number.
        assertEquals(1, shadow.getResultIntent().getIntExtra("selectedPage", -1));
        // back in the editor, the cards show the pages in gray
        shadowOf(editor).receiveResult(filters.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // gray reads only the middle pixel of each card's bitmap, and a null bitmap counts as not
        // gray.
        Screens.waitFor("gray cards", () -> gray(card(editor, 0)) && gray(card(editor, 1)) && gray(card(editor, 2)));
    }

    @Test
    public void withApplyToAllOffOnlyTheShownPageChanges() throws Exception {
        // Only the third page, index 2, is opened; the other two must keep their filter.
        List<PageData> pages = scan("one", Color.WHITE, Color.YELLOW, Color.CYAN);
        AppCompatActivity filters = openFilters(openEditor(2), 2);
        // The click turns apply-to-all off and stores that at once. Reading with a default of true
        // makes a missing key fail.
        filters.findViewById(R.id.switchView).performClick();
        assertFalse(filters.getSharedPreferences("applyToAllPrefs", 0).getBoolean("applyToAllFilters", true));

        filters.findViewById(R.id.tbBw).performClick();
        Screens.idle(300);
        bar(filters, R.id.apply).performClick();
        // With the switch off, only the shown page at index 2 takes the new id; the others keep 0.
        assertEquals(Arrays.asList(0, 0, 3), filterIds(pages));
    }

    @Test
    public void applyIsEnabledOnlyOnceAPageGetsAnotherFilter() throws Exception {
        scan("dirty", Color.WHITE, Color.YELLOW);
        AppCompatActivity filters = openFilters(openEditor(0), 0);
        // Apply starts disabled because no page has a pending change yet.
        assertFalse(bar(filters, R.id.apply).isEnabled());

        // the page's own filter is no change
        filters.findViewById(R.id.tbOriginal).performClick();
        // Each idle lets the screen update apply's enabled state before the test reads it.
        Screens.idle(300);
        assertFalse(bar(filters, R.id.apply).isEnabled());

        filters.findViewById(R.id.tbColored).performClick();
        Screens.idle(300);
        assertTrue(bar(filters, R.id.apply).isEnabled());

        // cancel keeps the pages as they were
        bar(filters, R.id.cancel).performClick();
        assertTrue(filters.isFinishing());
        // The check reads the app's page store rather than the scanned list, so it covers what the
        // app holds after cancel.
        assertEquals(Arrays.asList(0, 0), filterIds(EditorScan.store().getPages()));
    }

    /**
     * Taps the editor's filters entry and takes the intent the editor started for a result,
     * checking its request code against the expected value. It builds the filter activity from
     * that intent with EditorScan.open. It then waits until the carousel centres the requested
     * page and shows its previews.
     */
    private static AppCompatActivity openFilters(AppCompatActivity editor, int page) throws Exception {
        editor.findViewById(R.id.filters_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        Intent intent = started.intent;
        AppCompatActivity filters = EditorScan.open(intent);
        DiscreteScrollView carousel = filters.findViewById(R.id.pagesScrollView);
        Screens.waitFor("page " + page, () -> carousel.getCurrentItem() == page);
        Screens.waitFor("previews", () -> EditorScan.imagesShown(carousel));
        return filters;
    }

    /** True when the picture's middle pixel is a gray (r = g = b). */
    private static boolean gray(Bitmap picture) {
        if (picture == null) return false;
        // Integer division picks the centre pixel: for a 5 x 4 bitmap that is (2, 2).
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    /**
     * Maps pages to their ids in list order, so an expected list such as [2, 2, 2] compares with
     * equals.
     */
    private static List<Integer> filterIds(List<PageData> pages) {
        List<Integer> ids = new ArrayList<>();
        for (PageData page : pages) ids.add(page.getFilterId());
        return ids;
    }
}
