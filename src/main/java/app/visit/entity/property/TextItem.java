/*
 * Extends Item with a single String accessor, text(), and nothing else.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface TextItem extends Item
{
	public String text();
}
