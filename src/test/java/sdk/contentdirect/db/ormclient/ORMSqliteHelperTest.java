/*
 * Writes old-schema databases by hand at the contentdirect.db path and opens them through
 * DownloadDataProvider. The tests expect the helper's upgrade to keep existing downloads, add
 * missing columns, and create the two DASH item indexes. A third test checks that a freshly
 * created database has the same indexes. Singletons are reset around each test, so ORMSqliteHelper
 * opens the file anew and sees its stored version.
 */
package sdk.contentdirect.db.ormclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.contentdirect.db.DownloadDataProvider;
import sdk.contentdirect.db.DownloadsTestSupport;
import sdk.contentdirect.db.tables.DashOnDemandDownloadItemTable;

@RunWith(RobolectricTestRunner.class)
public class ORMSqliteHelperTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        DownloadsTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DownloadsTestSupport.resetSingletons();
    }

    @Test
    public void upgradeKeepsTheDownloadsAndAddsTheMissingColumnsAndIndexes() throws Exception {
        // A database of version 1733000: no ViewingComplete column, and DASH items without their
        // hash key and download id.
        File path = context.getDatabasePath("contentdirect.db");
        // The || skips mkdirs when the databases folder already exists.
        assertTrue(path.getParentFile().isDirectory() || path.getParentFile().mkdirs());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // ORMLite builds the create statements from the current DownloadedInfo class; the first
        // one is the table itself.
        List<String> create = TableUtils.getCreateTableStatements(new AndroidConnectionSource(old), DownloadedInfo.class);
        // The first regex drops the ViewingComplete definition. If it was the last column, a comma
        // is left before ")", which the second regex removes: "`A` X , `ViewingComplete` T )"
        // becomes "`A` X , )" and then "`A` X )".
        old.execSQL(create.get(0).replaceAll("`ViewingComplete` [A-Z]+ ?,? ?", "").replaceAll(",\\s*\\)", ")"));
        // Old shape of the DASH item table, without the hash key and download id columns that the
        // insert below needs.
        old.execSQL("CREATE TABLE asc_sdk_download_dash_download_item (Id INTEGER PRIMARY KEY AUTOINCREMENT, CreateDate DATETIME DEFAULT CURRENT_TIMESTAMP, "
                + "TrackType TEXT, Language TEXT, Url TEXT, LocalPath TEXT, Bitrate TEXT, SizeInBytes INTEGER, DownloadedBytes INTEGER, PeriodIndex TEXT, AdaptiveSetIndex TEXT)");
        // The status is stored as its ordinal and must read back as the same enum value.
        old.execSQL("INSERT INTO download (ProductId, ProductName, DownloadStatus) VALUES (?, ?, ?)",
                new Object[]{42, "Kept", Enums.CDDLStatus.CDDLStatusDownloadComplete.ordinal()});
        // An older version number makes the helper run its upgrade on next open.
        old.setVersion(1733000);
        // Closed so the helper opens the file itself.
        old.close();

        List<DownloadedInfo> downloads = DownloadDataProvider.getInstance(context).getAllDownloads();

        assertEquals(1, downloads.size());
        assertEquals("Kept", downloads.get(0).ProductName);
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadComplete, downloads.get(0).DownloadStatus);
        // A column added by the upgrade reads as false for the existing row.
        assertFalse(downloads.get(0).ViewingComplete);

        DashOnDemandDownloadItem item = new DashOnDemandDownloadItem();
        item.dashDownloadId = 3;
        item.url = "http://cdn.test/seg1.m4s";
        item.hashKey = "hash-1";
        // The insert and the lookup by hash key only work once the upgrade has added those
        // columns.
        DashOnDemandDownloadItemTable.insert(context, item);
        assertEquals(3, DashOnDemandDownloadItemTable.retrieveFirstItemByHashKey(context, "hash-1").dashDownloadId);

        SQLiteDatabase upgraded = ORMSqliteHelper.getORMSqliteHelperInstance(context).getReadableDatabase();
        // Both index names must exist in sqlite_master, so the count is 2.
        assertEquals(2, DatabaseUtils.longForQuery(upgraded,
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'index' AND name IN (?, ?)",
                new String[]{"index_id_index", "dash_download_id_index"}));
    }

    @Test
    public void upgradeFromBeforeTheDashTablesKeepsTheDownloadsAndCreatesTheTablesWithTheirIndexes() throws Exception {
        // A database of version 1712000: downloads only, no DASH tables yet.
        File path = context.getDatabasePath("contentdirect.db");
        assertTrue(path.getParentFile().isDirectory() || path.getParentFile().mkdirs());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Current downloads table only; the DASH tables are missing entirely at this version.
        old.execSQL(TableUtils.getCreateTableStatements(new AndroidConnectionSource(old), DownloadedInfo.class).get(0));
        old.execSQL("INSERT INTO download (ProductId, ProductName) VALUES (?, ?)", new Object[]{7, "Kept"});
        old.setVersion(1712000);
        old.close();

        List<DownloadedInfo> downloads = DownloadDataProvider.getInstance(context).getAllDownloads();

        assertEquals(1, downloads.size());
        assertEquals("Kept", downloads.get(0).ProductName);
        SQLiteDatabase upgraded = ORMSqliteHelper.getORMSqliteHelperInstance(context).getReadableDatabase();
        assertEquals(2, DatabaseUtils.longForQuery(upgraded,
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'index' AND name IN (?, ?)",
                new String[]{"index_id_index", "dash_download_id_index"}));
    }

    @Test
    public void newDatabaseHasTheDashItemIndexes() {
        // Nothing is written beforehand, so the helper creates the schema rather than upgrading
        // it.
        SQLiteDatabase created = ORMSqliteHelper.getORMSqliteHelperInstance(context).getReadableDatabase();
        assertEquals(2, DatabaseUtils.longForQuery(created,
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'index' AND name IN (?, ?)",
                new String[]{"index_id_index", "dash_download_id_index"}));
    }
}
