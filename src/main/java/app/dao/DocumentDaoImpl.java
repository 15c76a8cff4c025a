package app.dao;

import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.SparseArray;

import androidx.room.f0_2;

import app.dao.Signature.BoundingBoxConverter;
import app.dao.Signature.StrokesConverter;
import model.PageData;
import model.PageData.CornersConverter;
import model.PageData.UriConverter;
import app.signature.SignatureData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import n0.f_2;
import n0.g_2;
import n0.h_2;
import n0.m_2;
import n0.o_2;

import o9.p_2;

import p0.b_2;
import p0.c_2;

import r0.n_2;

/**
 * Reads and writes the pageData, signature, signatureData and documentDates tables through the SQL
 * strings below. The database work sits inside each Callable's call(). The public method itself
 * only builds the statement and binds its parameters.
 */
public final class DocumentDaoImpl implements DocumentDao {
    private final f0_2 __db;

    private final h_2<PageData> __insertionAdapterOfPageData;

    /**
     * One instance of each converter is shared by every adapter and query in this DAO. The Uri
     * converter serves pageData, signature and signatureData alike.
     */
    private final UriConverter __uriConverter = new UriConverter();

    private final CornersConverter __cornersConverter = new CornersConverter();

    private final StrokesConverter __strokesConverter = new StrokesConverter();

    private final BoundingBoxConverter __boundingBoxConverter = new BoundingBoxConverter();

    private final h_2<Signature> __insertionAdapterOfSignature;

    private final h_2<SignatureData> __insertionAdapterOfSignatureData;

    private final h_2<DocumentDate> __insertionAdapterOfDocumentDate;

    private final g_2<SignatureData> __deletionAdapterOfSignatureData;

    private final g_2<PageData> __deletionAdapterOfPageData;

    private final g_2<SignatureData> __updateAdapterOfSignatureData;

    private final g_2<DocumentDate> __updateAdapterOfDocumentDate;

    private final g_2<PageData> __updateAdapterOfPageData;

    private final o_2 __preparedStmtOfDeleteSignatureData;

    private final o_2 __preparedStmtOfDeleteDocumentDates;

