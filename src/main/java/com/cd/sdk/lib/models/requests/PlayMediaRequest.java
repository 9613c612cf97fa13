/*
 * Holds one abstract playback request as a flat set of public fields that covers streaming,
 * preview, downloaded, live linear and audio playback, and is Parcelable so it can be written to
 * and rebuilt from an Android Parcel. Each static factory creates one concrete subclass and fills
 * in only the fields that kind of playback uses. Fields a factory does not touch keep their
 * declared defaults, such as 30 rewind seconds and HD allowed. writeToParcel and readFromParcel
 * move the shared fields in one fixed order, and the concrete subclass is not recorded in the
 * parcel. Subclasses supply getRequestType, which isEqualTo switches on, while the isXxxPlayback
 * checks test the runtime class instead.
 */
package com.cd.sdk.lib.models.requests;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cd.sdk.lib.models.Identifier;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;

public abstract class PlayMediaRequest implements Parcelable {

    /**
     * Public string keys that all share one prefix; no method in this class reads or writes any of
     * them.
     */
    public static final String PRODUCT_EXTERNAL_REFERENCE
            = "app.contentdirect.shared.player.PRODUCT_EXTERNAL_REFERENCE";
    public static final String PRODUCT_EXTERNAL_REFERENCE_TYPE
            = "app.contentdirect.shared.player.PRODUCT_EXTERNAL_REFERENCE_TYPE";

    public static final String PRODUCT_THUMBNAIL_URL
            = "app.contentdirect.shared.player.PRODUCT_THUMBNAIL_URL";
    public static final String REWIND_SECONDS = "app.contentdirect.shared.player.REWIND_AMOUNT";
    public static final String PRODUCT_ID = "app.contentdirect.shared.player.PRODUCT_ID";
    public static final String PRODUCT_NAME = "app.contentdirect.shared.player.PRODUCT_NAME";
    public static final String PRICING_PLAN_ID
            = "app.contentdirect.shared.player.PRICING_PLAN_ID";
    public static final String CONTENT_RATING = "app.contentdirect.shared.player.CONTENT_RATING";
    public static final String CAPTION_TYPE_PREFERNCE
            = "app.contentdirect.shared.player.CAPTION_TYPE_PREFERNCE";
    public static final String SIDE_LOADED_CAPTIONS_PREFFERED
            = "app.contentdirect.shared.player.SIDE_LOADED_CAPTIONS_PREFFERED";
    public static final String CONTENT_URL = "app.contentdirect.shared.player.CONTENT_URL";
    public static final String IS_PROTECTED = "app.contentdirect.shared.player.IS_PROTECTED";
    public static final String START_POSITION = "app.contentdirect.shared.player.START_POSITION";
    public static final String DOWNLOAD_ID = "app.contentdirect.shared.player.DOWNLOAD_ID";
    public static final String DELIVERY_CAPABILITY_ID
            = "app.contentdirect.shared.player.DELIVERY_CAPABILITY_ID";

    public static final String CONTENT_FORMAT_TYPE
            = "app.contentdirect.shared.player.CONTENT_FORMAT_TYPE";

    public static final String CHROMECAST_DELIVERY_CAPABILITY_ID
            = "app.contentdirect.shared.player.CHROMECAST_DELIVERY_CAPABILITY_ID";
    public static final String DEVICE_TYPE = "app.contentdirect.shared.player.DEVICE_TYPE";
    public static final String ALLOW_HD_PLAYBACK
            = "app.contentdirect.shared.player.ALLOW_HD_PLAYBACK";
    public static final String CC_STORAGE_PATH = "app.contentdirect.shared.player.CC_STORAGE_PATH";
    public static final String RATING_TYPE = "app.contentdirect.shared.player.RATING_TYPE";
    public static final String CAN_DOWNLOAD_TO_EXTERNAL_STORAGE
            = "app.contentdirect.shared.player.CAN_DOWNLOAD_TO_EXTERNAL_STORAGE";

    public static final String STORAGE_PATH = "app.contentdirect.shared.player.STORAGE_PATH";

    public static final String SIDELOADED_CAPTION_LIST
            = "app.contentdirect.shared.player.SIDELOADED_CAPTION_LIST";

