package norvavo.parser.types;

import java.util.Set;

/**
 * Maps the values of a TYPE parameter to a type code and back.
 */
public interface ParameterTypeMapper<T>
{
	/**
	 * Returns the code for a set of upper case type values.
	 */
	public T toCode(Set<String> types);


	/**
	 * Returns the type values for a code.
	 */
	public Set<String> toTypes(T code);


	/**
	 * Whether the value is a type this mapper knows.
	 */
	public boolean isKnownType(String type);
}
