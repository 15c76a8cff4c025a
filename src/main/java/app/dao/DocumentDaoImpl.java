/*
 * Moves pages, placed signatures, signature placements and document dates between Java objects and
 * four SQLite tables through Room: pageData, signature, signatureData and documentDates. Each read
 * acquires a pooled RoomSQLiteQuery and binds its arguments when the method is called. It then
 * returns an RxJava Single whose callable opens a cursor, maps every row by column name and closes
 * the cursor. Each write returns a Completable or Single that runs one adapter or shared statement
 * between beginTransaction and endTransaction, marking success only when the write returns
 * normally. The constructor builds all adapters, shared statements and the four converter
 * instances once, and every call reuses them. The text formats the adapters write for URIs,
 * corners, strokes and rectangles are therefore parsed back by the same converter objects. For
 * every method written out here, the database is touched only when the returned Single or
 * Completable is subscribed.
 */
package app.dao;

import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import androidx.room.RoomDatabase;

import app.dao.PageAnnotation.RectStringConverter;
import app.dao.PageAnnotation.PointsJsonConverter;
import model.PageData;
import model.PageData.CornersConverter;
import model.PageData.UriConverter;
import app.signature.SignatureData;
import app.signature.SignatureStroke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Holds one RoomDatabase for its whole life, and every field is final. Every adapter, shared
 * statement and query below therefore runs against that database and nothing is swapped after
 * construction.
 */
public final class DocumentDaoImpl implements DocumentDao {
    /**
     * Source of transactions and cursors for every method; each write calls beginTransaction,
     * setTransactionSuccessful and endTransaction on it directly instead of using a helper.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole pageData rows from PageData objects; insertPagesList passes it a list and it
     * executes once per page.
     */
    private final EntityInsertionAdapter<PageData> __insertionAdapterOfPageData;

    /**
     * Used by the pageData, signature and signatureData mappings in both directions, so a Uri
     * turned to text by fromUri on write is turned back by toUri on this same instance on read.
     */
    private final UriConverter __uriConverter = new UriConverter();

    /**
     * Turns the crop corner list of a page into the single cropCorners text column and back; no
     * other table uses it.
     */
    private final CornersConverter __cornersConverter = new CornersConverter();

    /**
     * Serialises the stroke list of a PageAnnotation to JSON text for the strokes column and
     * parses it back with fromJson when annotations are read.
     */
    private final PointsJsonConverter __strokesConverter = new PointsJsonConverter();

    /**
     * Packs a Rect into the boundingBox text column and unpacks it again on read; only the
     * signature table uses it.
     */
    private final RectStringConverter __boundingBoxConverter = new RectStringConverter();

    /**
     * Writes PageAnnotation objects into the signature table, despite the field name;
     * saveAnnotation is the method that uses it.
     */
    private final EntityInsertionAdapter<PageAnnotation> __insertionAdapterOfSignature;

    /**
     * Inserts SignatureData rows into signatureData; insertSignatures hands it a whole list.
     */
    private final EntityInsertionAdapter<SignatureData> __insertionAdapterOfSignatureData;

    /**
     * Adds or overwrites documentDates rows; insertDocument is its caller.
     */
    private final EntityInsertionAdapter<DocumentDate> __insertionAdapterOfDocumentDate;

    /**
     * Removes signatureData rows by signatureDataId alone, so no other field of the passed object
     * is bound.
     */
    private final EntityDeletionOrUpdateAdapter<SignatureData> __deletionAdapterOfSignatureData;

    /**
     * Removes pageData rows by id only; deletePages feeds it a whole list through handleMultiple.
     */
    private final EntityDeletionOrUpdateAdapter<PageData> __deletionAdapterOfPageData;

    /**
     * Rewrites every signatureData column of the row whose signatureDataId equals the object's own
     * id.
     */
    private final EntityDeletionOrUpdateAdapter<SignatureData> __updateAdapterOfSignatureData;

    /**
     * Backs updateDocument and matches documentDates rows by id.
     */
    private final EntityDeletionOrUpdateAdapter<DocumentDate> __updateAdapterOfDocumentDate;

    /**
     * Rewrites every pageData column of the row whose id equals the object's id.
     */
    private final EntityDeletionOrUpdateAdapter<PageData> __updateAdapterOfPageData;

