/*
 * Checks DbAdapter queries against the database it opens in the Robolectric application: per-voice
 * phrase lists, matching columns between group and child cursors, and favourite toggling. JUnit
 * makes a fresh adapter for each test, and close() shuts it after each one.
 */
package com.galdelin.apps.learn.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

	private final DbAdapter _db = new DbAdapter(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		_db.closeDB();
	}

	private static List<String> titles(Cursor c) {
		List<String> res = new ArrayList<String>();
		// Reads the english column of every remaining row, then closes the cursor, so a cursor
		// must not be used again after being passed here.
		while (c.moveToNext())
			res.add(c.getString(c.getColumnIndexOrThrow("english")));
		c.close();
		return res;
	}

	@Test
	public void phrasesWithoutTextForTheVoiceAreLeftOut() {
		assertEquals(4, titles(_db.getPhraseItems(1L, "female")).size());
		assertFalse(titles(_db.getPhraseItems(1L, "male")).contains("I am ready"));
		assertEquals(3, titles(_db.getPhraseItems(1L, "male")).size());
		assertTrue(titles(_db.getPhraseItemsFromTitle("ready", "male")).isEmpty());
	}

	@Test
	public void groupAndChildCursorsShareTheirColumns() {
		Cursor group = _db.getPhraseItems(2L, "female");
		Cursor child = _db.getPhraseItemsDescFromID(5);
		// assertArrayEquals compares names in order, so both queries must select the same columns
		// in the same order.
		assertArrayEquals(group.getColumnNames(), child.getColumnNames());
		assertTrue(child.moveToFirst());
		assertEquals("Water, please", child.getString(child.getColumnIndexOrThrow("english")));
		group.close();
		child.close();
	}

	@Test
	public void favouriteTogglesOnlyKnownPhrases() {
		assertTrue(titles(_db.getPhraseItemFromFavorite("female")).isEmpty());
		assertTrue(_db.updateFavorite(3, 1));
		assertEquals(1, _db.getFavoriteFromPhraseID(3));
		assertEquals("[I am ready]", titles(_db.getPhraseItemFromFavorite("female")).toString());
		// a favourite without text for the other voice is not listed for it
		assertTrue(titles(_db.getPhraseItemFromFavorite("male")).isEmpty());

		assertTrue(_db.updateFavorite(3, 0));
		assertEquals(0, _db.getFavoriteFromPhraseID(3));
		// 1 sets and 0 clears a favourite; an unknown id such as 99 gives false, and its favourite
		// reads as 0.
		assertFalse(_db.updateFavorite(99, 1));
		assertEquals(0, _db.getFavoriteFromPhraseID(99));
	}
}
