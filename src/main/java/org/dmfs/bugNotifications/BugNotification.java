package org.dmfs.bugNotifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import androidx.core.app.NotificationCompat;

import org.dmfs.carddav.lib.BoolResources;
import org.dmfs.carddav.lib.ViewIds;
import org.dmfs.carddav.lib.LayoutResources;
import org.dmfs.carddav.lib.StringResourceIds;

/**
 * This is an activity that can be started to show a notification about a critical error.
 *
 */
public class BugNotification extends Activity
{
    /**
     * Tag used only for the log line written when no app can take the report.
     */
    private static final String TAG = "org.dmfs.bugNotifications.BugNotification";
    private TextView titleView;
    private TextView messageView;
    private Button sendButton;
    private CheckBox dontShowAgainBox;

    /**
     * Shared by every builder in the process and restarted when the process dies. It is
     * incremented before use, so the first automatic id is 836321827.
     */
    private static int notificationCounter = 836321826;
    /**
     * Read from the SIGNATURE extra. When null or empty, the don't-show-again checkbox is hidden
     * and nothing is stored.
     */
    private String signature;


    /**
     * Build the device info. This is used to report the device to the developer.
     *
     * @param isHtml
     * 		Set this to <code>true</code> if the message is using HTML formatting.
     * @param dateString
     * 		The date of the report as String.
     *
     * @return The device info.
     */
    private String buildDeviceInfo(boolean isHtml, String dateString)
    {
        // The returned block starts with two line breaks so it can be appended straight after the
        // message. If the package lookup fails, a fixed plain note is returned instead, even in
        // HTML mode.
        PackageManager packman = getPackageManager();
        PackageInfo packinfo = null;
        try {
            packinfo = packman.getPackageInfo(this.getPackageName(), 0);

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "could not get package info";
        }


        // Html.fromHtml treats plain newlines as spaces, so HTML mode needs explicit <br /> tags.
        String newline = isHtml ? "<br />\n" : "\n";
        // dateString is null when the DATE_OF_REPORT extra is missing, and "Date: null" is then
        // printed.
        return newline + newline + "App: "
                + packinfo.packageName + newline + "App version: "
                + packinfo.versionName + newline + "OS version: "
                + android.os.Build.VERSION.SDK_INT + newline + "OS Info: "
                + Build.FINGERPRINT + newline + "Manufacturer: "
                + android.os.Build.MANUFACTURER + newline + "Date: " + dateString;
    }


    /**
     * Set the disable for a particular signature if the "don't show again" checkbox is checked.
     */
    private void disableSignatureIfChecked()
    {
        // Without a signature there is no key to store, so the checkbox state is ignored.
        if (!TextUtils.isEmpty(signature) && dontShowAgainBox.isChecked())
        {
            // user doesn't want to see bug report dialogs anymore
            SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
            // The file name and key must match what Builder.display reads, or a disabled signature
            // would still be shown.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("bug_notification_signature_disable:" + signature, true);
            // commit() writes synchronously, so the flag is stored before finish() runs.
            editor.commit();
        }
    }


    /**
     * Dismiss the notification.
     *
     * @param view
     * 		Parent view.
     */
    public void dismiss(View view)
    {
        // Dismiss, back and send all store the checkbox state before closing, so the choice is
        // kept however the screen is left.
        disableSignatureIfChecked();
        finish();
    }


