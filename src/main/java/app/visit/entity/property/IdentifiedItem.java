/*
 * Extends Item with a single String accessor named identifier(), nothing else.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface IdentifiedItem extends Item
{
	public String identifier();
}
