/*
 * Extends Item with one String accessor, code(), and no other members.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface CodedItem extends Item
{
	public String code();
}
