/*
 * Builds a query for downloads whose DownloadStatus is one of five in-progress states:
 * downloading, suspended, started, queued or paused. Unlike the queue-position request it includes
 * paused and applies no ordering or row limit.
 */
package sdk.contentdirect.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

public class RetrieveActiveDownloadedInfoRequest extends PersistAccessRequest<DownloadedInfo> {
	
	private Context context;
	
	public RetrieveActiveDownloadedInfoRequest(Context context, boolean asc) {
		super(DownloadedInfo.class);
		this.context = context;
		// Sets the helper field inherited from PersistAccessRequest; buildQuery works on the
		// builder that getQueryBuilder supplies.
		mSqliteHelper =  ORMSqliteHelper.getORMSqliteHelperInstance(context);

	}

	@Override
	public void buildQuery() throws SQLException{
		Where<DownloadedInfo, Integer> queryDownloadedInfo = getQueryBuilder().where();
		List<Enums.CDDLStatus> cddlStatusList = new ArrayList<Enums.CDDLStatus>();                       
        cddlStatusList.add(Enums.CDDLStatus.CDDLStatusDownloading);
        cddlStatusList.add(Enums.CDDLStatus.CDDLStatusDownloadSuspended);
        cddlStatusList.add(Enums.CDDLStatus.CDDLStatusDownloadStarted);
        cddlStatusList.add(Enums.CDDLStatus.CDDLStatusDownloadQueued);
        cddlStatusList.add(Enums.CDDLStatus.CDDLStatusDownloadPaused);
		// A single IN clause over the status list, equivalent to OR-ing five equality tests.
		queryDownloadedInfo.in("DownloadStatus", cddlStatusList);
	}

}
