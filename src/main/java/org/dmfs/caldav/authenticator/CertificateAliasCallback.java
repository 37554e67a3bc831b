/*
 * Receives the client certificate alias the user picked and hands the button update to the
 * activity's handler.
 */
package org.dmfs.caldav.authenticator;

import android.security.KeyChainAliasCallback;

class CertificateAliasCallback implements KeyChainAliasCallback
{
    final WebCalAuthenticatorActivity activity;


    CertificateAliasCallback(WebCalAuthenticatorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void alias(String alias)
    {
        // The alias is stored before the update is posted, so the posted task reads the new value;
        // a null alias means none was chosen.
        this.activity.certAlias = alias;
        this.activity.handler.post(new CertificateAliasUpdater(this));
    }
}
