/*
 * Extends Item with caption and tooltip strings. Its isExpired(), unlike ActiveItem's, declares
 * Exception.
 */
package h.a.x.entity.event;

import h.a.x.entity.Item;

/** Labeled item interface. */
public interface LabeledItem extends Item
{
	@Override
	public String key();

	public String caption();

	public String tooltip();

	public boolean isExpired() throws Exception;
}
