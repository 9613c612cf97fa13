/*
 * A single media download is stored as a row in the ORMLite table "download". The row holds its
 * file paths, byte counts, license and playback state, and product metadata. Fields marked
 * @DatabaseField are columns. DownloadErrorOccured, ExternalId, manifestDownloadMaxBitRate,
 * ErrorDescription and SubStatus have no such annotation, so they live only in memory and are not
 * written to the database. Static helpers group records by delivery capability id and order them
 * by dbId. equals treats two records as the same download when dbId, ProductId or
 * ProductExternalId match, and clone copies every field one by one.
 */
package com.cd.sdk.lib.models.download;

import com.cd.sdk.lib.models.BaseModel;
import com.cd.sdk.lib.models.Constants;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The table name here must stay equal to TABLE_NAME, since the annotation cannot refer to the
 * constant's value at runtime in any other way.
 */
@DatabaseTable(tableName = "download")
public class DownloadedInfo extends BaseModel {

    public static final String TABLE_NAME = "download";
    public static final String TABLE_NAME_OLD = "downloadedinfo";

    /**
     * The database assigns this value on insert, so it stays null on a new record until it is
     * saved; the comparator and equals both allow for that null.
     */
    @DatabaseField(generatedId = true)
    public Integer dbId;

    /**
     * ENUM_INTEGER stores the enum as its integer ordinal, so reordering or inserting constants in
     * CDDLStatus changes the meaning of rows already stored.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    public Enums.CDDLStatus DownloadStatus;

    @DatabaseField
    public String ClosedCaptionFilePath;

    @DatabaseField
    public String ClosedCaptionURL;

    @DatabaseField
    public String LocalVideoFilePath;

    @DatabaseField
    public String ContentURL;

    @DatabaseField
    public boolean IsContentProtected;

    /**
     * Primitive byte counts default to 0 rather than null, so an unknown size cannot be told apart
     * from an empty one.
     */
    @DatabaseField
    public long FileSizeTotalBytes;

    @DatabaseField
    public boolean LicenseAcquired;

    @DatabaseField
    public Date LicenseExpirationDate;

    @DatabaseField
    public long FileSizeDownloadedBytes;

    /**
     * Null and 0 both mean "not set"; read it through checkAndGetContentFormatType to get the
     * default format in that case.
     */
    @DatabaseField
    public Integer ContentFormatType;

    @DatabaseField
    public boolean IsReadyToPlay;

    @DatabaseField
    public Integer MediaId;

    @DatabaseField
    public int PlaybackDuration;

    @DatabaseField
    public int PlaybackProgress;

    @DatabaseField
    public int PlaybackSecondsAvailable;

    @DatabaseField
    public Date FirstPlayDate;

    @DatabaseField
    public Integer LicensePostInitialPlaybackHours;

    @DatabaseField
    public Integer QueuePosition;

    @DatabaseField
    public boolean ViewingComplete;

    /**
     * Not a column, so this flag resets to false whenever a record is loaded from the database.
     */
    public boolean DownloadErrorOccured;

    /**
     * Not a column, so any record loaded from the database has a null ExternalId until code sets
     * it, which makes isExternal return false for it.
     */
    public String ExternalId;

    @DatabaseField
    public String ProductExternalId;

    @DatabaseField
    public String ProductExternalReferenceType;

    @DatabaseField
    public String PricingPlanExternalReference;

    @DatabaseField
    public String PricingPlanExternalReferenceType;

    /**
     * equals treats a ProductId of 0 the same as null, so 0 never counts as a real product id.
     */
    @DatabaseField
    public Integer ProductId;

    @DatabaseField
    public String ProductName;

    @DatabaseField
    public String ProductIndexName;

    @DatabaseField
    public boolean IsHDQuality;

    @DatabaseField
    public boolean IsUltraviolet;

    @DatabaseField
    public String ProductThumbnailUrl;

    @DatabaseField
    public Integer ProductSeasonNumber;

    @DatabaseField
    public String ProductSeriesName;

    @DatabaseField
    public Integer ProductEpisodeNumber;

    @DatabaseField
    public Integer ProductStructureTypeCode;

    @DatabaseField
    public Date ProductReferenceDate;

    @DatabaseField
    public String ProductGuidanceRating;

    @DatabaseField
    public String ProductShortDescription;

    @DatabaseField
    public Integer ProductDeliveryCapabilityId;

