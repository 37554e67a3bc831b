/*
 * Rebuilds a RequestPermissions.WizardBox from a parcel by reading the boxed permission strings,
 * unboxing them, then reading the follow-up fragment factory, and allocates typed box arrays.
 */
package com.taltevel.smoothsetup.wizard;

import android.os.Parcel;
import android.os.Parcelable;

import h.a.a.fragment.FragmentFactory;
import h.a.n.f.c.e_2;

import org.dmfs.android.microwizard.box.a_2;
import org.dmfs.android.microwizard.box.b_2;


final class RequestPermissionsBoxCreator implements Parcelable.Creator<RequestPermissions.WizardBox<?>>
{

    @SuppressWarnings ("unchecked")
    @Override
    public RequestPermissions.WizardBox<?> createFromParcel(Parcel source)
    {
        // the permissions are stored boxed, unbox each of them
        Iterable<a_2<String>> boxedPermissions = new b_2<Iterable<a_2<String>>>(source).value();
        // Pairs the lambda that calls boxed().value() on each entry with the boxed permissions,
        // giving an iterable of plain permission strings.
        Iterable<String> permissions = new e_2<>(boxable -> boxable.boxed().value(), boxedPermissions);

        // The same permissions iterable feeds both the box and the inner RequestPermissions step,
        // and the factory is read only after the permissions, matching the parcel's field order.
        return new RequestPermissions.WizardBox<>(permissions, new RequestPermissions<>(permissions, (FragmentFactory) new b_2<>(source).value()));
    }


    @Override
    public RequestPermissions.WizardBox<?>[] newArray(int size)
    {
        return new RequestPermissions.WizardBox[size];
    }

}
