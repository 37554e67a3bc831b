/*
 * Extends Item with folder accessors and redeclares key(). isFolder and childArray declare both
 * VCardException and VisitException, so callers must handle both.
 */
package app.visit.entity.property;

import app.visit.VisitException;
import h.a.x.entity.Item;
import norvavo.parser.exceptions.VCardException;

public interface ContainerItem extends Item
{
	@Override
	public String key();

	public String folderName();

	public String parentKey();

	public boolean isFolder() throws VCardException, VisitException;

	public Item[] childArray() throws VCardException, VisitException;
}
