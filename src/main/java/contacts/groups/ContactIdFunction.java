/*
 * Maps a string to a string by delegating to SourceIdType.identity, shared through one instance.
 */
package contacts.groups;

import h.a.n.d.c_2;

/**
 * Passes the value through unchanged.
 */
public final class ContactIdFunction implements c_2<String,String>
{

	public final static ContactIdFunction INSTANCE = new ContactIdFunction();


	private ContactIdFunction()
	{
	}


	@Override
	public final String value(String encodedId)
	{
		return SourceIdType.identity(encodedId);
	}
}
