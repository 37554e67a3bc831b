/*
 * Extends Item with one accessor, createdDate(), returning a java.util.Date.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

import java.util.Date;

public interface DatedItem extends Item
{
	public Date createdDate();
}
