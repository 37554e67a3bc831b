package h.a.n.j;

/**
 * A pair of values.
 */
public interface a_2<L, R>
{
	L left();

	R right();
}
