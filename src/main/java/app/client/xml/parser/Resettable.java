package app.client.xml.parser;

/**
 * An object that the parser may fill again. {@link #reset()} brings it back to the state of a new instance.
 */
public interface Resettable
{
	void reset();
}
