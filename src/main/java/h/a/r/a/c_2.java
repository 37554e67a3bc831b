package h.a.r.a;

import android.content.Context;

import java.io.Serializable;


/**
 * Creates the OAuth2 client an authorization runs with. It is handed to the authorization fragment, so it must be {@link Serializable}.
 */
public interface c_2 extends Serializable
{
	h.a.r.b.j b(Context context);
}
