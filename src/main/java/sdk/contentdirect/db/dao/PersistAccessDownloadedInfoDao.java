/*
 * Stores, looks up, updates and deletes DownloadedInfo rows through ORMLite. Each public method
 * picks a branch from whichever fields of the PersistAccessRequest are set, wraps the work in an
 * inner Callable task, and runs that task through TransactionManager.callInTransaction on the
 * helper's connection source. The tasks build a fresh PersistAccessBaseDao on the outer context
 * and hand it the real read or write. Most tasks store their outcome in the outer response field,
 * so calls on one DAO instance share that object. Any exception is logged and returned as a
 * ProductStoreException on a new response instead of being thrown.
 */
package sdk.contentdirect.db.dao;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.message.PersistAccessRequest;
import sdk.contentdirect.db.orm.PersistAccessBaseDao;
import sdk.contentdirect.db.orm.PersistAccessResponse;
import sdk.contentdirect.db.ormclient.ORMSqliteHelper;
import sdk.contentdirect.productstore.ProductStoreException;
import sdk.contentdirect.productstore.ProductStoreException.CDProductStoreExceptionType;
import sdk.contentdirect.webservice.models.Entitlement;

public class PersistAccessDownloadedInfoDao extends PersistAccessBaseDao<DownloadedInfo> {

	/**
	 * Kept so that every inner task can build its own PersistAccessBaseDao against the same
	 * context.
	 */
	Context context;

	/**
	 * Shared by PersistTask, RetrieveTask and UpdateTask, which either replace it or set only its
	 * itemList before returning it. When only itemList is set, the other fields already on that
	 * object stay as they were.
	 */
	PersistAccessResponse<DownloadedInfo> response = new PersistAccessResponse<DownloadedInfo>();
	public List<DownloadedInfo> apList;

	private ORMSqliteHelper<DownloadedInfo> dbHelper;

	public PersistAccessDownloadedInfoDao(Context ctx) {
		super(ctx);
		context = ctx;
		// Alias for the base class's sqliteHelper; every public method takes its transaction
		// connection source from here.
		dbHelper = sqliteHelper;
	}

