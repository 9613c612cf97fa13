/*
 * Builds a query matching any download whose dbId is listed in DbIds; a null or empty list adds no
 * where clause at all.
 */
package sdk.contentdirect.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

public class RetrieveDownloadedInfoByIdRequest extends PersistAccessRequest<DownloadedInfo> {
	
	private Context context;
	public ArrayList<Integer> DbIds;
	
	public RetrieveDownloadedInfoByIdRequest(Context context) {
		super(DownloadedInfo.class);
		this.context = context;
		mSqliteHelper =  ORMSqliteHelper.getORMSqliteHelperInstance(this.context);

	}

	@Override
	public void buildQuery() throws SQLException {
		if(DbIds != null && !DbIds.isEmpty()) {
			QueryBuilder<DownloadedInfo, Integer> queryDownloadedInfo = getQueryBuilder();
			Where<DownloadedInfo, Integer> where = queryDownloadedInfo.where();
			// From the second id onward, or(2) joins the newest eq with the expression before it.
			// For [5, 7, 9] this builds (5 or 7), then ((5 or 7) or 9); a single id yields a plain
			// equality.
			for(int i=0; i<DbIds.size(); i++) {
				where.eq("dbId", DbIds.get(i));
				if(i > 0 && i < DbIds.size())
					where.or(2);
			}
		}
	}

}
