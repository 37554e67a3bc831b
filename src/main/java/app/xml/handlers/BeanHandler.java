/*
 * Maps the attributes of an XML element onto a bean by reflection. obtain builds a new instance,
 * setProperty writes each parsed attribute into every public field whose AttributeField name
 * matches it, and writeAttributes writes every non-null annotated field back as an attribute,
 * using its toString.
 */
package app.xml.handlers;

import java.lang.reflect.Field;
import java.net.URI;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializerContext;

/**
 * An element whose attributes are the {@link AttributeField} fields of a bean class. Fields of type String, URI,
 * boolean and int are supported. Each element gives a new bean.
 */
public final class BeanHandler<T> extends SerializerBase<T>
{
	private final Class<T> beanClass;


	public BeanHandler(Class<T> beanClass)
	{
		this.beanClass = beanClass;
	}


	@Override
	public T obtain(ColumnKeys<T> key, T intermediate, ConfigBase config)
	{
		try
		{
			// Needs an accessible constructor without arguments; any failure becomes an
			// IllegalStateException.
			return beanClass.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("can't create " + beanClass.getName(), e);
		}
	}


	@Override
	public T setProperty(ColumnKeys<T> key, T intermediate, AttributeName attribute, String value, ConfigBase config)
	{
		for (Field field : beanClass.getFields())
		{
			AttributeField annotation = field.getAnnotation(AttributeField.class);
			// Names are compared by identity, so a field matches only if AttributeName.of gives
			// the same instance as the parsed attribute; several fields with one name all get the
			// value.
			if (annotation != null && attribute == AttributeName.of(annotation.name()))
			{
				Class<?> type = field.getType();
				try
				{
					// Converts the text by field type: "42" gives 42 for an int field, "true"
					// gives true for a boolean field and any other text gives false; other types
					// get the raw string.
					field.set(intermediate, type == URI.class ? URI.create(value) : type == boolean.class ? Boolean.valueOf(value)
						: type == int.class ? Integer.valueOf(value) : value);
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException("can't set " + field.getName(), e);
				}
			}
		}
		return intermediate;
	}


	@Override
	public void writeAttributes(ColumnKeys<T> key, T value, AttributeSerializer serializer, SerializerContext context) throws SerializationException
	{
		for (Field field : beanClass.getFields())
		{
			AttributeField annotation = field.getAnnotation(AttributeField.class);
			if (annotation != null)
			{
				try
				{
					Object fieldValue = field.get(value);
					if (fieldValue != null)
					{
						serializer.writeAttribute(AttributeName.of(annotation.name()), fieldValue.toString(), context);
					}
				}
				catch (IllegalAccessException e)
				{
					throw new SerializationException("can't read " + field.getName(), e);
				}
			}
		}
	}
}