    @Override
    public void onBackPressed()
    {
        disableSignatureIfChecked();
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // 0 means no theme was given. setTheme has to run before setContentView to affect the
        // inflated views.
        if (intent.getIntExtra("org.dmfs.bugNotifications.THEME", 0) != 0)
        {
            setTheme(intent.getIntExtra("org.dmfs.bugNotifications.THEME", 0));
        }

        setContentView(LayoutResources.bug_notifications);

        messageView = (TextView) findViewById(ViewIds.tv_message);
        titleView = (TextView) findViewById(ViewIds.tv_title);
        sendButton = (Button) findViewById(ViewIds.btn_send_report);
        dontShowAgainBox = (CheckBox) findViewById(ViewIds.cb_dont_show_again);

        // A resource id under MESSAGE wins over a string under the same key. The builder stores
        // strings there, so getIntExtra yields 0 and the string branch is taken.
        String message = "";
        if (intent.getIntExtra("org.dmfs.bugNotifications.MESSAGE", 0) != 0)
        {
            message = getString(intent.getIntExtra("org.dmfs.bugNotifications.MESSAGE", 0));
        }
        else if (!TextUtils.isEmpty(intent.getStringExtra(
                "org.dmfs.bugNotifications.MESSAGE")))
        {
            message = intent.getStringExtra("org.dmfs.bugNotifications.MESSAGE");
        }
        // Without a message, the device info is not shown either and the view keeps its layout
        // text.
        if (message != null && message.length() > 0)
        {
            // LinkMovementMethod makes links in the rendered HTML clickable.
            if (intent.getBooleanExtra("org.dmfs.bugNotifications.ENABLE_HTML", false))
            {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setText(Html.fromHtml(message + (
                        intent.getBooleanExtra(
                                "org.dmfs.bugNotification.HIDE_DEVICE_INFO", false) ? ""
                                : buildDeviceInfo(true,
                                        intent.getStringExtra(
                                                "org.dmfs.bugNotifications.DATE_OF_REPORT")))));
            }
            else
            {
                // The HIDE_DEVICE_INFO key is spelled exactly as setHideDeviceInfo writes it.
                messageView.setText((message + (
                        intent.getBooleanExtra("org.dmfs.bugNotification.HIDE_DEVICE_INFO",
                                false) ? ""
                                : buildDeviceInfo(false,
                                        intent.getStringExtra(
                                                "org.dmfs.bugNotifications.DATE_OF_REPORT")))));
            }
        }

        // Same precedence as the message: a resource id first, then a non-empty string, otherwise
        // the layout title stays.
        if (intent.getIntExtra("org.dmfs.bugNotifications.TITLE", 0) != 0)
        {
            titleView.setText(intent.getIntExtra("org.dmfs.bugNotifications.TITLE", 0));
        }
        else if (!TextUtils.isEmpty(intent.getStringExtra("org.dmfs.bugNotifications.TITLE")))
        {
            titleView.setText(intent.getStringExtra("org.dmfs.bugNotifications.TITLE"));
        }

        // The button is shown when the extra is absent.
        if (!intent.getBooleanExtra("org.dmfs.bugNotifications.SHOW_SEND_BUTTON", true))
        {
            // no send button requested
            sendButton.setVisibility(View.GONE);
        }

        signature = intent.getStringExtra("org.dmfs.bugNotifications.SIGNATURE");
        if (TextUtils.isEmpty(signature))
        {
            // a signature is needed to make the "don't show again" checkbox work
            dontShowAgainBox.setVisibility(View.GONE);
        }
    }


    /**
     * Send a report of the notification. This starts another activity that is displaying possible recipients to send
     * the report to.
     *
     * @param view
     * 		The clicked view.
     */
    public void sendReport(View view)
    {
        // The choice is saved first, because finish() runs whether or not sending worked.
        disableSignatureIfChecked();

        // send a mail to the developer

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The mail MIME type narrows the chooser to apps that handle mail messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[] {
                    getString(StringResourceIds.bug_report_recipient)
                });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Error Report");

        // Sends the displayed text, so HTML messages go out in rendered form, including any device
        // info.
        intent.putExtra(Intent.EXTRA_TEXT, messageView.getText());

        // If no app can take the intent, the user gets a toast. The activity closes either way.
        try
        {
            startActivity(Intent.createChooser(intent, getString(StringResourceIds.chooser_send_bug_report)));
        }
        catch (Exception e)
        {
            Log.v(TAG, e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, StringResourceIds.could_not_send_bug_report,
                    Toast.LENGTH_LONG).show();
        }

