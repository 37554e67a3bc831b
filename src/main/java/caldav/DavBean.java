/*
 * Records requested DAV property keys, each mapped to null, in a map created on first use.
 */
package caldav;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.Resettable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class DavBean implements Resettable
{
	public Map<ColumnKeys<?>, Object> properties;


	public DavBean addProperty(ColumnKeys<?> property)
	{
		if (this.properties == null)
		{
			this.properties = new HashMap<ColumnKeys<?>, Object>(16);
		}
		this.properties.put(property, null);
		return this;
	}

	public Set<ColumnKeys<?>> getPropertyKeys()
	{
		// Null until the first addProperty call; afterwards a read-only live view of the keys.
		return this.properties == null ? null : Collections.unmodifiableSet(this.properties.keySet());
	}
}
