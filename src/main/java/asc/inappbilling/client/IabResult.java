/*
 * Pairs a billing response code with a readable message, and only code 0 counts as success.
 */
package asc.inappbilling.client;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message becomes the code's description alone; otherwise the description
        // is appended, e.g. "Timeout" becomes "Timeout (response: " + description + ")".
        if (message == null || message.trim().length() == 0) {
            mMessage = InAppBillingClient.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + InAppBillingClient.getResponseDesc(response) + ")";
        }
    }
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
