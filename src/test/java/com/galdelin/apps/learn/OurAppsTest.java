/*
 * Tests the download of the app list and its icons that the category screen starts. A local HTTP
 * server serving stub files runs for the whole class. Success is read back from the database:
 * fetched() needs exactly three stored apps, each with a non-empty icon. waitForFetch polls it
 * with short sleeps while running the main looper, so work the fetch posts back can finish. The
 * tests then check the action bar drop-down of those apps, what selecting one starts, and that
 * fetching happens only online, with no saved update time or an outdated one.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdelin.apps.learn.model.OurApps;
import com.galdelin.apps.learn.model.OurAppsModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import learnapps.LearnAppsServer;

@RunWith(RobolectricTestRunner.class)
public class OurAppsTest {

	/**
	 * Shared by every test in the class; started once before them and stopped after the last.
	 */
	private static HttpServer _server;

	@BeforeClass
	public static void startService() throws Exception {
		// The stub directory is a relative path, resolved against the directory the tests run in.
		_server = LearnAppsServer.start(LearnAppsServer.PORT, new File("stubs/learnapps"));
	}

	@AfterClass
	public static void stopService() {
		// A delay of zero stops the server at once without waiting for open exchanges.
		_server.stop(0);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Every stored app with its icon, once the category screen's downloads are done */
	private static boolean fetched() {
		OurAppsModel model = new OurAppsModel(app());
		// An empty package name excludes no stored app, so this is the whole list.
		List<OurApps> apps = model.getAllOurApps("");
		model.close();
		for (OurApps a : apps)
			if (a.getIcon() == null || a.getIcon().length == 0)
				return false;
		// An empty list has no icon to fail on, so the count check is what keeps it from passing.
		return apps.size() == 3;
	}

	private static boolean waitForFetch(long millis) throws InterruptedException {
		// nanoTime is used for the deadline because it does not jump with wall-clock changes.
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
		while (System.nanoTime() < end) {
			Screens.idle();
			if (fetched())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	private static Spinner dropDown(View view) {
		if (view instanceof Spinner)
			return (Spinner) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Spinner s = dropDown(((ViewGroup) view).getChildAt(i));
				if (s != null)
					return s;
			}
		return null;
	}

	@Test
	public void firstStartFetchesTheAppListAndIcons() throws Exception {
		CategoryActivity activity = Screens.launch();
		// On first start nothing is stored yet, and the action bar stays in standard navigation.
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getActionBar().getNavigationMode());
		assertTrue(waitForFetch(10000));

		OurAppsModel model = new OurAppsModel(app());
		OurApps own = model.getOurApp("com.galdelin.apps.learn");
		assertEquals("Learn French", own.getName());
		assertEquals("yes", model.getOurApp("com.galdelin.apps.learnspanish").getPromote());
		model.close();
		// A positive saved time marks the list as loaded, and the last test relies on that to skip
		// a refetch.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getLong("ourapp_lastupdate", 0) > 0);
	}

	@Test
	public void nextStartOffersTheAppsInTheDropDown() throws Exception {
		Screens.launch();
		assertTrue(waitForFetch(10000));

		// A second launch finds the stored list and switches the action bar to list navigation.
		CategoryActivity activity = Screens.launch();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getActionBar().getNavigationMode());
		Spinner spinner = dropDown(activity.getWindow().getDecorView());
		// Three entries: this app at position 0, then the two others.
		assertEquals(3, spinner.getAdapter().getCount());

		View own = spinner.getAdapter().getView(0, null, spinner);
		// This app's own entry uses the bundled title icon instead of a downloaded one.
		assertEquals(R.drawable.ic_title,
				shadowOf(((ImageView) own.findViewById(R.id.ourAppIcon)).getDrawable()).getCreatedFromResId());
		View promoted = spinner.getAdapter().getView(1, null, spinner);
		assertEquals("Learn Spanish", ((TextView) promoted.findViewById(R.id.ourAppTitle)).getText().toString());
		assertNotNull(((ImageView) promoted.findViewById(R.id.ourAppIcon)).getDrawable());
		// Only the app stored with promote set to yes shows the promote marker.
		assertEquals(View.VISIBLE, promoted.findViewById(R.id.ourAppPromoteIcon).getVisibility());
		View other = spinner.getAdapter().getView(2, null, spinner);
		assertEquals("Learn Italian", ((TextView) other.findViewById(R.id.ourAppTitle)).getText().toString());
		assertEquals(View.GONE, other.findViewById(R.id.ourAppPromoteIcon).getVisibility());

		// the installed app is launched and loses its promote marker
		ComponentName spanish = new ComponentName("com.galdelin.apps.learnspanish", "com.galdelin.apps.learnspanish.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering an activity with a launcher filter makes the package count as installed with
		// something to launch.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(spanish);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(spanish, launcher);
		Screens.idle();
		// Selecting position 1 starts that launcher activity and stores its promote value as no.
		spinner.setSelection(1);
		Screens.idle();
		assertEquals(spanish, Screens.next(activity).getComponent());
		OurAppsModel model = new OurAppsModel(app());
		assertEquals("no", model.getOurApp("com.galdelin.apps.learnspanish").getPromote());
		model.close();

		// one that is not installed opens its store page
		spinner.setSelection(2);
		Screens.idle();
		// Position 2 is not installed, so selecting it opens the store page for its package.
		assertEquals("market://details?id=com.galdelin.apps.learnitalian", Screens.next(activity).getDataString());

		// an installed one with nothing to launch starts nothing
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.galdelin.apps.learnitalian", "com.galdelin.apps.learnitalian.Service"));
		spinner.setSelection(2);
		Screens.idle();
		// An activity without the launcher filter installs the package but gives it no launch
		// intent.
		assertNull(Screens.next(activity));
	}

	@Test
	public void listIsFetchedOnlyOnlineWhenNeverLoadedOrOutdated() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the online state can be restored later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline, so the launch fetches
		// nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Screens.launch();
		assertFalse(waitForFetch(1000));

		shadowOf(cm).setActiveNetworkInfo(online);
		long hour = TimeUnit.HOURS.toMillis(1);
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putLong("ourapp_lastupdate", System.currentTimeMillis() - 23 * hour).commit();
		Screens.launch();
		assertFalse(waitForFetch(1000));

		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putLong("ourapp_lastupdate", System.currentTimeMillis() - 25 * hour).commit();
		Screens.launch();
		assertTrue(waitForFetch(10000));
	}
}
