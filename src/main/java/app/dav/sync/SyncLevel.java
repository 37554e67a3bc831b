package app.dav.sync;

import app.client.xml.serializer.Serializer;


/**
 * The values of the sync-level element of a sync-collection report.
 */
public enum SyncLevel
{
	one("1"), infinite("infinite");

	public static final Serializer<SyncLevel> handler = new SyncLevelHandler();

	private final String value;


	private SyncLevel(String value)
	{
		this.value = value;
	}


	/**
	 * @throws IllegalArgumentException
	 *             if the text is no sync level.
	 */
	public static SyncLevel fromString(String text)
	{
		String trimmed = text.trim();
		for (SyncLevel level : values())
		{
			if (level.value.equals(trimmed))
			{
				return level;
			}
		}
		throw new IllegalArgumentException("invalid sync-level value " + text);
	}


	@Override
	public String toString()
	{
		return value;
	}
}
