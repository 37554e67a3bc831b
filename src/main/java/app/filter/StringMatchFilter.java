/*
 * Detects a fixed string in a byte stream, ignoring case by comparing each byte with the upper-
 * and lower-case UTF-8 forms at the same index. A full match sets done and keeps the matched bytes
 * as output. When singleByte is given, matching is armed only by the byte just before, so the
 * string must follow that byte directly.
 */
package app.filter;

import java.io.UnsupportedEncodingException;

public class StringMatchFilter extends BufferedFilter {
	
	private final byte[] upperBytes;
	private final byte[] lowerBytes;
	private final int[] failTable;
	private final byte[] matchBuffer;
	private final Integer singleByte;

	private int matchPos = 0;
	private boolean matching = true;
	private Boolean initialMatching = null;
	
	private boolean emitMatch = false;
	
	// Case-insensitive prefix table used to fall back after a partial match.
	private int[] buildFailTable() {
		int[] table = new int[upperBytes.length];
		table[0] = -1;
		// For "abab" the table is -1, -1, 0, 1: each entry is the last index of the longest proper
		// prefix that also ends at i.
		for (int i = 1, p = -1; i < table.length; i++) {
			while (p >= 0 && upperBytes[p + 1] != upperBytes[i] &&
					lowerBytes[i] != upperBytes[p + 1]) {
				p = table[p];
			}
			if (upperBytes[++p] == upperBytes[i] ||
					lowerBytes[i] == upperBytes[p]) {
				table[i] = p;
			} else {
				p = -1;
				table[i] = -1;
			}
		}
		return table;
	}
	
	public StringMatchFilter(String match, FilterListener listener) 
			throws UnsupportedEncodingException {
		this(match, listener, null);
	}
	
	public StringMatchFilter(String match, FilterListener listener, Integer singleByte)
		throws UnsupportedEncodingException {
		super(listener);
		upperBytes = match.toUpperCase().getBytes("UTF-8");
		lowerBytes = match.toLowerCase().getBytes("UTF-8");
		failTable = buildFailTable();
		matchBuffer = new byte[upperBytes.length];
		this.singleByte = singleByte;
		this.matching = singleByte == null;
	}
	
	public StringMatchFilter(String match, FilterListener listener, Integer singleByte,
			boolean initialMatching) throws UnsupportedEncodingException {
		this(match, listener, singleByte);
		this.initialMatching = initialMatching;
		this.matching = initialMatching;
	}
	
	protected void end() {
	}
	
	public void pipeTo(BufferedFilter filter) {
		// Re-feeds the last match to another filter, but only when enabled with setEmitMatch.
		if (emitMatch)
			for (int i = 0; i < matchBuffer.length; i++)
				filter.accept(matchBuffer[i]);
	}
	
	protected boolean accept(byte b) {
		int p = matchPos;
		if (matching && (upperBytes[p] == b || lowerBytes[p] == b)) {
			matchBuffer[p] = b;
			if (++p == upperBytes.length) {
				matchPos = 0;
				setDone(true);
				return true;
			}
		} else if (singleByte == null) {
			// Falls back through the table to the longest prefix that still fits, so after "aba" a
			// byte 'a' leaves matchPos at 1.
			while (p > 0) {
				p = failTable[p - 1] + 1;
				if (upperBytes[p] == b || lowerBytes[p] == b) {
					p++;
					break;
				}
			}
		} else {
			matching = b == singleByte;
			p = 0;
		}
		matchPos = p;
		setDone(false);
		return false;
	}

	public void setEmitMatch(boolean emit) {
		this.emitMatch = emit;
	}

	public byte[] output() {
		byte[] b = new byte[matchBuffer.length];
		System.arraycopy(matchBuffer, 0, b, 0, matchBuffer.length);
		return b;
	}

	public void reset() {
		super.reset();
		matchPos = 0;
		// Restores the start state the constructor chose.
		matching = initialMatching != null ?
				initialMatching : singleByte == null;
	}

}
