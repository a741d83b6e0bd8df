/*
 * Shows the bundled tips page in a WebView and puts the tips title on the action bar. Both are
 * done by overriding BaseActivity's _bindData and _init_actionBar hooks.
 */
package com.galdelin.apps.learn;

import android.graphics.Color;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;

public class TipsActivity extends BaseActivity {

    @Override
    protected void _bindData() {
        WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.loadUrl("file:///android_asset/tips.html");
        // A transparent page lets the layout background show through.
        myWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void _init_actionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(false);
        // Unlike the default setup, this shows only the title and an up arrow, with no home icon
        // or logo.
        ab.setTitle(getString(R.string.main_menu_tips));
    }
}
