package com.taltevel.android.core;

class CardDavFilter implements h.a.m.d_2.a_2<d.b.a.b.e_2>
{
    final PasswordQueryActivity activity;


    CardDavFilter(PasswordQueryActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public boolean matches(d.b.a.b.e_2 serviceEntity)
    {
        return "carddav".equals(serviceEntity.t());
    }

}
