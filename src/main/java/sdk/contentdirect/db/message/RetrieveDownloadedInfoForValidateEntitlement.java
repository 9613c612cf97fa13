/*
 * Builds a query for downloads whose ProductId appears in any entry of entSummaryList. The list
 * must be set before buildQuery, since size() is called on it directly and a null list throws
 * NullPointerException.
 */
package sdk.contentdirect.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;
import sdk.contentdirect.webservice.models.Entitlement;

public class RetrieveDownloadedInfoForValidateEntitlement extends PersistAccessRequest<DownloadedInfo> {

	public List<Entitlement> entSummaryList;
	private Context context;

	public RetrieveDownloadedInfoForValidateEntitlement(Context context) {
		super(DownloadedInfo.class);
		this.context = context;
		mSqliteHelper = ORMSqliteHelper.getORMSqliteHelperInstance(this.context);

	}
	
	@Override
	public void buildQuery() throws SQLException {
		List<Integer> productIdsList=new ArrayList<Integer>();
		// Copies each entitlement's ProductId in order, keeping duplicates and nulls as they are.
		for (int i = 0; i < entSummaryList.size(); i++) {
			Integer productId = entSummaryList.get(i).ProductId;
			productIdsList.add(productId);
		}

		QueryBuilder<DownloadedInfo, Integer> queryDownloadInfo = getQueryBuilder();
		// IN over the collected ids; the result is every download sharing a product with any
		// entitlement.
		queryDownloadInfo.where().in("ProductId", productIdsList);
	}

}
