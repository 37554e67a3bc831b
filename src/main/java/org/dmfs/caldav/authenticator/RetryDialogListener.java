/*
 * Click handler for an NewOAuthAuthenticatorActivity dialog: it removes dialog 5, shows dialog 1,
 * copies the untrusted certificate into trustedCertificate and restarts login with the activity's
 * URL. The certificate is copied before startLogin is called.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener
{
    final NewOAuthAuthenticatorActivity activity;


    RetryDialogListener(NewOAuthAuthenticatorActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.removeDialog(5);
        activity.showDialog(1);
        activity.trustedCertificate = activity.untrustedCertificate;
        activity.startLogin(activity.url);
    }
}
