/*
 * Extends Item with five String accessors, from suffix() to getPrefix(), none throwing.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface PrefixedItem extends Item
{
	public String suffix();

	public String middle();

	public String tail();

	public String fileExtension();

	public String getPrefix();
}
