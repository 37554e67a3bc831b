/*
 * Extends Item with int sizeBytes() and getType() plus unit and label strings.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface SizedItem extends Item
{
	public int sizeBytes();

	public String unit();

	public String sizeLabel();

	public int getType();
}
