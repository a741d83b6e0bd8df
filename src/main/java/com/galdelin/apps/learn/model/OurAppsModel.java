/*
 * Stores and reads the app list in the our_apps table of the same learn.db that DbAdapter uses,
 * through its own DbAdapter.OpenHelper, so a first use on a fresh install also runs the schema
 * script. Each call asks the helper for a writable database instead of keeping one. Readers go
 * through _query, which turns every matching row into an OurApps ordered by id. Updates go through
 * _update, keyed by the id column.
 */
package com.galdelin.apps.learn.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the publisher's app list in the app's database. The connection is opened again by any
 * call that follows close().
 */
public class OurAppsModel
{
	/**
	 * Its own helper instance, so this model and a DbAdapter hold separate connections to the same
	 * file.
	 */
	private DbAdapter.OpenHelper _openHelper = null;

	public OurAppsModel(Context context)
	{
		_openHelper = new DbAdapter.OpenHelper(context);
	}

	public void close()
	{
		_openHelper.close();
	}

	/**
	 * Every stored app but the one with this package name
	 */
	public List<OurApps> getAllOurApps(String packageName)
	{
		// SQL's <> never matches NULL, so rows with no package name are left out too; an empty
		// argument keeps every app with a non-empty package name.
		return _query("package_name <> ?", packageName);
	}

	/**
	 * The app with this package name, or null
	 */
	public OurApps getOurApp(String packageName)
	{
		List<OurApps> apps = _query("package_name = ?", packageName);
		// If several rows share the package name, the one with the lowest id wins because _query
		// orders by id.
		return apps.isEmpty() ? null : apps.get(0);
	}

	public void addOurApp(OurApps app)
	{
		ContentValues values = new ContentValues();
		values.put("id", app._id);
		values.put("package_name", app._packageName);
		values.put("name", app._name);
		values.put("description", app._description);
		values.put("icon_name", app._iconName);
		values.put("promote", app._promote);
		_db().insert("our_apps", null, values);
	}

	public void deleteAllOurApp()
	{
		// A null where-clause deletes every row.
		_db().delete("our_apps", null, null);
	}

	public void updateIcon(int id, byte[] icon)
	{
		ContentValues values = new ContentValues();
		values.put("icon", icon);
		_update(id, values);
	}

	public void updatePromote(int id, String promote)
	{
		ContentValues values = new ContentValues();
		values.put("promote", promote);
		_update(id, values);
	}

	private SQLiteDatabase _db()
	{
		return _openHelper.getWritableDatabase();
	}

	private void _update(int id, ContentValues values)
	{
		// An id that matches no row changes nothing and raises no error.
		_db().update("our_apps", values, "id = ?", new String[] { String.valueOf(id) });
	}

	private List<OurApps> _query(String where, String arg)
	{
		List<OurApps> res = new ArrayList<OurApps>();
		// The order of these columns fixes the indexes 0 to 4 read below.
		Cursor c = _db().rawQuery("SELECT id, package_name, name, promote, icon FROM our_apps WHERE "
				+ where + " ORDER BY id", new String[] { arg });
		while (c.moveToNext())
		{
			OurApps app 		= new OurApps();
			app._id 			= c.getInt(0);
			app._packageName 	= c.getString(1);
			app._name 			= c.getString(2);
			app._promote 		= c.getString(3);
			app._icon 			= c.getBlob(4);
			res.add(app);
		}
		// Closed before returning, so the list stays usable after close().
		c.close();
		return res;
	}
}
