package sdk.contentdirect.db.orm;

import com.cd.sdk.lib.models.BaseModel;
import com.cd.sdk.lib.models.download.DownloadDataProviderResponse;

import java.util.List;

/**
 * What a download database operation gave back: one item, a list, the row id an insert
 * generated, whether a delete removed everything asked, or the exception it failed with.
 */
public class PersistAccessResponse<T extends BaseModel> {

	public T item;
	public List<T> itemList;
	public int id;
	public boolean isSuccess;

	private Exception exception;

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public DownloadDataProviderResponse createDownloadDataProviderResponse() {
		DownloadDataProviderResponse response = new DownloadDataProviderResponse();
		response.itemList = itemList;
		return response;
	}
}
