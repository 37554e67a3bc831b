package h.a.x.entity.event;

import h.a.x.entity.Item;

/** Flagged item interface. */
public interface FlaggedItem extends Item
{
	public boolean isPinned();
}