    @DatabaseField
    public Integer ProductSeasonId;

    @DatabaseField
    public Integer ProductSeriesId;

    @DatabaseField
    public Integer ProductGuidanceRatingCode;

    @DatabaseField
    public String ProductGuidanceRatingFormatted;

    @DatabaseField
    public Integer EntitledPricingPlanId;

    @DatabaseField
    public Integer ContentType;

    @DatabaseField
    public String GroupId;

    @DatabaseField
    public Integer ChromecastDCId;

    @DatabaseField
    public String AdditionalInfo;

    /**
     * Not persisted. Every new instance starts at Integer.MAX_VALUE, and clone carries over the
     * current value.
     */
    public Integer manifestDownloadMaxBitRate = Integer.MAX_VALUE;

    /**
     * ErrorDescription and SubStatus are in-memory only; toString prints SubStatus, but neither
     * survives a save and reload.
     */
    public String ErrorDescription;
    public String SubStatus;

    @Override
    public String toString() {
        // The result spans many lines, one tab-indented label per field, and includes a fixed
        // descriptive line partway through. From MediaId onward, a null value prints only its
        // label.
        return "DownloadedInfo:\n" +
                "\tdbid: " + dbId + "\n" +
                "\tClosedCaptionFilePath: " + ClosedCaptionFilePath + "\n" +
                "\tClosedCaptionURL: " + ClosedCaptionURL + "\n" +
                "\tDownloadStatus: " + DownloadStatus + "\n" +
                "\tSubStatus: " + SubStatus + "\n" +
                "\tFileAmountDownloaded: " + FileSizeDownloadedBytes + "\n" +
                "\tFileTotalSize: " + FileSizeTotalBytes + "\n" +
                "\tIsContentProtected: " + IsContentProtected + "\n" +
                "\tIsReadyToPlay: " + IsReadyToPlay + "\n" +
                "\tLicenseAcquired: " + LicenseAcquired + "\n" +
                "\tLocalVideoFilePath: " + LocalVideoFilePath + "\n" +
                "\tContentURL: " + ContentURL + "\n" +
                "\tContentFormatType: " + ContentFormatType + "\n" +
                "\tStarting database fields added at Shared version: 5.6.AN.2\n" +
                "\tProductId: " + ProductId + "\n" +
                "\tProductExternalId: " + ProductExternalId + "\n" +
                "\tProductName: " + ProductName + "\n" +
                "\tProductIndexName: " + ProductIndexName + "\n" +
                "\tIsHDQuality: " + IsHDQuality + "\n" +
                "\tIsUltraviolet: " + IsUltraviolet + "\n" +
                "\tProductThumbnailUrl: " + ProductThumbnailUrl + "\n" +
                "\tProductSeasonNumber: " + ProductSeasonNumber + "\n" +
                "\tProductSeriesName: " + ProductSeriesName + "\n" +
                "\tProductEpisodeNumber: " + ProductEpisodeNumber + "\n" +
                "\tProductStructureTypeCode: " + ProductStructureTypeCode + "\n" +
                "\tProductReferenceDate: " + ProductReferenceDate + "\n" +
                "\tProductGuidanceRating: " + ProductGuidanceRating + "\n" +
                "\tProductShortDescription: " + ProductShortDescription + "\n" +
                "\tProductDeliveryCapabilityId: " + ProductDeliveryCapabilityId + "\n" +
                "\tProductSeasonId: " + ProductSeasonId + "\n" +
                "\tProductSeriesId: " + ProductSeriesId + "\n" +
                "\tProductGuidanceRatingCode: " + ProductGuidanceRatingCode + "\n" +
                "\tProductGuidanceRatingFormatted: " + ProductGuidanceRatingFormatted + "\n" +
                "\tBitRate: " + manifestDownloadMaxBitRate + "\n" +
                "\tEntitledPricingPlanId: " + EntitledPricingPlanId + "\n" +
                "\tContentType: " + ContentType + "\n" +
                "\tChromecastDCId" + ChromecastDCId + "\n" +
                "\tAdditionalInfo" + AdditionalInfo + "\n" +
                "\tMediaId" + (MediaId == null ? "" : MediaId + "\n") +
                "\tProductExternalReferenceType" + (ProductExternalReferenceType == null ? "" : ProductExternalReferenceType + "\n") +
                "\tPricingPlanExternalReferenceType" + (PricingPlanExternalReferenceType == null ? "" : PricingPlanExternalReferenceType + "\n") +
                "\tGroupId" + (GroupId == null ? "" : GroupId + "\n") +
                "\tQueuePosition" + (QueuePosition == null ? "" : QueuePosition + "\n") +
                "\tViewingComplete" + ViewingComplete;
    }

