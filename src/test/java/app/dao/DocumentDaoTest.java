/*
 * Tests DocumentDao queries against the database, which Documents.clear empties before each test.
 * The get and run helpers run each Rx call on the database executor and block until it finishes.
 * The first test covers list order, renaming, and deleting a document row while its pages remain.
 * The second covers page order after updatePages, signatures attached to pages, and deleting those
 * signatures.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.room.EmptyResultSetException;

import com.dratavo.norvezo.Documents;
import com.dratavo.norvezo.database.DocumentsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.signature.SignatureData;
import io.reactivex.Completable;
import io.reactivex.Single;
import model.PageData;

@RunWith(RobolectricTestRunner.class)
public class DocumentDaoTest {
    private DocumentDao dao;

    @Before
    public void setUp() {
        Documents.clear();
        dao = Documents.dao();
    }

    /**
     * The query runs on the database executor while the test thread waits for its single value or
     * error; an error is rethrown here.
     */
    private static <T> T get(Single<T> single) {
        return single.subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingGet();
    }

    private static void run(Completable completable) {
        completable.subscribeOn(DocumentsDatabase.Companion.getExecutor()).blockingAwait();
    }

    @Test
    public void documentsAreListedNewestFirstRenamedAndDeletedByDate() throws Exception {
        // The document keys are date strings, and "200" is newer than "100", so "Second" is
        // expected to be listed first.
        Documents.store("100", "First", Color.WHITE);
        Documents.store("200", "Second", Color.WHITE);
        List<DocumentDate> all = get(dao.getAllDocuments());
        assertEquals("Second", all.get(0).getName());
        assertEquals("First", all.get(1).getName());

        DocumentDate first = get(dao.getDocument("100"));
        first.setName("Renamed");
        run(dao.updateDocument(first));
        // updateDocument writes the changed name back under the same date key.
        assertEquals(Arrays.asList("Renamed", "Second"), get(dao.getDocumentNames()));

        // only the document row goes; its pages stay
        run(dao.deleteDocumentByDate("100"));
        assertEquals(1, get(dao.getAllDocuments()).size());
        // Pages are still found by the deleted document's date.
        assertEquals(1, get(dao.getPagesDataByDocumentDate("100")).size());
        try {
            get(dao.getDocument("100"));
            throw new AssertionError("a deleted document is still found");
        } catch (EmptyResultSetException expected) {
            // DocumentActivity creates the document on this error
        }
    }

    @Test
    public void pagesComeInIndexOrderWithTheirSignatures() throws Exception {
        // Three pages are stored, one per colour, in index order.
        List<PageData> stored = Documents.store("300", "Pages", Color.WHITE, Color.GRAY, Color.BLACK);
        List<PageData> pages = get(dao.getPagesDataByDocumentDate("300"));
        Documents.image("unused", Color.WHITE);
        int secondId = pages.get(1).id;
        // secondId ties the signature to the second page. The 7 is the signature id read back
        // below.
        SignatureData placed = new SignatureData(0.25f, 0.5f, null, 40, 20, 400, 600, secondId, 7, 1f, 2f, 0);
        placed.setSignatureDataId("sig-1");
        run(dao.insertSignatures(Arrays.asList(placed)));

        // reverse the order through updatePages, which numbers the pages by list position
        run(dao.updatePages(Arrays.asList(pages.get(2), pages.get(1), pages.get(0))));
        // getPagesByDocumentDate returns the pages with their signatures attached, in the new
        // index order.
        List<PageData> reordered = get(dao.getPagesByDocumentDate("300"));
        assertEquals(stored.get(2).getUri(), reordered.get(0).getUri());
        assertEquals(stored.get(0).getUri(), reordered.get(2).getUri());
        // Reversing three pages leaves the middle page at index 1, so it still carries the one
        // signature.
        assertEquals(1, reordered.get(1).signatures.size());
        assertEquals(7, reordered.get(1).signatures.get(0).getSignatureId());
        assertTrue(reordered.get(0).signatures.isEmpty());

        // deleteSignaturesForPage deletes the page's signature rows and counts them
        assertEquals(Integer.valueOf(1), get(dao.deleteSignaturesForPage(secondId)));
        // Once deleted, the signature rows no longer load for that page.
        assertTrue(get(dao.loadSignatures(secondId)).isEmpty());
    }
}
