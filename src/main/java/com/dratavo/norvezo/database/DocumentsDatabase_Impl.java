/*
 * Implements a Room database over four tables (pageData, documentDates, signature, signatureData)
 * and hands out the one DocumentDao bound to it. createOpenHelper wraps a RoomOpenHelper delegate
 * at schema version 6 that creates, drops, opens and validates those tables. When the database
 * opens, the delegate records the connection and starts the invalidation tracker before any
 * registered callbacks run. The same four table names appear in clearAllTables,
 * createInvalidationTracker, createAllTables, dropAllTables and onValidateSchema, so adding,
 * renaming or removing a table means updating every one of those places.
 */
package com.dratavo.norvezo.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.DocumentDaoImpl;
import app.dao.DocumentDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The unchecked warnings are suppressed for the whole class, so a raw-type mistake added here will
 * not be flagged.
 */
@SuppressWarnings("unchecked")
public final class DocumentsDatabase_Impl extends DocumentsDatabase {
  /**
   * Holds the lazily built DAO; volatile is what lets the lock-free read in getDocumentDao see a
   * fully constructed instance from another thread.
   */
  private volatile DocumentDao documentDao;

  @Override
  public DocumentDao getDocumentDao() {
    // Fast path without locking once the DAO exists, so repeated calls cost only a volatile read.
    if (this.documentDao != null) {
      return this.documentDao;
    }
    synchronized(this) {
      // Checks again under the lock so that two threads that both saw null on the fast path still
      // create only one DocumentDaoImpl.
      if(this.documentDao == null) {
        this.documentDao = new DocumentDaoImpl(this);
      }
      return this.documentDao;
    }
  }

