/*
 * Robolectric tests of the document screen on a phone-sized configuration, opened as for a new
 * scan or from a stored document on the main screen. A new scan gets its pages from the page store
 * beforehand and carries no extras. Each test opens the screen and waits for the page grid, which
 * holds the pages plus one trailing add cell, and for its thumbnails. It then performs a user
 * action and checks the grid, the view model or the documents database. save taps Save and builds
 * the main screen from the intent it starts. setUp clears stored documents and marks the rearrange
 * hint as seen, so only the drag test sees it.
 */
package com.dratavo.norvezo.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.directory.DirectoryActivity;
import com.dratavo.norvezo.database.DocumentsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.bottommenu.DeviceUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import app.dao.DocumentDate;
import model.PageData;
import views.HintMaskView;

/**
 * The document screen as the page editor opens it for a new scan (no extras; the scan's pages are
 * in the page store and its scan database), and as the main screen opens a stored document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class DocumentActivityTest {

    @Before
    public void setUp() {
        Documents.clear();
        // the rearrange hint stays away unless a test asks for it
        hintSeen(true);
    }

    @Test
    public void savedScanAppearsOnTheMainScreenWithItsNameAndPageCount() throws Exception {
        Documents.store("1700000000000", "Letter", Color.CYAN, Color.MAGENTA);
        scan("a", Color.WHITE, Color.YELLOW, Color.GREEN);

        FragmentActivity activity = openNewScan();
        RecyclerView grid = activity.findViewById(R.id.pages);
        // The grid's children are the three pages plus the add cell at the end.
        Screens.waitFor("three pages and the add cell", () -> grid.getChildCount() == 4);
        // The default name is "Scan " followed by today's date in MM/dd/yyyy, formatted with the
        // US locale.
        String name = "Scan " + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        TextView title = activity.findViewById(R.id.title);
        Screens.waitFor("default name", () -> name.equals(title.getText().toString()));
        // Cell numbers are one-based: position 2 shows "3".
        assertEquals("3", number(grid, 2));
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.add_new_layout).getVisibility());
        Screens.waitFor("thumbnails", () -> thumbnailsShown(grid, 3));
        Screens.picture(activity, new File("target/screens/document-new-scan.png"));

        Activity main = save(activity);
        RecyclerView list = main.findViewById(R.id.documents);
        // The new scan and the stored "Letter" give two rows.
        Screens.waitFor("two documents", () -> list.getChildCount() == 2);
        // The new scan is listed above the document that was stored earlier.
        assertRow(list.getChildAt(0), name, "3");
        assertRow(list.getChildAt(1), "Letter", "2");
        android.widget.ImageView thumbnail = list.getChildAt(0).findViewById(R.id.image);
        Screens.waitFor("thumbnail", () -> thumbnail.getDrawable() != null);
        Screens.picture(main, new File("target/screens/document-saved-on-main.png"));
    }

    @Test
    public void reorderByDragIsKeptAfterSave() throws Exception {
        // setUp marked the hint as seen, so this test turns it back on to see it.
        hintSeen(false);
        List<Uri> pages = scan("r", Color.RED, Color.GREEN, Color.BLUE);

        FragmentActivity activity = openNewScan();
        RecyclerView grid = activity.findViewById(R.id.pages);
        Screens.waitFor("pages", () -> grid.getChildCount() == 4);
        // the one-time hint lies over the grid until tapped
        ViewGroup content = activity.findViewById(R.id.content);
        Screens.waitFor("rearrange hint", () -> hint(content) != null);
        Screens.waitFor("thumbnails", () -> thumbnailsShown(grid, 3));
        Screens.picture(activity, new File("target/screens/document-rearrange-hint.png"));
        // One tap removes the hint and records rearrangeHintCompleted, so the hint is not shown
        // again.
        tap(hint(content));
        Screens.idle(100);
        assertNull(hint(content));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("rearrangeHintCompleted", false));

        // long-press the first page and drag it one row down, onto the third
        drag(grid, 0, 2);
        // The wait lasts until the grid has renumbered and stopped animating, so the numbers read
        // next are final.
        Screens.waitFor("moved", () -> "1".equals(number(grid, 0)) && grid.getChildCount() == 4
                && !grid.isAnimating());
        // Dropping the first page onto the third's place moves the other two up, which gives the
        // original order 1, 2, 0.
        assertEquals(Arrays.asList(pages.get(1), pages.get(2), pages.get(0)), uris(documentPages(activity)));
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(number(grid, 0), number(grid, 1), number(grid, 2)));
        Screens.picture(activity, new File("target/screens/document-reordered.png"));

        save(activity);
        String date = savedDate();
        // The pages stored under the saved document keep the order set by the drag.
        assertEquals(Arrays.asList(pages.get(1), pages.get(2), pages.get(0)), uris(storedPages(date)));
    }

    @Test
    public void addPageCellOffersCameraAndGallery() throws Exception {
        // The permission is granted up front, so tapping gallery can be checked against the picker
        // it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        scan("g", Color.WHITE);
        FragmentActivity activity = openNewScan();
        RecyclerView grid = activity.findViewById(R.id.pages);
        Screens.waitFor("page and add cell", () -> grid.getChildCount() == 2);

        grid.getChildAt(1).findViewById(R.id.add_new_layout).performClick();
        Screens.idle(300);
        // The add-page menu is a DialogFragment registered under the tag "TAG".
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        assertNotNull(menu);
        RecyclerView items = menu.getDialog().findViewById(R.id.recycler);
        Screens.waitFor("two menu items", () -> items.getChildCount() == 2);
        TextView camera = items.getChildAt(0).findViewById(R.id.title);
        TextView gallery = items.getChildAt(1).findViewById(R.id.title);
        assertEquals("Take a picture", camera.getText().toString());
        pictureWithDialog(activity, menu.getDialog(), "document-add-page.png");

        gallery.performClick();
        Screens.idle(100);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result with request code 1000 and a filter that allows only
        // JPEG images.
        assertEquals(1000, picker.requestCode);
        assertEquals(com.dratavo.norvezo.activity.photos.PhotosActivityPort.class.getName(),
                picker.intent.getComponent().getClassName());
        assertEquals(Arrays.asList("image/jpeg"), Arrays.asList(picker.intent.getStringArrayExtra("MEDIA_TYPE_FILTER")));
    }

    @Test
    public void tappingAPageOpensItInThePageEditor() throws Exception {
        scan("e", Color.WHITE, Color.YELLOW);
        FragmentActivity activity = openNewScan();
        RecyclerView grid = activity.findViewById(R.id.pages);
        Screens.waitFor("pages", () -> grid.getChildCount() == 3);

        grid.getChildAt(1).findViewById(R.id.imgView).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.dratavo.norvezo.activity.page.edit.PageEditActivityPort.class.getName(),
                editor.getComponent().getClassName());
        // selectedPage carries the tapped cell's position, here 1, and the document screen stays
        // open under the editor.
        assertEquals(1, editor.getIntExtra("selectedPage", -1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void renameIsKept() throws Exception {
        // A stored document already named "Receipts" makes the name typed below collide.
        Documents.store("1700000000000", "Receipts", Color.CYAN);
        scan("n", Color.WHITE);

        FragmentActivity activity = openNewScan();
        TextView title = activity.findViewById(R.id.title);
        RenameDialog dialog = RenameDialog.open(activity);
        pictureWithDialog(activity, dialog.fragment.getDialog(), "document-rename.png");
        dialog.type("Receipts");
        dialog.send();
        // a name in use gets the first free suffix
        Screens.waitFor("new name", () -> "Receipts (1)".equals(title.getText().toString()));

        save(activity);
        // savedDate takes the first document the DAO returns; for the name to match, that must be
        // the new scan.
        assertEquals("Receipts (1)", Documents.dao().getDocument(savedDate())
                .subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet().getName());
    }

    @Test
    public void renameDialogAcceptsOnlyShortNamesOfAllowedCharacters() throws Exception {
        scan("c", Color.WHITE);
        FragmentActivity activity = openNewScan();
        TextView title = activity.findViewById(R.id.title);
        RenameDialog dialog = RenameDialog.open(activity);
        // the prefilled default name is valid
        dialog.assertState(true, null);

        // Blank input disables send but shows no error.
        dialog.type("   ");
        dialog.assertState(false, null);
        dialog.type("Trip (2024)/March, v1.0! - draft_2");
        dialog.assertState(true, null);
        // 95 characters is the longest name accepted; 96 shows the length error.
        dialog.type(repeat('a', 95));
        dialog.assertState(true, null);
        dialog.type(repeat('a', 96));
        dialog.assertState(false, "Max 95 symbols");
        dialog.type("a#b$c");
        // The error lists each rejected character, here # and $.
        dialog.assertState(false, "Not allowed symbols: #$");
        // both faults: the character message wins
        dialog.type(repeat('a', 96) + "é");
        dialog.assertState(false, "Not allowed symbols: é");

        // the name sent is trimmed
        dialog.type("  Trip  ");
        dialog.send();
        Screens.waitFor("new name", () -> "Trip".equals(title.getText().toString()));
    }

    @Test
    public void saveReplacesTheDocumentsOldPages() throws Exception {
        String date = "1700000000000";
        List<PageData> stored = Documents.store(date, "Letter", Color.RED, Color.GREEN, Color.BLUE);
        // The intent is the one the main screen starts when the stored document is tapped.
        FragmentActivity activity = open(Screens.tapDocument(1, 0));
        RecyclerView grid = activity.findViewById(R.id.pages);
        Screens.waitFor("pages", () -> grid.getChildCount() == 4);
        assertEquals("Letter", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // delete the second page through its dialog; the grid hears of the removal and renumbers
        List<int[]> removed = new ArrayList<>();
        // The observer records every removal notice, so the test can check that the adapter
        // reported one removal at position 1.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(new int[]{positionStart, itemCount});
            }
        });
        grid.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        Screens.idle(100);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DeletePageDialog");
        assertNotNull(confirm);
        pictureWithDialog(activity, confirm.getDialog(), "document-delete-page.png");
        confirm.getDialog().findViewById(R.id.delete_button).performClick();
        Screens.waitFor("two pages", () -> grid.getChildCount() == 3 && !grid.isAnimating());
        assertEquals(1, removed.size());
        assertEquals(1, removed.get(0)[0]);
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(number(grid, 0), number(grid, 1)));

        save(activity);
        List<PageData> saved = storedPages(date);
        // The saved document keeps the first and third original pages, and their indexes are
        // renumbered to run 0, 1 with no gap.
        assertEquals(Arrays.asList(stored.get(0).getUri(), stored.get(2).getUri()), uris(saved));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(saved.get(0).index, saved.get(1).index));
        // one document, under its old date and name
        List<DocumentDate> documents = Documents.dao().getAllDocuments()
                .subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet();
        // Saving an opened document replaces its pages instead of adding a second document.
        assertEquals(1, documents.size());
        assertEquals("Letter", documents.get(0).getName());
    }

    @Test
    public void aCellShowsItsNewPageWhenTheLoadForItsOldPageEndsLast() throws Exception {
        scan("l", Color.RED, Color.GREEN);
        FragmentActivity activity = openNewScan();
        RecyclerView grid = activity.findViewById(R.id.pages);
        Screens.waitFor("thumbnails", () -> thumbnailsShown(grid, 2));
        PageAdapter adapter = (PageAdapter) grid.getAdapter();
        // A holder of its own that the grid never displays, so binding it twice leaves the visible
        // cells alone. Because it is never attached, it is measured and laid out by hand, 300 px
        // wide.
        PageAdapter.PageViewHolder cell = adapter.createViewHolder(grid, 0);
        cell.itemView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        cell.itemView.layout(0, 0, 300, cell.itemView.getMeasuredHeight());

        // while scrolling, the cell shows the first page and then the second; the first page's
        // background load (of its signatures) ends after the second one's
        List<Runnable> loads = new ArrayList<>();
        // During the binds, the IO scheduler is replaced by one whose executor only adds each task
        // to loads, so the loads of both binds queue up without running.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(loads::add));
        try {
            adapter.bindViewHolder(cell, 0);
            adapter.bindViewHolder(cell, 1);
        } finally {
            // Clearing the handler gives later code the normal IO scheduler again.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Running the queue in reverse makes the first bind's load, for the red page, finish last.
        Collections.reverse(loads);
        for (Runnable load : loads) load.run();
        android.widget.ImageView image = cell.itemView.findViewById(R.id.imgView);
        Screens.waitFor("thumbnail", () -> image.getDrawable() != null);
        Screens.idle(300);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4);
        // Green must outweigh red at the sampled pixel, which shows the cell kept the second
        // (green) page despite the red page's late load.
        assertTrue(Integer.toHexString(centre), Color.green(centre) > Color.red(centre));
    }

    // --- helpers ---

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void hintSeen(boolean seen) {
        // commit writes synchronously, so the flag is in place before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("rearrangeHintCompleted", seen).commit();
    }

    private static app.pages.DatabasePageStore store() {
        return (app.pages.DatabasePageStore) new DocumentViewModel().repository.getPageStore(0);
    }

    /** A scan as the capture screens leave it: pages in the page store and its scan database. */
    private static List<Uri> scan(String name, int... colours) throws Exception {
        List<Uri> uris = new ArrayList<>();
        // Each colour becomes one image named by the prefix plus its index: scan("r", RED, GREEN,
        // BLUE) makes r0, r1 and r2.
        for (int i = 0; i < colours.length; i++) uris.add(Documents.image(name + i, colours[i]));
        store().addImages(uris);
        return uris;
    }

    /** Opens the document screen as the page editor's done does. */
    private static FragmentActivity openNewScan() throws Exception {
        return open(DeviceUtils.createIntent(context(), DocumentActivity.class));
    }

    private static FragmentActivity open(Intent intent) throws Exception {
        return (FragmentActivity) Screens.start(intent);
    }

    /** Taps Save and starts the screen it asks for, which must be the main screen. */
    private static Activity save(FragmentActivity activity) throws Exception {
        activity.findViewById(R.id.newDoc).performClick();
        // The main screen is started after the save work completes, so the test waits until an
        // activity has been queued before taking it.
        Screens.waitFor("main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        Class<?> cls = Class.forName(next.getComponent().getClassName());
        // Accepts DirectoryActivity or any subclass, whichever class the intent names.
        assertTrue(DirectoryActivity.class.isAssignableFrom(cls));
        // The started activity is not run by itself here, so it is built from the captured intent
        // and set up.
        return Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
    }

    private static String savedDate() {
        List<DocumentDate> documents = Documents.dao().getAllDocuments()
                .subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet();
        return documents.get(0).getDate();
    }

    private static List<PageData> storedPages(String date) {
        return Documents.dao().getPagesByDocumentDate(date)
                .subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet();
    }

    private static List<PageData> documentPages(FragmentActivity activity) {
        // A new list, so the assertion compares a snapshot of the view model's pages.
        return new ArrayList<>(new DocumentViewModel().getPages());
    }

    private static List<Uri> uris(List<PageData> pages) {
        List<Uri> uris = new ArrayList<>();
        for (PageData page : pages) uris.add(page.getUri());
        return uris;
    }

    private static String number(RecyclerView grid, int position) {
        // Null when no holder is bound at that position, for instance before layout.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tvNum)).getText().toString();
    }

    private static boolean thumbnailsShown(RecyclerView grid, int pages) {
        for (int i = 0; i < pages; i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            // Every one of the first `pages` positions needs a bound holder with a drawable; the
            // add cell after them is not checked.
            if (holder == null || ((android.widget.ImageView) holder.itemView.findViewById(R.id.imgView)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the direct children of the content view are searched for the hint.
     */
    private static HintMaskView hint(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof HintMaskView) return (HintMaskView) content.getChildAt(i);
        }
        return null;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later at (10, 10), in the view's own coordinates, form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Long-presses the cell at one position, drags it in small steps onto another, and drops it. */
    private static void drag(RecyclerView grid, int from, int to) {
        View source = grid.findViewHolderForAdapterPosition(from).itemView;
        View target = grid.findViewHolderForAdapterPosition(to).itemView;
        float x = source.getLeft() + source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        // The offset between the two cells' top-left corners is the distance the dragged cell must
        // travel.
        float dx = target.getLeft() - source.getLeft();
        float dy = target.getTop() - source.getTop();
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press and tap timeouts, plus 200 ms, starts the drag before any
        // move arrives.
        Screens.idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 200);
        // 12 moves 60 ms apart, reaching 115% of the offset. For example, with dy = 300 px each
        // step adds 28.75 px, ending 345 px down.
        int steps = 12;
        float endX = x;
        float endY = y;
        for (int i = 1; i <= steps; i++) {
            // a little past the target, so the dragged cell's far edge passes the target's
            endX = x + dx * 1.15f * i / steps;
            endY = y + dy * 1.15f * i / steps;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, endX, endY, 0));
            Screens.idle(60);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, endX, endY, 0));
        // Gives the drop and its animation time to settle before the caller reads the grid.
        Screens.idle(500);
    }

    private static void assertRow(View row, String name, String pages) {
        assertNotNull(row);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(pages, ((TextView) row.findViewById(R.id.pages_counter)).getText().toString());
    }

    /** A picture of the screen, dimmed, with the dialog's window drawn over its middle. */
    private static void pictureWithDialog(Activity activity, Dialog dialog, String name) throws IOException {
        File file = Screens.picture(activity, new File("target/screens/" + name));
        // A decoded bitmap is immutable, so a mutable ARGB_8888 copy is drawn onto.
        Bitmap screen = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        View window = dialog.getWindow().getDecorView();
        // A dialog window that has not been laid out has width 0. Measuring it at most to the
        // screen size and laying it out gives it a size to draw and centre.
        if (window.getWidth() == 0) {
            window.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        Canvas canvas = new Canvas(screen);
        // Alpha 0x99 (153 of 255) covers the screen with black at 60%.
        canvas.drawColor(0x99000000);
        // Centres the window: a 720 px screen and a 600 px window shift it by (720 - 600) / 2 = 60
        // px.
        canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
        window.draw(canvas);
        // The dimmed picture overwrites the file Screens.picture wrote.
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /** The rename dialog (renamedialog.RenameDocumentDialog) on the document screen. */
    private static final class RenameDialog {
        private final DialogFragment fragment;

        private RenameDialog(DialogFragment fragment) {
            this.fragment = fragment;
        }

        /** Taps the document's title, once it shows the default name, and finds the dialog this shows. */
        static RenameDialog open(FragmentActivity activity) {
            TextView title = activity.findViewById(R.id.title);
            // Waits for the default name, so the dialog opens prefilled with it.
            Screens.waitFor("default name", () -> title.getText().toString().startsWith("Scan "));
            title.performClick();
            Screens.idle(100);
            // The dialog is registered under the tag "renameDialog".
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("renameDialog");
            assertNotNull(fragment);
            assertTrue(fragment instanceof renamedialog.RenameDocumentDialog);
            return new RenameDialog(fragment);
        }

        TextView field() {
            return fragment.getDialog().findViewById(R.id.enter_email_edittext);
        }

        void type(String text) {
            // The assertions that follow read the button and error state right after this call, so
            // setting the text is what makes the dialog check it.
            field().setText(text);
        }

        void assertState(boolean sendEnabled, String error) {
            assertEquals(sendEnabled, fragment.getDialog().findViewById(R.id.send_button).isEnabled());
            CharSequence shown = field().getError();
            // A null error means none is shown; otherwise it is compared as a String, because
            // getError returns a CharSequence.
            assertEquals(error, shown == null ? null : shown.toString());
        }

        void send() {
            fragment.getDialog().findViewById(R.id.send_button).performClick();
            Screens.idle(100);
            // A successful send dismisses the dialog, so its fragment is no longer added.
            assertFalse(fragment.isAdded());
        }
    }
}
