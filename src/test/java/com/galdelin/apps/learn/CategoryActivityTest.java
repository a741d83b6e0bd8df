package com.galdelin.apps.learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Test
	public void launcherShowsCategories() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galdelin.apps.learn");
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_category);
		assertEquals(3, list.getAdapter().getCount());
	}
}