    public static final String CONTENT_ITEM_ID = "app.contentdirect.shared.player.CONTENT_ITEM_ID";

    public static final String IS_DOWNLOAD = "app.contentdirect.shared.player.IS_DOWNLOAD";
    public static final String IS_STREAMING = "app.contentdirect.shared.player.IS_STREAMING";
    public static final String START_UP_TYPE = "app.contentdirect.shared.player.START_UP_TYPE";
    public static final String STREAM_ON_DATA = "app.contentdirect.shared.player.STREAM_ON_DATA";

    // Dynamic fields
    public String contentUrl;
    /**
     * Set only by the two createDownloadedRequest overloads; every other factory leaves it at 0.
     */
    public int contentFormatType;
    /**
     * Seconds, going by the conversion in getCheckedStartPosition; null means no position was
     * given, and the parcel methods keep null distinct from 0.
     */
    public Integer startPosition;
    public int downloadedInfoDbId;
    /**
     * No factory sets this field or pauseOnStart, so they change only through direct assignment or
     * readFromParcel.
     */
    public String viewContentStreamToClose;
    public String productThumbnailUrl;
    public int productId;
    public boolean streamOnData;
    public boolean pauseOnStart;
    public boolean isProtected;
    public String productName;
    /**
     * The downloaded factories store the caller's list reference, so later changes to that list
     * show through in the request.
     */
    public List<SideloadedCaption> sideloadedCaptions;

    // Common info
    public String seriesName;
    public int seasonId;
    public int seasonNumber;
    public int episodeNumber;
    public String rating;
    public int ratingType;
    public int deliveryCapabilityId;
    public int chromecastDeliveryCapabilityId;
    /**
     * Overwritten by the streaming, downloaded and preview factories; live linear and audio
     * requests keep 30.
     */
    public int rewindSeconds = 30;
    /**
     * Must be non-null by the time writeToParcel runs, because that method calls getValue on it;
     * the factories overwrite this default with their argument, so a null argument there makes
     * parcelling fail.
     */
    public Enums.CaptionTypePreference captionTypePreference = Enums.CaptionTypePreference.SideLoadedOverInStream;
    public int deviceTypeId;
    public int pricingPlanId;
    /**
     * Only the streaming factory sets this, so requests from every other factory keep true.
     */
    public boolean allowHdPlayback = true;
    public String ccStoragePath;
    public String storagePath;
    public boolean canDownloadToExternalStorage;
    public String productExternalReferenceType = null;
    public String productExternalReference = null;
    public String pricingPlanExternalReferenceType = null;
    public String pricingPlanExternalReference = null;
    public String closedCaptionUrl = null;

    public String channelName;
    public String channelLogo;
    /**
     * isEqualTo compares live linear requests by this identifier's Value, ignoring case.
     */
    public Identifier channelId;
    public boolean isEntitledChannel;
    public Bundle channelExternalReferences;
    public String licenseRequestToken;

    /**
     * Protected, so only subclasses can create instances, in practice through the factories below.
     */
    protected PlayMediaRequest() {

    }

    //region Factory methods

    /**
     * Create request to play streaming content, starting at position 0. The third argument is not used.
     */
    public static PlayStreamingMediaRequest createStreamingRequest(int productId, int pricingPlanId, int unusedId, String productName, String productThumbnailUrl, int deliveryCapabilityId, String rating, int deviceType,
                                                                   int rewindSeconds, Enums.CaptionTypePreference captionTypePreference, boolean allowHdPlayback,
                                                                   String storagePath, String ccStoragePath, int ratingType, boolean canDownloadToExternalStorage,
                                                                   String extRefType, String extRef, String pricingPlanExtRefType, String pricingPlanExtRef, boolean streamOnData, int chromecastDeliveryCapabilityId) {
        // Delegates with -1 for seasonId, seasonNumber and episodeNumber and a null seriesName, so
        // these requests read -1 there rather than the field default of 0.
        return createStreamingRequest(productId, pricingPlanId, productName, productThumbnailUrl, deliveryCapabilityId, 0, rating, deviceType, rewindSeconds, captionTypePreference,
                allowHdPlayback, storagePath, ccStoragePath, ratingType, canDownloadToExternalStorage, extRefType, extRef, pricingPlanExtRefType, pricingPlanExtRef, streamOnData, chromecastDeliveryCapabilityId,-1,-1,-1, null);
    }

