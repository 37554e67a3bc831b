/*
 * Extends Item with a single String accessor, location(), and nothing else.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface LocatedItem extends Item
{
	public String location();
}
