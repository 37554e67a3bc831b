/*
 * Preference whose widget frame reports clicks through PreferenceClickListener to the
 * SettingsClickListener passed to setListener. This happens only when the row view holds a
 * ViewGroup with id android.R.id.widget_frame.
 */
package org.dmfs.android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;


public class SettingsPreference extends Preference
{
    SettingsClickListener listener;


    public interface SettingsClickListener
    {
        void onPreferenceClicked(SettingsPreference preference);

    }


    public SettingsPreference(Context context)
    {
        super(context);
    }


    public void setListener(SettingsClickListener listener)
    {
        this.listener = listener;
    }


    @Override
    public View getView(View convertView, ViewGroup parent)
    {
        View view = super.getView(convertView, parent);

        View widgetFrame = view.findViewById(android.R.id.widget_frame);
        // The instanceof test also rules out a null lookup result. A new click listener is
        // attached each time getView runs, replacing the earlier one.
        if (widgetFrame instanceof ViewGroup)
        {
            widgetFrame.setClickable(true);
            widgetFrame.setFocusable(false);

            widgetFrame.setOnClickListener(new PreferenceClickListener(this));
        }

        return view;
    }


    @Override
    protected View onCreateView(ViewGroup parent)
    {
        return super.onCreateView(parent);
    }
}
