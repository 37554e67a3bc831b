package h.a.a.g;

import java.io.Closeable;
import java.util.Iterator;

/**
 * An {@link Iterator} that holds resources until it is closed.
 */
public interface ClosableIterator<T> extends Iterator<T>, Closeable
{
}
