/*
 * Groups the service's numeric codes as nested enums that all follow one pattern. Each constant
 * stores its code as a boxed Integer, and getValue hands that code back for requests. getEnum
 * scans values() in declaration order, comparing with equals, to turn a code read from a response
 * into a constant. A constant's ordinal is not its code, so what goes over the wire must come from
 * getValue, never from ordinal().
 */
package sdk.contentdirect.webservice.util;

/**
 * Codes of the web service. Each constant carries the number the service uses; getEnum maps a number
 * back and gives null for an unknown or missing one.
 */
public class Enumerations {

    /** Status of a content view. */
    public enum ContentViewStatusEnum {
        /**
         * Codes start at 1, so ACTIVE has ordinal 0 but code 1, and CLOSED has ordinal 1 but code
         * 2.
         */
        ACTIVE(1),
        CLOSED(2);

        /**
         * Boxed so that getEnum can call equals on it directly. It is never null, because the
         * constructor only accepts a primitive int.
         */
        private final Integer value;

        ContentViewStatusEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Trace: getEnum(2) checks ACTIVE (1), then CLOSED (2), and returns CLOSED. getEnum(null)
         * compares safely because Integer.equals(null) is false, so no NullPointerException is
         * thrown and the loop falls through.
         */
        public static ContentViewStatusEnum getEnum(Integer value) {
            for (ContentViewStatusEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** What a delivery capability lets the subscriber do with the content. */
    public enum DeliveryCapabilityActionType {
        /**
         * STREAM is 1 and DOWNLOAD is 2. Any other code from the service, such as 3, comes back as
         * null from getEnum, so callers must handle a missing action.
         */
        STREAM(1),
        DOWNLOAD(2);

        private final Integer value;

        DeliveryCapabilityActionType(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static DeliveryCapabilityActionType getEnum(Integer value) {
            for (DeliveryCapabilityActionType e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Delivery capability ids; the app's DeviceCap names the HD ones it asks for. */
    public enum DeliveryCapabilityType {
        /**
         * Ids come in runs of four per device kind, HD before SD and streaming before download:
         * tablet 254 to 257, then phone 258 to 261. The last two jump to 330 and 331.
         */
        ANDROID_TABLET_HD_VIDEO_STREAMING(254),
        ANDROID_TABLET_SD_VIDEO_STREAMING(255),
        ANDROID_TABLET_HD_VIDEO_DOWNLOAD(256),
        ANDROID_TABLET_SD_VIDEO_DOWNLOAD(257),
        ANDROID_PHONE_HD_VIDEO_STREAMING(258),
        ANDROID_PHONE_SD_VIDEO_STREAMING(259),
        ANDROID_PHONE_HD_VIDEO_DOWNLOAD(260),
        ANDROID_PHONE_SD_VIDEO_DOWNLOAD(261),
        CHROMECAST_HD_VIDEO(330),
        CHROMECAST_SD_VIDEO(331);

        private final Integer value;

        DeliveryCapabilityType(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static DeliveryCapabilityType getEnum(Integer value) {
            for (DeliveryCapabilityType e : values()) {
                // Using equals rather than == matters here, because every code in this enum is
                // above 127. That is outside the range Integer.valueOf must cache, so an Integer
                // parsed from a response can be a different object from the stored one. With ==,
                // getEnum(330) could miss CHROMECAST_HD_VIDEO.
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Device types; the app's DeviceCap uses the same ids. */
    public enum DeviceType {
        /**
         * The codes 16 and 17 bear no relation to the ordinals 0 and 1: getEnum(16) gives
         * ANDROID_PHONE, while getEnum(0) gives null.
         */
        ANDROID_PHONE(16),
        ANDROID_TABLET(17);

        private final Integer value;

        DeviceType(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static DeviceType getEnum(Integer value) {
            for (DeviceType e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Subtype of a media item. */
    public enum MediaSubtypeEnum {
        /**
         * FEATURE is 1, TRAILER is 2 and EXTRA is 3. The code equals the ordinal plus one only by
         * declaration order, so a constant inserted in the middle would shift ordinals but not
         * codes.
         */
        FEATURE(1),
        TRAILER(2),
        EXTRA(3);

        private final Integer value;

        MediaSubtypeEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static MediaSubtypeEnum getEnum(Integer value) {
            for (MediaSubtypeEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Type of a media item. */
    public enum MediaTypeEnum {
        /**
         * Four media kinds with codes 1 to 4 in declaration order. getEnum(4) returns IMAGE only
         * after checking the three constants before it.
         */
        VIDEO(1),
        AUDIO(2),
        EBOOK(3),
        IMAGE(4);

        private final Integer value;

        MediaTypeEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static MediaTypeEnum getEnum(Integer value) {
            for (MediaTypeEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Kinds of payment instrument. */
    public enum PaymentInstrumentTypeEnum {
        /**
         * The codes are sparse: 0, 3 and 11. getEnum(11) returns GOOGLE_PLAY_ACCOUNT, getEnum(0)
         * returns CREDIT_CARD, and getEnum(1) or getEnum(2) return null. The ordinal therefore
         * matches the code for the first constant only.
         */
        CREDIT_CARD(0),
        GIFT_CARD(3),
        GOOGLE_PLAY_ACCOUNT(11);

        private final Integer value;

        PaymentInstrumentTypeEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static PaymentInstrumentTypeEnum getEnum(Integer value) {
            for (PaymentInstrumentTypeEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Role of a person on a product. */
    public enum PersonRole {
        /**
         * Codes run from 1 to 4. A role code of 5 or more gets null from getEnum, so a switch on
         * the result needs a null case.
         */
        ACTOR(1),
        DIRECTOR(2),
        PRODUCER(3),
        WRITER(4);

        private final Integer value;

        PersonRole(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static PersonRole getEnum(Integer value) {
            for (PersonRole e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** How a pricing plan is ordered. */
    public enum PricingPlanOrderingType {
        /**
         * ON_DEMAND is 1, SUBSCRIPTION is 2 and GIFT is 3. A lookup for 2 stops at SUBSCRIPTION
         * after one miss.
         */
        ON_DEMAND(1),
        SUBSCRIPTION(2),
        GIFT(3);

        private final Integer value;

        PricingPlanOrderingType(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static PricingPlanOrderingType getEnum(Integer value) {
            for (PricingPlanOrderingType e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Structure of a product. */
    public enum ProductStructureType {
        /**
         * SINGLE through SERIES_CONTAINER carry codes 1 to 4. The service exchanges the code, not
         * the constant's name, so renaming a constant keeps the wire format while changing a
         * number does not.
         */
        SINGLE(1),
        BUNDLE(2),
        EPISODIC_BUNDLE(3),
        SERIES_CONTAINER(4);

        private final Integer value;

        ProductStructureType(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static ProductStructureType getEnum(Integer value) {
            for (ProductStructureType e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Whether a plan buys or rents. */
    public enum PurchaseTypeEnum {
        /**
         * BUY is 1 and RENT is 2. No constant stands for a third kind, so null from getEnum is the
         * only answer for any other code.
         */
        BUY(1),
        RENT(2);

        private final Integer value;

        PurchaseTypeEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static PurchaseTypeEnum getEnum(Integer value) {
            for (PurchaseTypeEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Sort keys of SearchContentViews. */
    public enum SearchContentViewsSortByEnum {
        /**
         * Two sort keys: START_DATE is 1 and PRODUCT_NAME is 2. getEnum(3) yields null.
         */
        START_DATE(1),
        PRODUCT_NAME(2);

        private final Integer value;

        SearchContentViewsSortByEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static SearchContentViewsSortByEnum getEnum(Integer value) {
            for (SearchContentViewsSortByEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Filters of SearchList. */
    public enum SearchListFilter {
        /**
         * ALL is 0, so a code of 0 reads back as ALL rather than null. FAVORITES is 1 and
         * WISH_LIST is 2.
         */
        ALL(0),
        FAVORITES(1),
        WISH_LIST(2);

        private final Integer value;

        SearchListFilter(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static SearchListFilter getEnum(Integer value) {
            for (SearchListFilter e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Sort directions. */
    public enum SortDirectionEnum {
        /**
         * ASCENDING is 1 and DESCENDING is 2. Here getEnum(0) is null, unlike SearchListFilter,
         * where 0 maps to ALL.
         */
        ASCENDING(1),
        DESCENDING(2);

        private final Integer value;

        SortDirectionEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static SortDirectionEnum getEnum(Integer value) {
            for (SortDirectionEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** What the app does when a newer version exists. */
    public enum UpgradeActionEnum {
        /**
         * NONE is 0, PROMPT is 1 and FORCE is 2. A missing code gives null from getEnum while 0
         * gives NONE, so callers must tell "no code" apart from "no action".
         */
        NONE(0),
        PROMPT(1),
        FORCE(2);

        private final Integer value;

        UpgradeActionEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static UpgradeActionEnum getEnum(Integer value) {
            for (UpgradeActionEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** What a ViewContent call views. */
    public enum ViewContentTypeEnum {
        /**
         * CONTENT_ITEM is 1, PREVIEW is 2 and CHANNEL is 3. getEnum(3) scans all three constants
         * before returning CHANNEL.
         */
        CONTENT_ITEM(1),
        PREVIEW(2),
        CHANNEL(3);

        private final Integer value;

        ViewContentTypeEnum(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static ViewContentTypeEnum getEnum(Integer value) {
            for (ViewContentTypeEnum e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
    }
}
