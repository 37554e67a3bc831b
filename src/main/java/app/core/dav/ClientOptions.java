package app.core.dav;

import caldav.ClientSettings;


/**
 * The options a client reads the responses to its requests with.
 */
public final class ClientOptions
{
	private final ClientSettings settings;


	public ClientOptions(ClientSettings settings)
	{
		this.settings = settings;
	}


	/**
	 * Returns the settings the response parser is configured with.
	 */
	public ClientSettings getSettings()
	{
		return settings;
	}
}