    /**
     * Create request to play streaming content.
     */
    public static PlayStreamingMediaRequest createStreamingRequest(int productId, int pricingPlanId, String productName, String productThumbnailUrl,
                                                                   int deliveryCapabilityId, Integer startPosition,
                                                                   String rating, int deviceType, int rewindSeconds,
                                                                   Enums.CaptionTypePreference captionTypePreference, boolean allowHdPlayback,
                                                                   String storagePath, String ccStoragePath, int ratingType, boolean canDownloadToExternalStorage,
                                                                   String extRefType, String extRef, String pricingPlanExtRefType, String pricingPlanExtRef, boolean streamOnData,
                                                                   int chromecastDeliveryCapabilityId, int seasonId, int seasonNumber, int episodeNumber, String seriesName ) {
        // contentUrl, isProtected and closedCaptionUrl are not set here; startPosition is stored
        // as given and may be null, which getCheckedStartPosition turns into 0.
        PlayStreamingMediaRequest request = new PlayStreamingMediaRequest();
        request.productId = productId;
        request.pricingPlanId = pricingPlanId;
        request.productName = productName;
        request.productThumbnailUrl = productThumbnailUrl;
        request.deliveryCapabilityId = deliveryCapabilityId;
        request.rating = rating;
        request.deviceTypeId = deviceType;
        request.rewindSeconds = rewindSeconds;
        request.captionTypePreference = captionTypePreference;
        request.allowHdPlayback = allowHdPlayback;
        request.ratingType = ratingType;
        request.storagePath = storagePath;
        request.ccStoragePath = ccStoragePath;
        request.canDownloadToExternalStorage = canDownloadToExternalStorage;
        request.productExternalReference = extRef;
        request.productExternalReferenceType = extRefType;
        request.pricingPlanExternalReferenceType = pricingPlanExtRefType;
        request.pricingPlanExternalReference = pricingPlanExtRef;
        request.streamOnData = streamOnData;
        request.chromecastDeliveryCapabilityId = chromecastDeliveryCapabilityId;
        request.seasonId = seasonId;
        request.seasonNumber = seasonNumber;
        request.episodeNumber = episodeNumber;
        request.startPosition = startPosition;
        request.seriesName = seriesName;
        return request;
    }

    /**
     * Create request to play locally saved content.
     */
    public static PlayDownloadedMediaRequest createDownloadedRequest(String contentUrl, boolean isProtected, Integer startPosition, int downloadedInfoDbId,
                                                                     String productName, String productThumbnailUrl,
                                                                     String rating, int rewindSeconds, Enums.CaptionTypePreference captionTypePreference,
                                                                     String storagePath, String ccStoragePath, int ratingType, boolean canDownloadToExternalStorage,
                                                                     int productId, int pricingPlanId, int chromecastDeliveryCapabilityId, List<SideloadedCaption> sideloadedCaptions,
                                                                     int contentFormatType ) {
        // Season and episode fields stay 0, deviceTypeId and deliveryCapabilityId stay 0, and
        // allowHdPlayback stays true; startPosition is an Integer here and may be null.
        PlayDownloadedMediaRequest request = new PlayDownloadedMediaRequest();
        request.productName = productName;
        request.productThumbnailUrl = productThumbnailUrl;
        request.rating = rating;
        request.rewindSeconds = rewindSeconds;
        request.captionTypePreference = captionTypePreference;
        request.storagePath = storagePath;
        request.ccStoragePath = ccStoragePath;
        request.ratingType = ratingType;
        request.contentUrl = contentUrl;
        request.isProtected = isProtected;
        request.startPosition = startPosition;
        request.downloadedInfoDbId = downloadedInfoDbId;
        request.canDownloadToExternalStorage = canDownloadToExternalStorage;
        request.productId = productId;
        request.pricingPlanId = pricingPlanId;
        request.chromecastDeliveryCapabilityId = chromecastDeliveryCapabilityId;
        request.sideloadedCaptions = sideloadedCaptions;
        request.contentFormatType = contentFormatType;
        return request;
    }

