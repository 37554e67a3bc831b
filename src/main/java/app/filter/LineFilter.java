/*
 * Splits a byte stream into logical lines, where a line continues onto the next when that one
 * starts with a space or tab. history keeps every raw byte, while lineBuffer keeps only the text,
 * without CR, LF or the first folding space.
 */
package app.filter;

import java.io.UnsupportedEncodingException;

public final class LineFilter extends BufferedFilter {

	private ChunkedBuffer history;
	private ChunkedBuffer lineBuffer;
	private final String charsetName;
	
	private boolean afterNewline = false;

	public LineFilter(FilterListener listener) {
	    this(listener, null, 160);
	}
	
	public LineFilter(FilterListener listener, String charsetName, int chunkSize) {
		super(listener);
		history = new ChunkedBuffer(chunkSize);
		lineBuffer = new ChunkedBuffer(chunkSize);
		this.charsetName = charsetName;
	}

	public void end() throws FilterException {
		setDone(true);
	}
	
	/**
	 * Passes only the most recent byte.
	 */
	public void pipeTo(BufferedFilter filter) {
		int size = history.size();
		if (size > 0)
			filter.accept(history.byteAt(size - 1));
	}
	
	// A line ends at a newline that is not followed by a space or tab.
	protected boolean accept(byte b) {
		history.append(b);
		if (afterNewline) {
			afterNewline = false;
			if (b != ' ' && b != '\t') {
				// The byte that ends a line already belongs to the next one, and reset re-feeds
				// it. For example, the input a, LF, b marks done on b.
				setDone(true);
				return true;
			}
		} else {
			switch (b) {
			case '\n':
				afterNewline = true;
				break;
			case '\r':
				afterNewline = false;
				break;
			default:
				afterNewline = false;
				lineBuffer.append(b);
			}
		}
		setDone(false);
		return false;
	}

	public byte[] output() {
		return history.toByteArray();
	}
	
	public void reset() {
		int lastByte;
		// Read before super.reset clears the done flag; MAX_VALUE marks that no byte is carried
		// over.
		if (isDone())
			lastByte = history.byteAt(history.size() - 1);
		else
			lastByte = Integer.MAX_VALUE;
		super.reset();
		history.reset();
		lineBuffer.reset();
		afterNewline = false;
		if (lastByte < Integer.MAX_VALUE)
			accept((byte)lastByte);
	}
	
	public String decodeText() throws UnsupportedEncodingException {
		if (charsetName == null)
			return new String(lineBuffer.toByteArray());
		else
			return new String(lineBuffer.toByteArray(), charsetName);
	}
	
}
