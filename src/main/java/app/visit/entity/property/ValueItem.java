/*
 * Extends Item with one String accessor, readValue(), and nothing else.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface ValueItem extends Item
{
	public String readValue();
}
