package app.client.xml.parser;

import app.client.xml.ColumnKeys;

/**
 * The context that the parser passes to every handler.
 */
public class ConfigBase
{
	/**
	 * The collector of the running parse.
	 */
	ProviderCollector collector;

	private Object state;


	/**
	 * Gives an object that is no longer used back for reuse by the next element of the given descriptor.
	 */
	public <T> void recordValue(ColumnKeys<T> key, T value)
	{
		if (value != null && collector != null)
		{
			collector.put(key, value);
		}
	}


	/**
	 * Keeps a value that a handler needs again later in the same element, like an attribute read before the text.
	 */
	public void setState(Object state)
	{
		this.state = state;
	}


	public Object getState()
	{
		return state;
	}
}
