/*
 * Stores dash download records in one SQLite table, reached through DatabaseManager's shared
 * connection. Each method opens the database and calls closeDatabase when done, either directly or
 * through readDownload's finally block. Rows are keyed by an autoincrement Id. insert writes the
 * new id back onto the object, and save picks insert or update depending on whether that id is
 * still null. Lookups by id or by content URL both go through readDownload, which turns the cursor
 * into a PersistentDashDownload, or null when no row matches.
 */
package sdk.contentdirect.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cd.sdk.lib.models.download.DashDownload;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.db.DatabaseManager;
import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;

/**
 * Handles persistent storage of dash downloads.
 */
public class DashDownloadTable {

	public static final String TABLE="asc_sdk_download_dash_downloads";

	private DashDownloadTable()
	{

	}

	public static String getScriptToCreateTableIfNotExists()
	{
		// IF NOT EXISTS lets this script run on every start without failing once the table exists.
		return "CREATE TABLE  IF NOT EXISTS " + TABLE + "(" +
				"Id" + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"CreateDate" + "  DATETIME DEFAULT CURRENT_TIMESTAMP, " +
				"ContentUrl" + " TEXT, " +
				"DrmKeyId" + " TEXT, " +
				"Size" + " TEXT, " +
				"DownloadedSize"  + " TEXT, " +
				"LocalPath"  + " TEXT, " +
				"Profile"  + " TEXT );";
	}

	public static synchronized int insert(Context context, DashDownload dash)
	{
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		ContentValues values = new ContentValues();
		// A null id is stored as NULL, which SQLite replaces with the next autoincrement value for
		// an INTEGER PRIMARY KEY column.
		values.put("Id", dash.id);
		values.put("ContentUrl", dash.contentUrl);
		values.put("Profile", dash.profile);
		values.put("DrmKeyId", dash.drmKeyId);
		values.put("Size", dash.size);
		values.put("DownloadedSize", dash.downloadedSize);
		values.put("LocalPath", dash.localPath);
		long downloadId = db.insert(TABLE, null, values);
		DatabaseManager.getInstance(context).closeDatabase();
		// The id is written back so that later update or save calls on this object target the new
		// row. If the insert fails, SQLiteDatabase.insert returns -1, and that value is stored and
		// returned.
		dash.id = (int)downloadId;
		return (int)downloadId;
	}

	public static synchronized PersistentDashDownload retrieve(Context context, int id){
		PersistentDashDownload retDash = null;
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		Cursor c =
				db.rawQuery("SELECT  * FROM "+ TABLE +" WHERE "+"Id"+"=?",
						new String[] {String.valueOf(id)});
		retDash = readDownload(context, c, retDash);
		return  retDash;
	}

	public static synchronized PersistentDashDownload retrieveByContentUrl(Context context, String contentUrl){
		PersistentDashDownload retDash = null;
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		Cursor c =
				db.rawQuery("SELECT  * FROM "+ TABLE +" WHERE "+"ContentUrl"+"=?",
						new String[] {String.valueOf(contentUrl)});

		retDash = readDownload(context, c, retDash);
		return  retDash;
	}

	private static PersistentDashDownload readDownload(Context context, Cursor c, PersistentDashDownload retDash)
	{
		try {
			// With no rows, the retDash passed in is returned unchanged. Both callers pass null,
			// so a miss gives null.
			if (c.moveToFirst()) {
				retDash = PersistentDashDownload.createRawInstance(context);
				// If several rows match, for example duplicate content URLs, each row overwrites
				// the same object, so the last row read wins.
				do {
					retDash.id = c.getInt(c.getColumnIndex("Id"));
					retDash.contentUrl = c.getString(c.getColumnIndex("ContentUrl"));
					retDash.profile = c.getInt(c.getColumnIndex("Profile"));
					retDash.drmKeyId = c.getString(c.getColumnIndex("DrmKeyId"));
					retDash.downloadedSize = c.getLong(c.getColumnIndex("DownloadedSize"));
					retDash.size = c.getLong(c.getColumnIndex("Size"));
					retDash.localPath = c.getString(c.getColumnIndex("LocalPath"));

				} while (c.moveToNext());
			}
		}
		finally
		{
			// Runs even if reading throws, so the cursor is always closed and the database always
			// released.
			c.close();
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return retDash;
	}

	public static synchronized void update(Context context, DashDownload dash)
	{
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		ContentValues values = new ContentValues();
		values.put("ContentUrl", dash.contentUrl);
		values.put("DownloadedSize", dash.downloadedSize);
		values.put("Size", dash.size);
		values.put("Profile", dash.profile);
		values.put("LocalPath", dash.localPath);
		values.put("DrmKeyId", dash.drmKeyId);
		// The row is chosen by dash.id, so an object that was never inserted has no row to match.
		db.update(TABLE, values, "Id" + "= ?", new String[] { String.valueOf(dash.id) });
		DatabaseManager.getInstance(context).closeDatabase();
	}

	/**
	 * Only the DownloadedSize column changes, and the other stored fields stay as they were.
	 */
	public static synchronized void updateDownloadedSize(Context context, int dashDownloadId, long downloadedSize) {
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		ContentValues values = new ContentValues();
		values.put("DownloadedSize", downloadedSize);
		db.update(TABLE, values, "Id" + "= ?", new String[] { String.valueOf(dashDownloadId) });
		DatabaseManager.getInstance(context).closeDatabase();
	}

	public static synchronized void save(Context context, DashDownload dash)
	{
		// A null id means the object has never been inserted, so a new row is created.
		if(dash.id == null) {
			insert(context, dash);
		}
		else {
			update(context, dash);
		}
	}

	public static synchronized void delete(Context context, int id)
	{
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		db.delete(TABLE, "Id" + "= ?", new String[]{String.valueOf(id)});
		DatabaseManager.getInstance(context).closeDatabase();
	}

	public static List<Integer> retrieveAllRecordIds(Context context){
		List<Integer> retList = new ArrayList<>();
		SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
		Cursor c = db.rawQuery("SELECT " + "Id" + " FROM " + TABLE, null);
		// Closing in finally releases the cursor and the database even if reading ids throws. An
		// empty table gives an empty list.
		try {
			if (c.moveToFirst()) {
				do {
					retList.add(c.getInt(c.getColumnIndex("Id")));
				} while (c.moveToNext());
			}
		}
		finally {
			if (c != null)
				c.close();
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return  retList;
	}

}
