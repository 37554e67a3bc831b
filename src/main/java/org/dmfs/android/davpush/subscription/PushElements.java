/*
 * Keys for the subscribe request and the subscription error response. All of them sit in the
 * dav-push namespace and are registered with the shared NAMESPACE model. RequestBody writes
 * through that model, and ErrorResponseParser reads through it. A request is a subscribe element
 * holding topic, selected-transport and expires children.
 */
package org.dmfs.android.davpush.subscription;


import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.XmlModel;
import app.xml.handlers.SetHandler;
import app.xml.handlers.StringHandler;
import app.xml.handlers.UriHandler;
import java.net.URI;
import java.util.Set;

/**
 * The XML elements used in push subscription requests and responses.
 * 
 */
public class PushElements
{
	/**
	 * Passed to SerializerContext and ProviderParser; every key below registers with it.
	 */
	public final static XmlModel NAMESPACE = new XmlModel();

	static final ColumnKeys<String> clientData = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "client-data"), StringHandler.INSTANCE,
		NAMESPACE);

	static final ColumnKeys<String> expires = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "expires"), StringHandler.INSTANCE,
		NAMESPACE);

	static final ColumnKeys<String> topic = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "topic"), StringHandler.INSTANCE,
		NAMESPACE);

	static final ColumnKeys<URI> transportUri = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "transport-uri"),
		UriHandler.INSTANCE,
		NAMESPACE);

	/**
	 * Parsed as a set built from topic children, so duplicate topics collapse.
	 */
	static final ColumnKeys<Set<String>> invalidTopics = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "invalid-topics"),
		new SetHandler(topic),
		NAMESPACE);

	/**
	 * Written by TransportSerializer as transport-uri and client-data children.
	 */
	static final ColumnKeys<Transport> selectedTransport = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "selected-transport"),
		Transport.SERIALIZER,
		NAMESPACE);

	public final static ColumnKeys<SubscribeRequest> subscribe = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "subscribe"),
		SubscribeRequest.SERIALIZER,
		NAMESPACE);

	/**
	 * Root of a 403 error body, merged by InvalidTopicsMerger.
	 */
	public final static ColumnKeys<Set<String>> subscriptionError = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:dav-push", "subscription-error"),
		new InvalidTopicsMerger(),
		NAMESPACE);
}