	/**
	 * A set item takes precedence over a set list. Each list element runs in its own transaction,
	 * so a failure partway through leaves earlier elements committed and skips the rest. The
	 * caller gets only the last element's response. An empty list, or a request with neither item
	 * nor list, returns a fresh empty response. A null request raises a NullPointerException,
	 * which is caught below and returned as an error response.
	 */
	@Override
	public PersistAccessResponse<DownloadedInfo> persistData(final PersistAccessRequest<DownloadedInfo> r) {
		PersistAccessResponse<DownloadedInfo> result = new PersistAccessResponse<DownloadedInfo>();
		try {

			if (r.item != null) {
				result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new PersistTask(r.item));
			} else if (r.list != null) {

				for (DownloadedInfo downloadedInfo : r.list) {

					result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new PersistTask(downloadedInfo));
				}
			}
		} catch (SQLException se) {
			// The exception is logged and its message wrapped with the original attached. The
			// result is replaced by a new response, so partial results from earlier list elements
			// are dropped.
			SdkLog.getLogger().log(Level.SEVERE, "", se);

			ProductStoreException pse = new ProductStoreException(se.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = se;
			result = new PersistAccessResponse<DownloadedInfo>();
			result.setException(pse);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "", e);

			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			result = new PersistAccessResponse<DownloadedInfo>();
			result.setException(pse);
		}
		return result;
	}

	/**
	 * The criteria are checked in a fixed order: id, then fieldValues, then item, then none.
	 * RetrieveTask.call checks them in the same order. Only the first non-null criterion is used,
	 * so a request carrying both an id and field values ignores the field values.
	 */
	@Override
	public PersistAccessResponse<DownloadedInfo> retrievePersistData(final PersistAccessRequest<DownloadedInfo> r) {
		PersistAccessResponse<DownloadedInfo> result = new PersistAccessResponse<DownloadedInfo>();
		try {
			if (r.id != null) {
				result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new RetrieveTask(r.id));
			} else if (r.fieldValues != null) {
				result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new RetrieveTask(r.fieldValues));
			} else if (r.item != null) {
				result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new RetrieveTask(r.item));
			} else {
				result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new RetrieveTask());
			}
		} catch (SQLException se) {
			SdkLog.getLogger().log(Level.SEVERE, "", se);

			ProductStoreException pse = new ProductStoreException(se.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = se;
			result = new PersistAccessResponse<DownloadedInfo>();
			result.setException(pse);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "", e);

			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			result = new PersistAccessResponse<DownloadedInfo>();
			result.setException(pse);

		}
		return result;
	}

	/**
	 * The request's own query builder runs inside a transaction. A null request is not an error:
	 * it returns the empty response created first, whereas the other public methods would fail on
	 * it.
	 */
	public PersistAccessResponse<DownloadedInfo> retrieveDownloadedInfo(final PersistAccessRequest<DownloadedInfo> r) {
		final PersistAccessResponse<DownloadedInfo> emptyResponse = new PersistAccessResponse<DownloadedInfo>();

		try {
			if (r != null) {
				return TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new QueryTask(r));
			}
		} catch (SQLException se) {

			SdkLog.getLogger().log(Level.SEVERE, "", se);

			ProductStoreException pse = new ProductStoreException(se.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = se;
			PersistAccessResponse<DownloadedInfo> errorResponse = new PersistAccessResponse<DownloadedInfo>();
			errorResponse.setException(pse);

			return errorResponse;
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "", e);

			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			PersistAccessResponse<DownloadedInfo> errorResponse = new PersistAccessResponse<DownloadedInfo>();
			errorResponse.setException(pse);

			return errorResponse;
		}
		return emptyResponse;
	}

	/**
	 * fieldValues are used only when an id is also present. If only one of the two is set, the
	 * request falls through to the item or list branches. As in persistData, each list element
	 * gets its own transaction, and only the last response is returned.
	 */
	@Override
	public PersistAccessResponse<DownloadedInfo> updatePersistData(final PersistAccessRequest<DownloadedInfo> r) {
		PersistAccessResponse<DownloadedInfo> result = new PersistAccessResponse<DownloadedInfo>();
		try {
			// Transactional attempt

			if (r.fieldValues != null && r.id != null) {
				result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new UpdateTask(r.fieldValues, r.id));

			} else if (r.item != null) {

				result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new UpdateTask(r.item));

			} else if (r.list != null) {
				for (DownloadedInfo downloadedInfo : r.list) {
					result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new UpdateTask(downloadedInfo));
				}
			}
		} catch (SQLException se) {
			SdkLog.getLogger().log(Level.SEVERE, "", se);

			ProductStoreException pse = new ProductStoreException(se.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = se;
			result = new PersistAccessResponse<DownloadedInfo>();
			result.setException(pse);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "", e);

			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			result = new PersistAccessResponse<DownloadedInfo>();
			result.setException(pse);
		}
		return result;
	}

	/**
	 * For a list, success is the AND of all per-item results, but the object returned is the last
	 * item's response with its isSuccess overwritten. Example: three items where the second fails
	 * give destroyed = false, and the third item's response comes back with isSuccess false. An
	 * empty list never runs the loop, so the fresh response comes back with isSuccess true.
	 */
	@Override
	public PersistAccessResponse<DownloadedInfo> deletePersistData(final PersistAccessRequest<DownloadedInfo> r) {
		PersistAccessResponse<DownloadedInfo> result = new PersistAccessResponse<DownloadedInfo>();
		try {
			if (r.item != null) {
				result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new DeleteTask(r.item));
			} else if (r.list != null) {

				boolean destroyed = true;
				for (DownloadedInfo downloadedInfo : r.list) {
					result = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new DeleteTask(downloadedInfo));
					if (!result.isSuccess) {
						destroyed = false;
					}
				}
				result.isSuccess = destroyed;
				// This runs only after every item has been attempted. If a DeleteTask throws, the
				// catch below ends the loop first and this line is skipped.
				SdkLog.getLogger().log(Level.FINE, "Result of Deleting: " + r.list.size() + " items is : " + destroyed);
			}

		} catch (SQLException se) {
			SdkLog.getLogger().log(Level.SEVERE, "", se);

			ProductStoreException pse = new ProductStoreException(se.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = se;
			result = new PersistAccessResponse<DownloadedInfo>();
			result.setException(pse);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "", e);

			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			result = new PersistAccessResponse<DownloadedInfo>();
			result.setException(pse);
		}
		return result;
	}

	// inner classes --------

	final class QueryTask implements Callable<PersistAccessResponse<DownloadedInfo>> {
		/**
		 * Each QueryTask owns its own response, so this path never touches the shared outer
		 * response.
		 */
		private PersistAccessResponse<DownloadedInfo> result = new PersistAccessResponse<DownloadedInfo>();
		private PersistAccessRequest<DownloadedInfo> request;

		QueryTask(final PersistAccessRequest<DownloadedInfo> r) {
			request = r;
		}

		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception {
			// buildQuery must run before getQueryBuilder().prepare(), because prepare compiles
			// whatever conditions the builder holds at that moment.
			request.buildQuery();
			PreparedQuery<DownloadedInfo> built = request.getQueryBuilder().prepare();
			SdkLog.getLogger().log(Level.FINE, "Executing query: " + built.getStatement());
			// Only itemList is filled in; the rows come from the request's own DAO rather than
			// from dbHelper.
			result.itemList = request.getDataDao().query(built);
			return result;
		}

	}

	/**
	 * Deletes one item by delegating to a fresh base DAO. Its response is returned directly and is
	 * never stored in the shared outer field.
	 */
	final class DeleteTask implements Callable<PersistAccessResponse<DownloadedInfo>> {
		private DownloadedInfo item;
		private PersistAccessDownloadedInfoDao owner = PersistAccessDownloadedInfoDao.this;

		DeleteTask(final DownloadedInfo dli) {
			item = dli;
		}

		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception {
			PersistAccessResponse<DownloadedInfo> result = new PersistAccessResponse<DownloadedInfo>();
			PersistAccessBaseDao<DownloadedInfo> pac = new PersistAccessBaseDao<DownloadedInfo>(owner.context);
			PersistAccessRequest<DownloadedInfo> paRequest = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			paRequest.item = item;
			return pac.deletePersistData(paRequest);
		}

	}

	/**
	 * Chooses between update and insert by checking dbId. A non-null dbId is taken to mean the row
	 * already exists.
	 */
	final class PersistTask implements Callable<PersistAccessResponse<DownloadedInfo>> {
		private DownloadedInfo item;
		private PersistAccessDownloadedInfoDao owner = PersistAccessDownloadedInfoDao.this;

		PersistTask(final DownloadedInfo dli) {
			item = dli;
		}

		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception {
			PersistAccessBaseDao<DownloadedInfo> pac = new PersistAccessBaseDao<DownloadedInfo>(owner.context);
			PersistAccessRequest<DownloadedInfo> paRequest = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			paRequest.item = item;

			if (item.dbId != null) {
				SdkLog.getLogger().log(Level.FINEST, "Download trying to update, on existing entry");
				// On the update branch the shared response is replaced, and its item is not set
				// here.
				owner.response = pac.updateData(paRequest);
				return owner.response;
			} else {
				SdkLog.getLogger().log(Level.FINEST, "Download trying to insert, a new entry");
				owner.response = pac.persistData(paRequest);
				// On the insert branch the response carries the very instance that was passed in,
				// so the caller can read it back from the response.
				owner.response.item = item;
				return owner.response;
			}
		}

	}

	/**
	 * Each constructor sets exactly one criterion, or none for the no-argument form. That keeps
	 * call() to a single branch, matching the order used in retrievePersistData.
	 */
	final class RetrieveTask implements Callable<PersistAccessResponse<DownloadedInfo>> {
		private Integer itemId;
		private Map<String, Object> fieldValues;
		private PersistAccessDownloadedInfoDao owner;
		private DownloadedInfo item;

		RetrieveTask(final Integer id) {
			owner = PersistAccessDownloadedInfoDao.this;
			itemId = id;
		}

		RetrieveTask(final Map<String, Object> fv) {
			owner = PersistAccessDownloadedInfoDao.this;
			fieldValues = fv;
		}

		RetrieveTask() {
			owner = PersistAccessDownloadedInfoDao.this;

		}

		RetrieveTask(final DownloadedInfo l) {
			owner = PersistAccessDownloadedInfoDao.this;
			item = l;
		}

		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception {

			PersistAccessBaseDao<DownloadedInfo> pac = new PersistAccessBaseDao<DownloadedInfo>(owner.context);
			PersistAccessRequest<DownloadedInfo> paRequest = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			if (itemId != null) {
				paRequest.id = itemId;
				// Only the id branch replaces the shared response. The field-value branch and the
				// final branch only overwrite its itemList.
				owner.response = pac.retrievePersistData(paRequest);
			} else if (fieldValues != null) {
				paRequest.fieldValues = fieldValues;
				// Matching by column values goes through retrievePersistDataWithClause. Only the
				// returned itemList is kept; any exception or success flag on that response is not
				// copied.
				owner.response.itemList = pac.retrievePersistDataWithClause(paRequest).itemList;
			} else if (item != null) {
				SdkLog.getLogger().log(Level.FINEST, "Checking if DownloadedInfo already exists for this entitlement");
				Map<String, Object> map = new HashMap<String, Object>();
			} else {
				// With no criteria, a request holding only the entity class goes to the base
				// retrievePersistData.
				owner.response.itemList = pac.retrievePersistData(paRequest).itemList;
			}
			return owner.response;
		}
	}

	/**
	 * Has two constructors: the map-plus-id form leaves item null, and the item form leaves
	 * fieldValues and itemId null. This decides which branch call() takes.
	 */
	final class UpdateTask implements Callable<PersistAccessResponse<DownloadedInfo>> {
		private DownloadedInfo item;
		private Map<String, Object> fieldValues;
		private PersistAccessDownloadedInfoDao owner;
		private Integer itemId;

		UpdateTask(final DownloadedInfo dli) {
			owner = PersistAccessDownloadedInfoDao.this;
			item = dli;

		}

		UpdateTask(final Map<String, Object> fv, final Integer id) {
			owner = PersistAccessDownloadedInfoDao.this;
			fieldValues = fv;
			itemId = id;

		}

		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception {
			PersistAccessBaseDao<DownloadedInfo> pac = new PersistAccessBaseDao<DownloadedInfo>(owner.context);
			PersistAccessRequest<DownloadedInfo> paRequest = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);

			if (fieldValues != null && itemId != null) {
				paRequest.fieldValues = fieldValues;
				paRequest.id = itemId;

				owner.response = pac.updatePersistData(paRequest);
				owner.response.item = item;

			} else {
				paRequest.item = item;
				// With a null item or dbId nothing is written, and a new unsuccessful response is
				// returned.
				if (item != null && item.dbId != null) {
					SdkLog.getLogger().log(Level.FINEST, "UpdateData: DownloadedInfo trying to update, on known object possibly from DB");
					// The base DAO does the write. The same instance is then attached to the
					// response so the caller gets back the object it passed in.
					owner.response = pac.updateData(paRequest);

					owner.response.item = item;

					PersistAccessBaseDao<Entitlement> pac2 = new PersistAccessBaseDao<Entitlement>(owner.context);
					PersistAccessRequest<Entitlement> paRequestN = new PersistAccessRequest<Entitlement>(Entitlement.class);
				} else {
					// Replaces the shared response, so anything stored there by an earlier call is
					// dropped.
					owner.response = new PersistAccessResponse<DownloadedInfo>();
					owner.response.isSuccess = false;
				}
			}
			return owner.response;
		}

	}

}
