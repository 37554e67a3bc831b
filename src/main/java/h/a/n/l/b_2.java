package h.a.n.l;

/**
 * A procedure taking one argument.
 */
public interface b_2<T>
{
	void process(T argument);
}
