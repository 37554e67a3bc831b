package app.sync.batch;

/**
 * An item that can be processed as part of a BatchProcessor.
 */
public interface BatchItem {
}
