package org.dmfs.android.davpush.config;

import app.client.xml.XmlModel;

/**
 * The namespace shared by all configuration objects.
 */
public final class ConfigNamespace extends XmlModel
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
