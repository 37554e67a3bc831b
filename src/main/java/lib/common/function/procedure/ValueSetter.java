package lib.common.function.procedure;

/**
 * A procedure taking two arguments.
 */
public interface ValueSetter<A, B>
{
	void process(A first, B second);
}
