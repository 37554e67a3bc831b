package lib.common.utils.ordering;

import java.util.NoSuchElementException;

/**
 * An optional value.
 */
public interface Sortable<T>
{
	boolean isPresent();

	/**
	 * Returns the value.
	 *
	 * @throws NoSuchElementException
	 * 		if no value is present.
	 */
	T value();


	/**
	 * Returns the value, or the given fallback if no value is present.
	 */
	default T value(T fallback)
	{
		return isPresent() ? value() : fallback;
	}
}
