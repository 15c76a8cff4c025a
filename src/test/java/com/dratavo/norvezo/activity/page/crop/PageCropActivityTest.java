/*
 * Robolectric tests of the crop screen as the page editor starts it. Each test stores pages
 * through the shared scan helpers, opens the editor, clicks its crop button and waits until the
 * crop screen shows its action text. It then drives the outline's handle views with synthetic
 * touch events. The outline's points are compared, in the order top-left, top-right, bottom-left,
 * bottom-right, against the whole shown bitmap, and the apply button and action text are checked
 * to follow whether the outline differs from it. Apply must write the corners to the page, the
 * scan database and the editor's card, while cancel leaves the crop points null.
 */
package com.dratavo.norvezo.activity.page.crop;

import static com.dratavo.norvezo.activity.page.edit.EditorScan.bar;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.card;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.openEditor;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.scan;
import static com.dratavo.norvezo.activity.page.edit.EditorScan.scanDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.page.crop.view.EditablePolygonView;
import com.dratavo.norvezo.activity.page.edit.EditorScan;

import com.dratavo.norvezo.Documents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import model.PageData;

/** The crop screen as the page editor opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PageCropActivityTest {

    @Test
    public void applyStoresTheFourCornersOfTheMovedOutline() throws Exception {
        // scan returns the store's own page list, so the asserts after apply read the very
        // PageData objects the crop screen writes to.
        List<PageData> pages = scan("crop", Color.WHITE, Color.YELLOW);
        AppCompatActivity editor = openEditor(1);
        // Both cards are captured before cropping so that later the edited card can be compared by
        // content and the other card by identity.
        Bitmap before = card(editor, 1);
        Bitmap other = card(editor, 0);
        AppCompatActivity crop = openCrop(editor);
        EditablePolygonView outline = crop.findViewById(R.id.polygonView);
        Bitmap shown = shownBitmap(crop);
        int w = shown.getWidth();
        int h = shown.getHeight();
        // The outline starts on the shown bitmap's full corners, and apply stays disabled while
        // nothing has moved.
        assertEquals(full(w, h), outline.getPoints());
        assertFalse(bar(crop, R.id.apply).isEnabled());
        Screens.picture(crop, new File("target/screens/crop.png"));

        // drag the top-left corner 30 px right and 40 px down; the magnifier shows while dragging
        View topLeft = outline.getChildAt(0);
        // touch places events at 100 plus the offset, so a DOWN at (0, 0) and a MOVE at (30, 40)
        // shift the corner by exactly 30 and 40 from (0, 0) to (30, 40).
        touch(topLeft, MotionEvent.ACTION_DOWN, 0, 0);
        touch(topLeft, MotionEvent.ACTION_MOVE, 30, 40);
        Screens.idle(300);
        Screens.picture(crop, new File("target/screens/crop-dragging.png"));
        touch(topLeft, MotionEvent.ACTION_UP, 30, 40);
        Screens.idle(100);
        // After the lift the outline differs from the full one, so apply enables and the action
        // switches from auto-detect to reset.
        assertTrue(bar(crop, R.id.apply).isEnabled());
        assertEquals(crop.getString(R.string.reset), ((TextView) crop.findViewById(R.id.tvAction)).getText().toString());

        bar(crop, R.id.apply).performClick();
        assertTrue(crop.isFinishing());
        // Only the first point moved; the other three keep the shown bitmap's corners, and the
        // page's width and height are expected to become that bitmap's size.
        List<Point> corners = Arrays.asList(new Point(30, 40), new Point(w, 0), new Point(0, h), new Point(w, h));
        assertEquals(corners, pages.get(1).getCropPoints());
        assertEquals(w, pages.get(1).getWidth());
        assertEquals(h, pages.get(1).getHeight());
        // The untouched first page must keep null crop points.
        assertNull(pages.get(0).getCropPoints());
        assertEquals(corners, scanDatabase().get(1).getCropPoints());
        // the editor's card shows the page cut to the new corners; the other page's card stays
        Screens.waitFor("the cropped card", () -> card(editor, 1) != null && !card(editor, 1).sameAs(before));
        // assertSame needs the very same Bitmap instance, so the other page's card must not have
        // been reloaded.
        assertSame(other, card(editor, 0));
    }

    @Test
    public void movesThatMakeTheOutlineConcaveAreUndone() throws Exception {
        scan("concave", Color.WHITE);
        AppCompatActivity crop = openCrop(openEditor(0));
        EditablePolygonView outline = crop.findViewById(R.id.polygonView);
        Bitmap shown = shownBitmap(crop);
        int w = shown.getWidth();
        int h = shown.getHeight();

        // the top-left corner dragged to near the bottom-right one would fold the outline in
        View topLeft = outline.getChildAt(0);
        touch(topLeft, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving by (w - 10, h - 10) puts the top-left corner 10 px short of the bottom-right one;
        // after the lift the points must be back at the full outline.
        touch(topLeft, MotionEvent.ACTION_MOVE, w - 10, h - 10);
        touch(topLeft, MotionEvent.ACTION_UP, w - 10, h - 10);
        Screens.idle(100);
        assertEquals(full(w, h), outline.getPoints());
        // The rejected move leaves the outline unchanged, so apply stays disabled.
        assertFalse(bar(crop, R.id.apply).isEnabled());

        // a top edge dragged below the bottom one crosses it
        View topEdge = outline.getChildAt(4);
        touch(topEdge, MotionEvent.ACTION_DOWN, 0, 0);
        // Only the vertical offset changes; the edge handle is rejected the same way as a corner
        // and the points return to the full outline.
        touch(topEdge, MotionEvent.ACTION_MOVE, 0, h - 20);
        touch(topEdge, MotionEvent.ACTION_UP, 0, h - 20);
        Screens.idle(100);
        assertEquals(full(w, h), outline.getPoints());
    }

    @Test
    public void aDragTheSystemCancelsEndsLikeALiftAndTheNextHandleStillDrags() throws Exception {
        scan("cancelled", Color.WHITE);
        AppCompatActivity crop = openCrop(openEditor(0));
        EditablePolygonView outline = crop.findViewById(R.id.polygonView);
        // The child count before any drag is the baseline; a magnifier left in the outline after a
        // cancel would raise it.
        int handles = outline.getChildCount();

        // a parent that takes over the gesture cancels a corner's drag, then an edge's
        for (View handle : Arrays.asList(outline.getChildAt(0), outline.getChildAt(4))) {
            // The handle must consume the DOWN, or it would never receive the MOVE and CANCEL that
            // follow.
            assertTrue(touch(handle, MotionEvent.ACTION_DOWN, 0, 0));
            touch(handle, MotionEvent.ACTION_MOVE, 20, 30);
            // The cancel arrives at the last moved position without a lift; the check after it
            // needs the drag to be torn down just as an UP would do.
            touch(handle, MotionEvent.ACTION_CANCEL, 20, 30);
            assertEquals("magnifier gone", handles, outline.getChildCount());
        }
    }

    @Test
    public void aScreenRebuiltAfterARotationStaysOnItsPage() throws Exception {
        scan("rotated", Color.WHITE, Color.BLUE);
        AppCompatActivity editor = openEditor(1);
        // Under Robolectric the click only records the intent, and openRotated builds that
        // intent's screen and recreates it.
        editor.findViewById(R.id.crop_container).performClick();
        AppCompatActivity crop = EditorScan.openRotated(shadowOf(editor).getNextStartedActivity());
        TextView action = crop.findViewById(R.id.tvAction);
        // openCrop is not used here, so this test waits for the action text itself.
        Screens.waitFor("page and outline", () -> action.getVisibility() == View.VISIBLE);
        Bitmap shown = shownBitmap(crop);
        // A pixel 5 px above the bottom centre must be strongly blue (red below 60, blue above
        // 200); the white first page would fail the red bound.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 5);
        // the blue second page, not the white first one
        assertTrue(Color.red(pixel) < 60 && Color.blue(pixel) > 200);
    }

    @Test
    public void autoDetectFindsThePageAndResetGoesBackToTheWholeImage() throws Exception {
        // This page is added directly rather than through scan, with a 320 x 240 JPEG whose stated
        // size matches the image, so detection runs on known corners.
        PageData page = new PageData(PageData.TYPE_SCAN, sheet());
        page.setWidth(320);
        page.setHeight(240);
        EditorScan.store().addPage(page);
        AppCompatActivity crop = openCrop(openEditor(0));
        EditablePolygonView outline = crop.findViewById(R.id.polygonView);
        TextView action = crop.findViewById(R.id.tvAction);
        Bitmap shown = shownBitmap(crop);
        // Before any change, the action offers auto-detect.
        assertEquals(crop.getString(R.string.auto_detect), action.getText().toString());

        action.performClick();
        Screens.idle(100);
        List<Point> found = outline.getPoints();
        // the sheet's corners, (85, 35), (245, 45), (75, 195), (235, 205) on 320 x 240, scaled to the shown image
        double scale = shown.getWidth() / 320.0;
        // The found points come in top-left, top-right, bottom-left, bottom-right order, whereas
        // sheet draws the corners clockwise, so its last two corners appear here swapped.
        List<Point> sheet = Arrays.asList(new Point(85, 35), new Point(245, 45), new Point(75, 195), new Point(235, 205));
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, sheet.get(i).x * scale, found.get(i).x, 8 * scale);
            assertEquals("y" + i, sheet.get(i).y * scale, found.get(i).y, 8 * scale);
        }
        assertEquals(crop.getString(R.string.reset), action.getText().toString());
        assertTrue(bar(crop, R.id.apply).isEnabled());
        Screens.picture(crop, new File("target/screens/crop-auto-detected.png"));

        // The second click is now reset, which restores the full outline and disables apply again.
        action.performClick();
        Screens.idle(100);
        assertEquals(full(shown.getWidth(), shown.getHeight()), outline.getPoints());
        assertEquals(crop.getString(R.string.auto_detect), action.getText().toString());
        assertFalse(bar(crop, R.id.apply).isEnabled());

        // Cancel after the reset finishes the screen without storing any crop points.
        bar(crop, R.id.cancel).performClick();
        assertTrue(crop.isFinishing());
        assertNull(page.getCropPoints());
    }

    /**
     * The click records the crop intent, open starts it, and the visible action text marks the
     * page and outline as loaded; a further 300 ms of idle time passes before the screen is
     * returned.
     */
    private static AppCompatActivity openCrop(AppCompatActivity editor) throws Exception {
        editor.findViewById(R.id.crop_container).performClick();
        AppCompatActivity crop = EditorScan.open(shadowOf(editor).getNextStartedActivity());
        TextView action = crop.findViewById(R.id.tvAction);
        Screens.waitFor("page and outline", () -> action.getVisibility() == View.VISIBLE);
        Screens.idle(300);
        return crop;
    }

    private static Bitmap shownBitmap(AppCompatActivity crop) {
        // This cast assumes the image view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.imgView)).getDrawable()).getBitmap();
    }

    private static List<Point> full(int w, int h) {
        // Returns the points in the same order as getPoints, so the two lists compare directly
        // with equals.
        return Arrays.asList(new Point(0, 0), new Point(w, 0), new Point(0, h), new Point(w, h));
    }

    /**
     * Events are dispatched straight to the handle at (100 + dx, 100 + dy); a drag depends only on
     * the difference between positions, so the base of 100 cancels out.
     */
    private static boolean touch(View handle, int action, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100 + dx, 100 + dy, 0);
        boolean handled = handle.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned, and the handled flag is kept to
        // report whether the handle consumed it.
        event.recycle();
        return handled;
    }

    /** A white sheet, a little turned, on a dark table: 320 x 240. */
    private static Uri sheet() throws Exception {
        // Corners are passed as x, y pairs in clockwise order: top-left, top-right, bottom-right,
        // bottom-left.
        return Documents.jpeg(Documents.sheet(320, 240, 85, 35, 245, 45, 235, 205, 75, 195), "sheet");
    }
}
