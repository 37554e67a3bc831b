package org.dmfs.android.authenticator;

import android.content.Context;
import android.net.Uri;

import java.net.URI;

import lib.core.oauth.OAuth2Flow;

import org.dmfs.carddav.lib.StringResourceIds;


/**
 * Creates the OAuth2 flow of the service an <code>oauth2:</code> auth token type names, with the redirect URI, client credentials and
 * endpoints of the OAuth2ServiceDetailsProvider named in the string resource
 * "org_dmfs_android_authenticator_oauth2_service_details_provider" and the scope in the fragment of the token type.
 */
public class OAuth2
{
	private final h.a.r.ServiceDetailsProvider detailsProvider;
	private final Uri authTokenType;


	public OAuth2(Context context, Uri authTokenType) throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		this.detailsProvider = (h.a.r.ServiceDetailsProvider) Class.forName(context.getString(StringResourceIds.org_dmfs_android_authenticator_oauth2_service_details_provider))
			.newInstance();
		this.authTokenType = authTokenType;
	}


	public OAuth2Flow createFlow()
	{
		URI service = URI.create(authTokenType.toString());
		h.a.r.OAuth2Endpoints endpoints = detailsProvider.c(service);
		h.a.r.OAuth2ClientCredentials credentials = detailsProvider.b(service);
		String fragment = authTokenType.getFragment();
		return new OAuth2Flow(endpoints.b(), endpoints.a(), credentials.b(), credentials.a(), detailsProvider.a(service).toString(), fragment == null ? null
			: Uri.parse("?" + fragment).getQueryParameter("scope"));
	}
}
