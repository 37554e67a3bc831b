/*
 * Extends Item with one String accessor, path(), and nothing else.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface PathItem extends Item
{
	public String path();
}
