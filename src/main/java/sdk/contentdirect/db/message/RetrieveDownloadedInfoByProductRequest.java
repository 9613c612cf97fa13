/*
 * Builds a query matching downloads by ProductId, ExternalId or ProductExternalId joined with or,
 * using only the fields that pass their validity checks. Callers set the public fields before
 * buildQuery runs.
 */
package sdk.contentdirect.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

public class RetrieveDownloadedInfoByProductRequest extends PersistAccessRequest<DownloadedInfo> {
	
	public Integer ProductId;
	public String ExternalId;
	public String ProductExternalId;
	public int DbId = 0;
	private Context context;
	
	public RetrieveDownloadedInfoByProductRequest(Context context) {
		super(DownloadedInfo.class);
		this.context = context;
		mSqliteHelper =  ORMSqliteHelper.getORMSqliteHelperInstance(this.context);
	}

	@Override
	public void buildQuery() throws SQLException {
		Where<DownloadedInfo, Integer> queryDownloadedInfo = getQueryBuilder().where();
		// Example: ProductId 12, blank ExternalId and ProductExternalId "abc" give ProductId = 12
		// OR ProductExternalId = 'abc'.
		if (isProductIdValid()) {
			queryDownloadedInfo.eq("ProductId", ProductId);
		}
		
		// An or is added only when an earlier condition exists, so the first condition never has a
		// dangling operator.
		if (isExternalIdValid()) {
			if (isProductIdValid()) {
				queryDownloadedInfo.or();
			}
			queryDownloadedInfo.eq("ExternalId", ExternalId);
		}
		
		if (isProductExternalIdValid()) {
			if (isProductIdValid() || isExternalIdValid()) {
				queryDownloadedInfo.or();
			}
			queryDownloadedInfo.eq("ProductExternalId", ProductExternalId);
		}
	}
	
	/**
	 * Valid only when non-null and positive; the string checks below require non-null text that is
	 * not blank after trimming.
	 */
	public boolean isProductIdValid() {
		return ((ProductId == null) || (ProductId <= 0)) ? false : true;
	}
	
	public boolean isExternalIdValid() {
		return ((ExternalId == null) || (ExternalId.trim().length() <= 0)) ? false : true;
	}
	
	public boolean isProductExternalIdValid() {
		return ((ProductExternalId == null) || (ProductExternalId.trim().length() <= 0)) ? false : true;
	}

}
