package app.scan.rule;

/**
 * A value holder for scan results.
 * 
 * @param <T>
 *            The type of the value.
 */
public abstract class ScanValue<T>
{
	public abstract ScanRule<T> getRule();

	/**
	 * Replaces the held value. The engine keeps one instance per task.
	 */
	public abstract void setValue(T t);

	@Override
	public abstract String toString();
}
