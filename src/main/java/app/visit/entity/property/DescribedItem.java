/*
 * Extends Item with two String accessors, brief() and detail(), nothing more.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface DescribedItem extends Item
{
	public String brief();

	public String detail();
}
