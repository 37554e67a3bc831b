package app.client.xml.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;
import app.client.xml.serializer.Serializer;

/**
 * Reads an object from a namespace aware {@link XmlPullParser}, element by element through the handlers of the element
 * descriptors. Elements without a descriptor are skipped.
 */
public class ProviderParser
{
	private final XmlPullParser parser;

	private final ConfigBase config;

	private XmlModel model;


	public ProviderParser(XmlPullParser parser)
	{
		this(parser, new ConfigBase());
	}


	public ProviderParser(XmlPullParser parser, ConfigBase config)
	{
		this.parser = parser;
		this.config = config;
	}


	/**
	 * Sets the model in which element names are looked up before the default model.
	 */
	public void setNamespace(XmlModel model)
	{
		this.model = model;
	}


	/**
	 * Makes the given descriptor known in every element, in the model set by {@link #setNamespace(XmlModel)} or a model of its own.
	 */
	public void addDescriptor(ColumnKeys<?> key)
	{
		if (model == null)
		{
			model = new XmlModel();
		}
		model.register(key);
	}


	/**
	 * Reads the root element.
	 * 
	 * @param key
	 *            The descriptor of the root element, or <code>null</code> to look it up by the name of the root element.
	 * @param recycle
	 *            An object the handler may fill again, or <code>null</code>.
	 * @param collector
	 *            Keeps objects for reuse.
	 * @return The value of the root element, <code>null</code> if the document has none.
	 */
	@SuppressWarnings("unchecked")
	public <T> T parse(ColumnKeys<T> key, T recycle, ProviderCollector collector) throws XmlPullParserException, IOException, ProviderParseException
	{
		int type = parser.getEventType();
		while (type != XmlPullParser.START_TAG)
		{
			if (type == XmlPullParser.END_DOCUMENT)
			{
				return null;
			}
			type = parser.next();
		}
		AttributeName name = AttributeName.of(parser.getNamespace(), parser.getName());
		if (key == null)
		{
			key = (ColumnKeys<T>) find(null, name);
			if (key == null)
			{
				throw new ProviderParseException("unknown root element " + name);
			}
		}
		else if (key.name != name)
		{
			throw new ProviderParseException("expected root element " + key + " but found " + name);
		}
		config.collector = collector;
		try
		{
			return read(key, recycle, collector);
		}
		finally
		{
			config.collector = null;
		}
	}


	/**
	 * Reads the element at the current start tag up to its end tag.
	 */
	private <T> T read(ColumnKeys<T> key, T recycle, ProviderCollector collector) throws XmlPullParserException, IOException
	{
		Serializer<T> handler = key.handler;
		T value = handler.obtain(key, recycle, config);
		for (int i = 0, count = parser.getAttributeCount(); i < count; ++i)
		{
			value = handler.setProperty(key, value, AttributeName.of(parser.getAttributeNamespace(i), parser.getAttributeName(i)),
				parser.getAttributeValue(i), config);
		}

		StringBuilder text = null;
		boolean blank = true;
		boolean hasChildren = false;
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG)
		{
			if (type == XmlPullParser.START_TAG)
			{
				hasChildren = true;
				ColumnKeys<?> child = find(key, AttributeName.of(parser.getNamespace(), parser.getName()));
				if (child == null)
				{
					skip();
				}
				else
				{
					value = applyChild(key, value, child, collector);
				}
			}
			else if (type == XmlPullParser.TEXT)
			{
				if (text == null)
				{
					text = new StringBuilder(parser.getText());
				}
				else
				{
					text.append(parser.getText());
				}
				blank &= parser.isWhitespace();
			}
			else if (type == XmlPullParser.END_DOCUMENT)
			{
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		// whitespace between child elements is no text
		if (!hasChildren || !blank)
		{
			value = handler.parse(key, value, text == null ? "" : text.toString(), config);
		}
		return handler.validate(key, value, config);
	}


	private <T, V> T applyChild(ColumnKeys<T> key, T value, ColumnKeys<V> child, ProviderCollector collector) throws XmlPullParserException,
		IOException
	{
		V childValue = read(child, collector == null ? null : collector.take(child), collector);
		return key.handler.applyValue(key, value, child, childValue, config);
	}


	private ColumnKeys<?> find(XmlModel parent, AttributeName name)
	{
		ColumnKeys<?> key = parent == null ? null : parent.get(name);
		if (key == null && model != null)
		{
			key = model.get(name);
		}
		return key == null ? ColumnKeys.KEY.get(name) : key;
	}


	/**
	 * Skips the element at the current start tag including all of its children.
	 */
	private void skip() throws XmlPullParserException, IOException
	{
		int depth = 1;
		while (depth > 0)
		{
			int type = parser.next();
			if (type == XmlPullParser.START_TAG)
			{
				++depth;
			}
			else if (type == XmlPullParser.END_TAG)
			{
				--depth;
			}
			else if (type == XmlPullParser.END_DOCUMENT)
			{
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
	}
}
