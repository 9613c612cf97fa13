/*
 * Nested enums fall into two kinds. Coded ones keep a final int that the constructor sets and
 * getValue reads; plain ones are known only by name and ordinal. Only MediaFormatType,
 * CaptionTypePreference and CatalogItemTypeEnum offer getEnum, and each is a linear scan of
 * values() that returns the first constant whose code matches.
 */
package com.cd.sdk.lib.models.enums;

/**
 * The content SDK's enumerations. Those with a value carry the code that the web service and the
 * stored records use; getEnum maps a code back and gives null for an unknown or null code.
 * CDDLStatus and CDDRMDownloadExceptionType are stored and broadcast by ordinal, so their order
 * must not change.
 */
public class Enums {

    public enum MediaFormatType {
        SmoothStreaming(1), HLS(2), Dash(3), MP4(4), ISMV(5);

        private final int value;

        MediaFormatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Example: getEnum(3) returns Dash, while getEnum(6), getEnum(0) and getEnum(null) all
         * return null.
         */
        public static MediaFormatType getEnum(Integer value) {
            // The null check must stay first, because the comparison below unboxes value and would
            // throw NullPointerException on null.
            if (value != null) {
                for (MediaFormatType type : values()) {
                    // Comparing int with Integer unboxes, so codes match by number rather than by
                    // object identity. If two constants ever shared a code, the first one declared
                    // would always win.
                    if (type.value == value) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    public enum CaptionTypePreference {
        InStreamOnly(1), SideloadedOnly(2), InStreamOverSideloaded(3), SideLoadedOverInStream(4);

        private final int value;

        CaptionTypePreference(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Example: getEnum(4) returns SideLoadedOverInStream, and any code outside 1 to 4 returns
         * null.
         */
        public static CaptionTypePreference getEnum(Integer value) {
            if (value != null) {
                for (CaptionTypePreference type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    public enum CDDLStatus {
        /**
         * Ordinals run from 0 here to 8 at CDDLStatusDownloadDeleted. A new status has to go after
         * the last one so that stored ordinals keep their meaning.
         */
        CDDLStatusUnknown,
        CDDLStatusDownloadQueued,
        CDDLStatusDownloadStarted,
        CDDLStatusDownloading,
        CDDLStatusDownloadPaused,
        CDDLStatusDownloadSuspended,
        CDDLStatusDownloadErrored,
        CDDLStatusDownloadComplete,
        CDDLStatusDownloadDeleted
    }

    /**
     * The SDK's own failure kinds, then one constant for each DRM agent error, under the agent's
     * name, so that an agent error maps here by name.
     */
    public enum CDDRMDownloadExceptionType {
        /**
         * Unknown through NilValueException hold ordinals 0 to 6. SUCCESS, at ordinal 7, starts
         * the agent's names, whose spelling must match the agent's exactly for the by-name mapping
         * to find them.
         */
        Unknown,
        InitializationException,
        LicenseAcquisitionException,
        DownloadException,
        DiskSpaceException,
        FileDeleteException,
        NilValueException,
        SUCCESS,
        GENERAL_DRM_ERROR,
        API_USAGE_EXPIRED,
        CACHE_CONSISTENCY_ERROR,
        CACHE_CONTENT_RETRIEVAL_ERROR,
        CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE,
        DEVICE_NOT_TIED,
        DRM_DATABASE_KEY_MISMATCH,
        DRM_INVALID_HEADER,
        DRM_INVALID_KEY_MATERIAL,
        DRM_INVALID_OPERATION,
        INTERRUPTED,
        INVALID_CONFIGURATION_PARAMETER,
        INVALID_PARAMETER,
        INVALID_STATE,
        IO_ERROR,
        IO_FILE_ACCESS_DENIED,
        IO_FILE_CREATION_FAILED,
        IO_FILE_NOT_FOUND,
        IO_FILE_RESOURCE_FULL_ERROR,
        IO_FILE_WRITE_ERROR,
        IO_HTTP_ERROR,
        IO_HTTP_ERROR_NOT_FOUND,
        IO_HTTP_OFFLINE_MODE_ERROR,
        IO_HTTP_READ_ERROR,
        IO_NETWORK_ERROR,
        IO_TIMEOUT_ERROR,
        MEDIA_DESCRIPTOR_PARSE_ERROR,
        MEDIA_NO_AUDIO_STREAM_AVAILABLE,
        MEDIA_NO_STREAMS_AVAILABLE,
        MEDIA_PLAYER_PREPARATION_ERROR,
        MEDIA_UNSUPPORTED_CODEC,
        NOT_SUPPORTED,
        NO_RIGHTS,
        OS_NOT_SUPPORTED,
        PKI_INSTALLATION_INVALID_DATA,
        PLAYER_VERIFICATION_FAILED,
        POLICY_CHECK_FAILURE,
        RAD_PARSE_ERROR,
        RAD_PAYLOAD_NOT_FOUND,
        UNEXPECTED_CONTENT_ERROR,
        /**
         * New constants belong after this one, since inserting one earlier shifts every later
         * ordinal.
         */
        UNTRUSTED_TIME
    }

    /**
     * The license handler records ERROR on a SOAP fault or an error callback. It records SUCCESS
     * on installation unless LICENSE_ACKNOWLEDGEMENT_REQUESTED is recorded, and it treats
     * CANCELLED as the cancellation signal.
     */
    public enum LicenseAcquisitionResult {
        NONE, SUCCESS, ERROR, TIMEOUT, CANCELLED, LICENSE_ACKNOWLEDGEMENT_REQUESTED
    }

    /**
     * There is no getEnum here, so these codes only go out through getValue.
     */
    public enum DashProfile {
        UNKNOWN(0), ONDEMAND(1), LIVE(2);

        private final int value;

        DashProfile(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The values are the player's track type codes.
     */
    public enum MediaTrackType {
        /**
         * UNKNOWN is -1 rather than 0, and no constant has the code 0;
         * DashOnDemandDownloadItem.trackType holds these codes as a plain int.
         */
        UNKNOWN(-1), AUDIO(1), VIDEO(2), TEXT(3);

        private final int value;

        MediaTrackType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DownloadAction {
        DOWNLOAD, PAUSE, RESUME, DELETE, DELETE_SILENT, REARRANGE, RESTART, INTERRUPT
    }

    public enum DownloadRearrangeErrorType {
        Unknown, EmptyQueue, InvalidRequest
    }

    public enum LanguageAudioCCEnum {
        AUDIO, CLOSED_CAPTIONS
    }

    public enum DeviceType {
        /**
         * Phone is 16 and tablet is 17, and there is no getEnum to map these back.
         */
        ANDROID_PHONE(16), ANDROID_TABLET(17);

        private final int value;

        DeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DeliveryCapabilityType {
        /**
         * Codes descend against declaration order: phone SD 261, phone HD 260, tablet SD 257 and
         * tablet HD 256. Sorting by getValue therefore differs from sorting by ordinal.
         */
        ANDROID_PHONE_SD_VIDEO_DOWNLOAD(261), ANDROID_PHONE_HD_VIDEO_DOWNLOAD(260),
        ANDROID_TABLET_SD_VIDEO_DOWNLOAD(257), ANDROID_TABLET_HD_VIDEO_DOWNLOAD(256);

        private final int value;

        DeliveryCapabilityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SessionAuthenticationType {
        AUTHENTICATED_DEVICE(4);

        private final int value;

        SessionAuthenticationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum InteractionType {
        DownloadComplete(1);

        private final int value;

        InteractionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ProductStructureType {
        A_LA_CARTE(1);

        private final int value;

        ProductStructureType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CatalogItemTypeEnum {
        PRODUCT(1), BRAND(2), CHANNELS(3);

        private final int value;

        CatalogItemTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This is the same scan as MediaFormatType.getEnum: getEnum(2) returns BRAND, and null or
         * a code above 3 returns null.
         */
        public static CatalogItemTypeEnum getEnum(Integer value) {
            if (value != null) {
                for (CatalogItemTypeEnum type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
            }
            return null;
        }
    }
}
