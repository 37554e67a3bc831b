/*
 * Keeps a bookkeeping table in step with the Android contacts provider: it registers source raw
 * contacts to copy into a destination account, links them to raw contacts already present there,
 * and tracks which copies are pending or done. The database field is only assigned by open, so
 * open must run before any instance method that queries or updates, and close releases it. Rows
 * are registered by copyRawContacts, attached to existing destination raw ids by
 * linkDestinationRows, read back through queryUncopied and fromCursor, and updated by markCopied
 * or purgeAndMarkCopied. getStaleAccounts compares stored accounts with those the AccountManager
 * lists.
 */
package app.sync.model;

import static app.sync.contacts.AccountUtils.LOCAL_ACCOUNT;
import static app.sync.model.ContactCopyDbHelper.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.RawContacts;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database access object for managing copied contact state.
 */
public class CopiedContactStore {

  /**
   * Used for the contacts ContentResolver and the AccountManager lookup.
   */
  Context context;

  ContactCopyDbHelper dbHelper;

  /**
   * Null until open is called; every query and update method dereferences it.
   */
  SQLiteDatabase database;

  public CopiedContactStore(Context context) {

    this.dbHelper = new ContactCopyDbHelper(context);
    this.context = context;

  }

  /**
   * Expects a cursor positioned on a row in the columns array layout, as queryUncopied returns,
   * since values are read by index: 0 id, 1 source raw id, 2 source contact id, 3 destination raw
   * id, 4 and 5 destination account, 6 and 7 source account, 8 merge id, 9 source version, 10
   * override photo, 11 destination version. Any exception while reading yields null instead of
   * propagating.
   */
  public static CopiedContact fromCursor(Cursor cursor) {

    try {

      Long destRawId = null;

      // Destination raw id is null until a destination raw contact is linked; the null check keeps
      // it from being read as 0.
      if (!cursor.isNull(3)) {
        destRawId = cursor.getLong(3);
      }

      CopiedContact copiedContact = new CopiedContact(
        // id
        cursor.getLong(0),
        // src raw id
        cursor.getLong(1),
        // src contact id
        cursor.getLong(2),
        // src raw version
        cursor.getInt(9),
        // dest raw id
        destRawId,
        // src account name
        cursor.getString(6),
        // src account type
        cursor.getString(7),
        // dest account name
        cursor.getString(4),
        // dest account type
        cursor.getString(5),
        // dest raw version
        cursor.getInt(11),
        // merge id
        cursor.getLong(8),
        // override photo
        cursor.getInt(10));

      return copiedContact;

    } catch (Exception ex) {
      // return null if cursor is invalid
      return null;
    }

  }

  /**
   * A false result is what getStaleAccounts treats as an account removed from the device; matching
   * is by name and type.
   */
  public static boolean containsAccount(Account account, Account[] accounts) {

    // always indicate match if account is null, local or has no type
    if ((account == null) || LOCAL_ACCOUNT.equals(account) || (account.type == null)) {
      return true;
    }

    // A null accounts array matches nothing, so any real account is then reported missing.
    if (accounts != null) {
      for (Account existing : accounts) {
        if (account.name.equals(existing.name) && account.type.equals(existing.type)) {
          return true;
        }
      }
    }

    return false;

  }

  public int deleteStaleAccountRows() {
    // Passes pendingOnly false so accounts from every row, copied or not, are checked.
    // deleteByAccount matches only destination columns, so a stale account that appears only as a
    // source removes no rows.
    return deleteByAccounts(getStaleAccounts(false));
  }

  public int deleteByAccount(Account account) {

    if (account != null) {

      // Deletes every row whose destination account equals the given one and returns the count.
      String where = String.format("(%s=? AND %s=?)", FIELD_DEST_ACCOUNT_NAME, FIELD_DEST_ACCOUNT_TYPE);
      String[] args = new String[]{account.name, account.type};

      return database.delete(TABLE_COPIED_CONTACTS, where, args);

    } else {
      return 0;
    }

  }

