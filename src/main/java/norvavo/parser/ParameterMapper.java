package norvavo.parser;

/**
 * Names the parameter a bare parameter value belongs to, as in vCard 2.1 "TEL;HOME;VOICE:".
 */
public interface ParameterMapper
{
	/**
	 * Returns the name of the parameter the bare value belongs to, or <code>null</code> if unknown.
	 */
	public String parameterName(String value);
}
