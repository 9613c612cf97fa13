package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener;
import com.obmelia.drmagent.v2.internal.manifest.TextEncoding;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods and classes used by the DRM Agent library.
 */
public final class DRMUtilities
{
    public static boolean initialized = false;
    public static boolean enabled = false;
    public static boolean verbose = false;
    public static ConnectionOpener.ProxyDetails callback = null;
    public static DRMAgentConfiguration configuration = null;
    public static HTTPConnectionHelper httpHelper = null;
    public static MediaPlayerType session = null;
    public static ConnectionOpener configStore = null;
    public static String appDataDir = null;

    public static final String DEFAULT_USER_AGENT = "ObmeLia/" + Version.AGENT_VERSION + " (DRM Fusion Agent for Android)";

    public static int connectTimeout = 15;
    public static int readTimeout = 15;

    public static Pattern NO_SPACE_PATTERN = Pattern.compile(".*(ENOSPC|No space left on device).*");

    static final Pattern KEY_PATTERN = Pattern.compile("[A-Z0-9]+[A-Z.-]+");

    // per-thread cache of message digests, keyed by algorithm name
    private static ThreadLocal digestCache = new ThreadLocal() {
        // Each thread gets its own empty map on its first get().
        protected final Object initialValue() {
            return new HashMap<String, MessageDigest>();
        }
    };

    private final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    protected static void logNative(int level, String tag, String message) {
        DRMAgentLogger.storeNativeLogEvent(level, tag, message);
    }

    /**
     * Check that a parameter value is not null, throws a {@link NullPointerException} with name parameter in message.
     */
    public static void checkNotNull(String name, Object value)
    {
        if (value == null)
            throw new NullPointerException(name);
    }