  /**
   * Rows with initial_sync set to 1 are skipped by queryUncopied and by countPending when
   * includeInitialSync is false; returns the number of rows changed for the destination account.
   */
  public int setInitialSync(Account account, boolean initialSync) {

    ContentValues values = new ContentValues();
    values.put(FIELD_INITIAL_SYNC, initialSync);

    String where = FIELD_DEST_ACCOUNT_NAME + " = ? AND " + FIELD_DEST_ACCOUNT_TYPE + " = ?";
    String[] args = new String[2];

    args[0] = account.name;
    args[1] = account.type;

    return database.update(TABLE_COPIED_CONTACTS, values, where, args);

  }

  public int deleteByAccounts(Collection<Account> accounts) {

    int deleted = 0;

    // Sums per-account delete counts; null entries add 0.
    for (Account account : accounts) {
      deleted += deleteByAccount(account);
    }

    return deleted;

  }

  /**
   * Counts rows with copied = 0, optionally also requiring initial_sync = 0. With groupByMergeId
   * the cursor has one row per merge id, so pending rows with merge ids 5, 5 and 9 count as 2;
   * otherwise they count as 3.
   */
  public int countPending(boolean includeInitialSync, boolean groupByMergeId) {

    String where = null;
    String[] args = null;

    // generate clause
    if (includeInitialSync == false) {
      where = FIELD_COPIED + " = 0 AND " + FIELD_INITIAL_SYNC + " = 0";
    } else {
      where = FIELD_COPIED + " = 0 ";
    }

    // determine column to group by
    String groupBy = groupByMergeId == true ? FIELD_MERGE_ID : null;

    Cursor cursor = database.query(TABLE_COPIED_CONTACTS, new String[]{FIELD_ID}, where, args, groupBy, null, null);

    if (cursor != null) {

      int count = cursor.getCount();

      cursor.close();

      return count;

    } else {

      return 0;

    }

  }

  /**
   * Plain insert that also sets destination raw id and version, leaving copied at its default 0.
   * Returns the new row id, or -1 if nothing was inserted; a record with the same source raw id
   * and destination account stays unchanged because of the table's ignore-on-conflict constraint.
   */
  public long insertCopy(long contactId,
    long rawId,
    int rawVersion,
    String srcAccountName,
    String srcAccountType,
    String destAccountName,
    String destAccountType,
    long mergeId,
    boolean initialSync,
    boolean shouldMerge,
    long destRawId,
    int destRawVersion) {

    ContentValues values = new ContentValues();
    values.put(FIELD_SRC_ACCOUNT_NAME, srcAccountName);
    values.put(FIELD_SRC_ACCOUNT_TYPE, srcAccountType);

    values.put(FIELD_DEST_ACCOUNT_NAME, destAccountName);
    values.put(FIELD_DEST_ACCOUNT_TYPE, destAccountType);

    values.put(FIELD_SRC_RAW_VERSION, rawVersion);

    values.put(FIELD_SRC_CONTACT_ID, contactId);
    values.put(FIELD_SRC_RAW_ID, rawId);

    values.put(FIELD_MERGE_ID, mergeId);
    values.put(FIELD_INITIAL_SYNC, initialSync);
    values.put(FIELD_SHOULD_MERGE, shouldMerge);

    values.put(FIELD_DEST_RAW_ID, destRawId);
    values.put(FIELD_DEST_RAW_VERSION, destRawVersion);

    long insertId = database.insert(TABLE_COPIED_CONTACTS, null /*null column hack*/, values);

    return insertId;

  }

