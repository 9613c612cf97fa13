package com.sollaza.sdk.lib.an.exoplayer.download;

import android.content.Context;

import com.sollaza.sdk.lib.an.exoplayer.utils.HashKeyUtils;
import com.cd.sdk.lib.interfaces.ITranslator;

import java.util.logging.Level;

import sdk.contentdirect.common.LogExecutionTime;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;
import sdk.contentdirect.db.persistentmodels.PersistentDashOnDemandDownloadItem;
import sdk.contentdirect.db.tables.DashOnDemandDownloadItemTable;

public class DashOnDemandItemUrlToLocalPathTranslator implements ITranslator<String, String>
{

   private final Context context;

   public DashOnDemandItemUrlToLocalPathTranslator(Context context)
   {
      // Only the application context is kept, so the translator is not tied to the lifecycle of
      // the component that created it.
      this.context = context.getApplicationContext();
   }

   @Override
   public String translate(String manifestUrl)
   {
      if(Strings.isNullOrEmpty(manifestUrl))
      {
         throw new IllegalArgumentException("Manifest url to translate cannot be empty or null");
      }

      String translatedPath = manifestUrl;
      if(manifestUrl.startsWith("http://") || manifestUrl.startsWith("https://"))
      {
         PersistentDashOnDemandDownloadItem persistentDashOnDemandDownloadItem =
            retrievePersistentItem(manifestUrl);
         // A web URL with no stored item yields null, not the original URL.
         translatedPath =
            persistentDashOnDemandDownloadItem != null ? persistentDashOnDemandDownloadItem.localPath : null;
      }

      return translatedPath;
   }

   private PersistentDashOnDemandDownloadItem retrievePersistentItem(String manifestUrl)
   {
      PersistentDashOnDemandDownloadItem persistentDashOnDemandDownloadItem = null;

      // This for logging time taken.
      LogExecutionTime executionTime = new LogExecutionTime();
      executionTime.begin();

      try
      {
         // The key is derived from the whole URL string, so it matches only if the item was stored
         // under a key made from the identical string.
         String hashKey = HashKeyUtils.getMD5HashKey(manifestUrl);
         persistentDashOnDemandDownloadItem =
            DashOnDemandDownloadItemTable
               .retrieveFirstItemByHashKey(context.getApplicationContext(), hashKey);

         SdkLog.getLogger().log(Level.FINEST,
            "Item retrieved successfully by using hash key and item is "
               + persistentDashOnDemandDownloadItem + "Value of hash key " + hashKey);
      }
      catch(Exception ex)
      {
         // The exception is logged and swallowed; the item stays null, so the finally block still
         // tries the URL lookup.
         SdkLog.getLogger().log(Level.SEVERE, ex.getMessage(), ex);
      }
      finally
      {
         // if failed by hashKey then retrieve by content Url
         if(persistentDashOnDemandDownloadItem == null)
         {
            // This fallback runs after a miss and also after an exception in the hash lookup; an
            // exception thrown here is not caught and reaches translate's caller.
            persistentDashOnDemandDownloadItem =
               DashOnDemandDownloadItemTable.retrieveFirstItemByUrl(context.getApplicationContext(),
                  manifestUrl);
            SdkLog.getLogger().log(Level.INFO,
               "Item retrieved successfully by content url and item is "
                  + persistentDashOnDemandDownloadItem);
         }
      }
      // Reached only when the lookups finish without an uncaught exception.
      executionTime.log(Level.FINE, "Execution of retrievePersistentDashOnDemandDownloadItem");

      return persistentDashOnDemandDownloadItem;
   }
}