  @Override
  public void clearAllTables() {
    // Checks the calling thread before any SQL runs, since deleting every row can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or none is; no
      // foreign keys are declared, so the delete order carries no constraint.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pageData`");
      _db.execSQL("DELETE FROM `documentDates`");
      _db.execSQL("DELETE FROM `signature`");
      _db.execSQL("DELETE FROM `signatureData`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally rolls back the deletes if any statement threw before
      // setTransactionSuccessful.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when the caller already holds an outer
      // transaction the rows are deleted but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views exist here, so both maps stay empty and only the four named
    // tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pageData","documentDates","signature","signatureData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version that RoomOpenHelper compares with the version stored in the file
    // to decide between create, migrate and plain open; the two hash strings passed after this
    // delegate identify the schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `index` is quoted with backticks because it is an SQL keyword; id is the only
        // AUTOINCREMENT key, and uri, cropCorners and date are the only nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pageData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `uri` TEXT, `signatureId` INTEGER NOT NULL, `cropCorners` TEXT, `detectionWidth` INTEGER NOT NULL, `detectionHeight` INTEGER NOT NULL, `cornersByAutoDetection` INTEGER NOT NULL, `rotation` INTEGER NOT NULL, `newCameraFormatId` INTEGER NOT NULL, `filterId` INTEGER NOT NULL, `date` TEXT, `index` INTEGER NOT NULL, `isCleanedUp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `documentDates` (`date` TEXT NOT NULL, `name` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The primary key here is signatureId, not id, so id is an ordinary NOT NULL column and
        // may repeat across rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `signature` (`id` INTEGER NOT NULL, `signatureId` INTEGER NOT NULL, `strokes` TEXT NOT NULL, `boundingBox` TEXT, `originalHeight` INTEGER NOT NULL, `originalWidth` INTEGER NOT NULL, `color` INTEGER NOT NULL, `thickness` INTEGER NOT NULL, `signatureUri` TEXT, `signatureAbsoluteX` REAL NOT NULL, `signatureAbsoluteY` REAL NOT NULL, `signatureWidth` INTEGER NOT NULL, `signatureHeight` INTEGER NOT NULL, `signatureViewWidth` INTEGER NOT NULL, `signatureViewHeight` INTEGER NOT NULL, PRIMARY KEY(`signatureId`))");
        // The key is a TEXT column, so rows are identified by a string rather than an assigned
        // integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `signatureData` (`signatureDataId` TEXT NOT NULL, `absoluteX` REAL NOT NULL, `absoluteY` REAL NOT NULL, `uri` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `viewWidth` INTEGER NOT NULL, `viewHeight` INTEGER NOT NULL, `pageDataId` INTEGER NOT NULL, `signatureId` INTEGER NOT NULL, `touchX` REAL NOT NULL, `touchY` REAL NOT NULL, `polygonViewId` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`signatureDataId`))");
        // Room keeps a single row with id 42 holding the identity hash; on open that stored value
        // is compared with the first hash given to RoomOpenHelper, and a mismatch stops the open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2f648eb0efaf4b207692ce41e8051ad6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped; room_master_table stays and is rewritten by
        // createAllTables afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `pageData`");
        _db.execSQL("DROP TABLE IF EXISTS `documentDates`");
        _db.execSQL("DROP TABLE IF EXISTS `signature`");
        _db.execSQL("DROP TABLE IF EXISTS `signatureData`");
        // mCallbacks is null when no callbacks were registered, so the loop is skipped in that
        // case.
        if (DocumentsDatabase_Impl.this.mCallbacks != null) {
          int _size = DocumentsDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DocumentsDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Tables are already in place when this runs, so callbacks here see the empty schema.
        if (DocumentsDatabase_Impl.this.mCallbacks != null) {
          int _size = DocumentsDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DocumentsDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first so the invalidation tracker and the callbacks that follow
        // can use it.
        DocumentsDatabase_Impl.this.mDatabase = _db;
        DocumentsDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (DocumentsDatabase_Impl.this.mCallbacks != null) {
          int _size = DocumentsDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DocumentsDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Runs once migrations have finished and lets DBUtil drop any FTS synchronisation triggers
        // left in the file.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each TableInfo.Column takes name, type affinity, notNull, primary-key position, default
        // value and creation source; a position of 1 marks the single key column and 0 means not
        // part of the key, so pageData id is (true, 1) and uri is (false, 0).
        final HashMap<String, TableInfo.Column> _columnsPageData = new HashMap<String, TableInfo.Column>(14);
        _columnsPageData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPageData.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, 1));
        _columnsPageData.put("signatureId", new TableInfo.Column("signatureId", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("cropCorners", new TableInfo.Column("cropCorners", "TEXT", false, 0, null, 1));
        _columnsPageData.put("detectionWidth", new TableInfo.Column("detectionWidth", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("detectionHeight", new TableInfo.Column("detectionHeight", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("cornersByAutoDetection", new TableInfo.Column("cornersByAutoDetection", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("rotation", new TableInfo.Column("rotation", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("newCameraFormatId", new TableInfo.Column("newCameraFormatId", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("filterId", new TableInfo.Column("filterId", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        _columnsPageData.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, 1));
        _columnsPageData.put("isCleanedUp", new TableInfo.Column("isCleanedUp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPageData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPageData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPageData = new TableInfo("pageData", _columnsPageData, _foreignKeysPageData, _indicesPageData);
        // Reads the columns, foreign keys and indices that actually exist in the open file for
        // this table.
        final TableInfo _existingPageData = TableInfo.read(_db, "pageData");
        // Equality covers columns, foreign keys and indices, so a changed type, nullability or key
        // position all fail validation and the message lists both versions.
        if (!_infoPageData.equals(_existingPageData)) {
          return new RoomOpenHelper.ValidationResult(false, "pageData(com.dratavo.norvezo.model.entity.PageData).\n"
                  + " Expected:\n" + _infoPageData + "\n"
                  + " Found:\n" + _existingPageData);
        }
        // documentDates is checked only after pageData passed, because each failing table returns
        // at once.
        final HashMap<String, TableInfo.Column> _columnsDocumentDates = new HashMap<String, TableInfo.Column>(3);
        _columnsDocumentDates.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsDocumentDates.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsDocumentDates.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentDates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentDates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentDates = new TableInfo("documentDates", _columnsDocumentDates, _foreignKeysDocumentDates, _indicesDocumentDates);
        final TableInfo _existingDocumentDates = TableInfo.read(_db, "documentDates");
        if (!_infoDocumentDates.equals(_existingDocumentDates)) {
          return new RoomOpenHelper.ValidationResult(false, "documentDates(com.dratavo.norvezo.database.DocumentDate).\n"
                  + " Expected:\n" + _infoDocumentDates + "\n"
                  + " Found:\n" + _existingDocumentDates);
        }
        // signatureId carries key position 1 here, matching PRIMARY KEY(`signatureId`) in the
        // CREATE statement rather than the id column.
        final HashMap<String, TableInfo.Column> _columnsSignature = new HashMap<String, TableInfo.Column>(15);
        _columnsSignature.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsSignature.put("signatureId", new TableInfo.Column("signatureId", "INTEGER", true, 1, null, 1));
        _columnsSignature.put("strokes", new TableInfo.Column("strokes", "TEXT", true, 0, null, 1));
        _columnsSignature.put("boundingBox", new TableInfo.Column("boundingBox", "TEXT", false, 0, null, 1));
        _columnsSignature.put("originalHeight", new TableInfo.Column("originalHeight", "INTEGER", true, 0, null, 1));
        _columnsSignature.put("originalWidth", new TableInfo.Column("originalWidth", "INTEGER", true, 0, null, 1));
        _columnsSignature.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
        _columnsSignature.put("thickness", new TableInfo.Column("thickness", "INTEGER", true, 0, null, 1));
        _columnsSignature.put("signatureUri", new TableInfo.Column("signatureUri", "TEXT", false, 0, null, 1));
        _columnsSignature.put("signatureAbsoluteX", new TableInfo.Column("signatureAbsoluteX", "REAL", true, 0, null, 1));
        _columnsSignature.put("signatureAbsoluteY", new TableInfo.Column("signatureAbsoluteY", "REAL", true, 0, null, 1));
        _columnsSignature.put("signatureWidth", new TableInfo.Column("signatureWidth", "INTEGER", true, 0, null, 1));
        _columnsSignature.put("signatureHeight", new TableInfo.Column("signatureHeight", "INTEGER", true, 0, null, 1));
        _columnsSignature.put("signatureViewWidth", new TableInfo.Column("signatureViewWidth", "INTEGER", true, 0, null, 1));
        _columnsSignature.put("signatureViewHeight", new TableInfo.Column("signatureViewHeight", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSignature = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSignature = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSignature = new TableInfo("signature", _columnsSignature, _foreignKeysSignature, _indicesSignature);
        final TableInfo _existingSignature = TableInfo.read(_db, "signature");
        if (!_infoSignature.equals(_existingSignature)) {
          return new RoomOpenHelper.ValidationResult(false, "signature(com.dratavo.norvezo.database.Signature).\n"
                  + " Expected:\n" + _infoSignature + "\n"
                  + " Found:\n" + _existingSignature);
        }
        // signatureDataId is a TEXT column at key position 1, consistent with its CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsSignatureData = new HashMap<String, TableInfo.Column>(14);
        _columnsSignatureData.put("signatureDataId", new TableInfo.Column("signatureDataId", "TEXT", true, 1, null, 1));
        _columnsSignatureData.put("absoluteX", new TableInfo.Column("absoluteX", "REAL", true, 0, null, 1));
        _columnsSignatureData.put("absoluteY", new TableInfo.Column("absoluteY", "REAL", true, 0, null, 1));
        _columnsSignatureData.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, 1));
        _columnsSignatureData.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsSignatureData.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        _columnsSignatureData.put("viewWidth", new TableInfo.Column("viewWidth", "INTEGER", true, 0, null, 1));
        _columnsSignatureData.put("viewHeight", new TableInfo.Column("viewHeight", "INTEGER", true, 0, null, 1));
        _columnsSignatureData.put("pageDataId", new TableInfo.Column("pageDataId", "INTEGER", true, 0, null, 1));
        _columnsSignatureData.put("signatureId", new TableInfo.Column("signatureId", "INTEGER", true, 0, null, 1));
        _columnsSignatureData.put("touchX", new TableInfo.Column("touchX", "REAL", true, 0, null, 1));
        _columnsSignatureData.put("touchY", new TableInfo.Column("touchY", "REAL", true, 0, null, 1));
        _columnsSignatureData.put("polygonViewId", new TableInfo.Column("polygonViewId", "INTEGER", true, 0, null, 1));
        _columnsSignatureData.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSignatureData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSignatureData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSignatureData = new TableInfo("signatureData", _columnsSignatureData, _foreignKeysSignatureData, _indicesSignatureData);
        final TableInfo _existingSignatureData = TableInfo.read(_db, "signatureData");
        if (!_infoSignatureData.equals(_existingSignatureData)) {
          return new RoomOpenHelper.ValidationResult(false, "signatureData(com.dratavo.norvezo.activity.signature.SignatureData).\n"
                  + " Expected:\n" + _infoSignatureData + "\n"
                  + " Found:\n" + _existingSignatureData);
        }
        // Reached only when all four tables matched; the null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2f648eb0efaf4b207692ce41e8051ad6", "b46731eee48a0a59c95ab3e32a22dcf9");
    // The helper configuration takes the database name and this RoomOpenHelper as its callback, so
    // every create, open and migrate event passes through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory carried in the Room configuration decides which SQLite open helper
    // implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so the list is empty and upgrades rely on migrations
    // supplied through the configuration or on destructive migration.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // With no automatic migrations there are no specs to require, so the set stays empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converter classes DocumentDaoImpl reports it needs, so the
    // database can check that each of them was provided.
    _typeConvertersMap.put(DocumentDao.class, DocumentDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