    public DocumentDaoImpl(final f0_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfPageData = new h_2<PageData>(__db) {
            @Override
            public String d() {
                // nullif(?, 0) turns an id of 0 into NULL, so a literal 0 never reaches the id
                // column; any other id goes in as given. Under OR REPLACE, an existing row that
                // clashes on a unique key is removed before the new row is inserted.
                return "INSERT OR REPLACE INTO `pageData` (`id`,`type`,`uri`,`signatureId`,`cropCorners`,`detectionWidth`,`detectionHeight`,`cornersByAutoDetection`,`rotation`,`newCameraFormatId`,`filterId`,`date`,`index`,`isCleanedUp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(final n_2 statement, final PageData entity) {
                // Positions 1 to 14 follow the column list of the INSERT above. Moving a column
                // there means moving its binding here too.
                statement.o0(1, entity.id);
                statement.o0(2, entity.getType());
                final String _tmp = __uriConverter.fromUri(entity.getUri());
                // A null from the converter is stored as SQL NULL rather than as text.
                if (_tmp == null) {
                    statement.S(3);
                } else {
                    statement.E(3, _tmp);
                }
                statement.o0(4, entity.signatureId);
                final String _tmp_1 = __cornersConverter.fromCorners(entity.getCropCorners());
                if (_tmp_1 == null) {
                    statement.S(5);
                } else {
                    statement.E(5, _tmp_1);
                }
                statement.o0(6, entity.getDetectionWidth());
                statement.o0(7, entity.getDetectionHeight());
                // Booleans are stored as 1 or 0; reads treat any nonzero value as true.
                final int _tmp_2 = entity.getCornersByAutoDetection() ? 1 : 0;
                statement.o0(8, _tmp_2);
                statement.o0(9, entity.getRotation());
                statement.o0(10, entity.getNewCameraFormatId());
                statement.o0(11, entity.getFilterId());
                if (entity.getDate() == null) {
                    statement.S(12);
                } else {
                    statement.E(12, entity.getDate());
                }
                statement.o0(13, entity.index);
                // isCleanedUp is stored the same way, 1 for true and 0 for false.
                final int _tmp_3 = entity.isCleanedUp ? 1 : 0;
                statement.o0(14, _tmp_3);
            }
        };
        this.__insertionAdapterOfSignature = new h_2<Signature>(__db) {
            @Override
            public String d() {
                // Unlike pageData and documentDates, id has no nullif here, so an id of 0 is
                // written as the literal 0. A second entity with id 0 then replaces the first
                // wherever id is a unique key.
                return "INSERT OR REPLACE INTO `signature` (`id`,`signatureId`,`strokes`,`boundingBox`,`originalHeight`,`originalWidth`,`color`,`thickness`,`signatureUri`,`signatureAbsoluteX`,`signatureAbsoluteY`,`signatureWidth`,`signatureHeight`,`signatureViewWidth`,`signatureViewHeight`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(final n_2 statement, final Signature entity) {
                // Positions follow the INSERT column order. 10 and 11 carry the coordinates that
                // are read back with getFloat.
                statement.o0(1, entity.getId());
                statement.o0(2, entity.getSignatureId());
                final String _tmp = __strokesConverter.fromStrokes(entity.getStrokes());
                if (_tmp == null) {
                    statement.S(3);
                } else {
                    statement.E(3, _tmp);
                }
                final String _tmp_1 = __boundingBoxConverter.fromBoundingBox(entity.getBoundingBox());
                if (_tmp_1 == null) {
                    statement.S(4);
                } else {
                    statement.E(4, _tmp_1);
                }
                statement.o0(5, entity.getOriginalHeight());
                statement.o0(6, entity.getOriginalWidth());
                statement.o0(7, entity.getColor());
                statement.o0(8, entity.getThickness());
                final String _tmp_2 = __uriConverter.fromUri(entity.getSignatureUri());
                if (_tmp_2 == null) {
                    statement.S(9);
                } else {
                    statement.E(9, _tmp_2);
                }
                statement.V(10, entity.getSignatureAbsoluteX());
                statement.V(11, entity.getSignatureAbsoluteY());
                statement.o0(12, entity.getSignatureWidth());
                statement.o0(13, entity.getSignatureHeight());
                statement.o0(14, entity.getSignatureViewWidth());
                statement.o0(15, entity.getSignatureViewHeight());
            }
        };
        this.__insertionAdapterOfSignatureData = new h_2<SignatureData>(__db) {
            @Override
            public String d() {
                return "INSERT OR REPLACE INTO `signatureData` (`signatureDataId`,`absoluteX`,`absoluteY`,`uri`,`width`,`height`,`viewWidth`,`viewHeight`,`pageDataId`,`signatureId`,`touchX`,`touchY`,`polygonViewId`,`position`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(final n_2 statement, final SignatureData entity) {
                // signatureDataId is a String key and is bound as NULL when absent.
                if (entity.getSignatureDataId() == null) {
                    statement.S(1);
                } else {
                    statement.E(1, entity.getSignatureDataId());
                }
                statement.V(2, entity.getAbsoluteX());
                statement.V(3, entity.getAbsoluteY());
                final String _tmp = __uriConverter.fromUri(entity.getUri());
                if (_tmp == null) {
                    statement.S(4);
                } else {
                    statement.E(4, _tmp);
                }
                statement.o0(5, entity.getWidth());
                statement.o0(6, entity.getHeight());
                statement.o0(7, entity.getViewWidth());
                statement.o0(8, entity.getViewHeight());
                statement.o0(9, entity.getPageDataId());
                statement.o0(10, entity.getSignatureId());
                statement.V(11, entity.getTouchX());
                statement.V(12, entity.getTouchY());
                statement.o0(13, entity.getPolygonViewId());
                statement.o0(14, entity.getPosition());
            }
        };
        this.__insertionAdapterOfDocumentDate = new h_2<DocumentDate>(__db) {
            @Override
            public String d() {
                // Same nullif rule as pageData: an id of 0 is written as NULL, while any other id
                // replaces a row that clashes with it.
                return "INSERT OR REPLACE INTO `documentDates` (`date`,`name`,`id`) VALUES (?,?,nullif(?, 0))";
            }

            @Override
            public void g(final n_2 statement, final DocumentDate entity) {
                if (entity.getDate() == null) {
                    statement.S(1);
                } else {
                    statement.E(1, entity.getDate());
                }
                if (entity.getName() == null) {
                    statement.S(2);
                } else {
                    statement.E(2, entity.getName());
                }
                statement.o0(3, entity.getId());
            }
        };
        this.__deletionAdapterOfSignatureData = new g_2<SignatureData>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `signatureData` WHERE `signatureDataId` = ?";
            }

