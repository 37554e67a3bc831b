package h.a.n.l;

/**
 * A procedure taking one argument.
 */
public interface Procedure<T>
{
	void process(T argument);
}
