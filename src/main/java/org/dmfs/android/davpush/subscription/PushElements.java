package org.dmfs.android.davpush.subscription;

import h.a.A.a.l;

import java.net.URI;
import java.util.Set;

/**
 * The XML elements used in push subscription requests and responses.
 * 
 */
public class PushElements
{
	/**
	 * Every key below is registered in this shared namespace, and parsers and writers have to use
	 * this same instance.
	 */
	public final static h.a.A.d_2 NAMESPACE = new h.a.A.d_2();

	static final h.a.A.b_2<String> clientData = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "client-data"), h.a.A.a.j.a,
		NAMESPACE);

	static final h.a.A.b_2<String> expires = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "expires"), h.a.A.a.j.a,
		NAMESPACE);

	static final h.a.A.b_2<String> topic = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "topic"), h.a.A.a.j.a,
		NAMESPACE);

	static final h.a.A.b_2<URI> transportUri = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "transport-uri"),
		l.a,
		NAMESPACE);

	/**
	 * The value is a set built from topic children, which is why it reuses the topic key.
	 */
	static final h.a.A.b_2<Set<String>> invalidTopics = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "invalid-topics"),
		new h.a.A.a.h_2(topic),
		NAMESPACE);

	static final h.a.A.b_2<Transport> selectedTransport = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "selected-transport"),
		Transport.SERIALIZER,
		NAMESPACE);

	public final static h.a.A.b_2<SubscribeRequest> subscribe = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "subscribe"),
		SubscribeRequest.SERIALIZER,
		NAMESPACE);

	/**
	 * Parsed through InvalidTopicsMerger, so a subscription error yields the collected set of
	 * invalid topics.
	 */
	public final static h.a.A.b_2<Set<String>> subscriptionError = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "subscription-error"),
		new InvalidTopicsMerger(),
		NAMESPACE);
}
