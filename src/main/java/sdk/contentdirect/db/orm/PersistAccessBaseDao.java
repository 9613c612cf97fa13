package sdk.contentdirect.db.orm;

import android.content.Context;

import com.cd.sdk.lib.models.BaseModel;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.message.PersistAccessRequest;
import sdk.contentdirect.db.ormclient.ORMSqliteHelper;

/**
 * Generic DAO front end: every operation resolves its DAO from request.ClassName through the
 * single shared helper, so all model types use one database connection.
 */
public class PersistAccessBaseDao<T extends BaseModel> implements PersistAccessInterface<T>{
		
	private String TAG = getClass().getSimpleName();
	
	protected ORMSqliteHelper sqliteHelper;
	
	public PersistAccessBaseDao(Context ctx){
		// Every instance receives the same helper, whichever context is passed.
		sqliteHelper = ORMSqliteHelper.getORMSqliteHelperInstance(ctx);
	}
	
	@Override
	public PersistAccessResponse<T> persistData(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
				
        // item takes precedence over list; when both are null nothing is written and the response
        // is returned unchanged.
        if(request.item != null){
        	// Adds the item to DB
        	dao.create(request.item);
        	response.id = dao.extractId(request.item);
        }else if(request.list != null){
        	// Adds the list to DB
        	for (T modelClass : request.list) {
        		dao.create(modelClass);
			}        	
        }
		
		return response;
	}
	
	@Override
	public PersistAccessResponse<T> updateData(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
				
        // Same precedence as persistData: item first, then list, otherwise no change.
        if(request.item != null){
        	// Updates the item in DB
        	dao.update(request.item);
        }else if(request.list != null){
        	// Updates the list in DB
        	for (T modelClass : request.list) {
        		dao.update(modelClass);
			}
        }
		
		return response;
	}
	
	/**
	 * Refresh the given entities from their rows in the database.
	 * Any field values in the objects will be over-written by this "refresh".
	 */
	public PersistAccessResponse<T> refresh(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
				
        // Rows are read back over the passed objects in place, so unsaved field changes on them
        // are lost.
        if(request.item != null){
        	// Calls refresh() on the item
        	dao.refresh(request.item);
        }else if(request.list != null){
        	// Calls refresh() on the list
        	for (T modelClass : request.list) {
        		dao.refresh(modelClass);
			}
        }
		
		return response;
	}

	@Override
	public PersistAccessResponse<T> updatePersistData(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
		
		// Use an update builder to update the selected column for the supplied id.
		if (request.fieldValues != null && request.id != null) {
			// The request is for updating the selected column for the supplied id.
			UpdateBuilder<T, Integer> builder = dao.updateBuilder();
	        Iterator<Map.Entry<String, Object>> iterator = request.fieldValues.entrySet().iterator();
	        
	        try {
				while (iterator.hasNext()) {
					Map.Entry<String, Object> values = iterator.next();
					builder.updateColumnValue(values.getKey(), values.getValue());
				}
				
				builder.where().eq("dbid", request.id);
				builder.update();
			} catch (SQLException e) {
				// The failure is logged and rethrown unchecked, as the DAO calls below do.
				SdkLog.getLogger().log(Level.SEVERE, "", e);
				throw new RuntimeException(e);
			}
		} else if (request.item != null) {
			// Updates the full item passed explicitly
			dao.update(request.item);
        }else if(request.list != null){
        	// Updates the list in DB
        	for (T modelClass : request.list) {
        		dao.update(modelClass);
			}
        }
		
		return response;
	}

	@Override
	public PersistAccessResponse<T> retrievePersistData(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
		
        // A null id means all rows. The list is wrapped for synchronized access because callers
        // may share it across threads.
        if(request.id == null){
        	// Query all rows from database
			response.itemList = Collections.synchronizedList(dao.queryForAll());
        }else{
        	// Get single row from database using explicit id
			response.item = dao.queryForId(request.id);
        }
		
		return response;
	}

	@Override
	public PersistAccessResponse<T> retrievePersistDataWithClause(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
		
        // With null fieldValues, itemList is not set at all.
        if(request.fieldValues != null){
        	// Get data from database using a map of field: value entries
        	response.itemList = Collections.synchronizedList(dao.queryForFieldValues(request.fieldValues));
        }
		
		return response;
	}
	
	@Override
	public PersistAccessResponse<T> retrievePersistDataByQueryBuilder(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
		
		return response;
	}

	@Override
	public PersistAccessResponse<T> retrievePersistDataOrderBy(PersistAccessRequest<T> request) throws SQLException {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
		
        if(request.orderBy != null){
        	// Get data from database ordered case-insensitively
        	QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        	// orderBy goes in as raw SQL with no escaping, so it must be a valid ORDER BY
        	// expression. NOCASE makes "b" and "B" sort together. Unlike the other queries, this
        	// list is not wrapped, and SQLException reaches the caller.
        	response.itemList = queryBuilder.orderByRaw(request.orderBy + " COLLATE NOCASE").query();
        }
		
		return response;
	}

	@Override
	public PersistAccessResponse<T> deletePersistData(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
		
		boolean done = true;
		
        if(request.item != null){
        	// Delete data from database using item
    		if(dao.delete(request.item) != 1){
    			// Operation was NOT successful!
    			done = false;
    		}
        }else if(request.list != null){
        	// Delete data from database using list; an empty list counts as a failure
    		if(request.list.isEmpty() || dao.delete(request.list) != request.list.size()){
    	        // Operation was NOT successful!
    	        done = false;
    		}
        } else {
			// Request to clear the complete table
			try {
				sqliteHelper.cleanTable(request.ClassName);
			} catch (SQLException e) {
				done = false;
				SdkLog.getLogger().log(Level.SEVERE, "", e);
			}
		}
		
		response.isSuccess = done;
		
		return response;
	}

	public ForeignCollection<?> getForeignCollection(PersistAccessRequest<T> request, 
			String fieldName) {
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
		
		// The collection is empty and not yet tied to a stored parent.
		return dao.getEmptyForeignCollection(fieldName);
	}

	@Override
	public PersistAccessResponse<T> checkIfItemExistsWithClause(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		
		RuntimeExceptionDao<T, Integer> dao = sqliteHelper.getDataDao(request.ClassName);
		
        if(request.fieldValues != null){
        	// Check if the item exists using a map of field: value entries
        	List<T> dbList = dao.queryForFieldValues(request.fieldValues);
        	// The first match becomes item, all matches go to itemList. With no match both stay
        	// unset.
        	if(dbList != null && ! dbList.isEmpty()){
        		response.item = dbList.get(0);
        		response.itemList = dbList;
        	}
        }
		
		return response;
	}

}
