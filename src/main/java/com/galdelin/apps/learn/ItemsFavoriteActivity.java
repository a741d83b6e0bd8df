/*
 * Lists the favorite phrases by overriding the database and action bar hooks of
 * BasePhraseListActivity. The cursor comes from getPhraseItemFromFavorite for the current
 * _voiceType, and the title is fixed to the favorites string.
 */
package com.galdelin.apps.learn;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.galdelin.apps.learn.model.DbAdapter;

public class ItemsFavoriteActivity extends BasePhraseListActivity {

    protected void _init_database() {
        _dbHelper = new DbAdapter(this);
        _phraseCursor = _dbHelper.getPhraseItemFromFavorite(_voiceType);
        // The row count is kept in _allItems for the base list activity.
        _allItems = _phraseCursor.getCount();

        _groupIdColumnIndex = _phraseCursor.getColumnIndexOrThrow("_id");
        // getColumnIndexOrThrow fails at once if the favorites query lacks the _id or status
        // column.
        _statusColumnIndex = _phraseCursor.getColumnIndexOrThrow("status");
    }

    protected void _init_actionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(false);
        ab.setTitle(getString(R.string.main_menu_favorites));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        _actionBarHelper.setupMainOptionMenu(menu);
        // This menu leaves out the favorites entry that the category and expand screens add.
        _actionBarHelper.addSearchToMainOptionMenu(menu);

        return true;
    }
}
