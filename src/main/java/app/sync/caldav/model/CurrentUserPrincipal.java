package app.sync.caldav.model;

import org.xml.sax.Attributes;


/**
 * The DAV:current-user-principal property: the href of the principal or DAV:unauthenticated.
 */
public class CurrentUserPrincipal extends HrefProperty
{
	private boolean unauthenticated = false;


	CurrentUserPrincipal()
	{
		super(propertyName(), "DAV:");
	}


	public static String propertyName()
	{
		return "current-user-principal";
	}


	@Override
	void startElement(String namespace, String name, Attributes attributes, int depth)
	{
		super.startElement(namespace, name, attributes, depth);
		unauthenticated |= depth == 1 && "unauthenticated".equals(name);
	}


	@Override
	void copyFrom(DavProperty other)
	{
		super.copyFrom(other);
		unauthenticated = ((CurrentUserPrincipal) other).unauthenticated;
	}


	/**
	 * Returns whether the server answered without knowing the user, which means the request was not authenticated.
	 */
	public boolean isUnauthenticated()
	{
		return unauthenticated;
	}
}
