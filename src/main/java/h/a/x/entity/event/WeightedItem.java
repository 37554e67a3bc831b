package h.a.x.entity.event;

import h.a.x.entity.Item;

/**Weighted item interface. */
public interface WeightedItem extends Item
{
	public int getWeight();
}
