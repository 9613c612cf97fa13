package com.evtetec.disneylife.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the JSON of downloaded items in the app's private files ("offline/<id>.json") so that the
 * downloads can be shown and played without a connection.
 */
public class OfflineContentHelper {

    private static final String OFFLINE_FOLDER = "offline";

    private static File getFile(Context context, String videoId) {
        return new File(new File(context.getFilesDir(), OFFLINE_FOLDER), videoId + ".json");
    }

    public static void saveOfflineContent(Context context, String videoId, String content) {
        File file = getFile(context, videoId);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            file.delete();
        }
    }

    /** The stored content, or null when nothing is stored for this id. */
    public static String loadOfflineContent(Context context, String videoId) {
        File file = getFile(context, videoId);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
