/*
 * Maps Cache objects to rows of the CACHE table for greenDAO. createTable and dropTable manage the
 * schema; bindValues writes the eight fields to statement slots 1 to 8, and readEntity reads them
 * back from cursor columns offset to offset+7 in the same order. The key is the MD5 text column,
 * so every key method works from md5 and never from the SQLite row id. Property ordinals, column
 * order, binding slots and cursor offsets must match; moving one field means changing all four.
 */
package com.galrivio.zy.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galrivio.zy.greendao.model.Cache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "CACHE", in the shape greenDAO generates. */
public class CacheDao extends AbstractDao<Cache, String> {

  public static final String TABLENAME = "CACHE";

  /** Properties of entity Cache; DaoConfig reads them by reflection. */
  public static class Properties {
    public final static Property FileName = new Property(0, String.class, "fileName", false, "FILE_NAME");
    /**
     * The true flag marks md5 as the primary key; ordinal 1 is the column readKey looks at.
     */
    public final static Property Md5 = new Property(1, String.class, "md5", true, "MD5");
    public final static Property Path = new Property(2, String.class, "path", false, "PATH");
    public final static Property ThumbPath = new Property(3, String.class, "thumbPath", false, "THUMB_PATH");
    /**
     * Primitive fields map to NOT NULL columns and are read back without an isNull check.
     */
    public final static Property Size = new Property(4, long.class, "size", false, "SIZE");
    public final static Property Date = new Property(5, long.class, "date", false, "DATE");
    public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
    public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
  }

  public CacheDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists false, running this on a database that already has the table fails.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "\"CACHE\" (" + //
        "\"FILE_NAME\" TEXT," + // 0: fileName
        "\"MD5\" TEXT PRIMARY KEY NOT NULL ," + // 1: md5
        "\"PATH\" TEXT," + // 2: path
        "\"THUMB_PATH\" TEXT," + // 3: thumbPath
        "\"SIZE\" INTEGER NOT NULL ," + // 4: size
        "\"DATE\" INTEGER NOT NULL ," + // 5: date
        "\"TYPE\" INTEGER NOT NULL ," + // 6: type
        "\"UID\" TEXT);"); // 7: uid
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, Cache entity) {
    // Cleared first since statements are reused and bindString leaves null fields unbound; without
    // this a null path would keep the value bound for the previous entity.
    stmt.clearBindings();
    bindString(stmt, 1, entity.getFileName());
    bindString(stmt, 2, entity.getMd5());
    bindString(stmt, 3, entity.getPath());
    bindString(stmt, 4, entity.getThumbPath());
    stmt.bindLong(5, entity.getSize());
    stmt.bindLong(6, entity.getDate());
    stmt.bindLong(7, entity.getType());
    bindString(stmt, 8, entity.getUid());
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, Cache entity) {
    bindValues(new StandardDatabaseStatement(stmt), entity);
  }

  /** A null value stays unbound, so the column is NULL. */
  private static void bindString(DatabaseStatement stmt, int index, String value) {
    if (value != null) {
      stmt.bindString(index, value);
    }
  }

  @Override
  public String readKey(Cursor cursor, int offset) {
    // offset shifts every column when the entity sits inside a wider row; with offset 2, md5 is
    // read from cursor column 3.
    return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
  }

  @Override
  public Cache readEntity(Cursor cursor, int offset) {
    Cache entity = new Cache();
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, Cache entity, int offset) {
    entity.setFileName(cursor.isNull(offset) ? null : cursor.getString(offset));
    entity.setMd5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setThumbPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setSize(cursor.getLong(offset + 4));
    entity.setDate(cursor.getLong(offset + 5));
    entity.setType(cursor.getInt(offset + 6));
    entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
  }

  @Override
  protected final String updateKeyAfterInsert(Cache entity, long rowId) {
    // The row id is dropped and md5 stays the key, so md5 must be set before insert, as the column
    // is NOT NULL.
    return entity.getMd5();
  }

  @Override
  public String getKey(Cache entity) {
    // A null entity gives a null key rather than an exception.
    return entity != null ? entity.getMd5() : null;
  }

  @Override
  public boolean hasKey(Cache entity) {
    // Needs a non-null entity; true once md5 is set, whether or not the row exists.
    return entity.getMd5() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
