/*
 * Builds the options menu and action bar for an activity, and runs the menu item handlers.
 * setupDefaultActionbar reads a locally stored list of related apps and shows it as an action bar
 * drop-down, with the current app at the top. It then calls getOurAppsFromServerAndInstall. When
 * the stored list is missing or more than a day old and the device is online, that method
 * downloads a JSON list in a background task, rewrites the stored rows and starts one icon
 * download per row. The refresh only changes stored data, which the next setupDefaultActionbar
 * call reads. The menu methods add items under the constant ids, and takeMenuAction dispatches on
 * those same ids, so the two must stay in step.
 */
package com.galdelin.apps.learn.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdelin.apps.learn.AboutActivity;
import com.galdelin.apps.learn.CategoryActivity;
import com.galdelin.apps.learn.ItemsFavoriteActivity;
import com.galdelin.apps.learn.PreferencesActivity;
import com.galdelin.apps.learn.R;
import com.galdelin.apps.learn.TipsActivity;
import com.galdelin.apps.learn.model.OurApps;
import com.galdelin.apps.learn.model.OurAppsModel;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ActionBarHelper
{
	/**
	 * Item ids added to menus here and matched by takeMenuAction. OURAPP_MENU_ITEM is added by
	 * both addOurAppsToMainOptionMenu and setupMainOptionMenu, so calling both puts two items with
	 * id 7 in one menu.
	 */
	public static final int UPGRADE_MENU_ITEM 				= 1;
	public static final int SAVE_MENU_ITEM 					= 2;
	public static final int SEARCH_MENU_ITEM 				= 3;
	public static final int SETTING_MENU_ITEM 				= 4;
	public static final int ABOUT_MENU_ITEM 				= 5;
	public static final int TIPS_MENU_ITEM 					= 6;
	public static final int OURAPP_MENU_ITEM 				= 7;
	public static final int SHARE_MENU_ITEM 				= 8;
	public static final int RATE_MENU_ITEM 					= 9;
	public static final int SUPPORT_MENU_ITEM 				= 10;
	
	Activity _activity						= null;
	ActivityHelper _activityHelper			= null;
	/**
	 * True until the drop-down listener's first callback, which it swallows; after that,
	 * selections are handled.
	 */
	private boolean 		_navSelected 	= true;
	
	public ActionBarHelper(Activity activity)
	{
		_activity 				= activity;
		_activityHelper 		= new ActivityHelper(activity);
	}
	
	/**
	 * Adds the favorites item, shown in the bar with its text when there is room; takeMenuAction
	 * opens ItemsFavoriteActivity for it. The same menu is returned so calls can chain.
	 */
	public Menu addFavoritToMainOptionMenu(Menu menu)
	{
		Resources r = _activity.getResources();
		menu.add	(	Menu.NONE, SAVE_MENU_ITEM, Menu.NONE, 
						r.getString(R.string.main_menu_favorites)).setIcon(R.drawable.ic_favorite)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return menu;
	}
	
	/**
	 * Adds the search item; takeMenuAction answers it by calling onSearchRequested on the
	 * activity.
	 */
	public Menu addSearchToMainOptionMenu(Menu menu)
	{
		Resources r = _activity.getResources();
		menu.add	(	Menu.NONE, SEARCH_MENU_ITEM, Menu.NONE, 
						r.getString(R.string.main_menu_search)).setIcon(R.drawable.ic_action_search)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
						
		return menu;
	}
	
	public Menu addOurAppsToMainOptionMenu(Menu menu)
	{
		Resources r = _activity.getResources();
		menu.add	(	Menu.NONE, OURAPP_MENU_ITEM, Menu.NONE, 
						r.getString(R.string.main_menu_ourapp)).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		return menu;
	}
	
	/**
	 * Adds the overflow items in a set order: upgrade only for the lite edition, then settings,
	 * about and tips, then our-apps and rate only for the google market, and support last.
	 */
	public Menu setupMainOptionMenu(Menu menu)
	{
		Resources r = _activity.getResources();
		
		//only lite
		if(_activity.getString(R.string.app_edition).equalsIgnoreCase("lite"))
		{
			menu.add	(	Menu.NONE, UPGRADE_MENU_ITEM, Menu.NONE, 
							r.getString(R.string.main_menu_upgrade))
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		menu.add	(	Menu.NONE, SETTING_MENU_ITEM, Menu.NONE, 
						r.getString(R.string.main_menu_setting))
						.setIcon(R.drawable.ic_settings)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		menu.add	(	Menu.NONE, ABOUT_MENU_ITEM, Menu.NONE, 
						r.getString(R.string.main_menu_about))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		menu.add	(	Menu.NONE, TIPS_MENU_ITEM, Menu.NONE, 
						r.getString(R.string.main_menu_tips))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		// The market name is compared with spaces removed and case ignored, so "Google" or
		// "GOOGLE" qualifies but any longer name does not.
		if(_activity.getString(R.string.app_market).replace(" ", "").toLowerCase().equalsIgnoreCase("google"))
		{
			menu.add	(	Menu.NONE, OURAPP_MENU_ITEM, Menu.NONE, 
							r.getString(R.string.main_menu_ourapp))
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			menu.add	(	Menu.NONE, RATE_MENU_ITEM, Menu.NONE, 
							r.getString(R.string.main_menu_rate))
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		
		menu.add	(	Menu.NONE, SUPPORT_MENU_ITEM, Menu.NONE, 
					r.getString(R.string.main_menu_support))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		return menu;
	}
	
	/**
	 * Sets the bar background by edition and, when incOurApp is true, fills the related-apps
	 * drop-down; a null incOurApp throws on unboxing.
	 */
	public void setupDefaultActionbar(ActionBar actionBar, Boolean incOurApp)
	{
		if(_activity.getString(R.string.app_edition).equalsIgnoreCase("lite"))
			actionBar.setBackgroundDrawable(_activity.getResources().getDrawable(R.drawable.bg_actionbar));
		else
			actionBar.setBackgroundDrawable(_activity.getResources().getDrawable(R.drawable.bg_actionbar_pro));
		
		if(incOurApp)
		{
			String packageName 			= _activity.getPackageName();
			OurAppsModel ourAppsModel 	= new OurAppsModel(_activity);
			ArrayList<OurApp> data 		= new ArrayList<OurApp>();
			
			Bitmap b			 		= null;
			// When getAllOurApps returns nothing, the bar falls back to the plain logo. Both
			// branches then ask for a refresh, so on a first run the logo shows, and the list
			// appears only on a later setup after the download has stored rows.
			List<OurApps> ourAppsList 	= ourAppsModel.getAllOurApps(packageName);
			ourAppsModel.close();
			
			if(ourAppsList.size()>0)
			{
				// Index 0 of data is the current app itself with id 0, so the drop-down opens on
				// it; the stored apps follow in list order, each with its stored id.
				OurApps ourapp			= ourAppsModel.getOurApp(packageName);
				b						= DrawableHelper.getBitmapFromDatabase(ourapp.getIcon());
				data.add(new OurApp(b, ourapp.getName(),0, ourapp.getPromote(), ourapp.getPackageName()));
				
				for (OurApps o : ourAppsList) {
					b = DrawableHelper.getBitmapFromDatabase(o.getIcon());
					data.add(new OurApp(b, o.getName(),o.getId(), o.getPromote(), o.getPackageName()));
				}
				
				setDataToActionBar(actionBar, data);
				
				getOurAppsFromServerAndInstall();
				
			}else
			{
				setBasicActionBar(actionBar);
				getOurAppsFromServerAndInstall();
			}
			
		}
		
	}
	
	private void getOurAppsFromServerAndInstall()
	{
		// A stored time of 0 means the list was never fetched. Example: a fetch 25 hours ago gives
		// a diff of 90,000,000 ms, or 1,500 minutes, which is over the 1,440-minute limit, so the
		// list is fetched again.
		Long 	lastUpdate 		= PreferenceManager.getDefaultSharedPreferences(_activity).getLong("ourapp_lastupdate", 0);
		Long 	currentDate 	= new Date().getTime();
		Long 	diff 			= currentDate - lastUpdate;
		// fetch the list when it was never loaded or is older than a day, and only while online
		if( (lastUpdate==0||(DateHelper.convertMillisecondsToMinutes(diff)>60*24) ) && ConnectionHelper.isOnline(_activity))
		{
			long t 			= new Date().getTime();

			String learnAPI 	= _activity.getString(R.string.learnapps_api);
			String appEdition 	= _activity.getString(R.string.app_edition);
			String market 		= _activity.getString(R.string.app_market).replace(" ", "").toLowerCase();
			// The request names the edition and the lower-case market with spaces removed, and
			// ends with the current time in milliseconds as a bare parameter, so each request URL
			// differs.
			String ourAppJSONUrl 	= (learnAPI + "?service=our_apps&app_edition=" +appEdition+"&market="+market+"&" + t);

			new DownloadJSONFile().execute(ourAppJSONUrl);
		}
	}
	/**
	 * Plain bar used when no related apps are loaded: the title is hidden and ic_title is shown as
	 * the logo.
	 */
	private void setBasicActionBar(ActionBar actionBar)
	{
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setLogo(R.drawable.ic_title);
	}
	
	/**
	 * Hides the title, logo and home so the drop-down takes their place, and builds the adapter on
	 * the bar's themed context.
	 */
	private void setDataToActionBar(final ActionBar actionBar, final ArrayList<OurApp> data)
	{
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		Context context = actionBar.getThemedContext();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		OurAppAdapter adapter = new OurAppAdapter(context, R.layout.row_menu, data);
		
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
	    	@Override
	    	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
	    		// the first callback comes from the initial selection and is ignored
	    		if(_navSelected)
	    		{
	    			_navSelected = false;
	    			return true;
	    		}else
	    		{
	    			// Picking the current app's own row (package compared ignoring case) does
	    			// nothing. Another row launches that app when it is installed and opens its
	    			// store page otherwise.
	    			String packageName	= _activity.getPackageName();
	    			OurApp selOa		= data.get(itemPosition);
	    			int selId 			= selOa.id;
	    			String selPackageName = selOa.packagename;
	    			String selPromote	= selOa.promote;
	    			String selAppName 	= selOa.title;
	    			if ( !packageName.equalsIgnoreCase(selPackageName) ) 
	    			{
	    				if (ToolHelper.isPackageExists(_activity,selPackageName))
	    					{
	    					
	    						FlurryAgent.logEvent("select " +selAppName+" to app from ourapps list");
	    						
	    						// A promoted app loses its flag in storage once it is opened; the
	    						// drop-down rows in memory keep the old value until the bar is set
	    						// up again.
	    						if (selPromote.equalsIgnoreCase("yes")) 
	    						{
	    							OurAppsModel oam = new OurAppsModel(_activity.getApplicationContext());
	    							oam.updatePromote(selId, "no");
	    							oam.close();
	    						}
	    						_activityHelper.lanchAppFromPackageName(selPackageName);
	    						
	    					}else
	    					{
	    						FlurryAgent.logEvent("Select " +selAppName+" to market from ourapps list");
	    						
	    						_activityHelper.lanchDetailPageOnMarket(selPackageName);
	    					}
	    					// Puts the selection back on appIndex, which nothing here changes from
	    					// 0, so the drop-down shows the current app's row again after a pick.
	    					actionBar.setSelectedNavigationItem(appIndex);
	    			}
	    			
	    		}
	    		return false;
	    	}
	    });
		actionBar.setSelectedNavigationItem(appIndex);
	}
	/**
	 * Shared by every instance as the position the drop-down is reset to.
	 */
	private static int appIndex = 0;
	/**
	 * Returns the position of targetPackage in packageList, ignoring case; for the pro edition the
	 * edition string is appended to each entry before comparing. Example: with list {"a.b",
	 * "a.c"}, edition pro and target "a.cpro", the result is 1. With several matches the last one
	 * wins, and no match returns 0, the same as a match at the first position.
	 */
	public int getIndexFromPackageName(String[] packageList, String targetPackage)
	{
		int i= 0;
		int returnIndex = 0;
		
		for (String s : packageList) 
		{
			String ts = s;
			String edition = _activity.getString(R.string.app_edition);
			if(edition.equalsIgnoreCase("pro"))
				ts+=edition;
			
			if(targetPackage.equalsIgnoreCase(ts))
				returnIndex = i;
			i++;
		}
		
		return returnIndex;
	}
	
	/**
	 * Downloads the related-apps JSON off the main thread and stores it on the main thread in
	 * onPostExecute.
	 */
	private class DownloadJSONFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... sUrl)
		{
			return DownloadHelper.dowloadFileFromUrl(sUrl[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// An empty result means the download failed. Stored rows and the last-update time are
			// then left alone, so the next setup tries again.
			if(!result.equalsIgnoreCase(""))
			{
				OurAppsModel ourAppsModel 	= new OurAppsModel(_activity);
				
				// All stored rows are removed before parsing. If the JSON cannot be parsed, only
				// the rows added before the failure remain, and the last-update time is still
				// written below, so the next fetch waits another day.
				ourAppsModel.deleteAllOurApp();
				
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					String drawableUrl = 	jsonObj.getString("drawable_url");
					
					JSONArray apps 	= jsonObj.getJSONArray("apps");
					
					// Every edition but lite appends its edition name to each package, so package
					// "x.y" becomes "x.ypro" for the pro edition.
					String version 	= _activity.getString(R.string.app_edition);
					if(version.equalsIgnoreCase("lite"))
						version = "";
					
					long t 			= new Date().getTime();
					
					for(int i=0;i<apps.length();i++)
					{
						String id 			= apps.getJSONObject(i).getString("id");
						String packageName 	= apps.getJSONObject(i).getString("package")+version;
						String iconName 	= apps.getJSONObject(i).getString("iconname");
						String description 	= apps.getJSONObject(i).getString("description");
						String promote 		= apps.getJSONObject(i).getString("promote");
						String name 		= apps.getJSONObject(i).getString("name");
						
						
						OurApps oa = new OurApps();
						oa.setId(Integer.parseInt(id));
						oa.setPackageName(packageName);
						oa.setName(name);
						oa.setDescription(description);
						oa.setIconName(iconName);
						oa.setPromote(promote);
						
						Log.i("onPostExecute", "name:"+name);
						ourAppsModel.addOurApp(oa);

						// Starts one icon task per app. It gets the icon URL with the batch time
						// appended and the app id as a string, and stores the bytes under that id
						// when it completes.
						new DownloadIconFlag().execute(drawableUrl+iconName + ".png?" +t,id);
						
					}
					
				} catch (JSONException e) {
					Log.i("DownloadJSONFile", e.getMessage());
				}
				
				ourAppsModel.close();
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
				Date dt = new Date();
				prefs.edit().putLong("ourapp_lastupdate", dt.getTime()).commit();
			}
		}
	}
	
	/**
	 * Fetches one icon in the background and writes its bytes to the stored row whose id was
	 * passed as the second argument; the fields carry both values from doInBackground to
	 * onPostExecute.
	 */
	private class DownloadIconFlag extends AsyncTask<String, Integer, String> {
		byte[] iconFlag;
		int appId;
		@Override
		protected String doInBackground(String... sUrl)
		{
			appId = Integer.parseInt(sUrl[1]);
			
			// downloadImageFromUrl returns an empty or partial array rather than null when the
			// download fails, and that array is what gets stored.
			iconFlag = DownloadHelper.downloadImageFromUrl(sUrl[0]);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			OurAppsModel ourAppsModel 	= new OurAppsModel(_activity);
			ourAppsModel.updateIcon(appId, iconFlag);
			ourAppsModel.close();
		}
	}
	
	/**
	 * Runs the action for a clicked item by its id; ids not listed here do nothing.
	 */
	public void takeMenuAction(MenuItem item)
	{
		Resources r = _activity.getResources();
		switch (item.getItemId())
		{
			case SETTING_MENU_ITEM: 
			{
				Intent intent = new Intent(_activity, PreferencesActivity.class);
				// NO_HISTORY keeps settings, about and tips out of the back stack once the user
				// leaves them.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				_activity.startActivity(intent);
				break;
			}
			case SEARCH_MENU_ITEM: 
			{
				_activity.onSearchRequested();
				break;
			}
			case OURAPP_MENU_ITEM: 
			{
				_activityHelper.lanchDevPageOnMarket(r.getString(R.string.app_pub));
				break;
			}
			case ABOUT_MENU_ITEM: 
			{
				Intent intent = new Intent(_activity, AboutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				_activity.startActivity(intent);
				break;
			}
			case TIPS_MENU_ITEM: 
			{
				Intent intent = new Intent(_activity, TipsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				_activity.startActivity(intent);
				break;
			}
			case SAVE_MENU_ITEM: 
			{
				Intent intent = new Intent(_activity, ItemsFavoriteActivity.class);
				_activity.startActivity(intent);
				break;
			}
			case UPGRADE_MENU_ITEM: 
			{
				// The upgrade target is this app's package with "pro" appended.
				_activityHelper.lanchDetailPageOnMarket(_activity.getPackageName()+"pro");
				
				break;
			}
			case RATE_MENU_ITEM: 
			{
				_activityHelper.lanchDetailPageOnMarket(_activity.getPackageName());
				break;
			}
			case SUPPORT_MENU_ITEM: 
			{
				Intent send = new Intent(Intent.ACTION_SENDTO);
				// Falls back to "0.1" when the package lookup fails.
				String versionName = "0.1";
				try {
					versionName = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {}
				String appMarket 	= _activity.getString(R.string.app_market);
				String appName 		= _activity.getString(R.string.app_name);
				String subject 		= "Support request for "+appName+" version "+versionName+" on "+appMarket; 
				String body 		= "\n\n\n\n\n\nSent%20from%20" + android.os.Build.MODEL;
				String uriText 		= "mailto:" + _activity.getString(R.string.email_support) + 
										"?subject=" + subject + 
										"&body=" + body; 
				// Spaces anywhere in the mail URI, subject included, become %20 only after it is
				// built. The body is partly pre-encoded, and its line breaks are left as they are.
				uriText 			= uriText.replace(" ", "%20");
				
				Uri uri 			= Uri.parse(uriText); 
		        send.setData(uri);
		        _activity.startActivity(Intent.createChooser(send, "Send mail..."));
				break;
			}
			case android.R.id.home: 
			{
				// Home goes back to CategoryActivity, clearing the activities above it, unless the
				// local class name already equals that full name.
				if (!_activity.getLocalClassName().equalsIgnoreCase("com.galdelin.apps.learn.CategoryActivity"))
				{
					Intent intent = new Intent(_activity, CategoryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					_activity.startActivity(intent);
				}
				break;
			}
		}
	}

}
