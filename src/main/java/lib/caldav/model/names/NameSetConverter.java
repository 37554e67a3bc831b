package lib.caldav.model.names;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;


/**
 * An element whose children each hold a set of names, like DAV:supported-report-set around DAV:supported-report. Its value is the union
 * of the children's sets; each name is written back in a child of its own.
 */
public final class NameSetConverter extends SerializerBase<Set<AttributeName>>
{
	private final ColumnKeys<Set<AttributeName>> childKey;


	public NameSetConverter(ColumnKeys<Set<AttributeName>> childKey)
	{
		this.childKey = childKey;
	}


	@Override
	public Set<AttributeName> obtain(ColumnKeys<Set<AttributeName>> key, Set<AttributeName> intermediate, ConfigBase config)
	{
		if (intermediate != null)
		{
			intermediate.clear();
			return intermediate;
		}
		return new HashSet<AttributeName>(16);
	}


	@SuppressWarnings("unchecked")
	@Override
	public <V> Set<AttributeName> applyValue(ColumnKeys<Set<AttributeName>> key, Set<AttributeName> intermediate, ColumnKeys<V> column, V value,
		ConfigBase config)
	{
		if (column == childKey && value != null)
		{
			intermediate.addAll((Set<AttributeName>) value);
		}
		return intermediate;
	}


	@Override
	public void writeFields(ColumnKeys<Set<AttributeName>> key, Set<AttributeName> value, ElementSerializer serializer, SerializerContext context)
		throws SerializationException
	{
		if (value != null)
		{
			for (AttributeName name : value)
			{
				serializer.serializeElement(childKey, Collections.singleton(name), context);
			}
		}
	}
}
