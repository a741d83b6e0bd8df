/*
 * Adapts a list of OurApp entries to list rows. getView inflates a row or recycles one, keeps its
 * views in a NavigationItemViewHolder tag, and then fills it from the entry at that position.
 * Position 0 is drawn as a header showing only the title drawable; every other row shows a title,
 * a scaled icon and an optional promote marker. getDropDownView takes the row getView builds and
 * redraws position 0 as an ordinary app row.
 */
package com.galdelin.apps.learn.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.apps.learn.R;

import java.util.ArrayList;

class OurAppAdapter extends BaseAdapter {

	int                     layoutResourceId;
	LayoutInflater          inflater;
	Context                 context;
	/**
	 * The caller's list is kept by reference, not copied; getCount and getView index straight into
	 * it.
	 */
	ArrayList<OurApp> data = null;

	public OurAppAdapter(Context context, int layoutResourceId, ArrayList<OurApp> listApp) {

		data = listApp;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // BaseAdapter's default drop-down view is built by getView, so position 0 arrives in its
        // header form and is redrawn below with its title and icon.
        View v = super.getDropDownView(position, convertView, parent);

		if (position == 0){
			OurApp item = data.get(position);

			if ( v != null ){
				TextView t = (TextView)v.findViewById(R.id.ourAppTitle);
				t.setText(item.title);
				t.setVisibility(View.VISIBLE);

				ImageView iv = (ImageView)v.findViewById(R.id.ourAppIcon);
				iv.setImageBitmap(item.icon);
				float scale       = context.getResources().getDisplayMetrics().density;
				// Converts 48dp to pixels with rounding: at density 2.0, 48*2.0+0.5 = 96.5, which
				// the cast turns into 96.
				int iconSize      = (int) (48 * scale + 0.5f);
				iv.getLayoutParams().height = iconSize;
				iv.getLayoutParams().width  = iconSize;
				iv.setVisibility(View.VISIBLE);
				iv.setPadding(0, 5, 0, 5);

				iv = (ImageView)v.findViewById(R.id.ourAppPromoteIcon);
				iv.setVisibility(View.GONE);
			}
		}

		return v;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		NavigationItemViewHolder holder = null;

		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (row == null) {

			row = inflater.inflate(layoutResourceId, null);

			holder = new NavigationItemViewHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.ourAppTitle);
			holder.imgIcon  = (ImageView)row.findViewById(R.id.ourAppIcon);
			holder.promoteIcon = (ImageView)row.findViewById(R.id.ourAppPromoteIcon);

			row.setTag(holder);

		} else {

			holder = (NavigationItemViewHolder) row.getTag();
		}

		OurApp item = data.get(position);
		// A null entry leaves a recycled row showing whatever it last displayed.
		if (item == null){ return row;}


		//  Update content here
		if (position == 0){
			// The header uses the title drawable at its natural size and hides the text and
			// marker, because a recycled row may have shown them.
			holder.imgIcon.setImageResource(R.drawable.ic_title);
			holder.imgIcon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.imgIcon.getLayoutParams().width  = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.txtTitle.setVisibility(View.GONE);
			holder.promoteIcon.setVisibility(View.GONE);
		}
		else{
			holder.txtTitle.setText(item.title);
			holder.txtTitle.setVisibility(View.VISIBLE);

			holder.imgIcon.setImageBitmap(item.icon);
			holder.imgIcon.setPadding(0, 5, 0, 5);
			float scale       = context.getResources().getDisplayMetrics().density;
			int iconSize      = (int) (48 * scale + 0.5f);
			holder.imgIcon.getLayoutParams().height = iconSize;
			holder.imgIcon.getLayoutParams().width  = iconSize;


			// The marker shows only for entries flagged yes, in any letter case, whose package is
			// not this app's own; the else branch clears it on recycled rows.
			if (item.promote.equalsIgnoreCase("yes") && !item.packagename.equalsIgnoreCase(context.getPackageName())){
				holder.promoteIcon.setVisibility(View.VISIBLE);
			}
			else{
				holder.promoteIcon.setVisibility(View.GONE);
			}
		}


	    row.setTag(holder);

	    return row;
	}
}
