/*
 * Stores DASH download items as rows of one SQLite table and maps them to and from
 * DashOnDemandDownloadItem objects through static helpers. Rows are grouped by DashDownloadId, the
 * parent download each item belongs to. Every method takes the database from DatabaseManager with
 * openDatabase and hands it back with closeDatabase before returning, including on failure. Single
 * rows are inserted, updated and deleted one at a time, while the batch methods reuse one compiled
 * statement inside one transaction. Rows are read back into PersistentDashOnDemandDownloadItem
 * objects, either as a list or as a collection, and the remaining methods sum sizes, count
 * finished items and delete items in chunks of 100.
 */
package sdk.contentdirect.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.LogExecutionTime;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.URIHelper;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.db.DatabaseManager;
import sdk.contentdirect.db.persistentmodels.CollectionPersistentDashOnDemandDownloadItem;
import sdk.contentdirect.db.persistentmodels.IPersistentDashOnDemandDownloadItemCollection;
import sdk.contentdirect.db.persistentmodels.PersistentDashOnDemandDownloadItem;

public final class DashOnDemandDownloadItemTable {

    /**
     * Column holding the parent download id; the item queries, the sums, the counts and
     * chunkDelete all filter on it.
     */
    public static final String KEY_DASH_DOWNLOAD_ID = "DashDownloadId";
    /**
     * Column holding the item's hashKey, looked up by retrieveFirstItemByHashKey and indexed by
     * getIndexScriptForHashKey.
     */
    public static final String KEY_INDEX_ID = "index_id";

    /**
     * Table name used by every statement in this class, including the subquery of
     * getQueryToDeleteOverGivenLimit.
     */
    public static final String TABLE = "asc_sdk_download_dash_download_item";

    /**
     * Get a SQL statement which creates the DASH download item table in the database. This is used
     * internally and should not need to be altered.
     *
     * @return A string of the SQL create statement.
     */
    public static String getScriptToCreateTableIfNotExists() {

        // Id uses AUTOINCREMENT, so SQLite never hands out the id of a deleted row again.
        // Language, Url and LocalPath compare with NOCASE, which makes equality lookups on them
        // case-insensitive. TrackType, Bitrate, PeriodIndex and AdaptiveSetIndex are declared TEXT
        // but are bound and read as integers; the cursor's getInt turns the stored value back into
        // a number.
        String sqlCreate = "CREATE TABLE  IF NOT EXISTS " + TABLE + "("
                + "Id INTEGER PRIMARY KEY AUTOINCREMENT" + " ,"
                + KEY_INDEX_ID + " TEXT, "
                + "CreateDate" + "  DATETIME DEFAULT CURRENT_TIMESTAMP, "
                + DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID + " INTEGER, "
                + "TrackType" + " TEXT, "
                + "Language" + " TEXT COLLATE NOCASE, "
                + "Url" + " TEXT COLLATE NOCASE, "
                + "LocalPath" + " TEXT COLLATE NOCASE, "
                + "Bitrate" + " TEXT, "
                + "SizeInBytes" + " INTEGER, "
                + "DownloadedBytes" + " INTEGER, "
                + "PeriodIndex" + " TEXT, "
                + "AdaptiveSetIndex" + " TEXT );";

        // The two index statements are appended after the CREATE TABLE statement, so the returned
        // string holds several statements in a row.
        String hashIndex = getIndexScriptForHashKey() + ";";
        sqlCreate = sqlCreate + hashIndex;
        sqlCreate = sqlCreate + getIndexScriptFoDashDownloadId();
        return sqlCreate;

    }

    /**
     * Gets a string to add index to hash key;
     */
    public static String getIndexScriptForHashKey() {
        // Produces an index named index_id_index on the hash key column, which backs the lookup in
        // retrieveFirstItemByHashKey.
        return "CREATE INDEX " + KEY_INDEX_ID + "_index ON " + TABLE + "(" + KEY_INDEX_ID + ")" + ";";
    }

    /**
     * Gets a string to add index to DashDownloadId;
     */
    public static String getIndexScriptFoDashDownloadId() {
        // Backs every query that filters on DashDownloadId: item lists, sums, counts and chunked
        // deletes.
        return "CREATE INDEX dash_download_id_index ON " + TABLE + "(" + DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID + ");";
    }

