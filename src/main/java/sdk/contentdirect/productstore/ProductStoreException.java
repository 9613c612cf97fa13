/*
 * Carries product-store failures as a ContentDirectException tagged with a
 * CDProductStoreExceptionType. It can be wrapped in a DownloadDataProviderException for the
 * download layer.
 */
package sdk.contentdirect.productstore;

import com.cd.sdk.lib.models.download.DownloadDataProviderException;

import com.cd.sdk.lib.models.exceptions.ContentDirectException;

public class ProductStoreException extends ContentDirectException {

    private static final long serialVersionUID = 1L;
    public CDProductStoreExceptionType exceptionType;

    public enum CDProductStoreExceptionType {
        ProductStoreException;
    }

    /**
     * Hands this exception to a new DownloadDataProviderException.
     */
    public DownloadDataProviderException createDownloadDataProviderException() {
        return new DownloadDataProviderException(this);
    }

    public ProductStoreException(Exception exception) {

        super(exception);
        // The wrapping constructor always uses the single enum value.
        this.exceptionType = CDProductStoreExceptionType.ProductStoreException;
    }

    public ProductStoreException(String message, CDProductStoreExceptionType exType) {

        // Sets the inherited message field directly instead of passing it to a superclass
        // constructor.
        this.message = message;
        this.exceptionType = exType;
    }

    @Override
    public String toString() {
        // The exception type's name goes on its own line after the base text.
        String outstr = super.toString() + "\n";
        String exInfoStr = "exceptionType: " + this.exceptionType.name() + "\n";

        return outstr + exInfoStr;
    }

}
