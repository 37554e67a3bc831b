package caldav;

import app.client.xml.parser.ConfigBase;

/**
 * A class that represents web dav client specific settings
 */
public class ClientSettings extends ConfigBase
{
	/**
	 * strict defaults to true and legacy to false. Neither has a setter here.
	 */
	private boolean strict = true;
	private boolean legacy = false;


	public ClientSettings()
	{
		this.strict = true;
	}


	public boolean isLegacy()
	{
		return this.legacy;
	}


	public boolean isStrict()
	{
		return this.strict;
	}
}
