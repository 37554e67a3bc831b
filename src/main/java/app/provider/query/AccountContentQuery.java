/*
 * Reads the blob stored in the contacts SyncState row of one account, gunzips it when it starts
 * with the gzip magic bytes, and parses it into a map from descriptors to values. query(XmlModel)
 * must run first; each run replaces the map of the previous run. query(ColumnKeys) then answers
 * from that map. A key the map lacks gets the value its handler builds for an empty element.
 */
package app.provider.query;

import android.accounts.Account;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.SyncState;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;
import app.client.xml.parser.ConfigBase;
import app.client.xml.parser.ProviderCollector;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.parser.ProviderParser;
import app.contacts.provider.store.ContentStore;


/**
 * Reads the document that a {@link ContentStore} stored in the contacts sync state of an account.
 */
public final class AccountContentQuery implements ContentQuery
{
	private final ContentResolver resolver;

	private final Account account;

	private final ConfigBase config = new ConfigBase();

	private Map<ColumnKeys<?>, Object> values = Collections.emptyMap();


	public AccountContentQuery(ContentResolver resolver, Account account)
	{
		this.resolver = resolver;
		this.account = account;
	}


	@Override
	public void query(XmlModel model) throws IOException
	{
		// Reset first, so a missing row, an empty blob or a parse error leaves no values from an
		// earlier read.
		values = Collections.emptyMap();
		byte[] data = null;
		Cursor cursor = resolver.query(SyncState.CONTENT_URI, new String[] { SyncState.DATA }, SyncState.ACCOUNT_NAME + "=? AND "
			+ SyncState.ACCOUNT_TYPE + "=?", new String[] { account.name, account.type }, null);
		if (cursor != null)
		{
			try
			{
				// Only the first matching row is read.
				if (cursor.moveToFirst())
				{
					data = cursor.getBlob(0);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		// Nothing stored means every key query falls back to its empty-element value.
		if (data == null || data.length == 0)
		{
			return;
		}
		InputStream in = new ByteArrayInputStream(data);
		try
		{
			// gzip magic number
			if (data.length > 2 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b)
			{
				in = new GZIPInputStream(in);
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "UTF-8");
			ProviderParser reader = new ProviderParser(parser, config);
			reader.setNamespace(model);
			Map<ColumnKeys<?>, Object> document = reader.parse(ContentStore.SYNC_STATE, null, new ProviderCollector());
			// A null parse result keeps the empty map.
			if (document != null)
			{
				values = document;
			}
		}
		catch (XmlPullParserException | ProviderParseException e)
		{
			throw new IOException("can't read the sync state", e);
		}
		finally
		{
			in.close();
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public <T> T query(ColumnKeys<T> key)
	{
		if (values.containsKey(key))
		{
			return (T) values.get(key);
		}
		// The handler builds a value from no content, and that value is checked against the same
		// config the parser used.
		return key.handler.validate(key, key.handler.obtain(key, null, config), config);
	}
}
