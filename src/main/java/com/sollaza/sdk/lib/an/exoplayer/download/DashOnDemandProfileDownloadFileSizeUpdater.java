/*
 * Keeps the aggregate sizes of one PersistentDashDownload in step with its on-demand download
 * items. Both the item list and the download record are supplied at construction and shared by
 * every method. updateTotalSize sums sizes over the in-memory item list. updateDownloadSize and
 * syncDownloadedSize instead rely on totals computed by the download record itself.
 * syncDownloadedSize writes sizes only when the computed total and downloaded sizes are equal and
 * logs the mismatch otherwise.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import com.sollaza.sdk.lib.an.exoplayer.interfaces.IDashFileSizeUpdater;
import com.cd.sdk.lib.interfaces.downloads.IDownloadable;

import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;
import sdk.contentdirect.db.persistentmodels.PersistentDashOnDemandDownloadItem;

public class DashOnDemandProfileDownloadFileSizeUpdater implements IDashFileSizeUpdater
{

   /**
    * Record whose size fields every update method writes.
    */
   private PersistentDashDownload dashDownload;

   /**
    * Items summed by updateTotalSize; the other methods do not read it.
    */
   private List<PersistentDashOnDemandDownloadItem> items;

   //Constructor with persistent list of elements and Dash download model.

   public DashOnDemandProfileDownloadFileSizeUpdater(
      List<PersistentDashOnDemandDownloadItem> items, PersistentDashDownload dashDownload)
   {
      // The list is stored as passed, so later changes by the caller are seen by updateTotalSize.
      this.items = items;
      this.dashDownload = dashDownload;
      SdkLog.getLogger().log(Level.INFO, " DashDownloadFileSizeUpdaterFactory instance is created");
   }

   /**
    * This Method is to calculate the Total Size & downloaded Size of all items and set them on the
    * dash download.
    */
   @Override
   public void updateTotalSize()
   {
      long totalDownloadedSize = 0L;
      long totalSize = 0L;
      // A null or empty list resets both sizes to 0 instead of leaving old values.
      if(ListUtil.isNotNullOrEmpty(items))
      {
         // With item sizes 100 and 300 and downloaded bytes 100 and 50, this writes setSizes(400,
         // 150).
         for(IDownloadable downloadable : items)
         {
            totalSize += downloadable.getSizeInBytes();
            totalDownloadedSize += downloadable.getDownloadedBytes();
         }
         SdkLog.getLogger().log(Level.FINE,
            "Setting totalsize/downlaodedsize: " + totalSize + "/" + totalDownloadedSize);
         dashDownload.setSizes(totalSize, totalDownloadedSize);
      }
      else
      {
         SdkLog.getLogger().log(Level.FINE, "Setting totalsize/downlaodedsize: 0/0");
         dashDownload.setSizes(0L, 0L);
      }
   }

   /*
       This methos is to calculate the download Size and update it on the dash download.
        */
   @Override
   public Long updateDownloadSize()
   {
      // A null result leaves the stored downloaded size untouched and is returned to the caller as
      // null.
      Long totalDownloadedSize = dashDownload.calculateDownloadedSize();
      if(totalDownloadedSize != null)
      {
         dashDownload.updateDownloadedSize(totalDownloadedSize);
      }
      return totalDownloadedSize;
   }

   /**
    * This Method is to update the File size/Downloaded size, when a downloadaed item is complete.
    */
   @Override
   public void syncDownloadedSize()
   {
      SdkLog.getLogger().log(Level.FINE,
         " *********************** File download is completed "
            + "***************************** for Dash on Demand profile");
      Long totalSize = dashDownload.calculateSumOfTotalSize();
      Long calculateDownloadedSize = dashDownload.calculateDownloadedSize();
      // The values are compared with equals because == on Long compares references. Total 400 with
      // 400 downloaded writes both values; 400 with 390 writes nothing and logs the error below.
      if(totalSize != null && calculateDownloadedSize != null
         && totalSize.equals(calculateDownloadedSize))
      {
         SdkLog.getLogger().log(Level.FINE,
            "updating dash table with totalSize " + totalSize + "totalDownloadedSize "
               + calculateDownloadedSize);
         dashDownload.setSizes(totalSize, calculateDownloadedSize);

         // Keeps this object's fields equal to the values just passed to setSizes.
         dashDownload.downloadedSize = calculateDownloadedSize;
         dashDownload.size = totalSize;
      }
      else
      {
         SdkLog.getLogger().log(Level.SEVERE,
            " *********************** Retrieved total size and "
               + "totalDownloadedSize are not same *****************************      "
               + "Downloaded content  is in zombie state , because of inconsistent size totalSize "
               + totalSize + " totalDownloadedSize " + calculateDownloadedSize);
      }
   }
}
