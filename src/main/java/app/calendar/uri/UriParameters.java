package app.calendar.uri;

import android.net.Uri;


/**
 * The parameters of a URI part in <code>key=value&amp;key2=value2</code> form, like the fragment of an auth token type URI (
 * <code>password:#realm=example</code>).
 */
public final class UriParameters
{
	private final String mParameters;


	/**
	 * @param parameters
	 *            The encoded parameters, may be <code>null</code>.
	 */
	public UriParameters(String parameters)
	{
		mParameters = parameters;
	}


	/**
	 * Returns the decoded value of the first parameter of the given name or <code>null</code> if there is none.
	 */
	public String getParameter(String name)
	{
		if (mParameters == null)
		{
			return null;
		}
		for (String parameter : mParameters.split("&"))
		{
			int eq = parameter.indexOf('=');
			String key = Uri.decode(eq < 0 ? parameter : parameter.substring(0, eq));
			if (key.equals(name))
			{
				return eq < 0 ? "" : Uri.decode(parameter.substring(eq + 1));
			}
		}
		return null;
	}
}