    /**
     * Check that code is not run in the main thread - throws a {@link DRMAgentException} when executed in the main thread.
     */
    public static void checkNotMainThread() {
        // A thread without a Looper has a null myLooper and passes this check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new DRMAgentException("This method should not be called in the main thread",
                    DRMError.DRM_INVALID_OPERATION);
        }
    }

    /**
     * Return the User-Agent to use in all network requests: the configured one if set, the default otherwise.
     *
     * @return the User-Agent to use in all network requests.
     */
    public static String getUserAgent() {
        String userAgent = null;
        if (DRMUtilities.configuration != null) {
            userAgent = DRMUtilities.configuration.getUserAgent();
        }

        // A configuration without its own User-Agent also falls back to the default.
        if (userAgent == null) {
            userAgent = DRMUtilities.DEFAULT_USER_AGENT;
        }

        return userAgent;
    }

    public static String md5Hex(byte[] input)
    {
        return toHex(md5Digest(input, input.length));
    }

    private static byte[] md5Digest(byte[] input, int length)
    {
        byte[] digestBytes = null;

        try {
            // MessageDigest is not thread-safe, so each thread keeps its own instance. digest()
            // below resets it for the next call.
            MessageDigest md = (MessageDigest) ((Map) digestCache.get()).get("MD5");
            if (md == null) {
                md = MessageDigest.getInstance("MD5");
                ((Map) digestCache.get()).put("MD5", md);
            }

            md.update(input, 0, length);
            digestBytes = md.digest();
        }
        catch (Exception e) {
            // Any failure, including an unavailable algorithm, is reported as an IO_ERROR
            // DRMAgentException.
            throw new DRMAgentException(e.getMessage(), DRMError.IO_ERROR);
        }

        return digestBytes;
    }

    public static String toHex(byte[] bytes)
    {
        char[] hex = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            int idx = i * 2;
            // Each byte becomes two lowercase digits, high nibble first: 0xAF gives "af". An empty
            // array gives an empty string.
            hex[idx] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
            hex[idx + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    /**
     * Tries to resolve the application data directory. We'll use Java reflection and attempt to read the <b>dataDir</b>
     * field in the <b>android.content.pm.ApplicationInfo</b> class. If not found, we'll resort to our context's file
     * directory and use its parent. If we can't find anything after all this, a {@link DRMAgentException} is thrown.
     * The result is cached.
     *
     * @param context our caller's context.
     *
     * @return the application directory, with a trailing slash.
     */
    public static String resolveAppDataDir(Context context)
    {
        String dataDir = null;
        // Only a successful result is cached; failures throw and are retried on the next call.
        if (appDataDir != null) return appDataDir;

        // first try using reflection to get the dataDir field in the ApplicationInfo object
        try {
            dataDir = (String)ApplicationInfo.class.getField("dataDir").get(context.getApplicationInfo());
            DRMAgentLogger.d("DRMUtilities", "Found application directory in the application info: " + dataDir);
        }
        catch (Exception e) {
            DRMAgentLogger.w("DRMUtilities", "Error evaluating application directory from application info, will try good old way");
        	// Fallback: the parent of the files directory is taken as the data directory.
        	File fileDir = context.getFilesDir();
        	if (fileDir != null) {
        		DRMAgentLogger.d("DRMUtilities", "Application directory in context: " + fileDir.getAbsolutePath());
        		dataDir = fileDir.getParent();
        	}
        }

        if (dataDir == null) {
            DRMAgentLogger.e("DRMUtilities", "Unable to resolve application data directory");
            throw new DRMAgentException("Unable to resolve application data directory",
                    DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);

        }

        File f = new File(dataDir);
        // check if the file exists
        if (!f.exists()) {
            throw new DRMAgentException("Application data directory not found: " + dataDir,
                    DRMError.IO_FILE_NOT_FOUND);
        }

        // check if directory can be read
        if (!f.canRead()) {
            throw new DRMAgentException("Application data directory can not be read: " + dataDir,
                    DRMError.IO_FILE_ACCESS_DENIED);
        }

        // The cached path always ends in '/', so callers may append file names directly.
        if (!dataDir.endsWith("/")) {
            dataDir += "/";
        }

        DRMAgentLogger.d("DRMUtilities", "Application data directory resolved and verified to: " + dataDir);
        appDataDir = dataDir;
        return dataDir;
    }

    // Add the Akamai specific pragma to the request if requested by the configuration
    public static void addAkamaiPragma(HttpURLConnection connection)
    {
        if ((boolean)NativePlayerConfig.getValue(NativePlayerConfig.Flags.Akamai.DEBUG_HEADERS)) {
            connection.addRequestProperty("Pragma",
                    "akamai-x-cache-on, akamai-x-cache-remote-on, akamai-x-check-cacheable, akamai-x-get-cache-key," +
                    " akamai-x-get-extracted-values, akamai-x-get-nonces, akamai-x-get-ssl-client-session-id," +
                    " akamai-x-get-true-cache-key, akamai-x-serial-no");
        }
    }

    // Log Akamai-specific debugging information
    public static void logAkamaiInfo(HttpURLConnection connection)
    {
        // Does nothing unless debug logging and the Akamai debug-headers flag are both on. Only
        // headers present in the response are logged.
        if (!DRMAgentLogger.isLoggableD() || !(boolean)NativePlayerConfig.getValue(NativePlayerConfig.Flags.Akamai.DEBUG_HEADERS)) return;
        DRMAgentLogger.d("DRMUtilities", "Akamai Server Info");
        String info;

        info = connection.getHeaderField("X-Cache");
        if (info != null) DRMAgentLogger.d("DRMUtilities", "  X-Cache:                  " + info);

        info = connection.getHeaderField("X-Cache-Key");
        if (info != null) DRMAgentLogger.d("DRMUtilities", "  X-Cache-Key:              " + info);

        info = connection.getHeaderField("X-True-Cache-Key");
        if (info != null) DRMAgentLogger.d("DRMUtilities", "  X-True-Cache-Key:         " + info);

        info = connection.getHeaderField("X-Check-Cacheable");
        if (info != null) DRMAgentLogger.d("DRMUtilities", "  X-Check-Cacheable:        " + info);

        info = connection.getHeaderField("X-Akamai-Session-Info");
        if (info != null) DRMAgentLogger.d("DRMUtilities", "  X-Akamai-Session-Info:    " + info);

        info = connection.getHeaderField("X-Serial");
        if (info != null) DRMAgentLogger.d("DRMUtilities", "  X-Serial:                 " + info);
    }

    /**
     * Tries to resolve the application native library directory. We'll use Java reflection and attempt to read first
     * the <b>nativeLibraryDir</b> field in the <b>android.content.pm.ApplicationInfo</b> class. If not found, we'll
     * resort to <b>dataDir</b>/lib, and finally to the "lib" directory below the resolved application data directory.
     * If no readable directory is found, a {@link DRMAgentException} is thrown.
     *
     * @param context our caller's context.
     *
     * @return the native library directory, with a trailing slash.
     */
    public static String resolveNativeLibDir(Context context)
    {
        String libDir = null;
        ApplicationInfo appInfo;

        appInfo = context.getApplicationInfo();

        // first try using reflection to get the nativeLibraryDir field in the ApplicationInfo object
        try {
            libDir = (String)ApplicationInfo.class.getField("nativeLibraryDir").get(appInfo);
            // Each candidate is validated inside its try, so a missing or unreadable directory
            // falls through to the next fallback instead of being returned.
            validateLibDir(libDir);
            DRMAgentLogger.d("DRMUtilities", "Found native library directory (nativeLibraryDir) in the application info: " + libDir);
        }
        catch (Exception e1) {
            // try to read from dataDir instead
            try {
                libDir = (String)ApplicationInfo.class.getField("dataDir").get(appInfo);
                libDir += "/lib";
                DRMAgentLogger.d("DRMUtilities", "Found native library directory (dataDir) in the application info: " + libDir);
                validateLibDir(libDir);
            }
            catch (Exception e2) {
                DRMAgentLogger.d("DRMUtilities", "Error evaluating directory from application info, will try good old way");
                // getting there is a simple matter of adding "/lib" to the resolved data dir
                libDir = null;
                // Last resort; this throws by itself if the data directory cannot be resolved.
                String dataDir = resolveAppDataDir(context);
                if ((dataDir != null) && !TextUtils.isEmpty(dataDir)) {
                    libDir = dataDir + "/lib";
                    validateLibDir(libDir);
                    DRMAgentLogger.d("DRMUtilities", "Found native library directory good old way: " + libDir);
                }
            }
        }

        // Checks whichever candidate survived, and throws for null before endsWith below is
        // reached.
        validateLibDir(libDir);
        DRMAgentLogger.d("DRMUtilities", "Found and validated native library directory: " + libDir);
        // return the native library directory to our caller with a trailing slash
        return libDir + (libDir.endsWith("/") ? "" : "/");
    }

    /*
     * Validates that the native library directory is set, exists and can be read.
     *
     * @param path the directory to check.
     */
    private static void validateLibDir(String path)
    {
        if (path == null) {
            DRMAgentLogger.e("DRMUtilities", "Could not resolve a good native library directory");
            throw new DRMAgentException("Could not resolve a good native library directory",
                    DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);

        }

        File f = new File(path);
        if (!f.exists()) {
            DRMAgentLogger.e("DRMUtilities", "Native library directory does not exists: " + path);
            throw new DRMAgentException("Specified native library directory does not exist: " + path,
                    DRMError.IO_FILE_NOT_FOUND);
        }
        if (!f.canRead()) {
            DRMAgentLogger.e("DRMUtilities", "Native library directory can not be reaed: " + path);
            throw new DRMAgentException("Specified native library directory can not be read: " + path,
                    DRMError.IO_FILE_ACCESS_DENIED);
        }
    }

    public static Throwable findDRMAgentException(Throwable t)
    {
        // Walks the cause chain from t itself outward and returns the first DRMAgentException, or
        // null if there is none or t is null.
        while (t != null) {
            if (t instanceof DRMAgentException)
                return t;
            t = t.getCause();
        }

        return null;
    }

    public static byte[] longToBytes(long value, int outlength)
    {
        // Only lengths up to 8, the size of a long, are accepted.
        if (outlength > 8)
            throw new IllegalArgumentException("Argument length is to long: " + outlength);

        byte[] bytes = new byte[outlength];
        // Fills from the end, so the result is big-endian and keeps only the low outlength bytes:
        // value 0x01020304 with outlength 2 gives {0x03, 0x04}.
        for (int i = outlength - 1, j = 0; i >= 0; i--, j += 8) {
            bytes[i] = (byte) (value >> j);
        }
        return bytes;
    }

    public static void reverseBytes(byte[] bytes)
    {
        int size = bytes.length;
        for (int i = 0; i < bytes.length / 2; i++) {
            byte tmp = bytes[size - i - 1];
            bytes[size - i - 1] = bytes[i];
            bytes[i] = tmp;
        }
    }

    public static void writeShort(OutputStream out, int value) throws IOException
    {
        byte[] bytes = longToBytes(value, 2);
        // Reversing the big-endian bytes writes the value little-endian: 0x1234 is written as
        // 0x34, 0x12.
        reverseBytes(bytes);
        out.write(bytes);
    }

    public static void writeInt(OutputStream out, int value) throws IOException
    {
        byte[] bytes = longToBytes(value, 4);
        // Little-endian as in writeShort: 1 is written as 01 00 00 00.
        reverseBytes(bytes);
        out.write(bytes);
    }

    public static long bytesToLong(byte[] bytes)
    {
        return readLittleEndian(bytes);
    }

    public static int bytesToInt(byte[] bytes)
    {
        // Only the low 32 bits of the result are kept.
        return (int)readLittleEndian(bytes);
    }

    private static long readLittleEndian(byte[] input)
    {
        int pos = 0;
        long value = 0;
        for (int i = input.length - 1; i >= 0; i--) {
            // The last byte is the least significant: {0x01, 0x02} gives 0x0102 = 258. Masking
            // with 0xFF stops negative bytes from sign-extending.
            value += ((long) input[i] & 0xFF) << pos;
            pos += 8;
        }
        return value;
    }

    public static byte[] hexToBytes(String hex) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int i = 0; i < hex.length() - 1; i++)
        {
            // charAt(i++) reads the first digit and advances i, and the loop's i++ then moves past
            // the second. Each pass therefore consumes one pair: "0a1f" gives {0x0a, 0x1f}.
            out.write(Integer.parseInt("" + hex.charAt(i++) + hex.charAt(i), 16));
        }

        return out.toByteArray();
    }

    public static List<String[]> parseHeaders(String headerString)
    {
        List<String[]> headers = new ArrayList<String[]>();

        if (headerString != null)
        {
            Pattern statusLinePattern = Pattern.compile("^(POST|GET|HEAD) .* HTTP/1.[012]$");

            // Lines are split on CRLF only. Blank lines and POST, GET or HEAD request lines are
            // skipped, and every other line must contain a colon.
            for (String header : headerString.split("\r\n"))
            {
                if (!header.trim().equals("") && !statusLinePattern.matcher(header).matches())
                {
                    // Splits at the first colon only, so "Host: a:8080" gives name "Host" and
                    // value "a:8080". Order and duplicates are kept.
                    int separatorPos = header.indexOf(":");
                    String name = header.substring(0, separatorPos).trim();
                    String value = header.substring(separatorPos + 1).trim();
                    DRMAgentLogger.v("DRMUtilities", "Found header: " + name + " = " + value);

                    headers.add(new String[] {name, value});
                }
            }
        }

        return headers;
    }

    /**
     * Helper utility to delete a directory and all of its contents. The top directory will not be deleted.
     *
     * @param directory the directory from which we should delete all the contents.
     */
    public static void clearDirectory(File directory)
    {
        if (!directory.exists()) {
            throw new DRMAgentException("Input directory " + directory.getAbsolutePath() + " does not exist, check your logic?",
                    DRMError.INVALID_STATE);
        }
        if (!directory.isDirectory()) {
            throw new DRMAgentException("Input directory " + directory.getAbsolutePath() + " is not a directory, can not delete",
                    DRMError.INVALID_STATE);
        }

        // listFiles returns null on an I/O error; nothing is then deleted and no error is raised.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    private static boolean deleteRecursively(File file)
    {
        if (file.exists()) {
            // recurse to delete all sub-directories and their files first
            if (file.isDirectory()) {
                // Children go first because File.delete fails on a non-empty directory.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }

            // okay now always delete the element itself whether it's an empty directory or a file
            DRMAgentLogger.v("DRMUtilities", "Deleting file: %s", file.getAbsolutePath());
            boolean deleted = file.delete();
            if (!deleted) {
                DRMAgentLogger.v("DRMUtilities", "Could not delete %s, will mark as delete on exit", file.getAbsolutePath());
                // Failures are not reported to the caller; the file is deleted again when the VM
                // exits normally.
                file.deleteOnExit();
            }
            else {
                return true;
            }
        }

        return false;
    }

    public static String detectXmlCharset(byte[] data)
    {
        TextEncoding enc = TextEncoding.detect(data);
        Xml.Encoding encoding;

        switch (enc) {
            // Both byte orders map to the single name "UTF-16".
            case UTF16_BE:
            case UTF16_LE:
                encoding = Xml.Encoding.UTF_16;
                break;

            case UTF8:
                encoding = Xml.Encoding.UTF_8;
                break;

            // Data without a detected encoding is parsed as UTF-8.
            case NONE:
                encoding = Xml.Encoding.UTF_8;
                break;

            default:
                // nothing matched, assume US-ASCII
                encoding = Xml.Encoding.US_ASCII;
                break;
        }

        DRMAgentLogger.d("DRMUtilities", "Detected encoding: " + encoding);

        // now map the detected character encoding to those used by the XML parser
        String charset;
        switch (encoding) {
            case ISO_8859_1:
                charset = "ISO-8859-1";
                break;
            case US_ASCII:
                charset = "US-ASCII";
                break;
            case UTF_16:
                charset = "UTF-16";
                break;
            case UTF_8:
                charset = "UTF-8";
                break;
            default:
                DRMAgentLogger.w("DRMUtilities", "Unhandled encoding, will default to UTF8");
                charset = "UTF-8";
        }

        return charset;
    }

    /**
     * @return the current {@link MediaPlayerType} object, {@code null} if not set.
     */
    public static MediaPlayerType getSession ()
    {
        return session;
    }

    /**
     * Check if an IOException relates to the lack of disk space.
     * @param ioException an IOException
     */
    public static boolean isNoSpaceError ( IOException ioException )
    {
        String exceptionMessage = ioException.getMessage();
        boolean result = false;
        if ( exceptionMessage != null )
        {
            Matcher matcher = NO_SPACE_PATTERN.matcher ( exceptionMessage );
            // matches() needs the whole message to match, hence the leading and trailing .* in the
            // pattern.
            result = matcher.matches();
        }
        return result;
    }

    public static boolean isHttpUri(URI uri)
    {
        // The scheme comparison is case-sensitive, and a URI without a scheme gives false.
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    public static void validateDeviceProperties(Map<String, Object> properties) {
        // Throws on the first bad entry met in the map's iteration order.
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            String key = property.getKey();
            String keyUpper = key.toUpperCase();

            // Keys are uppercased first, so case does not matter. A key needs at least two
            // characters and must end with a letter, '.' or '-': "device.id" passes, "A1" fails.
            if (!KEY_PATTERN.matcher(keyUpper).matches()) {
                throw new DRMAgentException("Invalid device properties key '" + key + "'", DRMError.INVALID_CONFIGURATION_PARAMETER);
            }

            if (property.getValue() == null) {
                throw new DRMAgentException("Invalid null device properties value for key '" + key + "'", DRMError.INVALID_CONFIGURATION_PARAMETER);
            }
        }
    }

    public static void closeQuietly(HttpURLConnection conn, InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        }
        catch (InterruptedIOException e) {
            Thread.currentThread().interrupt();
            String message = "Interrupted while closing request objects: " + e.getMessage();
            DRMAgentLogger.w("DRMUtilities", message, e);
            throw new DRMAgentException(message, DRMError.INTERRUPTED);
        }
        catch (IOException e) {
            String message = "Error while closing request objects: " + e.getMessage();
            DRMAgentLogger.w("DRMUtilities", message, e);
        }

        if (conn != null) {
            conn.disconnect();
        }
    }

    public static String formatByteSize(long size)
    {
        String output = "0";
        if (size > 0) {
            String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
            // Picks the largest 1024-based unit not above size: 1536 gives index 1, so 1536/1024
            // is shown as "1.5 KB". Zero and negative sizes give "0".
            int unitIndex = (int) (Math.log10(size)/Math.log10(1024));
            NumberFormat format = new DecimalFormat("#,##0.#");
            output = format.format(size/Math.pow(1024, unitIndex)) + " " + units[unitIndex];
        }

        return output;
    }

    /**
     * ByteArrayOutputStream that returns its internal buffer on {@link #toByteArray()} when the buffer is the
     * exact expected size, and throws an {@link IllegalStateException} otherwise.
     */
    public static final class ExactByteArrayStream extends ByteArrayOutputStream
    {
        private int size;

        /**
         * Sole constructor.
         *
         * @param size buffer size to use.
         */
        public ExactByteArrayStream(int size)
        {
            super(size);

            this.size = size;
        }

        public final synchronized byte[] toByteArray()
        {
            if (buf.length != size) throw new IllegalStateException("Buffer is not the exact size you'd expected");
            // Returns the internal buffer itself, not a copy, so later writes show through. The
            // check is on capacity, not on count. Writing past size makes the parent grow buf, and
            // then this throws. Writing fewer bytes returns the unwritten tail as zeros.
            return buf;
        }
    }

}
