/*
 * Defines the SQLite schema that keeps one record per source raw contact and destination account
 * describing the state of a contact copy, and exposes the column names other classes use to query
 * it. onCreate builds the copied_contacts table and then its indexes through createIndexes, which
 * formats each CREATE INDEX statement with createIndex. onUpgrade discards the table and rebuilds
 * it, so any schema version change loses all stored copy state.
 */
package app.sync.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database utility for managing store of contact copy operations.
 */
public class ContactCopyDbHelper extends SQLiteOpenHelper {

  /**
   * Single table holding the copy records; CopiedContactStore reads and writes it through these
   * constants.
   */
  public static final String TABLE_COPIED_CONTACTS = "copied_contacts";

  /**
   * Column names shared with callers; src_* columns describe the raw contact being copied and
   * dest_* columns the raw contact linked or created in the destination account.
   */
  public static final String FIELD_ID = "_id";
  public static final String FIELD_SRC_RAW_ID = "src_raw_id";
  public static final String FIELD_SRC_CONTACT_ID = "src_contact_id";
  public static final String FIELD_SRC_RAW_VERSION = "src_raw_version";
  public static final String FIELD_SRC_ACCOUNT_NAME = "src_account_name";
  public static final String FIELD_SRC_ACCOUNT_TYPE = "src_account_type";
  public static final String FIELD_DEST_RAW_ID = "dest_raw_id";
  public static final String FIELD_DEST_RAW_VERSION = "dest_raw_version";
  public static final String FIELD_DEST_ACCOUNT_NAME = "dest_account_name";
  public static final String FIELD_DEST_ACCOUNT_TYPE = "dest_account_type";
  public static final String FIELD_MERGE_ID = "merge_id";
  /**
   * Flags are stored as integers; copied defaults to 0 when a row is inserted without it, so new
   * rows start out pending.
   */
  public static final String FIELD_COPIED = "copied";
  public static final String FIELD_INITIAL_SYNC = "initial_sync";
  public static final String FIELD_SHOULD_MERGE = "should_merge";
  public static final String FIELD_OVERRIDE_PHOTO = "override_photo";

  public ContactCopyDbHelper(Context context) {
    // Database file name and schema version 1; raising the version triggers onUpgrade, which drops
    // existing data.
    super(context, "contact_utils_db", null /* use default factory */, 1/* version */);
  }

  /**
   * Joins the table and every column with underscores to name the index, e.g. (copied_contacts,
   * copied, initial_sync) gives CREATE INDEX copied_contacts_copied_initial_sync_idx ON
   * copied_contacts (copied, initial_sync);. At least one column is required, since columns[0] is
   * read unconditionally.
   */
  private static final String createIndex(String table, String... columns) {
    StringBuffer buff = new StringBuffer();

    buff.append("CREATE INDEX ");
    buff.append(table);
    buff.append("_");

    for (int i = 0; i < columns.length; i++) {
      buff.append(columns[i]);
      buff.append("_");
    }

    buff.append("idx ON ");
    buff.append(table);
    buff.append(" (");

    buff.append(columns[0]);

    for (int i = 1; i < columns.length; i++) {
      buff.append(", ");
      buff.append(columns[i]);
    }

    buff.append(");");

    return buff.toString();
  }

  /**
   * Must run after the table exists, since every index targets copied_contacts.
   */
  private void createIndexes(SQLiteDatabase db) {
    // destination raw ID index
    db.execSQL(createIndex("copied_contacts", new String[]{FIELD_DEST_RAW_ID}));
    // destination account index (filter results by destination account information)
    db.execSQL(createIndex("copied_contacts", FIELD_DEST_ACCOUNT_NAME, FIELD_DEST_ACCOUNT_TYPE));
    // multi-column index for source and destination account
    db.execSQL(createIndex("copied_contacts", FIELD_DEST_ACCOUNT_NAME, FIELD_SRC_ACCOUNT_NAME, FIELD_DEST_ACCOUNT_TYPE));
    // indexes for lookups by 'copied' status
    db.execSQL(createIndex("copied_contacts", new String[]{FIELD_COPIED, FIELD_INITIAL_SYNC}));
    // index for quick filtering on copied status
    db.execSQL(createIndex("copied_contacts", new String[]{FIELD_COPIED}));
    // copied status, merge ID and destination account index
    db.execSQL(createIndex("copied_contacts", FIELD_COPIED, FIELD_MERGE_ID, FIELD_DEST_ACCOUNT_NAME, FIELD_DEST_ACCOUNT_TYPE));
  }

  /**
   * Dropping the table also drops its indexes in SQLite, so onCreate can recreate both without
   * name clashes.
   */
  private void dropAndRecreate(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_COPIED_CONTACTS);
    onCreate(db);
  }

  @Override public void onCreate(SQLiteDatabase db) {
    // The UNIQUE constraint on (src_raw_id, dest_account_name, dest_account_type) with ON CONFLICT
    // IGNORE turns a duplicate insert into a silent no-op instead of an error;
    // CopiedContactStore.insertOrUpdate relies on this to detect an existing record. SQLite treats
    // NULLs as distinct in unique constraints, so rows with a null destination account never
    // conflict.
    db.execSQL("CREATE TABLE " + TABLE_COPIED_CONTACTS
      + "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
      + ", " + FIELD_SRC_RAW_ID + " UNSIGNED INTEGER"
      + ", " + FIELD_SRC_CONTACT_ID + " UNSIGNED INTEGER"
      + ", " + FIELD_SRC_RAW_VERSION + " UNSIGNED INTEGER"
      + ", " + FIELD_SRC_ACCOUNT_NAME + " TEXT"
      + ", " + FIELD_SRC_ACCOUNT_TYPE + " TEXT"
      + ", " + FIELD_DEST_RAW_ID + " UNSIGNED INTEGER"
      + ", " + FIELD_DEST_RAW_VERSION + " UNSIGNED INTEGER"
      + ", " + FIELD_DEST_ACCOUNT_NAME + " TEXT"
      + ", " + FIELD_DEST_ACCOUNT_TYPE + " TEXT"
      + ", " + FIELD_MERGE_ID + " UNSIGNED INTEGER"
      + ", " + FIELD_COPIED + " INTEGER DEFAULT 0"
      + ", " + FIELD_INITIAL_SYNC + " INTEGER"
      + ", " + FIELD_SHOULD_MERGE + " INTEGER"
      + ", " + FIELD_OVERRIDE_PHOTO + " INTEGER "
      + ", " + "CONSTRAINT record_constraint  UNIQUE ( " + FIELD_SRC_RAW_ID + ", "
      + FIELD_DEST_ACCOUNT_NAME + ", " + FIELD_DEST_ACCOUNT_TYPE + " ) ON CONFLICT IGNORE" + " )");

    // create all indexes
    createIndexes(db);
  }

  /**
   * Both version numbers are ignored: any version change wipes the table and recreates the current
   * schema.
   */
  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    dropAndRecreate(db);
  }

}