    /**
     * Inserts a {@link DashOnDemandDownloadItem} persistent object into the database.
     *
     * @param context           Android Context
     * @param dashDownloadItem  DashOnDemandDownloadItem object to insert into database.
     * @return ID of row inserted.
     */
    public static synchronized int insert(Context context, DashOnDemandDownloadItem dashDownloadItem) {

        // Writes every column, including Id. When the item's id is null, SQLite treats the NULL
        // primary key as a request for the next row id. When the id is set, that exact id is used.
        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();
        ContentValues values = new ContentValues();
        values.put("Id", dashDownloadItem.id);
        values.put(KEY_DASH_DOWNLOAD_ID, dashDownloadItem.dashDownloadId);
        values.put("TrackType", dashDownloadItem.trackType);
        values.put("Language", dashDownloadItem.language);
        values.put("Url", dashDownloadItem.url);
        values.put("LocalPath", dashDownloadItem.localPath);
        values.put("Bitrate", dashDownloadItem.bitRate);
        values.put("SizeInBytes", dashDownloadItem.sizeInBytes);
        values.put("DownloadedBytes", dashDownloadItem.downloadedBytes);
        values.put("PeriodIndex", dashDownloadItem.periodIndex);
        values.put("AdaptiveSetIndex", dashDownloadItem.adaptationSetIndex);
        values.put(KEY_INDEX_ID, dashDownloadItem.hashKey);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed. In that case
        // the item's id becomes -1.
        long id = database.insert(TABLE, null, values);
        DatabaseManager.getInstance(context).closeDatabase();
        dashDownloadItem.id = (int) id; // Returns a long which is actually a primary key, which is an integer in our database.
        return dashDownloadItem.id;
    }

    /**
     * Retrieve a {@link DashOnDemandDownloadItem} persistent object from the database.
     *
     * @param context    Android context
     * @param primaryKey The ID of the item, this is an autogenerated ID retrieved from the
     *                   database.
     * @return DashOnDemandDownloadItem object with parameters loaded from the database.
     */
    public synchronized static PersistentDashOnDemandDownloadItem retrieve(Context context, int primaryKey) {

        // Id is the primary key, so the list holds at most one row. A missing id gives null.
        List<PersistentDashOnDemandDownloadItem> list = retrieve(context,
                "SELECT  * FROM " + TABLE + " WHERE " + "Id" + "=?",
                new String[]{String.valueOf(primaryKey)});
        if (ListUtil.isNullOrEmpty(list)){
            return null;
        }
        return list.get(0);
    }

