/*
 * Extends Item with two int accessors, getMethod() and rank(), and nothing else.
 */
package h.a.x.entity.event;

import h.a.x.entity.Item;

/** Method item interface. */
public interface MethodItem extends Item
{
	public int getMethod();

	public int rank();
}
