/*
 * Robolectric tests that put documents into the app's store through Documents.store, launch the
 * directory screen through Screens and check what its RecyclerView shows and what its taps, long
 * presses and menus lead to: list and grid rows, the empty message, the intent that opens a
 * document, a delete that waits for confirmation and a PDF share. setUp fixes the default time
 * zone and empties the store before each test, so every test starts from no documents and sees the
 * same row dates. The row checks share assertRow, and checks made after a launch or a click wait
 * on a condition instead of asserting at once.
 */
package directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.R;
import com.dratavo.norvezo.Screens;
import com.dratavo.norvezo.activity.directory.DirectoryActivity;
import com.dratavo.norvezo.activity.document.DocumentActivity;
import com.dratavo.norvezo.activity.document.DocumentViewModel;
import com.dratavo.norvezo.database.DocumentsDatabase;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dao.DocumentDate;
import app.export.ExportFixtures;
import model.PageData;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest {
    @Before
    public void setUp() {
        // The ids are epoch milliseconds shown as dates: 1700000000000 is 22:13:20 UTC on 14
        // November 2023, so in a default zone of UTC+2 the Invoice row would read 11/15/2023
        // instead of the expected 11/14/2023.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Clearing first means the row counts below count only the documents that this test
        // stores.
        Documents.clear();
    }

    @Test
    public void listsStoredDocumentsAsListThenGrid() throws Exception {
        // Each colour after the name becomes one page, so Invoice has two pages and Letter one,
        // which the page counters "2" and "1" check below.
        Documents.store("1700000000000", "Invoice", Color.WHITE, Color.YELLOW);
        Documents.store("1710000000000", "Letter", Color.CYAN);

        Activity activity = Screens.launch();
        assertTrue(activity instanceof DirectoryActivity);
        RecyclerView list = activity.findViewById(R.id.documents);
        Screens.waitFor("two rows", () -> list.getChildCount() == 2);
        // GridLayoutManager extends LinearLayoutManager, so the negated check is what tells a
        // plain list from a grid.
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager
                && !(list.getLayoutManager() instanceof GridLayoutManager));
        // newest document first (the query orders by id, descending)
        assertRow(list.getChildAt(0), "Letter", "03/09/2024", "1");
        assertRow(list.getChildAt(1), "Invoice", "11/14/2023", "2");
        // The thumbnail is waited for before the picture is taken, so the saved screenshot shows
        // it rather than an empty image view.
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.image);
        Screens.waitFor("thumbnail", () -> thumbnail.getDrawable() != null);
        Screens.picture(activity, new File("target/screens/directory-list.png"));

        // After the view-mode item is clicked, the wait needs both a GridLayoutManager and two
        // laid-out children, and the rows must keep the newest-first order and their texts.
        shadowOf(activity).clickMenuItem(R.id.action_view_mode);
        Screens.waitFor("grid", () -> list.getLayoutManager() instanceof GridLayoutManager && list.getChildCount() == 2);
        assertRow(list.getChildAt(0), "Letter", "03/09/2024", "1");
        assertRow(list.getChildAt(1), "Invoice", "11/14/2023", "2");
    }

    @Test
    public void emptyDatabaseShowsTheEmptyMessage() throws Exception {
        Activity activity = Screens.launch();
        TextView empty = activity.findViewById(R.id.empty);
        Screens.waitFor("empty message", () -> empty.getVisibility() == View.VISIBLE);
        // The list must also have no children, so the message is not showing over rows.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.documents)).getChildCount());
    }

    @Test
    public void aTapOpensTheDocumentScreenWithThatDocumentsPages() throws Exception {
        List<PageData> invoice = Documents.store("1700000000000", "Invoice", Color.WHITE, Color.YELLOW, Color.RED);
        Documents.store("1710000000000", "Letter", Color.CYAN);

        // Invoice is the second row because of the newest-first order, so the returned intent must
        // carry its id and name; Screens.start then launches that intent.
        Intent open = Screens.tapDocument(2, 1);
        // The target class is DocumentActivity's name with Port appended, not DocumentActivity
        // itself.
        assertEquals(DocumentActivity.class.getName() + "Port", open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromDirectoryKey", false));
        assertEquals("1700000000000", open.getStringExtra("docDateKey"));
        assertEquals("Invoice", open.getStringExtra("docNameKey"));
        Activity document = Screens.start(open);
        RecyclerView grid = document.findViewById(R.id.pages);
        // Three stored pages plus the cell for adding a page give four children.
        Screens.waitFor("three pages and the add cell", () -> grid.getChildCount() == 4);
        assertEquals("Invoice", ((TextView) document.findViewById(R.id.title)).getText().toString());
        List<Uri> shown = new ArrayList<>();
        // The pages come from a new DocumentViewModel and are compared by uri, in order, with the
        // three returned by Documents.store, so a reordered or different page list fails even with
        // the right count.
        for (PageData page : new DocumentViewModel().getPages()) shown.add(page.getUri());
        assertEquals(Arrays.asList(invoice.get(0).getUri(), invoice.get(1).getUri(), invoice.get(2).getUri()), shown);
    }

    @Test
    public void deleteFromTheDocumentMenuAsksFirstThenRemovesTheDocument() throws Exception {
        Documents.store("1700000000000", "Invoice", Color.WHITE, Color.YELLOW);
        Documents.store("1710000000000", "Letter", Color.CYAN);
        AppCompatActivity activity = (AppCompatActivity) Screens.launch();
        RecyclerView list = activity.findViewById(R.id.documents);
        Screens.waitFor("two rows", () -> list.getChildCount() == 2);

        list.getChildAt(1).performLongClick();
        Screens.choose(Screens.shownMenu(activity), "Delete");
        // The confirmation is looked up under the tag renameDialog; the count of two just after it
        // shows that choosing Delete alone removes nothing.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("renameDialog");
        assertNotNull(confirm);
        // subscribeOn runs the DAO query on the database executor, and blockingGet holds the test
        // thread until the list arrives.
        assertEquals(2, Documents.dao().getAllDocuments().subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet().size());
        confirm.getDialog().findViewById(R.id.delete_button).performClick();

        // Only after the dialog's delete button is clicked does the list drop to one row, and that
        // row must be Letter.
        Screens.waitFor("one row", () -> list.getChildCount() == 1);
        assertRow(list.getChildAt(0), "Letter", "03/09/2024", "1");
        List<DocumentDate> left = Documents.dao().getAllDocuments().subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet();
        assertEquals(1, left.size());
        assertEquals("Letter", left.get(0).getName());
    }

    @Test
    public void theMenusShareIconSharesTheDocumentAsAPdf() throws Exception {
        Documents.store("1700000000000", "Invoice", Color.WHITE, Color.YELLOW);
        AppCompatActivity activity = (AppCompatActivity) Screens.launch();
        RecyclerView list = activity.findViewById(R.id.documents);
        Screens.waitFor("the row", () -> list.getChildCount() == 1);

        list.getChildAt(0).performLongClick();
        Screens.shownMenu(activity).getDialog().findViewById(R.id.shareIcon).performClick();

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        ExportFixtures.waitLong("the share sheet", () -> shadowOf(activity).peekNextStartedActivity() != null, 60);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The read grant lets the receiving app open the PDF's content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.dratavo.norvezo/cache/pdf/Invoice.pdf", uri.toString());
        // The PDF is read back through the content resolver and must have one page for each of the
        // two colours stored for Invoice.
        try (InputStream in = activity.getContentResolver().openInputStream(uri); PDDocument pdf = PDDocument.load(in)) {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }

    private static void assertRow(View row, String name, String date, String pages) {
        // getChildAt returns null past the last child, so this check fails plainly when fewer rows
        // are laid out than expected.
        assertNotNull(row);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(date, ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(pages, ((TextView) row.findViewById(R.id.pages_counter)).getText().toString());
    }
}
