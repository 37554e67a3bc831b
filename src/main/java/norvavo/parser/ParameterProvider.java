package norvavo.parser;

/**
 * Supplies parameter values that a content line does not carry itself.
 */
public interface ParameterProvider
{
	/**
	 * Returns the value of the parameter with the given name, or <code>null</code> if there is none.
	 */
	public String getParameter(String name);
}
