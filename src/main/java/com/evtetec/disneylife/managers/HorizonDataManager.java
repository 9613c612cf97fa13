/*
 * Keeps string values under string keys in one SQLite table, whose keyId and keyValue TEXT columns
 * are created on first open. Each data method opens the database of the HorizonDataManager passed
 * to it rather than that of this instance. setDataInStore first reads the key through
 * getDataInStore and inserts only when that read yields null, so it adds keys but does not replace
 * their values. deleteDataInStore removes every row for a key.
 */
package com.evtetec.disneylife.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

public class HorizonDataManager extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "HorizonDatabase.db";

    public HorizonDataManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * With DATABASE_VERSION at 1 no upgrade has taken place; if the version is raised, the helper
     * calls this empty body and the existing table stays as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public void setDataInStore(HorizonDataManager horizonDataManager, String key, String value) {
        SQLiteDatabase db = horizonDataManager.getWritableDatabase();
        String currentValue = getDataInStore(horizonDataManager, key);
        if(currentValue == null) {
            // Create new value
            SQLiteStatement statement = db.compileStatement("insert into HorizonDataTable (keyId, keyValue) values(?,?)");
            statement.bindString(1, key);
            statement.bindString(2, value);
            statement.executeInsert();
        }
        db.close();
    }

    public String getDataInStore(HorizonDataManager horizonDataManager, String key) {
        SQLiteDatabase db = horizonDataManager.getReadableDatabase();
        String query = "SELECT * FROM HorizonDataTable WHERE keyId=?";
        // Walks the matching rows in cursor order and stops at the first whose value is not the
        // literal text "null". Rows "null" then "abc" give "abc", rows that all hold "null" give
        // "null" itself, and no matching row gives null.
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(key) });
        String response = null;
        if (cursor.moveToFirst()) {
            String value;
            do {
                int valueIndex = cursor.getColumnIndex(DataEntry.COLUMN_NAME_VALUE);
                value = cursor.getString(valueIndex);
                response = value ;
            } while (value.equals("null") && cursor.moveToNext());
            // The database is closed here only when a row matched; the cursor is closed below in
            // either case.
            db.close();
        }
        cursor.close();
        return response;
    }

    public void deleteDataInStore(HorizonDataManager horizonDataManager, String id) {
        SQLiteDatabase db = horizonDataManager.getWritableDatabase();

        String deleteQuery = "DELETE FROM HorizonDataTable WHERE keyId= ? ";
        SQLiteStatement statement = db.compileStatement(deleteQuery);
        statement.bindString(1, id);
        statement.execute();
    }

    public static abstract class DataEntry implements BaseColumns {
        public static final String TABLE_NAME = "HorizonDataTable";
        public static final String COLUMN_NAME_ENTRY_ID = "keyId";
        public static final String COLUMN_NAME_VALUE = "keyValue";
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * The table has no primary key or unique constraint, so it allows several rows per keyId; one
     * row per key is kept only by the null check in setDataInStore.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + DataEntry.TABLE_NAME + " (" +
                    DataEntry.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    DataEntry.COLUMN_NAME_VALUE + TEXT_TYPE +
            " )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + DataEntry.TABLE_NAME;
}
