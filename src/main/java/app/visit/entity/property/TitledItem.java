/*
 * Extends Item with one String accessor, getTitle(), and no others.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface TitledItem extends Item
{
	public String getTitle();
}
