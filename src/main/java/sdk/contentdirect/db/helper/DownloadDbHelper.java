/*
 * Forwards download reads, updates, deletes and persists to the DownloadDataProvider singleton,
 * fetched from the stored context on every call. The one method with its own logic sets a
 * download's first play date once and may pull its license expiration earlier, then saves the
 * record.
 */
package sdk.contentdirect.db.helper;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.DownloadDataProvider;

public class DownloadDbHelper
{
    /**
     * Written and then read within getDownloadedInfoAndUpdateFirstPlayDateById; it is held on the
     * instance rather than in a local variable.
     */
    private Date playDate;
	private Context context;

	/**
	 * Stored without a null check; every provider lookup uses it.
	 */
	public DownloadDbHelper(Context context) {
		this.context = context;
    }

    @Deprecated
	public DownloadedInfo getDownloadInfo(int id){
		return DownloadDataProvider.getInstance(context).getDownloadByDbId(id);
    }

    public void saveDownloadedInfo(DownloadedInfo dlInfo) {
		DownloadDataProvider.getInstance(context).updateDownload(dlInfo);
    }

    /***
     * Sets the first play date once and shortens the license expiration
     * to the post initial playback window if that comes earlier.
     *
     * @param id
     * @param date
     */
    public void getDownloadedInfoAndUpdateFirstPlayDateById(final int id, final Date date) {
        playDate = date;
        DownloadedInfo videoDownloadedInfo = getDownloadInfo(id);

        // Only the first call for a download with no FirstPlayDate changes anything; later calls
        // neither modify nor save the record.
        if (videoDownloadedInfo.FirstPlayDate == null) {
        // A null date means the current time is used.
        videoDownloadedInfo.FirstPlayDate = ((playDate == null) ? new Date() : playDate);
        // Example: FirstPlayDate 10:00 with 48 hours gives a candidate of 10:00 two days later;
        // the stored expiration is replaced only if it is later than that candidate, so the window
        // can shrink but never grow.
        if(videoDownloadedInfo.LicensePostInitialPlaybackHours != null){
            Calendar licenseDate = Calendar.getInstance();
            licenseDate.setTime(videoDownloadedInfo.FirstPlayDate);
            licenseDate.add(Calendar.HOUR_OF_DAY, videoDownloadedInfo.LicensePostInitialPlaybackHours);
            // LicenseExpirationDate is dereferenced here, so a download that has post-playback
            // hours must also have an expiration date.
            if(videoDownloadedInfo.LicenseExpirationDate.after(licenseDate.getTime())){
                videoDownloadedInfo.LicenseExpirationDate = licenseDate.getTime();
            }
        }
        SdkLog.getLogger().log(Level.FINE, "Updating license expiration infor for DownloadInfoId: " + videoDownloadedInfo.dbId + " FirstPlayDate: " + videoDownloadedInfo.FirstPlayDate.toString() + " Expiration Date: " + videoDownloadedInfo.LicenseExpirationDate);
        // Saving happens only inside the first-play branch, so an already-played download is never
        // rewritten here.
        saveDownloadedInfo(videoDownloadedInfo);
		}
    }
      
    @Deprecated
       public List<DownloadedInfo> getActiveDownloadsOrderedByQueuePosition() {

		return DownloadDataProvider.getInstance(context).getActiveDownloadsOrderedByQueuePosition(true, null);

	}

   @Deprecated
    public List<DownloadedInfo> getInActiveDownloadsOrderedByDbIdAscending() {

		return DownloadDataProvider.getInstance(context).getInActiveDownloads(null);

	}

    @Deprecated
    public List<DownloadedInfo> getDownloads() {

		return DownloadDataProvider.getInstance(context).getAllDownloads();
    }

	/***
	 * @param productId
	 * @param externalId
	 * @param productExtProductId
	 * @return
	 */
    @Deprecated
	public List<DownloadedInfo> getDownloads(Integer productId, String externalId, String productExtProductId, Integer deliveryCapabilityId, Integer entitledPricingPlanId) {

		return DownloadDataProvider.getInstance(context).getDownloads(productId, externalId, productExtProductId, deliveryCapabilityId, entitledPricingPlanId);
	     
    }

    /***
     * @param groupId
     * @return
     */
    @Deprecated
    public List<DownloadedInfo> getDownloadsByGroupId(String groupId){

    	return DownloadDataProvider.getInstance(context).getDownloadsByGroupId(groupId);

    }

	/***
	 * @param dlInfo
	 */
    @Deprecated
    public void deleteDownloadInfo(DownloadedInfo dlInfo) {

    	DownloadDataProvider.getInstance(context).deleteDownload(dlInfo);

    }

	/***
	 * Stores the manifest download max bit rate on the download and persists it.
	 *
 	 * @param dlInfo
	 * @param maxBitRate
	 *
	 * @return
     */
	@Deprecated
    public DownloadedInfo persistDownloadInfo(DownloadedInfo dlInfo, Integer maxBitRate) {
		// Mutates the caller's object before persisting it, and returns whatever the provider's
		// persistDownload returns.
		dlInfo.manifestDownloadMaxBitRate = maxBitRate;
        return DownloadDataProvider.getInstance(context).persistDownload(dlInfo);
    }
}
