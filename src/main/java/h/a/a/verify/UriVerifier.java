package h.a.a.verify;

import android.content.Context;

import java.net.URI;

/**
 * Verifies {@link URI}s.
 */
public interface UriVerifier
{
    /**
     * Verify a {@link URI} and return <code>true</code> iff it is valid.
     * 
     * @param uri
     *            The {@link URI} to verify.
     * 
     * @return <code>true</code> iff the URI is valid.
     */
    public boolean verify(Context context, URI uri, String tag);

}
