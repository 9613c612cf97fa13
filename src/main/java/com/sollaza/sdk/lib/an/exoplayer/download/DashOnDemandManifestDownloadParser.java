/*
 * Builds download items for DASH manifests under the on-demand profile, passing that profile's
 * value to the base parser. For each representation the base parser hands over,
 * buildDashDownloadItems returns a list with exactly one item. That item records the period and
 * adaptation set indexes, the track type, the representation's baseUrl, bitrate and language, and
 * a hash key of the URL. The static buildUrl resolves a file name against the directory part of a
 * parent URL.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sollaza.sdk.lib.an.exoplayer.interfaces.IRendererUtility;
import com.sollaza.sdk.lib.an.exoplayer.utils.HashKeyUtils;
import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;

public class DashOnDemandManifestDownloadParser extends BaseDashManifestDownloadParser
{

   public DashOnDemandManifestDownloadParser(final Context context,
      final IRendererUtility rendererUtils)
   {
      super(context, rendererUtils, Enums.DashProfile.ONDEMAND.getValue());
   }

   @Override
   protected List<DashOnDemandDownloadItem> buildDashDownloadItems(DashManifest manifest,
      Representation representation, String contentUrl, Enums.MediaTrackType mediaTrackType,
      int periodIndex, int adaptationSetIndex)
   {
      List<DashOnDemandDownloadItem> downloadItems;

      // The capacity is 1 because exactly one item is added below.
      downloadItems = new ArrayList<>(1);
      DashOnDemandDownloadItem downloadItem = new DashOnDemandDownloadItem();
      downloadItem.periodIndex = periodIndex;
      downloadItem.adaptationSetIndex = adaptationSetIndex;
      downloadItem.trackType = mediaTrackType.getValue();
      downloadItem.url = representation.baseUrl;
      downloadItem.bitRate = representation.format.bitrate;
      downloadItem.language = representation.format.language;
      // The key is made with the same HashKeyUtils call that the URL translator uses for its
      // lookups. It is null if hashing throws.
      downloadItem.hashKey = computeHashKey(downloadItem.url);
      downloadItems.add(downloadItem);

      return downloadItems;
   }

   public static String buildUrl(@NonNull String parentUrl, @NonNull String fileName)
   {
      // Either argument null or empty gives null rather than a partial URL.
      if(Strings.isNullOrEmpty(parentUrl) || Strings.isNullOrEmpty(fileName))
      {
         return null;
      }

      int index = parentUrl.lastIndexOf("/");
      String path = parentUrl.substring(0, index + 1);

      return path + fileName;
   }

   private String computeHashKey(String url)
   {
      String hashKey;
      try
      {
         hashKey = HashKeyUtils.getMD5HashKey(url);
      }
      catch(Exception ex)
      {
         SdkLog.getLogger().log(Level.SEVERE, ex.getMessage(), ex);
         // A hashing failure leaves the item without a key instead of failing the whole parse.
         hashKey = null;
      }

      return hashKey;
   }
}
