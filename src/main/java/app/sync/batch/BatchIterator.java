package app.sync.batch;

import java.util.Iterator;

/**
 * Interface that returns arrays of BatchItems.
 */
public interface BatchIterator extends Iterator<BatchItem[]> {
}
