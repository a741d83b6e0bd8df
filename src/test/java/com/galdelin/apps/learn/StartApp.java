/*
 * Builds the app's launcher activity under Robolectric and prints its action-bar title, then one
 * line per category row, with rows whose buy control is visible marked as locked. The activity
 * class comes from the package manager's launch intent, so whichever activity the manifest marks
 * as launcher is the one built.
 */
package com.galdelin.apps.learn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app's launcher activity under Robolectric, its host here, and prints what
 * its first screen shows. Left out of the test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		// Runs the work that setup posted to the main looper, so the screen is read only after
		// those queued tasks have run.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + activity.getLocalClassName() + ": "
				+ ((SherlockActivity) activity).getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(R.id.listview_category);
		// getChildCount counts only the row views the ListView has laid out, so rows past the
		// visible area are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			boolean locked = row.findViewById(R.id.Buy).getVisibility() == View.VISIBLE;
			System.out.println("  " + ((TextView) row.findViewById(R.id.CategoryTitle)).getText() + (locked ? "  [locked]" : ""));
		}
	}
}
