/*
 * Gives each thread its own reusable matcher for quoted-printable in any letter case.
 */
package norvavo.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class QuotedPrintableMatcher extends ThreadLocal<Matcher>
{

	@Override
	public Matcher initialValue()
	{
		return Pattern.compile("[Qq][Uu][Oo][Tt][Ee][Dd]-[Pp][Rr][Ii][Nn][Tt][Aa][Bb][Ll][Ee]").matcher("");
	}
}
