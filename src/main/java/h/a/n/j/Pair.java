package h.a.n.j;

/**
 * A pair of values.
 */
public interface Pair<L, R>
{
	L left();

	R right();
}