  /**
   * Registers a source raw contact for copying to accountDest, or re-queues the existing record
   * for the same source raw id and destination account. Returns the new row id, or -1 when a
   * record already existed and was updated instead.
   */
  public long insertOrUpdate(long contactId, long rawId, Account accountSrc, Account accountDest, long mergeId, boolean initialSync, boolean shouldMerge, boolean overridePhoto) {

    ContentValues values = new ContentValues();

    if (accountSrc != null) {
      values.put(FIELD_SRC_ACCOUNT_NAME, accountSrc.name);
      values.put(FIELD_SRC_ACCOUNT_TYPE, accountSrc.type);
    }

    if (accountDest != null) {
      values.put(FIELD_DEST_ACCOUNT_NAME, accountDest.name);
      values.put(FIELD_DEST_ACCOUNT_TYPE, accountDest.type);
    }

    // set source information
    values.put(FIELD_SRC_CONTACT_ID, contactId);
    values.put(FIELD_SRC_RAW_ID, rawId);

    values.put(FIELD_MERGE_ID, mergeId);
    values.put(FIELD_INITIAL_SYNC, initialSync);
    values.put(FIELD_SHOULD_MERGE, shouldMerge);

    values.put(FIELD_OVERRIDE_PHOTO, overridePhoto);

    // insert and get reference to copy
    long copyId = database.insertWithOnConflict(TABLE_COPIED_CONTACTS, null, values, SQLiteDatabase.CONFLICT_IGNORE);

    // if copyId is '-1' conflict has occurred (unique index)
    if (copyId == -1) {

      // reset copied flag on the existing row
      values.put(FIELD_COPIED, 0);

      StringBuilder where = new StringBuilder();
      where.append(FIELD_SRC_RAW_ID).append(" = ? ");
      where.append(" AND ").append(FIELD_DEST_ACCOUNT_NAME).append(" = ? ");
      where.append(" AND ").append(FIELD_DEST_ACCOUNT_TYPE).append(" = ?");

      final String[] args = new String[3];

      args[0] = String.valueOf(rawId);
      args[1] = accountDest.name;
      args[2] = accountDest.type;

      database.update(TABLE_COPIED_CONTACTS, values, where.toString(), args);

    }

    return copyId;

  }

  /**
   * Projection shared by queryUncopied, linkDestinationRows and fromCursor; its order fixes the
   * cursor indexes those methods read, so reordering it means updating all of them.
   */
  private final String[] columns = {
    FIELD_ID, FIELD_SRC_RAW_ID, FIELD_SRC_CONTACT_ID, FIELD_DEST_RAW_ID,
    FIELD_DEST_ACCOUNT_NAME, FIELD_DEST_ACCOUNT_TYPE, FIELD_SRC_ACCOUNT_NAME,
    FIELD_SRC_ACCOUNT_TYPE, FIELD_MERGE_ID, FIELD_SRC_RAW_VERSION, FIELD_OVERRIDE_PHOTO,
    FIELD_DEST_RAW_VERSION};

  /**
   * Returns pending rows not in an initial sync, ordered by merge id so rows of one merge group
   * arrive together; limit is the SQL LIMIT text and null returns every row. The caller must close
   * the cursor.
   */
  public Cursor queryUncopied(String limit) {

    Cursor cursor = database.query(TABLE_COPIED_CONTACTS, columns,
      FIELD_COPIED + " = 0 AND " + FIELD_INITIAL_SYNC + " = 0", null, null, null, FIELD_MERGE_ID, limit);

    return cursor;

  }

  /**
   * Collects stored destination and source accounts that the AccountManager no longer lists. An
   * account used both as source and destination can appear twice in the result.
   */
  public ArrayList<Account> getStaleAccounts(boolean pendingOnly) {

    Account[] accountsDest = getDestAccounts(pendingOnly);
    Account[] accountsSrc = getSrcAccounts(pendingOnly);

    int initialCapacity = 0;

    if (accountsDest != null) {
      initialCapacity += accountsDest.length;
    }

    if (accountsSrc != null) {
      initialCapacity += accountsSrc.length;
    }

    ArrayList<Account> stale = new ArrayList<Account>(initialCapacity);

    // get current accounts
    Account[] accountsExisting = AccountManager.get(context).getAccounts();

    if (accountsDest != null) {
      for (Account account : accountsDest) {
        if (!containsAccount(account, accountsExisting)) {
          stale.add(account);
        }
      }
    }

    if (accountsSrc != null) {
      for (Account account : accountsSrc) {
        if (!containsAccount(account, accountsExisting)) {
          stale.add(account);
        }
      }
    }

    return stale;

  }

