package app.scan;

/**
 * Scan State.
 * 
 */
public enum ScanState
{
	/**
	 * Read through ScanTask.getState. A DigestTask begins in START.
	 */
	DEFAULT,
	START,
	END,
	FINISHED;
}
