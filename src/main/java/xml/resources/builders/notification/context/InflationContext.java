package xml.resources.builders.notification.context;

import android.content.Context;
import android.content.res.XmlResourceParser;


/**
 * Resolves the attribute values of an inflated XML resource in a {@link Context}.
 */
public final class InflationContext
{
	private final Context mContext;


	public InflationContext(Context context)
	{
		mContext = context;
	}


	/**
	 * Returns the text of the given attribute of the current element, resolving a string resource reference. Returns <code>null</code> if
	 * the attribute is absent.
	 */
	public CharSequence text(XmlResourceParser parser, String attribute)
	{
		int id = parser.getAttributeResourceValue(null, attribute, 0);
		return id != 0 ? mContext.getText(id) : parser.getAttributeValue(null, attribute);
	}
}