            @Override
            public void g(final n_2 statement, final SignatureData entity) {
                // A null signatureDataId binds NULL, and `= NULL` matches no row, so such an
                // entity deletes nothing.
                if (entity.getSignatureDataId() == null) {
                    statement.S(1);
                } else {
                    statement.E(1, entity.getSignatureDataId());
                }
            }
        };
        this.__deletionAdapterOfPageData = new g_2<PageData>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `pageData` WHERE `id` = ?";
            }

            @Override
            public void g(final n_2 statement, final PageData entity) {
                statement.o0(1, entity.id);
            }
        };
        this.__updateAdapterOfSignatureData = new g_2<SignatureData>(__db) {
            @Override
            public String d() {
                // With UPDATE OR REPLACE, if the new values clash with another row's unique key,
                // that other row is deleted. Setting signatureDataId to its own value leaves the
                // key unchanged.
                return "UPDATE OR REPLACE `signatureData` SET `signatureDataId` = ?,`absoluteX` = ?,`absoluteY` = ?,`uri` = ?,`width` = ?,`height` = ?,`viewWidth` = ?,`viewHeight` = ?,`pageDataId` = ?,`signatureId` = ?,`touchX` = ?,`touchY` = ?,`polygonViewId` = ?,`position` = ? WHERE `signatureDataId` = ?";
            }

            @Override
            public void g(final n_2 statement, final SignatureData entity) {
                if (entity.getSignatureDataId() == null) {
                    statement.S(1);
                } else {
                    statement.E(1, entity.getSignatureDataId());
                }
                statement.V(2, entity.getAbsoluteX());
                statement.V(3, entity.getAbsoluteY());
                final String _tmp = __uriConverter.fromUri(entity.getUri());
                if (_tmp == null) {
                    statement.S(4);
                } else {
                    statement.E(4, _tmp);
                }
                statement.o0(5, entity.getWidth());
                statement.o0(6, entity.getHeight());
                statement.o0(7, entity.getViewWidth());
                statement.o0(8, entity.getViewHeight());
                statement.o0(9, entity.getPageDataId());
                statement.o0(10, entity.getSignatureId());
                statement.V(11, entity.getTouchX());
                statement.V(12, entity.getTouchY());
                statement.o0(13, entity.getPolygonViewId());
                statement.o0(14, entity.getPosition());
                // Position 15 feeds the WHERE clause and repeats position 1, so the row is matched
                // by the id it already has. A null id binds NULL, and `= NULL` is never true in
                // SQL, so nothing is updated.
                if (entity.getSignatureDataId() == null) {
                    statement.S(15);
                } else {
                    statement.E(15, entity.getSignatureDataId());
                }
            }
        };
        this.__updateAdapterOfDocumentDate = new g_2<DocumentDate>(__db) {
            @Override
            public String d() {
                // OR ABORT makes a unique-key clash fail the statement instead of deleting the
                // other row, unlike the OR REPLACE updates of pageData and signatureData.
                return "UPDATE OR ABORT `documentDates` SET `date` = ?,`name` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final n_2 statement, final DocumentDate entity) {
                if (entity.getDate() == null) {
                    statement.S(1);
                } else {
                    statement.E(1, entity.getDate());
                }
                if (entity.getName() == null) {
                    statement.S(2);
                } else {
                    statement.E(2, entity.getName());
                }
                statement.o0(3, entity.getId());
                // Same value as position 3, so SET id leaves the key as it is and WHERE finds the
                // row by it.
                statement.o0(4, entity.getId());
            }
        };
        this.__updateAdapterOfPageData = new g_2<PageData>(__db) {
            @Override
            public String d() {
                // Same OR REPLACE rule as for signatureData: a clash on a unique key deletes the
                // other row rather than failing.
                return "UPDATE OR REPLACE `pageData` SET `id` = ?,`type` = ?,`uri` = ?,`signatureId` = ?,`cropCorners` = ?,`detectionWidth` = ?,`detectionHeight` = ?,`cornersByAutoDetection` = ?,`rotation` = ?,`newCameraFormatId` = ?,`filterId` = ?,`date` = ?,`index` = ?,`isCleanedUp` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final n_2 statement, final PageData entity) {
                // Positions 1 to 14 follow the SET list, and position 15 is the WHERE id.
                statement.o0(1, entity.id);
                statement.o0(2, entity.getType());
                final String _tmp = __uriConverter.fromUri(entity.getUri());
                if (_tmp == null) {
                    statement.S(3);
                } else {
                    statement.E(3, _tmp);
                }
                statement.o0(4, entity.signatureId);
                final String _tmp_1 = __cornersConverter.fromCorners(entity.getCropCorners());
                if (_tmp_1 == null) {
                    statement.S(5);
                } else {
                    statement.E(5, _tmp_1);
                }
                statement.o0(6, entity.getDetectionWidth());
                statement.o0(7, entity.getDetectionHeight());
                final int _tmp_2 = entity.getCornersByAutoDetection() ? 1 : 0;
                statement.o0(8, _tmp_2);
                statement.o0(9, entity.getRotation());
                statement.o0(10, entity.getNewCameraFormatId());
                statement.o0(11, entity.getFilterId());
                if (entity.getDate() == null) {
                    statement.S(12);
                } else {
                    statement.E(12, entity.getDate());
                }
                statement.o0(13, entity.index);
                final int _tmp_3 = entity.isCleanedUp ? 1 : 0;
                statement.o0(14, _tmp_3);
                // WHERE binds the same id as SET, so the row keeps its id. If no row has this id,
                // nothing changes and no row is added.
                statement.o0(15, entity.id);
            }
        };
        this.__preparedStmtOfDeleteSignatureData = new o_2(__db) {
            @Override
            public String d() {
                final String _query = "DELETE FROM signatureData WHERE pageDataId == ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteDocumentDates = new o_2(__db) {
            @Override
            public String d() {
                final String _query = "DELETE from documentDates WHERE date == ?";
                return _query;
            }
        };
    }

    /**
     * No converter types need to be supplied from outside. The four converters this DAO uses are
     * created as its own fields.
     */
    public static List<java.lang.Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public p_2<List<SignatureData>> loadSignatures(final int pageId) {
        final String _sql = "SELECT * FROM signatureData WHERE signatureData.pageDataId == ?";
        final m_2 _statement = m_2.d(_sql, 1);
        int _argIndex = 1;
        // pageId is bound when this method is called, not when the query runs.
        _statement.o0(_argIndex, pageId);
        return n0.n_2.a(new Callable<List<SignatureData>>() {
            @Override
            public List<SignatureData> call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSignatureDataId = b_2.e(_cursor, "signatureDataId");
                    final int _cursorIndexOfAbsoluteX = b_2.e(_cursor, "absoluteX");
                    final int _cursorIndexOfAbsoluteY = b_2.e(_cursor, "absoluteY");
                    final int _cursorIndexOfUri = b_2.e(_cursor, "uri");
                    final int _cursorIndexOfWidth = b_2.e(_cursor, "width");
                    final int _cursorIndexOfHeight = b_2.e(_cursor, "height");
                    final int _cursorIndexOfViewWidth = b_2.e(_cursor, "viewWidth");
                    final int _cursorIndexOfViewHeight = b_2.e(_cursor, "viewHeight");
                    final int _cursorIndexOfPageDataId = b_2.e(_cursor, "pageDataId");
                    final int _cursorIndexOfSignatureId = b_2.e(_cursor, "signatureId");
                    final int _cursorIndexOfTouchX = b_2.e(_cursor, "touchX");
                    final int _cursorIndexOfTouchY = b_2.e(_cursor, "touchY");
                    final int _cursorIndexOfPolygonViewId = b_2.e(_cursor, "polygonViewId");
                    final int _cursorIndexOfPosition = b_2.e(_cursor, "position");
                    // The list is sized from getCount() up front. An empty result gives an empty
                    // list, never null or an exception.
                    final List<SignatureData> _result = new ArrayList<SignatureData>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final float _tmpAbsoluteX;
                        _tmpAbsoluteX = _cursor.getFloat(_cursorIndexOfAbsoluteX);
                        final float _tmpAbsoluteY;
                        _tmpAbsoluteY = _cursor.getFloat(_cursorIndexOfAbsoluteY);
                        final Uri _tmpUri;
                        final String _tmp;
                        // Text columns are checked with isNull first, so a NULL stays null when it
                        // reaches the converter instead of becoming text.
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
                        // signatureDataId and position are not constructor parameters, so they are
                        // read and set after the object is built.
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
                    // Closed in finally, so the cursor is released even when a converter throws
                    // partway through a row.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // finalize runs only when this Callable is garbage-collected, so _statement stays
                // held until then, not just until the query finishes.
                _statement.g();
            }
        });
    }

    // Deletes the signature data of the given page and returns the number of removed rows.
    @Override
    public p_2<Integer> getPageCount(final int pageId) {
        return p_2.n(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Only signatureData rows go; the pageData row of the page stays. The statement is
                // bound before e() and passed back to f() in finally, even when L() throws.
                final n_2 _stmt = __preparedStmtOfDeleteSignatureData.a();
                int _argIndex = 1;
                _stmt.o0(_argIndex, pageId);
                __db.e();
                try {
                    final Integer _result = _stmt.L();
                    __db.A();
                    return _result;
                } finally {
                    __db.i();
                    __preparedStmtOfDeleteSignatureData.f(_stmt);
                }
            }
        });
    }

    @Override
    public p_2<List<PageData>> getPagesByDocumentDate(final String date) {
        return DocumentDao.PageDataHelper.loadPagesByDocumentDate(this, date);
    }

    @Override
    public o9.b_2 insertSignatures(final List<SignatureData> signatures) {
        return o9.b_2.j(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // A() is reached only when the write did not throw, while i() in finally runs on
                // both paths. A failed write therefore skips A() but still reaches i(). An empty
                // list writes nothing.
                __db.e();
                try {
                    __insertionAdapterOfSignatureData.h(signatures);
                    __db.A();
                    return null;
                } finally {
                    __db.i();
                }
            }
        });
    }

    @Override
    public p_2<List<String>> getDocumentNames() {
        final String _sql = "SELECT name FROM documentDates";
        final m_2 _statement = m_2.d(_sql, 0);
        return n0.n_2.a(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // Only `name` is selected, so column 0 is read. Null names stay in the
                        // list as null entries, and duplicate names are kept.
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
                _statement.g();
            }
        });
    }

    @Override
    public o9.b_2 saveDocument(final DocumentDate documentDate) {
        return o9.b_2.j(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.e();
                try {
                    // This adapter carries the UPDATE OR ABORT statement, so only a row that
                    // already has this id changes, and a DocumentDate with no matching row leaves
                    // the table as it was. updateDocument uses the INSERT OR REPLACE adapter
                    // instead and can add a row.
                    __updateAdapterOfDocumentDate.h(documentDate);
                    __db.A();
                    return null;
                } finally {
                    __db.i();
                }
            }
        });
    }

    @Override
    public o9.b_2 updatePages(final List<? extends PageData> pages) {
        return DocumentDao.PageDataHelper.insertPagesData(this, pages);
    }

    @Override
    public p_2<DocumentDate> getDocument(final String date) {
        final String _sql = "SELECT * FROM documentDates WHERE date == ? LIMIT 1";
        final m_2 _statement = m_2.d(_sql, 1);
        int _argIndex = 1;
        if (date == null) {
            _statement.S(_argIndex);
        } else {
            _statement.E(_argIndex, date);
        }
        return n0.n_2.a(new Callable<DocumentDate>() {
            @Override
            public DocumentDate call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDate = b_2.e(_cursor, "date");
                    final int _cursorIndexOfName = b_2.e(_cursor, "name");
                    final int _cursorIndexOfId = b_2.e(_cursor, "id");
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
                        // id is not a constructor parameter; it is set once the object exists.
                        _result = new DocumentDate(_tmpDate,_tmpName);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // An empty result throws f_2 carrying the SQL text instead of returning
                        // null. A null date binds NULL and `date == NULL` is never true, so a null
                        // date always ends here.
                        throw new f_2("Query returned empty result set: " + _statement.c());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.g();
            }
        });
    }

    @Override
    public p_2<List<PageData>> getPagesDataByDocumentDate(final String date) {
        // `index` is quoted because INDEX is an SQL keyword. Pages come back in ascending index
        // order, and pages with equal index values have no fixed order.
        final String _sql = "SELECT * from pageData WHERE date == ? ORDER BY `index` ASC";
        final m_2 _statement = m_2.d(_sql, 1);
        int _argIndex = 1;
        // A null date binds NULL, which matches no row, so the list comes back empty instead of
        // failing.
        if (date == null) {
            _statement.S(_argIndex);
        } else {
            _statement.E(_argIndex, date);
        }
        return n0.n_2.a(new Callable<List<PageData>>() {
            @Override
            public List<PageData> call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = b_2.e(_cursor, "id");
                    final int _cursorIndexOfType = b_2.e(_cursor, "type");
                    final int _cursorIndexOfUri = b_2.e(_cursor, "uri");
                    final int _cursorIndexOfSignatureId = b_2.e(_cursor, "signatureId");
                    final int _cursorIndexOfCropCorners = b_2.e(_cursor, "cropCorners");
                    final int _cursorIndexOfDetectionWidth = b_2.e(_cursor, "detectionWidth");
                    final int _cursorIndexOfDetectionHeight = b_2.e(_cursor, "detectionHeight");
                    final int _cursorIndexOfCornersByAutoDetection = b_2.e(_cursor, "cornersByAutoDetection");
                    final int _cursorIndexOfRotation = b_2.e(_cursor, "rotation");
                    final int _cursorIndexOfNewCameraFormatId = b_2.e(_cursor, "newCameraFormatId");
                    final int _cursorIndexOfFilterId = b_2.e(_cursor, "filterId");
                    final int _cursorIndexOfDate = b_2.e(_cursor, "date");
                    final int _cursorIndexOfIndex = b_2.e(_cursor, "index");
                    final int _cursorIndexOfIsCleanedUp = b_2.e(_cursor, "isCleanedUp");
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
                        // PageData is built from type and uri only. Every other column is copied
                        // in afterwards through public fields and setters.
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
                        // Any nonzero stored value reads as true, which matches the 1 or 0 written
                        // by the adapters.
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
                        // Same rule as cornersByAutoDetection: any nonzero value reads as true.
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
                _statement.g();
            }
        });
    }

    @Override
    public o9.b_2 updateDocument(final DocumentDate documentDate) {
        return o9.b_2.j(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.e();
                try {
                    // Uses the INSERT OR REPLACE adapter, so a new document is added and one with
                    // a clashing key is replaced. An id of 0 is stored as NULL.
                    __insertionAdapterOfDocumentDate.i(documentDate);
                    __db.A();
                    return null;
                } finally {
                    __db.i();
                }
            }
        });
    }

    @Override
    public p_2<Signature> getPageAnnotation(final int signatureID) {
        final String _sql = "SELECT * FROM signature WHERE signatureId == ?";
        final m_2 _statement = m_2.d(_sql, 1);
        int _argIndex = 1;
        // The filter is on the signatureId column, not on id.
        _statement.o0(_argIndex, signatureID);
        return n0.n_2.a(new Callable<Signature>() {
            @Override
            public Signature call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = b_2.e(_cursor, "id");
                    final int _cursorIndexOfSignatureId = b_2.e(_cursor, "signatureId");
                    final int _cursorIndexOfStrokes = b_2.e(_cursor, "strokes");
                    final int _cursorIndexOfBoundingBox = b_2.e(_cursor, "boundingBox");
                    final int _cursorIndexOfOriginalHeight = b_2.e(_cursor, "originalHeight");
                    final int _cursorIndexOfOriginalWidth = b_2.e(_cursor, "originalWidth");
                    final int _cursorIndexOfColor = b_2.e(_cursor, "color");
                    final int _cursorIndexOfThickness = b_2.e(_cursor, "thickness");
                    final int _cursorIndexOfSignatureUri = b_2.e(_cursor, "signatureUri");
                    final int _cursorIndexOfSignatureAbsoluteX = b_2.e(_cursor, "signatureAbsoluteX");
                    final int _cursorIndexOfSignatureAbsoluteY = b_2.e(_cursor, "signatureAbsoluteY");
                    final int _cursorIndexOfSignatureWidth = b_2.e(_cursor, "signatureWidth");
                    final int _cursorIndexOfSignatureHeight = b_2.e(_cursor, "signatureHeight");
                    final int _cursorIndexOfSignatureViewWidth = b_2.e(_cursor, "signatureViewWidth");
                    final int _cursorIndexOfSignatureViewHeight = b_2.e(_cursor, "signatureViewHeight");
                    final Signature _result;
                    if (_cursor.moveToFirst()) {
                        _result = new Signature();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final int _tmpSignatureId;
                        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
                        _result.setSignatureId(_tmpSignatureId);
                        final SparseArray<List<PointF>> _tmpStrokes;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfStrokes)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfStrokes);
                        }
                        _tmpStrokes = __strokesConverter.toStrokes(_tmp);
                        _result.setStrokes(_tmpStrokes);
                        final RectF _tmpBoundingBox;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfBoundingBox)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfBoundingBox);
                        }
                        _tmpBoundingBox = __boundingBoxConverter.toBoundingBox(_tmp_1);
                        _result.setBoundingBox(_tmpBoundingBox);
                        final int _tmpOriginalHeight;
                        _tmpOriginalHeight = _cursor.getInt(_cursorIndexOfOriginalHeight);
                        _result.setOriginalHeight(_tmpOriginalHeight);
                        final int _tmpOriginalWidth;
                        _tmpOriginalWidth = _cursor.getInt(_cursorIndexOfOriginalWidth);
                        _result.setOriginalWidth(_tmpOriginalWidth);
                        final int _tmpColor;
                        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                        _result.setColor(_tmpColor);
                        final int _tmpThickness;
                        _tmpThickness = _cursor.getInt(_cursorIndexOfThickness);
                        _result.setThickness(_tmpThickness);
                        final Uri _tmpSignatureUri;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfSignatureUri);
                        }
                        _tmpSignatureUri = __uriConverter.toUri(_tmp_2);
                        _result.setSignatureUri(_tmpSignatureUri);
                        final float _tmpSignatureAbsoluteX;
                        _tmpSignatureAbsoluteX = _cursor.getFloat(_cursorIndexOfSignatureAbsoluteX);
                        _result.setSignatureAbsoluteX(_tmpSignatureAbsoluteX);
                        final float _tmpSignatureAbsoluteY;
                        _tmpSignatureAbsoluteY = _cursor.getFloat(_cursorIndexOfSignatureAbsoluteY);
                        _result.setSignatureAbsoluteY(_tmpSignatureAbsoluteY);
                        final int _tmpSignatureWidth;
                        _tmpSignatureWidth = _cursor.getInt(_cursorIndexOfSignatureWidth);
                        _result.setSignatureWidth(_tmpSignatureWidth);
                        final int _tmpSignatureHeight;
                        _tmpSignatureHeight = _cursor.getInt(_cursorIndexOfSignatureHeight);
                        _result.setSignatureHeight(_tmpSignatureHeight);
                        final int _tmpSignatureViewWidth;
                        _tmpSignatureViewWidth = _cursor.getInt(_cursorIndexOfSignatureViewWidth);
                        _result.setSignatureViewWidth(_tmpSignatureViewWidth);
                        final int _tmpSignatureViewHeight;
                        _tmpSignatureViewHeight = _cursor.getInt(_cursorIndexOfSignatureViewHeight);
                        _result.setSignatureViewHeight(_tmpSignatureViewHeight);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // Only the first row is used. Several rows can share a signatureId and
                        // there is no ORDER BY, so which of them comes back is up to SQLite. No
                        // row at all throws f_2 instead of returning null.
                        throw new f_2("Query returned empty result set: " + _statement.c());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.g();
            }
        });
    }

    @Override
    public o9.b_2 insertPagesList2(final List<? extends PageData> pages) {
        return o9.b_2.j(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.e();
                try {
                    // All pages go through one e()/A()/i() bracket in the same order as
                    // insertSignatures. OR REPLACE lets a page with an existing id overwrite it,
                    // and id 0 goes in as NULL.
                    __insertionAdapterOfPageData.h(pages);
                    __db.A();
                    return null;
                } finally {
                    __db.i();
                }
            }
        });
    }

    // Removes the document date entries that have the given date.
    @Override
    public o9.b_2 deletePagesByDate(final String date) {
        return o9.b_2.j(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final n_2 _stmt = __preparedStmtOfDeleteDocumentDates.a();
                int _argIndex = 1;
                // A null date binds NULL, which matches nothing, so no row is removed. Only
                // documentDates is touched; pageData rows carrying this date stay.
                if (date == null) {
                    _stmt.S(_argIndex);
                } else {
                    _stmt.E(_argIndex, date);
                }
                // Parameters are bound before e(). The statement goes back through f() in finally
                // whether or not L() throws.
                __db.e();
                try {
                    _stmt.L();
                    __db.A();
                    return null;
                } finally {
                    __db.i();
                    __preparedStmtOfDeleteDocumentDates.f(_stmt);
                }
            }
        });
    }

    // Deletes the given pages.
    @Override
    public o9.b_2 updatePagesList(final List<? extends PageData> pages) {
        return o9.b_2.j(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.e();
                try {
                    // Pages are matched by id alone; an id with no row removes nothing. The
                    // e()/A()/i() order is the same as in insertSignatures.
                    __deletionAdapterOfPageData.i(pages);
                    __db.A();
                    return null;
                } finally {
                    __db.i();
                }
            }
        });
    }

    @Override
    public p_2<List<Signature>> getAllAnnotations() {
        // Ascending signatureId, so annotations sharing a signatureId sit next to each other.
        final String _sql = "SELECT * FROM signature ORDER BY signatureId ASC";
        final m_2 _statement = m_2.d(_sql, 0);
        return n0.n_2.a(new Callable<List<Signature>>() {
            @Override
            public List<Signature> call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = b_2.e(_cursor, "id");
                    final int _cursorIndexOfSignatureId = b_2.e(_cursor, "signatureId");
                    final int _cursorIndexOfStrokes = b_2.e(_cursor, "strokes");
                    final int _cursorIndexOfBoundingBox = b_2.e(_cursor, "boundingBox");
                    final int _cursorIndexOfOriginalHeight = b_2.e(_cursor, "originalHeight");
                    final int _cursorIndexOfOriginalWidth = b_2.e(_cursor, "originalWidth");
                    final int _cursorIndexOfColor = b_2.e(_cursor, "color");
                    final int _cursorIndexOfThickness = b_2.e(_cursor, "thickness");
                    final int _cursorIndexOfSignatureUri = b_2.e(_cursor, "signatureUri");
                    final int _cursorIndexOfSignatureAbsoluteX = b_2.e(_cursor, "signatureAbsoluteX");
                    final int _cursorIndexOfSignatureAbsoluteY = b_2.e(_cursor, "signatureAbsoluteY");
                    final int _cursorIndexOfSignatureWidth = b_2.e(_cursor, "signatureWidth");
                    final int _cursorIndexOfSignatureHeight = b_2.e(_cursor, "signatureHeight");
                    final int _cursorIndexOfSignatureViewWidth = b_2.e(_cursor, "signatureViewWidth");
                    final int _cursorIndexOfSignatureViewHeight = b_2.e(_cursor, "signatureViewHeight");
                    final List<Signature> _result = new ArrayList<Signature>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Signature _item;
                        _item = new Signature();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final int _tmpSignatureId;
                        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
                        _item.setSignatureId(_tmpSignatureId);
                        final SparseArray<List<PointF>> _tmpStrokes;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfStrokes)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfStrokes);
                        }
                        _tmpStrokes = __strokesConverter.toStrokes(_tmp);
                        _item.setStrokes(_tmpStrokes);
                        final RectF _tmpBoundingBox;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfBoundingBox)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfBoundingBox);
                        }
                        _tmpBoundingBox = __boundingBoxConverter.toBoundingBox(_tmp_1);
                        _item.setBoundingBox(_tmpBoundingBox);
                        final int _tmpOriginalHeight;
                        _tmpOriginalHeight = _cursor.getInt(_cursorIndexOfOriginalHeight);
                        _item.setOriginalHeight(_tmpOriginalHeight);
                        final int _tmpOriginalWidth;
                        _tmpOriginalWidth = _cursor.getInt(_cursorIndexOfOriginalWidth);
                        _item.setOriginalWidth(_tmpOriginalWidth);
                        final int _tmpColor;
                        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
                        _item.setColor(_tmpColor);
                        final int _tmpThickness;
                        _tmpThickness = _cursor.getInt(_cursorIndexOfThickness);
                        _item.setThickness(_tmpThickness);
                        final Uri _tmpSignatureUri;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfSignatureUri);
                        }
                        _tmpSignatureUri = __uriConverter.toUri(_tmp_2);
                        _item.setSignatureUri(_tmpSignatureUri);
                        final float _tmpSignatureAbsoluteX;
                        _tmpSignatureAbsoluteX = _cursor.getFloat(_cursorIndexOfSignatureAbsoluteX);
                        _item.setSignatureAbsoluteX(_tmpSignatureAbsoluteX);
                        final float _tmpSignatureAbsoluteY;
                        _tmpSignatureAbsoluteY = _cursor.getFloat(_cursorIndexOfSignatureAbsoluteY);
                        _item.setSignatureAbsoluteY(_tmpSignatureAbsoluteY);
                        final int _tmpSignatureWidth;
                        _tmpSignatureWidth = _cursor.getInt(_cursorIndexOfSignatureWidth);
                        _item.setSignatureWidth(_tmpSignatureWidth);
                        final int _tmpSignatureHeight;
                        _tmpSignatureHeight = _cursor.getInt(_cursorIndexOfSignatureHeight);
                        _item.setSignatureHeight(_tmpSignatureHeight);
                        final int _tmpSignatureViewWidth;
                        _tmpSignatureViewWidth = _cursor.getInt(_cursorIndexOfSignatureViewWidth);
                        _item.setSignatureViewWidth(_tmpSignatureViewWidth);
                        final int _tmpSignatureViewHeight;
                        _tmpSignatureViewHeight = _cursor.getInt(_cursorIndexOfSignatureViewHeight);
                        _item.setSignatureViewHeight(_tmpSignatureViewHeight);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.g();
            }
        });
    }

    @Override
    public p_2<List<DocumentDate>> getAllDocuments() {
        // Highest id first.
        final String _sql = "SELECT * from documentDates ORDER BY id DESC";
        final m_2 _statement = m_2.d(_sql, 0);
        return n0.n_2.a(new Callable<List<DocumentDate>>() {
            @Override
            public List<DocumentDate> call() throws Exception {
                final Cursor _cursor = c_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDate = b_2.e(_cursor, "date");
                    final int _cursorIndexOfName = b_2.e(_cursor, "name");
                    final int _cursorIndexOfId = b_2.e(_cursor, "id");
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
                        // As in getDocument, id is set after construction instead of being passed
                        // to the constructor.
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
                _statement.g();
            }
        });
    }

    @Override
    public o9.b_2 saveAnnotation(final Signature signature) {
        return o9.b_2.j(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.e();
                try {
                    // The adapter's INSERT OR REPLACE has no nullif, so saving a Signature whose
                    // id already exists overwrites that row, and this includes an id of 0.
                    __insertionAdapterOfSignature.i(signature);
                    __db.A();
                    return null;
                } finally {
                    __db.i();
                }
            }
        });
    }
}
