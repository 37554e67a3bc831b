package app.common.scan.stream;

import app.scan.range.TagRange;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the byte ranges of scanned stages from a file, from the start offset up to and including the end offset, with data put before and after
 * them.
 * <p>
 * The scanned file holds every CR as LF (the feed is scanned for markers ending in LF), so a LF followed by a LF is read as CR LF again. This keeps
 * folded lines together.
 */
public class RangeStream extends InputStream
{
	private final List<byte[]> parts = new ArrayList<byte[]>();
	private int part = 0;
	private int pos = 0;


	/**
	 * Reads the ranges from the file. The file is not closed.
	 */
	public RangeStream(List<TagRange> ranges, RandomAccessFile file) throws IOException
	{
		for (TagRange range : ranges)
		{
			byte[] data = new byte[(int) (range.getEndOffset() - range.getStartOffset() + 1)];
			file.seek(range.getStartOffset());
			file.readFully(data);
			for (int i = 0; i < data.length - 1; ++i)
			{
				if (data[i] == '\n' && data[i + 1] == '\n')
				{
					data[i++] = '\r';
				}
			}
			parts.add(data);
		}
	}


	/**
	 * Puts data before everything added so far. Call it before reading.
	 */
	public void prepend(byte[] data)
	{
		parts.add(0, data);
	}


	/**
	 * Puts data after everything added so far. Call it before reading.
	 */
	public void append(byte[] data)
	{
		parts.add(data);
	}


	/**
	 * Moves to the next part with data left. Returns false at the end.
	 */
	private boolean hasData()
	{
		while (part < parts.size() && pos >= parts.get(part).length)
		{
			++part;
			pos = 0;
		}
		return part < parts.size();
	}


	@Override
	public int read()
	{
		return hasData() ? parts.get(part)[pos++] & 0xFF : -1;
	}


	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		if (count == 0)
		{
			return 0;
		}
		if (!hasData())
		{
			return -1;
		}
		byte[] data = parts.get(part);
		int n = Math.min(count, data.length - pos);
		System.arraycopy(data, pos, buffer, offset, n);
		pos += n;
		return n;
	}
}
