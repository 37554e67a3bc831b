package org.dmfs.caldav.authenticator;

import lib.common.collections.Filters;

import sync.setup.api.model.SyncAccount;

/**
 * Keeps only accounts whose type is exactly "carddav"; a null type never matches.
 */
class CardDavAccountFilter implements Filters.Filter<SyncAccount>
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
