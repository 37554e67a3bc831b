package org.dmfs.android.authenticator.auth;

import java.util.List;

import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;

/**
 * A target authentication handler that returns the given list of preferred authentication schemes.
 */
public class PreferenceTargetAuthenticationHandler extends DefaultTargetAuthenticationHandler
{
    private final List<String> authPreferences;


    public PreferenceTargetAuthenticationHandler(List<String> authPreferences)
    {
        this.authPreferences = authPreferences;
    }


    /**
     * A challenge is answered only with a scheme from this list, taken in list order; the default
     * preferences are not used.
     */
    @Override
    protected List<String> getAuthPreferences()
    {
        return authPreferences;
    }
}
