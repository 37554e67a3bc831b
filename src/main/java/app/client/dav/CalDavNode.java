package app.client.dav;

import app.client.xml.ColumnKeys;

/**
 * An object that is written as a CalDAV element, like the parts of a calendar-query filter.
 */
public abstract class CalDavNode
{
	/**
	 * Returns the descriptor of the element this object is written as.
	 */
	public abstract ColumnKeys<? extends CalDavNode> getKey();
}