        finish();

    }

    /**
     * Builder to create a {@link BugNotification}.
     */
    public static class Builder
    {

        /**
         * The context to use.
         */
        private final Context context;
        /**
         * Everything the activity reads travels in these extras. The title, text and subtitle
         * fields only feed the posted notification.
         */
        private final Intent intent;
        /**
         * 0 means display() takes the next value of the shared counter.
         */
        private int notificationId = 0;
        private String title;
        private CharSequence text;
        private String signature;
        /**
         * Bypasses only the global switch, not a signature the user disabled.
         */
        private boolean forceShow = false;
        private String subtitle = null;


        public Builder(Context context)
        {
            super();
            this.context = context;
            // The date is fixed when the builder is created, not when the screen is opened.
            intent = new Intent(context, BugNotification.class);
            // save the current date
            intent.putExtra("org.dmfs.bugNotifications.DATE_OF_REPORT", new Date().toString());

            // By default we just use the app's name as title.

            PackageManager pm = context.getPackageManager();
            // Notification title defaults to the app label. setTitle and setTitleResource do not
            // change it.
            title = this.context.getApplicationInfo().loadLabel(pm).toString();

            text = this.context.getText(StringResourceIds.oops_that_should_not_happen);
        }


        public Builder(Context context, Throwable throwable)
        {
            this(context);
            setThrowable(throwable);
        }


        /**
         * Recurses over the cause chain. Each level adds the class name, the message (possibly
         * "null") and one line per stack frame.
         */
        private String describeThrowable(Throwable throwable)
        {
            Throwable cause = throwable.getCause();
            return throwable.getClass().getName() + ": " + throwable.getMessage() + "\n"
                    + TextUtils.join("\n", throwable.getStackTrace())
                    + (cause != null ? "\ncaused by:\n" + describeThrowable(cause) : "");
        }


        /**
         * Set the title from a string resource.
         *
         * @param resId
         * 		The resource of the title.
         *
         * @return The {@link Builder}.
         */
        public Builder setTitleFromResource(int resId)
        {
            title = context.getString(resId);
            return this;
        }


        /**
         * Set the message.
         *
         * @param message
         * 		The message as String.
         *
         * @return The {@link Builder}.
         */
        public Builder setMessage(String message)
        {
            // Replaces a message from setThrowable, but the signature derived from that message
            // stays.
            intent.putExtra("org.dmfs.bugNotifications.MESSAGE", message);
            return this;
        }


        /**
         * Set the message to a {@link Throwable}. The hash code of the resulting message is used as the signature.
         *
         * @param throwable
         * 		The {@link Throwable} to use.
         *
         * @return The {@link Builder}.
         */
        public Builder setThrowable(Throwable throwable)
        {
            // The hash covers the full text including stack frames, so the same exception with
            // another message or call path gets a different signature.
            String message = describeThrowable(throwable);
            intent.putExtra("org.dmfs.bugNotifications.MESSAGE", message);

            // use the message's hash code as signature
            setSignature(Integer.toString(message.hashCode()));

            return this;
        }


        /**
         * Set whether HTML is enabled, which allows to use links in the message.
         *
         * @param enableHtml
         * 		Set this to <code>true</code> to allow and render HTML in the message text, or <code>false</code> to
         * 		treat it as plain text.
         *
         * @return The {@link Builder}.
         */
        public Builder setHtmlEnabled(boolean enableHtml)
        {
            intent.putExtra("org.dmfs.bugNotifications.ENABLE_HTML", enableHtml);
            return this;
        }


        /**
         * Show the notification directly instead of just starting the activity.
         *
         * @return <code>true</code> if the notification was shown, <code>false</code> if e.g. the signature was
         * 	ignored.
         */
        public boolean show()
        {
            return display(true);
        }


        /**
         * Set the notification id to use this not to interfere with other notifications.
         *
         * @param id
         * 		The identifier for this notification.
         *
         * @return The {@link Builder}.
         */
        public Builder setNotificationId(int id)
        {
            // A fixed non-zero id makes a later display replace the earlier notification with that
            // id.
            notificationId = id;
            return this;
        }


        /**
         * Set a signature for the notification. The signature is used to identify this message on current and later
         * calls.
         *
         * @param theSignature
         * 		A String that identifies this notification, regardless of the message and path of any {@link Throwable}.
         *
         * @return The {@link Builder}.
         */
        public Builder setSignature(String theSignature)
        {
            // Kept in the field for display()'s check and in the extra for the activity's
            // checkbox.
            signature = theSignature;
            intent.putExtra("org.dmfs.bugNotifications.SIGNATURE", theSignature);
            return this;
        }


        /**
         * Set whether we want to hide the device info.
         *
         * @param hide
         * 		<code>true</code> to hide the device info.
         *
         * @return The {@link Builder}.
         */
        public Builder setHideDeviceInfo(boolean hide)
        {
            intent.putExtra("org.dmfs.bugNotification.HIDE_DEVICE_INFO", hide);
            return this;
        }


        /**
         * Set the subtitle of the notification. Use this to include information about the place where the error
         * occurs. The subtitle only appears if the notification is shown directly (i.e. {@link #display(boolean)} is
         * called with the <code>directly</code> parameter set to <code>true</code>).
         */
        public Builder setSubtitleFromResource(int resId)
        {
            subtitle = context.getString(resId);
            return this;
        }


        /**
         * Set the custom title for the notification.
         *
         * @param title
         * 		A String object to use as title.
         *
         * @return The {@link Builder}.
         */
        public Builder setTitle(String title)
        {
            // Shares the TITLE key with setTitleResource, so whichever is called last decides.
            intent.putExtra("org.dmfs.bugNotifications.TITLE", title);
            return this;
        }


        /**
         * Enforce showing the Message even if the user disabled bug notifications.
         *
         * @param forceShow
         * 		setting this to <code>true</code> will show the notification, <code>false</code> respects the user's
         * 		setting.
         *
         * @return The {@link Builder}.
         */
        public Builder setForceShow(boolean forceShow)
        {
            this.forceShow = forceShow;
            return this;
        }


        /**
         * Set the ticker text of the notification.
         *
         * @param resId
         * 		The resource identifier of the text to show.
         *
         * @return The {@link Builder}.
         */
        public Builder setTextFromResource(int resId)
        {
            // Replaces the default text loaded in the constructor.
            text = context.getString(resId);
            return this;
        }


        /**
         * Set whether the send button is visible.
         *
         * @param visible
         * 		Set this to <code>true</code> to show a send button.
         *
         * @return The {@link Builder}.
         */
        public Builder setSendButtonVisible(boolean visible)
        {
            intent.putExtra("org.dmfs.bugNotifications.SHOW_SEND_BUTTON", visible);
            return this;
        }


        /**
         * Set the custom title for the notification.
         *
         * @param resId
         * 		Resource ID of the title to use.
         *
         * @return The {@link Builder}.
         */
        public Builder setTitleResource(int resId)
        {
            intent.putExtra("org.dmfs.bugNotifications.TITLE", resId);
            return this;
        }


        /**
         * Display this {@link BugNotification} using the settings of this {@link Builder}.
         *
         * @param directly
         * 		Set this to <code>true</code> to post a notification. When set to <code>false</code> the activity is
         * 		started directly.
         *
         * @return <code>true</code> if the notification was shown, <code>false</code> otherwise.
         */
        public boolean display(boolean directly)
        {
            Resources res = context.getResources();
            // Same preference file the activity writes. The global switch defaults to a boolean
            // resource.
            SharedPreferences prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName()
                    + "_preferences", Context.MODE_PRIVATE);

            // forceShow skips only this global check.
            if (!forceShow
                    && !prefs.getBoolean(
                            "bug_notification_enable",
                            res.getBoolean(BoolResources.bug_notification_enable_default_value)))
            {
                // user disabled bug notifications entirely
                return false;
            }

            // This check applies even when forced. A null signature never matches.
            if (signature != null && prefs.getBoolean(
                    "bug_notification_signature_disable:" + signature,
                    false))
            {
                // we just ignore this notification
                return false;
            }

            if (directly)
            {
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder nb = new NotificationCompat.Builder(context,
                        "sync_errors");
                nb.setAutoCancel(true);
                nb.setTicker(text);
                nb.setWhen(System.currentTimeMillis());
                nb.setSmallIcon(android.R.drawable.stat_notify_sync);
                int id = notificationId != 0 ? notificationId : ++notificationCounter;
                // The notification id is the request code, so each notification keeps its own
                // extras. FLAG_UPDATE_CURRENT only replaces extras for a reused id.
                nb.setContentIntent(PendingIntent.getActivity(
                        context.getApplicationContext(), id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
                nb.setContentTitle(title);
                if (subtitle != null)
                {
                    nb.setContentText(subtitle);
                }
                // Example: with no id set, two calls post 836321827 and then 836321828.
                nm.notify(id, nb.build());
            }
            else
            {
                // No FLAG_ACTIVITY_NEW_TASK is added, so callers pass an Activity context for this
                // path.
                context.startActivity(intent);
            }

            return true;
        }
    }
}
