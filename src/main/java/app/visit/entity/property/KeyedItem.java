/*
 * Extends Item with primaryKey(), a String accessor distinct from Item's key().
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface KeyedItem extends Item
{
	public String primaryKey();
}
