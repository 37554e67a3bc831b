/*
 * Binds ParameterTypeMapper to Integer codes for the type mappers in this package.
 */
package org.dmfs.norvavo.vcard;

import norvavo.parser.types.ParameterTypeMapper;

public interface TypeMapper extends ParameterTypeMapper<Integer>
{
}
