/*
 * Implements TempDocDatabase on top of Room: it defines the pageData and signatureData tables,
 * checks an opened file against that schema, and hands out the DAO. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and validates the tables, and opens the file named
 * in the configuration. Because of this, the two TempDocDatabase instances with different names
 * each get their own file. createInvalidationTracker registers both tables so that observers are
 * told of writes to them, and clearAllTables empties both. pageDao lazily creates one
 * RoomPageDataRepository per database instance.
 */
package com.dratavo.norvezo.temporarydatabase;

import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.data.PageDataRepository;
import app.data.RoomPageDataRepository;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TempDocDatabase_Impl extends TempDocDatabase {
  // Volatile for the double-checked creation in pageDao; null until the first call.
  private volatile PageDataRepository _pageDao;

  // Both deletes share one transaction, so either both tables are emptied or, if a delete throws,
  // neither is.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pageData`");
      _db.execSQL("DELETE FROM `signatureData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the log back into the main file before VACUUM rebuilds that
      // file to reclaim the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller had already
      // opened one around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no FTS shadow tables and no views, so only the two tables named below are
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pageData","signatureData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is the schema version. The two strings after the delegate are the identity hash, which
    // must match the row written to room_master_table in createAllTables, and the legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // pageData rows are keyed by an auto-incremented id; primitive columns are NOT NULL, while
        // the text columns uri, cropCorners and date accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pageData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `uri` TEXT, `signatureId` INTEGER NOT NULL, `cropCorners` TEXT, `detectionWidth` INTEGER NOT NULL, `detectionHeight` INTEGER NOT NULL, `cornersByAutoDetection` INTEGER NOT NULL, `rotation` INTEGER NOT NULL, `newCameraFormatId` INTEGER NOT NULL, `filterId` INTEGER NOT NULL, `date` TEXT, `index` INTEGER NOT NULL, `isCleanedUp` INTEGER NOT NULL)");
        // signatureData is keyed by its text id and tied to pages only through the value in
        // pageDataId. No foreign key is declared, so SQLite neither checks nor cascades that link.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `signatureData` (`signatureDataId` TEXT NOT NULL, `absoluteX` REAL NOT NULL, `absoluteY` REAL NOT NULL, `uri` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `viewWidth` INTEGER NOT NULL, `viewHeight` INTEGER NOT NULL, `pageDataId` INTEGER NOT NULL, `signatureId` INTEGER NOT NULL, `touchX` REAL NOT NULL, `touchY` REAL NOT NULL, `polygonViewId` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`signatureDataId`))");
        // Room reads this single row with id 42 on open and compares its hash with the expected
        // identity hash to detect a schema mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9a562aad959247d2cfebfc1e9e01a3e6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when Room rebuilds the database destructively; callbacks are told only after both
        // tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `pageData`");
        _db.execSQL("DROP TABLE IF EXISTS `signatureData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Storing the handle and starting the invalidation tracker come before the user callbacks,
        // so a callback that queries sees a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, SQL type, whether it is NOT NULL, its position in the
        // primary key (1 for id, 0 for the rest) and its default value. The expected table must
        // match what TableInfo.read finds column by column, along with the empty foreign-key and
        // index sets.
        final HashMap<String, TableInfo.Column> _columnsPageData = new HashMap<String, TableInfo.Column>(14);
        _columnsPageData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("signatureId", new TableInfo.Column("signatureId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("cropCorners", new TableInfo.Column("cropCorners", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("detectionWidth", new TableInfo.Column("detectionWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("detectionHeight", new TableInfo.Column("detectionHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("cornersByAutoDetection", new TableInfo.Column("cornersByAutoDetection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("rotation", new TableInfo.Column("rotation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("newCameraFormatId", new TableInfo.Column("newCameraFormatId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("filterId", new TableInfo.Column("filterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPageData.put("isCleanedUp", new TableInfo.Column("isCleanedUp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPageData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPageData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPageData = new TableInfo("pageData", _columnsPageData, _foreignKeysPageData, _indicesPageData);
        final TableInfo _existingPageData = TableInfo.read(_db, "pageData");
        // A mismatch returns false with both table descriptions, and Room then refuses to open the
        // database rather than use a file with a different shape.
        if (! _infoPageData.equals(_existingPageData)) {
          return new RoomOpenHelper.ValidationResult(false, "pageData(com.dratavo.norvezo.model.entity.PageData).\n"
                  + " Expected:\n" + _infoPageData + "\n"
                  + " Found:\n" + _existingPageData);
        }
        // Same check for signatureData, where signatureDataId is the only key column.
        final HashMap<String, TableInfo.Column> _columnsSignatureData = new HashMap<String, TableInfo.Column>(14);
        _columnsSignatureData.put("signatureDataId", new TableInfo.Column("signatureDataId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("absoluteX", new TableInfo.Column("absoluteX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("absoluteY", new TableInfo.Column("absoluteY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("viewWidth", new TableInfo.Column("viewWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("viewHeight", new TableInfo.Column("viewHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("pageDataId", new TableInfo.Column("pageDataId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("signatureId", new TableInfo.Column("signatureId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("touchX", new TableInfo.Column("touchX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("touchY", new TableInfo.Column("touchY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("polygonViewId", new TableInfo.Column("polygonViewId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureData.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSignatureData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSignatureData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSignatureData = new TableInfo("signatureData", _columnsSignatureData, _foreignKeysSignatureData, _indicesSignatureData);
        final TableInfo _existingSignatureData = TableInfo.read(_db, "signatureData");
        if (! _infoSignatureData.equals(_existingSignatureData)) {
          return new RoomOpenHelper.ValidationResult(false, "signatureData(com.dratavo.norvezo.activity.signature.SignatureData).\n"
                  + " Expected:\n" + _infoSignatureData + "\n"
                  + " Found:\n" + _existingSignatureData);
        }
        // Both tables matched the expected schema.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9a562aad959247d2cfebfc1e9e01a3e6", "5bc4d3d68dbe1cacbe748a7bbe41f692");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the Room builder creates the helper, and the name set above is the file
    // name given to Room.databaseBuilder.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so the list is empty.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // With no auto-migrations there are no specs to supply, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<>();
    return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // Maps the DAO class to the converter classes its implementation reports needing.
    _typeConvertersMap.put(PageDataRepository.class, RoomPageDataRepository.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PageDataRepository pageDao() {
    if (_pageDao != null) {
      return _pageDao;
    } else {
      synchronized(this) {
        if(_pageDao == null) {
          _pageDao = new RoomPageDataRepository(this);
        }
        return _pageDao;
      }
    }
  }
}
