/*
 * Filters a byte stream to remove line folding: a CRLF followed by a space or tab is dropped
 * together with that whitespace, and with cruelFolding a bare LF plus whitespace is dropped too.
 * read(byte[],int,int) copies bytes through a small state machine and rewinds the output index
 * when a fold completes. When the output fills right after a line break, it looks ahead in the
 * input, reading a pending chunk that fillBuffer later adopts if the current buffer is used up.
 */
package norvavo.parser;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnfoldingInputStream extends FilterInputStream
{
	private byte[] buffer;

	private final int bufferSize;

	private final boolean unfoldEnabled;

	private int position;

	private int limit;

	/**
	 * Chunk read ahead from the underlying stream during lookahead; fillBuffer uses it instead of
	 * making a new read.
	 */
	private byte[] pendingBuffer;
	private int pendingLength;


	public UnfoldingInputStream(InputStream in)
	{
		this(in, 8192, false);
	}


	public UnfoldingInputStream(InputStream in, int bufferSize, boolean cruelFolding)
	{
		super(in);
		position = limit = 0;
		pendingBuffer = null;
		this.bufferSize = bufferSize;
		buffer = new byte[bufferSize];
		unfoldEnabled = cruelFolding;
	}


	/**
	 * Resets position to zero and returns the new byte count, which is -1 at end of stream.
	 */
	private final int fillBuffer() throws IOException
	{
		position = 0;
		int len;
		if (pendingBuffer == null)
		{
			len = in.read(buffer, 0, bufferSize);
		}
		else
		{
			buffer = pendingBuffer;
			len = pendingLength;
			pendingBuffer = null;
		}
		limit = len;
		return len;
	}


	@Override
	public int read() throws IOException
	{
		// Delegates to the array form so that single-byte reads are unfolded too, masking the byte
		// to 0..255.
		byte[] b = new byte[1];

		if (read(b, 0, 1) == 1)
		{
			return b[0] & 0xFF;
		}

		return -1;
	}


	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		final boolean unfoldEnabled = this.unfoldEnabled;
		int position = this.position;
		int limit = this.limit;
		int chars_available;

		if (position >= limit)
		{
			chars_available = fillBuffer();
			position = this.position;
			limit = chars_available;
		}
		else
		{
			chars_available = limit - position;
		}

		byte[] data = buffer;

		int end = off + len;
		int state = 0;
		int bytes = off;

		/*
		 * states: 0 = plain data, 1 = after CR, 2 = after CRLF, 3 = after a bare LF (only when unfolding is enabled)
		 */
		while (chars_available > 0)
		{
			// number of line break bytes to drop when a continuation follows after the output was filled
			int dropCount = 2;

			// Example: for input 'AB' CR LF space 'C', CR moves to state 1, LF to state 2, and the
			// space rewinds three bytes, giving 'ABC'.
			while (bytes < end && position < limit)
			{
				byte cur = data[position++];
				b[bytes++] = cur;

				if (state == 0)
				{
					if (cur == 10)
					{
						state = unfoldEnabled ? 3 : 0;
					}
					else if (cur == 13)
					{
						state = 1;
					}
				}
				else if (state == 1)
				{
					if (cur == 10)
					{
						state = 2;
					}
					else if (cur != 13)
					{
						state = 0;
					}
				}
				else if (state == 2)
				{
					if (cur == 32 || cur == 9)
					{
						// drop CR, LF and the folding whitespace
						bytes -= 3;
						state = 0;
					}
					else if (cur == 13)
					{
						state = 1;
					}
					else if (cur == 10)
					{
						state = unfoldEnabled ? 3 : 0;
					}
					else
					{
						state = 0;
					}
				}
				else if (state == 3)
				{
					if (cur == 32 || cur == 9)
					{
						// drop LF and the folding whitespace
						bytes -= 2;
						state = 0;
					}
					else if (cur == 13)
					{
						state = 1;
					}
					else if (cur != 10)
					{
						state = 0;
					}
				}
			}

			if (bytes < end)
			{
				// input buffer exhausted, read more
				limit = fillBuffer();
				data = buffer;
				position = this.position;
				chars_available = limit;
				continue;
			}

			if (state == 0)
			{
				break;
			}

			// output is full but ends with a line break, look ahead for a continuation
			if (position >= limit)
			{
				limit = fillBuffer();
				position = this.position;
				if (limit <= 0)
				{
					break;
				}
				data = buffer;
				chars_available = limit;
			}

			byte next = data[position];

			// After a CR, a fold needs the next byte to be LF and the one after it a space or tab;
			// the CR already written is removed and both bytes are skipped.
			if (state != 2 && (!unfoldEnabled || state != 3))
			{
				if (next != 10)
				{
					break;
				}

				int pos = position + 1;

				if (pos < limit)
				{
					byte following = data[pos];
					if (following != 9 && following != 32)
					{
						break;
					}
					position += 2;
					--bytes;
				}
				else
				{
					// The byte after the LF lies past the buffer, so a new chunk is read. If it
					// does not start with whitespace it stays pending for the next read; otherwise
					// it becomes the buffer with its first byte skipped.
					pendingBuffer = new byte[bufferSize];
					pendingLength = in.read(pendingBuffer, 0, bufferSize);

					if (pendingLength < 1)
					{
						pendingBuffer = null;
						break;
					}

					byte following = pendingBuffer[0];
					if (following != 9 && following != 32)
					{
						break;
					}

					data = pendingBuffer;
					buffer = data;
					pendingBuffer = null;
					limit = pendingLength;
					this.limit = limit;
					this.position = 1;
					--bytes;
					chars_available = limit;
					position = 1;
				}
			}
			else
			{
				// After a CRLF or a bare LF only the whitespace is left to check; dropCount
				// removes the two or one break bytes already written.
				if (next != 9 && next != 32)
				{
					break;
				}
				++position;
				if (state != 2)
				{
					dropCount = 1;
				}
				bytes -= dropCount;
			}
			// Slots freed by the dropped bytes are refilled on the next pass of the outer loop.
			state = 0;
		}
		this.position = position;

		int bytes_read = bytes - off;
		// Zero bytes produced is reported as end of stream.
		return bytes_read == 0 ? -1 : bytes_read;
	}
}