    /**
     * Runs any query with bound arguments and maps each row field by field. The query must return
     * every mapped column, as SELECT * does, because getColumnIndex returns -1 for a missing
     * column and the following get call then fails.
     */
    public static synchronized List<PersistentDashOnDemandDownloadItem> retrieve(Context context, String query, String[] whereArgs) {

        // Stays null when the query matches no rows, so callers receive null rather than an empty
        // list and must check for both.
        List<PersistentDashOnDemandDownloadItem> downloadItems = null;

        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();
        Cursor cursor = database.rawQuery(query, whereArgs);

        try {
            if (cursor.moveToFirst()) {
                // The list is sized from the cursor's row count, so it does not grow while rows
                // are added.
                downloadItems = new ArrayList<>(cursor.getCount());
                do {
                    PersistentDashOnDemandDownloadItem downloadItem = PersistentDashOnDemandDownloadItem.createRawInstance(context);

                    downloadItem.id = cursor.getInt(cursor.getColumnIndex("Id"));
                    downloadItem.dashDownloadId = cursor.getInt(cursor.getColumnIndex(DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID));
                    // The numeric columns are read with getInt even where the schema declares
                    // TEXT. The same mapping appears in collectionFromCursor, so a column change
                    // has to be made in both places.
                    downloadItem.bitRate = cursor.getInt(cursor.getColumnIndex("Bitrate"));
                    downloadItem.downloadedBytes = cursor.getInt(cursor.getColumnIndex("DownloadedBytes"));
                    downloadItem.language = cursor.getString(cursor.getColumnIndex("Language"));
                    downloadItem.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
                    downloadItem.sizeInBytes = cursor.getInt(cursor.getColumnIndex("SizeInBytes"));
                    downloadItem.trackType = cursor.getInt(cursor.getColumnIndex("TrackType"));
                    downloadItem.url = cursor.getString(cursor.getColumnIndex("Url"));
                    downloadItem.periodIndex = cursor.getInt(cursor.getColumnIndex("PeriodIndex"));
                    downloadItem.adaptationSetIndex = cursor.getInt(cursor.getColumnIndex("AdaptiveSetIndex"));
                    downloadItem.hashKey = cursor.getString(cursor.getColumnIndex(KEY_INDEX_ID));
                    downloadItems.add(downloadItem);
                } while (cursor.moveToNext());
            }

        } finally {
            // The cursor is closed and the database handed back even if mapping throws; the
            // exception still propagates to the caller.
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return downloadItems;
    }


    /**
     * Updates a row in the database.
     *
     * @param context          Android context
     * @param downloadItem DashOnDemandDownloadItem object to be updated in the database.
     * @return the updated item.
     */
    public synchronized static DashOnDemandDownloadItem update(Context context, DashOnDemandDownloadItem downloadItem) {
        // Only the non-key columns are rewritten, because toContentValues leaves Id out. The row
        // is found by the item's id. A null id becomes the text "null", which matches no row, so
        // nothing changes. The number of affected rows is not checked.
        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();
        // Which row to update, based on the ID
        String selection = "Id" + "= ?";
        String[] selectionArgs = { String.valueOf(downloadItem.id) };

        database.update(
                TABLE,
                toContentValues(downloadItem),
                selection,
                selectionArgs);
        DatabaseManager.getInstance(context).closeDatabase();
        return downloadItem;
    }

    /**
     * Inserts the item if it has no ID yet, otherwise updates it.
     */
    public synchronized static void batchInsert(Context context, DashOnDemandDownloadItem downloadItem) {

        // A null id means the item was never stored. insert then writes the generated id back into
        // the item, so calling this again with the same object takes the update branch.
        if (downloadItem.id == null) {
            // INSERT
            DashOnDemandDownloadItemTable.insert(context, downloadItem);
        } else {
            // UPDATE
            DashOnDemandDownloadItemTable.update(context, downloadItem);
        }
    }

    /**
     * Deletes a row in the database.
     *
     * @param context    Android context
     * @param primaryKey The ID of the obsolete row
     */
    public synchronized static void delete(Context context, int primaryKey) {
        // Deleting an id that does not exist affects no rows and raises no error.
        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();
        // Which row to delete, based on the ID
        String selection = "Id" + "= ?";
        String[] selectionArgs = { String.valueOf(primaryKey) };

        database.delete(TABLE, selection, selectionArgs);
        DatabaseManager.getInstance(context).closeDatabase();

    }

    /****************************** Customized Code for DashOnDemandDownloadItem ********************************************************************/

    public static IPersistentDashOnDemandDownloadItemCollection retrieveCollectionItemFromItemsByDashDownloadId(Context context, Integer dashDownloadId) {

        // A null dashDownloadId is bound as the text "null", matches nothing and yields an empty
        // collection.
        String query = "SELECT  * FROM " + TABLE + " WHERE " + KEY_DASH_DOWNLOAD_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(dashDownloadId)};
        return retrieveCollectionItem(context, query, whereArgs);
    }

    public static synchronized IPersistentDashOnDemandDownloadItemCollection retrieveCollectionItem(Context context , String query, String[] whereArgs) {

        // This only remains null if collectionFromCursor throws. A query with no rows still
        // returns an empty collection.
        IPersistentDashOnDemandDownloadItemCollection dashDownloadTaskItemCollection = null;

        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();

        Cursor cursor = database.rawQuery(query, whereArgs);
        try {
            dashDownloadTaskItemCollection = collectionFromCursor(context, cursor);
        } catch (Exception e) {
            // The error is logged and swallowed, so callers see null instead of an exception.
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
        } finally {
            cursor.close();
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return dashDownloadTaskItemCollection;
    }

    /**
     * Get list of DashOnDemandDownloadItem inserted with the DownloadTaskId
     * @return list of PersistentDashOnDemandDownloadItem
     */

    public static List<PersistentDashOnDemandDownloadItem> retrieveItemsByDashDownloadId(Context context, Integer dashDownloadId) {

        // Unlike the collection variant above, this one returns null, not an empty result, when
        // nothing matches.
        String query = "SELECT  * FROM " + TABLE + " WHERE " + KEY_DASH_DOWNLOAD_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(dashDownloadId)};

        return retrieve(context, query, whereArgs);
    }

