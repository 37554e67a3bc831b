package app.xml.handlers;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;

/**
 * An element whose value is its own name, like the entries of a resource type or a bare flag element.
 */
public final class AttributeNameHandler extends SerializerBase<AttributeName>
{
	public final static AttributeNameHandler INSTANCE = new AttributeNameHandler();


	@Override
	public AttributeName obtain(ColumnKeys<AttributeName> key, AttributeName intermediate, ConfigBase config)
	{
		return key.name;
	}
}
