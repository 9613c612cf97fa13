/*
 * Selects downloads that are queued, downloading, suspended or started, sorted by QueuePosition
 * and optionally capped in count. The two public fields must be set before buildQuery runs for
 * them to take effect. Paused downloads are not matched here.
 */
package sdk.contentdirect.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

public class RetrieveActiveDownloadsOrderedByQueuePositionRequest extends PersistAccessRequest<DownloadedInfo> {
	
	/**
	 * Defaults to ascending; false puts the highest QueuePosition first.
	 */
	public boolean QueuePositionAscendingOrderBy = true;
	/**
	 * Null means no limit; for example, 1 returns only the first row in the chosen order.
	 */
	public Long MaxNumberOfDownloads = null;

	public RetrieveActiveDownloadsOrderedByQueuePositionRequest(Context context) {
		super(DownloadedInfo.class);
		mSqliteHelper =  ORMSqliteHelper.getORMSqliteHelperInstance(context);
	}

	@Override
	public void buildQuery() throws SQLException {
		QueryBuilder<DownloadedInfo, Integer> queryDownloadedInfo = getQueryBuilder();
		// The four equality tests are chained with or, so any one status matches.
		Where<DownloadedInfo, Integer> where = queryDownloadedInfo.where();
		where.eq("DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadQueued);
		where.or();
		where.eq( "DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloading);
		where.or();
		where.eq( "DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadSuspended);
		where.or();
		where.eq( "DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadStarted);
		queryDownloadedInfo.orderBy("QueuePosition", QueuePositionAscendingOrderBy);
		
		if(MaxNumberOfDownloads != null) {
			queryDownloadedInfo.limit(MaxNumberOfDownloads);
		}

	}

}