  /**
   * Only a row still at copied = 0 is updated, so records already marked copied keep their
   * destination raw id. A null rawVersion leaves the stored source version unchanged.
   */
  public void markCopied(
    long srcRawId,
    String accountNameDest,
    String accountTypeDest,
    long rawIdDest,
    boolean copied,
    Integer rawVersion) {

    ContentValues values = new ContentValues();
    values.put(FIELD_DEST_RAW_ID, rawIdDest);
    values.put(FIELD_COPIED, copied);

    if (rawVersion != null) {
      values.put(FIELD_SRC_RAW_VERSION, rawVersion);
    }

    String where = FIELD_SRC_RAW_ID + " = ? AND "
      + FIELD_DEST_ACCOUNT_NAME + " = ? AND "
      + FIELD_DEST_ACCOUNT_TYPE + " = ? AND "
      + FIELD_COPIED + " = 0";

    String[] args = new String[3];
    args[0] = String.valueOf(srcRawId);
    args[1] = accountNameDest;
    args[2] = accountTypeDest;

    database.update(TABLE_COPIED_CONTACTS, values, where, args);

  }

  /**
   * Queries the contacts provider for non-deleted raw contacts in any of srcAccounts and registers
   * each through insertOrUpdate; a null or local entry matches raw contacts with no account type.
   */
  public void copyRawContacts(Account[] srcAccounts,
    Account destAccount,
    boolean groupByContact,
    boolean initialSync,
    boolean shouldMerge,
    boolean overridePhoto) {

    // build query to filter raw contacts on provided source accounts

    StringBuilder where = new StringBuilder();
    ArrayList<String> args = new ArrayList<String>(srcAccounts.length * 2);

    // For [local, A] the clause becomes ((account_type IS NULL) OR (account_name=? AND
    // account_type=?)) AND deleted = 0 with args A.name, A.type.
    for (int i = 0; i < srcAccounts.length; i++) {

      Account account = srcAccounts[i];

      if ((account == null) || (LOCAL_ACCOUNT.equals(account))) {

        where.append(String.format("(%s IS NULL)", RawContacts.ACCOUNT_TYPE));

      } else {

        where.append(String.format("(%s=? AND %s=?)", RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE));

        args.add(account.name);
        args.add(account.type);

      }

      // add separator if not at end of list
      if (i < srcAccounts.length - 1) {
        where.append(" OR ");
      }

    }

    // add deleted = 0 filter to where clause (ignore raw contact that have been deleted locally but are pending server deletion)
    where.insert(0, "(").append(") AND ").append(RawContacts.DELETED).append(" = 0");

    String[] projection = new String[]{RawContacts._ID, RawContacts.CONTACT_ID,
      RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, RawContacts.VERSION};

    // Sorting by contact id puts raw contacts of the same aggregate next to each other, which the
    // merge id grouping below depends on.
    String orderBy = RawContacts.CONTACT_ID;

    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection, where.toString(), args.toArray(new String[0]), orderBy);

    if (cursor.moveToFirst()) {

      long contactId = -1;
      long mergeId = -1;

      while (!cursor.isAfterLast()) {

        final String accountName = cursor.getString(2);
        final String accountType = cursor.getString(3);

        final long currentContactId = cursor.getLong(1);
        final long rawId = cursor.getLong(0);

        // if contactId has changed (or rows are not grouped by contact)
        if ((currentContactId != contactId) || (groupByContact == false)) {

          // Each merge group takes the raw id of its first row: raw rows (10, contact 3), (12,
          // contact 3), (15, contact 4) get merge ids 10, 10, 15 when grouped, and 10, 12, 15 when
          // not.
          contactId = currentContactId;
          mergeId = rawId;

        }

        // Rows lacking an account name or type store null source account columns.
        Account accountSrc = null;

        if ((accountName != null) && (accountType != null)) {
          accountSrc = new Account(cursor.getString(2), cursor.getString(3));
        }

        insertOrUpdate(contactId, rawId, accountSrc, destAccount, mergeId, initialSync, shouldMerge, overridePhoto);

        cursor.moveToNext();

      }
    }