    /**
     * Create request to play locally saved episode content.
     */
    public static PlayDownloadedMediaRequest createDownloadedRequest(String contentUrl, boolean isProtected, int startPosition, int downloadedInfoDbId,
                                                                     String productName, String productThumbnailUrl,
                                                                     String rating, int rewindSeconds, Enums.CaptionTypePreference captionTypePreference,
                                                                     String storagePath, String ccStoragePath, int ratingType, boolean canDownloadToExternalStorage,
                                                                     int productId, int pricingPlanId, int chromecastDeliveryCapabilityId,
                                                                     int seasonId, int seasonNumber, int episodeNumber,
                                                                     List<SideloadedCaption> sideloadedCaptions,
                                                                     int contentFormatType) {
        // Takes an int startPosition that is autoboxed on assignment, so this overload never
        // produces a null start position.
        PlayDownloadedMediaRequest request = new PlayDownloadedMediaRequest();
        request.productName = productName;
        request.productThumbnailUrl = productThumbnailUrl;
        request.rating = rating;
        request.rewindSeconds = rewindSeconds;
        request.captionTypePreference = captionTypePreference;
        request.storagePath = storagePath;
        request.ccStoragePath = ccStoragePath;
        request.ratingType = ratingType;
        request.contentUrl = contentUrl;
        request.isProtected = isProtected;
        request.startPosition = startPosition;
        request.downloadedInfoDbId = downloadedInfoDbId;
        request.canDownloadToExternalStorage = canDownloadToExternalStorage;
        request.productId = productId;
        request.pricingPlanId = pricingPlanId;
        request.chromecastDeliveryCapabilityId = chromecastDeliveryCapabilityId;
        request.seasonId = seasonId;
        request.seasonNumber = seasonNumber;
        request.episodeNumber = episodeNumber;
        request.sideloadedCaptions = sideloadedCaptions;
        request.contentFormatType = contentFormatType;
        return request;
    }

    /**
     * Create request to play preview.
     */
    public static PlayPreviewMediaRequest createPreviewRequest(int productId, String productName, String productThumbnailUrl,
                                                               String rating, int deviceType, int rewindSeconds,
                                                               Enums.CaptionTypePreference captionTypePreference,
                                                               String extRefType, String extRef,
                                                               String pricingPlanExtRefType, String pricingPlanExtRef, int chromecastDeliveryCapabilityId) {
        // pricingPlanId is not set and stays 0, and startPosition stays null, so
        // getCheckedStartPosition returns 0 for previews.
        PlayPreviewMediaRequest request = new PlayPreviewMediaRequest();
        request.productId = productId;
        request.productName = productName;
        request.productThumbnailUrl = productThumbnailUrl;
        request.rating = rating;
        request.deviceTypeId = deviceType;
        request.rewindSeconds = rewindSeconds;
        request.captionTypePreference = captionTypePreference;
        request.productExternalReference = extRef;
        request.productExternalReferenceType = extRefType;
        request.pricingPlanExternalReferenceType = pricingPlanExtRefType;
        request.pricingPlanExternalReference = pricingPlanExtRef;
        request.chromecastDeliveryCapabilityId = chromecastDeliveryCapabilityId;
        return request;
    }

    /**
     * Create request to play Live Linear stream.
     */
    public static PlayLiveLinearMediaRequest createLiveLinearRequest(String channelName, String channelLogo, Identifier channelId, boolean isEntitledChannel, Bundle externalReferences) {
        // Sets only channel fields; productId stays 0 and rewindSeconds stays 30.
        PlayLiveLinearMediaRequest request = new PlayLiveLinearMediaRequest();
        request.channelName = channelName;
        request.channelLogo = channelLogo;
        request.channelId = channelId;
        request.isEntitledChannel = isEntitledChannel;
        request.channelExternalReferences = externalReferences;
        return request;
    }

