/*
 * Lists the phrases whose title matches a search query. _init reads the query, either from an
 * ACTION_SEARCH intent or from a QUERY extra on any other intent, and briefly shows it in a toast.
 * The database hook then loads the matches for that query and the current _voiceType. The action
 * bar shows the query and the number of matches.
 */
package com.galdelin.apps.learn;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.galdelin.apps.learn.model.DbAdapter;

public class ItemsSearchActivity extends BasePhraseListActivity {

    /**
     * Holds an empty string until _init reads the real query.
     */
    private String _query = "";

    @Override
    protected void _init() {
        super._init();

        Intent intent = getIntent();

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            _query = intent.getStringExtra(SearchManager.QUERY);
        } else {
            // Any other intent must carry the query as an extra; if it has no extras at all,
            // getExtras() returns null and this line throws.
            _query = getIntent().getExtras().getString(SearchManager.QUERY);
        }

        Toast.makeText(getSupportActionBar().getThemedContext(), _query, Toast.LENGTH_SHORT).show();
    }

    protected void _init_database() {
        _dbHelper = new DbAdapter(this);
        _phraseCursor = _dbHelper.getPhraseItemsFromTitle(_query, _voiceType);
        _allItems = _phraseCursor.getCount();

        _groupIdColumnIndex = _phraseCursor.getColumnIndexOrThrow("_id");
        _statusColumnIndex = _phraseCursor.getColumnIndexOrThrow("status");
    }

    protected void _init_actionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(false);
        // The title and subtitle read _query and _allItems, so this must run after _init and
        // _init_database have set them.
        ab.setTitle("Search: '" + _query + "'");
        // For example, 12 matching rows give the subtitle "Total 12".
        ab.setSubtitle("Total " + _allItems);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        _actionBarHelper.setupMainOptionMenu(menu);
        // This menu leaves out the search entry.
        _actionBarHelper.addFavoritToMainOptionMenu(menu);

        return true;
    }
}
