package org.dmfs.android.davpush.config;

import h.a.a.n.b.ia;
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
	public final static h.a.A.d_2 namespace = ConfigNamespace.INSTANCE;

	/**
	 * Only used as the element key of handlersKey below.
	 */
	private final static h.a.A.b_2<Handler> handlerKey = h.a.A.b_2.a(h.a.A.c_2.a("handler"), new ia(Handler.class), namespace);

	/**
	 * Built from handlerKey plus HandlerUriGetter, which reads each handler's uri field. The
	 * declared value type maps a URI to its Handler.
	 */
	public final static h.a.A.b_2<Map<URI, Handler>> handlersKey = h.a.A.b_2.a(h.a.A.c_2.a("handlers"), new h.a.A.a.f_2(new HandlerUriGetter(),
		handlerKey), namespace);

	/**
	 * A bean to hold the configuration of a {@link TransportHandler}
	 */
	public static class Handler
	{

		/**
		 * The URI that identifies this handler.
		 */
		@h.a.A.a.a.a_2(name = "uri")
		public URI uri;

		/**
		 * The fully qualified class name of the {@link TransportHandler} implementation.
		 */
		@h.a.A.a.a.a_2(name = "class")
		public String className;

		/**
		 * The sender id, if required by the {@link TransportHandler}. Defaults to null.
		 */
		@h.a.A.a.a.a_2(name = "sender-id")
		public String senderId;

		/**
		 * Whether this handler is a fallback handler. Defaults to <code>false</code>.
		 */
		@h.a.A.a.a.a_2(name = "fallback")
		public boolean fallback = false;

		/**
		 * The priority of this handler. Defaults to 0.
		 */
		@h.a.A.a.a.a_2(name = "priority")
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
