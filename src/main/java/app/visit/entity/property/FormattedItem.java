/*
 * Extends Item with a single String accessor, format(), and nothing else.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface FormattedItem extends Item
{
	public String format();
}
