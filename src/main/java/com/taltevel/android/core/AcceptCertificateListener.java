package com.taltevel.android.core;

import android.content.DialogInterface;
import android.net.Uri;

import javax.net.ssl.SSLException;

class AcceptCertificateListener implements android.content.DialogInterface.OnClickListener
{
    final PasswordQueryActivity activity;


    AcceptCertificateListener(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        activity.getAccountManager();
        activity.acceptedCertificate = activity.serverCertificate;

        // check if the host name matches the certificate
        activity.noHostnameVerification = false;
        try
        {
            caldav.SslSocketFactory.defaultVerifier
            .verify(Uri.parse(activity.serverUrl)
                    .getHost(), activity.acceptedCertificate);
        }
        catch (SSLException e)
        {
            // store a flag to accept hostname issues as well
            activity.noHostnameVerification = true;
        }

        // start the authentication over again
        activity.startAuthentication();
    }

}
