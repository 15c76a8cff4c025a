/*
 * Exercises OcrActivity on page pictures the test draws itself. page() renders blocks of black
 * text onto a white bitmap and saves it as a PNG. openFromDocument puts that picture in page store
 * 0 and builds the screen with the choreographer paused, and waitForText advances the main looper
 * until page 0 has text and the overlay is laid out. Tests read results from the
 * PageThumbnailAdapter of the pages scroll view, from the GraphicOverlay of its first view holder,
 * and from the PageManager selection. Taps and drags are given in page-picture pixels, and at()
 * scales them to the overlay's size.
 */
package com.dratavo.norvezo.activity.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.page.ViewHolder;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bottommenu.DeviceUtils;
import app.dialog.LanguageViewIds;
import app.norvezo.ui.PagesViewModel;
import app.pages.PageManager;
import app.scan.pages.PageThumbnailAdapter;
import app.settings.PageSize;

/**
 * The OCR screen as the document screen opens it (no extras; the document's pages are in the page
 * store), on pages made from pictures of printed text, and the copy screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrActivityTest {
    /**
     * WIDTH and HEIGHT fix the picture's size and are also the divisors at() uses to map page
     * pixels onto the overlay. Their ratio of about 1.414 matches the A4 format set on the page.
     */
    private static final int WIDTH = 1000;
    private static final int HEIGHT = 1414;
    private static final int TEXT_SIZE = 64;

    @Test
    public void pageOfPrintedEnglishIsRecognisedWithItsBlocksAndLanguage() throws Exception {
        // Three lines starting at y 150, so their baselines fall near 233, 316 and 400.
        Uri page = page("letter", block(150, "The quick brown fox", "jumps over the lazy", "dog near the river."));
        Activity activity = openFromDocument(page);
        waitForText(activity);

        assertTrue(adapter(activity).getPageText(0).contains("quick brown fox"));
        // The language is identified after the text is recognised, so it gets a wait of its own.
        waitLong("language", () -> "English".equals(adapter(activity).getPageLanguage(0)));
        assertEquals("EN", languageLabel(activity).getText().toString());
        assertEquals(View.VISIBLE, overlay(activity).getVisibility());
        // the block's text is what select all hands on
        activity.findViewById(R.id.selectAll).performClick();
        // One block on the page gives one selection entry, with its lines joined by "\n".
        assertEquals(1, selection().size());
        assertTrue(selection().get(0).startsWith("The quick brown fox\njumps over the lazy"));
        Screens.idle(200);
        Screens.picture(activity, new File("target/screens/ocr-recognized.png"));

        // the language picked by hand replaces the one found
        ((AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(R.id.languagesLayout).performClick();
        DialogFragment menu = Screens.shownMenu((AppCompatActivity) activity);
        Screens.choose(menu, "French");
        assertEquals("FR", languageLabel(activity).getText().toString());
        ImageView flag = ((AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(LanguageViewIds.flag);
        // getCreatedFromResId shows that the flag drawable was loaded from flag_france.
        assertEquals(R.drawable.flag_france, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void selectedBlocksReachTheCopyScreenAndTheClipboard() throws Exception {
        Uri page = page("note", block(150, "Meeting moved to", "Friday morning."));
        Activity activity = openFromDocument(page);
        waitForText(activity);
        View copy = activity.findViewById(R.id.recognize_selected);
        // The copy button stays disabled until something is selected.
        assertFalse(copy.isEnabled());

        activity.findViewById(R.id.selectAll).performClick();
        assertTrue(copy.isEnabled());
        copy.performClick();
        // Robolectric only records the started intent, so the copy screen is built by hand from
        // the class the intent names, with that same intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity copyScreen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        EditText text = copyScreen.findViewById(R.id.editText);
        // The block's lines joined by "\n" and followed by two newlines.
        assertEquals("Meeting moved to\nFriday morning.\n\n", text.getText().toString());
        Screens.idle(100);
        Screens.picture(copyScreen, new File("target/screens/ocr-copy-text.png"));

        // what the field holds when copied, edits included
        text.setText("Meeting moved to Friday.");
        // Copy takes what the field holds at the moment of the click, not the recognised text.
        copyScreen.findViewById(R.id.copy_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) copyScreen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meeting moved to Friday.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tappingABlockOrSelectAllTogglesTheSelection() throws Exception {
        Uri page = page("toggle", block(150, "Invoice number", "paid in full."));
        Activity activity = openFromDocument(page);
        waitForText(activity);
        View copy = activity.findViewById(R.id.recognize_selected);
        // Lines are joined with "\n", the same form in which the selection holds a block.
        String block = "Invoice number\npaid in full.";

        // The point (300, 250) lies inside the block: the text starts at x 60 and the baselines
        // are near 233 and 316. A second tap at the same spot unselects it.
        tap(overlay(activity), 300, 250);
        assertEquals(Collections.singletonList(block), selection());
        assertTrue(copy.isEnabled());
        tap(overlay(activity), 300, 250);
        assertEquals(Collections.emptyList(), selection());
        assertFalse(copy.isEnabled());
        // a tap beside the text selects nothing
        tap(overlay(activity), 900, 1300);
        assertEquals(Collections.emptyList(), selection());

        // select all selects every block, and unselects them all once they all are
        activity.findViewById(R.id.selectAll).performClick();
        assertEquals(Collections.singletonList(block), selection());
        activity.findViewById(R.id.selectAll).performClick();
        assertEquals(Collections.emptyList(), selection());
        assertFalse(copy.isEnabled());
    }

    @Test
    public void dragSelectsTheBlocksInsideTheRectangle() throws Exception {
        // Two blocks far apart: the first has baselines near 233 and 316, the second near 1183 and
        // 1266.
        Uri page = page("drag", block(150, "Invoice number", "paid in full."), block(1100, "Thank you for", "your order."));
        Activity activity = openFromDocument(page);
        waitForText(activity);

        // Select enters drag mode and shows the hint; the idle lets that change settle.
        activity.findViewById(R.id.select).performClick();
        Screens.idle(500);
        TextView hint = activity.findViewById(R.id.ocrHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // from above the first block's corner to below it, short of the second block
        drag(overlay(activity), 20, 60, 700, 400);
        assertEquals(Collections.singletonList("Invoice number\npaid in full."), selection());
        Screens.picture(activity, new File("target/screens/ocr-drag-selected.png"));

        // a new drag replaces the selection
        activity.findViewById(R.id.select).performClick();
        activity.findViewById(R.id.select).performClick();
        Screens.idle(500);
        drag(overlay(activity), 20, 1000, 900, 1350);
        // The second drag, from (20, 1000) to (900, 1350), covers only the second block. The
        // result shows it replaced the earlier selection instead of adding to it.
        assertEquals(Collections.singletonList("Thank you for\nyour order."), selection());
    }

    @Test
    public void languageStaysUnsetWhenNoneIsClear() throws Exception {
        // Cleared first so that the first entry under the tag comes from this test.
        ShadowLog.clear();
        // Digits only, which gives the identifier no clear language.
        Uri page = page("numbers", block(150, "1024 2048 4096", "8192 16384"));
        Activity activity = openFromDocument(page);
        waitForText(activity);

        waitLong("language answer", () -> !ShadowLog.getLogsForTag("indentifyLanguage").isEmpty());
        assertEquals("Can't identify language.", ShadowLog.getLogsForTag("indentifyLanguage").get(0).msg);
        assertNull(adapter(activity).getPageLanguage(0));
        // A page with no language has flag -1.
        assertEquals(-1, adapter(activity).getPageFlag(0));
    }

    @Test
    public void aPageWhoseImageCantBeReadEndsTheLoadingAndSaysThereIsNoText() throws Exception {
        // The file is never written, so the image cannot be read.
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.png");
        Activity activity = openFromDocument(Uri.fromFile(missing));
        TextView hint = activity.findViewById(R.id.ocrHint);
        Screens.waitFor("the no-text hint", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.ocr_no_results), hint.getText().toString());
        // The loading dialog's root view has been removed from the hierarchy.
        assertNull(activity.findViewById(R.id.loading_dialog_rootview));
        // the spinner taken off the screen stops turning
        Screens.idle(1000);
        // After a second of idle time no ValueAnimator is running, so the spinner's animation has
        // ended.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    // --- helpers ---

    /** Lines of text printed from a height down the page. */
    private static final class Block {
        final int top;
        final String[] lines;

        Block(int top, String... lines) {
            this.top = top;
            this.lines = lines;
        }
    }

    private static Block block(int top, String... lines) {
        return new Block(top, lines);
    }

    /** A page picture: blocks of black text printed large on white. */
    private static Uri page(String name, Block... blocks) throws Exception {
        // ARGB_8888 holds the white background and the anti-aliased black text at full colour
        // depth.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        for (Block block : blocks) {
            for (int i = 0; i < block.lines.length; i++) {
                // Every line starts at x 60, the left margin that tap and drag coordinates allow
                // for.
                canvas.drawText(block.lines[i], 60, block.top + (i + 1) * TEXT_SIZE * 1.3f, paint);
            }
        }
        // Pictures go to the app's files directory, and a reused name overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on the saved pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Puts the page in the page store, as the document screen leaves it, and opens OCR as its recognize button does. */
    private static Activity openFromDocument(Uri page) throws Exception {
        // The single picture goes to page store 0, and the next line sets the format on page 0.
        pageManager().getPageStore(0).addImages(Collections.singletonList(page));
        // scanned as an A4 page, the shape of the picture
        pageManager().getPages().get(0).setNewCameraFormatId(PageSize.A4.getId());
        Intent intent = DeviceUtils.createIntent(RuntimeEnvironment.getApplication(), OcrActivity.class);
        // Paused before the activity is built, so frame callbacks wait for the looper to be
        // advanced through Screens.idle instead of running as soon as they are posted.
        ShadowChoreographer.setPaused(true);
        // The class comes from the intent's component, so the activity built is the one the intent
        // names, and it receives that intent.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static PageManager pageManager() {
        // Each call makes a new PagesViewModel and takes its repository. The selection assertions
        // depend on this being the same state the screen writes.
        return new PagesViewModel().getRepository();
    }

    private static List<String> selection() {
        return pageManager().getSelection();
    }

    /** Runs the main looper until the page's text is recognised and drawn; reading a page takes Tesseract seconds. */
    private static void waitForText(Activity activity) {
        // All four must hold: the adapter is set, page 0 has a state, its text is not empty, and
        // the overlay has a width. Until the overlay has a width, at() would map every point to 0.
        waitLong("recognised text", () -> adapter(activity) != null && adapter(activity).hasPageState(0)
                && !adapter(activity).getPageText(0).isEmpty() && overlay(activity).getWidth() > 0);
        Screens.idle(100);
    }

    /** Screens.waitFor with a minute's patience, for the recognizer and the language identifier. */
    private static void waitLong(String what, BooleanSupplier condition) {
        // The deadline is a minute of wall-clock time. Each Screens.idle(50) between checks
        // advances the looper so that posted results can arrive.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Screens.idle(50);
        }
    }

    private static PageThumbnailAdapter adapter(Activity activity) {
        return (PageThumbnailAdapter) ((DiscreteScrollView) activity.findViewById(R.id.pagesScrollView)).getAdapter();
    }

    private static GraphicOverlay overlay(Activity activity) {
        // The overlay belongs to the view holder at position 0, the page that tap and drag act on.
        return ((ViewHolder) ((DiscreteScrollView) activity.findViewById(R.id.pagesScrollView)).getViewHolder(0)).graphicOverlay;
    }

    private static TextView languageLabel(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(LanguageViewIds.language);
    }

    /** The overlay's point that shows the page picture's pixel (x, y). */
    private static float[] at(View overlay, float x, float y) {
        // Proportional scaling: on an overlay 500 wide, page x 300 maps to 300 × 500 / 1000 = 150.
        return new float[]{x * overlay.getWidth() / WIDTH, y * overlay.getHeight() / HEIGHT};
    }

    private static void tap(View overlay, float x, float y) {
        float[] p = at(overlay, x, y);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share a down time, and UP comes 50 ms later in event time, which reads as a
        // tap rather than a long press.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // Lets any work the overlay posted on touch run before the caller checks the selection.
        Screens.idle(50);
    }

    /**
     * Drags from one page pixel to another in steps. The overlay picks the blocks as it draws, and
     * Robolectric draws no frames: each step draws the overlay as a device's renderer would, on a
     * canvas of the overlay's size.
     */
    private static void drag(View overlay, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        float[] p = at(overlay, x0, y0);
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // One canvas of the overlay's size is reused for every step, since only the overlay's
        // drawing matters, not the pixels it leaves behind.
        Canvas frame = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 1; i <= 5; i++) {
            // Five equal steps toward the end point; for a drag from (20, 60) to (700, 400), step
            // 1 lands at (156, 128) in page pixels.
            p = at(overlay, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            overlay.draw(frame);
            Screens.idle(40);
        }
        // UP is sent at the last step's point, which is the end point.
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[0], p[1], 0));
        Screens.idle(100);
    }
}
