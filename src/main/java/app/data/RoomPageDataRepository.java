/*
 * Implements the page repository on a Room database with hand-written SQL over two tables,
 * pageData and signatureData. The constructor prepares the insert adapters and reusable delete
 * statements once. Each method wraps its work in a lazy RxJava source, so no SQL runs until
 * subscription. Writes run inside a transaction that commits only if the statement finishes, and
 * reads map cursor columns back to objects through the shared URI and corners converters. The
 * combined operations (save, load with signatures, clear) go to the interface's default helpers,
 * which call back into this class.
 */
package app.data;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.RoomDatabase;

import app.signature.SignatureData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

import model.PageData;
import io.reactivex.Completable;
import io.reactivex.Single;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class RoomPageDataRepository implements PageDataRepository {
    /**
     * The insert bindings and the cursor readers share these converters, so URIs and crop corners
     * are stored as text and read back through the same code.
     */
    private final PageData.UriConverter uriConverter;
    private final PageData.CornersConverter cornersConverter;
    private final RoomDatabase database;
    /**
     * Built once per repository; Room compiles their statements on first use and reuses them
     * across calls.
     */
    private final EntityInsertionAdapter<PageData> pageDataInsertionAdapter;
    private final EntityInsertionAdapter<SignatureData> signatureDataInsertionAdapter;
    /**
     * Reusable delete statements: two empty a whole table and one deletes a single page's
     * signatures.
     */
    private final SharedSQLiteStatement deleteAllPagesStatement;
    private final SharedSQLiteStatement deleteAllSignaturesStatement;
    private final SharedSQLiteStatement deleteSignaturesForPageStatement;

    public RoomPageDataRepository(RoomDatabase database) {
        uriConverter = new PageData.UriConverter();
        cornersConverter = new PageData.CornersConverter();
        this.database = database;
        // Writes whole PageData rows; only insertPagesData uses it.
        pageDataInsertionAdapter = new EntityInsertionAdapter<PageData>(database) {

            @Override
            public String createQuery() {
                // Binding 0 as the id makes nullif store NULL in its place, while any other id is
                // written as given. OR REPLACE deletes a row that clashes on a unique or primary
                // key and then writes the new one.
                return "INSERT OR REPLACE INTO `pageData` (`id`,`type`,`uri`,`signatureId`,`cropCorners`,`detectionWidth`,`detectionHeight`,`cornersByAutoDetection`,`rotation`,`newCameraFormatId`,`filterId`,`date`,`index`,`isCleanedUp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PageData pageData) {
                // Parameter positions 1 to 14 must follow the column order in createQuery; a shift
                // would put values into the wrong columns. Booleans are written as 1 or 0, and a
                // null URI, corners or date becomes SQL NULL.
                statement.bindLong(1, pageData.id);
                statement.bindLong(2, pageData.getType());
                String uri = uriConverter.fromUri(pageData.getUri());
                if (uri == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, uri);
                }
                statement.bindLong(4, pageData.signatureId);
                String corners = cornersConverter.fromCorners(pageData.getCropCorners());
                if (corners == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, corners);
                }
                statement.bindLong(6, pageData.getDetectionWidth());
                statement.bindLong(7, pageData.getDetectionHeight());
                statement.bindLong(8, pageData.isCornersByAutoDetection() ? 1L : 0L);
                statement.bindLong(9, pageData.getRotation());
                statement.bindLong(10, pageData.getNewCameraFormatId());
                statement.bindLong(11, pageData.getFilterId());
                if (pageData.getDate() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, pageData.getDate());
                }
                statement.bindLong(13, pageData.index);
                statement.bindLong(14, pageData.isCleanedUp ? 1 : 0);
            }
        };
        // Writes SignatureData rows for insertSignatures, replacing any row that clashes on a key.
        signatureDataInsertionAdapter = new EntityInsertionAdapter<SignatureData>(database) {

            @Override
            public String createQuery() {
                // Unlike the page insert, the key is bound exactly as given, so a null
                // signatureDataId is stored as NULL.
                return "INSERT OR REPLACE INTO `signatureData` (`signatureDataId`,`absoluteX`,`absoluteY`,`uri`,`width`,`height`,`viewWidth`,`viewHeight`,`pageDataId`,`signatureId`,`touchX`,`touchY`,`polygonViewId`,`position`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SignatureData signatureData) {
                if (signatureData.getSignatureDataId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, signatureData.getSignatureDataId());
                }
                // Float coordinates are widened to double for binding and read back with getFloat.
                statement.bindDouble(2, signatureData.getAbsoluteX());
                statement.bindDouble(3, signatureData.getAbsoluteY());
                String uri = uriConverter.fromUri(signatureData.getUri());
                if (uri == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, uri);
                }
                statement.bindLong(5, signatureData.getWidth());
                statement.bindLong(6, signatureData.getHeight());
                statement.bindLong(7, signatureData.getViewWidth());
                statement.bindLong(8, signatureData.getViewHeight());
                // This page id ties each signature to its page and is the column that
                // getSignaturesForPage and deleteSignaturesForPage filter on.
                statement.bindLong(9, signatureData.getPageDataId());
                statement.bindLong(10, signatureData.getSignatureId());
                statement.bindDouble(11, signatureData.getTouchX());
                statement.bindDouble(12, signatureData.getTouchY());
                statement.bindLong(13, signatureData.getPolygonViewId());
                statement.bindLong(14, signatureData.getPosition());
            }
        };
        // Delete statements with no WHERE clause; each empties its table.
        deleteAllPagesStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM pageData";
            }
        };
        deleteAllSignaturesStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM signatureData";
            }
        };
        deleteSignaturesForPageStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // The single parameter is the page id, bound each time the statement is acquired.
                return "DELETE FROM signatureData WHERE pageDataId == ?";
            }
        };
    }

    /**
     * No extra type converters are needed because the converters are called directly in the
     * bindings and readers.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }


    @Override
    public Single<List<SignatureData>> getSignaturesForPage(final int pageId) {
        // The query is taken from Room's pool and bound now, so the page id is fixed for every
        // subscription to the returned Single.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM signatureData WHERE signatureData.pageDataId == ?", 1);
        statement.bindLong(1, pageId);
        // createSingle runs the callable on subscription and reports an error if it returns null,
        // which this reader never does.
        return RxRoom.createSingle(new Callable<List<SignatureData>>() {
            @Override
            public List<SignatureData> call() {
                // Runs on each subscription; the false flag means the cursor is not copied, and no
                // cancellation signal is passed.
                final Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    // Column positions are looked up by name once per query; a missing column
                    // throws instead of reading the wrong data.
                    final int signatureDataIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signatureDataId");
                    final int absoluteXColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "absoluteX");
                    final int absoluteYColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "absoluteY");
                    final int uriColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
                    final int widthColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "width");
                    final int heightColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "height");
                    final int viewWidthColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewWidth");
                    final int viewHeightColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewHeight");
                    final int pageDataIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pageDataId");
                    final int signatureIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signatureId");
                    final int touchXIndex = CursorUtil.getColumnIndexOrThrow(cursor, "touchX");
                    final int touchYIndex = CursorUtil.getColumnIndexOrThrow(cursor, "touchY");
                    final int polygonViewIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "polygonViewId");
                    final int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                    // Presized to the row count; a page with no signatures yields an empty list
                    // rather than an error.
                    final List<SignatureData> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final float absoluteX;
                        absoluteX = cursor.getFloat(absoluteXColumnIndex);
                        final float absoluteY;
                        absoluteY = cursor.getFloat(absoluteYColumnIndex);
                        final Uri uri;
                        final String tmp;
                        // A NULL uri column reaches the converter as null rather than being read
                        // as text.
                        if (cursor.isNull(uriColumnIndex)) {
                            tmp = null;
                        } else {
                            tmp = cursor.getString(uriColumnIndex);
                        }
                        uri = uriConverter.toUri(tmp);
                        final int width;
                        width = cursor.getInt(widthColumnIndex);
                        final int height;
                        height = cursor.getInt(heightColumnIndex);
                        final int viewWidth;
                        viewWidth = cursor.getInt(viewWidthColumnIndex);
                        final int viewHeight;
                        viewHeight = cursor.getInt(viewHeightColumnIndex);
                        final int pageDataId;
                        pageDataId = cursor.getInt(pageDataIdColumnIndex);
                        final int signatureId;
                        signatureId = cursor.getInt(signatureIdColumnIndex);
                        final float touchX;
                        touchX = cursor.getFloat(touchXIndex);
                        final float touchY;
                        touchY = cursor.getFloat(touchYIndex);
                        final int polygonViewId;
                        polygonViewId = cursor.getInt(polygonViewIdIndex);
                        // The constructor takes twelve values; the id and position are set
                        // afterwards, and a NULL id column stays null.
                        SignatureData item = new SignatureData(absoluteX, absoluteY, uri, width, height, viewWidth, viewHeight, pageDataId, signatureId, touchX, touchY, polygonViewId);
                        final String id = cursor.isNull(signatureDataIdColumnIndex) ? null : cursor.getString(signatureDataIdColumnIndex);
                        item.setSignatureDataId(id);
                        // The query has no ORDER BY, so the list comes back in whatever order
                        // SQLite returns, not sorted by position.
                        item.setPosition(cursor.getInt(positionIndex));
                        result.add(item);
                    }
                    return result;
                } finally {
                    // Closed in finally so a failed column lookup or read does not leak the
                    // cursor.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to Room only when this callable is garbage collected,
                // which keeps it usable for repeated subscriptions.
                statement.release();
            }
        });
    }

    @Override
    public Single<Integer> deleteSignaturesForPage(final int pageId) {
        // fromCallable defers the delete until subscription and emits the number of rows removed,
        // for example 3 for a page that had three signatures.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                // acquire hands back the shared compiled statement, or a fresh one if the shared
                // one is already in use, so concurrent calls do not clash.
                final SupportSQLiteStatement acquire = deleteSignaturesForPageStatement.acquire();
                acquire.bindLong(1, pageId);
                // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction rolls the delete back.
                database.beginTransaction();
                try {
                    final Integer result = acquire.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return result;
                } finally {
                    database.endTransaction();
                    // The statement is released only after the transaction ends, so the next call
                    // can reuse it.
                    deleteSignaturesForPageStatement.release(acquire);
                }
            }
        });
    }

    @Override
    public Completable deleteAllSignatures() {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                final SupportSQLiteStatement acquire = deleteAllSignaturesStatement.acquire();
                database.beginTransaction();
                try {
                    // The deleted-row count is discarded; the Completable only signals completion
                    // or the error.
                    acquire.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    deleteAllSignaturesStatement.release(acquire);
                }
            }
        });
    }

    @Override
    public Completable deleteAllPages() {
        // Page rows are removed whatever signatures still point to them; clearAllData deletes the
        // signatures first.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                final SupportSQLiteStatement acquire = deleteAllPagesStatement.acquire();
                database.beginTransaction();
                try {
                    // Runs in its own transaction. Within clearAllData it is a second transaction
                    // that starts only after the signature delete has committed.
                    acquire.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    deleteAllPagesStatement.release(acquire);
                }
            }
        });
    }

    @Override
    public Completable insertSignatures(final List<SignatureData> signatures) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                // All signatures in the list are written in one transaction, so a failure part-way
                // leaves none of them stored.
                database.beginTransaction();
                try {
                    // insert binds and runs the prepared statement once for each element of the
                    // list.
                    signatureDataInsertionAdapter.insert(signatures);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }


    @Override
    public Single<List<PageData>> getPagesDataList() {
        final RoomSQLiteQuery statement;
        // Rows come back sorted by the `index` column, the position that savePagesData stores; the
        // backticks are needed because index is an SQL keyword.
        statement = RoomSQLiteQuery.acquire("SELECT * FROM pageData ORDER BY `index` ASC", 0);
        return RxRoom.createSingle(new Callable<List<PageData>>() {
            @Override
            public List<PageData> call() {
                // An empty table yields an empty list, which createSingle emits normally.
                final Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int typeColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    final int uriColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
                    final int signatureIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signatureId");
                    final int cropCornersColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cropCorners");
                    final int detectionWidthColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "detectionWidth");
                    final int detectionHeightColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "detectionHeight");
                    final int cornersByAutoDetectionColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cornersByAutoDetection");
                    final int rotationColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rotation");
                    final int newCameraFormatIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "newCameraFormatId");
                    final int filterIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "filterId");
                    final int dateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                    final int indexColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "index");
                    final int isCleanedUpColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCleanedUp");
                    final List<PageData> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final int type;
                        type = cursor.getInt(typeColumnIndex);
                        final Uri uri;
                        final String tmp;
                        if (cursor.isNull(uriColumnIndex)) {
                            tmp = null;
                        } else {
                            tmp = cursor.getString(uriColumnIndex);
                        }
                        uri = uriConverter.toUri(tmp);
                        // Type and URI go through the constructor and the other columns are set
                        // afterwards, each found by its name.
                        final PageData item = new PageData(type, uri);
                        item.id = cursor.getInt(idColumnIndex);
                        item.signatureId = cursor.getInt(signatureIdColumnIndex);
                        final String cropCorners;
                        // Crop corners are stored as text and rebuilt by the corners converter; a
                        // NULL column reaches toCorners as null.
                        cropCorners = cursor.isNull(cropCornersColumnIndex) ? null : cursor.getString(cropCornersColumnIndex);
                        item.setCropCorners(cornersConverter.toCorners(cropCorners));
                        item.setDetectionWidth(cursor.getInt(detectionWidthColumnIndex));
                        item.setDetectionHeight(cursor.getInt(detectionHeightColumnIndex));
                        // Stored as 1 or 0; any non-zero value reads as true.
                        final int tmp_1 = cursor.getInt(cornersByAutoDetectionColumnIndex);
                        item.setCornersByAutoDetection(tmp_1 != 0);
                        item.setRotation(cursor.getInt(rotationColumnIndex));
                        item.setNewCameraFormatId(cursor.getInt(newCameraFormatIdColumnIndex));
                        item.setFilterId(cursor.getInt(filterIdColumnIndex));
                        final String date;
                        date = cursor.isNull(dateColumnIndex) ? null : cursor.getString(dateColumnIndex);
                        item.setDate(date);
                        // Restores the list position assigned by savePagesData.
                        item.index = cursor.getInt(indexColumnIndex);
                        final int tmp_2;
                        tmp_2 = cursor.getInt(isCleanedUpColumnIndex);
                        item.isCleanedUp = tmp_2 != 0;
                        result.add(item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public Completable savePagesData(final List<? extends PageData> pageDataList) {
        // Numbers the pages by their list position and then calls insertPagesData.
        return PageDataRepositoryDefaults.savePagesDataImpl(this, pageDataList);
    }

    @Override
    public Completable insertPagesData(final List<? extends PageData> pageDataList) {
        // Nothing is written until subscription, and each subscription writes the list again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                database.beginTransaction();
                try {
                    // One transaction covers the whole list: either every page is written or, on
                    // error, none is.
                    pageDataInsertionAdapter.insert(pageDataList);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<PageData>> getPagesDataWithSignatures() {
        // Reads the pages and then blocks once per page for its signatures, all on whichever
        // thread subscribes.
        return PageDataRepositoryDefaults.getPagesDataWithSignaturesImpl(this);
    }

    @Override
    public Completable clearAllData() {
        // Signatures are deleted before pages.
        return PageDataRepositoryDefaults.clearAllDataImpl(this);
    }
}
