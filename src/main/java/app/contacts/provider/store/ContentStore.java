package app.contacts.provider.store;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract.SyncState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;
import app.xml.handlers.PropertyMapHandler;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter;
import xml.serial.SerializerContext;


/**
 * Stores a document in the contacts sync state of an account. The root element holds one child per descriptor that has been
 * put.
 */
public final class ContentStore implements StoreProcedure
{
	/**
	 * The root element of the document. It is registered nowhere, its children are looked up in the model of the document.
	 */
	public final static ColumnKeys<Map<ColumnKeys<?>, Object>> SYNC_STATE = ColumnKeys.of(AttributeName.of("sync_state"),
		PropertyMapHandler.INSTANCE, null);

	private final ContentResolver resolver;

	private final Account account;

	private Map<ColumnKeys<?>, Object> values;


	public ContentStore(ContentResolver resolver, Account account)
	{
		this.resolver = resolver;
		this.account = account;
	}


	@Override
	public void begin(XmlModel model)
	{
		values = new HashMap<ColumnKeys<?>, Object>(16);
	}


	@Override
	public <T> void put(ColumnKeys<T> key, T value)
	{
		values.put(key, value);
	}


	@Override
	public void commit(XmlModel model, boolean compressed) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(4096);
		OutputStream out = compressed ? new GZIPOutputStream(bytes) : bytes;
		try
		{
			SerializerContext context = new SerializerContext(model);
			SerializationWriter writer = new SerializationWriter();
			for (ColumnKeys<?> key : values.keySet())
			{
				writer.registerNamespaces(context, key);
			}
			writer.setOutput(context, out, "UTF-8");
			writer.writeDocument(context, SYNC_STATE, values);
		}
		catch (SerializationException e)
		{
			try
			{
				out.close();
			}
			catch (IOException ignored)
			{
				// the serialization error is the one reported
			}
			throw new IOException("can't write the sync state", e);
		}
		// closing finishes the gzip trailer
		out.close();

		// the provider replaces the sync state of the account
		ContentValues row = new ContentValues(3);
		row.put(SyncState.ACCOUNT_NAME, account.name);
		row.put(SyncState.ACCOUNT_TYPE, account.type);
		row.put(SyncState.DATA, bytes.toByteArray());
		resolver.insert(SyncState.CONTENT_URI, row);
		values = null;
	}
}