    /**
     * Both pricing plan reference fields start null. The other fields take Java defaults, except
     * manifestDownloadMaxBitRate, which takes its initializer.
     */
    public DownloadedInfo() {
        PricingPlanExternalReference = null;
        PricingPlanExternalReferenceType = null;
    }

    public boolean isExternal() {
        // Both conditions are needed: a download with a ProductId is never external, even if an
        // ExternalId is also set.
        return this.ProductId == null && this.ExternalId != null;
    }

    /**
     * This function will create the map as per DeliveryCapabilityId
     */
    public static HashMap<Integer, List<DownloadedInfo>> createDownloadsMapByDcId(List<DownloadedInfo> downloadedInfos) {
        // Records are grouped by ProductDeliveryCapabilityId, and each list keeps input order. For
        // example, ids [5, 7, 5] give {5: [first, third], 7: [second]}. HashMap accepts a null
        // key, so records without an id are grouped under null. A null input list yields an empty
        // map, and elements themselves must be non-null.
        HashMap<Integer, List<DownloadedInfo>> downloadInfoMap = new HashMap<>();
        List<DownloadedInfo> existingDownloadInfosPerDcId = null;
        if (downloadedInfos != null) {
            for (DownloadedInfo downloadInfo : downloadedInfos) {
                if (downloadInfoMap.containsKey(downloadInfo.ProductDeliveryCapabilityId)) {
                    existingDownloadInfosPerDcId = downloadInfoMap.get(downloadInfo.ProductDeliveryCapabilityId);
                } else {
                    existingDownloadInfosPerDcId = new ArrayList<>();
                    downloadInfoMap.put(downloadInfo.ProductDeliveryCapabilityId, existingDownloadInfosPerDcId);
                }
                existingDownloadInfosPerDcId.add(downloadInfo);
            }
        }
        return downloadInfoMap;
    }

    public static class DownloadInfoDbIdComparer implements Comparator<DownloadedInfo> {
        @Override
        public int compare(DownloadedInfo lhs, DownloadedInfo rhs) {
            // A download with no dbId is ordered after those that have one.
            if (lhs.dbId == null || rhs.dbId == null) {
                // If lhs is null and rhs is 3, the result is 1 (lhs goes after). If lhs is 3 and
                // rhs is null, the result is -1. If both are null, they tie at 0.
                return lhs.dbId == null ? (rhs.dbId == null ? 0 : 1) : -1;
            }

            // Integer.equals compares values; == on two boxed Integers compares references and can
            // fail for equal values outside the small-integer cache.
            if (lhs.dbId.equals(rhs.dbId)) {
                return 0;
            }

            // Both ids are known non-null here, so unboxing for < is safe; for example 4 vs 9
            // gives -1.
            return lhs.dbId < rhs.dbId ? -1 : 1;
        }
    }

