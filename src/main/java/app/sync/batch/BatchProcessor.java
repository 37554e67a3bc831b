package app.sync.batch;

/**
 * A BatchProcessor processes a list of items in a batch.
 */
public abstract class BatchProcessor {
	/**
	 * Checked before each batch, so cancel() stops the loop only between batches; a batch already
	 * running finishes and onComplete() still runs.
	 */
	private boolean finished = false;
	protected BatchIterator iterator;

	/**
	 * Creates a Batch Processor over the specified BatchIterator.
	 */
	public BatchProcessor(BatchIterator iterator) {
		this.iterator = iterator;
	}

	protected void onComplete() {
		// empty
	};

	/**
	 * Processes one batch of items returned by the iterator.
	 */
	protected abstract boolean processBatch(BatchItem[] nextBatch);

	/**
	 * When the iterator is specified, then the iterator loops the batch items, and calls the processBatch
	 * function for each batch until the iterator has no more batches or {@link #cancel()} was called.
	 * {@link #onComplete()} is called afterwards.
	 */
	public void run() {
		// With a null iterator nothing is processed and onComplete() is not called.
		if(iterator != null) {
			while(!finished && iterator.hasNext()) {
				processBatch(this.iterator.next());
			}
			onComplete();
		}
	}

	public void cancel() {
		finished = true;
	}
}
