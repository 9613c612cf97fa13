/*
 * Selects the queued download with the lowest QueuePosition, that is, the front of the queue.
 */
package sdk.contentdirect.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

public class RetrieveNextDownloadInQueue extends PersistAccessRequest<DownloadedInfo> {
	
	private Context context;
	
	public RetrieveNextDownloadInQueue(Context context) {
		super(DownloadedInfo.class);
		this.context=context;
		mSqliteHelper =  ORMSqliteHelper.getORMSqliteHelperInstance(this.context);
	}

	@Override
	public void buildQuery() throws SQLException {
		QueryBuilder<DownloadedInfo, Integer> queryDownloadedInfo = getQueryBuilder();
		Where<DownloadedInfo, Integer> where = queryDownloadedInfo.where();
		where.eq("DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadQueued);
		queryDownloadedInfo.orderBy("QueuePosition", true);
		// Caps the result at one row; when nothing is queued the result is empty, and ties on
		// QueuePosition are broken by no ordering in this query.
		queryDownloadedInfo.limit(1L);

	}

}