    cursor.close();

  }

  public void close() {
    database.close();
  }

  /**
   * Links pending rows for a destination account to raw contacts already in that account with the
   * same aggregate contact id, so matching contacts are attached rather than created again.
   */
  public void linkDestinationRows(final Account account) {

    String[] args = null;

    // Local, null or typeless accounts are matched in the store by LOCAL_ACCOUNT's name and type
    // but in the provider by a null account type.
    if ((account == null) || (LOCAL_ACCOUNT.equals(account)) || (account.type == null)) {

      args = new String[]{LOCAL_ACCOUNT.name, LOCAL_ACCOUNT.type};

    } else {

      args = new String[]{account.name, account.type};

    }

    String selection;
    String[] selectionArgs;

    if ((account == null) || (LOCAL_ACCOUNT.equals(account)) || (account.type == null)) {

      selection = RawContacts.ACCOUNT_TYPE + " IS NULL";
      selectionArgs = null;

    } else {

      selection = RawContacts.ACCOUNT_NAME + " = ? "
        + " AND " + RawContacts.ACCOUNT_TYPE + " = ?";

      selectionArgs = new String[]{account.name, account.type};

    }

    String[] projection = {RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.VERSION};
    selection += " AND " + RawContacts.DELETED + " = 0";

    // Look for existing destination rows corresponding to the source rows
    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection, selection, selectionArgs, null /*sortOrder*/);

    // Build a map of contact_id to row_id, and a map of row_id to version
    LongSparseArray<Integer> versions = new LongSparseArray<Integer>(cursor.getCount());

    Map<Long, List<Long>> idMap = new HashMap<Long, List<Long>>();

    while (cursor.moveToNext()) {

      long contactId = cursor.getLong(1);
      long rawId = cursor.getLong(0);

      // hash row version using raw_id as key
      versions.put(rawId, cursor.getInt(2));

      if (idMap.containsKey(contactId)) {

        // grab list from existing row and add additional entry
        List<Long> contactIdList = idMap.get(contactId);
        contactIdList.add(rawId);

      } else {

        // create new list and put in map
        List<Long> contactIdList = new ArrayList<Long>(1);
        contactIdList.add(rawId);

        idMap.put(cursor.getLong(1), contactIdList);

      }

    }

    cursor.close();

    StringBuilder userAccountWhere = new StringBuilder();

    userAccountWhere.append(FIELD_SHOULD_MERGE).append(" = 1 AND ").append(FIELD_DEST_RAW_ID).append(" IS NULL");
    userAccountWhere.append(" AND ").append(FIELD_DEST_ACCOUNT_NAME).append(" = ? ");

    userAccountWhere.append(" AND ").append(FIELD_DEST_ACCOUNT_TYPE).append(" = ? AND ");
    userAccountWhere.append(FIELD_COPIED).append(" = 0 AND ").append(FIELD_DEST_RAW_ID).append(" IS NULL");

    userAccountWhere.toString();

    String pendingWhere = FIELD_DEST_ACCOUNT_NAME + " = ?  AND " + FIELD_DEST_ACCOUNT_TYPE + " = ? AND "
      + FIELD_COPIED + " = 0 AND " + FIELD_DEST_RAW_ID + " IS NULL";

    // check for existing user or local rows to sync with
    Cursor dbCursor = database.query(TABLE_COPIED_CONTACTS, columns, pendingWhere, args, null, null, null);

    // Each pending, unlinked row is looked up by its source contact id among the destination raw
    // contacts' contact ids.
    while (dbCursor.moveToNext()) {

      Long contactId = dbCursor.getLong(2);
      Long rawId = dbCursor.getLong(1);

      List<Long> rawIdList = idMap.get(contactId);

      // if row found (contact ID exists), link it to the first destination raw id
      if (rawIdList != null) {

        // The first destination raw id is written through markCopied with copied still false, so
        // the row stays pending but becomes linked.
        markCopied(rawId.longValue(), dbCursor.getString(4) /*dest account name*/,
          dbCursor.getString(5) /*dest account type*/, rawIdList.get(0).longValue(),
          false /*copied*/, null /*rawVersion*/);

        // if multiple raw records exist for contact, insert additional copy rows
        if (rawIdList.size() > 1) {

          // Each further destination raw id of the same contact goes to insertCopy with the source
          // row's ids, accounts and merge id, initialSync and shouldMerge true, and its version
          // from the versions map.
          for (int i = 1; i < rawIdList.size(); i++) {

            Long destRawId = rawIdList.get(i);

            insertCopy(
              contactId.longValue(),
              rawId.longValue(),
              dbCursor.getInt(9), /*src version*/
              // source account information
              dbCursor.getString(6), dbCursor.getString(7),
              // destination account information
              dbCursor.getString(4), dbCursor.getString(5),
              // merge ID
              dbCursor.getLong(8), true,
              true, destRawId, versions.get(destRawId));
          }
        }
      }
    }

    dbCursor.close();

  }

  /**
   * Returns one entry per distinct destination account pair, null for pairs missing a name or
   * type, and null rather than an empty array when no rows match; pendingOnly limits it to rows
   * with copied = 0.
   */
  public Account[] getDestAccounts(boolean pendingOnly) {

    String[] columns = {FIELD_DEST_ACCOUNT_NAME, FIELD_DEST_ACCOUNT_TYPE};

    String where = null;

    if (pendingOnly == true) {
      where = FIELD_COPIED + " = 0";
    }

    Cursor dbCursor = database.query(TABLE_COPIED_CONTACTS, columns, where, null,
      FIELD_DEST_ACCOUNT_NAME + ", " + FIELD_DEST_ACCOUNT_TYPE, null,
      null);

    Account[] result = null;

    if (dbCursor.moveToFirst()) {

      result = new Account[dbCursor.getCount()];

      int i = 0;

      while (!dbCursor.isAfterLast()) {

        if (dbCursor.isNull(0) || dbCursor.isNull(1)) {

          result[i++] = null;

        } else {

          result[i++] = new Account(dbCursor.getString(0), dbCursor.getString(1));

        }

        dbCursor.moveToNext();

      }
    }

    dbCursor.close();

    return result;

  }

  /**
   * Removes all unlinked source rows and marks remaining copies as completed.
   *
   * @return the number of rows affected.
   */
  public int purgeAndMarkCopied() {

    int affected = 0;

    // Deleting rows with no destination raw id first leaves the following update only linked rows;
    // the result adds both counts.
    affected += database.delete(TABLE_COPIED_CONTACTS, FIELD_DEST_RAW_ID + " IS NULL", null);

    ContentValues values = new ContentValues();
    values.put(FIELD_COPIED, 1);

    affected += database.update(TABLE_COPIED_CONTACTS, values, FIELD_DEST_RAW_ID + " IS NOT NULL AND " + FIELD_COPIED + " = 0 ", null);

    return affected;

  }

  /**
   * Same contract as getDestAccounts, applied to the source account columns.
   */
  public Account[] getSrcAccounts(boolean pendingOnly) {

    String[] columns = {FIELD_SRC_ACCOUNT_NAME, FIELD_SRC_ACCOUNT_TYPE};

    String where = null;

    if (pendingOnly == true) {
      where = FIELD_COPIED + " = 0";
    }

    // set group fields
    String groupBy = FIELD_SRC_ACCOUNT_NAME + ", " + FIELD_SRC_ACCOUNT_TYPE;

    Cursor cursor = database.query(TABLE_COPIED_CONTACTS, columns, where, null, groupBy, null, null);

    Account[] result = null;

    if (cursor.moveToFirst()) {

      result = new Account[cursor.getCount()];

      int i = 0;

      while (!cursor.isAfterLast()) {

        if (cursor.isNull(0) || cursor.isNull(1)) {

          result[i++] = null;

        } else {

          result[i++] = new Account(cursor.getString(0), cursor.getString(1));

        }

        cursor.moveToNext();

      }
    }

    cursor.close();

    return result;

  }

  /**
   * getWritableDatabase creates or upgrades the file through ContactCopyDbHelper on first use.
   */
  public void open() {
    database = dbHelper.getWritableDatabase();
  }

}
