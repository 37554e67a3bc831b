package h.a.a.verify;

import android.content.Context;
import android.text.TextUtils;

import org.dmfs.carddav.lib.StringResourceIds;

public class VerifierLoader
{

    /**
     * @return The {@link UriVerifier} whose class name is given by the <code>verify_tag_verifier</code> string resource or <code>null</code> if none is
     *         defined.
     */
    public static UriVerifier loadVerifier(Context context)
    {
        String verifier = context.getString(StringResourceIds.verify_tag_verifier);
        if (!TextUtils.isEmpty(verifier))
        {
            try
            {
                // The named class needs an accessible no-argument constructor and must implement
                // UriVerifier. Any failure, including the cast, becomes a RuntimeException instead
                // of null.
                return (UriVerifier) Class.forName(verifier).newInstance();
            }
            catch (Exception e)
            {
                throw new RuntimeException("could not instantiate verifier '" + verifier + "'", e);
            }
        }

        return null;
    }
}
