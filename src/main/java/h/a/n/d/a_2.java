package h.a.n.d;

/**
 * A function of two arguments.
 */
public interface a_2<A, B, V>
{
	V value(A first, B second);
}
