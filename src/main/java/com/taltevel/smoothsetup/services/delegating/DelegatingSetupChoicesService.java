package com.taltevel.smoothsetup.services.delegating;

import h.a.n.d.c_2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import io.reactivex.rxjava3.core.j_2;

import setupchoices.SetupChoices;

/**
 * Convenience implementation of a {@link android.app.Service} that provides a {@link SetupChoices} delegate.
 */
public class DelegatingSetupChoicesService extends Service
{
    /**
     * A factory that creates the {@link SetupChoices} to return as local service.
     */
    private final c_2<? super Context, ? extends SetupChoices> factory;


    /**
     * Creates a {@link DelegatingSetupChoicesService} with the given factory.
     *
     * @param factory
     *         A {@link c_2} that creates a {@link SetupChoices} lazily.
     */
    public DelegatingSetupChoicesService(c_2<? super Context, ? extends SetupChoices> factory)
    {
        this.factory = factory;
    }


    @Override
    public final IBinder onBind(Intent intent)
    {
        // Every onBind call builds a new delegate and a new binder. The factory receives the
        // application context rather than this Service.
        return new SetupChoicesBinder(factory.value(getApplicationContext()));
    }


    /**
     * This Binder is also a SetupChoices, so a client in the same process can cast the returned
     * IBinder and call it directly. Every call is forwarded unchanged to the delegate.
     */
    private final static class SetupChoicesBinder extends Binder implements SetupChoices
    {
        private final SetupChoices delegate;


        public SetupChoicesBinder(SetupChoices delegate)
        {
            this.delegate = delegate;
        }


        @Override
        public j_2<Iterable<Choice>> search(final String filterString)
        {
            return delegate.search(filterString);
        }


        @Override
        public j_2<Iterable<String>> autoComplete(final String partialString)
        {
            return delegate.autoComplete(partialString);
        }
    }

}
