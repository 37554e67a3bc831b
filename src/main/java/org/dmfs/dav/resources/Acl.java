package org.dmfs.dav.resources;

/**
 * A resource that tells which privileges the user has on it.
 */
public interface Acl
{
	/**
	 * The WebDAV privileges the app asks for.
	 */
	enum Privilege
	{
		all, write, write_content, write_acl
	}


	boolean hasPrivilege(Privilege privilege);
}
