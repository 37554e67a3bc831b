/*
 * Extends Item with name and summary strings plus three boxed Integer accessors, which can
 * therefore be null.
 */
package h.a.x.entity.event;

import h.a.x.entity.Item;

/** Named item interface. */
public interface NamedItem extends Item
{
	public String getName();

	public String summarize();

	public Integer startOffset();

	public Integer endOffset();

	public Integer repeatCount();
}
