package h.a.n.m;

/**
 * A single value.
 */
public interface SingleValue<T>
{
	T value();
}
