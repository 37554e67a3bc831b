package app.client.xml;

import app.client.xml.serializer.Serializer;

/**
 * An element descriptor: the name of an XML element and the handler that builds its value and writes it back. A
 * descriptor is itself the scope of the child elements registered with it as parent. Descriptors are compared by
 * identity.
 */
public final class ColumnKeys<T> extends XmlModel
{
	/**
	 * The default model, which holds every descriptor registered without a scope.
	 */
	public final static XmlModel KEY = new XmlModel();

	public final AttributeName name;

	public final Serializer<T> handler;


	private ColumnKeys(AttributeName name, Serializer<T> handler)
	{
		this.name = name;
		this.handler = handler;
	}


	/**
	 * Creates a descriptor and registers it in the default model.
	 */
	public static <T> ColumnKeys<T> of(AttributeName name, Serializer<T> handler)
	{
		return of(name, handler, KEY);
	}


	/**
	 * Creates a descriptor and registers it in the given scope, a model or the descriptor of the parent element. With a
	 * <code>null</code> scope the descriptor is not registered anywhere.
	 */
	public static <T> ColumnKeys<T> of(AttributeName name, Serializer<T> handler, XmlModel scope)
	{
		ColumnKeys<T> key = new ColumnKeys<T>(name, handler);
		if (scope != null)
		{
			scope.register(key);
		}
		return key;
	}


	@Override
	public String toString()
	{
		return name.toString();
	}
}
