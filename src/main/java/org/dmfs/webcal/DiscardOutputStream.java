package org.dmfs.webcal;

import java.io.OutputStream;

/**
 * {@link OutputStream} that discards all data.
 *
 */
class DiscardOutputStream extends OutputStream
{
	final WebCalResource2 owner;


	DiscardOutputStream(WebCalResource2 owner)
	{
		this.owner = owner;
	}


	/**
	 * OutputStream's bulk writes fall back to this method, so every byte is dropped.
	 */
	@Override
	public void write(int oneByte)
	{
		// do nothing
	}

}
