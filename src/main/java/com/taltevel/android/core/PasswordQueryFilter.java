package com.taltevel.android.core;

class PasswordQueryFilter implements h.a.m.FilteringIterator.a_2<api.model.account.services.AuthorityService> {

    final PasswordQueryActivity activity;

    PasswordQueryFilter(PasswordQueryActivity activity) {
        this.activity = activity;
    }


    /**
     * Matches only services whose type is exactly com.taltevel.authenticate; a null type never
     * matches.
     */
    @Override
    public boolean matches(api.model.account.services.AuthorityService service) {
        return "com.taltevel.authenticate".equals(service.authority());
    }
}
