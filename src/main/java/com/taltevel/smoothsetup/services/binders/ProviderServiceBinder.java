/*
 * Binds the provider service lazily: nothing happens until a subscriber arrives, and each
 * subscription starts its own binding through ServiceBinding.
 */
package com.taltevel.smoothsetup.services.binders;

import android.content.Context;

import androidx.annotation.Keep;

import com.taltevel.smoothsetup.services.providerservice.ProviderService;
import com.taltevel.smoothsetup.utils.ServiceBinding;

import reactive.ValueObserver;

import io.reactivex.rxjava3.core.j_2;

import resources.Strings;

/**
 * An observable that binds the {@link ProviderService} and emits the service object.
 */
@Keep
public final class ProviderServiceBinder extends j_2<ProviderService>
{
    /**
     * Kept so the bind can run at subscription time rather than at construction.
     */
    private final Context mContext;


    public ProviderServiceBinder(Context context)
    {
        mContext = context;
    }


    @Override
    protected void subscribeActual(ValueObserver<? super ProviderService> observer)
    {
        // The subscriber receives whatever this binding emits.
        ServiceBinding.bind(mContext, Strings.provider_service).subscribe(observer);
    }
}
