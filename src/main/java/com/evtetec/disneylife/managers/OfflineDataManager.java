/*
 * Stores and reads lookup JSON per video id through OfflineContentHelper, and can cache each
 * item's thumbnail through the Volley download image loader for offline display.
 * downloadAndCacheLookupContent reads the store first and requests the lookup over HTTP only when
 * nothing is stored. It saves the response without its outer brackets, then parses that same text
 * into a BaseItemModel to start the thumbnail download. Caching and deleting both build the URL
 * with getImgUrl, so they act on the same cache key.
 */
package com.evtetec.disneylife.managers;

import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evtetec.disneylife.framework.OfflineContentHelper;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

/* Utility class that handles offline data access. */
public class OfflineDataManager {
    // Standard debugging variables
    private static final String TAG = "OfflineDataManager";
    /**
     * Read once when the class loads and shared by every method for storage and HTTP access.
     */
    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public static void putOfflineContent(final String videoId, final String content) {
        OfflineContentHelper.saveOfflineContent(horizonApp, videoId, content);
    }

    public static String getOfflineContent(final String videoId) {
        return OfflineContentHelper.loadOfflineContent(horizonApp, videoId);
    }

    public static void downloadAndCacheLookupContent(final String videoId, final boolean cacheThumbnail) {
        // skip download if we already have this lookup item
        String lookupContent = getOfflineContent(videoId);
        // Only a null result starts a request; any stored value, whatever its content, skips the
        // download.
        if (lookupContent == null) {
            horizonApp.getHttpClient().getLookupContent(videoId, new Response.Listener<String>() {
                public void onResponse(String response) {
                    Log.d(TAG, "downloadAndCacheLookupContent(" + videoId + ") " + response);
                    // trim off leading/trailing [ ] from lookup json string result
                    String trimmedParsableDataModel = response.substring(1, response.length() - 1);
                    // Stored content is the single element of the returned array, e.g. "[{...}]"
                    // is saved as "{...}", which is also the text the thumbnail parser receives.
                    putOfflineContent(videoId, trimmedParsableDataModel);

                    //  cache thumbnail, used for search result carousels when offline etc.
                    if (cacheThumbnail) tryCacheItemThumbnailFromItemJson(trimmedParsableDataModel);
                }
            }, new Response.Listener<HorizonHttpError>() {
                public void onResponse(HorizonHttpError error) {
                    // Failures are only logged and nothing is stored, so a later call for the same
                    // id requests it again.
                    Log.e(TAG, "downloadAndCacheLookupContent failed", error.getError());
                }
            });
        }
    }

    private static void tryCacheItemThumbnailFromItemJson(String trimmedParsableDataModel) {
        try {
            // Any parse error is caught and logged here, after the content has already been saved,
            // so caching a thumbnail can fail without losing the lookup data.
            BaseItemModel item = ParserHelper.parseBaseItemType(trimmedParsableDataModel);

            if (item != null) {
                cacheImageOnDownload(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "tryCacheItemThumbnailFromItemJson error", e);
        }
    }

    public static void tryDeleteCachedImage(BaseItemModel item) {
        String imageUrl = getImgUrl(item);
        // Items without a thumbnail produce no URL, so there is nothing to delete.
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }

        //  delete cached download image
        VolleySingleton.getInstance().getDownloadImageLoader().deleteCachedImage(imageUrl);
    }

    /**
     * Returns null for a null or empty thumbnail; otherwise the URL is resized for the item's
     * content type.
     */
    private static String getImgUrl(BaseItemModel item) {
        return item.getThumbnail() == null || item.getThumbnail().isEmpty() ? null :
                ImageAPIHelper.resizeImageUrlForType(item.getThumbnail(), item.getModuleContentType());
    }

    /* download image for offline use on downloads page */
    public static void cacheImageOnDownload(final BaseItemModel item) {
        final String thumbnailImageUrl = getImgUrl(item);
        if (StringUtils.isEmpty(thumbnailImageUrl)) {
            return;
        }

        // Without a current activity the download is dropped silently and not retried later.
        if (HorizonApp.getCurrentActivity() == null) {
            return;
        }

        // Max width and height of 0 are passed, which Volley's ImageLoader treats as no size
        // limit; both listener methods only log the outcome.
        VolleySingleton.getInstance().getDownloadImageLoader().get(thumbnailImageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Log.d(TAG, "Image downloaded: " + thumbnailImageUrl);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Image download failed: " + thumbnailImageUrl);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP);
    }
}
