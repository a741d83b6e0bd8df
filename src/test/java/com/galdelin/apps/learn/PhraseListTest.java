/*
 * Tests the phrase screens reached from the launcher, checked against the bundled phrases: a
 * category's expandable list, favourites and search. Every MediaPlayer created during a test is
 * recorded in _played in creation order. A test can then count sounds and compare each data source
 * with the URI of a raw resource. expand taps a group and returns its child row as laid out, so
 * texts, tips and buttons can be inspected. openCategory and titles are also used by ScreensTest.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelin.apps.learn.helper.ActionBarHelper;
import com.galdelin.apps.learn.model.DbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhraseListTest {

	/**
	 * Filled by the create listener with one shadow per MediaPlayer constructed during the test,
	 * in order; JUnit makes a new instance for each test, so it starts empty.
	 */
	private final List<ShadowMediaPlayer> _played = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void recordSounds() {
		// Every data source gets a 500 ms duration and no preparation delay, so players can
		// prepare and start without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> _played.add(shadow));
	}

	/** The phrases of the category at that row, opened from the launcher */
	static ItemsExpandActivity openCategory(int row) {
		CategoryActivity categories = Screens.launch();
		Screens.tapRow((ListView) categories.findViewById(R.id.listview_category), row);
		// follow fails unless the tap started ItemsExpandActivity.
		return Screens.follow(categories, ItemsExpandActivity.class);
	}

	static String[] titles(BasePhraseListActivity activity) {
		ExpandableListView list = activity.getExpandableListView();
		Screens.idle();
		// Group views are built from the adapter directly, so titles of rows off screen are
		// included.
		String[] res = new String[list.getExpandableListAdapter().getGroupCount()];
		for (int i = 0; i < res.length; i++) {
			View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
			res[i] = ((TextView) group.findViewById(R.id.phraseTitle)).getText().toString();
		}
		return res;
	}

	/** Taps the group and returns its child row as laid out on screen */
	private View expand(ExpandableListView list, int group) {
		// Flat positions count groups and expanded children together; packing the group index and
		// converting it gives the row position that the list's click expects.
		Screens.tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
		// getChildAt indexes visible rows only, so the first visible position is subtracted from
		// the child's flat position.
		return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0))
				- list.getFirstVisiblePosition());
	}

	private String sound(int index) {
		// The index counts players in creation order, not calls to play.
		return _played.get(index).getDataSource().toString();
	}

	private String raw(int resId) {
		return DataSource.toDataSource("android.resource://com.galdelin.apps.learn/" + resId).toString();
	}

	@Test
	public void expandingAPhraseShowsItsVoiceTextsAndPlaysItOnce() {
		ItemsExpandActivity activity = openCategory(0);
		assertEquals("Greetings", activity.getSupportActionBar().getTitle());
		assertArrayEquals(new String[] { "Hello", "Good evening", "I am ready", "Nice to meet you" }, titles(activity));

		ExpandableListView list = activity.getExpandableListView();
		View child = expand(list, 0);
		assertEquals("Bonjour", ((TextView) child.findViewById(R.id.phraseDescription)).getText().toString());
		assertEquals("bon-zhoor", ((TextView) child.findViewById(R.id.phraseKaraoke)).getText().toString());
		assertTrue(((TextView) child.findViewById(R.id.phraseTips)).getText().toString().contains("Say it until"));
		// With default settings, expanding plays the phrase once and creates exactly one player.
		assertEquals(1, _played.size());
		assertEquals(raw(R.raw.hello_f), sound(0));
		assertEquals(ShadowMediaPlayer.State.STARTED, _played.get(0).getState());

		// opening another collapses the first; an empty tip is hidden
		child = expand(list, 1);
		assertFalse(list.isGroupExpanded(0));
		assertEquals(View.GONE, child.findViewById(R.id.phraseTips).getVisibility());
		assertEquals(2, _played.size());
		assertEquals(raw(R.raw.good_evening_f), sound(1));
	}

	@Test
	public void tapOnTheTextPlaysTheVoiceWhenPlayOnExpandIsOff() {
		// Written before the screen opens, so the setting is in place whenever the screen reads
		// it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("playClickAtPhrasePref", false).commit();
		ExpandableListView list = openCategory(1).getExpandableListView();
		View child = expand(list, 0);
		// With play on expand off, expanding creates no player.
		assertTrue(_played.isEmpty());

		child.findViewById(R.id.phraseDescription).performClick();
		assertEquals(1, _played.size());
		assertEquals(raw(R.raw.water_f), sound(0));
		// The click also leaves the voice button in the pressed state.
		assertTrue(child.findViewById(R.id.bVoice).isPressed());
	}

	@Test
	public void longPressOffersTheTextsToCopy() {
		ExpandableListView list = openCategory(1).getExpandableListView();
		View child = expand(list, 0);
		// A long press on the pronunciation text opens a dialog of three texts, where item 1 is
		// the pronunciation.
		child.findViewById(R.id.phraseKaraoke).performLongClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		assertEquals(3, items.length);
		assertEquals("duh loh, seel voo pleh", items[1].toString());
		shadowOf(dialog).clickOnItem(1);

		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Choosing an item puts its text on the clipboard.
		assertEquals("duh loh, seel voo pleh", clipboard.getText().toString());
	}

	@Test
	public void lockedPhraseOffersTheProVersionInsteadOfPlaying() {
		ExpandableListView list = openCategory(0).getExpandableListView();
		// The fourth group is locked and is drawn grey.
		View group = list.getChildAt(3);
		assertEquals(Color.GRAY, ((TextView) group.findViewById(R.id.phraseTitle)).getCurrentTextColor());

		View child = expand(list, 3);
		// Expanding a locked phrase plays nothing, and its voice button plays nothing either; a
		// dialog is shown instead.
		assertTrue(_played.isEmpty());
		child.findViewById(R.id.bVoice).performClick();
		assertTrue(_played.isEmpty());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void starTogglesTheFavouriteThatTheFavouritesScreenLists() {
		ItemsExpandActivity phrases = openCategory(1);
		// The second group starts as a favourite, shown by the pressed star.
		ImageView star = (ImageView) phrases.getExpandableListView().getChildAt(1).findViewById(R.id.bFavorites);
		assertEquals(R.drawable.ic_fav_press, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The tap clears the favourite and swaps in the plain star.
		star.performClick();
		assertEquals(R.drawable.ic_fav, shadowOf(star.getDrawable()).getCreatedFromResId());

		// Favourites are opened after the change, so this list reflects the database as it is now.
		Screens.choose(phrases, Screens.menu(phrases), ActionBarHelper.SAVE_MENU_ITEM);
		ItemsFavoriteActivity favourites = Screens.follow(phrases, ItemsFavoriteActivity.class);
		assertEquals("Favourites", favourites.getSupportActionBar().getTitle());
		assertArrayEquals(new String[] { "The bill, please" }, titles(favourites));

		// a second tap takes it off again
		ImageView favStar = (ImageView) favourites.getExpandableListView().getChildAt(0).findViewById(R.id.bFavorites);
		favStar.performClick();
		DbAdapter db = new DbAdapter(favourites);
		// Phrase id 6 is the one the favourites screen listed, and 0 means its flag was cleared by
		// the second tap.
		assertEquals(0, db.getFavoriteFromPhraseID(6));
		db.closeDB();
	}

	@Test
	public void searchListsTheMatchingTitlesWithTheirCount() throws Exception {
		// every screen's search request goes to the phrase search
		assertEquals(".ItemsSearchActivity", RuntimeEnvironment.getApplication().getPackageManager()
				.getApplicationInfo("com.galdelin.apps.learn", android.content.pm.PackageManager.GET_META_DATA)
				.metaData.getString("android.app.default_searchable"));
		// An upper-case query shows that matching ignores case.
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage("com.galdelin.apps.learn")
				.putExtra(android.app.SearchManager.QUERY, "PLEASE");
		// the search UI hands its query to the activity that the manifest names for it
		search.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(search, 0).getComponentInfo().getComponentName());
		// setup runs create, start and resume, so the search intent is handled as on a real
		// launch.
		ItemsSearchActivity results = org.robolectric.Robolectric.buildActivity(ItemsSearchActivity.class, search).setup().get();

		// Matches come in phrase id order.
		assertArrayEquals(new String[] { "Water, please", "The bill, please" }, titles(results));
		assertEquals("Search: 'PLEASE'", results.getSupportActionBar().getTitle());
		// The subtitle reports the number of matches.
		assertEquals("Total 2", results.getSupportActionBar().getSubtitle());
	}
}
