/*
 * Callback told when a buffered filter has completed a unit.
 */
package app.filter;

public interface FilterListener {
	
	void onFilterDone(BufferedFilter filter);

}
