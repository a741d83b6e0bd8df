/*
 * Caches one app row's views so recycled rows skip repeated lookups.
 */
package com.galdelin.apps.learn.helper;

import android.widget.ImageView;
import android.widget.TextView;

class NavigationItemViewHolder {
    ImageView imgIcon;
    ImageView promoteIcon;
    TextView txtTitle;
}
