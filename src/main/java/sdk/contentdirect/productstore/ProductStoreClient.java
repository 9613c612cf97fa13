/*
 * Entry point for storing DownloadedInfo records. Persist, retrieve, update and remove each come
 * in two forms. The Async form starts a ProductStoreDaoAccess task and reports through a
 * ProductStoreClientDelegate. The blocking form calls the DAO on the caller's thread and passes
 * its response through checkResponse. Each call builds a new ProductStoreDaoAccess from the stored
 * Context, so the client keeps no other state between calls.
 */
package sdk.contentdirect.productstore;

import android.content.Context;

import com.cd.sdk.lib.models.BaseModel;
import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.contentdirect.common.CommonUtils;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.message.PersistAccessRequest;
import sdk.contentdirect.db.orm.PersistAccessResponse;
import sdk.contentdirect.db.ormclient.ORMSqliteHelper;
import sdk.contentdirect.productstore.delegates.ProductStoreClientDelegate;

public class ProductStoreClient {
    /**
     * Copied from CommonUtils when the class is loaded; public and non-final, so other code can
     * reassign them.
     */
    public static int sdkVersionInt = CommonUtils.SDK_VERSION_INT;
    public static String sdkVersion = CommonUtils.SDK_VERSION;
    private Context context;

    public ProductStoreClient(Context context) {
        this.context = context;
    }

    /**
     * Turns an error response into a throw: a null response raises a new ProductStoreException. A
     * stored exception is rethrown after a cast, so it must be a ProductStoreException or a
     * ClassCastException results.
     */
    private static <T extends BaseModel> PersistAccessResponse<T> checkResponse(PersistAccessResponse<T> response) throws ProductStoreException {

        if (response == null) {
            throw new ProductStoreException("No response was set on delegate!!", ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
        } else if (response.getException() != null) {
            throw (ProductStoreException) response.getException();
        }

        return response;
    }

    //region downloaded info

    //region Create
    public void CreateDownloadedInfo(PersistAccessRequest<DownloadedInfo> request, final ProductStoreClientDelegate<DownloadedInfo> delegate) {
    }
    //endregion

    //region Persist
    public void PersistDownloadedInfoAsync(PersistAccessRequest<DownloadedInfo> request, final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        ProductStoreDaoAccess daoAccess = new ProductStoreDaoAccess(this.context);
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo persist request...");
        // The inner task is created through daoAccess.new so it can read that instance's context;
        // execute returns at once and the delegate is called later.
        daoAccess.new PersistTask(delegate).execute(request);
    }

    public PersistAccessResponse<DownloadedInfo> PersistDownloadedInfo(PersistAccessRequest<DownloadedInfo> request) throws ProductStoreException {
        // Runs the DAO synchronously, so the caller waits for the database and gets a thrown
        // ProductStoreException in place of an errored response.
        return checkResponse(new ProductStoreDaoAccess(this.context).persist(request));
    }
    //endregion

    //region Retrieve
    public void RetrieveDownloadsAsync(PersistAccessRequest<DownloadedInfo> request, final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        ProductStoreDaoAccess daoAccess = new ProductStoreDaoAccess(this.context);
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo retrieve request...");
        // Results arrive on the delegate: first OnCompleteInBackground on the worker thread, then
        // OnRequestCompleted.
        daoAccess.new RetrieveTask(delegate).execute(request);
    }

    public PersistAccessResponse<DownloadedInfo> RetrieveDownloads(PersistAccessRequest<DownloadedInfo> request) throws ProductStoreException {
        // Same synchronous path as PersistDownloadedInfo, using the DAO's retrieveDownloadedInfo.
        return checkResponse(new ProductStoreDaoAccess(this.context).retrieve(request));
    }
    //endregion

    //region Update
    public void UpdateDownloadedInfoAsync(PersistAccessRequest<DownloadedInfo> request, final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        ProductStoreDaoAccess daoAccess = new ProductStoreDaoAccess(this.context);
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo persist request...");
        daoAccess.new UpdateTask(delegate).execute(request);
    }

    public PersistAccessResponse<DownloadedInfo> UpdateDownloadedInfo(PersistAccessRequest<DownloadedInfo> request) throws ProductStoreException {
        // Synchronous counterpart of UpdateDownloadedInfoAsync, passed through checkResponse.
        return checkResponse(new ProductStoreDaoAccess(this.context).update(request));
    }
    //endregion

    //region Delete
    public void RemoveDownloadedInfoAsync(PersistAccessRequest<DownloadedInfo> request, final ProductStoreClientDelegate<DownloadedInfo> delegate) {
        ProductStoreDaoAccess daoAccess = new ProductStoreDaoAccess(this.context);
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo delete request...");
        daoAccess.new DeleteTask(delegate).execute(request);
    }

    public PersistAccessResponse<DownloadedInfo> RemoveDownloadedInfo(PersistAccessRequest<DownloadedInfo> request) throws ProductStoreException {
        // Synchronous delete; an error stored on the response is rethrown by checkResponse.
        return checkResponse(new ProductStoreDaoAccess(this.context).delete(request));
    }
    //endregion

    //endregion

    public boolean deleteDatabase(Context context) {
        // Uses the Context argument, not the one given to the constructor, to get the shared ORM
        // helper.
        return ORMSqliteHelper.getORMSqliteHelperInstance(context).deleteDatabase();
    }

}
