/*
 * Extends Item with a label setter and getChildren(), which returns a Set and declares Exception.
 */
package h.a.x.entity.event;

import h.a.x.entity.Item;

import java.util.Set;

/** Parent item interface. */
public interface ParentItem extends Item
{
	@Override
	public String key();

	public void setLabel(String value);

	public Set<Item> getChildren() throws Exception;
}
