package org.dmfs.webcal;

import java.io.OutputStream;

/**
 * {@link OutputStream} that discards all data.
 *
 */
class NotModifiedOutputStream extends OutputStream
{
	final WebCalResource2 owner;


	NotModifiedOutputStream(WebCalResource2 owner)
	{
		this.owner = owner;
	}


	/**
	 * Drops every byte, like DiscardOutputStream; openStream uses it when the server answers 304
	 * Not Modified.
	 */
	@Override
	public void write(int oneByte)
	{
		// do nothing
	}

}
