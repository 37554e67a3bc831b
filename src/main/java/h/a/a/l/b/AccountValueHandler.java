/*
 * Maps an entity's account to two text columns. Reading builds an Account from both columns and
 * stores it in the values map under the ACCOUNT key. Writing splits the stored Account back into
 * name and type.
 */
package h.a.a.l.b;

import android.accounts.Account;
import android.content.ContentValues;
import android.database.Cursor;

import app.client.xml.ColumnKeys;
import h.a.a.l.column.StringColumn;

import org.dmfs.android.authorityservices.model.SyncSettings;

import java.util.Map;


/**
 * A {@link ValueHandler} for the {@link SyncSettings#ACCOUNT} of an entity, stored in an account name and an account type column.
 */
public final class AccountValueHandler implements ValueHandler<Account>
{
	private final StringColumn name;
	private final StringColumn type;


	public AccountValueHandler(StringColumn name, StringColumn type)
	{
		this.name = name;
		this.type = type;
	}


	@Override
	public boolean a(Cursor cursor, Map<ColumnKeys<?>, Object> values)
	{
		// Both columns are read from the cursor's current row, so the cursor must already be
		// positioned on it.
		Account account = new Account(name.read(cursor), type.read(cursor));
		// The put returns the previous entry, so this reports a change when no account was stored
		// before or when the stored one differs.
		return !account.equals(values.put(SyncSettings.ACCOUNT, account));
	}


	@Override
	public void a(Map<ColumnKeys<?>, Object> values, ContentValues contentValues)
	{
		Account account = (Account) values.get(SyncSettings.ACCOUNT);
		// With no account in the map, neither column is written, so existing columns stay
		// untouched.
		if (account != null)
		{
			name.write(contentValues, account.name);
			type.write(contentValues, account.type);
		}
	}
}
