package app.sync.util.function;

/**
 * A function of one argument that may throw.
 */
public interface ResourceLoader<A, V, E extends Exception>
{
	V value(A argument) throws E;
}
