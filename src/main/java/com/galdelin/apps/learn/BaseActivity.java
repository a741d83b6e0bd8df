package com.galdelin.apps.learn;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdelin.apps.learn.helper.ActionBarHelper;
import com.galdelin.apps.learn.helper.ActivityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * Class with content of the activity that is the base of the activity for About
 * screen
 * 
 */
public class BaseActivity extends SherlockActivity implements
		ActionBarSherlock.OnOptionsItemSelectedListener {

	ActionBarHelper _actionBarHelper = null;
	ActivityHelper _activityHelper = null;

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme must be applied before super.onCreate, or the window is built with the
		// manifest theme instead.
		setTheme(R.style.Theme_AndroidDevelopers);
		super.onCreate(savedInstanceState);
		// set the layout of the screen
		setContentView(R.layout.about);

		// initial library objects
		_actionBarHelper = new ActionBarHelper(this);
		// Both helpers are created before _init_actionBar and _bindData, since prepareHtml calls
		// _activityHelper and would fail on a null field otherwise.
		_actionBarHelper.setupDefaultActionbar(getSupportActionBar(), false);
		_activityHelper = new ActivityHelper(this);

		// initial some objects
		_init_actionBar();
		_bindData();
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// take action depends on selected menu option
		_actionBarHelper.takeMenuAction(item);
		// Always reports the item as handled, so the event never reaches the framework's default
		// handling even for items the helper ignores.
		return true;
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		_actionBarHelper.setupMainOptionMenu(menu);
		return true;
	}

	/**
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only the Search key is intercepted here; all other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// show search popup on physical press of Search key
			return onSearchRequested();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Setup the action bar
	 */
	protected void _init_actionBar() {
		// Get action bar reference
		final ActionBar ab = getSupportActionBar();

		// Show back button on the action bar
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(false);
		ab.setTitle(getString(R.string.main_menu_about));

	}

	/**
	 * Bind data _fillData to maincontent layout. Can override this method to
	 * load content data dynamically
	 */
	protected void _bindData() {

		// Subclasses that override _bindData but keep the about layout rely on this view id being
		// present.
		WebView myWebView = (WebView) findViewById(R.id.webview);
		String customHtml = prepareHtml("about.html");
		// The html is passed as a data string, so it must already contain every replaced
		// placeholder and needs no asset base URL.
		myWebView.loadData(customHtml, "text/html", "UTF-8");
		// The page background is transparent so the activity theme shows through.
		myWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Reads an asset file and fills its bracketed placeholders; a missing or unreadable file
	 * yields an html string with nothing but whatever was read before the failure.
	 */
	protected String prepareHtml(String filename) {
		String html = "";
		try {
			InputStream is = getAssets().open(filename);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));

			String line = null;

			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped while joining lines, so the asset must not rely on
				// newlines, for example inside pre blocks.
				html += line;
			}

			reader.close();
			is.close();
		} catch (IOException ioe) {
			// A read failure is only logged; the method still goes on and returns the partial or
			// empty html.
			Log.i("prepareHtml", ioe.getMessage());
		}

		// get version information from package
		String versionNumber = "0.1";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Falls back to "0.1" only when the package lookup throws; this package is the running
			// app, so the lookup normally succeeds.
			versionNumber = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		String sdkMarketName = getString(R.string.app_market);
		String sdkAppName = getString(R.string.app_name);
		String sdkProVersion = getString(R.string.dialog_buy_proversion);
		String sdkWebsite = getString(R.string.website);
		String sdkWebsiteTitle = sdkWebsite.replace("http://", "");
		String sdkSupportMail = getString(R.string.email_support);
		String sdkTwitterWebsite = getString(R.string.twitter_website);
		String sdkAdminAccount = getString(R.string.twitter_account_admin);

		// The market link below is built for this package name with "pro" appended.
		String proVersionPackageName = this.getPackageName() + "pro";

		// Replace the placeholder with actual version number from package
		html = html.replace("[number_version]", versionNumber);

		// Replace Pro-Version link with custom url to google play from resource
		// file
		String url = "<a href='"
				+ _activityHelper.getMarketLink(proVersionPackageName) + "'>"
				+ sdkProVersion + "</a>";
		html = html.replace("[link_to_pro_version]", url);

		// Replace company website link with custom url from resource file
		String urlCompanyWebsite = "<a href='" + sdkWebsite + "'>"
				+ sdkWebsiteTitle + "</a>";
		html = html.replace("[link_to_website]", urlCompanyWebsite);

		// Replace mail support link with custom url from resource file
		String mailSubject = "Support%20request%20for%20" + sdkAppName
				+ "%20version%20" + versionNumber + "%20on%20" + sdkMarketName;
		// The body is percent-encoded like the subject, newlines and the device model included.
		String mailBody = "%0A%0A%0A%0A%0A%0A" + "Sent%20from%20"
				+ Uri.encode(Build.MODEL);
		String supportEmail = "mailto:" + sdkSupportMail + "?subject="
				+ mailSubject + "&body=" + mailBody;
		String urlEmailSupport = "<a href='" + supportEmail + "'>"
				+ sdkSupportMail + "</a>";
		html = html.replace("[mail_support]", urlEmailSupport);

		// Replace the placeholder with the current year
		html = html.replace("[year]",
				Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));

		// Replace company Twitter link with custom url from resource file
		String urlTwitterWebsite = "<a href='" + sdkTwitterWebsite + "'>@"
				+ sdkAdminAccount + "</a>";
		// Each replace targets a distinct bracketed token, so the order of the replacements does
		// not matter as long as no substituted value contains another token.
		html = html.replace("[link_to_twitter_website]", urlTwitterWebsite);

		// return processed html code
		return html;
	}

}
