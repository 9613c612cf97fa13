package sdk.contentdirect.common.utilities;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Checks and closes HTTP connections.
 */
public class HTTPResponseHelper {

    /**
     * Throws for any answer other than 200 (OK) or 206 (partial content).
     */
    public static void validateHttpResponseCode(int responseCode) throws IOException {
        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("Unexpected HTTP response code: " + responseCode);
        }
    }

    public static void closeHTTPConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
