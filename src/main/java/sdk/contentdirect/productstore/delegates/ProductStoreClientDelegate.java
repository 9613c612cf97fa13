package sdk.contentdirect.productstore.delegates;

import com.cd.sdk.lib.models.BaseModel;

import sdk.contentdirect.db.orm.PersistAccessResponse;
import sdk.contentdirect.productstore.ProductStoreException;

/**
 * Receives the outcome of an asynchronous product store request. OnCompleteInBackground runs on
 * the worker thread; OnRequestCompleted then runs on the caller's thread and reports the response
 * as a success, or its exception as an error.
 */
public abstract class ProductStoreClientDelegate<M extends BaseModel> {

	public abstract void OnRequestSuccessful(PersistAccessResponse<M> response);

	public abstract void OnRequestError(ProductStoreException exception);

	public void OnCompleteInBackground(PersistAccessResponse<M> response) {
	}

	public void OnRequestCompleted(PersistAccessResponse<M> response) {
		if (response == null) {
			OnRequestError(new ProductStoreException("No response was set on delegate!!", ProductStoreException.CDProductStoreExceptionType.ProductStoreException));
		} else if (response.getException() != null) {
			Exception exception = response.getException();
			OnRequestError(exception instanceof ProductStoreException ? (ProductStoreException) exception : new ProductStoreException(exception));
		} else {
			OnRequestSuccessful(response);
		}
	}
}