    /**
     * Create a request to play back audio streaming content or local audio files
     *
     * @param productId         The Product ID for the audio file (not stored in the request)
     * @param productProtected  Is the audio file is protected by DRM?
     * @param audioFileUrl      The URL to the audio file.  (Local or Remote)
     * @param audioExternalRefs The external references for the audio file.
     */
    public static PlayAudioMediaRequest createAudioRequest(int productId, boolean productProtected, String audioFileUrl, String audioExternalRefs) {
        // Sets only three fields; rewindSeconds and captionTypePreference keep their declared
        // defaults.
        PlayAudioMediaRequest request = new PlayAudioMediaRequest();
        request.isProtected = productProtected;
        request.contentUrl = audioFileUrl;
        request.productExternalReference = audioExternalRefs;
        return request;
    }
    //endregion

    //region Request types handling
    public boolean isDownloadedPlayback() {
        // An instanceof test, so an instance of any subclass of PlayDownloadedMediaRequest also
        // counts; the three checks below work the same way.
        return this instanceof PlayDownloadedMediaRequest;
    }

    public boolean isStreamingPlayback() {
        return this instanceof PlayStreamingMediaRequest;
    }

    public boolean isStreamingPreview() {
        return this instanceof PlayPreviewMediaRequest;
    }

    public boolean isLiveLinearPlayback() {
        return this instanceof PlayLiveLinearMediaRequest;
    }
    //endregion

    //region Parcelable
    @Override
    public int describeContents() {
        // Returning 0 means the parcelled form contains no file descriptors.
        return 0;
    }

