package sdk.contentdirect.db.persistentmodels;

import android.content.Context;

import com.cd.sdk.lib.interfaces.downloads.IDownloadable;
import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;

import java.util.List;

import sdk.contentdirect.db.tables.DashOnDemandDownloadItemTable;

/**
 * A DASH download item that is stored in the dash download item table. As a downloadable, the
 * sizes it is given are written to its row, so the totals summed from the table follow the
 * downloads.
 */
public class PersistentDashOnDemandDownloadItem extends DashOnDemandDownloadItem implements IDownloadable {

	private final Context context;

	private PersistentDashOnDemandDownloadItem(Context context) {
		this.context = context;
	}

	/**
	 * Creates an empty item bound to the database of the context. Nothing is stored until the
	 * item is saved.
	 */
	public static PersistentDashOnDemandDownloadItem createRawInstance(Context context) {
		return new PersistentDashOnDemandDownloadItem(context);
	}

	/**
	 * Stores the parsed items of a download: new ones are inserted under the download's id with a
	 * local path under the given folder, the others updated.
	 */
	public static void batchInsert(Context context, List<DashOnDemandDownloadItem> items, Integer dashDownloadId, String downloadLocalDirectory) {
		DashOnDemandDownloadItemTable.batchInsert(context, items, dashDownloadId, downloadLocalDirectory);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getLocalPath() {
		return localPath;
	}

	@Override
	public long getSizeInBytes() {
		return sizeInBytes;
	}

	@Override
	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
		save();
	}

	@Override
	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	@Override
	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
		save();
	}

	/**
	 * A missing segment stops the download: every file of a DASH download is needed to play it.
	 */
	@Override
	public boolean shouldContinueOnDownloadError() {
		return false;
	}

	private void save() {
		if (id != null) {
			DashOnDemandDownloadItemTable.update(context, this);
		}
	}
}
