/*
 * Settings screen built from the preferences XML, with the hidden XML added on top only when the
 * voice_total string resource is "2". The action bar is first set up by ActionBarHelper and then
 * changed by _init_actionBar, which sets the settings title. Back does not simply close the
 * screen: it starts CategoryActivity. The hardware search key opens search.
 */
package com.galdelin.apps.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdelin.apps.learn.helper.ActionBarHelper;
import com.galdelin.apps.learn.helper.ActivityHelper;

/**
 * addPreferencesFromResource is deprecated in PreferenceActivity, which is what this warning
 * suppression covers.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends SherlockPreferenceActivity {

    ActionBarHelper _actionBarHelper = null;
    ActivityHelper _activityHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Sherlock_Light_DarkActionBar_ForceOverflow);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences);
        addPreferencesFromResource(R.xml.preferences);

        // The check ignores case but needs the exact value "2"; for example, "3" adds nothing.
        if (getString(R.string.voice_total).equalsIgnoreCase("2")) {
            addPreferencesFromResource(R.xml.hidden);
        }

        _actionBarHelper = new ActionBarHelper(this);
        _actionBarHelper.setupDefaultActionbar(getSupportActionBar(), false);

        // This runs after the helper's default setup so that its display flags and title take
        // effect last.
        _init_actionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        _actionBarHelper.takeMenuAction(item);
        // It returns true for every item and, unlike CategoryActivity, never passes the item on to
        // super.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        _actionBarHelper.setupMainOptionMenu(menu);
        _actionBarHelper.addFavoritToMainOptionMenu(menu);
        _actionBarHelper.addSearchToMainOptionMenu(menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; the CategoryActivity started here
        // has FLAG_ACTIVITY_NO_HISTORY, so it is not kept on the back stack after the user leaves
        // it.
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The search key opens the search dialog; every other key goes to the default handling.
        return (keyCode == KeyEvent.KEYCODE_SEARCH ?
            onSearchRequested() :
            super.onKeyUp(keyCode, event));
    }

    protected void _init_actionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(false);
        ab.setTitle(getString(R.string.menu_settings));
    }
}
