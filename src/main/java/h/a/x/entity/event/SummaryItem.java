package h.a.x.entity.event;

import h.a.x.entity.Item;

/** Summary item interface. */
public interface SummaryItem extends Item
{
	public String summaryText();
}
