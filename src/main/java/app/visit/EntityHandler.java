/*
 * Handles the Item at one index, given its predecessor and a visitor.
 */
package app.visit;

import h.a.x.entity.Item;

public interface EntityHandler {
	
	void handle(int ndx, Item current, Item previosTerm, RangeVisitor visitor)
			throws Exception;

}
