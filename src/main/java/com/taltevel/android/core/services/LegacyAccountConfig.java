/*
 * Exposes one stored account entry as an AuthorityService. The URI and the TLS choice are read
 * from the account manager's user data on every call, so changes to that data take effect on the
 * next call. The trust store is built only when the account asks for it.
 */
package com.taltevel.android.core.services;

import api.model.account.services.AuthorityService;

import caldav.TrustStore;

import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

class LegacyAccountConfig implements AuthorityService
{

    /**
     * Supplies the account, its manager, the context, the service type and the user-data key that
     * every method reads from.
     */
    final LegacyAccountService.UserDataEntry config;


    LegacyAccountConfig(LegacyAccountService.UserDataEntry config)
    {
        this.config = config;
    }


    /**
     * name() and authority() both return the service type.
     */
    @Override
    public String name()
    {
        return config.serviceType;
    }


    @Override
    public URI getServiceUri()
    {
        // The URI comes from the value stored under config.dataKey. A malformed value makes
        // URI.create throw IllegalArgumentException, and a missing value (null) makes it throw
        // NullPointerException.
        return URI.create(config.manager.getUserData(config.account, config.dataKey));
    }


    @Override
    public KeyStore getTrustStore()
    {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing entry
        // or any other text skips the TrustStore entirely.
        if (Boolean.parseBoolean(config.manager.getUserData(config.account, "paranoid_tls")))
        {
            try
            {
                return new TrustStore(config.context).keyStore;
            }
            catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e)
            {
                // Checked failures while building the TrustStore become unchecked, so callers of getTrustStore() see only
                // IllegalStateException, with the cause kept.
                throw new IllegalStateException("Could not open truststore", e);
            }
        }
        // No entry, "false" or any other text all end here with null instead of a store.
        return null;
    }


    @Override
    public String authority()
    {
        return config.serviceType;
    }

}