    /**
     * Get First matching downloads item
     */
    public static PersistentDashOnDemandDownloadItem retrieveFirstItemByUrl(Context context, String url) {

        // Url is declared COLLATE NOCASE, so URLs differing only in letter case match the same
        // row.
        String query = "SELECT * FROM " + TABLE + " WHERE " + "Url" + "=?";
        String[] whereArgs = new String[]{url};

        List<PersistentDashOnDemandDownloadItem> dashOnDemandDownloadItemsList = retrieve(context,query, whereArgs);
        if (ListUtil.isNullOrEmpty(dashOnDemandDownloadItemsList)){
            return null;
        }

        return dashOnDemandDownloadItemsList.get(0);
    }


    /**
     * The hash key column has no NOCASE collation, so this match is case-sensitive.
     */
    public static PersistentDashOnDemandDownloadItem retrieveFirstItemByHashKey(Context context, String hashKey ) {

        String query = "SELECT * FROM " + TABLE + " WHERE " + KEY_INDEX_ID + "=?";
        String[] whereArgs = new String[]{hashKey};

        List<PersistentDashOnDemandDownloadItem> dashOnDemandDownloadItemsList = retrieve(context,query, whereArgs);
        // Duplicates are only logged. Without ORDER BY, the row returned is simply whichever one
        // SQLite yields first.
        if (dashOnDemandDownloadItemsList != null && dashOnDemandDownloadItemsList.size() > 1) {
            SdkLog.getLogger().log(Level.WARNING, "hash key = " + hashKey + " have duplicate values");
        }
        if (ListUtil.isNullOrEmpty(dashOnDemandDownloadItemsList)){
            return null;
        }
        return dashOnDemandDownloadItemsList.get(0);
    }

