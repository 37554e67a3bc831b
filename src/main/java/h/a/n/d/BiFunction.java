package h.a.n.d;

/**
 * A function of two arguments.
 */
public interface BiFunction<A, B, V>
{
	V value(A first, B second);
}
