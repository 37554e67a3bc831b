/*
 * Extends Item with eight String accessors and an int getType(). None of them declares an
 * exception.
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface MultiFieldItem extends Item
{
	public String firstPart();

	public String secondPart();

	public String thirdPart();

	public String nickname();

	public String quality();

	public String yieldValue();

	public String kindCode();

	public int getType();

	public String zone();
}
