/*
 * Extends Item with a single String accessor, getRole(), and nothing else.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface SortedItem extends Item
{
	public String getRole();
}
