package com.evtetec.data.analytics.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.evtetec.data.analytics.common.CTOConstants;
import com.evtetec.data.analytics.config.CTOConfig;
import com.evtetec.data.analytics.objects.RecordProperties;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * CTODatabaseUtil is responsible for managing SQLCypher DB and related operations
 * It also provides utils functions like -
 * <ul>
 * <li>Adding records in memory</li>
 * <li>Persisting records into SQLCypher DB</li>
 * <li>Providing APP original install date from SQLCypher DB</li>
 * <li>Providing all the records from SQLCypher DB</li>
 * <li>Providing max sent sequence number for current session</li></ul>
 *
 */
public class CTODatabaseUtil {

    /**
     * Existing database files with a lower version are upgraded by updateDBSchema.
     */
    private static final int DB_VERSION = 1;
    private static SQLiteDatabase database;
    private static int dbRecordCount;
    private static Map<Long, RecordProperties> eventsMap = new ConcurrentHashMap<Long, RecordProperties>();
    private static AtomicLong currentAppSeqNo = new AtomicLong(0);
    private static boolean dbInitError = false;

    /**
     * Init method which is responsible to initiate DB and get all the records from it
     *
     * @param context Application context.
     */
    public static void init(final Context context) {
        // The stored counter is read only while the running counter is still zero. A repeated init
        // therefore never moves the counter back.
        if (currentAppSeqNo.intValue() == 0) {
            currentAppSeqNo = new AtomicLong(getLatestAppSeqNo(context));
        }
        // the DB is not used on MIPS devices
        final String arch = System.getProperty("os.arch");
        // On MIPS the flag is set before any open attempt, so initializeDB returns false on every
        // call and records stay only in memory.
        if (arch != null && arch.contains("mips")) {
            dbInitError = true;
        }
        try {
            getAllRecordsFromDB(context);
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.init : " + e.getMessage());
        }
    }

    /**
     * Method to provide database file object from local disk
     *
     * @param context Application context.
     * @return the database file.
     */
    private static File getDatabaseFile(final Context context) {
        // The same file is used for both the existence check and the open.
        return context.getDatabasePath("cto.db");

    }

    /**
     * Method to initialize database
     *
     * @param context Application context.
     * @return true if the database is open and was already present, false otherwise.
     */
    private static boolean initializeDB(final Context context) {
        boolean isOldDBPresent = false;
        if (dbInitError) {
            return false;
        }
        // An open handle is reused, so only the first successful call pays the library load and
        // open cost.
        if (database != null && database.isOpen()) {
            return true;
        }
        try {
            SQLiteDatabase.loadLibs(context);
            final File databaseFile = getDatabaseFile(context);
            // openOrCreateDatabase needs the parent directories to exist. mkdirs creates the whole
            // path, and delete removes only the last, empty directory so the file itself can be
            // created.
            if (!databaseFile.exists()) {
                databaseFile.mkdirs();
                databaseFile.delete();
                isOldDBPresent = false;
            } else {
                isOldDBPresent = true;
            }
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, "DB_PASSPHRASE_PLACEHOLDER", null);
            if (!isOldDBPresent) {
                // A new file gets both tables, with the unique eventId constraint already in the
                // event table. The upgrade path below is needed only for existing files.
                createSchema(Arrays.asList(CTOConstants.EVENT_META_KEYS), CTOUtils.getFirstInstallDate(context));
            } else {
                // Existing files below DB_VERSION are upgraded. Raising DB_VERSION triggers
                // updateDBSchema on every existing database.
                if (database.getVersion() < DB_VERSION) {
                    updateDBSchema();
                }
            }
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.initializeDB : " + e.getMessage());
            if (database != null && database.isOpen()) {
                database.close();
            }
            return false;
        } catch (final Error e) {
            // UnsatisfiedLinkError means the SQLCipher native libraries could not load. The sticky
            // flag stops every later call from retrying.
            if (e instanceof UnsatisfiedLinkError) {
                dbInitError = true; // no need to initiate everytime
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
            CTOUtils.logError("CTODatabaseUtil.initializeDB : " + e.getMessage());
            return false;
        }
        // A freshly created database returns false here even though it is open. Callers skip their
        // work for this one call, and the next call returns true through the isOpen check.
        return isOldDBPresent;
    }

