/*
 * Warns the user through a notification when the app is installed on external storage, and hosts
 * an activity where the warning can be acknowledged. showWarningIfOnSdCard checks a timestamp in
 * the package's private preferences. It detects external installation by the FLAG_EXTERNAL_STORAGE
 * flag on API 8 and above, or by a path test on the files directory on older releases, and then
 * posts a notification inflated from XML. The activity's ok method writes that same timestamp when
 * the don't-show-again box is checked, which suppresses the warning until the interval has passed.
 * onCreate must run before ok, since it binds the check box.
 */
package org.dmfs.appOnSdWarning;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import xml.resources.builders.notification.context.InflationContext;
import xml.resources.builders.notification.NotificationInflater;

import app.client.xml.parser.ProviderParseException;

import java.io.IOException;

import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;
import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.XmlIds;
import org.xmlpull.v1.XmlPullParserException;

public class AppOnSdWarning extends Activity {
    private TextView messageView;
    private CheckBox dontShowAgainBox;


    /**
     * Shows a warning notification if the app is installed on an SD card.
     * <p>
     * This warning is suppressed if the user chose not to show it again within the last 2109194240 milliseconds.
     *
     * @param context Context
     */
    public static void showWarningIfOnSdCard(Context context) {
        String applicationName = context.getApplicationContext().getPackageName();

        // ok writes the same file and key, which is how an acknowledgement reaches this check.
        SharedPreferences prefs = context.getSharedPreferences(applicationName + "_preferences", Context.MODE_PRIVATE);
        long lastWarning = prefs.getLong("last_app_on_sd_warningx", 0);
        // A missing key reads as 0, so the check always runs the first time; after an
        // acknowledgement the warning stays silent for 2109194240 ms, about 24.4 days.
        if (lastWarning + 2109194240L >= System.currentTimeMillis())
        {
            // don't show warning now
            return;
        }

        // FLAG_EXTERNAL_STORAGE exists from API level 8, so older releases use the path test
        // below.
        if (Build.VERSION.SDK_INT > 7)
        {
            PackageManager pkgManager = context.getPackageManager();

            try {
                ApplicationInfo appInfo = pkgManager.getPackageInfo(applicationName, 0).applicationInfo;
                int flags = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
                // Masks the app's flags so that only the external storage bit decides.
                if ((flags & appInfo.flags) == flags)
                {
                    showNotification(context);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // can not receive flags - don't do anything
            }
        }
        else
        {
            // Any failure here, including one from the storage lookup, is swallowed and no
            // notification is shown.
            try
            {
                // android 2, check whether our application is installed on an SD card
                String applicationDir = context.getFilesDir().getAbsolutePath();
                // A files directory under /mnt/ or under the external storage root counts as an SD
                // card install.
                if (applicationDir.startsWith("/mnt/") || applicationDir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()))
                {
                    showNotification(context);
                }

            }
            catch (Throwable x)
            {
                // can not receive flags - don't do anything
            }
        }
    }


    private static void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A fixed notification id means a repeated warning replaces the earlier notification
            // instead of adding another.
            notificationManager.notify(8912792, NotificationInflater.inflate(context, XmlIds.app_on_sd_notification, new InflationContext(context)).build());
        } catch (IOException | XmlPullParserException | ProviderParseException e) {
            // Inflation errors are only printed, so a broken XML resource means no warning
            // appears.
            e.printStackTrace();
        }
    }


    public void ok(View v) {
        // The time is recorded only when the box is checked; otherwise the warning can come back
        // on the next check.
        if (dontShowAgainBox.isChecked()) {
            SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_app_on_sd_warningx", System.currentTimeMillis());
            // commit writes synchronously, so the timestamp is stored before finish closes the
            // activity.
            editor.commit();
        }
        finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.app_on_sd_warning);

        PackageManager pkg = getPackageManager();
        // The app's visible label, not its package name, is used for both the title and the
        // message.
        String applicationName = getApplicationInfo().loadLabel(pkg).toString();

        setTitle(applicationName);

        messageView = (TextView) findViewById(ViewIds.tv_message);
        dontShowAgainBox = (CheckBox) findViewById(ViewIds.cb_dont_show_again);

        // LinkMovementMethod makes links in the HTML message clickable.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(Html.fromHtml(getString(StringResourceIds.app_on_sd_warning_message, applicationName)));

    }
}
