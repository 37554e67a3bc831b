/*
 * A filter predicate that keeps only authority services whose authority is exactly "carddav". The
 * match is case-sensitive, and a null authority never matches.
 */
package com.taltevel.android.core;

class CardDavFilter implements h.a.m.FilteringIterator.a_2<api.model.account.services.AuthorityService>
{
    final PasswordQueryActivity activity;


    CardDavFilter(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public boolean matches(api.model.account.services.AuthorityService serviceEntity)
    {
        return "carddav".equals(serviceEntity.authority());
    }

}