    /**
     * isEqualTo switches on this value, so a subclass needs a code of its own for its requests to
     * be compared correctly.
     */
    public abstract int getRequestType();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below must match readFromParcel field for field; a field added or moved
        // in only one of the two methods shifts every later read onto the wrong bytes.
        dest.writeString(this.seriesName);
        dest.writeInt(this.seasonId);
        dest.writeInt(this.seasonNumber);
        dest.writeInt(this.episodeNumber);
        dest.writeInt(this.productId);
        dest.writeInt(this.pricingPlanId);
        dest.writeString(this.productName);
        dest.writeString(this.rating);
        dest.writeInt(this.deviceTypeId);
        dest.writeInt(this.rewindSeconds);
        dest.writeInt(this.captionTypePreference.getValue());
        // Booleans travel as one byte, 1 for true and 0 for false, and readFromParcel treats any
        // non-zero byte as true.
        dest.writeByte(this.allowHdPlayback ? (byte) 1 : (byte) 0);
        dest.writeString(this.ccStoragePath);
        dest.writeString(this.storagePath);
        dest.writeInt(this.ratingType);
        dest.writeByte(this.canDownloadToExternalStorage ? (byte) 1 : (byte) 0);
        dest.writeString(this.contentUrl);
        dest.writeInt(this.contentFormatType);
        dest.writeByte(this.isProtected ? (byte) 1 : (byte) 0);
        // writeValue is used instead of writeInt so that a null start position survives the round
        // trip.
        dest.writeValue(this.startPosition);
        dest.writeInt(this.downloadedInfoDbId);
        dest.writeInt(this.deliveryCapabilityId);
        dest.writeInt(this.chromecastDeliveryCapabilityId);
        dest.writeString(this.productExternalReferenceType);
        dest.writeString(this.productExternalReference);
        dest.writeString(this.pricingPlanExternalReferenceType);
        dest.writeString(this.pricingPlanExternalReference);
        dest.writeString(this.closedCaptionUrl);
        dest.writeString(this.productThumbnailUrl);
        dest.writeByte(this.streamOnData ? (byte) 1 : (byte) 0);
        dest.writeString(this.viewContentStreamToClose);
        dest.writeByte(this.pauseOnStart ? (byte) 1 : (byte) 0);
        dest.writeString(this.channelName);
        dest.writeString(this.channelLogo);
        // channelId may be null; writeParcelable records null, and readParcelable later returns
        // null for it.
        dest.writeParcelable(this.channelId, flags);
        dest.writeByte(this.isEntitledChannel ? (byte) 1 : (byte) 0);
        dest.writeString(this.licenseRequestToken);
        dest.writeBundle(this.channelExternalReferences);
        // The typed list is written last, so createTypedArrayList at the end of readFromParcel
        // reads it back with SideloadedCaption.CREATOR.
        dest.writeTypedList(this.sideloadedCaptions);
    }

    /**
     * Not part of the Parcelable interface; the parcel must be positioned where writeToParcel
     * began writing, and the fields are refilled in exactly that order.
     */
    public void readFromParcel(Parcel source) {
        this.seriesName = source.readString();
        this.seasonId = source.readInt();
        this.seasonNumber = source.readInt();
        this.episodeNumber = source.readInt();
        this.productId = source.readInt();
        this.pricingPlanId = source.readInt();
        this.productName = source.readString();
        this.rating = source.readString();
        this.deviceTypeId = source.readInt();
        this.rewindSeconds = source.readInt();
        // Converts the int written from getValue back into the enum through getEnum.
        this.captionTypePreference = Enums.CaptionTypePreference.getEnum(source.readInt());
        this.allowHdPlayback = source.readByte() != 0;
        this.ccStoragePath = source.readString();
        this.storagePath = source.readString();
        this.ratingType = source.readInt();
        this.canDownloadToExternalStorage = source.readByte() != 0;
        this.contentUrl = source.readString();
        this.contentFormatType = source.readInt();
        this.isProtected = source.readByte() != 0;
        // readValue returns either a boxed Integer or null, matching what writeValue stored.
        this.startPosition = (Integer) source.readValue(Integer.class.getClassLoader());
        this.downloadedInfoDbId = source.readInt();
        this.deliveryCapabilityId = source.readInt();
        this.chromecastDeliveryCapabilityId = source.readInt();
        this.productExternalReferenceType = source.readString();
        this.productExternalReference = source.readString();
        this.pricingPlanExternalReferenceType = source.readString();
        this.pricingPlanExternalReference = source.readString();
        this.closedCaptionUrl = source.readString();
        this.productThumbnailUrl = source.readString();
        this.streamOnData = source.readByte() != 0;
        this.viewContentStreamToClose = source.readString();
        this.pauseOnStart = source.readByte() != 0;
        this.channelName = source.readString();
        this.channelLogo = source.readString();
        this.channelId = source.readParcelable(Identifier.class.getClassLoader());
        this.isEntitledChannel = source.readByte() != 0;
        this.licenseRequestToken = source.readString();
        // Uses the String class loader when unpacking the bundle of channel external references.
        this.channelExternalReferences = source.readBundle(String.class.getClassLoader());
        // A null list was written as null and reads back as null.
        this.sideloadedCaptions = source.createTypedArrayList(SideloadedCaption.CREATOR);
    }
    //endregion

    /**
     * Check if two requests represent the same content
     *
     * @param request Request to compare
     * @return true - requests returns same content, false - requests returns different content, null - request type is not supported for comparison
     */
    public Boolean isEqualTo(PlayMediaRequest request) {
        // A null request, or requests of different types, are never equal, even when the product
        // ids match; for example a streaming and a preview request for product 7 return false
        // here.
        if (request == null || getRequestType() != request.getRequestType()) {
            return false;
        }

        // Each PlayMediaRequest subclass has unique keys of content it will return:
        // when these keys are the same, then requests are the same, otherwise they are different.
        switch (getRequestType()) {
            case 1/*PlayStreamingMediaRequest*/:
            case 2/*PlayPreviewMediaRequest*/:
                // Streaming and preview requests match on productId alone; pricing plan, start
                // position and delivery capability are ignored.
                return productId == request.productId;
            case 4/*PlayLiveLinearMediaRequest*/:
                // Both identifiers and both Value strings must be non-null, then the values are
                // compared without regard to case, so "ABC" and "abc" match while a missing id on
                // either side gives false.
                return channelId != null && request.channelId != null && channelId.Value != null && request.channelId.Value != null && channelId.Value.equalsIgnoreCase(request.channelId.Value);
            // Every other type code returns null rather than false, so a caller that unboxes the
            // result straight into a condition gets a NullPointerException for those types.
            default:
                // unsupported request subclass
                return null;
        }
    }

    /**
     * Get start position requested
     * @return Start position in milliseconds if present and not null, 0 otherwise
     */
    public int getCheckedStartPosition() {
        // Converts seconds to milliseconds, so 90 becomes 90000 and null becomes 0; values above
        // 2147483 seconds overflow the int product.
        return startPosition != null ? /*s -> ms*/1000 * startPosition : 0;
    }
}
