/*
 * Ignores both items and reports the index with a fixed length to the visitor.
 */
package app.visit;

import h.a.x.entity.Item;

public class OffsetHandler implements EntityHandler {

	private final int offset;

	public OffsetHandler(int offset) {
		this.offset = offset;
	}
	
	public void handle(int ndx, Item current, Item previousTerm,
			RangeVisitor visitor) throws Exception {
		visitor.visit(ndx, offset);
	}

}
