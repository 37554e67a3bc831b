package com.taltevel.android.core;

class PasswordQueryFilter implements h.a.m.d_2.a_2<d.b.a.b.e_2> {

    final PasswordQueryActivity activity;

    PasswordQueryFilter(PasswordQueryActivity activity) {
        this.activity = activity;
    }


    /**
     * Matches only services whose type is exactly com.taltevel.authenticate; a null type never
     * matches.
     */
    @Override
    public boolean matches(d.b.a.b.e_2 service) {
        return "com.taltevel.authenticate".equals(service.t());
    }
}
