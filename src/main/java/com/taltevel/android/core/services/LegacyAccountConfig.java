package com.taltevel.android.core.services;

import d.b.a.b.e_2;

import caldav.S;

import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Reads one account's settings through the UserDataEntry it wraps; every getter reads the
 * AccountManager again, so it returns the values current at call time.
 */
class LegacyAccountConfig implements e_2
{

    final LegacyAccountService.UserDataEntry config;


    LegacyAccountConfig(LegacyAccountService.UserDataEntry config)
    {
        this.config = config;
    }


    /**
     * name() and t() both return the service type.
     */
    @Override
    public String name()
    {
        return config.serviceType;
    }


    /**
     * URI.create throws IllegalArgumentException on malformed text and NullPointerException if the
     * entry under dataKey is missing.
     */
    @Override
    public URI r()
    {
        return URI.create(config.manager.getUserData(config.account, config.dataKey));
    }


    /**
     * Returns null unless the "paranoid_tls" entry parses as true. Boolean.parseBoolean ignores
     * case and treats null or any other text as false.
     */
    @Override
    public KeyStore s()
    {
        if (Boolean.parseBoolean(config.manager.getUserData(config.account, "paranoid_tls")))
        {
            try
            {
                return new S(config.context).b;
            }
            catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e)
            {
                // Checked failures while building S become unchecked, so callers of s() see only
                // IllegalStateException, with the cause kept.
                throw new IllegalStateException("Could not open truststore", e);
            }
        }
        return null;
    }


    @Override
    public String t()
    {
        return config.serviceType;
    }

}
