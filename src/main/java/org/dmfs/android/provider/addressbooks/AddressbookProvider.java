package org.dmfs.android.provider.addressbooks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.collection.SparseArrayCompat;

import app.client.xml.parser.ProviderCollector;
import app.client.xml.parser.ProviderParser;
import app.sync.log.Log2;
import org.dmfs.carddav.lib.StringResourceIds;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter;
import xml.serial.SerializerContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The address books of the app's accounts, at {@code content://<authority>/addressbooks[/<id>]}. With the query parameters
 * {@code caller_is_syncadapter}, {@code account_name} and {@code account_type} a call sees and changes only the address books of that (primary)
 * account; an insert needs them. Columns: see {@link #COLUMNS}; {@code _account_name} and {@code _account_type} are the account that holds the
 * contacts of an address book (the primary account itself for the primary address book, otherwise an account of the address book account type
 * that is created once the address book is synced). The address books of each primary account are kept as XML in its user data.
 */
public class AddressbookProvider extends ContentProvider
{
	/**
	 * The user data key of the address books of a primary account.
	 */
	private final static String USERDATA_KEY = "addressbooks";

	private final static String[] COLUMNS = { "_id", "account_name", "account_type", "name", "_account_name", "_account_type", "source",
		"sync_version", "sync0", "sync1", "sync2", "sync3", "sync4", "sync5", "sync6", "sync7", "synced", "visible", "is_primary" };

	/**
	 * Stores the address books after changes, one update after the other.
	 */
	private final static Executor UPDATER = Executors.newSingleThreadExecutor();

	/**
	 * All address books by id.
	 */
	SparseArrayCompat<AddressBookAccount> addressbooks;


	/**
	 * Returns the authority of this provider in the package of the given {@link Context}, or <code>null</code> if it has none.
	 */
	public static String getProviderAuthority(Context context)
	{
		try
		{
			return context.getPackageManager().getProviderInfo(new ComponentName(context, AddressbookProvider.class), 0).authority;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}


	/**
	 * Stores the given address books in the user data of their primary accounts.
	 */
	static void updateAddressbooks(Context context, SparseArrayCompat<AddressBookAccount> addressbooks)
	{
		AccountManager accountManager = AccountManager.get(context);
		for (Account primaryAccount : accountManager.getAccountsByType(context.getString(StringResourceIds.account_type)))
		{
			SparseArrayCompat<AddressBookAccount> books = new SparseArrayCompat<AddressBookAccount>(4);
			for (int i = 0, count = addressbooks.size(); i < count; ++i)
			{
				if (primaryAccount.equals(addressbooks.valueAt(i).primaryAccount))
				{
					books.put(addressbooks.keyAt(i), addressbooks.valueAt(i));
				}
			}
			try
			{
				StringWriter xml = new StringWriter(1024);
				SerializerContext serializerContext = new SerializerContext(null);
				SerializationWriter writer = new SerializationWriter();
				writer.registerNamespaces(serializerContext, AddressbookContract.ADDRESSBOOKS_TAG);
				writer.setOutput(serializerContext, xml);
				writer.writeDocument(serializerContext, AddressbookContract.ADDRESSBOOKS_TAG, books);
				accountManager.setUserData(primaryAccount, USERDATA_KEY, xml.toString());
			}
			catch (SerializationException e)
			{
				Log2.error("org.dmfs.android.provider.addressbooks.AddressbookProvider", "can't store the address books of " + primaryAccount, e);
			}
		}
	}


	@Override
	public boolean onCreate()
	{
		addressbooks = new SparseArrayCompat<AddressBookAccount>(16);
		AccountManager accountManager = AccountManager.get(getContext());
		for (Account primaryAccount : accountManager.getAccountsByType(getContext().getString(StringResourceIds.account_type)))
		{
			String xml = accountManager.getUserData(primaryAccount, USERDATA_KEY);
			if (xml == null)
			{
				continue;
			}
			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(xml));
				addressbooks.putAll(new ProviderParser(parser).parse(AddressbookContract.ADDRESSBOOKS_TAG, null, new ProviderCollector()));
			}
			catch (Exception e)
			{
				Log2.error("org.dmfs.android.provider.addressbooks.AddressbookProvider", "can't read the address books of " + primaryAccount, e);
			}
		}
		return true;
	}


	/**
	 * Returns the primary account a sync adapter call is made for, <code>null</code> for other calls.
	 */
	private static Account callerAccount(Uri uri)
	{
		String accountName = uri.getQueryParameter("account_name");
		String accountType = uri.getQueryParameter("account_type");
		return Boolean.parseBoolean(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER)) && !TextUtils.isEmpty(accountName)
			&& !TextUtils.isEmpty(accountType) ? new Account(accountName, accountType) : null;
	}


	/**
	 * Returns the address books the given URI refers to.
	 */
	private List<AddressBookAccount> select(Uri uri)
	{
		List<String> path = uri.getPathSegments();
		if (path.isEmpty() || !"addressbooks".equals(path.get(0)) || path.size() > 2)
		{
			throw new IllegalArgumentException("unknown URI " + uri);
		}
		Account account = callerAccount(uri);
		List<AddressBookAccount> result = new ArrayList<AddressBookAccount>();
		for (int i = 0, count = addressbooks.size(); i < count; ++i)
		{
			AddressBookAccount book = addressbooks.valueAt(i);
			if ((account == null || account.equals(book.primaryAccount)) && (path.size() == 1 || path.get(1).equals(Integer.toString(book.addressbookId))))
			{
				result.add(book);
			}
		}
		return result;
	}


	private void changed(Uri uri)
	{
		UPDATER.execute(new ProviderUpdateTask(this));
		getContext().getContentResolver().notifyChange(uri, null);
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String[] columns = projection == null ? COLUMNS : projection;
		// the rows go through a temporary database with all columns that applies selection and sort order
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try
		{
			db.execSQL("CREATE TABLE addressbooks (" + TextUtils.join(",", COLUMNS) + ")");
			synchronized (this)
			{
				for (AddressBookAccount book : select(uri))
				{
					MatrixCursor row = new MatrixCursor(COLUMNS, 1);
					book.fillRow(COLUMNS, row.newRow());
					row.moveToFirst();
					ContentValues values = new ContentValues(COLUMNS.length);
					DatabaseUtils.cursorRowToContentValues(row, values);
					row.close();
					db.insert("addressbooks", null, values);
				}
			}
			Cursor rows = db.query("addressbooks", columns, selection, selectionArgs, null, null, sortOrder);
			MatrixCursor result = new MatrixCursor(columns, rows.getCount());
			while (rows.moveToNext())
			{
				MatrixCursor.RowBuilder row = result.newRow();
				for (int i = 0; i < columns.length; ++i)
				{
					row.add(rows.getString(i));
				}
			}
			rows.close();
			return result;
		}
		finally
		{
			db.close();
		}
	}


	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Account account = callerAccount(uri);
		if (account == null || uri.getPathSegments().size() != 1)
		{
			throw new IllegalArgumentException("can't insert into " + uri + " without an account");
		}
		int id;
		synchronized (this)
		{
			id = addressbooks.size() == 0 ? 1 : addressbooks.keyAt(addressbooks.size() - 1) + 1;
			addressbooks.put(id, AddressBookAccount.create(getContext(), account, getContext().getString(StringResourceIds.addressbook_account_type),
				id, new ContentValues(values)));
		}
		changed(uri);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		List<AddressBookAccount> books;
		synchronized (this)
		{
			books = select(uri);
			for (AddressBookAccount book : books)
			{
				book.update(getContext(), new ContentValues(values));
			}
		}
		changed(uri);
		return books.size();
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		List<AddressBookAccount> books;
		synchronized (this)
		{
			books = select(uri);
			for (AddressBookAccount book : books)
			{
				book.remove(getContext());
				addressbooks.remove(book.addressbookId);
			}
		}
		changed(uri);
		return books.size();
	}


	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