    /**
     * Batch insert dash items
     */
    public static void  batchInsert(Context context, List<DashOnDemandDownloadItem> itemsList, Integer entryId, String downloadLocalDirectory) {

        // Inserts new items and updates stored ones in a single transaction. Items are changed in
        // place: new items get entryId as their download id, a local path built from their URL,
        // and their generated row id.
        LogExecutionTime logExecutionTime = new LogExecutionTime();
        logExecutionTime.begin();

        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();

        StringBuilder tableColumns = new StringBuilder();
        // Id is left out so SQLite assigns it. The order of these columns fixes the bind positions
        // 1 to 11 used below.
        tableColumns.append(KEY_DASH_DOWNLOAD_ID + ", ");
        tableColumns.append("TrackType" + ", ");
        tableColumns.append("Language" + ", ");
        tableColumns.append("Url" + ", ");
        tableColumns.append("LocalPath" + ", ");
        tableColumns.append("Bitrate" + ", ");
        tableColumns.append("SizeInBytes" + ", ");
        tableColumns.append("DownloadedBytes" + ", ");
        tableColumns.append("PeriodIndex" + ", ");
        tableColumns.append("AdaptiveSetIndex" + ", ");
        tableColumns.append(KEY_INDEX_ID);

        final String query = "insert into " + TABLE + " ("
                + tableColumns.toString()
                + ") values (?,?,?,?,?,?,?,?,?,?,?);";

        SdkLog.getLogger().log(Level.FINE, " insert batch query " + query);

        // Compiled once and rebound for each new item, which avoids parsing the insert again per
        // row.
        SQLiteStatement sqLiteStatement = database.compileStatement(query);

        // One transaction makes the batch all-or-nothing: any failure rolls back every row written
        // so far.
        database.beginTransaction();

        try {
            // For a null or empty list setTransactionSuccessful is never called, and the
            // transaction ends with nothing written.
            if(ListUtil.isNotNullOrEmpty(itemsList)) {
                for (DashOnDemandDownloadItem dashOnDemandDownloadItem : itemsList) {

                    if (dashOnDemandDownloadItem.id == null) {

                        // These two assignments overwrite whatever the item carried before, and
                        // they happen before binding so the stored row and the object agree.
                        dashOnDemandDownloadItem.dashDownloadId = entryId;
                        dashOnDemandDownloadItem.localPath = URIHelper.buildLocalPath(dashOnDemandDownloadItem.url, downloadLocalDirectory);

                        // bindLong unboxes the Integer fields, so a null in any of them throws.
                        // bindString rejects null, so url, localPath and hashKey must be set. Only
                        // language is replaced, with an empty string, when it is null.
                        sqLiteStatement.bindLong(1, dashOnDemandDownloadItem.dashDownloadId);
                        sqLiteStatement.bindLong(2, dashOnDemandDownloadItem.trackType);
                        sqLiteStatement.bindString(3, (dashOnDemandDownloadItem.language != null) ? dashOnDemandDownloadItem.language : "");
                        sqLiteStatement.bindString(4, dashOnDemandDownloadItem.url);
                        sqLiteStatement.bindString(5, dashOnDemandDownloadItem.localPath);
                        sqLiteStatement.bindLong(6, dashOnDemandDownloadItem.bitRate);
                        sqLiteStatement.bindLong(7, dashOnDemandDownloadItem.sizeInBytes);
                        sqLiteStatement.bindLong(8, dashOnDemandDownloadItem.downloadedBytes);
                        sqLiteStatement.bindLong(9, dashOnDemandDownloadItem.periodIndex);
                        sqLiteStatement.bindLong(10, dashOnDemandDownloadItem.adaptationSetIndex);
                        sqLiteStatement.bindString(11, dashOnDemandDownloadItem.hashKey);


                        // executeInsert returns the new row id, or -1 on failure, and that value
                        // becomes the item's id.
                        long id = sqLiteStatement.executeInsert();
                        dashOnDemandDownloadItem.id = (int) id;
                    } else {

                        // Stored items go through ContentValues instead and keep their own
                        // dashDownloadId and localPath; entryId and downloadLocalDirectory are not
                        // applied to them.
                        database.update(TABLE, toContentValues(dashOnDemandDownloadItem), "Id" + "= ?",
                                new String[]{String.valueOf(dashOnDemandDownloadItem.id)});

                        SdkLog.getLogger().log(Level.FINE, "DashOnDemandDownloadItem is updated with DB ID " + dashOnDemandDownloadItem.id);
                    }
                }

                // Committed only after every item succeeded, and only inside the non-empty branch.
                database.setTransactionSuccessful();
                logExecutionTime.log(Level.FINE, "batch insert/update execution time");

            }
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
            // Rethrown after logging. Because setTransactionSuccessful was not reached,
            // endTransaction below rolls back the whole batch.
            throw e;
        } finally {
            // The statement is closed before endTransaction commits or rolls back, and the
            // database is handed back last.
            sqLiteStatement.close();
            database.endTransaction();
            DatabaseManager.getInstance(context).closeDatabase();
        }

    }

    public static IPersistentDashOnDemandDownloadItemCollection retrievePersistentDashOnDemandDownloadItemCollection(Context context, Integer dashDownloadId){
        // The id is placed straight into the SQL text rather than bound. A null id gives "= null",
        // which no row satisfies in SQL, so the collection comes back empty.
        String query  = "SELECT  * FROM " + TABLE + " WHERE " + KEY_DASH_DOWNLOAD_ID + " = "+dashDownloadId;


        IPersistentDashOnDemandDownloadItemCollection downloadTaskItemCollectionDashItem = null;

        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();
        Cursor cursor = database.rawQuery(query, null);

        try {
            // Shares collectionFromCursor with retrieveCollectionItem. On error the exception is
            // logged and null is returned.
            downloadTaskItemCollectionDashItem = collectionFromCursor(context, cursor);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
        } finally {
            cursor.close();
            DatabaseManager.getInstance(context).closeDatabase();
        }


        return downloadTaskItemCollectionDashItem;
    }

