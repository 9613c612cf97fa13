/*
 * Builds a query matching downloads on every filter field that is set, combined with and, so each
 * extra field narrows the result. The where clause is created by the first filter that applies;
 * when no filter is set, no where clause is added.
 */
package sdk.contentdirect.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

public class RetrieveDownloadsRequest extends PersistAccessRequest<DownloadedInfo> {
	
	public Integer ProductId;
	public String ExternalId;
	public String ProductExternalId;
	public String GroupId;
	public Integer ProductDeliveryCapabilityId;
	public Integer EntitledPricingPlanId;
	public boolean includeNotLoadedDownloads;
	private Context context;

	public RetrieveDownloadsRequest(Context context) {
		super(DownloadedInfo.class);
		this.context=context;
		mSqliteHelper =  ORMSqliteHelper.getORMSqliteHelperInstance(this.context);
	}

	@Override
	public void buildQuery() throws SQLException {
		// Stays null until the first applicable filter; each later filter first appends and, so no
		// leading operator appears.
		Where<DownloadedInfo, Integer> where = null;
		// Zero counts as unset for ProductId and ProductDeliveryCapabilityId, but a negative value
		// still filters.
		if (ProductId != null && ProductId != 0) {
			where = getQueryBuilder().where();
			where.eq("ProductId", ProductId);
		}
		if (ExternalId != null && ExternalId.trim().length() > 0) {
			if (where == null) {
				where = getQueryBuilder().where();
			} else {
				where.and();
			}		
			where.eq("ExternalId", ExternalId);
		}
		// Example: ProductId 3 and ProductExternalId "p9" give ProductId = 3 AND ProductExternalId
		// = 'p9'.
		if (ProductExternalId != null && ProductExternalId.trim().length() > 0) {
			if (where == null) {
				where = getQueryBuilder().where();
			} else {
				where.and();
			}		
			where.eq("ProductExternalId", ProductExternalId);
		}
		// Only null is treated as unset here, so an empty GroupId string still adds a filter,
		// unlike the trimmed checks on the other strings.
		if (GroupId != null) {
			if (where == null) {
				where = getQueryBuilder().where();
			} else {
				where.and();
			}		
			where.eq("GroupId", GroupId);
		}
		if (ProductDeliveryCapabilityId != null && ProductDeliveryCapabilityId != 0) {
			if (where == null) {
				where = getQueryBuilder().where();
			} else {
				where.and();
			}		
			where.eq("ProductDeliveryCapabilityId", ProductDeliveryCapabilityId);
		}
		// Unlike ProductId, this requires a positive value, so negative pricing plan ids are
		// ignored.
		if (EntitledPricingPlanId != null && EntitledPricingPlanId > 0) {
			if (where == null) {
				where = getQueryBuilder().where();
			} else {
				where.and();
			}		
			where.eq("EntitledPricingPlanId", EntitledPricingPlanId);
		}

	}

}
