package h.a.n.m;

/**
 * A single value.
 */
public interface a_2<T>
{
	T value();
}
