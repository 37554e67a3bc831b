/*
 * Parcelable base exposing a resource's Uri and name; subclasses implement both plus all
 * parceling.
 */
package org.dmfs.android.servicediscovery;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public abstract class AbstractResource implements Parcelable {

    public abstract Uri getUri();


    public abstract String getName();

}
