/*
 * Builds a ConstantResponseHandler holding false when the configuration's c() equals b_2.v and
 * true otherwise, so any other or null c() gives true. The remaining methods each return one fixed
 * shared constant.
 */
package com.taltevel.android.core.services;

import h.a.j.a.a_2;
import h.a.j.a.d_2;
import h.a.j.a.f_2;
import h.a.j.b_2;
import h.a.j.g.e_2;
import h.a.j.g.h_2;
import h.a.j.k.ConstantResponseHandler;

class BooleanSettingFactory implements a_2<Boolean>
{

    @Override
    public f_2<Boolean> a(d_2 propertyConfiguration)
    {
        return new ConstantResponseHandler<>(!b_2.v.equals(propertyConfiguration.c()));
    }


    @Override
    public h_2 a()
    {
        return e_2.a;
    }


    @Override
    public h.a.j.a_2 b()
    {
        return h.a.j.a_2.a;
    }


    @Override
    public h.a.j.a.b_2 c()
    {
        return h.a.j.d.EmptyEntity.a;
    }

}
