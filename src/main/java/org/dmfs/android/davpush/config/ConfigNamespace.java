package org.dmfs.android.davpush.config;

/**
 * The namespace shared by all configuration objects.
 */
public final class ConfigNamespace extends h.a.A.d_2
{

	/**
	 * The instance of this namespace.
	 */
	public final static ConfigNamespace INSTANCE = new ConfigNamespace();


	// prevent instantiation
	private ConfigNamespace()
	{
	}
}
