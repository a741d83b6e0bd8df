/*
 * Shows the categories from the database as a list and opens a category's phrases when a row is
 * tapped. onCreate calls _init_database to open the cursor and cache the status column, and then
 * _fillData to build the list. _fillData needs both, so that order must stay. Each row is filled
 * by MyViewBinder, and every view it handles depends on the row's status. An active row starts
 * ItemsExpandActivity with the row's id, name and thumbnail name. An inactive row shows the
 * upgrade dialog instead. The cursor and the database stay open for the activity's whole life and
 * are closed in onDestroy.
 */
package com.galdelin.apps.learn;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdelin.apps.learn.helper.ActionBarHelper;
import com.galdelin.apps.learn.helper.ActivityHelper;
import com.galdelin.apps.learn.helper.PhraseHelper;
import com.galdelin.apps.learn.model.DbAdapter;
import com.flurry.android.FlurryAgent;

public class CategoryActivity extends SherlockActivity {

    ActionBarHelper _actionBarHelper = null;
    ActivityHelper _activityHelper = null;
    PhraseHelper _phraseHelper = null;

    protected DbAdapter _dbHelper = null;
    protected Cursor _categoryCursor = null;

    /**
     * Looked up once in _init_database so the binder does not search for the column on every view;
     * it holds 0 until then.
     */
    protected int _statusColumnIndex = 0;
    private ListView _categoryList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(R.style.Theme_AndroidDevelopers);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_list);

        _actionBarHelper = new ActionBarHelper(this);
        _actionBarHelper.setupDefaultActionbar(getSupportActionBar(), true);

        _activityHelper = new ActivityHelper(this);
        // The Flurry session opened here is closed in onStop; the key comes from a string
        // resource.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

        _phraseHelper = new PhraseHelper(this);

        // _fillData hands _categoryCursor to the adapter and the binder reads _statusColumnIndex,
        // so the database must be set up first.
        _init_database();
        _fillData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the database it was read from.
        _categoryCursor.close();
        _dbHelper.closeDB();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        _actionBarHelper.setupMainOptionMenu(menu);
        _actionBarHelper.addFavoritToMainOptionMenu(menu);
        _actionBarHelper.addSearchToMainOptionMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        _actionBarHelper.takeMenuAction(item);
        // The helper acts on the item, but the result given back is still the one from super.
        return super.onOptionsItemSelected(item);
    }

    protected void _init_database() {
        _dbHelper = new DbAdapter(this);
        _categoryCursor = _dbHelper.getCategories();

        // getColumnIndexOrThrow fails here at startup if the query has no status column, rather
        // than later while rows are bound.
        _statusColumnIndex = _categoryCursor.getColumnIndexOrThrow("status");
    }

    private void _fillData() {
        _categoryList = (ListView) findViewById(R.id.listview_category);
        _categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is backed by this same cursor, so the list position is also the cursor
                // row; moving the shared cursor is harmless because the adapter moves it again
                // before each bind.
                _categoryCursor.moveToPosition(position);
                int status = _categoryCursor.getInt(
                        _categoryCursor.getColumnIndex("status"));

                String cateName = _categoryCursor.getString(
                        _categoryCursor.getColumnIndex("english"));

                String cateThumb = _categoryCursor.getString(
                        _categoryCursor.getColumnIndex("thumbnail"));

                // Only active categories open; tapping an inactive one shows the upgrade offer.
                if (_phraseHelper.isActive(status)) {
                    FlurryAgent.logEvent("Click on " + cateName);
                    Intent i = new Intent(view.getContext(), ItemsExpandActivity.class);
                    // id is the row's _id value, which a cursor adapter returns as the item id.
                    i.putExtra("_id", id);
                    i.putExtra("category_icon", cateThumb);
                    i.putExtra("category_name", cateName);
                    startActivity(i);
                } else {
                    _activityHelper.showUpgradeDialog();
                }
            }
        });

        // Columns and views pair up by index: thumbnail to CatogoryThumbnail, english to
        // CategoryTitle, status to Buy and tips to Info.
        CategoryCursorAdapter categories = new CategoryCursorAdapter(
                this,
                R.layout.category_list_row2, //Pointer to Layout file
                _categoryCursor, // Pointer to Database
                new String[] { //Array of columns to read fields from Database
                        "thumbnail",
                        "english",
                        "status",
                        "tips"
                },
                new int[] { //Array of Views to apply database information
                        R.id.CatogoryThumbnail,
                        R.id.CategoryTitle,
                        R.id.Buy,   // Hidden if category is active
                        R.id.Info   // Hidden if no Tips
                }
        );

        // The binder returns true for every view, so SimpleCursorAdapter's own text and image
        // binding never runs.
        categories.setViewBinder(new MyViewBinder());
        _categoryList.setAdapter(categories);
    }

    private class CategoryCursorAdapter extends SimpleCursorAdapter {

        public CategoryCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Each row, new or recycled, has its selector background set again before super fills
            // its fields.
            view.setBackgroundResource(R.drawable.item_container_selector);
            view.getBackground().setDither(true);
            super.bindView(view, context, cursor);
        }
    }

    /**
     * Binds each view by its id, and every branch reads the row's status, whichever column it was
     * called for.
     */
    private class MyViewBinder implements SimpleCursorAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

            int viewId = view.getId();
            // Status comes from the cached index, not from columnIndex, because the title,
            // thumbnail, buy and info views all change with it.
            int status = cursor.getInt(_statusColumnIndex);
            Resources r = getResources();

            if (viewId == R.id.CategoryTitle) {
                final TextView tv = (TextView) view;
                tv.setText(cursor.getString(columnIndex));

                // Active titles are shown in black and inactive ones in gray.
                if (_phraseHelper.isActive(status))
                    tv.setTextColor(Color.BLACK);
                else
                    tv.setTextColor(Color.GRAY);

            } else if (viewId == R.id.CatogoryThumbnail) {
                ImageView imgThumbnail = (ImageView) view;
                String thumbnail = cursor.getString(columnIndex);
                // With a null thumbnail name the image view is left unchanged.
                if (thumbnail != null) {
                    try {
                        // Get drawable by it's name
                        final int drawableId = r.getIdentifier(thumbnail, "drawable", getPackageName());
                        imgThumbnail.setImageResource(drawableId);
                        // Alpha runs from 0 to 255: 255 is fully opaque and 120 dims an inactive
                        // category to a little under half.
                        if (_phraseHelper.isActive(status))
                            imgThumbnail.setAlpha(255);
                        else
                            imgThumbnail.setAlpha(120);
                    } catch (Exception ignore) {
                    }
                }
            }

            else if (viewId == R.id.Buy) {
                ImageView imgBuy = (ImageView) view;
                if (_phraseHelper.isActive(status)) {
                    imgBuy.setVisibility(View.GONE);
                } else {
                    imgBuy.setVisibility(View.VISIBLE);
                }

            }

            else if (viewId == R.id.Info) {
                ImageView imgInfo = (ImageView) view;
                if (_phraseHelper.isActive(status)) {
                    // The tips text is read by column name and kept final so the click listener
                    // below can use it.
                    final String cateTips = cursor.getString(
                            cursor.getColumnIndexOrThrow("tips"));
                    // A null or empty tips value hides the info icon, so the user gets no dialog
                    // with nothing in it.
                    if (cateTips == null
                            || cateTips.equalsIgnoreCase("")) {
                        imgInfo.setVisibility(View.GONE);
                    } else {
                        imgInfo.setVisibility(View.VISIBLE);
                        //set onclick listener here
                        imgInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                _activityHelper.showDialog("Tips", cateTips);
                            }
                        });
                    }
                } else {
                    // For an inactive category the info icon is hidden whether or not it has tips.
                    imgInfo.setVisibility(View.GONE);
                }
            }
            return true;
        }

    }
}
