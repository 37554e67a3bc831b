package org.dmfs.android.davpush.client;

import h.a.A.a.j;
import h.a.A.a.k;
import h.a.A.a.l;
import app.dav.props.r;

import java.net.URI;
import java.util.Map;

/**
 * The DAV push properties a server reports about its push support.
 * 
 */
public final class DavPushProperties
{
	/**
	 * TransportMerger matches child keys by identity against transportUri, transportData and
	 * refreshInterval. Those must stay these exact instances, or their values are ignored.
	 */
	static final h.a.A.b_2<TransportSettings> transport = h.a.A.b_2.a(h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "transport"),
		TransportSettings.FACTORY);

	static final h.a.A.b_2<URI> transportUri = h.a.A.b_2.a(h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "transport-uri"),
		l.a);

	static final h.a.A.b_2<Integer> refreshInterval = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "refresh-interval"),
		h.a.A.a.d_2.a);

	/**
	 * Transport data is kept as a generic key/value map, so transport-specific children need no
	 * dedicated key here.
	 */
	static final h.a.A.b_2<Map<h.a.A.b_2<?>, Object>> transportData = h.a.A.b_2.a(
		h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "transport-data"), new h.a.A.a.b_2(10));

	public final static class SubscribeProperties
	{
		public final static h.a.A.b_2<URI> subscribeUrl = h.a.A.b_2.a(
			h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "subscribe-URL"),
			new k(r.j_3));

		public final static h.a.A.b_2<String> topic = h.a.A.b_2.a(
			h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "topic"), j.a);

		/**
		 * The supported transports end up as a map keyed by transport URI, using
		 * TransportUriGetter on each parsed transport element.
		 */
		public final static h.a.A.b_2<Map<URI, TransportSettings>> supportedTransports = h.a.A.b_2.a(
			h.a.A.c_2.a("urn:ietf:params:xml:ns:dav-push", "supported-transport-set"), new h.a.A.a.f_2(new TransportUriGetter(),
				DavPushProperties.transport));
	}
}
