package sdk.contentdirect.db.persistentmodels;

import android.content.Context;

import com.cd.sdk.lib.models.download.DashDownload;

import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.tables.DashDownloadTable;
import sdk.contentdirect.db.tables.DashOnDemandDownloadItemTable;

/**
 * A DashDownload that is persisted in the dash downloads table.
 */
public class PersistentDashDownload extends DashDownload {

	/**
	 * Shared sentinel that retrieve returns when no row matches, so callers compare against it by
	 * reference instead of testing for null.
	 */
	public static final PersistentDashDownload NullPersistentDashDownload;

	static
	{
		// The sentinel has no context. Its fields are set explicitly so that reads return 0 or an
		// empty key rather than null.
		NullPersistentDashDownload = createRawInstance(null);
		NullPersistentDashDownload.id = 0;
		NullPersistentDashDownload.drmKeyId = "";
		// Chained assignment, so both sizes are 0.
		NullPersistentDashDownload.downloadedSize  = NullPersistentDashDownload.size = 0l;
	}

	private final Context context;

	/**
	 * private constructor, holds reference to database context
	 */
	private PersistentDashDownload(Context context)
	{
		this.context = context;
	}

	/**
	 * Creates a (mostly) empty dash record
	 * Does not add new instance to database, query database with retrieveOrCreate method
	 * @return mostly empty Dash record
	 */
	public static PersistentDashDownload createRawInstance(Context context)
	{
		return new PersistentDashDownload(context);
	}

	/**
	 * creates dash record, inserts into database, return record
	 * @param context
	 * @param contentUrl
	 * @return
	 */
	public static PersistentDashDownload create(Context context, String contentUrl)
	{
		PersistentDashDownload download = new PersistentDashDownload(context);
		download.contentUrl = contentUrl;
		// save inserts when id is null and updates otherwise.
		DashDownloadTable.save(download.context, download);
		return download;
	}

	/**
	 * If record exists returns record, if does not exist returns null record.
	 * If record is null check is usually null(NullPersistentDashDownload) and not an exception (NullPointerExceptions)
	 * @param context
	 * @param contentUrl
	 * @return
	 */
	public static PersistentDashDownload retrieve(Context context, String contentUrl)
	{
		// Never returns null when the table lookup returns null; the sentinel is substituted.
		PersistentDashDownload download = DashDownloadTable.retrieveByContentUrl(context, contentUrl);
		if(download == null)
		{
			download = NullPersistentDashDownload;
		}
		return download;
	}

	/**
	 * If record exists, it returns record, if not present it creates a record in database.
	 * Then retrieves object created from record.
	 * @param context
	 * @param contentUrl
	 * @return
	 */
	public static PersistentDashDownload retrieveOrCreate(Context context, String contentUrl)
	{
		SdkLog.getLogger().log(Level.INFO, "Retreiving dash download from persistent storage");
		PersistentDashDownload download = DashDownloadTable.retrieveByContentUrl(context, contentUrl);
		if(download == null)
		{
			SdkLog.getLogger().log(Level.INFO, "Creating new dash download in persistent store");
			download = createRawInstance(context);
			download.contentUrl = contentUrl;
			// insert writes the new row id back into download.id, so the returned object can be
			// updated later.
			DashDownloadTable.insert(context, download);
		}
		return download;
	}

	/**
	 * Sets new drmKeyId and updates database entry with local object state
	 * @param keyId
	 */
	public void updateDrmKeyId(String keyId)
	{
		this.drmKeyId = keyId;
		DashDownloadTable.update(this.context, this);
	}

	/**
	 * Updates database with record and object state
	 */
	public void update()
	{
		DashDownloadTable.update(this.context, this);
	}

	/**
	 * Sets local path
	 * Calls update() and database table record is set with local object state
	 * @param context
	 * @param path
	 */
	public void setLocalPath(Context context, String path)
	{
		this.localPath = path;
		update();
	}

	/**
	 * Sets total and downloaded sizes and updates database record with local object state
	 * @param size
	 * @param downloadedSize
	 */
	public void setSizes(long size, long downloadedSize)
	{
		this.size = size;
		this.downloadedSize = downloadedSize;
		DashDownloadTable.update(this.context, this);
	}

	/**
	 * Returns list of all DashOnDemandDownloadItem which are related to this download
	 * @return list of DashOnDemandDownloadItem, or null if this download has no id
	 */
	public List<PersistentDashOnDemandDownloadItem> getDownloadItems()
	{
		// Without an id there is no row to join items against.
		if(this.id != null)
		{
			return DashOnDemandDownloadItemTable.retrieveItemsByDashDownloadId(this.context, this.id);
		}
		else
			return null;
	}

	/**
	 * updates the Downloaded Size
	 * Only the downloaded size column of the database record is updated, if the record has an id
	 * @param downloadedSize in bytes
	 */
	public void updateDownloadedSize(long downloadedSize) {
		// The field always changes, but the database is written only when this download has an id.
		this.downloadedSize = downloadedSize;
		if(this.id != null)
		{
			DashDownloadTable.updateDownloadedSize(this.context, this.id, downloadedSize);
		}
	}

	/**
	 * Delete database record for given record id
	 * @param context
	 * @param downloadId
	 */
	public static void delete(Context context, int downloadId)
	{
		DashDownloadTable.delete(context, downloadId);
	}

	/**
	 * Encodes and persists offline keySetId
	 * @param keySetId
	 */
	public void setOfflineKeySetId(byte[] keySetId) {
		// The DrmKeyId column is text, so the key set bytes are stored in converted string form.
		// This is the same column that updateDrmKeyId writes.
		this.drmKeyId = convertByteArrayToString(keySetId);
		this.update();
	}

	public IPersistentDashOnDemandDownloadItemCollection retrievePersistentDashOnDemandDownloadItemCollection(Context context)
	{
		return DashOnDemandDownloadItemTable.retrievePersistentDashOnDemandDownloadItemCollection(context, this.id);
	}

	public IPersistentDashOnDemandDownloadItemCollection retrieveCollectionItemFromItemsByDashDownloadId(Context context)
	{
		return DashOnDemandDownloadItemTable.retrieveCollectionItemFromItemsByDashDownloadId(context, this.id);
	}

	/**
	 * Totals are computed over the item rows linked to this download's id.
	 */
	public Long calculateSumOfTotalSize()
	{
		return DashOnDemandDownloadItemTable.calculateSumOfTotalSize(this.context, this.id);
	}

	public Long calculateDownloadedSize()
	{
		return DashOnDemandDownloadItemTable.calculateTotalDownloadedSize(this.context, this.id);
	}

	public int getRowCountForDownloadedItem()
	{
		return DashOnDemandDownloadItemTable.getRowCountForDownloadedItem(this.context, this.id);
	}

}
