/*
 * Tests the settings, about and tips screens and the options menu, each reached from the category
 * list through Screens. Settings are checked by their effect: after picking the male voice and a
 * larger text size, a category shows fewer phrases with bigger titles. The about page is checked
 * for filled placeholders, and each menu item for the intent it starts. The phrase screens are
 * checked to leave out their own menu item and to return to the category list on Up.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galdelin.apps.learn.helper.ActionBarHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsChangeWhatThePhraseScreensShow() {
		CategoryActivity categories = Screens.launch();
		Screens.choose(categories, Screens.menu(categories), ActionBarHelper.SETTING_MENU_ITEM);
		PreferencesActivity settings = Screens.follow(categories, PreferencesActivity.class);
		assertEquals("Settings", settings.getSupportActionBar().getTitle());

		ListPreference textSize = (ListPreference) settings.findPreference("textSize");
		ListPreference voice = (ListPreference) settings.findPreference("typeOfVoicePref");
		// Defaults before any change: text size 18, play on expand on, female voice.
		assertEquals("18", textSize.getValue());
		assertTrue(((CheckBoxPreference) settings.findPreference("playClickAtPhrasePref")).isChecked());
		assertEquals("female", voice.getValue());
		textSize.setValue("22");
		voice.setValue("male");

		// Back from settings starts the category list, which the next started intent shows.
		settings.onBackPressed();
		assertEquals(CategoryActivity.class.getName(), Screens.next(settings).getComponent().getClassName());

		// the female-only phrase is left out for the male voice
		ItemsExpandActivity phrases = PhraseListTest.openCategory(0);
		assertArrayEquals(new String[] { "Hello", "Good evening", "Nice to meet you" }, PhraseListTest.titles(phrases));
		ExpandableListView list = phrases.getExpandableListView();
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.phraseTitle);
		// Text size 22 is in scaled pixels, so the pixel size is 22 times the scaled density; the
		// tolerance absorbs float rounding.
		assertEquals(22f * phrases.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
	}

	@Test
	public void aboutFillsEveryPlaceholderOfItsPage() {
		CategoryActivity categories = Screens.launch();
		Screens.choose(categories, Screens.menu(categories), ActionBarHelper.ABOUT_MENU_ITEM);
		AboutActivity about = Screens.follow(categories, AboutActivity.class);
		assertEquals("About", about.getSupportActionBar().getTitle());

		// The page is loaded as data, so the last loaded data is the filled HTML.
		String html = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadData().data;
		// No "[" left means every bracketed placeholder was replaced.
		assertFalse(html.contains("["));
		assertTrue(html.contains("<a href='market://details?id=com.galdelin.apps.learnpro'>"));
		// 1.0 is the version that the support mail subject in the menu test also carries.
		assertTrue(html.contains("1.0"));
		assertTrue(html.contains("<a href='http://www.example.com'>www.example.com</a>"));
		assertTrue(html.contains("mailto:support@example.com?subject=Support%20request%20for%20Learn French Lite"));
		// The year is filled in at run time, so it is compared with the current year.
		assertTrue(html.contains(Integer.toString(Calendar.getInstance().get(Calendar.YEAR))));
		assertTrue(html.contains("<a href='http://twitter.example.com/galdelin'>@galdelin</a>"));
	}

	@Test
	public void tipsShowTheTipsPage() throws Exception {
		CategoryActivity categories = Screens.launch();
		Screens.choose(categories, Screens.menu(categories), ActionBarHelper.TIPS_MENU_ITEM);
		TipsActivity tips = Screens.follow(categories, TipsActivity.class);
		assertEquals("Tips", tips.getSupportActionBar().getTitle());
		assertEquals("file:///android_asset/tips.html", shadowOf((WebView) tips.findViewById(R.id.webview)).getLastLoadedUrl());
		// Throws if tips.html is not among the assets, so the loaded URL points at a real file.
		tips.getAssets().open("tips.html").close();
	}

	/**
	 * Runs a menu item and returns the intent it started, or null if none.
	 */
	private Intent choose(Activity activity, Menu menu, int itemId) {
		Screens.choose(activity, menu, itemId);
		return Screens.next(activity);
	}

	@Test
	public void menuActionsOpenTheirScreensAndPages() {
		CategoryActivity categories = Screens.launch();
		Menu menu = Screens.menu(categories);
		// Nine items on the category screen.
		assertEquals(9, menu.size());

		assertEquals("market://details?id=com.galdelin.apps.learnpro",
				choose(categories, menu, ActionBarHelper.UPGRADE_MENU_ITEM).getDataString());
		assertEquals("market://search?q=pub:\"Galdelin\"",
				choose(categories, menu, ActionBarHelper.OURAPP_MENU_ITEM).getDataString());
		assertEquals("market://details?id=com.galdelin.apps.learn",
				choose(categories, menu, ActionBarHelper.RATE_MENU_ITEM).getDataString());

		// Support wraps the mail in a chooser, so the mail intent is the chooser's EXTRA_INTENT.
		Intent chooser = choose(categories, menu, ActionBarHelper.SUPPORT_MENU_ITEM);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The subject is URL-encoded and carries the app name and version.
		assertTrue(mail.getDataString().startsWith(
				"mailto:support@example.com?subject=Support%20request%20for%20Learn%20French%20Lite%20version%201.0%20on%20Google"));

		assertEquals(TipsActivity.class.getName(),
				choose(categories, menu, ActionBarHelper.TIPS_MENU_ITEM).getComponent().getClassName());
		assertEquals(ItemsFavoriteActivity.class.getName(),
				choose(categories, menu, ActionBarHelper.SAVE_MENU_ITEM).getComponent().getClassName());

		// each phrase screen leaves out the menu item of its own kind
		ItemsExpandActivity phrases = PhraseListTest.openCategory(0);
		assertNotNull(Screens.menu(phrases).findItem(ActionBarHelper.SEARCH_MENU_ITEM));
		Screens.choose(phrases, Screens.menu(phrases), ActionBarHelper.SAVE_MENU_ITEM);
		ItemsFavoriteActivity favourites = Screens.follow(phrases, ItemsFavoriteActivity.class);
		assertNull(Screens.menu(favourites).findItem(ActionBarHelper.SAVE_MENU_ITEM));
		// One item fewer than the category screen's nine.
		assertEquals(8, Screens.menu(favourites).size());

		// Up goes back to the category list
		favourites.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = Screens.next(favourites);
		assertEquals(CategoryActivity.class.getName(), up.getComponent().getClassName());
		// CLEAR_TOP returns to the existing category list instead of stacking a new one on top.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