    /**
     * Cached DELETE by pageDataId. deleteSignaturesForPage borrows it with acquire and gives it
     * back with release, so repeated calls can reuse one compiled statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteSignatureData;

    /**
     * Cached DELETE by date, borrowed and returned by deleteDocumentByDate in the same way.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDocumentDates;

    /**
     * Only builds adapter and statement objects. The library calls each createQuery later, when it
     * first needs the compiled statement, so constructing this DAO prepares nothing on the
     * database.
     */
    public DocumentDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPageData = new EntityInsertionAdapter<PageData>(__db) {
            @Override
            public String createQuery() {
                // The fourteen placeholders line up one to one with the bindLong, bindString and
                // bindNull calls below, counted from 1. nullif(?, 0) turns a bound 0 into NULL
                // before SQLite sees it: id 5 is written as 5, while id 0 leaves the id column
                // NULL.
                return "INSERT OR REPLACE INTO `pageData` (`id`,`type`,`uri`,`signatureId`,`cropCorners`,`detectionWidth`,`detectionHeight`,`cornersByAutoDetection`,`rotation`,`newCameraFormatId`,`filterId`,`date`,`index`,`isCleanedUp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final PageData entity) {
                // Placeholder numbers follow the column list of createQuery exactly. Moving a
                // column there without renumbering these binds would put values into the wrong
                // columns.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.getType());
                // A Uri that fromUri turns into null is written with bindNull, because bindString
                // does not accept null. The same guard protects every nullable text column in this
                // file.
                final String _tmp = __uriConverter.fromUri(entity.getUri());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                statement.bindLong(4, entity.signatureId);
                final String _tmp_1 = __cornersConverter.fromCorners(entity.getCropCorners());
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_1);
                }
                statement.bindLong(6, entity.getDetectionWidth());
                statement.bindLong(7, entity.getDetectionHeight());
                // SQLite has no boolean type, so true is stored as 1 and false as 0.
                // getPagesDataByDocumentDate turns any non-zero value back into true.
                final int _tmp_2 = entity.getCornersByAutoDetection() ? 1 : 0;
                statement.bindLong(8, _tmp_2);
                statement.bindLong(9, entity.getRotation());
                statement.bindLong(10, entity.getNewCameraFormatId());
                statement.bindLong(11, entity.getFilterId());
                // date is the column getPagesDataByDocumentDate filters on, so a page stored with
                // a null date is never returned by that query.
                if (entity.getDate() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getDate());
                }
                // index is written as given, and getPagesDataByDocumentDate sorts by it, so it
                // decides the order of pages within one date.
                statement.bindLong(13, entity.index);
                final int _tmp_3 = entity.isCleanedUp ? 1 : 0;
                statement.bindLong(14, _tmp_3);
            }
        };
        this.__insertionAdapterOfSignature = new EntityInsertionAdapter<PageAnnotation>(__db) {
            @Override
            public String createQuery() {
                // Properties go to differently named columns. signatureIndex goes to id and
                // pageNumber to signatureId. paths goes to strokes and rect to boundingBox. height
                // and width go to originalHeight and originalWidth, strokeWidth to thickness and
                // uri to signatureUri. offsetX and offsetY go to signatureAbsoluteX and
                // signatureAbsoluteY, and sourceWidth to signatureWidth. scaleX and scaleY go to
                // signatureViewWidth and signatureViewHeight. getPageAnnotation and
                // getAllAnnotations undo this same mapping.
                return "INSERT OR REPLACE INTO `signature` (`id`,`signatureId`,`strokes`,`boundingBox`,`originalHeight`,`originalWidth`,`color`,`thickness`,`signatureUri`,`signatureAbsoluteX`,`signatureAbsoluteY`,`signatureWidth`,`signatureHeight`,`signatureViewWidth`,`signatureViewHeight`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final PageAnnotation entity) {
                statement.bindLong(1, entity.getSignatureIndex());
                // pageNumber lands in the signatureId column, which is the column
                // getPageAnnotation selects on and getAllAnnotations sorts by.
                statement.bindLong(2, entity.getPageNumber());
                // The whole stroke list becomes one JSON text. When toJson returns null the column
                // stores NULL, and fromJson receives that null on read.
                final String _tmp = __strokesConverter.toJson(entity.getPaths());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                final String _tmp_1 = __boundingBoxConverter.toRectString(entity.getRect());
                if (_tmp_1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_1);
                }
                // Height goes to placeholder 5 and width to placeholder 6, because the column list
                // names originalHeight before originalWidth.
                statement.bindLong(5, entity.getHeight());
                statement.bindLong(6, entity.getWidth());
                statement.bindLong(7, entity.getColor());
                statement.bindLong(8, entity.getStrokeWidth());
                final String _tmp_2 = __uriConverter.fromUri(entity.getUri());
                if (_tmp_2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_2);
                }
                // Offsets are bound as doubles into the absolute position columns. The readers
                // fetch them with getFloat before handing them to setOffsetX and setOffsetY.
                statement.bindDouble(10, entity.getOffsetX());
                statement.bindDouble(11, entity.getOffsetY());
                statement.bindLong(12, entity.getSourceWidth());
                // PageAnnotation keeps no height of the placed signature.
                statement.bindLong(13, 0);
                // The two scale values are kept as doubles in signatureViewWidth and
                // signatureViewHeight and come back through getFloat.
                statement.bindDouble(14, entity.getScaleX());
                statement.bindDouble(15, entity.getScaleY());
            }
        };
        this.__insertionAdapterOfSignatureData = new EntityInsertionAdapter<SignatureData>(__db) {
            @Override
            public String createQuery() {
                // Fourteen columns, all bound as given with no nullif. The text key
                // signatureDataId is written unchanged, and OR REPLACE overwrites a stored row
                // that has the same key.
                return "INSERT OR REPLACE INTO `signatureData` (`signatureDataId`,`absoluteX`,`absoluteY`,`uri`,`width`,`height`,`viewWidth`,`viewHeight`,`pageDataId`,`signatureId`,`touchX`,`touchY`,`polygonViewId`,`position`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final SignatureData entity) {
                // A null key is bound as NULL rather than skipped, so every later placeholder
                // keeps its number.
                if (entity.getSignatureDataId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getSignatureDataId());
                }
                // Float coordinates are widened to double for binding; loadSignatures reads them
                // back with getFloat.
                statement.bindDouble(2, entity.getAbsoluteX());
                statement.bindDouble(3, entity.getAbsoluteY());
                final String _tmp = __uriConverter.fromUri(entity.getUri());
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp);
                }
                statement.bindLong(5, entity.getWidth());
                statement.bindLong(6, entity.getHeight());
                statement.bindLong(7, entity.getViewWidth());
                statement.bindLong(8, entity.getViewHeight());
                // pageDataId links the placement to a page. loadSignatures selects on this column
                // and deleteSignaturesForPage deletes by it.
                statement.bindLong(9, entity.getPageDataId());
                statement.bindLong(10, entity.getSignatureId());
                statement.bindDouble(11, entity.getTouchX());
                statement.bindDouble(12, entity.getTouchY());
                statement.bindLong(13, entity.getPolygonViewId());
                statement.bindLong(14, entity.getPosition());
            }
        };
        this.__insertionAdapterOfDocumentDate = new EntityInsertionAdapter<DocumentDate>(__db) {
            @Override
            public String createQuery() {
                // The id column comes last here but still goes through nullif. A DocumentDate
                // whose getId is 0 is added with a NULL id, while a non-zero id overwrites the
                // stored row with that id.
                return "INSERT OR REPLACE INTO `documentDates` (`date`,`name`,`id`) VALUES (?,?,nullif(?, 0))";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final DocumentDate entity) {
                // Both date and name may be null and are then stored as NULL. getDocument and
                // getAllDocuments read them back as null strings.
                if (entity.getDate() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getDate());
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                // Placeholder 3 sits inside nullif(?, 0), so binding 0 here is what turns the id
                // into NULL.
                statement.bindLong(3, entity.getId());
            }
        };
        this.__deletionAdapterOfSignatureData = new EntityDeletionOrUpdateAdapter<SignatureData>(__db) {
            @Override
            public String createQuery() {
                // The WHERE uses only the key, so changed fields on the passed object do not
                // affect which row goes. A null key binds NULL, and a comparison with NULL matches
                // no row.
                return "DELETE FROM `signatureData` WHERE `signatureDataId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final SignatureData entity) {
                if (entity.getSignatureDataId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getSignatureDataId());
                }
            }
        };
        this.__deletionAdapterOfPageData = new EntityDeletionOrUpdateAdapter<PageData>(__db) {
            @Override
            public String createQuery() {
                // Only id is bound. A page whose id is 0 matches a row only if one is stored with
                // id 0, because no nullif applies here.
                return "DELETE FROM `pageData` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final PageData entity) {
                statement.bindLong(1, entity.id);
            }
        };
        this.__updateAdapterOfSignatureData = new EntityDeletionOrUpdateAdapter<SignatureData>(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 sets the key and placeholder 15 selects the row, and both receive
                // the same signatureDataId, so the key never changes through this statement. With
                // OR REPLACE, a uniqueness clash removes the conflicting row instead of failing.
                return "UPDATE OR REPLACE `signatureData` SET `signatureDataId` = ?,`absoluteX` = ?,`absoluteY` = ?,`uri` = ?,`width` = ?,`height` = ?,`viewWidth` = ?,`viewHeight` = ?,`pageDataId` = ?,`signatureId` = ?,`touchX` = ?,`touchY` = ?,`polygonViewId` = ?,`position` = ? WHERE `signatureDataId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final SignatureData entity) {
                if (entity.getSignatureDataId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getSignatureDataId());
                }
                statement.bindDouble(2, entity.getAbsoluteX());
                statement.bindDouble(3, entity.getAbsoluteY());
                final String _tmp = __uriConverter.fromUri(entity.getUri());
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp);
                }
                statement.bindLong(5, entity.getWidth());
                statement.bindLong(6, entity.getHeight());
                statement.bindLong(7, entity.getViewWidth());
                statement.bindLong(8, entity.getViewHeight());
                statement.bindLong(9, entity.getPageDataId());
                statement.bindLong(10, entity.getSignatureId());
                statement.bindDouble(11, entity.getTouchX());
                statement.bindDouble(12, entity.getTouchY());
                statement.bindLong(13, entity.getPolygonViewId());
                statement.bindLong(14, entity.getPosition());
                // The key is bound a second time for the WHERE clause. Without this bind,
                // placeholder 15 would stay unbound, SQLite would treat it as NULL, and the update
                // would match no row.
                if (entity.getSignatureDataId() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getSignatureDataId());
                }
            }
        };
        this.__updateAdapterOfDocumentDate = new EntityDeletionOrUpdateAdapter<DocumentDate>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops the statement on a constraint clash, unlike the OR REPLACE
                // used for pages and signature data. The id is written at placeholder 3 and
                // matched at placeholder 4 with the same value.
                return "UPDATE OR ABORT `documentDates` SET `date` = ?,`name` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final DocumentDate entity) {
                if (entity.getDate() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getDate());
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                statement.bindLong(3, entity.getId());
                statement.bindLong(4, entity.getId());
            }
        };
        this.__updateAdapterOfPageData = new EntityDeletionOrUpdateAdapter<PageData>(__db) {
            @Override
            public String createQuery() {
                // Uses the same column order as the pageData insert, plus a fifteenth placeholder
                // for the WHERE clause. There is no nullif here, so an object with id 0 targets a
                // stored id 0 only.
                return "UPDATE OR REPLACE `pageData` SET `id` = ?,`type` = ?,`uri` = ?,`signatureId` = ?,`cropCorners` = ?,`detectionWidth` = ?,`detectionHeight` = ?,`cornersByAutoDetection` = ?,`rotation` = ?,`newCameraFormatId` = ?,`filterId` = ?,`date` = ?,`index` = ?,`isCleanedUp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final PageData entity) {
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.getType());
                final String _tmp = __uriConverter.fromUri(entity.getUri());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                statement.bindLong(4, entity.signatureId);
                final String _tmp_1 = __cornersConverter.fromCorners(entity.getCropCorners());
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_1);
                }
                statement.bindLong(6, entity.getDetectionWidth());
                statement.bindLong(7, entity.getDetectionHeight());
                final int _tmp_2 = entity.getCornersByAutoDetection() ? 1 : 0;
                statement.bindLong(8, _tmp_2);
                statement.bindLong(9, entity.getRotation());
                statement.bindLong(10, entity.getNewCameraFormatId());
                statement.bindLong(11, entity.getFilterId());
                if (entity.getDate() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getDate());
                }
                statement.bindLong(13, entity.index);
                final int _tmp_3 = entity.isCleanedUp ? 1 : 0;
                statement.bindLong(14, _tmp_3);
                // The WHERE placeholder repeats the id from placeholder 1, so the row is found and
                // rewritten under the same id.
                statement.bindLong(15, entity.id);
            }
        };
        this.__preparedStmtOfDeleteSignatureData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // One page id can match many placements, and a single execution removes all of
                // them. SQLite treats == the same as = here.
                final String _query = "DELETE FROM signatureData WHERE pageDataId == ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteDocumentDates = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Every documentDates row with this date goes, not just one. pageData rows
                // carrying the same date are not touched by this statement.
                final String _query = "DELETE from documentDates WHERE date == ?";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list. The four converters this class uses are created as fields here, so
     * nothing has to be supplied from outside.
     */
    public static List<java.lang.Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Single<List<SignatureData>> loadSignatures(final int pageId) {
        final String _sql = "SELECT * FROM signatureData WHERE signatureData.pageDataId == ?";
        // acquire takes a query object sized for one argument from a shared pool. It goes back
        // through release in finalize, and until then every subscription reruns this same bound
        // query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, pageId);
        return RxRoom.createSingle(new Callable<List<SignatureData>>() {
            @Override
            public List<SignatureData> call() throws Exception {
                // false asks for the live cursor instead of an in-memory copy, and null means no
                // cancellation signal. The cursor is closed in finally even when mapping a row
                // throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Each index is looked up by column name and throws if the column is absent. A
                    // table missing any of these columns therefore fails before the first row is
                    // mapped, while extra columns are ignored.
                    final int _cursorIndexOfSignatureDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureDataId");
                    final int _cursorIndexOfAbsoluteX = CursorUtil.getColumnIndexOrThrow(_cursor, "absoluteX");
                    final int _cursorIndexOfAbsoluteY = CursorUtil.getColumnIndexOrThrow(_cursor, "absoluteY");
                    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
                    final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfViewWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "viewWidth");
                    final int _cursorIndexOfViewHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "viewHeight");
                    final int _cursorIndexOfPageDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageDataId");
                    final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
                    final int _cursorIndexOfTouchX = CursorUtil.getColumnIndexOrThrow(_cursor, "touchX");
                    final int _cursorIndexOfTouchY = CursorUtil.getColumnIndexOrThrow(_cursor, "touchY");
                    final int _cursorIndexOfPolygonViewId = CursorUtil.getColumnIndexOrThrow(_cursor, "polygonViewId");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    // getCount sizes the list to the number of rows. An empty cursor gives an
                    // empty list because the loop body never runs.
                    final List<SignatureData> _result = new ArrayList<SignatureData>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final float _tmpAbsoluteX;
                        _tmpAbsoluteX = _cursor.getFloat(_cursorIndexOfAbsoluteX);
                        final float _tmpAbsoluteY;
                        _tmpAbsoluteY = _cursor.getFloat(_cursorIndexOfAbsoluteY);
                        final Uri _tmpUri;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfUri)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfUri);
                        }
                        _tmpUri = __uriConverter.toUri(_tmp);
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        final int _tmpViewWidth;
                        _tmpViewWidth = _cursor.getInt(_cursorIndexOfViewWidth);
                        final int _tmpViewHeight;
                        _tmpViewHeight = _cursor.getInt(_cursorIndexOfViewHeight);
                        final int _tmpPageDataId;
                        _tmpPageDataId = _cursor.getInt(_cursorIndexOfPageDataId);
                        final int _tmpSignatureId;
                        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
                        final float _tmpTouchX;
                        _tmpTouchX = _cursor.getFloat(_cursorIndexOfTouchX);
                        final float _tmpTouchY;
                        _tmpTouchY = _cursor.getFloat(_cursorIndexOfTouchY);
                        final int _tmpPolygonViewId;
                        _tmpPolygonViewId = _cursor.getInt(_cursorIndexOfPolygonViewId);
                        final SignatureData _item;
                        // The constructor takes twelve values; signatureDataId and position are
                        // not among them. Both are applied right after through setters, before the
                        // item joins the result list.
                        _item = new SignatureData(_tmpAbsoluteX,_tmpAbsoluteY,_tmpUri,_tmpWidth,_tmpHeight,_tmpViewWidth,_tmpViewHeight,_tmpPageDataId,_tmpSignatureId,_tmpTouchX,_tmpTouchY,_tmpPolygonViewId);
                        final String _tmpSignatureDataId;
                        if (_cursor.isNull(_cursorIndexOfSignatureDataId)) {
                            _tmpSignatureDataId = null;
                        } else {
                            _tmpSignatureDataId = _cursor.getString(_cursorIndexOfSignatureDataId);
                        }
                        _item.setSignatureDataId(_tmpSignatureDataId);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Hands the pooled query back once the callable is collected. Until that happens
                // the bound statement stays available for repeated subscriptions.
                _statement.release();
            }
        });
    }

    // Deletes the signature data of the given page and returns the number of removed rows.
    @Override
    public Single<Integer> deleteSignaturesForPage(final int pageId) {
        // Single.fromCallable runs the delete on each subscription and emits the count from
        // executeUpdateDelete. For example, a page with three placements gives 3, and an unknown
        // page id gives 0.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Only signatureData rows go; the pageData row of the page stays. The statement is
                // bound before beginTransaction() and passed back to release() in finally, even when
                // executeUpdateDelete() throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSignatureData.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, pageId);
                __db.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    // Reached only when executeUpdateDelete returns. If it throws, endTransaction
                    // rolls the delete back and the exception reaches the subscriber as an error.
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteSignatureData.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<List<PageData>> getPagesByDocumentDate(final String date) {
        // Builds no query itself. It passes this DAO and the date to
        // DocumentDao.PageDataHelper.loadPagesByDocumentDate and returns that Single unchanged.
        return DocumentDao.PageDataHelper.loadPagesByDocumentDate(this, date);
    }

    @Override
    public Completable insertSignatures(final List<SignatureData> signatures) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // setTransactionSuccessful() is reached only when the write did not throw, while
                // endTransaction() in finally runs on both paths. A failed write therefore skips
                // setTransactionSuccessful() but still reaches endTransaction(). An empty
                // list writes nothing.
                __db.beginTransaction();
                try {
                    // insert walks the list and executes one INSERT OR REPLACE per element on the
                    // same statement. If two elements share a signatureDataId, the later one
                    // replaces the earlier one, so only the last survives.
                    __insertionAdapterOfSignatureData.insert(signatures);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<String>> getDocumentNames() {
        // Only one column is selected, so each row is read at index 0 instead of by name. A NULL
        // name enters the list as a null element, and rows come back in no fixed order.
        final String _sql = "SELECT name FROM documentDates";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getString(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Completable updateDocument(final DocumentDate documentDate) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    // This adapter carries the UPDATE OR ABORT statement, so only a row that
                    // already has this id changes, and a DocumentDate with no matching row leaves
                    // the table as it was. insertDocument uses the INSERT OR REPLACE adapter
                    // instead and can add a row.
                    __updateAdapterOfDocumentDate.handle(documentDate);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable updatePages(final List<? extends PageData> pages) {
        // Hands the list and this DAO to DocumentDao.PageDataHelper.insertPagesData; no statement
        // of this class runs directly in this method.
        return DocumentDao.PageDataHelper.insertPagesData(this, pages);
    }

    @Override
    public Single<DocumentDate> getDocument(final String date) {
        // LIMIT 1 keeps at most one row even when several documentDates rows share a date. Without
        // ORDER BY, which of them SQLite returns is not fixed.
        final String _sql = "SELECT * FROM documentDates WHERE date == ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The date is bound once, when getDocument is called, so changing the caller's variable
        // afterwards has no effect on the query.
        if (date == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, date);
        }
        return RxRoom.createSingle(new Callable<DocumentDate>() {
            @Override
            public DocumentDate call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final DocumentDate _result;
                    if (_cursor.moveToFirst()) {
                        final String _tmpDate;
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmpDate = null;
                        } else {
                            _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        // The constructor takes date and name only; the id read from the row is
                        // put in afterwards with setId.
                        _result = new DocumentDate(_tmpDate,_tmpName);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // An empty result throws EmptyResultSetException carrying the SQL text instead of returning
                        // null. A null date binds NULL and `date == NULL` is never true, so a null
                        // date always ends here.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<PageData>> getPagesDataByDocumentDate(final String date) {
        // `index` is quoted with backticks because INDEX is an SQL keyword. Rows come back sorted
        // by it ascending, so stored indexes 2, 0 and 1 return in the order 0, 1, 2. A null date
        // binds NULL, matches no row and gives an empty list rather than an error.
        final String _sql = "SELECT * from pageData WHERE date == ? ORDER BY `index` ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (date == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, date);
        }
        return RxRoom.createSingle(new Callable<List<PageData>>() {
            @Override
            public List<PageData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
                    final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
                    final int _cursorIndexOfCropCorners = CursorUtil.getColumnIndexOrThrow(_cursor, "cropCorners");
                    final int _cursorIndexOfDetectionWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "detectionWidth");
                    final int _cursorIndexOfDetectionHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "detectionHeight");
                    final int _cursorIndexOfCornersByAutoDetection = CursorUtil.getColumnIndexOrThrow(_cursor, "cornersByAutoDetection");
                    final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
                    final int _cursorIndexOfNewCameraFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "newCameraFormatId");
                    final int _cursorIndexOfFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "filterId");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
                    final int _cursorIndexOfIsCleanedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "isCleanedUp");
                    final List<PageData> _result = new ArrayList<PageData>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PageData _item_1;
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final Uri _tmpUri;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfUri)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfUri);
                        }
                        _tmpUri = __uriConverter.toUri(_tmp);
                        // PageData is built from type and uri only. Every other column is then
                        // copied onto the object one by one, through public fields for id,
                        // signatureId, index and isCleanedUp and through setters for the rest.
                        _item_1 = new PageData(_tmpType,_tmpUri);
                        _item_1.id = _cursor.getInt(_cursorIndexOfId);
                        _item_1.signatureId = _cursor.getInt(_cursorIndexOfSignatureId);
                        final List<PointF> _tmpCropCorners;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfCropCorners)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfCropCorners);
                        }
                        // A NULL cropCorners column reaches toCorners as null, and the page
                        // receives whatever list that converter returns for it.
                        _tmpCropCorners = __cornersConverter.toCorners(_tmp_1);
                        _item_1.setCropCorners(_tmpCropCorners);
                        final int _tmpDetectionWidth;
                        _tmpDetectionWidth = _cursor.getInt(_cursorIndexOfDetectionWidth);
                        _item_1.setDetectionWidth(_tmpDetectionWidth);
                        final int _tmpDetectionHeight;
                        _tmpDetectionHeight = _cursor.getInt(_cursorIndexOfDetectionHeight);
                        _item_1.setDetectionHeight(_tmpDetectionHeight);
                        final boolean _tmpCornersByAutoDetection;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfCornersByAutoDetection);
                        // Any non-zero value reads as true: a stored 2 gives true and only 0 gives
                        // false.
                        _tmpCornersByAutoDetection = _tmp_2 != 0;
                        _item_1.setCornersByAutoDetection(_tmpCornersByAutoDetection);
                        final int _tmpRotation;
                        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
                        _item_1.setRotation(_tmpRotation);
                        final int _tmpNewCameraFormatId;
                        _tmpNewCameraFormatId = _cursor.getInt(_cursorIndexOfNewCameraFormatId);
                        _item_1.setNewCameraFormatId(_tmpNewCameraFormatId);
                        final int _tmpFilterId;
                        _tmpFilterId = _cursor.getInt(_cursorIndexOfFilterId);
                        _item_1.setFilterId(_tmpFilterId);
                        final String _tmpDate;
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmpDate = null;
                        } else {
                            _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        }
                        _item_1.setDate(_tmpDate);
                        final int _tmpIndex;
                        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                        _item_1.index = _tmpIndex;
                        final boolean _tmpIsCleanedUp;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCleanedUp);
                        _tmpIsCleanedUp = _tmp_3 != 0;
                        _item_1.isCleanedUp = _tmpIsCleanedUp;
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Completable insertDocument(final DocumentDate documentDate) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    // Goes through the documentDates insertion adapter, so a DocumentDate with id
                    // 0 is added as a new row and one with a stored id replaces that row. If
                    // insert throws, endTransaction rolls the write back.
                    __insertionAdapterOfDocumentDate.insert(documentDate);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<PageAnnotation> getPageAnnotation(final int signatureID) {
        // signatureID is compared with the signatureId column, which saveAnnotation fills from
        // getPageNumber, not from getSignatureIndex.
        final String _sql = "SELECT * FROM signature WHERE signatureId == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, signatureID);
        return RxRoom.createSingle(new Callable<PageAnnotation>() {
            @Override
            public PageAnnotation call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
                    final int _cursorIndexOfStrokes = CursorUtil.getColumnIndexOrThrow(_cursor, "strokes");
                    final int _cursorIndexOfBoundingBox = CursorUtil.getColumnIndexOrThrow(_cursor, "boundingBox");
                    final int _cursorIndexOfOriginalHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "originalHeight");
                    final int _cursorIndexOfOriginalWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "originalWidth");
                    final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                    final int _cursorIndexOfThickness = CursorUtil.getColumnIndexOrThrow(_cursor, "thickness");
                    final int _cursorIndexOfSignatureUri = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureUri");
                    final int _cursorIndexOfSignatureAbsoluteX = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureAbsoluteX");
                    final int _cursorIndexOfSignatureAbsoluteY = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureAbsoluteY");
                    final int _cursorIndexOfSignatureWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureWidth");
                    final int _cursorIndexOfSignatureHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureHeight");
                    final int _cursorIndexOfSignatureViewWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureViewWidth");
                    final int _cursorIndexOfSignatureViewHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureViewHeight");
                    final PageAnnotation _result;
                    if (_cursor.moveToFirst()) {
                        // The object is built empty and every field comes from a setter, in the
                        // same column mapping the signature insertion adapter writes.
                        _result = new PageAnnotation();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        // Column id goes back into signatureIndex and column signatureId into
                        // pageNumber, reversing the mapping used when the row was written.
                        _result.setSignatureIndex(_tmpId);
                        final int _tmpSignatureId;
                        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
                        _result.setPageNumber(_tmpSignatureId);
                        final ArrayList<SignatureStroke> _tmpStrokes;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfStrokes)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfStrokes);
                        }
                        _tmpStrokes = __strokesConverter.fromJson(_tmp);
                        _result.setPaths(_tmpStrokes);
                        final Rect _tmpBoundingBox;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfBoundingBox)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfBoundingBox);
                        }
                        _tmpBoundingBox = __boundingBoxConverter.fromRectString(_tmp_1);
                        _result.setRect(_tmpBoundingBox);
                        final int _tmpOriginalHeight;
                        _tmpOriginalHeight = _cursor.getInt(_cursorIndexOfOriginalHeight);
                        _result.setHeight(_tmpOriginalHeight);
                        final int _tmpOriginalWidth;
                        _tmpOriginalWidth = _cursor.getInt(_cursorIndexOfOriginalWidth);
                        _result.setWidth(_tmpOriginalWidth);
                        final int _tmpColor;
                        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                        _result.setColor(_tmpColor);
                        final int _tmpThickness;
                        _tmpThickness = _cursor.getInt(_cursorIndexOfThickness);
                        _result.setStrokeWidth(_tmpThickness);
                        final Uri _tmpSignatureUri;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfSignatureUri);
                        }
                        _tmpSignatureUri = __uriConverter.toUri(_tmp_2);
                        _result.setUri(_tmpSignatureUri);
                        final float _tmpSignatureAbsoluteX;
                        _tmpSignatureAbsoluteX = _cursor.getFloat(_cursorIndexOfSignatureAbsoluteX);
                        // The float from signatureAbsoluteX is cast to int, which drops the
                        // fraction toward zero: 12.9 becomes 12 and -3.7 becomes -3.
                        _result.setOffsetX((int) _tmpSignatureAbsoluteX);
                        final float _tmpSignatureAbsoluteY;
                        _tmpSignatureAbsoluteY = _cursor.getFloat(_cursorIndexOfSignatureAbsoluteY);
                        _result.setOffsetY((int) _tmpSignatureAbsoluteY);
                        final int _tmpSignatureWidth;
                        _tmpSignatureWidth = _cursor.getInt(_cursorIndexOfSignatureWidth);
                        _result.setSourceWidth(_tmpSignatureWidth);
                        final float _tmpSignatureViewWidth;
                        _tmpSignatureViewWidth = _cursor.getFloat(_cursorIndexOfSignatureViewWidth);
                        // signatureViewWidth and signatureViewHeight hold the scale values, which
                        // are read as floats into scaleX and scaleY.
                        _result.setScaleX(_tmpSignatureViewWidth);
                        final float _tmpSignatureViewHeight;
                        _tmpSignatureViewHeight = _cursor.getFloat(_cursorIndexOfSignatureViewHeight);
                        _result.setScaleY(_tmpSignatureViewHeight);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // Only the first row is used. Several rows can share a signatureId and
                        // there is no ORDER BY, so which of them comes back is up to SQLite. No
                        // row at all throws EmptyResultSetException instead of returning null.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Completable insertPagesList(final List<? extends PageData> pages) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    // All pages go through one transaction bracket in the same order as
                    // insertSignatures. OR REPLACE lets a page with an existing id overwrite it,
                    // and id 0 goes in as NULL.
                    __insertionAdapterOfPageData.insert(pages);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    // Removes the document date entries that have the given date.
    @Override
    public Completable deleteDocumentByDate(final String date) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDocumentDates.acquire();
                int _argIndex = 1;
                // A null date binds NULL, and date == NULL is never true in SQLite. Nothing is
                // deleted, yet the Completable still completes normally.
                if (date == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, date);
                }
                // Parameters are bound before beginTransaction(). The statement goes back through release() in finally
                // whether or not executeUpdateDelete() throws.
                __db.beginTransaction();
                try {
                    // The count of deleted rows is discarded; the Completable reports only success
                    // or failure.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteDocumentDates.release(_stmt);
                }
            }
        });
    }

    // Deletes the given pages.
    @Override
    public Completable deletePages(final List<? extends PageData> pages) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    // Pages are matched by id alone; an id with no row removes nothing. The
                    // transaction order is the same as in insertSignatures.
                    __deletionAdapterOfPageData.handleMultiple(pages);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<PageAnnotation>> getAllAnnotations() {
        // Rows are sorted by signatureId, the column written from getPageNumber, and rows with
        // equal values come back in no fixed order. An empty table gives an empty list, whereas
        // getPageAnnotation throws when nothing matches.
        final String _sql = "SELECT * FROM signature ORDER BY signatureId ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<PageAnnotation>>() {
            @Override
            public List<PageAnnotation> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
                    final int _cursorIndexOfStrokes = CursorUtil.getColumnIndexOrThrow(_cursor, "strokes");
                    final int _cursorIndexOfBoundingBox = CursorUtil.getColumnIndexOrThrow(_cursor, "boundingBox");
                    final int _cursorIndexOfOriginalHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "originalHeight");
                    final int _cursorIndexOfOriginalWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "originalWidth");
                    final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                    final int _cursorIndexOfThickness = CursorUtil.getColumnIndexOrThrow(_cursor, "thickness");
                    final int _cursorIndexOfSignatureUri = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureUri");
                    final int _cursorIndexOfSignatureAbsoluteX = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureAbsoluteX");
                    final int _cursorIndexOfSignatureAbsoluteY = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureAbsoluteY");
                    final int _cursorIndexOfSignatureWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureWidth");
                    final int _cursorIndexOfSignatureHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureHeight");
                    final int _cursorIndexOfSignatureViewWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureViewWidth");
                    final int _cursorIndexOfSignatureViewHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureViewHeight");
                    final List<PageAnnotation> _result = new ArrayList<PageAnnotation>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PageAnnotation _item;
                        _item = new PageAnnotation();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setSignatureIndex(_tmpId);
                        final int _tmpSignatureId;
                        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
                        _item.setPageNumber(_tmpSignatureId);
                        final ArrayList<SignatureStroke> _tmpStrokes;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfStrokes)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfStrokes);
                        }
                        _tmpStrokes = __strokesConverter.fromJson(_tmp);
                        _item.setPaths(_tmpStrokes);
                        final Rect _tmpBoundingBox;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfBoundingBox)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfBoundingBox);
                        }
                        _tmpBoundingBox = __boundingBoxConverter.fromRectString(_tmp_1);
                        _item.setRect(_tmpBoundingBox);
                        final int _tmpOriginalHeight;
                        _tmpOriginalHeight = _cursor.getInt(_cursorIndexOfOriginalHeight);
                        _item.setHeight(_tmpOriginalHeight);
                        final int _tmpOriginalWidth;
                        _tmpOriginalWidth = _cursor.getInt(_cursorIndexOfOriginalWidth);
                        _item.setWidth(_tmpOriginalWidth);
                        final int _tmpColor;
                        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                        _item.setColor(_tmpColor);
                        final int _tmpThickness;
                        _tmpThickness = _cursor.getInt(_cursorIndexOfThickness);
                        _item.setStrokeWidth(_tmpThickness);
                        final Uri _tmpSignatureUri;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfSignatureUri);
                        }
                        _tmpSignatureUri = __uriConverter.toUri(_tmp_2);
                        _item.setUri(_tmpSignatureUri);
                        final float _tmpSignatureAbsoluteX;
                        _tmpSignatureAbsoluteX = _cursor.getFloat(_cursorIndexOfSignatureAbsoluteX);
                        // Same int cast as in getPageAnnotation, so fractional offsets lose their
                        // fraction toward zero here too.
                        _item.setOffsetX((int) _tmpSignatureAbsoluteX);
                        final float _tmpSignatureAbsoluteY;
                        _tmpSignatureAbsoluteY = _cursor.getFloat(_cursorIndexOfSignatureAbsoluteY);
                        _item.setOffsetY((int) _tmpSignatureAbsoluteY);
                        final int _tmpSignatureWidth;
                        _tmpSignatureWidth = _cursor.getInt(_cursorIndexOfSignatureWidth);
                        _item.setSourceWidth(_tmpSignatureWidth);
                        final float _tmpSignatureViewWidth;
                        _tmpSignatureViewWidth = _cursor.getFloat(_cursorIndexOfSignatureViewWidth);
                        _item.setScaleX(_tmpSignatureViewWidth);
                        final float _tmpSignatureViewHeight;
                        _tmpSignatureViewHeight = _cursor.getFloat(_cursorIndexOfSignatureViewHeight);
                        _item.setScaleY(_tmpSignatureViewHeight);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<DocumentDate>> getAllDocuments() {
        // Highest id first: stored ids 3, 7 and 5 come back as 7, 5, 3. Each row becomes a
        // DocumentDate with its id set after construction.
        final String _sql = "SELECT * from documentDates ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<DocumentDate>>() {
            @Override
            public List<DocumentDate> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final List<DocumentDate> _result = new ArrayList<DocumentDate>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DocumentDate _item;
                        final String _tmpDate;
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmpDate = null;
                        } else {
                            _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _item = new DocumentDate(_tmpDate,_tmpName);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Completable saveAnnotation(final PageAnnotation signature) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Each call saves exactly one annotation in its own transaction. Saving several
                // annotations means several subscriptions, and each one commits or rolls back on
                // its own.
                __db.beginTransaction();
                try {
                    // The adapter's INSERT OR REPLACE has no nullif, so saving a PageAnnotation whose
                    // id already exists overwrites that row, and this includes an id of 0.
                    __insertionAdapterOfSignature.insert(signature);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }
}
