package org.dmfs.carddav.authenticator;

import android.security.KeyChainAliasCallback;


/**
 * Takes the client certificate alias chosen in the key chain picker and shows it in the {@link AuthenticatorActivity}.
 */
class ClientCertCallback implements KeyChainAliasCallback, Runnable
{
	final AuthenticatorActivity activity;


	ClientCertCallback(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void alias(String alias)
	{
		activity.certAlias = alias;
		activity.handler.post(this);
	}


	@Override
	public void run()
	{
		activity.selectCertButton.setText(activity.certAlias == null ? activity.getString(org.dmfs.carddav.lib.R.string.ssl_client_certificate_none)
			: activity.certAlias);
		activity.removeCertButton.setEnabled(activity.certAlias != null);
	}
}
