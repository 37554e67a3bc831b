package h.a.n.d;

/**
 * A function of one argument.
 *
 * @param <A>
 * 		The type of the argument.
 * @param <V>
 * 		The type of the value.
 */
public interface c_2<A, V>
{
	V value(A argument);
}
