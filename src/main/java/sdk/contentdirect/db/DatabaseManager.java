/*
 * Hands callers one shared writable SQLite database from the ORM helper through a lazily created
 * singleton. getInstance must succeed with a non-null context before openDatabase is used, because
 * openDatabase reads the static helper stored there. openDatabase asks the helper for the database
 * only when the count is zero, and closeDatabase resets the count while leaving the database
 * object in place.
 */
package sdk.contentdirect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper ormHelper;

    private SQLiteDatabase database;
    /**
     * Stays at 0 or 1: openDatabase raises it only from 0 and closeDatabase lowers it only from 1,
     * so a second open returns the cached database without asking the helper again.
     */
    private Integer openCount = 0;

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // A null context is tolerated; no instance is created in that case.
            if (context != null) {
                instance = new DatabaseManager();
                ormHelper = ORMSqliteHelper.getORMSqliteHelperInstance(context);
            }
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {

        if (openCount == 0) {
            database = ormHelper.getWritableDatabase();
            openCount++;

            SdkLog.getLogger().log(Level.FINE, "Getting writable db");
        }
        return database;
    }

    public synchronized void closeDatabase() {

        if (openCount == 1) {
            openCount--;

            SdkLog.getLogger().log(Level.FINE, "Closing writable db");
        }
    }
}
