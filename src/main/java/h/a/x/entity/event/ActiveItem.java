/*
 * Extends Item with origin() and isExpired(), and redeclares key() unchanged.
 */
package h.a.x.entity.event;

import h.a.x.entity.Item;

/** Active item interface. */
public interface ActiveItem extends Item
{
	@Override
	public String key();

	public String origin();

	public boolean isExpired();
}
