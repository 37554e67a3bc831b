package org.dmfs.android.davpush.config;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;
import app.xml.handlers.AttributeField;
import app.xml.handlers.BeanHandler;
import app.xml.handlers.MapHandler;
import org.dmfs.android.davpush.transport.TransportHandler;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Map;

/**
 * The handler config.
 */
public class PushHandlerConfig
{

	/**
	 * The configuration namespace.
	 */
	public final static XmlModel namespace = ConfigNamespace.INSTANCE;

	/**
	 * Only used as the element key of handlersKey below.
	 */
	private final static ColumnKeys<Handler> handlerKey = ColumnKeys.of(AttributeName.of("handler"), new BeanHandler(Handler.class), namespace);

	/**
	 * Built from handlerKey plus HandlerUriGetter, which reads each handler's uri field. The
	 * declared value type maps a URI to its Handler.
	 */
	public final static ColumnKeys<Map<URI, Handler>> handlersKey = ColumnKeys.of(AttributeName.of("handlers"), new MapHandler(new HandlerUriGetter(),
		handlerKey), namespace);

	/**
	 * A bean to hold the configuration of a {@link TransportHandler}
	 */
	public static class Handler
	{

		/**
		 * The URI that identifies this handler.
		 */
		@AttributeField(name = "uri")
		public URI uri;

		/**
		 * The fully qualified class name of the {@link TransportHandler} implementation.
		 */
		@AttributeField(name = "class")
		public String className;

		/**
		 * The sender id, if required by the {@link TransportHandler}. Defaults to null.
		 */
		@AttributeField(name = "sender-id")
		public String senderId;

		/**
		 * Whether this handler is a fallback handler. Defaults to <code>false</code>.
		 */
		@AttributeField(name = "fallback")
		public boolean fallback = false;

		/**
		 * The priority of this handler. Defaults to 0.
		 */
		@AttributeField(name = "priority")
		public int priority = 0;

		/**
		 * Set on the first successful getGateway() call and cached after that. It is only accessed
		 * under this Handler's monitor.
		 */
		private TransportHandler gateway;


		/**
		 * Lazy getter for the {@link TransportHandler}.
		 * 
		 * @return A {@link TransportHandler}.
		 */
		public synchronized TransportHandler getGateway()
		{
			if (gateway == null)
			{
				// Every checked reflection failure becomes a RuntimeException. The field then
				// stays null, so the next call tries again.
				try
				{
					// className must name a TransportHandler with a public constructor taking a
					// Handler. A null className throws NullPointerException, and a class of the
					// wrong type throws ClassCastException. Neither is caught below.
					gateway = (TransportHandler) Class.forName(className).getConstructor(new Class[] { Handler.class }).newInstance(this);
				}
				catch (InstantiationException e)
				{
					throw new RuntimeException("can't load gateway handler", e);
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException("can't load gateway handler", e);
				}
				catch (ClassNotFoundException e)
				{
					throw new RuntimeException("can't load gateway handler", e);
				}
				catch (NoSuchMethodException e)
				{
					throw new RuntimeException("can't load gateway handler", e);
				}
				catch (IllegalArgumentException e)
				{
					throw new RuntimeException("can't load gateway handler", e);
				}
				catch (InvocationTargetException e)
				{
					throw new RuntimeException("can't load gateway handler", e);
				}
			}
			return gateway;
		}
	}
}
