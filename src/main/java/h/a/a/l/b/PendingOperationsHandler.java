/*
 * Reads the pending operations blob into the values map and reports changes the same way the other
 * handlers do. On write, it doesn't copy that blob back. Instead it builds a new set that holds a
 * single property update from the name and colour keys.
 */
package h.a.a.l.b;

import android.content.ContentValues;
import android.database.Cursor;

import app.client.xml.ColumnKeys;
import app.dav.props.DavProperties;
import app.dav.props.PropertyContainer;
import h.a.a.l.column.AuthorityBlobColumn;

import org.dmfs.android.authorityservices.model.PendingOperations;

import java.util.Map;


/**
 * A {@link ValueHandler} for the {@link PendingOperations} of an entity, stored in a blob column. A changed name or colour is stored as
 * a property update for the server, which the next sync sends.
 */
public final class PendingOperationsHandler implements ValueHandler<PendingOperations>
{
	private final ColumnKeys<?> key;
	private final AuthorityBlobColumn column;
	private final ColumnKeys<String> nameKey;
	private final ColumnKeys<Integer> colorKey;


	public PendingOperationsHandler(ColumnKeys<?> key, AuthorityBlobColumn column, ColumnKeys<String> nameKey, ColumnKeys<Integer> colorKey)
	{
		this.key = key;
		this.column = column;
		this.nameKey = nameKey;
		this.colorKey = colorKey;
	}


	@Override
	public boolean a(Cursor cursor, Map<ColumnKeys<?>, Object> values)
	{
		PendingOperations operations = column.read(cursor);
		Object old = values.put(key, operations);
		// A null read is a change only if something non-null was stored before; otherwise equals
		// decides.
		return operations == null ? old != null : !operations.equals(old);
	}


	@Override
	public void a(Map<ColumnKeys<?>, Object> values, ContentValues contentValues)
	{
		// If neither name nor colour is present, nothing is written and the blob column keeps its
		// current content.
		if (!values.containsKey(nameKey) && !values.containsKey(colorKey))
		{
			return;
		}
		PropertyContainer update = new PropertyContainer();
		// Only the keys that are present become properties, so a name-only change leaves colour
		// out of the update. A key mapped to null still becomes a property with a null value.
		if (values.containsKey(nameKey))
		{
			update.setProperty(nameKey, (String) values.get(nameKey));
		}
		if (values.containsKey(colorKey))
		{
			update.setProperty(colorKey, (Integer) values.get(colorKey));
		}
		// The written blob is built fresh from name and colour alone and doesn't include what the
		// read side stored under key.
		PendingOperations operations = new PendingOperations();
		operations.put(DavProperties.propertyupdateProp, update);
		column.write(contentValues, operations);
	}
}
