/*
 * Plain data for one entry in the app list: an icon, title, id, package name and a promote flag
 * that the adapter reads.
 */
package com.galdelin.apps.learn.helper;

import android.graphics.Bitmap;

class OurApp {

	public Bitmap   icon;
	public String   title;
	public String   packagename;
	public String   promote;
	public int      id;

	public OurApp(){
		super();
	}

	public OurApp(Bitmap icon, String title, int id, String promote, String packagename) {
		super();

		this.icon	= icon;
		this.title  = title;
		this.promote= promote;
		this.packagename= packagename;
		this.id		= id;
	}
}
