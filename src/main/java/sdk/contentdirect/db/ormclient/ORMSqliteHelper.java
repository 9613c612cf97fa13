/*
 * Opens, creates and migrates the single SQLite database behind the SDK's ORMLite models, and
 * hands out DAOs for model classes. Callers get the shared instance from the static accessor;
 * Android then calls onCreate for a fresh install or onUpgrade when the stored version is below
 * DATABASE_VERSION. onUpgrade first collects every needed SQL statement into a queue, checking the
 * live schema with the two private probes, and only then runs the queue in order through the
 * DownloadedInfo DAO. If any step fails, the database file is deleted and the singleton is
 * cleared, so the next access builds a fresh one.
 */
package sdk.contentdirect.db.ormclient;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cd.sdk.lib.models.BaseModel;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.tables.DashDownloadTable;
import sdk.contentdirect.db.tables.DashOnDemandDownloadItemTable;

/**
 * Database helper class managing the SQLite helper, creating connections and closing database connections.
 * This class must always be used as a singleton.
 */
public class ORMSqliteHelper<T extends BaseModel> extends OrmLiteSqliteOpenHelper {

	@SuppressWarnings("unused")
	private static final String TAG = CDLog.makeLogTag(ORMSqliteHelper.class);
	
	private static final String DATABASE_NAME = "contentdirect.db";
	
	/**
	 * Each threshold is compared with oldVersion in onUpgrade. A migration step runs only when the
	 * installed version is strictly below its threshold, so several steps can apply in one
	 * upgrade.
	 */
	public static final int DATABASE_VERSION_171AN2 = 1712000;
	public static final int DATABASE_VERSION_172AN1 = 1721000;
	public static final int DATABASE_VERSION_173AN1 = 1731000;
	public static final int DATABASE_VERSION_173AN2 = 1732000;
	public static final int DATABASE_VERSION_173AN3 = 1733000;
	public static final int DATABASE_VERSION_174AN1 = 1741000; 
	public static final int DATABASE_VERSION_181AN1 = 1811000;
	
	/**
	 * Passed to the base helper in the constructor. Raising it makes Android call onUpgrade on
	 * existing installs, with the stored number as oldVersion.
	 */
	public static final int DATABASE_VERSION = DATABASE_VERSION_181AN1;
	
	/**
	 * Holds the one helper for the process. deleteDatabase resets it to null so that the next
	 * accessor call builds a new helper.
	 */
	private static ORMSqliteHelper instance = null;
	private static Context appContext = null; /* Save ref to application context */
	
	/**
	 * onCreate assigns this field.
	 */
	private ConnectionSource connectionSource;
	
	private Dao<T, Integer> simpleDao = null;
	/**
	 * Receives the DAO from the most recent getDataDao call for any class other than
	 * DownloadedInfo.
	 */
	private RuntimeExceptionDao<T, Integer> dataDao = null;
	/**
	 * Cached once and reused for every later DownloadedInfo request, so onUpgrade and callers
	 * share the same DAO.
	 */
	private RuntimeExceptionDao<T, Integer> downloadedInfoDao = null;
	
	/**
	 * Singleton access. Only 1 instance of this class is used for writing/reading to/from the database.
	 * @param context Context for this client.
	 * @return Instance.
	 */
	public static synchronized ORMSqliteHelper getORMSqliteHelperInstance(Context context) {
        // The first caller decides the context. Only its application context is stored, so later
        // calls with other contexts return the same instance.
        if(instance == null) {
			appContext = context.getApplicationContext();
            instance = new ORMSqliteHelper(appContext);
        }
        return instance;
    }
	
