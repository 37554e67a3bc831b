package org.dmfs.caldav.authenticator;

import h.a.m.d_2;

import sync.setup.api.model.SyncAccount;

/**
 * Keeps only accounts whose type is exactly "carddav"; a null type never matches.
 */
class CardDavAccountFilter implements d_2.a_2<SyncAccount>
{
    final PasswordQueryActivity activity;


    CardDavAccountFilter(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public boolean matches(SyncAccount account)
    {
        return "carddav".equals(account.getType());
    }
}
