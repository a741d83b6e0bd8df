package com.galdelin.apps.learn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

/**
 * Opens the app's screens the way a user reaches them: from the launcher, then through taps and
 * menus, each next screen built from the intent that the previous one started.
 */
class Screens
{
	static CategoryActivity launch()
	{
		// Built from the manifest's launcher entry, so a wrong launcher activity fails here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galdelin.apps.learn");
		return Robolectric.buildActivity(CategoryActivity.class, launch).setup().get();
	}

	/** Runs what the main thread has queued, layout passes included */
	static void idle()
	{
		// Moves the clock 50 ms ahead, so posts delayed by up to 50 ms run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static Intent next(Activity activity)
	{
		// Takes the intent off the queue. A second call gives the following one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> type)
	{
		Intent intent = next(from);
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent.getComponent());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the row at that position of a list on screen */
	static void tapRow(AbsListView list, int position)
	{
		idle();
		// getChildAt counts only the rows on screen, so the position is made relative to the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The options menu as the platform asks the screen for it */
	static Menu menu(Activity activity)
	{
		// The screen fills the menu itself. onPrepareOptionsMenu is not called.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static void choose(Activity activity, Menu menu, int itemId)
	{
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}
}
