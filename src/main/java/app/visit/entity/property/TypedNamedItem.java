/*
 * Extends Item with category() and getName() strings plus an int getType().
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface TypedNamedItem extends Item
{
	public String category();

	public String getName();

	public int getType();
}
