/*
 * Shows the phrase list for one category. _init reads the category id, name and icon name from the
 * intent extras that CategoryActivity adds, and passes the icon name through _getIcon before
 * storing it.
 */
package com.galdelin.apps.learn;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;

public class ItemsExpandActivity extends BasePhraseListActivity {

    @Override
    protected void _init() {
        super._init();

        Bundle extras = getIntent().getExtras();
        _cateID = extras.getLong("_id");
        _cateName = extras.getString("category_name");
        _cateIcon = _getIcon(extras.getString("category_icon"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        _actionBarHelper.setupMainOptionMenu(menu);
        _actionBarHelper.addFavoritToMainOptionMenu(menu);
        _actionBarHelper.addSearchToMainOptionMenu(menu);

        return true;
    }
}
