/*
 * Builds an immutable provider from its JSON form. The constructor reads the id, name, domains,
 * last-modified time and services, turning each service's optional certificate list into a
 * KeyStore. Any JSON, URI, certificate or I/O failure during parsing surfaces as a ModelException,
 * and the getters only hand out the parsed values.
 */
package d.b.a.b.a;

import api.model.account.services.AuthorityService;
import app.model.errors.ModelException;
import d.b.a.b.d_2;
import h.a.v.a_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * A provider read from its JSON form, as ApiPinger.serializeProvider writes it and the API sends it.
 */
public final class i implements d_2
{
	private final String mId;
	private final String mName;
	private final String[] mDomains;
	private final a_2 mLastModified;
	/**
	 * Filled once by the constructor; r() returns an iterator over this list.
	 */
	private final List<AuthorityService> mServices = new ArrayList<>();


	public i(JSONObject provider) throws ModelException
	{
		try
		{
			mId = provider.getString("id");
			// optString yields an empty string when "name" is missing, while a missing "id"
			// throws.
			mName = provider.optString("name");
			JSONArray domains = provider.optJSONArray("domains");
			// A missing "domains" array gives an empty array rather than null, and the loop then
			// never touches the null array.
			mDomains = new String[domains == null ? 0 : domains.length()];
			for (int i = 0; i < mDomains.length; ++i)
			{
				mDomains[i] = domains.getString(i);
			}
			// "2024-01-31T10:00:00Z" is read as "20240131T100000Z"
			mLastModified = a_2.a(provider.getString("last-modified").replace("-", "").replace(":", ""));
			// "services" is required, so getJSONArray throws when it is absent. An empty array
			// leaves the provider with no services.
			JSONArray services = provider.getJSONArray("services");
			for (int i = 0; i < services.length(); ++i)
			{
				JSONObject service = services.getJSONObject(i);
				// "service-type" becomes the service's authority(). URI.create throws
				// IllegalArgumentException on a malformed uri, which the catch below turns into a
				// ModelException.
				mServices.add(new JsonService(service.getString("service-type"), service.optString("name"), URI.create(service.getString("uri")),
					trustStore(service.optJSONArray("com-taltevel-certificates"))));
			}
		}
		catch (JSONException | IllegalArgumentException | GeneralSecurityException | IOException e)
		{
			// Only the cause's message is kept in the ModelException.
			throw new ModelException("invalid provider data: " + e.getMessage());
		}
	}


	private static KeyStore trustStore(JSONArray certificates) throws JSONException, GeneralSecurityException, IOException
	{
		// Without a certificate array, the service gets a null trust store rather than an empty
		// one.
		if (certificates == null)
		{
			return null;
		}
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with a null stream initializes an empty store, which must happen before any
		// entry can be set.
		trustStore.load(null, null);
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		for (int i = 0; i < certificates.length(); ++i)
		{
			// Each string is parsed as an X.509 certificate from its ASCII bytes. Aliases follow
			// the array position: "certificate0", "certificate1", and so on.
			trustStore.setCertificateEntry("certificate" + i,
				factory.generateCertificate(new ByteArrayInputStream(certificates.getString(i).getBytes(StandardCharsets.US_ASCII))));
		}
		return trustStore;
	}


	@Override
	public String c()
	{
		return mId;
	}


	@Override
	public String name()
	{
		return mName;
	}


	@Override
	public Iterator<AuthorityService> r()
	{
		return mServices.iterator();
	}


	@Override
	public String[] t()
	{
		// Returns a copy, so a caller changing the array does not change the provider.
		return mDomains.clone();
	}


	@Override
	public a_2 u()
	{
		return mLastModified;
	}


	private final static class JsonService implements AuthorityService
	{
		private final String mType;
		private final String mName;
		private final URI mUri;
		private final KeyStore mTrustStore;


		JsonService(String type, String name, URI uri, KeyStore trustStore)
		{
			mType = type;
			mName = name;
			mUri = uri;
			mTrustStore = trustStore;
		}


		@Override
		public String name()
		{
			return mName;
		}


		@Override
		public String authority()
		{
			return mType;
		}


		@Override
		public URI getServiceUri()
		{
			return mUri;
		}


		@Override
		public KeyStore getTrustStore()
		{
			return mTrustStore;
		}
	}
}
