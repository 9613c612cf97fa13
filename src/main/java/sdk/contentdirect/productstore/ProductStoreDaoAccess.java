/*
 * Links the product-store client to PersistAccessDownloadedInfoDao for DownloadedInfo records.
 * Four synchronous methods each build a new DAO with the stored Context and return its response as
 * is. Four inner tasks do the same operations in performRequest, so ProductStoreAsyncTask runs
 * them on a worker thread and handles exceptions and delegate callbacks. The tasks are non-static
 * inner classes, so they are created through an existing instance and read its context.
 */
package sdk.contentdirect.productstore;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.dao.PersistAccessDownloadedInfoDao;
import sdk.contentdirect.db.message.PersistAccessRequest;
import sdk.contentdirect.db.orm.PersistAccessResponse;
import sdk.contentdirect.productstore.delegates.ProductStoreClientDelegate;

/* access for downloads persistence */
class ProductStoreDaoAccess {

    /**
     * Set once in the constructor and used to build every DAO, both here and in the inner tasks.
     */
    private Context context;

    public ProductStoreDaoAccess(Context ctx) {
        String className = ProductStoreDaoAccess.class.getSimpleName();
        this.context = ctx;
    }

    /**
     * Unlike the tasks, this method does not catch exceptions thrown by the DAO; they reach the
     * caller.
     */
    public final PersistAccessResponse<DownloadedInfo> persist(PersistAccessRequest<DownloadedInfo> request) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo persist request...");
        return new PersistAccessDownloadedInfoDao(this.context).persistData(request);
    }

    /**
     * Delegates to updatePersistData on a new DAO; error handling is left to the caller, as in
     * persist.
     */
    public final PersistAccessResponse<DownloadedInfo> update(PersistAccessRequest<DownloadedInfo> request) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo updaterequest...");
        return new PersistAccessDownloadedInfoDao(this.context).updatePersistData(request);
    }

    /**
     * Returns whatever retrieveDownloadedInfo gives back; any stored exception is checked by the
     * caller.
     */
    public final PersistAccessResponse<DownloadedInfo> retrieve(PersistAccessRequest<DownloadedInfo> request) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo retrieve request...");
        return new PersistAccessDownloadedInfoDao(this.context).retrieveDownloadedInfo(request);
    }

    /**
     * Delegates to deletePersistData; like the other synchronous methods it builds a fresh DAO per
     * call.
     */
    public final PersistAccessResponse<DownloadedInfo> delete(PersistAccessRequest<DownloadedInfo> request) {
        SdkLog.getLogger().log(Level.FINE, "Sending DownloadedInfo delete request...");
        return new PersistAccessDownloadedInfoDao(this.context).deletePersistData(request);
    }

    /* downloaded info tasks */
    final class PersistTask extends ProductStoreAsyncTask<DownloadedInfo> {
        /**
         * The delegate is handed to ProductStoreAsyncTask, which calls it once persistData has
         * finished.
         */
        public PersistTask(ProductStoreClientDelegate<DownloadedInfo> delegate) {
            super(delegate);
        }

        @Override
        public final PersistAccessResponse<DownloadedInfo> performRequest(PersistAccessRequest<DownloadedInfo> request) {
            // context is the enclosing ProductStoreDaoAccess field, reached through the implicit
            // outer-instance reference.
            return new PersistAccessDownloadedInfoDao(context).persistData(request);
        }
    }

    final class RetrieveTask extends ProductStoreAsyncTask<DownloadedInfo> {
        public RetrieveTask(ProductStoreClientDelegate<DownloadedInfo> delegate) {
            super(delegate);
        }

        @Override
        public final PersistAccessResponse<DownloadedInfo> performRequest(PersistAccessRequest<DownloadedInfo> request) {
            // Called by doInBackground on the worker thread; its return value becomes the
            // delegate's response.
            return new PersistAccessDownloadedInfoDao(context).retrieveDownloadedInfo(request);
        }
    }

    final class UpdateTask extends ProductStoreAsyncTask<DownloadedInfo> {
        public UpdateTask(ProductStoreClientDelegate<DownloadedInfo> delegate) {
            super(delegate);
        }

        @Override
        public final PersistAccessResponse<DownloadedInfo> performRequest(PersistAccessRequest<DownloadedInfo> request) {
            // Exceptions thrown here are caught by ProductStoreAsyncTask and stored on a new
            // response.
            return new PersistAccessDownloadedInfoDao(context).updatePersistData(request);
        }
    }

    final class DeleteTask extends ProductStoreAsyncTask<DownloadedInfo> {
        public DeleteTask(ProductStoreClientDelegate<DownloadedInfo> delegate) {
            super(delegate);
        }

        @Override
        public final PersistAccessResponse<DownloadedInfo> performRequest(PersistAccessRequest<DownloadedInfo> request) {
            // Same worker-thread path as the other tasks, with deletePersistData as the operation.
            return new PersistAccessDownloadedInfoDao(context).deletePersistData(request);
        }
    }
}
