/*
 * Tests the signature placing screen against a saved two-page document. setUp clears the documents
 * store and both scan session databases, then saves a document and one drawing. It loads the
 * document's pages into a DatabasePageStore set on the page manager and waits until the first
 * session database holds both pages. Tests open the screen from its companion's intent and place a
 * signature with a tap on a page layout. They move, resize, delete or redraw it, then save or go
 * back. Placements are read from the first session database by page id, and page signatures
 * through pageManager.
 */
package com.dratavo.norvezo.activity.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.document.DocumentActivity;
import com.dratavo.norvezo.activity.zoom.PageLayout;
import com.dratavo.norvezo.database.DocumentsDatabase;
import com.dratavo.norvezo.temporarydatabase.TempDocDatabase;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dao.PageAnnotation;
import app.pages.DatabasePageStore;
import app.pages.PageManager;
import app.signature.PageViewHolder;
import app.signature.SignatureData;
import app.signature.SignatureStroke;
import app.signature.SignatureView;
import app.signature.SignatureViewModel;
import model.PageData;

/**
 * The placing screen, started as the document screen starts it, on a saved document whose pages
 * the document screen has put in the page store; a saved signature drawing (id 2) is placed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignatureDocumentActivityTest {
    /**
     * The same key stores the document and goes into the screen's intent.
     */
    private static final String DATE = "1700000000000";
    /**
     * The document's pages in stored order; their ids key the signature queries.
     */
    private List<PageData> pages;

    @Before
    public void setUp() throws Exception {
        Screens.freshApp();
        Documents.clear();
        // Both session databases are emptied so placements from an earlier test can't be counted.
        clearScanSession();
        Documents.store(DATE, "Contract", Color.WHITE, Color.YELLOW);
        // Stores drawing(), id 2, the drawing a tap places.
        Documents.dao().saveAnnotation(drawing()).subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingAwait();
        // as DocumentActivity does with the scan session's pages
        pages = Documents.dao().getPagesByDocumentDate(DATE).subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet();
        DatabasePageStore store = new DatabasePageStore(RuntimeEnvironment.getApplication());
        store.addAllPages(pages);
        pageManager().setStore(store);
        // Adding to the store reaches the session database in the background, hence the poll for
        // both pages.
        Screens.waitFor("pages in the scan session", () -> sessionPages().size() == 2);
    }

    @Test
    public void aTapPlacesTheSignatureAndSaveStoresItWithItsPageAndPosition() throws Exception {
        Activity activity = open();
        PageLayout page = pageLayout(activity, 0);
        // The tap lands at the horizontal middle of the page and 60 percent of the way down.
        float x = page.getWidth() * 0.5f;
        float y = page.getHeight() * 0.6f;
        SignatureView view = tap(page, x, y);
        // A new placement starts selected.
        assertTrue(view.getIsSelected());
        Screens.picture(activity, new File("target/screens/signature-placing.png"));

        activity.findViewById(R.id.saveButton).performClick();
        SignatureData stored = storedSignature(0);
        assertTrue(activity.isFinishing());
        assertEquals(2, stored.getSignatureId());
        assertEquals(pages.get(0).id, stored.getPageId());
        // centred on the tap; the position kept is the top-left corner, as a fraction of the page
        assertEquals(x, stored.getCenterX(), 1);
        assertEquals(y, stored.getCenterY(), 1);
        // The stored x ratio times the bounds width gives the left edge in pixels. It equals the
        // tap x minus half the width plus HANDLE_HALF_SIZE; for x = 100, width 60 and half size 10
        // that is 80.
        assertEquals(x - stored.getWidth() / 2f + SignatureView.HANDLE_HALF_SIZE, stored.getXRatio() * stored.getBoundsWidth(), 1);
        // The bounds are the page layout's width, so the ratios are fractions of the page.
        assertEquals(page.getWidth(), stored.getBoundsWidth());
    }

    @Test
    public void movingAndResizingChangeTheStoredPositionAndSize() throws Exception {
        Activity activity = open();
        PageLayout page = pageLayout(activity, 0);
        SignatureView view = tap(page, page.getWidth() * 0.4f, page.getHeight() * 0.4f);
        // The clone keeps the first placement, because the view's own data changes as it is
        // dragged.
        SignatureData placed = view.getSignatureData().clone();

        // child picks the image by its count among images and the handle by its own index field.
        View image = child(view, SignatureView.SignatureImage.class, 0);
        View corner = child(view, SignatureView.CornerHandle.class, 3);
        // touches that a parent takes over end in a cancel: the drags after them still work
        cancelled(image);
        cancelled(corner);
        // The image moves 30 px right and 50 px down.
        drag(image, 100, 100, 130, 150);
        // the bottom-right handle, dragged 20 px to the right: the height follows the aspect ratio
        drag(corner, 300, 300, 320, 300);

        activity.findViewById(R.id.saveButton).performClick();
        SignatureData stored = storedSignature(0);
        // For example, a 30 px move on bounds 300 px wide adds 0.1 to the x ratio; y uses the 50
        // px move over the bounds height.
        assertEquals(placed.getXRatio() + 30f / placed.getBoundsWidth(), stored.getXRatio(), 0.01);
        assertEquals(placed.getYRatio() + 50f / placed.getBoundsHeight(), stored.getYRatio(), 0.01);
        assertEquals(placed.getWidth() + 20, stored.getWidth(), 1);
        // The aspect ratio is kept within 0.05.
        assertEquals((float) placed.getHeight() / placed.getWidth(), (float) stored.getHeight() / stored.getWidth(), 0.05);
    }

    @Test
    public void deleteRemovesAStoredSignature() throws Exception {
        // placeAndSave leaves a stored placement, which the second open shows from the page store.
        placeAndSave();
        Activity activity = open();
        SignatureView view = shownSignature(activity);
        drag(child(view, SignatureView.SignatureImage.class, 0), 100, 100, 100, 100); // a touch selects it
        view.findViewById(R.id.signatureDelete).performClick();
        // Delete takes the view off the overlay at once; the database follows only on save.
        assertEquals(0, pageLayout(activity, 0).getOverlayView().getChildCount());

        activity.findViewById(R.id.saveButton).performClick();
        Screens.waitFor("signature deleted", () -> signatures(0).isEmpty());
        // The page manager's copy of the page also loses the signature.
        assertTrue(pageManager().getPages().get(0).signatures.isEmpty());
    }

    @Test
    public void editOpensTheDrawingScreenWhoseNewDrawingTakesThePlaceOfTheOldOne() throws Exception {
        SignatureData saved = placeAndSave();
        FragmentActivity activity = (FragmentActivity) open();
        SignatureView view = shownSignature(activity);
        drag(child(view, SignatureView.SignatureImage.class, 0), 100, 100, 100, 100); // a touch selects it
        view.findViewById(R.id.signatureEdit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignatureActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The drawing screen is started for a result, carrying the placement's data id.
        assertEquals(saved.getDataId(), edit.intent.getStringExtra("signatureDataIdKey"));

        // the drawing screen stores the new drawing under the next id and answers with the placement's id
        PageAnnotation redrawn = drawing();
        // The page number field holds the drawing's id: 3, one after the drawing stored in setUp.
        redrawn.setPageNumber(3);
        Documents.dao().saveAnnotation(redrawn).subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingAwait();
        // The answer carries the placement's data id, which tells the screen which placement to
        // redraw.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK,
                new Intent().putExtra("signatureDataIdKey", saved.getDataId()));
        // Polls until the overlay holds a single view whose drawing id is 3.
        Screens.waitFor("new drawing placed", () -> pageLayout(activity, 0).getOverlayView().getChildCount() == 1
                && ((SignatureView) pageLayout(activity, 0).getOverlayView().getChildAt(0)).getSignatureData().getSignatureId() == 3);

        activity.findViewById(R.id.saveButton).performClick();
        Screens.waitFor("new drawing stored", () -> signatures(0).size() == 1 && signatures(0).get(0).getSignatureId() == 3);
        // in its place, within a handle's half size (the replayed tap puts the image's corner there)
        SignatureData redrawnPlaced = signatures(0).get(0);
        // Compared in pixels, as ratio times bounds, with a tolerance of HANDLE_HALF_SIZE.
        assertEquals(saved.getXRatio() * saved.getBoundsWidth(), redrawnPlaced.getXRatio() * redrawnPlaced.getBoundsWidth(), SignatureView.HANDLE_HALF_SIZE);
        assertEquals(saved.getYRatio() * saved.getBoundsHeight(), redrawnPlaced.getYRatio() * redrawnPlaced.getBoundsHeight(), SignatureView.HANDLE_HALF_SIZE);
    }

    @Test
    public void backWithChangesAsksAndDiscardRestoresTheSnapshot() throws Exception {
        SignatureData saved = placeAndSave();
        Activity activity = open();
        // the snapshot is taken once the second database holds the pages
        Screens.waitFor("snapshot", () -> secondSessionPages().size() == 2);
        SignatureView view = shownSignature(activity);
        // A 60 px drag to the right; the page manager holds the larger x ratio before any save.
        drag(child(view, SignatureView.SignatureImage.class, 0), 100, 100, 160, 100);
        assertTrue(pageManager().getPages().get(0).signatures.get(0).getXRatio() > saved.getXRatio());

        activity.findViewById(R.id.back).performClick();
        // Back with unsaved changes shows a dialog, and its delete_button discards the changes.
        DialogFragment dialog = waitForDialog(activity);
        dialog.getDialog().findViewById(R.id.delete_button).performClick();
        Screens.waitFor("screen closed", activity::isFinishing);
        // After the discard, both memory and the session database hold the saved x ratio again.
        assertEquals(saved.getXRatio(), pageManager().getPages().get(0).signatures.get(0).getXRatio(), 0.0001);
        Screens.waitFor("restored in the scan session", () -> signatures(0).size() == 1
                && Math.abs(signatures(0).get(0).getXRatio() - saved.getXRatio()) < 0.0001);
    }

    @Test
    public void theSavedPlacementShowsOnThePageThumbnailOfTheDocumentScreen() throws Exception {
        placeAndSave();
        Intent intent = DocumentActivity.createIntent(RuntimeEnvironment.getApplication(), true, DATE, "Contract");
        Activity activity = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.pages);
        // Thumbnails are drawn in the background; the poll waits until the first page's image
        // shows blue pixels.
        Screens.waitFor("signed thumbnail", () -> grid.getChildCount() > 0
                && bluePixels(((ImageView) grid.getChildAt(0).findViewById(R.id.imgView)).getDrawable()) > 0);
        Screens.picture(activity, new File("target/screens/signature-thumbnail.png"));
        // the second page has no signature
        assertEquals(0, bluePixels(((ImageView) grid.getChildAt(1).findViewById(R.id.imgView)).getDrawable()));
    }

    /** Places the signature on the first page and saves, as a first visit to the screen would. */
    private SignatureData placeAndSave() throws Exception {
        Activity activity = open();
        PageLayout page = pageLayout(activity, 0);
        // Tapping the page centre places the drawing; storedSignature then waits until the
        // database holds it.
        tap(page, page.getWidth() * 0.5f, page.getHeight() * 0.5f);
        activity.findViewById(R.id.saveButton).performClick();
        return storedSignature(0);
    }

    /**
     * Builds whichever activity class the companion's intent names. A class that can't be found
     * fails the test as an AssertionError.
     */
    private static Activity open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = SignatureDocumentActivity.Companion.createIntent(context, false, DATE);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    private static PageLayout pageLayout(Activity activity, int position) {
        DiscreteScrollView carousel = activity.findViewById(R.id.recyclerView);
        // Waits until the view holder at that position exists and its overlay has a width, then
        // waits for the preview image.
        Screens.waitFor("page " + position, () -> carousel.getViewHolder(position) != null
                && ((PageViewHolder) carousel.getViewHolder(position)).getPageLayout().getOverlayView().getWidth() > 0);
        PageLayout page = ((PageViewHolder) carousel.getViewHolder(position)).getPageLayout();
        Screens.waitFor("page preview", () -> page.getPreview().getDrawable() != null);
        return page;
    }

    /** The signature shown on the first page, from the page store. */
    private static SignatureView shownSignature(Activity activity) {
        PageLayout page = pageLayout(activity, 0);
        Screens.waitFor("signature shown", () -> page.getOverlayView().getChildCount() == 1);
        Screens.idle(200);
        return (SignatureView) page.getOverlayView().getChildAt(0);
    }

    /** A tap on the page, as the zoom handler sees it; returns the signature it placed. */
    private static SignatureView tap(PageLayout page, float x, float y) {
        Screens.idle(500); // the saved drawing is read from the database
        long time = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point, with no move in between.
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle(200);
        // Exactly one signature must be on the page after the tap.
        assertEquals(1, page.getOverlayView().getChildCount());
        return (SignatureView) page.getOverlayView().getChildAt(0);
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // With equal start and end the move is skipped, so the call is a plain touch; the delete
        // and edit tests use this to select.
        if (x1 != x0 || y1 != y0) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        Screens.idle(100);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x1, y1, 0));
        Screens.idle(100);
        // a frame: the signature's frame follows its image when drawn
        View root = view.getRootView();
        // Drawing the root into a throwaway bitmap runs one draw pass.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger put down on the view, then taken over by a parent: the view gets a cancel. */
    private static void cancelled(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_CANCEL, 300, 300, 0));
    }

    /**
     * Counts the children of the given type. Corner handles match on their own index field and
     * other views on their position among children of that type. Throws when none matches.
     */
    private static View child(SignatureView view, Class<?> type, int index) {
        int found = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (type.isInstance(child)) {
                if (child instanceof SignatureView.CornerHandle ? ((SignatureView.CornerHandle) child).index == index : found == index) {
                    return child;
                }
                found++;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + index);
    }

    /** Pixels of the signature's blue (the pages are white and yellow with a grey bar). */
    private static int bluePixels(Drawable drawable) {
        // Anything that is not a BitmapDrawable, null included, counts 0 pixels.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Strong blue with little red and green: (0, 0, 255) counts, while white (255,
                // 255, 255) and yellow (255, 255, 0) don't.
                if (Color.blue(c) > 150 && Color.red(c) < 120 && Color.green(c) < 120) {
                    count++;
                }
            }
        }
        return count;
    }

    private static DialogFragment waitForDialog(Activity activity) {
        // The list carries the dialog found inside the lambda back out, since a lambda can't
        // assign a local variable.
        List<DialogFragment> dialogs = new ArrayList<>();
        Screens.waitFor("discard dialog", () -> {
            for (Object f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Only a fragment whose Dialog already exists counts, so the caller can use the
                // dialog's views at once.
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    dialogs.add((DialogFragment) f);
                    return true;
                }
            }
            return false;
        });
        return dialogs.get(0);
    }

    /** The one signature the scan session stores for the page at this position. */
    private SignatureData storedSignature(int position) {
        Screens.waitFor("signature stored", () -> signatures(position).size() == 1);
        return signatures(position).get(0);
    }

    private List<SignatureData> signatures(int position) {
        // Placements for the page at that position, queried on the first database's dispatcher and
        // awaited.
        return TempDocDatabase.Companion.getDatabase().pageDao().getSignaturesForPage(pages.get(position).id)
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher()).blockingGet();
    }

    private static List<PageData> sessionPages() {
        return TempDocDatabase.Companion.getDatabase().pageDao().getPagesDataList()
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher()).blockingGet();
    }

    private static List<PageData> secondSessionPages() {
        // The second session database holds the pages the discard test waits on before making
        // changes.
        return TempDocDatabase.Companion.getSecondDatabase().pageDao().getPagesDataList()
                .subscribeOn(TempDocDatabase.Companion.getSecondDispatcher()).blockingGet();
    }

    private static void clearScanSession() {
        // Each clear is awaited before setUp goes on, so the store below starts from empty tables.
        TempDocDatabase.Companion.getDatabase().pageDao().clearAllData()
                .subscribeOn(TempDocDatabase.Companion.getFirstDispatcher()).blockingAwait();
        TempDocDatabase.Companion.getSecondDatabase().pageDao().clearAllData()
                .subscribeOn(TempDocDatabase.Companion.getSecondDispatcher()).blockingAwait();
    }

    private static PageManager pageManager() {
        // A new view model on each call; tests read page signatures through the repository it
        // returns.
        return new SignatureViewModel().getRepository();
    }

    /** A saved drawing, as the drawing screen stores it: one stroke on the 893 x 551 page. */
    static PageAnnotation drawing() {
        SignatureStroke stroke = new SignatureStroke(Color.BLUE, 6);
        for (int i = 0; i <= 10; i++) {
            // Eleven points in a zigzag: x from 0.15 to 0.85 in steps of 0.07, y alternating 0.35
            // and 0.70.
            stroke.points.add(new PointF(0.15f + i * 0.07f, 0.35f + (i % 2) * 0.35f));
        }
        ArrayList<SignatureStroke> strokes = new ArrayList<>();
        strokes.add(stroke);
        PageAnnotation drawing = new PageAnnotation();
        drawing.setPaths(strokes);
        // The page number field holds the drawing's id, 2 here.
        drawing.setPageNumber(2);
        // The rectangle (120, 180)-(775, 400) lies within the 893 x 551 size set below.
        drawing.setRect(new Rect(120, 180, 775, 400));
        drawing.setWidth(893);
        drawing.setHeight(551);
        drawing.setColor(Color.BLUE);
        drawing.setStrokeWidth(6);
        return drawing;
    }
}
