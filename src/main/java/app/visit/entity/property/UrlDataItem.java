/*
 * Extends Item with dataText() and getURL() strings and a byte[] payload().
 */
package app.visit.entity.property;

import h.a.x.entity.Item;

public interface UrlDataItem extends Item
{
	public String dataText();

	public byte[] payload();

	public String getURL();
}
