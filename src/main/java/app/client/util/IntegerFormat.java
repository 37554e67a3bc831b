package app.client.util;

import org.apache.http.impl.EnglishReasonPhraseCatalog;

/**
 * Reads and writes the status code of a DAV:status element, which holds an HTTP status line like
 * <code>HTTP/1.1 200 OK</code>.
 */
public final class IntegerFormat
{
	private IntegerFormat()
	{
	}


	/**
	 * Returns the status code of the given status line.
	 * 
	 * @throws NumberFormatException
	 *             if the line holds no status code.
	 */
	public static int parse(String statusLine)
	{
		int start = statusLine.indexOf(' ');
		int end = statusLine.indexOf(' ', start + 1);
		return Integer.parseInt(statusLine.substring(start + 1, end < 0 ? statusLine.length() : end));
	}


	/**
	 * Returns the status line of the given status code.
	 */
	public static String format(int status)
	{
		String reason = EnglishReasonPhraseCatalog.INSTANCE.getReason(status, null);
		return "HTTP/1.1 " + status + " " + (reason == null ? "" : reason);
	}
}
