/*
 * Robolectric tests of the category list that the launcher opens, checked against the bundled
 * data. That data has three rows: the first is open with tips, the second is open without tips,
 * and the third is locked. Each test launches the screen through Screens, then reads row views,
 * the intent the screen started, or the latest dialog.
 */
package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	/**
	 * ListView creates its child views during layout, so the looper runs first; getChildAt counts
	 * from the first visible row, so positions match list positions only while the list is at the
	 * top.
	 */
	private View row(ListView list, int position) {
		Screens.idle();
		return list.getChildAt(position);
	}

	@Test
	public void launcherShowsCategoriesOpenAndLocked() {
		CategoryActivity activity = Screens.launch();
		ListView list = (ListView) activity.findViewById(R.id.listview_category);
		assertEquals(3, list.getAdapter().getCount());

		View open = row(list, 0);
		TextView title = (TextView) open.findViewById(R.id.CategoryTitle);
		assertEquals("Greetings", title.getText().toString());
		// Open categories are drawn black and locked ones grey, and only locked rows show the Buy
		// marker.
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		assertEquals(View.GONE, open.findViewById(R.id.Buy).getVisibility());
		assertEquals(View.VISIBLE, open.findViewById(R.id.Info).getVisibility());
		// The thumbnail is identified by the drawable resource it was created from.
		assertEquals(R.drawable.cat_greetings,
				shadowOf(((android.widget.ImageView) open.findViewById(R.id.CatogoryThumbnail)).getDrawable()).getCreatedFromResId());

		// no tips: no info icon
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.Info).getVisibility());

		// locked: grey, buy marker, and its tips stay hidden
		View locked = row(list, 2);
		assertEquals("Travel", ((TextView) locked.findViewById(R.id.CategoryTitle)).getText().toString());
		assertEquals(Color.GRAY, ((TextView) locked.findViewById(R.id.CategoryTitle)).getCurrentTextColor());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.Buy).getVisibility());
		assertEquals(View.GONE, locked.findViewById(R.id.Info).getVisibility());
	}

	@Test
	public void tapOnOpenCategoryOpensItsPhrases() {
		CategoryActivity activity = Screens.launch();
		// Row 1 is an open category with id 2, so the tap starts the phrase screen with that id,
		// its name and its icon name as extras.
		Screens.tapRow((ListView) activity.findViewById(R.id.listview_category), 1);

		Intent started = Screens.next(activity);
		assertEquals(ItemsExpandActivity.class.getName(), started.getComponent().getClassName());
		// With a default of 0, a missing extra also fails the check.
		assertEquals(2L, started.getLongExtra("_id", 0));
		assertEquals("Food", started.getStringExtra("category_name"));
		assertEquals("cat_food", started.getStringExtra("category_icon"));
	}

	@Test
	public void tapOnLockedCategoryOffersTheProVersion() {
		CategoryActivity activity = Screens.launch();
		Screens.tapRow((ListView) activity.findViewById(R.id.listview_category), 2);

		// A tap on the locked row shows a dialog instead of starting a screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialog_buy_proversion), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog delivers the button's listener through a message on the main thread, so the
		// looper must run before the started intent is read.
		Screens.idle();

		Intent market = Screens.next(activity);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.galdelin.apps.learnpro", market.getDataString());
	}

	@Test
	public void infoIconShowsTipsUntilClosed() {
		CategoryActivity activity = Screens.launch();
		ListView list = (ListView) activity.findViewById(R.id.listview_category);
		// Only row 0 is both open and has tips, so only it has a visible info icon.
		row(list, 0).findViewById(R.id.Info).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView text = (TextView) dialog.findViewById(R.id.text);
		assertNotNull(text);
		// startsWith keeps the check independent of the rest of the tip text.
		assertTrue(text.getText().toString().startsWith("In France a greeting"));

		dialog.findViewById(R.id.closeButton).performClick();
		assertFalse(dialog.isShowing());
	}
}
