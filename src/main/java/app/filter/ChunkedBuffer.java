/*
 * Growable byte buffer built from equal fixed-size arrays, so appending never copies earlier
 * bytes. Only the last chunk can be partly filled, and position counts the bytes used in it.
 */
package app.filter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ChunkedBuffer {
	
	private final List<byte[]> chunks = new LinkedList<byte[]>();
	private byte[] current;
	private int position = 0;	
	private final int chunkSize;
	
	public ChunkedBuffer(int chunkSize) {
		if (chunkSize <= 0)
			throw new IllegalArgumentException("capacity " +
					"must be greater than 0 (" + chunkSize + " <= 0)");
		this.chunkSize = chunkSize;
		allocateChunk();
	}
	
	private void allocateChunk() {
		current = new byte[chunkSize];
		chunks.add(current);
		position = 0;
	}
	
	public byte byteAt(int index) {
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException();
		// With chunkSize 4, index 9 falls in chunk 2 at offset 1.
		int cindex = index / chunkSize;
		return chunks.get(cindex)[index - chunkSize * cindex];
	}
	
	public ChunkedBuffer append(byte b) {
		if (position == chunkSize)
			allocateChunk();
		current[position++] = b;
		return this;
	}
	
	/**
	 * Keeps only the first chunk and reuses it, so capacity shrinks back to one chunk.
	 */
	public void reset() {
		current = chunks.get(0);
		chunks.clear();
		chunks.add(current);
		position = 0;
	}
	
	public int size() {
		// Every chunk but the last is full, so three chunks of 4 with position 2 give 10.
		return chunkSize  * (chunks.size() - 1) + position;
	}
	
	public byte[] toByteArray() {
		byte[] array = new byte[size()];
		int cursor = 0;
		Iterator<byte[]> iter = chunks.iterator();
		while (iter.hasNext()) {
			byte[] chunk = iter.next();
			System.arraycopy(chunk, 0, array, cursor,
					iter.hasNext() ? chunkSize : position);
			cursor += chunkSize;
		}
		return array;
	}
	
	public String toString() {
		if (chunks.size() == 1)
			return new String(current, 0, position);
		return new String(toByteArray());
	}

}
