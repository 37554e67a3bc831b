/*
 * Reads an input stream in blocks and passes every byte to each registered filter. When any filter
 * reports a match, the done buffered filters notify their listeners and reset. Listeners may add
 * or remove filters mid-stream, and the working array is refreshed after the current byte. At end
 * of stream each filter's end() runs, followed by one more round of notifications.
 */
package app.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class FilterReader {

	private final InputStream stream;
	
	private byte[] buffer;
	
	private int pendingPos = -1;
	private int pendingLength = -1;
	private int totalBytes = -1;
	
	private boolean suspended = false;
	
	private final Set<StreamFilter> filters = new HashSet<StreamFilter>();
	private boolean filtersChanged = false;
	
	public FilterReader(InputStream stream) {
		this(stream, 10240);
	}
	
	public FilterReader(InputStream stream, int bufferSize) {
		this.stream = stream;
		buffer = new byte[bufferSize];
	}
	
	public int getTotalBytes() {
		return totalBytes;
	}
    
    public void addFilter(StreamFilter filter) {
    	filters.add(filter);
    	filtersChanged = true;
    }
    
    public void clearFilters() {
    	filters.removeAll(filters);
    	filtersChanged = true;
    }
    
    public void removeFilter(StreamFilter filter) {
    	filters.remove(filter);
    	filtersChanged = true;
    }
	
	public boolean pump() throws IOException {
		int bytesRead = 0;
		boolean match;
		int length;
		int pos;
		byte b;
		StreamFilter f;
		StreamFilter[] fa;
		
		byte[] buf = buffer;
		Set<StreamFilter> fset = filters;
		// A snapshot array is iterated instead of the set, because listeners may change the set
		// during iteration.
		StreamFilter[] filters = fset.toArray(new StreamFilter[fset.size()]);
		filtersChanged = false;
		
		if (suspended) {
			bytesRead = pendingLength;
			suspended = false;
		} else {
			bytesRead = stream.read(buf);
			pendingPos = -1;
		}
		while (bytesRead > 0) {
			// pendingPos is -1 for a fresh block, or the last handled index when resuming a
			// suspended block.
			for (pos = pendingPos; ++pos < bytesRead;) { 
				totalBytes++;
				b = buf[pos];
				length = filters.length;
				match = false;
				for (int i = 0; i < length; i++) {
					// The non-short-circuit OR makes every filter see the byte, even after one has
					// matched.
					match |= filters[i].accept(b);
				}
				if (match) {
					length = filters.length;
					for (int i = 0; i < length; i++) {
						if (filters[i] instanceof BufferedFilter) {
							BufferedFilter bf = (BufferedFilter)filters[i];
							if (bf.isDone())
								bf.fireIfDone();
						}
					}
				}
				// Keeps the block and position so the next pump resumes after this byte instead of
				// reading anew.
				if (suspended) {
					pendingPos = pos;
					pendingLength = bytesRead;
					return false;
				}
				if (filtersChanged) {
					if (fset.size() != filters.length)
						filters = new StreamFilter[fset.size()];
					filters = fset.toArray(filters);
					filtersChanged = false;
				} 
			}
			bytesRead = stream.read(buf);
			pendingPos = -1;
		}
		for (pos = -1; ++pos < filters.length;) {
			filters[pos].end();
		}
		fa = filters;
		length = fa.length;
		for (int i = 0; i < length; i++) {
			f = fa[i];
			if (f instanceof BufferedFilter) {
				BufferedFilter bf = (BufferedFilter)f;
				if (bf.isDone())
					bf.fireIfDone();
			}
		}
		return true;
	}

}
