/*
 * Wraps a database Cursor and looks up its column indexes once, when it is built. Each getter
 * reads the current row and falls back to a default (-1, null or false) when the column is absent,
 * because getColumnIndex gives a negative index for a missing name. Callers step with moveToNext,
 * check isValid, and release the cursor with close.
 */
package contacts.groups;

import android.accounts.Account;
import android.database.Cursor;

public class ContactCursor {
    private final Cursor cursor;
    private final int idColumn;
    private final int accountNameColumn;
    private final int accountTypeColumn;
    private final int nameColumn;
    private final int rawAccountNameColumn;
    private final int rawAccountTypeColumn;
    private final int sourceColumn;
    private final int syncVersionColumn;
    private final int sync0Column;
    private final int sync1Column;
    private final int sync2Column;
    private final int sync3Column;
    private final int sync4Column;
    private final int sync5Column;
    private final int sync6Column;
    private final int sync7Column;
    private final int syncedColumn;
    private final int visibleColumn;

    /**
     * All column lookups happen once here; any column missing from the cursor is stored as a
     * negative index, and the getters test for it.
     */
    public ContactCursor(Cursor cursor) {
        this.cursor = cursor;
        this.idColumn = cursor.getColumnIndex("_id");
        this.accountNameColumn = cursor.getColumnIndex("account_name");
        this.accountTypeColumn = cursor.getColumnIndex("account_type");
        this.nameColumn = cursor.getColumnIndex("name");
        this.rawAccountNameColumn = cursor.getColumnIndex("_account_name");
        this.rawAccountTypeColumn = cursor.getColumnIndex("_account_type");
        this.sourceColumn = cursor.getColumnIndex("source");
        this.syncVersionColumn = cursor.getColumnIndex("sync_version");
        this.sync0Column = cursor.getColumnIndex("sync0");
        this.sync1Column = cursor.getColumnIndex("sync1");
        this.sync2Column = cursor.getColumnIndex("sync2");
        this.sync3Column = cursor.getColumnIndex("sync3");
        this.sync4Column = cursor.getColumnIndex("sync4");
        this.sync5Column = cursor.getColumnIndex("sync5");
        this.sync6Column = cursor.getColumnIndex("sync6");
        this.sync7Column = cursor.getColumnIndex("sync7");
        this.syncedColumn = cursor.getColumnIndex("synced");
        this.visibleColumn = cursor.getColumnIndex("visible");
    }

    public void close() {
        this.cursor.close();
    }

    /**
     * Reads the underscore-prefixed account columns; returns null unless both columns exist and
     * both values are non-null, since an Account needs both a name and a type.
     */
    public Account getAccount() {
        Account account = null;
        if (this.rawAccountNameColumn >= 0 && this.rawAccountTypeColumn >= 0) {
            String accountType = this.cursor.getString(this.rawAccountTypeColumn);
            String accountName = this.cursor.getString(this.rawAccountNameColumn);
            if (accountName != null && accountType != null) {
                account = new Account(accountName, accountType);
            }
        }
        return account;
    }

    /**
     * Returns -1 when the cursor has no _id column.
     */
    public int getId() {
        return this.idColumn < 0? -1 : this.cursor.getInt(this.idColumn);
    }

    /**
     * Returns null when the source column is absent, so callers can't tell an absent column from a
     * null value.
     */
    public String getSource() {
        return this.sourceColumn >= 0? this.cursor.getString(this.sourceColumn) : null;
    }

    public String getSyncVersion() {
        return this.syncVersionColumn >= 0? this.cursor.getString(this.syncVersionColumn) : null;
    }

    /**
     * Returns false both when the cursor is on its last row and when it is past the end.
     */
    public boolean isValid() {
        return !this.cursor.isLast() && !this.cursor.isAfterLast();
    }

    public void moveToNext() {
        this.cursor.moveToNext();
    }

    /**
     * False when the synced column is absent; otherwise any nonzero integer counts as synced.
     */
    public boolean isSynced() {
        return this.syncedColumn >= 0 && (this.cursor.getInt(this.syncedColumn) != 0);
    }

}
