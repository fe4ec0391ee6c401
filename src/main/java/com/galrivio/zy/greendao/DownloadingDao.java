/*
 * Maps Downloading objects to rows of the DOWNLOADING table for greenDAO. createTable and
 * dropTable manage the schema; bindValues writes the thirteen fields to statement slots 1 to 13,
 * and readEntity reads them back from cursor columns offset to offset+12 in the same order. The
 * key is the MD5 text column, the sixth, so readKey, getKey and updateKeyAfterInsert all work from
 * md5 and never from the SQLite row id. Property ordinals, column order, binding slots and cursor
 * offsets must match; changing one field means changing all four.
 */
package com.galrivio.zy.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galrivio.zy.greendao.model.Downloading;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "DOWNLOADING", in the shape greenDAO generates. */
public class DownloadingDao extends AbstractDao<Downloading, String> {

  public static final String TABLENAME = "DOWNLOADING";

  /** Properties of entity Downloading; DaoConfig reads them by reflection. */
  public static class Properties {
    public final static Property Url = new Property(0, String.class, "url", false, "URL");
    public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
    public final static Property ThumbUrl = new Property(2, String.class, "thumbUrl", false, "THUMB_URL");
    public final static Property ThumbPath = new Property(3, String.class, "thumbPath", false, "THUMB_PATH");
    public final static Property Path = new Property(4, String.class, "path", false, "PATH");
    /**
     * Ordinal 5 with the primary-key flag: the key is the sixth column, not the first, so readKey
     * looks at offset+5.
     */
    public final static Property Md5 = new Property(5, String.class, "md5", true, "MD5");
    public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
    public final static Property TaskId = new Property(7, int.class, "taskId", false, "TASK_ID");
    public final static Property Size = new Property(8, long.class, "size", false, "SIZE");
    public final static Property Downloaded = new Property(9, long.class, "downloaded", false, "DOWNLOADED");
    /**
     * A double kept in a REAL column, the only non-integer number in the table.
     */
    public final static Property Speed = new Property(10, double.class, "speed", false, "SPEED");
    /**
     * A boolean kept in an INTEGER column as 1 or 0; see bindValues and readEntity.
     */
    public final static Property Paused = new Property(11, boolean.class, "paused", false, "PAUSED");
    public final static Property Uid = new Property(12, String.class, "uid", false, "UID");
  }

  public DownloadingDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // With ifNotExists false, running this on a database that already has the table fails.
    db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADING\" (" + //
        "\"URL\" TEXT," + // 0: url
        "\"FILE_NAME\" TEXT," + // 1: fileName
        "\"THUMB_URL\" TEXT," + // 2: thumbUrl
        "\"THUMB_PATH\" TEXT," + // 3: thumbPath
        "\"PATH\" TEXT," + // 4: path
        "\"MD5\" TEXT PRIMARY KEY NOT NULL ," + // 5: md5
        "\"TYPE\" INTEGER NOT NULL ," + // 6: type
        "\"TASK_ID\" INTEGER NOT NULL ," + // 7: taskId
        "\"SIZE\" INTEGER NOT NULL ," + // 8: size
        "\"DOWNLOADED\" INTEGER NOT NULL ," + // 9: downloaded
        "\"SPEED\" REAL NOT NULL ," + // 10: speed
        "\"PAUSED\" INTEGER NOT NULL ," + // 11: paused
        "\"UID\" TEXT);"); // 12: uid
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOADING\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, Downloading entity) {
    // Cleared first since statements are reused and bindString leaves null fields unbound; without
    // this a null thumbUrl, say, would keep the value bound for the previous entity.
    stmt.clearBindings();
    bindString(stmt, 1, entity.getUrl());
    bindString(stmt, 2, entity.getFileName());
    bindString(stmt, 3, entity.getThumbUrl());
    bindString(stmt, 4, entity.getThumbPath());
    bindString(stmt, 5, entity.getPath());
    bindString(stmt, 6, entity.getMd5());
    stmt.bindLong(7, entity.getType());
    stmt.bindLong(8, entity.getTaskId());
    stmt.bindLong(9, entity.getSize());
    stmt.bindLong(10, entity.getDownloaded());
    stmt.bindDouble(11, entity.getSpeed());
    stmt.bindLong(12, entity.getPaused() ? 1L : 0L);
    bindString(stmt, 13, entity.getUid());
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, Downloading entity) {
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
    // offset shifts every column when the entity sits inside a wider row; with offset 3, md5 is
    // read from cursor column 8.
    return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
  }

  @Override
  public Downloading readEntity(Cursor cursor, int offset) {
    Downloading entity = new Downloading();
    readEntity(cursor, entity, offset);
    return entity;
  }

  @Override
  public void readEntity(Cursor cursor, Downloading entity, int offset) {
    entity.setUrl(cursor.isNull(offset) ? null : cursor.getString(offset));
    entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setThumbUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setThumbPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setMd5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    entity.setType(cursor.getInt(offset + 6));
    entity.setTaskId(cursor.getInt(offset + 7));
    entity.setSize(cursor.getLong(offset + 8));
    entity.setDownloaded(cursor.getLong(offset + 9));
    entity.setSpeed(cursor.getDouble(offset + 10));
    // Any non-zero stored value reads back as true, so a row holding 1 or any other non-zero
    // number counts as paused.
    entity.setPaused(cursor.getShort(offset + 11) != 0);
    entity.setUid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
  }

  @Override
  protected final String updateKeyAfterInsert(Downloading entity, long rowId) {
    // The row id is dropped and md5 stays the key, so md5 must be set before insert, as the column
    // is NOT NULL.
    return entity.getMd5();
  }

  @Override
  public String getKey(Downloading entity) {
    // A null entity gives a null key rather than an exception.
    return entity != null ? entity.getMd5() : null;
  }

  @Override
  public boolean hasKey(Downloading entity) {
    // Needs a non-null entity; true once md5 is set, whether or not the row exists.
    return entity.getMd5() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
