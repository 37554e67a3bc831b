/*
 * Extends Item with typeName() and typeCode() strings and an int getType().
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface TypedItem extends Item
{
	public String typeName();

	public int getType();

	public String typeCode();
}
