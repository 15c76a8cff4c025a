/*
 * Queries MediaStore for external images and hands them to an attached Listener, either as a
 * sorted list of DatedMediaItem or as one MediaItem per bucket. attach must come before any load
 * call, since checkAttached throws otherwise. detach clears the listener, so later results are
 * dropped. Each load queries on the calling thread, reads and closes the cursor on the io
 * scheduler, and delivers on the main thread.
 */
package media;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dratavo.norvezo.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MediaLoader {
    private static final String LOG_TAG = "e8.g";

    private FragmentActivity activity;
    private Listener callback;
    /**
     * The SQL expression "1" matches every row until setMimeTypes replaces it with a mime_type IN
     * list. Bucket filters are ANDed onto it.
     */
    private String selection = "1";

    private void checkAttached() {
        if (activity == null) {
            throw new IllegalStateException("The FragmentActivity was not attached!");
        }
    }

    /**
     * Builds one DatedMediaItem per row. A row with a non-numeric id or bucket id, a null path, or
     * a file the FileProvider rejects is logged and skipped rather than failing the load. The
     * cursor is closed in the finally block even if reading throws, and the list is emitted once,
     * then completed.
     */
    private void loadMediaFromCursor(Cursor cursor, ObservableEmitter<List<DatedMediaItem>> emitter) {
        List<DatedMediaItem> result = new ArrayList<>();
        int labelIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
        int uriIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN);
        try {
            while (cursor.moveToNext()) {
                String label = cursor.getString(labelIndex);
                String bucketId = cursor.getString(bucketIdIndex);
                String uri = cursor.getString(uriIndex);
                String id = cursor.getString(idIndex);
                // getColumnIndex returns -1 when the projection lacks the date-taken column. The
                // date then stays null, and the item sorts among the undated ones.
                String date = dateIndex == -1 ? null : cursor.getString(dateIndex);
                Log.d("ListingImages"," label=" +label + "  bucketId=" 
                + bucketId + "  uri= " + uri + "  date= " + date + " id= " + id);
                try {
                    File file = new File(uri);
                    DatedMediaItem item = new DatedMediaItem();
                    item.setBucketId(Long.parseLong(bucketId));
                    item.setName(label);
                    item.setUri(FileProvider.getUriForFile(activity, "com.dratavo.norvezo", file));
                    item.setDate(date);
                    item.setId(Long.parseLong(id));
                    result.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    App.logError(LOG_TAG, new IllegalArgumentException(LOG_TAG + "mapMediaFromCursor() bad file path: " + uri));
                }
            }
        } finally {
            cursor.close();
        }
        // Sorting here discards the query's newest-first row order in favour of
        // DatedMediaItem.compareTo.
        Collections.sort(result);
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Runs on the main thread. After detach has cleared the listener, a load that finishes later
     * is silently dropped.
     */
    private void deliverResult(List<DatedMediaItem> result) {
        if (callback == null) {
            return;
        }
        callback.onMediaLoaded(result);
        Log.v("MediaLoader", "size="+result.size());
    }

    private static void logError(Throwable throwable) {
        Log.e("MediaLoader", throwable.getMessage());
    }

    private static void logCompleted() {
        Log.e("MediaLoader", "Completed");
    }

    /**
     * A null cursor from the query means nothing is emitted and the listener is never called.
     * Otherwise the cursor is read on an io thread once subscribed, and the result, errors and
     * completion are observed on the main thread.
     */
    private void subscribeToMedia(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        Observable.<List<DatedMediaItem>>create(emitter -> loadMediaFromCursor(cursor, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::deliverResult, MediaLoader::logError, MediaLoader::logCompleted);
    }

    public void loadAll() {
        loadBucket(0);
    }

    public void loadBucket(long bucketId) {
        checkAttached();
        // Bucket id 0 means no bucket filter. For example, bucket 42 after
        // setMimeTypes({"image/png"}) queries mime_type IN ('image/png') AND bucket_id = 42, while
        // 0 queries only the mime clause.
        String bucketFilter = bucketId == 0 ? null : String.format("bucket_id = %s", bucketId);
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.IMAGE_PROJECTION, bucketFilter == null ? selection : selection + " AND " + bucketFilter, null, "datetaken DESC");
        subscribeToMedia(cursor);
    }

    /**
     * Loads one item per bucket that holds images of the chosen MIME types, newest bucket first:
     * its id is the bucket id, its name the bucket's name and its uri the bucket's newest image.
     */
    public void loadBuckets() {
        checkAttached();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.BUCKET_PROJECTION, selection, null, "datetaken DESC");
        if (cursor == null) {
            return;
        }
        Observable.<List<MediaItem>>create(emitter -> loadBucketsFromCursor(cursor, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::deliverBuckets, MediaLoader::logError, MediaLoader::logCompleted);
    }

    private void loadBucketsFromCursor(Cursor cursor, ObservableEmitter<List<MediaItem>> emitter) {
        // LinkedHashMap keeps insertion order, so buckets come out in the order in which their
        // newest image appears.
        Map<Long, MediaItem> buckets = new LinkedHashMap<>();
        int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
        int nameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        int uriIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        try {
            while (cursor.moveToNext()) {
                long bucketId = cursor.getLong(bucketIdIndex);
                // Rows arrive newest first, so the first row kept for a bucket is its newest
                // image, and later rows are skipped. If that row's path fails, nothing is stored,
                // and the bucket's next row gets a chance.
                if (buckets.containsKey(bucketId)) {
                    continue;
                }
                String path = cursor.getString(uriIndex);
                try {
                    MediaItem bucket = new MediaItem();
                    bucket.setId(bucketId);
                    bucket.setName(cursor.getString(nameIndex));
                    bucket.setUri(FileProvider.getUriForFile(activity, "com.dratavo.norvezo", new File(path)));
                    buckets.put(bucketId, bucket);
                } catch (Exception e) {
                    e.printStackTrace();
                    App.logError(LOG_TAG, new IllegalArgumentException(LOG_TAG + "loadBucketsFromCursor() bad file path: " + path));
                }
            }
        } finally {
            cursor.close();
        }
        emitter.onNext(new ArrayList<>(buckets.values()));
        emitter.onComplete();
    }

    private void deliverBuckets(List<MediaItem> buckets) {
        if (callback == null) {
            return;
        }
        callback.onMediaLoaded(buckets);
    }

    /**
     * Must be called before loadAll, loadBucket or loadBuckets. Calling it again replaces the
     * activity and listener used by later deliveries.
     */
    public void attach(FragmentActivity activity, Listener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void detach() {
        activity = null;
        callback = null;
    }

    /**
     * Builds a quoted, comma-separated IN list: {"image/jpeg","image/png"} gives mime_type IN
     * ('image/jpeg','image/png'). An empty array leaves the current selection in place, so it
     * cannot reset the filter to all images.
     */
    public void setMimeTypes(String[] mime) {
        StringBuilder types = new StringBuilder();
        for (String type : mime) {
            if (types.length() > 0) {
                types.append(",");
            }
            types.append(String.format("'%s'", type));
        }
        if (types.length() > 0) {
            selection = "mime_type IN (" + types + ")";
        }

    }

    /**
     * Receives both image lists and bucket lists through this one method, always on the main
     * thread.
     */
    public interface Listener {
        void onMediaLoaded(List<? extends MediaItem> data);
    }
}
