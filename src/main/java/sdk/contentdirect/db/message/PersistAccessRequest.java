package sdk.contentdirect.db.message;

import com.cd.sdk.lib.models.BaseModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

/**
 * A request to the download database for one model type. The DAOs read the item, list, id,
 * fieldValues or orderBy set here. Query requests set mSqliteHelper and fill the shared query
 * builder in buildQuery; a plain request leaves buildQuery empty, which queries every row.
 */
public class PersistAccessRequest<T extends BaseModel> {

	public Class<T> ClassName;
	public T item;
	public List<T> list;
	public Integer id;
	public Map<String, Object> fieldValues;
	public String orderBy;

	protected ORMSqliteHelper<T> mSqliteHelper;

	/**
	 * Built once, so every getQueryBuilder call of one request adds to the same query.
	 */
	private QueryBuilder<T, Integer> queryBuilder;

	public PersistAccessRequest(Class<T> className) {
		this.ClassName = className;
	}

	public RuntimeExceptionDao<T, Integer> getDataDao() {
		return mSqliteHelper.getDataDao(ClassName);
	}

	public QueryBuilder<T, Integer> getQueryBuilder() {
		if (queryBuilder == null) {
			queryBuilder = getDataDao().queryBuilder();
		}
		return queryBuilder;
	}

	public void buildQuery() throws SQLException {
	}
}
