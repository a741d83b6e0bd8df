package com.galdelin.apps.learn.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galdelin.apps.learn.helper.DownloadHelper;

import java.io.IOException;

/**
 * Reads the categories and phrases of the app's database
 */
public class DbAdapter
{
	/**
	 * OurAppsModel reuses this name through OpenHelper, so the categories, phrases and our_apps
	 * tables all live in this one file.
	 */
	static final String DATABASE_NAME 	= "learn.db";
	/**
	 * Raising this makes the platform call onUpgrade, which changes nothing. onCreate runs only
	 * when the file does not exist yet.
	 */
	static final int DATABASE_VERSION 	= 1;

	/**
	 * Group and child cursors share these columns in this order, since the phrase list reads the
	 * status of child rows at the group cursor's column index.
	 */
	private static final String PHRASE_COLUMNS = "_id, english, status, voice, trans_n_female, trans_n_male, "
			+ "trans_p_female, trans_p_male, tips_female, tips_male";

	private OpenHelper _openHelper	= null;
	private SQLiteDatabase _db		= null;

	public DbAdapter(Context context)
	{
		_openHelper = new OpenHelper(context);
		// The database is opened once here and kept open. Every query goes through this connection
		// until closeDB().
		_db 		= _openHelper.getWritableDatabase();
	}

	public void closeDB()
	{
		_openHelper.close();
	}

	public Cursor getCategories()
	{
		return _db.rawQuery("SELECT _id, english, thumbnail, status, tips FROM categories ORDER BY _id", null);
	}

	public Cursor getPhraseItems(Long categoryId, String voiceType)
	{
		return _queryPhrases("category_id = ?", String.valueOf(categoryId), voiceType);
	}

	public Cursor getPhraseItemFromFavorite(String voiceType)
	{
		return _queryPhrases("favorite = ?", "1", voiceType);
	}

	/**
	 * Phrases whose english title contains the query; LIKE ignores the case of letters
	 */
	public Cursor getPhraseItemsFromTitle(String query, String voiceType)
	{
		// The text goes in as a bound argument, so quotes need no escaping, but a % or _ the user
		// types still works as a wildcard.
		return _queryPhrases("english LIKE ?", "%" + query + "%", voiceType);
	}

	public Cursor getPhraseItemsDescFromID(int id)
	{
		return _db.rawQuery("SELECT " + PHRASE_COLUMNS + " FROM phrases WHERE _id = ?",
				new String[] { String.valueOf(id) });
	}

	public int getFavoriteFromPhraseID(int id)
	{
		int res = 0;
		Cursor c = _db.rawQuery("SELECT favorite FROM phrases WHERE _id = ?", new String[] { String.valueOf(id) });
		// A missing row and any stored value other than 1 both give 0.
		if (c.moveToFirst() && c.getInt(0) == 1)
			res = 1;
		c.close();
		return res;
	}

	public boolean updateFavorite(int id, int status)
	{
		ContentValues values = new ContentValues();
		values.put("favorite", status);
		// True only when a row with that id was written.
		return _db.update("phrases", values, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Leaves out the phrases that have no translation and no pronunciation for the voice's sex
	 */
	private Cursor _queryPhrases(String where, String arg, String voiceType)
	{
		// Any value other than "male", in any case, picks the female columns. Only these two fixed
		// words are ever put into the SQL.
		String sex = voiceType.equalsIgnoreCase("male") ? "male" : "female";
		return _db.rawQuery("SELECT " + PHRASE_COLUMNS + " FROM phrases WHERE " + where
				+ " AND (trans_n_" + sex + " <> '' OR trans_p_" + sex + " <> '') ORDER BY _id",
				new String[] { arg });
	}

	/**
	 * Creates the database from assets/schema.sql on first use
	 */
	static class OpenHelper extends SQLiteOpenHelper
	{
		/**
		 * Kept to read the asset in onCreate, which runs later, on the first
		 * getWritableDatabase().
		 */
		private Context _context = null;

		OpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			_context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try {
				// Statements are split at a ';' that ends a line, trailing spaces allowed. Blank
				// pieces are skipped; the last statement may lack its ';'.
				String script = DownloadHelper.convertStreamToString(_context.getAssets().open("schema.sql"));
				for (String statement : script.split(";\\s*\n"))
				{
					if (statement.trim().length() > 0)
						db.execSQL(statement);
				}
			} catch (IOException e) {
				// The concatenation turns a null message into text, so Log.e is always given a
				// string.
				Log.e("DbAdapter", "" + e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
