/*
 * Extends Item with target() and getUrl() strings plus an int getType().
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface LinkItem extends Item
{
	public String target();

	public int getType();

	public String getUrl();
}
