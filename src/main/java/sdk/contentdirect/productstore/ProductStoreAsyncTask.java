/*
 * Base AsyncTask for product-store database work. doInBackground runs the subclass's
 * performRequest on a worker thread for the first request passed to execute. Any exception it
 * throws is wrapped in a ProductStoreException and stored on a new response, so the delegate gets
 * a response object instead. The delegate is told twice: first through OnCompleteInBackground on
 * the worker thread, then through OnRequestCompleted from onPostExecute.
 */
package sdk.contentdirect.productstore;

import android.os.AsyncTask;

import com.cd.sdk.lib.models.BaseModel;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.message.PersistAccessRequest;
import sdk.contentdirect.db.orm.PersistAccessResponse;
import sdk.contentdirect.productstore.delegates.ProductStoreClientDelegate;

abstract class ProductStoreAsyncTask<M extends BaseModel> extends AsyncTask<PersistAccessRequest<M>, Void, PersistAccessResponse<M>> {

    /**
     * Saved in doInBackground so onPostExecute can log the request type; it stays null until
     * doInBackground runs.
     */
    private PersistAccessRequest<M> request;
    private ProductStoreClientDelegate<M> delegate;

    public ProductStoreAsyncTask(ProductStoreClientDelegate<M> delegate) {
        this.delegate = delegate;
    }

    public abstract PersistAccessResponse<M> performRequest(PersistAccessRequest<M> request);

    @Override
    protected PersistAccessResponse<M> doInBackground(PersistAccessRequest<M>... requests) {

        PersistAccessResponse<M> response = null;

        try {
            // Only the first request is used and any others are ignored; an empty array throws
            // inside the try and becomes an error response.
            this.request = requests[0];
            SdkLog.getLogger().log(Level.FINE, "Starting Product store asych dao task for " + this.request.getClass().getSimpleName());
            response = this.performRequest(this.request);

        } catch (Exception ex) {
            // getLocalizedMessage may return null; the original exception is kept on
            // originalException so the cause is not lost.
            ProductStoreException ppEx = new ProductStoreException(ex.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
            ppEx.originalException = ex;
            response = new PersistAccessResponse<M>();
            response.setException(ppEx);
        }

        // Runs on the worker thread before the result is handed to onPostExecute.
        this.delegate.OnCompleteInBackground(response);
        return response;
    }

    @Override
    protected void onPostExecute(PersistAccessResponse<M> response) {

        SdkLog.getLogger().log(Level.FINE, "Product store asych dao task completed for " + this.request.getClass().getSimpleName());
        this.delegate.OnRequestCompleted(response);
    }

}