    /**
     * The copy is shallow and built with the constructor rather than super.clone. The Date fields
     * are shared with the original, so calling setTime on one changes the other.
     */
    @Override
    public DownloadedInfo clone() {

        // DOWNLOAD START STUFF.
        DownloadedInfo download = new DownloadedInfo();
        download.AdditionalInfo = this.AdditionalInfo;
        download.ChromecastDCId = this.ChromecastDCId;
        download.ClosedCaptionFilePath = this.ClosedCaptionFilePath;
        download.ClosedCaptionURL = this.ClosedCaptionURL;
        download.ContentType = this.ContentType;
        download.ContentURL = this.ContentURL;
        download.ContentFormatType = this.ContentFormatType;
        download.dbId = this.dbId;
        download.DownloadErrorOccured = this.DownloadErrorOccured;
        download.DownloadStatus = this.DownloadStatus;
        download.EntitledPricingPlanId = this.EntitledPricingPlanId;
        download.ErrorDescription = this.ErrorDescription;
        download.ExternalId = this.ExternalId;
        download.FileSizeDownloadedBytes = this.FileSizeDownloadedBytes;
        download.FileSizeTotalBytes = this.FileSizeTotalBytes;
        download.LicenseAcquired = this.LicenseAcquired;
        download.IsContentProtected = this.IsContentProtected;
        download.IsReadyToPlay = this.IsReadyToPlay;
        download.LocalVideoFilePath = this.LocalVideoFilePath;
        download.PlaybackDuration = this.PlaybackDuration;
        download.PlaybackProgress = this.PlaybackProgress;
        download.PlaybackSecondsAvailable = this.PlaybackSecondsAvailable;

        download.LicenseExpirationDate = this.LicenseExpirationDate;
        download.LicensePostInitialPlaybackHours = this.LicensePostInitialPlaybackHours;
        download.FirstPlayDate = this.FirstPlayDate;

        download.DownloadErrorOccured = this.DownloadErrorOccured;

        download.ProductId = this.ProductId;
        download.ProductExternalId = this.ProductExternalId;
        download.ProductExternalReferenceType = this.ProductExternalReferenceType;
        download.PricingPlanExternalReference = this.PricingPlanExternalReference;
        download.PricingPlanExternalReferenceType = this.PricingPlanExternalReferenceType;
        download.ProductName = this.ProductName;
        download.ProductIndexName = this.ProductIndexName;
        download.IsHDQuality = this.IsHDQuality;
        download.IsUltraviolet = this.IsUltraviolet;
        download.ProductThumbnailUrl = this.ProductThumbnailUrl;
        download.ProductSeasonNumber = this.ProductSeasonNumber;
        download.ProductSeriesName = this.ProductSeriesName;
        download.ProductEpisodeNumber = this.ProductEpisodeNumber;
        download.ProductStructureTypeCode = this.ProductStructureTypeCode;
        download.ProductReferenceDate = this.ProductReferenceDate;
        download.ProductGuidanceRating = this.ProductGuidanceRating;
        download.ProductShortDescription = this.ProductShortDescription;
        download.ProductDeliveryCapabilityId = this.ProductDeliveryCapabilityId;
        download.ProductSeasonId = this.ProductSeasonId;
        download.ProductSeriesId = this.ProductSeriesId;
        download.ProductGuidanceRatingCode = this.ProductGuidanceRatingCode;
        download.ProductGuidanceRatingFormatted = this.ProductGuidanceRatingFormatted;

        download.SubStatus = this.SubStatus;
        download.QueuePosition = this.QueuePosition;
        download.GroupId = this.GroupId;
        download.manifestDownloadMaxBitRate = this.manifestDownloadMaxBitRate;
        //DOWNLOAD END STUFF.
        download.MediaId = this.MediaId;
        download.ViewingComplete = this.ViewingComplete;

        return download;
    }

    @Override
    public boolean equals(Object obj) {
        // Any one of three checks is enough for a match, and a failed check falls through to the
        // next instead of returning false. For example, dbIds 4 and 9 with ProductId 12 on both
        // still compare equal.
        if (obj instanceof DownloadedInfo) {
            DownloadedInfo download = (DownloadedInfo) obj;

            // Both dbIds must be non-null; two unsaved records never match on this check.
            if (this.dbId != null && download.dbId != null) {
                if (this.dbId.equals(download.dbId)) {
                    return true;
                }
            }

            // A ProductId of 0 is skipped as unset. Integer.equals returns false when the other
            // record's ProductId is null, so that case falls through.
            if (this.ProductId != null && this.ProductId != 0 && this.ProductId.equals(download.ProductId)) {
                return true;
            }

            // Fall back to the external product id
            if (this.ProductExternalId != null && this.ProductExternalId.trim().length() > 0) {
                // Only this record's external id is checked for blankness, and the comparison uses
                // the untrimmed strings, so "ab" and "ab " do not match.
                if (this.ProductExternalId.equals(download.ProductExternalId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Enums.MediaFormatType checkAndGetContentFormatType() {
        // An unset or zero format falls back to the default media format
        if (null == ContentFormatType || 0 == ContentFormatType) {
            // For example, a null or 0 value returns Constants.DEFAULT_MEDIA_FORMAT without
            // calling getEnum.
            return Constants.DEFAULT_MEDIA_FORMAT;
        }
        // Any non-zero value is passed to Enums.MediaFormatType.getEnum; for example, 2 returns
        // getEnum(2).
        return Enums.MediaFormatType.getEnum(ContentFormatType);
    }
}