    private ORMSqliteHelper(Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
	public void onCreate(SQLiteDatabase sqliteDb, ConnectionSource connectionSource) {
    	// Only onCreate sets this field.
    	this.connectionSource = connectionSource;
        try {
        	// Create table when first installing the app
        	SdkLog.getLogger().log(Level.INFO, "Creating DB (" + DATABASE_NAME + " - " + DATABASE_VERSION + ")");
        	// Built from the DownloadedInfo model's annotations. The dash tables instead come from
        	// hand-written SQL scripts.
        	TableUtils.createTableIfNotExists(connectionSource, DownloadedInfo.class);
        	sqliteDb.execSQL(DashDownloadTable.getScriptToCreateTableIfNotExists());
        	// The script holds the table and its two indexes; execSQL runs one statement at a time.
        	for (String statement : DashOnDemandDownloadItemTable.getScriptToCreateTableIfNotExists().split(";")) {
        		// Splitting on semicolons leaves an empty piece after the final one, and blank
        		// pieces are skipped so that execSQL never gets an empty statement.
        		if (statement.trim().length() > 0) sqliteDb.execSQL(statement);
        	}
        } catch (java.sql.SQLException e) {
        	SdkLog.getLogger().log(Level.SEVERE, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }
    
	@Override
	public void onUpgrade(SQLiteDatabase sqlDB, ConnectionSource cs, int oldVersion, int newVersion) {
		SdkLog.getLogger().log(Level.INFO, "****** UPGRADING DB FROM " + oldVersion + " to " + newVersion + " ********");
		
		try {
			// Get list of upgrade scripts to run
	        List<String> updateScripts = new ArrayList<String>();
			// Each block below checks oldVersion by itself, so one upgrade can add the scripts of
			// several versions. The statements run in the order they are queued.
			if (oldVersion < 1520000) {
				updateScripts.add("ALTER TABLE 'downloadedinfo' ADD COLUMN EntitledPricingPlanId INTEGER;");
			}
			
			if(oldVersion < 1530000) {
				updateScripts.add("UPDATE 'downloadedinfo' SET PlaybackDuration = PlaybackDuration / 60 WHERE PlaybackDuration IS NOT NULL");
			}
			
			// Also catches databases exactly at 1610000, which skipped this column before. For
			// example, oldVersion 1610000 fails the first test but passes the second, so
			// ChromecastDCId is still added before the table is copied.
			if(oldVersion < 1542000 
					|| (oldVersion >= 1610000 && oldVersion < 1610001)) {
				updateScripts.add("ALTER TABLE 'downloadedinfo' ADD COLUMN ChromecastDCId INTEGER;");
			}

			// Adds the columns that the copy query below selects from downloadedinfo, so the
			// INSERT ... SELECT finds them on older databases.
			if(oldVersion < 1610000) {
				updateScripts.add("ALTER TABLE 'downloadedinfo' ADD COLUMN ContentType INTEGER;");
				updateScripts.add("ALTER TABLE 'downloadedinfo' ADD COLUMN AdditionalInfo VARCHAR;");
			}
			
			// Re-generate downloadedinfo table
			if(oldVersion < 1610001) {
				SdkLog.getLogger().log(Level.FINE, "Running db upgrade scripts for 1610001");
				
				// Create new db table
				TableUtils.createTableIfNotExists(cs, DownloadedInfo.class);

				// Query that will copy old data to the new table
				String query = "INSERT INTO %s (" +
					  "AdditionalInfo, " +
					  "ChromecastDCId, " +
					  "ClosedCaptionFilePath, " +
					  "ClosedCaptionURL, " +
					  "ContentType, " +
					  "ContentURL, " +
					  "DownloadStatus, " +
					  "EntitledPricingPlanId, " +
					  "FileSizeDownloadedBytes, " +
					  "FileSizeTotalBytes, " +
					  "FirstPlayDate, " +
					  "IsContentProtected, " +
					  "IsHDQuality,  " +  
					  "IsReadyToPlay, " +
					  "IsUltraviolet, " +
					  "LicenseAcquired, " +
					  "LicenseExpirationDate, " +
					  "LicensePostInitialPlaybackHours, " +
					  "LocalVideoFilePath, " +
					  "PlaybackDuration, " +
					  "PlaybackProgress, " +
					  "PlaybackSecondsAvailable, " +
					  "ProductDeliveryCapabilityId, " +
					  "ProductEpisodeNumber, " +
					  "ProductExternalId, " +
					  "ProductGuidanceRating, " +
					  "ProductGuidanceRatingCode, " +
					  "ProductGuidanceRatingFormatted, " +
					  "ProductId, " +
					  "ProductIndexName, " +
					  "ProductName, " +
					  "ProductReferenceDate, " +
					  "ProductSeasonId, " +
					  "ProductSeasonNumber, " +
					  "ProductSeriesId, " +
					  "ProductSeriesName, " +
					  "ProductShortDescription, " +
					  "ProductStructureTypeCode, " +
					  "ProductThumbnailUrl" +
					  ") SELECT " +
					  "AdditionalInfo, " +
					  "ChromecastDCId, " +
					  "ClosedCaptionFilePath, " +
					  "ClosedCaptionURL, " +
					  "ContentType, " +
					  "ContentURL, " +
					  "DownloadStatus, " +
					  "EntitledPricingPlanId, " +
					  "FileSizeDownloadedBytes, " +
					  "FileSizeTotalBytes, " +
					  "FirstPlayDate, " +
					  "IsContentProtected, " +
					  "IsHDQuality,  " +  
					  "IsReadyToPlay, " +
					  "IsUltraviolet, " +
					  "LicenseAcquired, " +
					  "LicenseExpirationDate, " +
					  "LicensePostInitialPlaybackHours, " +
					  "LocalVideoFilePath, " +
					  "PlaybackDuration, " +
					  "PlaybackProgress, " +
					  "PlaybackSecondsAvailable, " +
					  "ProductDeliveryCapabilityId, " +
					  "ProductEpisodeNumber, " +
					  "ProductExternalId, " +
					  "ProductGuidanceRating, " +
					  "ProductGuidanceRatingCode, " +
					  "ProductGuidanceRatingFormatted, " +
					  "ProductId, " +
					  "ProductIndexName, " +
					  "ProductName, " +
					  "ProductReferenceDate, " +
					  "ProductSeasonId, " +
					  "ProductSeasonNumber, " +
					  "ProductSeriesId, " +
					  "ProductSeriesName, " +
					  "ProductShortDescription, " +
					  "ProductStructureTypeCode, " +
					  "ProductThumbnailUrl FROM %s";
				
				// The first placeholder is the target, the new download table, and the second is
				// the source, the old downloadedinfo table. The copy is queued before the DROP
				// statements, so the data moves before the old table goes away.
				query = String.format(query, "download", "downloadedinfo");
				updateScripts.add(query);
				
				// Drop old tables
				updateScripts.add("DROP TABLE downloadedinfo");		
				updateScripts.add("DROP TABLE entitlement");
				updateScripts.add("DROP TABLE pricingplan");
				updateScripts.add("DROP TABLE pricingplanpolicy");
				updateScripts.add("DROP TABLE product");
				updateScripts.add("DROP TABLE productplanslookup");
				updateScripts.add("DROP TABLE purchasedproductpolicy");
				updateScripts.add("DROP TABLE uventitlementcontent");
				updateScripts.add("DROP TABLE videoContentExtensionData");
			}

			if (oldVersion < 1634000) {
				SdkLog.getLogger().log(Level.INFO, "Adding upgrade scripts for 1634000");
				
				// Add ProductExternalReferenceType column
				String value = "ProductExternalReferenceType";
				// Columns are added only if missing, because ALTER TABLE ADD COLUMN fails on a
				// duplicate name and any failure deletes the whole database.
				if (!hasColumn("download", value, sqlDB)) {
					String scriptString = "ALTER TABLE 'download' ADD COLUMN " + value + " VARCHAR;";
					updateScripts.add(scriptString);
				}
				
				// Add MediaId column
				value = "MediaId";
				if (!hasColumn("download", value, sqlDB)) {
					String scriptString = "ALTER TABLE 'download' ADD COLUMN " + value + " Integer;";
					updateScripts.add(scriptString);
				}
			}
			
			if (oldVersion < 1634010) {
				SdkLog.getLogger().log(Level.INFO, "Adding upgrade scripts for 1634010");
				
				// Add GroupId column as a discriminator for multiple download queue
				String value = "GroupId";
				if (!hasColumn("download", value, sqlDB)) {
					String scriptString = "ALTER TABLE 'download' ADD COLUMN " + value + " Integer;";
					updateScripts.add(scriptString);
				}
				
				// Add QueuePosition column, initialised from the dbId
				value = "QueuePosition";
				if (!hasColumn("download", value, sqlDB)) {
					String scriptString = "ALTER TABLE 'download' ADD COLUMN " + value + " Integer;";
					updateScripts.add(scriptString);
				}
				// Runs whether or not the column was just added, and sets QueuePosition to dbId
				// for every row. Existing downloads keep their insertion order as their queue
				// order.
				updateScripts.add("UPDATE download SET " + value + " = dbId"); // Update existing items !!!
			}

			if (oldVersion < DATABASE_VERSION_171AN2) {
				SdkLog.getLogger().log(Level.INFO, "Adding upgrade scripts for 1712000");
				
				// Add ContentFormatType column to distinguish between different download types 
				String value = "ContentFormatType";
				if (!hasColumn("download", value, sqlDB)) {
					String scriptString = "ALTER TABLE 'download' ADD COLUMN " + value + " " + Integer.class.getSimpleName() + ";";
					updateScripts.add(scriptString);
				}
				
				// Existing downloads are Smooth Streaming
				updateScripts.add("UPDATE " + "download" +
						" SET " + value + " = " +
						String.valueOf(Enums.MediaFormatType.SmoothStreaming.getValue()) + ";");
			}
			
			if (oldVersion < DATABASE_VERSION_172AN1) {
				SdkLog.getLogger().log(Level.INFO, "Adding upgrade scripts for 1721000");
				
				// Add new tables to support dash downloads
				updateScripts.add(DashDownloadTable.getScriptToCreateTableIfNotExists());
				// The item script holds several statements, so it is split into separate queue
				// entries rather than queued whole.
				addStatements(updateScripts, DashOnDemandDownloadItemTable.getScriptToCreateTableIfNotExists());
			}
			
			if (oldVersion < DATABASE_VERSION_173AN1) {
				SdkLog.getLogger().log(Level.INFO, "Adding upgrade scripts for 1731000");
				
				// Add PricingPlanExternalReferenceType field to existing download table
				String value = "PricingPlanExternalReferenceType";
				if (!hasColumn("download", value, sqlDB)) {
					String scriptString = "ALTER TABLE 'download' ADD COLUMN " + value + " String;";
					updateScripts.add(scriptString);
				}

				// Add PricingPlanExternalReference field to existing download table
				value = "PricingPlanExternalReference";
				if (!hasColumn("download", value, sqlDB)) {
					String scriptString = "ALTER TABLE 'download' ADD COLUMN " + value + " String;";
					updateScripts.add(scriptString);
				}

			}

			if (oldVersion < DATABASE_VERSION_173AN3) {
				SdkLog.getLogger().log(Level.INFO, "Adding upgrade scripts for 1733000");
				
				// Create the dash download tables if they don't exist yet. Below 1721000 the step
				// above creates the item table; an existing one gets its missing columns and indexes
				// in the step below instead.
				updateScripts.add(DashDownloadTable.getScriptToCreateTableIfNotExists());
				// Below 1721000 the step above has already queued the item table. At or above it,
				// the table is created only when the live schema lacks it. For example, with
				// oldVersion 1721000, the block at 522 is skipped, so this check decides whether
				// the table is created.
				if (oldVersion >= DATABASE_VERSION_172AN1 && !hasTable("asc_sdk_download_dash_download_item", sqlDB)) {
					addStatements(updateScripts, DashOnDemandDownloadItemTable.getScriptToCreateTableIfNotExists());
				}
			}
			
			if (oldVersion < DATABASE_VERSION_174AN1) {
				SdkLog.getLogger().log(Level.INFO, "Adding upgrade scripts for 1741000");
				
				// Update existing download table structure to support tracking complete viewing
				String value = "ViewingComplete";
				if (!hasColumn("download", value, sqlDB)) {
					String scriptString = "ALTER TABLE 'download' ADD COLUMN " + value + " boolean;";
					updateScripts.add(scriptString);
				}
			}

			
			// Databases without the dash item table skip this step because they get it from the
			// creation scripts queued above.
			if (oldVersion < DATABASE_VERSION_181AN1 && hasTable("asc_sdk_download_dash_download_item", sqlDB)) {
				// Add missing columns and indexes to the dash download item table

				final String TABLE_NAME = "asc_sdk_download_dash_download_item";
				final String COLUMN_NAME_1 = "index_id";
				if (!hasColumn(TABLE_NAME, COLUMN_NAME_1, sqlDB)) {
					String scriptString = "ALTER TABLE '" + TABLE_NAME + "' ADD " + COLUMN_NAME_1 + " String;";
					updateScripts.add(scriptString);
					// The index is queued right after its column, so it is only created on a
					// column that exists.
					updateScripts.add(DashOnDemandDownloadItemTable.getIndexScriptForHashKey()); 
				}
				final String COLUMN_NAME_2 = "DashDownloadId";
				if (!hasColumn(TABLE_NAME, COLUMN_NAME_2, sqlDB)) {
					String scriptString = "ALTER TABLE '" + TABLE_NAME + "' ADD " + COLUMN_NAME_2 + " Integer;";
					updateScripts.add(scriptString);
					updateScripts.add(DashOnDemandDownloadItemTable.getIndexScriptFoDashDownloadId()); 
				}
			}
			
			// Run queue of scripts
			if(updateScripts.size() != 0) {
				SdkLog.getLogger().log(Level.INFO, "****** RUNNING UPGRADE SCRIPT FOR DOWNLOADINFO TABLE ********");
				
				// Scripts run as raw SQL through the cached DownloadedInfo DAO, in the order they
				// were added. An exception stops the loop, and the catch below deletes the
				// database.
				RuntimeExceptionDao<T, Integer> dao = ORMSqliteHelper.getORMSqliteHelperInstance(appContext).getDataDao(DownloadedInfo.class);
				for (String script : updateScripts) {
					dao.executeRaw(script);
				}				
			}
		} catch (Exception e) {
			// Deletes the file and clears the singleton before rethrowing. The next accessor call
			// then starts from an empty database through onCreate.
			deleteDatabase();
			SdkLog.getLogger().log(Level.SEVERE, "!!!!!! ERROR RUNNING UPGRADE SCRIPTS... !!!!!! ", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 *  Check if there is a column with certain string (used for upgrading DB)
	 */
	private static boolean hasColumn(String tableName, String columnToCheck, SQLiteDatabase sqlDb) {
		
		Cursor cursor = sqlDb.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		
		if (cursor != null) {
		    while (cursor.moveToNext()) {
		        String columnName = cursor.getString(cursor.getColumnIndex("name"));
		        // Comparison ignores case, matching SQLite, where column names are not
		        // case-sensitive.
		        if (columnToCheck.equalsIgnoreCase(columnName)) {
		          cursor.close();
		          return true;
		        }
		    } 
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	private static boolean hasTable(String tableName, SQLiteDatabase sqlDb) {
		// The table name is passed as a bound argument. moveToFirst is true only when
		// sqlite_master has a table of that exact name.
		Cursor cursor = sqlDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
		try {
			return cursor.moveToFirst();
		} finally {
			// Closed in finally, so the cursor is released even when moveToFirst throws.
			cursor.close();
		}
	}

	private static void addStatements(List<String> scripts, String script) {
		// Each piece between semicolons becomes one queue entry, so a script given here can't
		// carry a semicolon inside a quoted value. Blank pieces, such as the one after a trailing
		// semicolon, are dropped.
		for (String statement : script.split(";")) {
			if (statement.trim().length() > 0) scripts.add(statement);
		}
	}

	public synchronized Dao<T, Integer> getSimpleDao(Class<T> classType) throws java.sql.SQLException {
		if (simpleDao == null) {
			// Cached after the first call, so later calls get this DAO even if they pass a
			// different class.
			simpleDao = getDao(classType);
		}
		return simpleDao;
	}

	public synchronized RuntimeExceptionDao<T, Integer> getDataDao(Class<T> classType) {
		SdkLog.getLogger().log(Level.FINEST, "Dao Class name:" + classType.getSimpleName());
		
		// Matched on the simple class name, ignoring case. Any class named DownloadedInfo, in any
		// package, gets the cached DAO.
		if(DownloadedInfo.class.getSimpleName().equalsIgnoreCase(classType.getSimpleName())){
			if(downloadedInfoDao == null){
				downloadedInfoDao = getRuntimeExceptionDao(classType);
			}
			return downloadedInfoDao;
		} else {
			// Looked up on every call, not cached. The result also replaces the dataDao field.
			dataDao = getRuntimeExceptionDao(classType);
			
			return dataDao;
		}
	}

	public synchronized int cleanTable(Class<T> classType) throws java.sql.SQLException {
		// Uses the base helper's connection source, which exists from construction.
		return TableUtils.clearTable(getConnectionSource(), classType);
	}
	
	public boolean deleteDatabase() {
		// Works on the file by name through the application context. A missing file gives false.
		boolean success = appContext.deleteDatabase(DATABASE_NAME);
		
		instance = null; // Force new instance to be created next time used
		
		return success;
	}
	
	@Override
	public void close() {
        super.close();
        
        // Clearing these fields makes the next getSimpleDao or getDataDao call look the DAO up
        // again.
        dataDao = null;
        simpleDao = null;
    }

}
