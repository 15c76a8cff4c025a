package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Files the app writes itself: page and signature images under the files directory, shared
 * through the app's FileProvider, and exported PDFs under the cache directory.
 */
public final class FileUtils {
    private static final String LOG_TAG = "FileUtils";

    /**
     * Authority of the FileProvider declared in the manifest. Its paths (res/xml/file_paths.xml)
     * name the files, cache and external roots.
     */
    private static final String AUTHORITY = "com.dratavo.norvezo";

    /**
     * Directory, under the cache directory, that holds the exported PDFs. StorageCleaner empties
     * the same directory.
     */
    private static final String PDF_DIRECTORY = "pdf";

    private static final int JPEG_QUALITY = 100;

    private FileUtils() {
    }

    /**
     * Saves the bitmap as "name.jpg" in the files directory and returns its content uri, or null
     * when it cannot be written. The bitmap itself is left as it is.
     */
    public static Uri saveBitmap(Bitmap bitmap, String name, Context context) {
        File file = new File(context.getFilesDir(), name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                Log.e(LOG_TAG, "Could not encode " + file);
                return null;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not write " + file, e);
            return null;
        }
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    /**
     * Deletes the file behind a file uri or a content uri of the app's own FileProvider. Other
     * uris (a gallery image, for example) are left alone, as is a file that is already gone.
     */
    public static void deleteFile(Context context, Uri uri) {
        File file = toFile(context, uri);
        if (file != null && file.exists() && !file.delete()) {
            Log.w(LOG_TAG, "Could not delete " + file);
        }
    }

    /**
     * Returns the file an exported PDF is written to: "name.pdf" (a time-based name when name is
     * null or empty) in the PDF directory under the cache directory. The file itself is not
     * created. Returns null when the directory cannot be made.
     */
    public static File createPdfFile(Context context, String name) {
        File directory = new File(context.getCacheDir(), PDF_DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.e(LOG_TAG, "Could not create " + directory);
            return null;
        }
        String fileName = name == null || name.trim().isEmpty()
                ? "scan_" + System.currentTimeMillis()
                : name.trim().replace(File.separatorChar, '_');
        if (!fileName.toLowerCase().endsWith(".pdf")) fileName += ".pdf";
        return new File(directory, fileName);
    }

    /**
     * Maps the uri to a file: a file uri by its path, a content uri of the app's FileProvider by
     * its root name (the first path segment) and the path below it. Null for any other uri.
     */
    private static File toFile(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || !AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) return null;
        File root;
        switch (segments.get(0)) {
            case "files":
                root = context.getFilesDir();
                break;
            case "cache":
                root = context.getCacheDir();
                break;
            case "external":
                root = Environment.getExternalStorageDirectory();
                break;
            default:
                return null;
        }
        File file = root;
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        try {
            // Like FileProvider, refuse a path that leads out of its root.
            File canonical = file.getCanonicalFile();
            return canonical.getPath().startsWith(root.getCanonicalPath() + File.separator)
                    ? canonical : null;
        } catch (IOException e) {
            return null;
        }
    }
}
