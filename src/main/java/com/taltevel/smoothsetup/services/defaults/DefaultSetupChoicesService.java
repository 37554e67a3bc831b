package com.taltevel.smoothsetup.services.defaults;

import android.content.Context;

import com.taltevel.smoothsetup.services.delegating.DelegatingSetupChoicesService;

import setupchoices.SetupChoices;

import choices.AccountTypeChoices;
import choices.CompositeChoices;
import choices.CustomChoices;
import choices.FilteredChoices;
import choices.ProviderChoices;
import choices.SystemAccountChoices;

/**
 * The service providing setup choices for the wizard.
 */
public final class DefaultSetupChoicesService extends DelegatingSetupChoicesService
{
    public DefaultSetupChoicesService()
    {
        // Android creates services through a no-argument constructor. The factory is passed as a
        // method reference and only runs when onBind is called.
        super(DefaultSetupChoicesService::createService);
    }


    /**
     * Create the effective {@link SetupChoices}.
     *
     * @param context
     *         A {@link Context}.
     *
     * @return A {@link SetupChoices} delegate.
     */
    private static SetupChoices createService(Context context)
    {
        // Only the system account source is filtered. Provider and custom choices go into
        // CompositeChoices unfiltered. The context is the application context that onBind passes
        // in.
        return new CompositeChoices(new FilteredChoices(new AccountTypeChoices(new SystemAccountChoices(context))),
                new ProviderChoices(context), new CustomChoices(context));
    }

}
