package caldav;

import app.client.xml.ColumnKeys;

/**
 * Base class for factories that create {@link ColumnKeys} of their own type.
 */
public abstract class ElementFactory
{
	/**
	 * Creates a {@link ColumnKeys} for a new property.
	 */
	public abstract ColumnKeys<? extends ElementFactory> create();
}
