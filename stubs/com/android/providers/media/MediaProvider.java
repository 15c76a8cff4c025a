// Stand-in for Android's media provider (the content provider behind MediaStore, authority "media"), which is not
// part of the Robolectric host. It answers queries on the image table (MediaStore.Images.Media) from the image files
// under the folder named by the system property "mediastore.folder": each file's folder is its bucket (album).
// Projection, selection and sort order are run by SQLite on a table built for each query. Reading only.
// A run registers it for MediaStore's authority, e.g. Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    public static final String FOLDER_PROPERTY = "mediastore.folder";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                    + " mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER)");
            List<File> files = imageFiles();
            for (int i = 0; i < files.size(); i++) {
                db.insert("images", null, row(i + 1, files.get(i)));
            }
            Cursor cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
            try {
                return copy(cursor);
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }

    private static ContentValues row(long id, File file) {
        File folder = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media._ID, id);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType(file));
        // MediaStore's own bucket id: the hash of the lower-case folder path
        values.put(MediaStore.Images.Media.BUCKET_ID, folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        return values;
    }

    /** The image files under the folder and its subfolders, sorted by path, so that ids stay the same. */
    private static List<File> imageFiles() {
        List<File> files = new ArrayList<>();
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder != null) {
            collect(new File(folder), files);
        }
        Collections.sort(files);
        return files;
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (mimeType(child) != null) {
                files.add(child);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".webp")) return "image/webp";
        if (name.endsWith(".gif")) return "image/gif";
        return null;
    }

    private static Cursor copy(Cursor cursor) {
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        while (cursor.moveToNext()) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values[i] = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values[i] = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        values[i] = null;
                        break;
                    default:
                        values[i] = cursor.getString(i);
                        break;
                }
            }
            copy.addRow(values);
        }
        return copy;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives a fixed directory type for any uri, while Android's provider gives
        // different types for a collection and for a single item.
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw in this stub, while Android's media provider accepts inserts, updates and
        // deletes on its image table.
        throw new UnsupportedOperationException("The media stand-in only reads");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media stand-in only reads");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media stand-in only reads");
    }
}
