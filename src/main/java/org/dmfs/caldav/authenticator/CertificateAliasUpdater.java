/*
 * Refreshes the certificate buttons from the alias stored on the activity, run through the
 * activity's handler after a selection.
 */
package org.dmfs.caldav.authenticator;

import android.text.TextUtils;

import org.dmfs.caldav.lib.StringResources;

class CertificateAliasUpdater implements Runnable
{

    final CertificateAliasCallback callback;

    CertificateAliasUpdater(CertificateAliasCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // A null or empty alias shows the "none" string instead, e.g. a cancelled choice leaves
        // the button reading that placeholder.
        callback.activity.selectCertButton.setText(TextUtils
                .isEmpty(callback.activity.certAlias) ? callback.activity
                        .getString(StringResources.ssl_client_certificate_none)
                : callback.activity.certAlias);
        // Removing is only possible while an alias is set, so the button state always matches the
        // label above.
        callback.activity.removeCertButton
                .setEnabled(!TextUtils.isEmpty(callback.activity.certAlias));
    }
}
