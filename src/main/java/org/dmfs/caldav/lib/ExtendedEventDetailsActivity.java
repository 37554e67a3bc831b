/*
 * Shows the attachment list for a single event whose id is the last path segment of the intent's
 * data URI. onCreate logs the incoming extras and URI, then on first creation puts an
 * AttachmentListFragment for that id into the attachment_list_fragment container.
 */
package org.dmfs.caldav.lib;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.dmfs.android.authorityservices.utils.ActionBarActivity;
import org.dmfs.android.retentionmagic.annotations.RetainKey;

import app.sync.log.Log2;

public class ExtendedEventDetailsActivity extends ActionBarActivity
{

    @RetainKey(key = "customAppUri")
    private String mCustomAppUri;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_extended_event_details);

        final Intent intent = getIntent();

        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            Log2.debug("", extras.keySet().toString());
        }

        // ContentUris.parseId reads the trailing path segment as a number, e.g. 42 from a URI
        // ending in /42.
        Log2.debug("", mCustomAppUri + " " + intent.getData().toString() + "   " + ContentUris.parseId(intent.getData()));

        // Skipped when restoring, because the fragment manager brings back the fragment it already
        // holds; replacing it again would build a second instance.
        if (savedInstanceState == null)
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(ViewIds.attachment_list_fragment, AttachmentListFragment.newInstance(ContentUris.parseId(intent.getData())));
            fragmentTransaction.commit();
        }
    }
}
