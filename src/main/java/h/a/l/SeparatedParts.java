package h.a.l;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The parts of a {@link CharSequence} between the occurrences of a separator. A sequence without separator gives one part, an empty sequence gives
 * one empty part.
 */
public final class SeparatedParts implements Iterable<CharSequence>
{
	private final CharSequence value;
	private final char separator;


	public SeparatedParts(CharSequence value, char separator)
	{
		this.value = value;
		this.separator = separator;
	}


	@Override
	public Iterator<CharSequence> iterator()
	{
		return new Iterator<CharSequence>()
		{
			private int start = 0;


			@Override
			public boolean hasNext()
			{
				return start <= value.length();
			}


			@Override
			public CharSequence next()
			{
				if (!hasNext())
				{
					throw new NoSuchElementException("No further part");
				}
				int end = start;
				while (end < value.length() && value.charAt(end) != separator)
				{
					++end;
				}
				CharSequence result = value.subSequence(start, end);
				start = end + 1;
				return result;
			}
		};
	}
}
