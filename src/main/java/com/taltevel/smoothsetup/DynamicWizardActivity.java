/*
 * Launches the setup wizard from this activity's manifest metadata. onCreate requires the
 * "com.taltevel.meta.WIZARD_SERVICE_META" entry and throws if it is absent. It passes that string
 * and the launching intent to an InitWizardMicroFragment, then starts the fragment host and
 * finishes. The activity never sets content of its own.
 */
package com.taltevel.smoothsetup;

import android.app.Activity;
import android.os.Bundle;

import com.taltevel.smoothsetup.microfragments.InitWizardMicroFragment;
import com.taltevel.smoothsetup.utils.PackageItemInfoOf;

import h.a.n.i.d.b_2;

import lib.common.utils.ordering.Sortable;

import org.dmfs.android.microfragments.MicroFragment;

public final class DynamicWizardActivity extends Activity
{

    private void launchFragmentHost(MicroFragment<?> wizardFragment)
    {
        // finish() runs only after the host launch call, so this activity closes once the host has
        // been started.
        MicroFragmentHostActivity.launch(this, wizardFragment);

        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Sortable metaData = new b_2<>(new PackageItemInfoOf(this, 128).value().metaData);
        h.a.n.m.b.a_2 attachedMetaData = new h.a.n.m.b.a_2<>(metaData, Bundle.EMPTY);


        // The check runs before any fragment is built, so a missing entry stops startup with a
        // RuntimeException that names the key.
        if (!((Bundle) attachedMetaData.value()).containsKey("com.taltevel.meta.WIZARD_SERVICE_META"))
        {
            throw new RuntimeException(String.format("Missing %s meta field", "com.taltevel.meta.WIZARD_SERVICE_META"));
        }


        final String wizardSetup = ((Bundle) metaData.value()).getString("com.taltevel.meta.WIZARD_SERVICE_META");

        // Passes the original intent along so the wizard receives what this activity was started
        // with.
        launchFragmentHost(new InitWizardMicroFragment(wizardSetup, getIntent()));

    }
}
