/*
 * Extends Item with aliasName() and kindName() strings and an int getType().
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface NamedTypedItem extends Item
{
	public String aliasName();

	public String kindName();

	public int getType();
}