    /**
     * Rewrites every column of each listed item by id, in one transaction, using one compiled
     * statement. Every item must already have an id and non-null url, localPath and hashKey.
     */
    public static void batchUpdate(Context context, List<DashOnDemandDownloadItem> itemsList) {

        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();

        StringBuilder tableColumns = new StringBuilder();
        // Id is both set and matched with the same value, so it is bound twice, at positions 1 and
        // 13, and the key itself never changes.
        tableColumns.append("Id = ?, ");
        tableColumns.append("DashDownloadId = ?, ");
        tableColumns.append("TrackType" + " = ?, ");
        tableColumns.append("Language" + " = ?, ");
        tableColumns.append("Url" + " = ?, ");
        tableColumns.append("LocalPath" + " = ?, ");
        tableColumns.append("Bitrate" + " = ?, ");
        tableColumns.append("SizeInBytes" + " = ?, ");
        tableColumns.append("DownloadedBytes" + " = ?, ");
        tableColumns.append("PeriodIndex" + " = ?, ");
        tableColumns.append("AdaptiveSetIndex" + " = ?, ");
        tableColumns.append(KEY_INDEX_ID + " = ?");

        final String query = "UPDATE " + TABLE + " "
                + "SET " + tableColumns.toString() + " WHERE ID = ?;";

        SdkLog.getLogger().log(Level.FINE, "update batch query " + query);

        SQLiteStatement sqLiteStatement = database.compileStatement(query);

        database.beginTransaction();

        try {
            if(ListUtil.isNotNullOrEmpty(itemsList)) {
                for (DashOnDemandDownloadItem dashOnDemandDownloadItem : itemsList) {

                    sqLiteStatement.bindLong(1, dashOnDemandDownloadItem.id);
                    sqLiteStatement.bindLong(2, dashOnDemandDownloadItem.dashDownloadId);
                    sqLiteStatement.bindLong(3, dashOnDemandDownloadItem.trackType);

                    // A compiled statement keeps its bindings between executions, so a null
                    // language is bound explicitly. Otherwise the previous item's language would
                    // be written again.
                    if(dashOnDemandDownloadItem.language == null) {
                        sqLiteStatement.bindNull(4);
                    } else{
                        sqLiteStatement.bindString(4,dashOnDemandDownloadItem.language);
                    }

                    sqLiteStatement.bindString(5, dashOnDemandDownloadItem.url);
                    sqLiteStatement.bindString(6, dashOnDemandDownloadItem.localPath);
                    sqLiteStatement.bindLong(7, dashOnDemandDownloadItem.bitRate);
                    sqLiteStatement.bindLong(8, dashOnDemandDownloadItem.sizeInBytes);
                    sqLiteStatement.bindLong(9, dashOnDemandDownloadItem.downloadedBytes);
                    sqLiteStatement.bindLong(10, dashOnDemandDownloadItem.periodIndex);
                    sqLiteStatement.bindLong(11, dashOnDemandDownloadItem.adaptationSetIndex);
                    sqLiteStatement.bindString(12, dashOnDemandDownloadItem.hashKey);
                    sqLiteStatement.bindLong(13, dashOnDemandDownloadItem.id);

                    // An id with no matching row updates nothing and raises no error.
                    sqLiteStatement.executeUpdateDelete();

                }
            }
            // Unlike batchInsert, this commit sits outside the list check, so an empty list
            // commits an empty transaction.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
            // After logging, the exception is rethrown and the missing success mark makes
            // endTransaction roll back every update in the batch.
            throw e;
        } finally {
            sqLiteStatement.close();
            database.endTransaction();
            DatabaseManager.getInstance(context).closeDatabase();
        }

    }


    /**
     * Adds SizeInBytes over all items of one download. For example, items of 100, 200 and 300
     * bytes give 600.
     */
    public static Long calculateSumOfTotalSize(Context context, int dashDowndloadId) {
        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();
        Cursor cursor = null;

        StringBuilder orderedQuery = new StringBuilder();
        orderedQuery.append("SELECT SUM");
        orderedQuery.append("(" + "SizeInBytes" + ") FROM ");
        orderedQuery.append(TABLE);
        // The id is an int, so it is written into the SQL text without quoting.
        orderedQuery.append(" WHERE " + KEY_DASH_DOWNLOAD_ID + " = " + dashDowndloadId);

        SdkLog.getLogger().log(Level.FINE, "Sum query " + orderedQuery.toString());

        Long sum = null;

        try {
            cursor = database.rawQuery(orderedQuery.toString(), null);
            // SUM always produces exactly one row, holding NULL when no item matches, so the
            // cursor is normally positioned here.
            if (!cursor.moveToFirst()) {
                return null;
            }

            sum = cursor.getLong(0);

        } catch (Exception e) {
            // On any error the error is logged and sum stays null, so null means failure here.
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            DatabaseManager.getInstance(context).closeDatabase();
        }

        return sum;
    }


