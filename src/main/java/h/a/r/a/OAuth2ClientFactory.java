package h.a.r.a;

import android.content.Context;

import java.io.Serializable;


/**
 * Creates the OAuth2 client an authorization runs with. It is handed to the authorization fragment, so it must be {@link Serializable}.
 */
public interface OAuth2ClientFactory extends Serializable
{
	h.a.r.b.OAuth2Client b(Context context);
}
