// Stand-in for the device's contacts provider (authority com.android.contacts), which belongs to
// the host and is absent under Robolectric. It answers the e-mail-address queries the app makes
// (app.contacts.ContactUtils' loader on Email.CONTENT_URI, and EmailActivity's read of a picked
// Data row) from a file of contacts: contacts.csv at the class path's root, one contact a line as
// "id,display name,address[,photo uri]". Register it for the authority, e.g. with Robolectric's
// setupContentProvider(ContactsFileProvider.class, ContactsContract.AUTHORITY).
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers queries from rows read once, in onCreate, from contacts.csv; with no such file every
 * query gives an empty cursor.
 */
public class ContactsFileProvider extends ContentProvider {
    private static final int EMAILS = 1;
    private static final int DATA_ROW = 2;
    private static final String[] COLUMNS = {Email._ID, Email.ADDRESS, Email.DISPLAY_NAME, Email.PHOTO_URI};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<String[]> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        matcher.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ROW);
        try (InputStream in = ContactsFileProvider.class.getResourceAsStream("/contacts.csv")) {
            if (in == null) return true;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] cells = line.split(",", -1);
                contacts.add(new String[]{cells[0].trim(), cells[2].trim(), cells[1].trim(),
                        cells.length > 3 && !cells[3].trim().isEmpty() ? cells[3].trim() : null});
            }
        } catch (IOException e) {
            throw new IllegalStateException("contacts.csv could not be read", e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, selection arguments and sort order are ignored in this stub, unlike the
        // device's contacts provider, which filters and sorts by them: all rows come back in file
        // order.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        int match = matcher.match(uri);
        for (String[] contact : contacts) {
            if (match == DATA_ROW && !contact[0].equals(uri.getLastPathSegment())) continue;
            if (match == UriMatcher.NO_MATCH) break;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                for (int c = 0; c < COLUMNS.length; c++) {
                    if (COLUMNS[c].equals(columns[i])) row[i] = contact[c];
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return matcher.match(uri) == DATA_ROW ? Email.CONTENT_ITEM_TYPE : Email.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The device's contacts provider accepts writes; this stub throws on every insert, delete
        // and update.
        throw new UnsupportedOperationException("the contacts file is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the contacts file is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the contacts file is read only");
    }
}
