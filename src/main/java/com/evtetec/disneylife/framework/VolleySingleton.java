package com.evtetec.disneylife.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evtetec.disneylife.managers.HorizonAppBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's one Volley request queue and its image loaders: one with a memory cache for the
 * screens, and one for the downloads whose images are also kept in the app's files, so that they
 * show without a connection until the download is deleted.
 */
public class VolleySingleton {

    private static VolleySingleton _instance;

    private final RequestQueue _requestQueue;
    private final ImageLoader _imageLoader;
    private final DownloadImageLoader _downloadImageLoader;

    private VolleySingleton(Context context) {
        _requestQueue = Volley.newRequestQueue(context);
        _imageLoader = new ImageLoader(_requestQueue, new MemoryCache());
        _downloadImageLoader = new DownloadImageLoader(_requestQueue, new File(context.getFilesDir(), "download_images"));
    }

    public static synchronized VolleySingleton getInstance() {
        if (_instance == null) {
            _instance = new VolleySingleton(HorizonAppBase.getInstance().getApplicationContext());
        }
        return _instance;
    }

    public RequestQueue getRequestQueue() {
        return _requestQueue;
    }

    public ImageLoader getImageLoader() {
        return _imageLoader;
    }

    public DownloadImageLoader getDownloadImageLoader() {
        return _downloadImageLoader;
    }

    /** Bitmaps by key, up to an eighth of the heap. */
    private static class MemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        MemoryCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    /**
     * Keeps each image as a file named by its URL (whatever size it was asked at), so that any
     * request for that URL is answered from the file.
     */
    public static class DownloadImageLoader extends ImageLoader {
        private final FileCache _cache;

        DownloadImageLoader(RequestQueue queue, File folder) {
            this(queue, new FileCache(folder));
        }

        private DownloadImageLoader(RequestQueue queue, FileCache cache) {
            super(queue, cache);
            _cache = cache;
        }

        public void deleteCachedImage(String url) {
            _cache.delete(url);
        }
    }

    private static class FileCache implements ImageLoader.ImageCache {
        private final File _folder;

        FileCache(File folder) {
            _folder = folder;
        }

        /** ImageLoader's keys are "#W<width>#H<height>#S<scale type>" and the URL. */
        private File fileFor(String key) {
            String url = key.replaceFirst("^#W\\d+#H\\d+#S\\d+", "");
            return new File(_folder, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
        }

        @Override
        public Bitmap getBitmap(String key) {
            File file = fileFor(key);
            return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            File file = fileFor(key);
            _folder.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                file.delete();
            }
        }

        void delete(String url) {
            fileFor(url).delete();
        }
    }
}
