/*
 * Receives a range given as start index and length.
 */
package app.visit;

public interface RangeVisitor {
	
	void visit(int start, int length) throws Exception;

}
