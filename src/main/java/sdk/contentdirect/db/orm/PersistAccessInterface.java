/*
 * Each operation takes a PersistAccessRequest that names the model type and what to act on, and
 * returns a PersistAccessResponse. Only retrievePersistDataOrderBy declares a checked
 * SQLException.
 */
package sdk.contentdirect.db.orm;

import com.cd.sdk.lib.models.BaseModel;

import java.sql.SQLException;

import sdk.contentdirect.db.message.PersistAccessRequest;

/**
 * The operations a DAO of the download database offers for one model type.
 */
public interface PersistAccessInterface<T extends BaseModel> {

	PersistAccessResponse<T> persistData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> updateData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> updatePersistData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> retrievePersistData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> retrievePersistDataWithClause(PersistAccessRequest<T> request);

	/**
	 * Reads with whatever query the request's buildQuery adds to its shared query builder.
	 */
	PersistAccessResponse<T> retrievePersistDataByQueryBuilder(PersistAccessRequest<T> request);

	PersistAccessResponse<T> retrievePersistDataOrderBy(PersistAccessRequest<T> request) throws SQLException;

	PersistAccessResponse<T> deletePersistData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> checkIfItemExistsWithClause(PersistAccessRequest<T> request);
}
