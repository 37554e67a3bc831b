package org.dmfs.dav.resources;

/**
 * The name of a {@link Principal}: the last segment of the path of its first URI, like "alice" for "/principals/alice/".
 */
public final class PrincipalName implements CharSequence
{
	private final String mName;


	public PrincipalName(Principal principal)
	{
		String path = principal.getHrefs().iterator().next().getPath();
		path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		mName = path.substring(path.lastIndexOf('/') + 1);
	}


	@Override
	public int length()
	{
		return mName.length();
	}


	@Override
	public char charAt(int index)
	{
		return mName.charAt(index);
	}


	@Override
	public CharSequence subSequence(int start, int end)
	{
		return mName.subSequence(start, end);
	}


	@Override
	public String toString()
	{
		return mName;
	}
}