    /**
     * Same pattern as calculateSumOfTotalSize, but over DownloadedBytes. For example, items that
     * have downloaded 100 and 50 bytes give 150.
     */
    public static Long calculateTotalDownloadedSize(Context context, int dashDowndloadId) {
        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();
        Cursor cursor = null;

        StringBuilder orderedQuery = new StringBuilder();
        orderedQuery.append("SELECT SUM");
        orderedQuery.append("(" + "DownloadedBytes" + ") FROM ");
        orderedQuery.append(TABLE);
        orderedQuery.append(" WHERE " + KEY_DASH_DOWNLOAD_ID + " = " + dashDowndloadId);

        SdkLog.getLogger().log(Level.FINE, "Sum query " + orderedQuery.toString());

        Long sum = null;

        try {
            cursor = database.rawQuery(orderedQuery.toString(), null);
            if (!cursor.moveToFirst()) {
                return null;
            }

            sum = cursor.getLong(0); // The 0 is the number of the column we want to use.

        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return sum;
    }



    /**
     * Deletes a chunk of items with the given dashDownloadId
     * @return number of entries left with given dashDownloadId
     */
    public static Long chunkDelete(Context context,int dashDownloadId) {

        // Removes at most 100 items of one download per call and returns how many of its items
        // remain. A caller that needs them all gone must call again while the result is above 0.
        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();
        long numberofItemLeft = 0;
        // Simple delete the first 100 items and delete them
        try {

            // The single placeholder sits in the subquery of getQueryToDeleteOverGivenLimit and
            // receives dashDownloadId.
            database.execSQL(getQueryToDeleteOverGivenLimit(), new Integer[]{dashDownloadId});

            // The count runs after the delete, so it reflects what is left. For example, 250 items
            // leave 150 after one call.
            numberofItemLeft= DatabaseUtils.longForQuery(database, "SELECT COUNT (*) FROM "+TABLE+" WHERE " + KEY_DASH_DOWNLOAD_ID + "=?", new String[]{String.valueOf(dashDownloadId)});

        } catch (Exception e) {
            // The exception itself is not logged, and numberofItemLeft keeps its initial 0, so a
            // failed call returns 0.
            SdkLog.getLogger().log(Level.SEVERE, "unable to delete items");
        } finally {
            DatabaseManager.getInstance(context).closeDatabase();
        }

        SdkLog.getLogger().log(Level.FINE, "number  of entries left in Db is " + numberofItemLeft);
        return numberofItemLeft;
    }


    /**
     * The caller owns the cursor and must close it. moveToFirst rewinds it, and a query with no
     * rows yields an empty collection, never null. The mapping mirrors the list-based retrieve.
     */
    private static IPersistentDashOnDemandDownloadItemCollection collectionFromCursor(Context context, Cursor cursor) {

        IPersistentDashOnDemandDownloadItemCollection downloadItemCollection = new CollectionPersistentDashOnDemandDownloadItem();
        if (cursor.moveToFirst()) {
            do {
                PersistentDashOnDemandDownloadItem downloadItem = PersistentDashOnDemandDownloadItem.createRawInstance(context);

                downloadItem.id = cursor.getInt(cursor.getColumnIndex("Id"));
                downloadItem.dashDownloadId = cursor.getInt(cursor.getColumnIndex(DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID));
                downloadItem.bitRate = cursor.getInt(cursor.getColumnIndex("Bitrate"));
                downloadItem.downloadedBytes = cursor.getInt(cursor.getColumnIndex("DownloadedBytes"));
                downloadItem.language = cursor.getString(cursor.getColumnIndex("Language"));
                downloadItem.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
                downloadItem.sizeInBytes = cursor.getInt(cursor.getColumnIndex("SizeInBytes"));
                downloadItem.trackType = cursor.getInt(cursor.getColumnIndex("TrackType"));
                downloadItem.url = cursor.getString(cursor.getColumnIndex("Url"));
                downloadItem.periodIndex = cursor.getInt(cursor.getColumnIndex("PeriodIndex"));
                downloadItem.adaptationSetIndex = cursor.getInt(cursor.getColumnIndex("AdaptiveSetIndex"));
                downloadItem.hashKey = cursor.getString(cursor.getColumnIndex(KEY_INDEX_ID));
                downloadItemCollection.addToList(downloadItem);
            } while (cursor.moveToNext());
        }

        return downloadItemCollection;
    }

    /**
     * Gets list of distinct downloadIDs in the downloads items table
     */
    public static List<Integer> retrieveDistinctDashDownloadIds(Context context) {
        // Starts empty rather than null, so no rows and errors both give an empty list.
        List<Integer> downloadIdList  = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();

        String[] requestedColumn = new String[] {DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID};
        // The leading true makes this SELECT DISTINCT DashDownloadId with no filter and no
        // ordering, so each download id appears once in whatever order SQLite yields.
        Cursor cursor = database.query(true, TABLE, requestedColumn, null, null, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {

                do {
                    Integer downloadId = cursor.getInt(cursor.getColumnIndex(DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID));
                    downloadIdList.add(downloadId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Only the message is logged, and the ids collected before the error are still
            // returned.
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance(context).closeDatabase();
        }

        return downloadIdList;
    }

    /**
     * Query with the given dash download to get the number of items with DownloadedBytes = SizeInBytes
     * @return downloadedCount
     */

    public static int getRowCountForDownloadedItem( Context context , Integer dashDownloadedIDValue) {

        // An item counts as complete when DownloadedBytes is above 0 and equals SizeInBytes. For
        // example, size 500 with 500 downloaded counts; size 500 with 200 downloaded does not;
        // size 0 with 0 downloaded does not.
        String selectCountQueryFully = "SELECT COUNT (*) FROM " + TABLE
                + " WHERE " + DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID + " = ? "
                + "And " + "DownloadedBytes" + " is not null "
                + "AND " + "DownloadedBytes" + " > 0  "
                + "AND " + "DownloadedBytes" + " = " + "SizeInBytes";


        SQLiteDatabase database = DatabaseManager.getInstance(context).openDatabase();

        int countNumber = 0;
        try{
            // longForQuery returns the first column of the first row, which here is the count.
            long count = DatabaseUtils.longForQuery(database, selectCountQueryFully, new String[]{String.valueOf(dashDownloadedIDValue)});
            countNumber =  (int)count;
            // Success returns inside the try, so the FINE log further down runs only after a
            // failure, and then reports 0.
            return countNumber;
        } catch (Exception e){
            SdkLog.getLogger().log(Level.SEVERE, "unable to delete items");
        } finally {
            DatabaseManager.getInstance(context).closeDatabase();
        }

        SdkLog.getLogger().log(Level.FINE, new StringBuilder("Number record with fully downloaded  ").append(countNumber).toString());

        return countNumber;
    }


    /**
     * Leaves out Id so updates never rewrite the key. Both update and the update branch of
     * batchInsert depend on this. The keys must match the column names in the create script.
     */
    private synchronized static ContentValues toContentValues(DashOnDemandDownloadItem dashOnDemandDownloadItemEntity){
        ContentValues map = new ContentValues();
        map.put(DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID , dashOnDemandDownloadItemEntity.dashDownloadId);
        map.put("TrackType", dashOnDemandDownloadItemEntity.trackType);
        map.put("Language", dashOnDemandDownloadItemEntity.language);
        map.put("Url", dashOnDemandDownloadItemEntity.url);
        map.put("LocalPath", dashOnDemandDownloadItemEntity.localPath);
        map.put("Bitrate", dashOnDemandDownloadItemEntity.bitRate);
        map.put("AdaptiveSetIndex", dashOnDemandDownloadItemEntity.adaptationSetIndex);
        map.put("SizeInBytes", dashOnDemandDownloadItemEntity.sizeInBytes);
        map.put("DownloadedBytes", dashOnDemandDownloadItemEntity.downloadedBytes);
        map.put("PeriodIndex", dashOnDemandDownloadItemEntity.periodIndex);
        map.put(DashOnDemandDownloadItemTable.KEY_INDEX_ID, dashOnDemandDownloadItemEntity.hashKey);

        return map;
    }


    /**
     * The subquery picks at most 100 Ids belonging to the bound DashDownloadId, and the outer
     * delete removes exactly those rows. Without ORDER BY, which 100 are picked is up to SQLite.
     */
    public static String getQueryToDeleteOverGivenLimit(){
        return  "delete from " + TABLE + " where "
                + "Id" + " in " + "(select " + "Id"
                + " from " + DashOnDemandDownloadItemTable.TABLE
                + " where " + DashOnDemandDownloadItemTable.KEY_DASH_DOWNLOAD_ID
                + " = (?)" + " LIMIT " + 100 + ");)";
    }

}
