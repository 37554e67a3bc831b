package h.a.x.entity.event;

import h.a.x.entity.Item;

/** Active item interface. */
public interface ActiveItem extends Item
{
	@Override
	public String getValue();

	public String origin();

	public boolean isExpired();
}
