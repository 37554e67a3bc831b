/*
 * Accepts only the AuthorityService entries whose authority() is exactly "carddav", for use as a
 * FilteringIterator predicate.
 */
package org.dmfs.caldav.authenticator;

import h.a.m.FilteringIterator;

import api.model.account.services.AuthorityService;

class CardDavAccountFilter implements FilteringIterator.a_2<AuthorityService>
{
    final PasswordQueryActivity activity;


    CardDavAccountFilter(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public boolean matches(AuthorityService account)
    {
        // The constant is the receiver here, so a null authority gives false instead of an
        // exception.
        return "carddav".equals(account.authority());
    }
}
