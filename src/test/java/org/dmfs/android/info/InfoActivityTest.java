/*
 * Follows the About menu item of AccountChooserActivity. The intent it starts must resolve to
 * InfoActivity, which is then built from that intent. The page must hold exactly one view showing
 * "calendars and tasks", plus a button labelled with the dismiss string that finishes the
 * activity.
 */
package org.dmfs.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.dmfs.carddav.lib.AccountChooserActivity;
import org.dmfs.carddav.lib.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The About entry of the account chooser opens the info page with the app's about content and a button that closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest
{
	@Test
	public void aboutShowsTheInfoPage()
	{
		Application app = RuntimeEnvironment.getApplication();
		Activity chooser = Robolectric.buildActivity(AccountChooserActivity.class, new Intent(app, AccountChooserActivity.class)).setup().get();
		// clickMenuItem returns what the activity's menu handling returned, so true means the item
		// was handled.
		assertTrue(shadowOf(chooser).clickMenuItem(R.id.about));

		Intent intent = shadowOf(chooser).getNextStartedActivity();
		// The intent is resolved through the package manager instead of reading its component, so
		// an implicit intent passes too, as long as the manifest maps it to InfoActivity.
		assertEquals(InfoActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText does a case-insensitive substring match over the whole window, so
		// exactly one view may contain the phrase.
		info.getWindow().getDecorView().findViewsWithText(found, "calendars and tasks", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());

		// The button is looked up by a fixed numeric id; its label must equal the app's dismiss
		// string.
		Button dismiss = info.findViewById(72739298);
		assertEquals(app.getString(R.string.dismiss), dismiss.getText().toString());
		dismiss.performClick();
		assertTrue(info.isFinishing());
	}
}
