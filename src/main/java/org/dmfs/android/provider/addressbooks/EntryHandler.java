package org.dmfs.android.provider.addressbooks;

import java.util.Map;

/**
 * An object builder for {@code entry} elements.
 *
 */
class EntryHandler extends h.a.A.a.a_2<Map.Entry<String, Object>>
{

	/**
	 * Only a null child element is accepted, giving an entry with a null value. The key must
	 * already have been set from the key attribute.
	 */
	@Override
	public <V> Map.Entry<String, Object> a(h.a.A.b_2<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent, h.a.A.b_2<V> tag,
		V value, h.a.A.b.a_2 config)
	{
		try
		{
			if (tag == AddressbookContract.NULL_TAG)
			{
				Object key = config.a();
				if (key == null)
				{
					throw new h.a.A.b.d_2("An entry must have a key.");
				}
				return new AddressbookContract.KeyValueEntry(key.toString(), null);
			}
			throw new h.a.A.b.d_2("Illegal child element: " + tag);
		}
		catch (Throwable e)
		{
			// Rethrows checked exceptions unchanged without declaring them.
			throw sneakyThrow(e);
		}
	}


	@Override
	public Map.Entry<String, Object> a(h.a.A.b_2<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent, h.a.A.c_2 attribute,
		String value, h.a.A.b.a_2 config)
	{

		// Keeps the key in config so the child and text handlers can build the entry; other
		// attributes are ignored.
		if (attribute == AddressbookContract.KEY_COLUMN)
		{
			config.a(value);
		}

		return parent;
	}


	@Override
	public Map.Entry<String, Object> a(h.a.A.b_2<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent, String text,
		h.a.A.b.a_2 config)
	{
		try
		{
			Object key = config.a();
			if (key == null)
			{
				throw new h.a.A.b.d_2("An entry must have a key.");
			}
			return new AddressbookContract.KeyValueEntry(key.toString(), text);
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}


	@Override
	public void a(h.a.A.b_2<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent, h.a.A.c.e_2.a_2 attributeSerializer,
		h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		attributeSerializer.a(AddressbookContract.KEY_COLUMN, parent.getKey(), context);
	}


	@Override
	public void a(h.a.A.b_2<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent,
		h.a.A.c.e_2.b_2 elementSerializer, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		// A null value is written as a null element, so it reads back as null rather than as text.
		// Other values are written via toString and read back as strings.
		if (parent.getValue() == null)
		{
			elementSerializer.a(AddressbookContract.NULL_TAG, null, context);
		}
		else
		{
			elementSerializer.a(parent.getValue().toString(), context);
		}
	}


	/**
	 * Rethrows the given {@link Throwable} without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
