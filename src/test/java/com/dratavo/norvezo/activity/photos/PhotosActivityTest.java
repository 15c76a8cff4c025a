/*
 * Exercises the photo picker under Robolectric against a MediaProvider that reads a folder of test
 * pictures. setUp writes four single-colour images into two albums with set modification times and
 * points the provider at that folder through a system property. It then registers KeptCursors,
 * which records every cursor it returns so a test can check they were closed. open builds the
 * activity with a JPEG-only filter and waits for the albums; openAlbum taps one and waits for its
 * images. The tests then tap items, import or go back, and check numbering, labels, the page store
 * and the editor intent.
 */
package com.dratavo.norvezo.activity.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.photos.gallery.GalleryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.bottommenu.DeviceUtils;
import model.PageData;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    private Context context;
    /**
     * Kept so page URIs can be compared with these files; the other two images are only there to
     * be filtered out or grouped into another album.
     */
    private File older;
    private File newer;

    @Before
    public void setUp() throws IOException {
        Screens.freshApp();
        context = RuntimeEnvironment.getApplication();
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // Times in seconds: receipt 1000, older 3000, newer 4000, drawing 5000. Camera holds three
        // files but only two are JPEGs; Receipts holds one.
        older = image(new File(pictures, "Camera/older.jpg"), Color.rgb(30, 136, 229), 3000);
        newer = image(new File(pictures, "Camera/newer.jpg"), Color.rgb(67, 160, 71), 4000);
        image(new File(pictures, "Camera/drawing.png"), Color.rgb(142, 36, 170), 5000);
        image(new File(pictures, "Receipts/receipt.jpg"), Color.rgb(251, 140, 0), 1000);
        System.setProperty(MediaProvider.FOLDER_PROPERTY, pictures.getAbsolutePath());
        // The list is static, so it is cleared before each test; otherwise cursors from an earlier
        // test would count in the size check.
        KeptCursors.cursors.clear();
        // Registers KeptCursors under the media store authority, so the activity's queries reach
        // it.
        Robolectric.setupContentProvider(KeptCursors.class, MediaStore.AUTHORITY);
    }

    /** The media store, keeping the cursors it hands out. */
    public static class KeptCursors extends MediaProvider {
        /**
         * Static, so the tests can read it without a handle on the provider instance.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Records each cursor as it is handed out, so a test can later call isClosed on it.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /** A 60 x 80 picture of one colour, taken at the given second. */
    private static File image(File file, int colour, long takenSeconds) throws IOException {
        // Creates the album folder if needed; the Camera folder is made by the first call and
        // reused after.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the format: .png files become PNG and anything else JPEG at
            // quality 95. This gives the drawing a MIME type the JPEG filter leaves out.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Seconds to milliseconds: 3000 becomes 3,000,000.
        file.setLastModified(takenSeconds * 1000);
        return file;
    }

    /** The gallery as the app opens it for an import: JPEG images only. */
    private PhotosActivity open(Intent intent) {
        // The filter extra is added to whatever intent is passed, so the second test's plain
        // intent gets the same JPEG-only filter as the import intent.
        PhotosActivity activity = Robolectric.buildActivity(PhotosActivityPort.class,
                intent.putExtra("MEDIA_TYPE_FILTER", new String[]{"image/jpeg"})).setup().get();
        // Albums load in the background; the poll holds until at least one row exists, and the
        // idle lets the rows bind.
        Screens.waitFor("the albums", () -> items(activity).getAdapter().getItemCount() > 0);
        Screens.idle(300);
        return activity;
    }

    private static RecyclerView items(PhotosActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static View item(PhotosActivity activity, int position) {
        // If the row is not laid out, findViewHolderForAdapterPosition gives null and the test
        // fails here with a NullPointerException.
        return items(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private void openAlbum(PhotosActivity activity, int position, int images) {
        item(activity, position).performClick();
        // Image rows are told apart from album rows by the checkedFrame view; the back check below
        // waits for it to be null again.
        Screens.waitFor("the album's images", () -> items(activity).getAdapter().getItemCount() == images
                && items(activity).findViewHolderForAdapterPosition(0) != null
                && items(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkedFrame) != null);
    }

    private Uri uri(File file) {
        // The expected page URIs are built through the FileProvider under this authority.
        return FileProvider.getUriForFile(context, "com.dratavo.norvezo", file);
    }

    @Test
    public void importOfTwoGalleryImagesAddsTwoPagesInTheOrderTappedAndOpensTheEditor() throws Exception {
        // a page left in the scan session by an opened document; the main screen's "import" starts a new one
        new PhotosViewModel().repository.getPageStore(0).addPage(new PageData(PageData.TYPE_SCAN, uri(older)));
        // the main screen's "import", once the photos may be read
        Intent importing = Screens.fromMainScreen(R.id.action_import, "android.permission.READ_MEDIA_IMAGES");
        // Checked before open adds its own copy of the extra, so a missing filter on the main
        // screen's intent would fail here.
        assertArrayEquals(new String[]{"image/jpeg"}, importing.getStringArrayExtra("MEDIA_TYPE_FILTER"));
        PhotosActivity activity = open(importing);
        assertEquals(2, items(activity).getAdapter().getItemCount());
        assertEquals("Camera", text(item(activity, 0), R.id.text));
        assertEquals("Receipts", text(item(activity, 1), R.id.text));
        Screens.picture(activity, new File("target/screens/photos_albums.png"));

        openAlbum(activity, 0, 2); // the PNG drawing is left out
        item(activity, 1).performClick(); // older
        item(activity, 0).performClick(); // newer
        Screens.idle(600);
        // Numbers follow tap order, not row order: older was tapped first and is 1 at row 1, while
        // newer at row 0 is 2.
        assertEquals("1", text(item(activity, 1), R.id.tvNum));
        assertEquals("2", text(item(activity, 0), R.id.tvNum));
        // The label counts the selection and uses the plural for two.
        assertEquals("Import 2 photos", ((TextView) activity.findViewById(R.id.tvItemsNum)).getText().toString());
        Screens.picture(activity, new File("target/screens/photos_selected.png"));

        PhotosViewModel viewModel = ViewModelProviders.of(activity).get(PhotosViewModel.class);
        int before = viewModel.repository.getPageStore(0).size();
        // before is 0 although a page was added earlier, because starting an import cleared that
        // store.
        assertEquals(0, before);
        activity.findViewById(R.id.importItems).performClick();

        // Pages are appended in tap order, older then newer, not in the order the rows are shown.
        List<PageData> pages = viewModel.repository.getPageStore(0).getPages();
        assertEquals(before + 2, pages.size());
        assertEquals(uri(older), pages.get(before).getImageUri());
        assertEquals(uri(newer), pages.get(before + 1).getImageUri());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals("com.dratavo.norvezo.activity.page.edit.PageEditActivityPort", editor.getComponent().getClassName());
        // The editor opens on the last imported page, index before + 1.
        assertEquals(before + 1, editor.getIntExtra("selectedPage", -1));
    }

    @Test
    public void selectionStopsAtTheLimitRenumbersAndBackLeadsToTheAlbumsThenCancelCloses() {
        // MAX_SELECTION of 1 leaves room for a single photo.
        PhotosActivity activity = open(DeviceUtils.createIntent(context, PhotosActivity.class).putExtra("MAX_SELECTION", 1));
        openAlbum(activity, 0, 2);
        assertEquals(2, KeptCursors.cursors.size()); // the albums, then the album's images: both read and closed
        for (Cursor cursor : KeptCursors.cursors) assertTrue(cursor.isClosed());

        // Row 0 takes the single slot; the tap on row 1 is refused with a message and row 1 stays
        // unchecked.
        item(activity, 0).performClick();
        item(activity, 1).performClick();
        Screens.idle(600);
        assertEquals(1, ((GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery)).getSelectedUris().size());
        // The message is searched for in the whole window's view tree.
        assertTrue(shown(activity.getWindow().getDecorView(), "No more photos can be selected."));
        assertEquals(View.GONE, item(activity, 1).findViewById(R.id.checkedFrame).getVisibility());

        item(activity, 0).performClick(); // deselect
        item(activity, 1).performClick();
        Screens.idle(600);
        // After the deselect the slot is free again, so row 1 is taken and numbered 1.
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.checkedFrame).getVisibility());
        assertEquals("1", text(item(activity, 1), R.id.tvNum));
        assertEquals("Import 1 photo", ((TextView) activity.findViewById(R.id.tvItemsNum)).getText().toString());

        // Back from an album returns to the album list rather than closing the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Album rows have no checkedFrame, so a null one marks that the album list is shown again.
        Screens.waitFor("the albums", () -> items(activity).getAdapter().getItemCount() == 2
                && items(activity).findViewHolderForAdapterPosition(0) != null
                && items(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkedFrame) == null);
        assertEquals("Albums", text(activity.getSupportActionBar().getCustomView(), R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.importItems).getVisibility());

        // Cancel sits in the action bar's custom view and finishes the activity.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search for a TextView with exactly this text. Visibility is not checked, so a
     * hidden view matches too.
     */
    private static boolean shown(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
