package h.a.n.c;

/**
 * A single value whose retrieval may throw.
 */
public interface ThrowingValue<T, E extends Throwable>
{
	T value() throws E;
}