    /**
     * Method to create SQLCypher DB schema with all the required tables and rows
     *
     * @param dataPointsList A list of custom data points.
     * @param installDate    A epoch formatted app install date.
     */
    private static void createSchema(final List<String> dataPointsList, final long installDate) {
        CTOUtils.logDebug("Creating SQLCypher DB Schema.");
        try {
            database.execSQL("create table event(id INTEGER PRIMARY KEY AUTOINCREMENT, eventId VARCHAR(50) "
                    + "unique, sentSeq INT, priority SMALLINT, appGuid VARCHAR(50) NOT NULL, ctoLibVer VARCHAR(5) "
                    + "NOT NULL, onlineFlag SMALLINT NOT NULL, json VARCHAR(5000) NOT NULL, inserted_on INT)");
            database.execSQL("CREATE TABLE event_meta(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "prop_key VARCHAR(50) NOT NULL,prop_val VARCHAR(1000),inserted_on INT,updated_on INT)");
            for (final String prop : dataPointsList) {
                database.execSQL("insert into event_meta(prop_key, prop_val, inserted_on) values (?,?,?)",
                        new Object[]{prop, null, System.currentTimeMillis()});
            }
            // The install timestamp is seeded once, at schema creation. getInstallDate reads it
            // back from here.
            database.execSQL("insert into event_meta(prop_key, prop_val, inserted_on) values (?,?,?)",
                    new Object[]{"app_install_ts", String.valueOf(installDate), System.currentTimeMillis()});
            // Setting the version stops the next open from running updateDBSchema on a new file.
            database.setVersion(DB_VERSION);
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.createSchema : " + e.getMessage());
        }
        CTOUtils.logDebug("SQLCypher DB Schema Created.");
    }

    /**
     * Method to update SQLCypher DB schema
     */
    private static void updateDBSchema() {
        CTOUtils.logDebug("CTODatabaseUtil.updateDBSchema : updating to db ver from " + database.getVersion() + " to " + DB_VERSION);
        try {
            // Duplicate eventIds are removed first, keeping the row with the lowest id. Without
            // this, creating the unique index below would fail on an older table with repeated
            // eventIds.
            database.execSQL("delete from event where id not in (select min(id) from event group by eventId)");
            database.execSQL(
                    "create unique index uniqueIndex1 on event(eventId)");
            database.setVersion(DB_VERSION);
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.updateDBSchema : " + e.getMessage());
        }
    }

