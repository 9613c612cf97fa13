/*
 * Selects downloads in unknown, complete, errored, deleted or paused status, ordered by dbId
 * ascending and optionally capped in count. Paused also appears in
 * RetrieveActiveDownloadedInfoRequest, so a paused download can match both queries.
 */
package sdk.contentdirect.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

public class RetrieveInactiveDownloadsOrderedByDbIdAscendingRequest extends PersistAccessRequest<DownloadedInfo> {

	/**
	 * Null means no limit; a value of n keeps the n lowest dbIds.
	 */
	public Long MaxNumberOfDownloads = null;
	private Context context;

	public RetrieveInactiveDownloadsOrderedByDbIdAscendingRequest(Context context) {
		super(DownloadedInfo.class);
		this.context=context;
		mSqliteHelper =  ORMSqliteHelper.getORMSqliteHelperInstance(this.context);

	}

	@Override
	public void buildQuery() throws SQLException {
		QueryBuilder<DownloadedInfo, Integer> queryDownloadedInfo = getQueryBuilder();
		Where<DownloadedInfo, Integer> where = getQueryBuilder().where();
		where.eq( "DownloadStatus", Enums.CDDLStatus.CDDLStatusUnknown);
		where.or();
		where.eq( "DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadComplete);
		where.or();
		where.eq( "DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadErrored);
		where.or();
		where.eq( "DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadDeleted);
		where.or();
		where.eq( "DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadPaused);
		// Ascending dbId puts the lowest ids first, which makes the limit keep the lowest ids.
		queryDownloadedInfo.orderBy("dbId", true);
		if(MaxNumberOfDownloads != null) {
			queryDownloadedInfo.limit(MaxNumberOfDownloads);
		}
	}

}
