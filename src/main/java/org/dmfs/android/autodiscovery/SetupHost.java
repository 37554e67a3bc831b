package org.dmfs.android.autodiscovery;

import android.net.Uri;

public interface SetupHost
{

    /**
     * Start the account setup.
     * 
     * @param credentials
     *            The credentials to use.
     * @param serverUri
     *            The "to setup" account server uri or <code>null</code> if still unknown.
     */
    public void startAccountSetup(AuthFuture credentials, Uri serverUri);


    /**
     * Shows the password step for the given email address.
     */
    public void showPasswordFragment(String email);
}