    /**
     * Method for getting all the records form SQLCypher DB
     *
     * @param context Application context.
     */
    private static void getAllRecordsFromDB(final Context context) {
        Cursor cursor = null;
        CTOUtils.logDebug("Loading records from DB");
        if (initializeDB(context)) {
            final Gson gson = new Gson();
            try {
                // Ordered by sentSeq, so entries enter the map in send order.
                cursor = database.rawQuery("select sentSeq, json from event order by sentSeq", new String[]{});
                while (cursor.moveToNext()) {
                    final Long seqNo = cursor.getLong(0);
                    final String json = cursor.getString(1);
                    // The counter is raised to the highest sentSeq on disk so new records never
                    // reuse a stored number. The counter is raised in place, so concurrent
                    // increments are kept.
                    long cur;
                    while (seqNo > (cur = currentAppSeqNo.get()) && !currentAppSeqNo.compareAndSet(cur, seqNo)) {
                    }
                    // Entries are keyed by sentSeq, so loading again overwrites existing entries
                    // instead of duplicating them. Loaded rows are written back on the next
                    // persist, where the unique eventId makes them no-ops.
                    eventsMap.put(seqNo,
                            gson.fromJson(json, RecordProperties.class));
                }
                // The count covers every row read, including any that fail to parse.
                dbRecordCount = cursor.getCount();
            } catch (final Exception e) {
                CTOUtils.logError("CTODatabaseUtil.getAllRecordsFromDB : " + e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Method to update total SQLCypher DB record count and store it in dbRecordCount
     *
     * @param context Application context
     */
    private static void updateDBRecordCounter(final Context context) {
        // update count
        if (initializeDB(context)) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select sentSeq from event", null);
                // Only the row count is used. The selected column is never read.
                dbRecordCount = cursor.getCount();
            } catch (final Exception e) {
                CTOUtils.logError("CTODatabaseUtil.updateDBRecordCounter : " + e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        CTOUtils.logDebug("Updating DBRecordCounter:" + dbRecordCount);
    }

    /**
     * Method to delete records from SQLCypher DB
     *
     * @param context Application context.
     * @param seqNos  Sequence numbers of the records to delete.
     */
    private static void deleteRecordsFromDB(final Context context,
                                            final Collection<Long> seqNos) {
        CTOUtils.logDebug("Deleting records from DB with SeqNo: " + seqNos);
        // When the counter is zero the database is not opened at all.
        if (dbRecordCount > 0) {
            if (initializeDB(context)) {
                try {
                    database.beginTransaction();
                    // One delete per sequence number, all inside a single transaction.
                    for (final Long seqId : seqNos) {
                        database.delete("event", "sentSeq in (?)",
                                new String[]{String.valueOf(seqId)});
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } catch (final Exception e) {
                    CTOUtils.logError("CTODatabaseUtil.deleteRecordsFromDB : " + e.getMessage());
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }
            // The counter is re-read from the table instead of being reduced by the batch size, so
            // rows that matched nothing do not skew it.
            updateDBRecordCounter(context);
        }
    }

    /**
     * Method to get records to trim from SQLCypher DB
     * sorted by priority desc and sequence asc to get focus oldest low priority data
     *
     * @param lowerLimit maximum number of records to return
     * @return sequence numbers of the records to trim
     */
    private static List<Long> getTrimmingRecordsFromDB(final int lowerLimit) {
        Cursor cursor = null;
        final List<Long> records = new ArrayList<>();
        CTOUtils.logDebug("Loading lowest/oldest records and from DB");

        try {
            // Rows with the largest priority value go first. Among equal priorities, the lowest
            // sentSeq goes first.
            cursor = database.rawQuery("select sentSeq from event order by priority desc, sentSeq asc limit ?",
                    new String[]{String.valueOf(lowerLimit)});
            while (cursor.moveToNext()) {
                final Long seqNo = cursor.getLong(0);
                records.add(seqNo);
            }
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.getTrimmingRecordsFromDB : " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Method to get max sent sequence number for current session
     *
     * @return the currentAppSeqNo.
     */
    public static long getMaxSeqNumber() {
        return currentAppSeqNo.longValue();
    }

    /**
     * Method to get max next sent sequence number for current session
     *
     * @return the next sequence number.
     */
    public static long getNextSeqNumber() {
        // The counter starts at 0, so the first number handed out is 1.
        return currentAppSeqNo.incrementAndGet();
    }

    /**
     * Method to add analytics record in memory
     *
     * @param context    Application context.
     * @param props      RecordProperties object which contains the analytics info.
     * @param priority   The event priority.
     * @param timestamp  A epoch date.
     * @return the number of records pending in memory.
     */
    public static int addAnalyticsRecord(final Context context,
                                         final RecordProperties props, final Integer priority,
                                         final Long timestamp) {
        // The number is taken before the put, so the map key, the event's session sequence and the
        // later sentSeq column all hold the same value.
        final Long currentSeqNo = getNextSeqNumber();
        int count = 0;
        try {
            props.getEvent().setAppSessionSequenceNum(currentSeqNo);
            eventsMap.put(currentSeqNo, props);
            CTOUtils.logDebug("adding new message with seqNo::::: " + currentSeqNo + ". Total Messages To Be Sent:" + (eventsMap.size() + dbRecordCount));
            count = eventsMap.size();
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.addAnalyticsRecord : " + e.getMessage());
        }
        return count;
    }

    /**
     * Method to queue analytics record in SQLCypher DB
     *
     * @param context    Application context.
     * @param config     SDK Config which provide basic configuration
     */
    public static void handleQueuing(final Context context, final CTOConfig config) {
        // Persisting starts at the smaller of the two limits. For example, maxCacheSize 50 with
        // minQueuingTriggerSize 20 persists once 20 records are pending.
        if (eventsMap.size() >= Math.min(config.getMaxCacheSize(), config.getMinQueuingTriggerSize())) {
            persistRecordsToDB(context);
        }
        try {
            // Trimming runs even when nothing was persisted above, as long as the stored count has
            // reached the limit.
            if (dbRecordCount >= config.getMaxQueueSize()) {
                // too many records, delete old ones upto maxQueueTrimmingSize
                CTOUtils.logDebug("Trimming : maxQueueTrimmingSize: " + config.getMaxQueueTrimmingSize() + ", Total Record: " + dbRecordCount);
                if (initializeDB(context)) {
                    // The batch is at most half of maxQueueSize. For example, maxQueueSize 1000
                    // with maxQueueTrimmingSize 600 trims min(600, 500) = 500 rows.
                    final List<Long> batch = getTrimmingRecordsFromDB(Math.min(config.getMaxQueueTrimmingSize(), config.getMaxQueueSize() / 2));
                    deleteRecords(batch, context);
                }
            }
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.handleQueuing : " + e.getMessage());
        }
    }

    /**
     * Method to get all SQLCypher DB records
     *
     * @param context Application context.
     * @return the SQLCypher DB record count.
     */
    public static int getAllRecordsFromDBIfAny(final Context context) {
        if (dbRecordCount > 0) {
            getAllRecordsFromDB(context);
        }
        return dbRecordCount;
    }

    /**
     * Method to get pending analytics record count
     *
     * @return the number of records pending in memory.
     */
    public static int getAnalyticsRecordCount() {
        return eventsMap.size();
    }

    /**
     * Method for persisting pending records <code>eventsMap</code> into the SQLCypher DB and removing them from <code>eventsMap</code>
     *
     * @param context Application context.
     */
    public static void persistRecordsToDB(final Context context) {
        CTOUtils.logDebug("Persisting Data to DB ");
        if (initializeDB(context)) {
            final List<Long> sentList = new ArrayList<Long>();
            try {
                database.beginTransaction();
                final ContentValues cv = new ContentValues();
                // The key set is weakly consistent, so records added during the loop may be
                // missed. Only keys in sentList are removed, so missed records stay pending.
                for (final Long seqNo : eventsMap.keySet()) {
                    final RecordProperties properties = eventsMap.get(seqNo);
                    cv.put("eventId", properties.getEvent().getId());
                    cv.put("sentSeq", seqNo);
                    cv.put("priority", properties.getEvent().getPriority());
                    cv.put("appGuid", CTOUtils.getAppID(context));
                    cv.put("ctoLibVer", "1.5.2.4");
                    cv.put("onlineFlag", properties.getEvent().getOnlineFlag());
                    cv.put("json", new Gson().toJson(properties)); // RecordProperties record gson to JSON
                    cv.put("inserted_on", System.currentTimeMillis() / 1000);
                    // eventId is unique, so a row whose eventId is already stored is dropped
                    // silently. Its seqNo is still added to sentList and leaves memory.
                    database.insertWithOnConflict("event", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                    sentList.add(seqNo);
                    CTOUtils.logDebug("persisting record with Seq=" + seqNo);
                    // The same ContentValues object is reused for every row.
                    cv.clear();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                // Records leave memory only after the transaction commits. Any failure before this
                // point keeps them in eventsMap for the next attempt.
                for (final Long seq : sentList) {
                    eventsMap.remove(seq);
                }
            } catch (final Exception e) {
                CTOUtils.logError("CTODatabaseUtil.persistRecordsToDB : " + e.getMessage());
            } catch (final Error e) {
                CTOUtils.logError("CTODatabaseUtil.persistRecordsToDB Error: " + e.getMessage());
            } finally {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }

        }
        // The counter is refreshed even when the database could not be opened. In that case it
        // keeps its previous value.
        updateDBRecordCounter(context);
    }

    /**
     * Method to delete analytics record from memory and SQLCypher DB
     *
     * @param keysForDeletion The list of keys to be deleted.
     * @param context         Application context.
     */
    public static void deleteRecords(final Collection<Long> keysForDeletion,
                                     final Context context) {
        try {
            CTOUtils.logDebug("Total Messages:" + eventsMap.size() + " Messages to Delete:" + keysForDeletion.size() + keysForDeletion.toString());
            for (final Long key : keysForDeletion) {
                // The records leave memory first, so they are not persisted again even if the
                // database delete below fails.
                eventsMap.remove(key);
            }
            // The database step is skipped while the stored count is zero.
            if (dbRecordCount > 0) {
                deleteRecordsFromDB(context, keysForDeletion);
            }
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.deleteRecords : " + e.getMessage());
        }
        CTOUtils.logDebug("Records Deleted. Total Messages To Be Sent:" + (eventsMap.size() + dbRecordCount));
    }

    /**
     * returns pending analytics record from memory
     *
     * @return a copy of the pending records.
     */
    public static Set<Map.Entry<Long, RecordProperties>> getAllAnalyticsRecords() {
        // Later puts and removes on eventsMap do not change which entries this set holds.
        return new LinkedHashSet<Map.Entry<Long, RecordProperties>>(eventsMap.entrySet());
    }

    /**
     * update event meta prop
     *
     * @param context Application context.
     * @param prop    event meta prop to set value for
     * @param value   event meta prop value to update with
     */
    public static void updateEventMetaProp(final Context context,
                                           final String prop, final String value) {
        CTOUtils.logDebug("Setting value for  prop - " + prop + ":" + value);
        if (initializeDB(context)) {
            try {
                // Only keys seeded by createSchema have a row. Updating any other key changes
                // nothing and inserts nothing.
                database.execSQL("update event_meta set prop_val=?, updated_on=? where prop_key=?", new Object[]{
                        value, System.currentTimeMillis(), prop});
            } catch (final Exception e) {
                CTOUtils.logError("CTODatabaseUtil.updateEventMetaProp : " + e.getMessage());
            }
        }
    }

    /**
     * Get Event CTO meta prop
     *
     * @param context Application context.
     * @param prop    event meta prop key to get value for
     * @return the prop value, or null if not found.
     */
    public static String getEventMetaPropValue(final Context context,
                                               final String prop) {
        CTOUtils.logDebug("Getting value for  prop" + prop);
        Cursor cursor = null;
        String value = null;
        if (initializeDB(context)) {
            try {
                cursor = database.rawQuery("select prop_val from event_meta where prop_key=?",
                        new String[]{prop});
                // Only the first matching row is read. A stored null or a missing key both give
                // null.
                if (cursor.moveToNext()) {
                    value = cursor.getString(0);
                }
            } catch (final Exception e) {
                CTOUtils.logError("CTODatabaseUtil.getEventMetaPropValue : " + e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return value;
    }

    /**
     * get app installation date
     *
     * @param context Application context.
     * @return the install date, or 0 if unavailable.
     */
    public static long getInstallDate(final Context context) {
        try {
            final String dateStr = CTODatabaseUtil.getEventMetaPropValue(context, "app_install_ts");

            if (dateStr != null) {
                // A non-numeric stored value throws, and 0 is returned.
                return Long.valueOf(dateStr);
            }
        } catch (final Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Method for saving latest app sequence number
     *
     * @param context Application context.
     */
    public static void saveLatestAppSeqNo(final Context context) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences(
                    CTOConstants.DATABASE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            // Stored as an int, so the counter is truncated if it ever exceeds Integer.MAX_VALUE.
            edit.putInt("max_count", currentAppSeqNo.intValue());
            edit.commit();
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.saveLatestAppSeqNo : " + e.getMessage());
        }
    }

    /**
     * Method for getting latest app sequence number
     *
     * @param context Application context.
     */
    private static int getLatestAppSeqNo(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                CTOConstants.DATABASE_NAME, Context.MODE_PRIVATE);
        // 0 when nothing has been saved yet, which makes init fall back to the highest sentSeq in
        // the database.
        return prefs.getInt("max_count", 0);
    }

    /**
     * Method for saving latest sequence number
     *
     * @param context  Application context.
     * @param sequence the sequence number to save.
     */
    public static void saveLatestSeqNo(final Context context, final int sequence) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences(
                    CTOConstants.DATABASE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("last_seq", sequence);
            edit.commit();
        } catch (final Exception e) {
            CTOUtils.logError("CTODatabaseUtil.saveLatestSeqNo : " + e.getMessage());
        }
    }

    /**
     * Method for getting latest sequence number
     *
     * @param context Application context.
     */
    public static int getLatestSeqNo(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                CTOConstants.DATABASE_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("last_seq", 0);
    }

    /**
     * Method for checking SQLCypher DB is ready or not
     *
     * @return database readiness.
     */
    public static boolean isDbReady() {
        // True only after a successful open. Stays false on MIPS and after a native library
        // failure.
        return (database != null && database.isOpen());
    }

    /**
     * Method to close SQLCypher DB
     *
     * @param context Application context.
     */
    public static void close(final Context context) throws Exception {
        if (isDbReady()) {
            // Pending in-memory records are flushed before closing, or they would be lost with the
            // process.
            if (getAnalyticsRecordCount() > 0) {
                persistRecordsToDB(context);
            }
            database.close();
        }
    }

}
