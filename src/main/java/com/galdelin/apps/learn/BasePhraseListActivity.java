/*
 * Shows a category's phrases as an expandable list: each group row is a phrase title with a
 * favourite icon, and its children come from a second query keyed by the group's _id, showing
 * translation, karaoke text, a voice button and tips chosen by voice type. onCreate reads
 * preferences, opens DbAdapter and the group cursor, sets up the action bar, then builds
 * PhraseCursorAdapter with PhraseViewBinder doing all view binding. The _play flag links
 * onGroupExpand, which sets it, to bindChildView, which plays the expanded phrase once and clears
 * it. Rows whose status is not active are greyed, and their taps open an upgrade dialog instead of
 * playing or toggling favourites. The cursor and database are released in onDestroy.
 */
package com.galdelin.apps.learn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdelin.apps.learn.helper.ActionBarHelper;
import com.galdelin.apps.learn.helper.ActivityHelper;
import com.galdelin.apps.learn.helper.PhraseHelper;
import com.galdelin.apps.learn.helper.SoundHelper;
import com.galdelin.apps.learn.model.DbAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Class with content of the activity that is displaying list of phrases in
 * expandable mode
 * 
 * 
 */
public class BasePhraseListActivity extends SherlockExpandableListActivity
		implements ActionBarSherlock.OnOptionsItemSelectedListener {

	Typeface tf;

	ActionBarHelper _actionBarHelper = null;
	ActivityHelper _activityHelper = null;
	SoundHelper _soundHelper = null;
	PhraseHelper _phraseHelper = null;
	SharedPreferences _pref = null;

	/**
	 * Category key passed to getPhraseItems; it is read but not assigned in this class, so
	 * whatever it holds when onCreate reaches _init_database selects the rows.
	 */
	protected Long _cateID = null;
	protected String _cateName = null;
	protected int _cateIcon = 0;
	/**
	 * Column positions cached once from the group cursor by _init_database; getChildrenCursor
	 * reads _id through the first, and the binder reads status through the second for group and
	 * child cursors alike.
	 */
	protected int _groupIdColumnIndex = 0;
	protected int _statusColumnIndex = 0;
	/**
	 * Group count taken when the cursor is opened; onGroupExpand loops over this many positions to
	 * collapse the others.
	 */
	protected Integer _allItems = 0;
	/**
	 * Voice preference; "male" in any letter case selects the *_male columns, any other value
	 * selects the *_female ones.
	 */
	protected String _voiceType = null;
	/**
	 * Kept as a string and parsed with Integer.parseInt on every bind, so a non-numeric preference
	 * value throws NumberFormatException while rows are drawn.
	 */
	protected String _textSize = null;

	protected DbAdapter _dbHelper = null;
	protected Cursor _phraseCursor = null;
	protected PhraseCursorAdapter phraseAdapter = null;

	/**
	 * Armed by onGroupExpand and cleared after one playback, so expanding a group auto-plays at
	 * most once.
	 */
	private Boolean _play = false;

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		_pref = PreferenceManager.getDefaultSharedPreferences(this);
		setTheme(R.style.Theme_AndroidDevelopers);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_expand2);

		_actionBarHelper = new ActionBarHelper(this);
		_actionBarHelper.setupDefaultActionbar(getSupportActionBar(), false);
		_activityHelper = new ActivityHelper(this);
		_soundHelper = new SoundHelper(this);

		// Lets the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		_phraseHelper = new PhraseHelper(this);

		// Order matters: _init sets _voiceType before _init_database queries with it, and
		// _fillData needs the cursor and cached column indexes that _init_database creates.
		_init();
		_init_database();
		_init_actionBar();

		_fillData();
	}

	/**
	 * Initial preferences for the screen
	 */
	protected void _init() {

		_voiceType = _pref
				.getString("typeOfVoicePref", getString(R.string.voice_default));

		_textSize = _pref.getString("textSize",
				getString(R.string.textsize_default));

	}

	/**
	 * Get the drawable resource id by providing the icon name
	 */
	protected int _getIcon(String iconName) {

		return getResources().getIdentifier(iconName, "drawable",
				getPackageName());

	}

	/**
	 * Setup the database and cursor
	 */
	protected void _init_database() {

		_dbHelper = new DbAdapter(this);
		// Group cursor of phrases for _cateID; its row count becomes _allItems.
		_phraseCursor = _dbHelper.getPhraseItems(_cateID, _voiceType);
		_allItems = _phraseCursor.getCount();

		// getColumnIndexOrThrow throws IllegalArgumentException if the query lacks the column, so
		// a schema mismatch fails here at startup rather than during binding.
		_groupIdColumnIndex = _phraseCursor
				.getColumnIndexOrThrow("_id");
		_statusColumnIndex = _phraseCursor
				.getColumnIndexOrThrow("status");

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
		ab.setTitle(_cateName);

	}

	/**
	 * Adapter to fill the data in expandable list view
	 */
	protected void _fillData() {

		/* Setup all fields from db to fill data */
		String[] groupFrom = new String[] {
				"english", "_id" };
		// groupFrom and groupTo pair by position: english goes to phraseTitle and _id goes to
		// bFavorites, where the binder turns the id into the favourite icon state.
		int[] groupTo = new int[] { R.id.phraseTitle, R.id.bFavorites };

		/* Choose fields to show depends on user preferences */
		String transPField = "trans_p_female";
		String transNField = "trans_n_female";
		String tips = "tips_female";

		/* Choose male voice related fields if voice type is male */
		if (_voiceType.equalsIgnoreCase("male")) {
			transPField = "trans_p_male";
			transNField = "trans_n_male";
			tips = "tips_male";
		}
		// Pairs by position with childTo: trans_n to phraseDescription, voice to bVoice, trans_p
		// to phraseKaraoke, tips to phraseTips; with voice type "Male" the first column is
		// trans_n_male.
		String[] childFrom = new String[] { transNField,
				"voice", transPField, tips };
		int[] childTo = new int[] { R.id.phraseDescription, R.id.bVoice,
				R.id.phraseKaraoke, R.id.phraseTips };

		// The same layout is used for collapsed and expanded groups, and for ordinary and last
		// children.
		phraseAdapter = new PhraseCursorAdapter(this, _phraseCursor,
				R.layout.item_expand_row, R.layout.item_expand_row, groupFrom,
				groupTo, R.layout.item_expand_row_c1, R.layout.item_expand_row_c1,
				childFrom, childTo);

		// Register new PhraseViewBinder class to handle connection between
		// cursor and Views
		phraseAdapter.setViewBinder(new PhraseViewBinder());
		setListAdapter(phraseAdapter);

	}

	/**
	 * @see android.app.Activity#onOptionsItemSelected(MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// take action depends on selected menu option
		_actionBarHelper.takeMenuAction(item);
		// Always reports the item as handled, whatever takeMenuAction did with it.
		return true;
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		_actionBarHelper.setupMainOptionMenu(menu);
		return true;
	}

	@Override
	protected void onResume() {
		_soundHelper.stop();
		super.onResume();
	}

	@Override
	protected void onPause() {
		_soundHelper.stop();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// finish() here ends the activity on every stop on these versions, which leads on to
		// onDestroy releasing the cursor and database.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Finish the activity when it is no longer visible on API 11 and
			// higher
			finish();
		}

		// stop FlurryAgent
		FlurryAgent.onEndSession(this);

	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		_soundHelper.stop();
		// The cursor is closed before the database that produced it.
		_phraseCursor.close();
		_dbHelper.closeDB();
		super.onDestroy();
	}

	/**
	 * @see android.app.Activity#onKeyUp(int, KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// show search popup on physical press of Search key
			return onSearchRequested();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * @see android.app.ExpandableListActivity#onChildClick()
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// A tap anywhere on a child row is forwarded to the voice button, so it runs the same
		// play-or-upgrade listener; returning false leaves the list's default click handling in
		// place.
		if (v.findViewById(R.id.bVoice) != null)
			v.findViewById(R.id.bVoice).performClick();

		return false;
	}

	/**
	 * @see android.app.ExpandableListActivity#onGroupExpand()
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);

		ExpandableListView ep = this.getExpandableListView();

		// Collapses every other group so at most one stays open; with 5 groups, expanding position
		// 2 collapses 0, 1, 3 and 4. equals compares the boxed index with the autoboxed position
		// by value.
		for (Integer itemIndex = 0; itemIndex < _allItems; itemIndex++) {

			if (!itemIndex.equals(groupPosition)) {
				ep.collapseGroup(itemIndex);
			}

		}
		// Any current sound is stopped, then _play arms the auto-play done when the expanded
		// group's child is bound.
		_soundHelper.stop();
		_play = true;
	}

	/**
	 * @see android.app.ExpandableListActivity#onGroupCollapse()
	 */
	@Override
	public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
	}

	/**
	 * @see android.app.ExpandableListActivity#onContextItemSelected()
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds a copy dialog from the voice-specific translation and tip columns of the given
	 * cursor, then copies the picked text to the clipboard and echoes it in a toast.
	 */
	private void createCopyMenu(Cursor cursor) {
		final List<String> listItems = new ArrayList<String>();

		/* Choose fields to show depends on user preferences */
		String transPField = "trans_p_female";
		String transNField = "trans_n_female";
		String tips = "tips_female";

		/* Choose male voice related fields if voice type is male */
		if (_voiceType.equalsIgnoreCase("male")) {
			transPField = "trans_p_male";
			transNField = "trans_n_male";
			tips = "tips_male";
		}

		String sTip = cursor.getString(cursor.getColumnIndex(tips));
		String sTransN = cursor.getString(cursor.getColumnIndex(transNField));
		String sTransP = cursor.getString(cursor.getColumnIndex(transPField));

		// Null or empty fields are skipped, so the dialog lists at most three entries in the order
		// negative translation, positive translation, tip, and none when all are blank.
		if (sTransN != null && !sTransN.isEmpty())
			listItems.add(sTransN);
		if (sTransP != null && !sTransP.isEmpty())
			listItems.add(sTransP);
		if (sTip != null && !sTip.isEmpty())
			listItems.add(sTip);
		final CharSequence[] items = listItems
				.toArray(new CharSequence[listItems.size()]);

		// The dialog uses the action bar's themed context so it matches the action bar styling.
		AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActionBar()
				.getThemedContext());

		/* Dialog listing the phrases that can be copied to the clipboard */
		builder.setTitle("Pick a phrase to copy");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Toast.makeText(getApplicationContext(), items[item],
						Toast.LENGTH_SHORT).show();
				
				// Uses the older android.text.ClipboardManager type, obtained from the same
				// clipboard system service.
				@SuppressWarnings("deprecation") ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(items[item]);
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Custom class to handle connection between cursor and Views
	 */
	class PhraseViewBinder implements SimpleCursorTreeAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

			final int viewId = view.getId();
			// Status is read once per bound view and decides colour and whether the click
			// listeners play sound or show the upgrade dialog.
			final int status = cursor.getInt(_statusColumnIndex);

			// Handle different View types
			if (viewId == R.id.phraseTitle) {

				// filtering view for phrase title
				TextView titleTextView = (TextView) view;
				titleTextView.setText(cursor.getString(columnIndex));
				// Title uses the preferred size as is; description and karaoke use two less and
				// tips three less, so "18" gives 18, 16 and 15.
				titleTextView.setTextSize(Integer.parseInt(_textSize));
				setTextColor(status, titleTextView);

			} else if (viewId == R.id.phraseDescription) {

				// filtering view for phrase description
				TextView descTextView = (TextView) view;

				// Check if the description is having data or not
				String n = _phraseHelper.findSexFieldNameSuffix(_voiceType,
						"PHRASE_TRANS_N");
				// Visibility depends on the voice-specific trans_n column looked up by name
				// through findSexFieldNameSuffix, and only then is the bound column's value shown.
				n = cursor.getString(cursor.getColumnIndexOrThrow(n));

				// if there is description data
				if (n != null && !n.isEmpty()) {
					descTextView.setTextSize(Integer.parseInt(_textSize) - 2);
					descTextView.setText(cursor.getString(columnIndex));
					descTextView.setOnClickListener(getOnClickPlaySound(cursor,
							descTextView, status));
					descTextView
							.setOnLongClickListener(getOnLongClickCopyText(cursor));
					setTextColor(status, descTextView);
					descTextView.setVisibility(View.VISIBLE);
				} else {
					// no description data, hide this field
					descTextView.setVisibility(View.GONE);
				}

			} else if (viewId == R.id.phraseKaraoke) {

				// filtering view for Karaoke
				TextView karaokeTextView = (TextView) view;

				// Check if the karaoke is having data or not
				String karaoke = cursor.getString(columnIndex);

				// if there is karaoke data
				if (karaoke != null && !karaoke.equalsIgnoreCase("")) {
					karaokeTextView.setTextSize(Integer.parseInt(_textSize) - 2);
					karaokeTextView.setText(karaoke);
					karaokeTextView.setVisibility(View.VISIBLE);
					karaokeTextView
							.setOnClickListener(getOnClickPlaySound(cursor,
									karaokeTextView, status));
					karaokeTextView
							.setOnLongClickListener(getOnLongClickCopyText(cursor));
					setTextColor(status, karaokeTextView);
				} else {
					// no karaoke data, hide this field
					karaokeTextView.setVisibility(View.GONE);
				}

			} else if (viewId == R.id.bVoice) {

				// filtering view for voice button
				ImageView voiceImageView = (ImageView) view;
				// The voice button gets only a click listener; returning true below keeps the
				// adapter from trying to put the file name into the image.
				voiceImageView.setOnClickListener(getOnClickPlaySound(cursor,
						voiceImageView, status));
			} else if (viewId == R.id.phraseTips) {

				// filtering view for phrase tips
				TextView tipTextView = (TextView) view;
				tipTextView.setTextSize(Integer.parseInt(_textSize) - 3);
				String tips = cursor.getString(columnIndex);

				// Check if the tips is having data or not
				if (tips != null && !tips.equalsIgnoreCase("")) {
					// Wrapped in bold and italic tags and passed through Html.fromHtml, so any
					// markup already in the tip text is rendered as well.
					tips = "<b>Tips:</b> <i>" + tips
							+ "</i>";
					tipTextView.setText(Html.fromHtml(tips),
							TextView.BufferType.SPANNABLE);
					tipTextView.setOnClickListener(getOnClickPlaySound(cursor,
							tipTextView, status));
					tipTextView
							.setOnLongClickListener(getOnLongClickCopyText(cursor));
					tipTextView.setVisibility(View.VISIBLE);
				} else {
					// no tips data, hide this field
					tipTextView.setVisibility(View.GONE);
				}
			}

			else if (viewId == R.id.bFavorites) {
				// For bFavorites the bound column is _id, so this is the phrase id; the favourite
				// state is fetched from the database on every bind rather than from the cursor.
				final int phraseId = cursor.getInt(columnIndex);
				final ImageView favImageView = (ImageView) view;
				int cFavStatus = _dbHelper.getFavoriteFromPhraseID(phraseId);
				_phraseHelper.setFavoriteStatus(favImageView, cFavStatus);
				favImageView.setOnClickListener(getOnClickFavorite(
						favImageView, phraseId, status,
						cursor.getString(cursor
								.getColumnIndex("english"))));
			}

			// Returning true for every view means the adapter's own binding never runs, so a view
			// id not matched above is left unset.
			return true;
		}

		private void setTextColor(int status, TextView tv) {
			// Phrases that PhraseHelper does not treat as active are drawn grey, the rest black.
			if (!_phraseHelper.isActive(status)) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(Color.BLACK);
			}
		}

		View.OnClickListener getOnClickPlaySound(final Cursor cursor,
				final View currentView, final int status) {

			return new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For an active phrase, the file named in the voice column is played against
					// the tapped view, and _play is cleared so a later child bind does not play
					// again.
					if (!_phraseHelper.isActive(status)) {
						_activityHelper.showUpgradeDialog();
					} else {
						String filename = cursor.getString(cursor
								.getColumnIndex("voice"));
						_soundHelper.play(filename, currentView, _voiceType);
						_play = false;
					}
				}
			};
		}

		View.OnLongClickListener getOnLongClickCopyText(final Cursor cursor) {

			return new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					createCopyMenu(cursor);
					return true;
				}
			};
		}

		View.OnClickListener getOnClickFavorite(final ImageView favImageView,
				final int id, final int status, final String phrase) {
			return new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!_phraseHelper.isActive(status)) {
						_activityHelper.showUpgradeDialog();
					} else {
						FlurryAgent.logEvent("Favorite phrase: " + phrase);
						// Toggles by re-reading the stored value: 1 becomes 0 and any other value
						// becomes 1; the icon changes only if updateFavorite reports success.
						int nextStatus = 1;
						int currentStatus = _dbHelper
								.getFavoriteFromPhraseID(id);
						if (currentStatus == 1)
							nextStatus = 0;
						if (_dbHelper.updateFavorite(id, nextStatus)) {
							_phraseHelper.setFavoriteStatus(favImageView,
									nextStatus);

						}
					}
				}
			};
		}

	}

	/**
	 * Using Adapter class here to handle events from Cursor part of the
	 * Expandable view
	 */
	private class PhraseCursorAdapter extends SimpleCursorTreeAdapter {

		public PhraseCursorAdapter(Context context, Cursor cursor,
				int collapsedGroupLayout, int expandedGroupLayout,
				String[] groupFrom, int[] groupTo, int childLayout,
				int lastChildLayout, String[] childFrom, int[] childTo) {
			super(context, cursor, collapsedGroupLayout, expandedGroupLayout,
					groupFrom, groupTo, childLayout, lastChildLayout,
					childFrom, childTo);

		}

		/**
		 * @see android.widget.SimpleCursorTreeAdapter#bindChildView()
		 */
		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			ImageView voiceImageView = (ImageView) view
					.findViewById(R.id.bVoice);
			// Clears any pressed state left on the voice button before the row is rebound.
			voiceImageView.setPressed(false);

			String filename = cursor.getString(cursor
					.getColumnIndex("voice"));

			int status = cursor.getInt(cursor.getColumnIndex("status"));
			
			// Play the phrase once right after its group was expanded
			if (_play && _phraseHelper.isActive(status)
					&& _pref.getBoolean("playClickAtPhrasePref", true)) {
				_soundHelper.play(filename, voiceImageView, _voiceType);
				_play = false;
			}
			// The superclass call comes last and runs PhraseViewBinder for this child's columns.
			super.bindChildView(view, context, cursor, isLastChild);
		}

		/**
		 * @see android.widget.SimpleCursorTreeAdapter#bindGroupView()
		 */
		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor,
				boolean isExpanded) {
			// The selector background is reapplied on every group bind, with dithering turned on
			// for it.
			view.setBackgroundResource(R.drawable.item_container_selector);
			view.getBackground().setDither(true);
			super.bindGroupView(view, context, cursor, isExpanded);
		}

		/**
		 * @see android.widget.SimpleCursorTreeAdapter#getGroupView()
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			return super.getGroupView(groupPosition, isExpanded, convertView,
					parent);
		}

		/**
		 * @see android.widget.SimpleCursorTreeAdapter#getChildView()
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			return super.getChildView(groupPosition, childPosition,
					isLastChild, convertView, parent);
		}

		/**
		 * @see android.widget.SimpleCursorTreeAdapter#getChildrenCursor()
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// Children are fetched per group by its _id read through the cached index, so each
			// expanded phrase queries its own detail rows.
			int groupId = groupCursor.getInt(_groupIdColumnIndex);
			return _dbHelper.getPhraseItemsDescFromID(groupId);
		}

		/**
		 * @see android.widget.SimpleCursorTreeAdapter#isChildSelectable()
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return super.isChildSelectable(groupPosition, childPosition);
		}

	}
}
