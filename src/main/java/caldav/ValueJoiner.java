package caldav;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * Joins the comma separated parts of a WWW-Authenticate value back into one value per challenge. A challenge starts with a part that
 * begins with an auth scheme, like "Digest realm=x"; the parts after it, like "nonce=y", belong to it.
 */
class ValueJoiner implements Iterable<CharSequence>
{
	/**
	 * Matches the auth scheme at the start of a challenge: a token followed by white space or the end of the part.
	 */
	final static Pattern startPattern = Pattern.compile("[!#$%&'*+.^_`|~0-9A-Za-z-]+(\\s|$)");

	private final Iterable<CharSequence> parts;


	ValueJoiner(Iterable<CharSequence> parts)
	{
		this.parts = parts;
	}


	/**
	 * {@link JoinedValueIterator} walks the parts backwards, so it is given them in reverse order. The challenges come out last first.
	 */
	@Override
	public Iterator<CharSequence> iterator()
	{
		LinkedList<CharSequence> reversed = new LinkedList<CharSequence>();
		for (CharSequence part : parts)
		{
			reversed.addFirst(part);
		}
		return new JoinedValueIterator(this, reversed.iterator());
	}
}
