/*
 * Defines the parse keys for DAV-Push server properties, all in the
 * urn:ietf:params:xml:ns:dav-push namespace. The package-private keys describe the children of a
 * transport element. SubscribeProperties holds the public keys a caller reads from a server: the
 * subscribe URL, the topic and the set of supported transports.
 */
package org.dmfs.android.davpush.client;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.ChildElementHandler;
import app.xml.handlers.IntegerHandler;
import app.xml.handlers.MapHandler;
import app.xml.handlers.PropertyMapHandler;
import app.xml.handlers.StringHandler;
import app.xml.handlers.UriHandler;
import app.dav.props.DavProperties;

import java.net.URI;
import java.util.Map;

/**
 * The DAV push properties a server reports about its push support.
 * 
 */
public final class DavPushProperties
{
	/**
	 * Parsed by TransportSettings.FACTORY, a TransportMerger that copies the transport-uri,
	 * transport-data and refresh-interval children below into one TransportSettings.
	 */
	static final ColumnKeys<TransportSettings> transport = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:dav-push", "transport"),
		TransportSettings.FACTORY);

	static final ColumnKeys<URI> transportUri = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:dav-push", "transport-uri"),
		UriHandler.INSTANCE);

	/**
	 * Stored in TransportSettings.expiration as seconds, so 3600 yields 3600000 from
	 * getExpirationMillis.
	 */
	static final ColumnKeys<Integer> refreshInterval = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "refresh-interval"),
		IntegerHandler.INSTANCE);

	static final ColumnKeys<Map<ColumnKeys<?>, Object>> transportData = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "transport-data"), new PropertyMapHandler(10));

	public final static class SubscribeProperties
	{
		/**
		 * The URL is read from the href child element through DavProperties.hrefProp.
		 */
		public final static ColumnKeys<URI> subscribeUrl = ColumnKeys.of(
			AttributeName.of("urn:ietf:params:xml:ns:dav-push", "subscribe-URL"),
			new ChildElementHandler(DavProperties.hrefProp));

		public final static ColumnKeys<String> topic = ColumnKeys.of(
			AttributeName.of("urn:ietf:params:xml:ns:dav-push", "topic"), StringHandler.INSTANCE);

		/**
		 * Each transport child becomes a TransportSettings, and TransportUriGetter keys the map by
		 * its URI. An entry without transport-uri is keyed by ANY_TRANSPORT, and two transports
		 * with the same URI share one key.
		 */
		public final static ColumnKeys<Map<URI, TransportSettings>> supportedTransports = ColumnKeys.of(
			AttributeName.of("urn:ietf:params:xml:ns:dav-push", "supported-transport-set"), new MapHandler(new TransportUriGetter(),
				DavPushProperties.transport));
	}
}
