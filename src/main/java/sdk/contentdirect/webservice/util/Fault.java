/*
 * Represents a web-service fault as plain public fields, plus two enums that turn raw numeric
 * error codes and subcodes back into named constants. Each enum builds a number-to-constant map on
 * its first lookup and reuses it afterwards. For a number it does not know, each enum returns a
 * fixed default constant. A Fault is either left blank by the no-argument constructor or filled
 * from a WebServiceException, where each missing value gets a default. toString renders a short
 * multi-line summary of four of its fields.
 */
package sdk.contentdirect.webservice.util;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields are public and unguarded, so callers read and write them directly, and nothing keeps
 * Code, ErrorType, Subcode and SubcodeType consistent with one another.
 */
public class Fault {

	/**
	 * Maps each named error to the int the service sends, and getErrorType does the reverse
	 * lookup. Constants are not declared in numeric order, which affects only ordinal() and the
	 * order of values(), not lookup by number.
	 */
	public enum ErrorTypeEnum {
		/**
		 * Fallback that getErrorType returns for any number without a constant, including null.
		 */
		Unknown					                          (0),
		TextScrubberFailed                                (2),
		InvalidApiMethod                                  (20),
		InvalidApiAction                                  (21),
		UnderMaintenance                                  (22),
		TechnicalIssue                                    (23),
		SystemBusy                                        (24),
		SystemBusySessionLimit                            (25),
		DeprecatedFunctionality                           (26),
		InvalidRequest                                    (27),
		AsyncRequestFailed                                (28),
		TracingRequest                                    (99),
		TemporaryPasswordViolation                        (100),
		RevokedPasswordViolation                          (101),
		GroupExists                                       (102),
		RoleExists                                        (103),
		InvalidSystemId                                   (104),
		LoginNotValidEmail                                (105),
		InteractionNotFound                               (106),
		GroupNotFound                                     (107),
		EmailSendFailed                                   (108),
		SessionExpired                                    (109),
		RoleNotFound                                      (110),
		UserNotFound                                      (111),
		DistributionChannelNotFound                       (112),
		LoginExists                                       (113),
		SessionNotFound                                   (114),
		PasswordStrengthViolation                         (115),
		NonUniquePasswordViolation                        (116),
		AccessDenied                                      (117),
		/**
		 * Declared between 117 and 118 but numbered 11713, the same number as
		 * SubCodeTypeEnum.AccessDeniedTokenInvalid. The two enums keep separate maps, so the
		 * shared number never collides.
		 */
		TokenInvalid                                      (11713),
		InvalidProperty                                   (118),
		CannotUpdateGroup                                 (119),
		CannotRemoveGroup                                 (120),
		PasswordLocked                                    (121),
		ExternalNotificationSendFailed                    (122),
		LoginNotValid                                     (123),
		DayAndTimeDenied                                  (124),
		/**
		 * 40106 and 40107 sit far outside the surrounding 100s, and lookup still finds them
		 * because it is keyed by number.
		 */
		IncorrectEmailOrPassword                          (40106),
		AccountNotFound                                   (40107),
		/**
		 * Numbered 3 though declared after the 40000s; getErrorType(3) still returns it because
		 * lookup goes through the map, not through position.
		 */
		ConnectionFailed                                  (3),
		AnnouncementNotFound                              (204),
		VendorNotFound                                    (206),
		InvalidCodeTable                                  (207),
		InvalidTableName                                  (208),
		InvalidCodeTranslationCategory                    (209),
		CacheAlreadyCleared                               (211),
		CodeAlreadyExists                                 (212),
		CodeNotFound                                      (213),
		RevenueAddressNotFound                            (600),
		BatchBucketNotFound                               (601),
		GiftCardActivationFailure                         (602),
		InsufficientBalance                               (603),
		InvalidChargeRequest                              (604),
		InvalidCreditRequest                              (605),
		InvalidPaymentInstrument                          (606),
		InvalidPaymentRequest                             (607),
		InvalidWriteOffRequest                            (609),
		PartnerNotFound                                   (610),
		PaymentInstrumentNotFound                         (611),
		PaymentInstrumentTypeNotSupported                 (612),
		PayPalProcessingFailure                           (613),
		PurchaseOrderNotFound                             (614),
		RevenueConfigurationNotFound                      (615),
		RevenueTaxFailure                                 (616),
		TransactionFailure                                (617),
		TransactionItemNotFound                           (618),
		TransactionNotFound                               (619),
		WriteOffFailure                                   (620),
		TransactionItemExpired                            (621),
		SettlementPolicyNotFound                          (622),
		SpendingLimitViolation                            (623),
		TransactionNotAvailable                           (624),
		CannotRemoveDevice                                (801),
		DeviceAlreadyAssociated                           (804),
		DeviceNotAvailable                                (805),
		DeviceNotFound                                    (806),
		InvalidActivationKey                              (807),
		SubscriberPhysicalDeviceNotFound                  (809),
		InvalidPhysicalDeviceType                         (810),
		AssociationLimitViolation                         (811),
		DuplicateDeviceNickname                           (812),
		ExternalDeviceRegistrationFailure                 (813),
		ExternalDeviceUnregistrationFailure               (814),
		ContentItemNotFound                               (900),
		ContentPersonExtensionNotFound                    (901),
		ContentPersonNotFound                             (902),
		ContentWorkNotFound                               (903),
		CouldNotRemoveGlobalContent                       (904),
		CouponNotFound                                    (905),
		CouponRedemptionCodeNotFound                      (906),
		CrossSellTagNotActive                             (907),
		CrossSellTagNotFound                              (908),
		DiscountNotFound                                  (909),
		InvalidFeatureWindow                              (911),
		PlayerContextNotFound                             (912),
		PlayerNotFound                                    (913),
		PlaylistNotFound                                  (914),
		PricingPlanExtensionTypeNotFound                  (915),
		PricingPlanNotFound                               (916),
		ProductCategoryNotFound                           (918),
		ProductExtensionTypeNotFound                      (919),
		ProductNotFound                                   (920),
		PromotionNotFound                                 (929),
		StorefrontPageNotFound                            (939),
		ShippingMethodNotFound                            (943),
		CouldNotGrantCoupon                               (948),
		WishlistNotFound                                  (950),
		CouponRedemptionCodeInsertFailure                 (951),
		ViewProductContentNotInitialized                  (954),
		ContentProviderSubscriberExternalAuthorizationNotFound (957),
		CannotActivateContent                             (958),
		ExternalSubscriberProductsNotRetrieved            (959),
		ExternalProductAccessDenied                       (964),
		ProductPreviewNotFound                            (971),
		ChannelNotFound                                   (975),
		BundleProductNotRenewable                         (1000),
		ContentAccessLimitExceeded                        (1001),
		ContentAvailabilityViolation                      (1002),
		ContentLicenseLimitExceeded                       (1003),
		ContentNotAvailable                               (1004),
		ContentTimeLimitExceeded                          (1005),
		DeviceRequired                                    (1006),
		IncompatibleDevice                                (1007),
		InvalidDevice                                     (1008),
		InvalidDiscount                                   (1009),
		InvalidInstanceProperty                           (1010),
		InvalidItemCurrency                               (1011),
		InvalidItemOrderingType                           (1012),
		InvalidItemQuantity                               (1013),
		InvalidOrderPayment                               (1014),
		InvalidOrderPaymentInstrumentAmount               (1015),
		InvalidOrderStatus                                (1016),
		InvalidRemoveItem                                 (1017),
		InvalidShippingMethod                             (1018),
		InvalidShoppingCart                               (1019),
		InvalidSubscriberProduct                          (1020),
		InvalidSubscriberProductStatus                    (1021),
		InvalidSubscriptionStatus                         (1022),
		InvalidUpgradeItem                                (1023),
		OrderItemNotFound                                 (1024),
		OrderNotCancelable                                (1025),
		OrderNotFound                                     (1026),
		PricingPlanNotAvailable                           (1027),
		ProductNotOrderable                               (1028),
		RenewalLimitReached                               (1029),
		ShippingInformationNotFound                       (1030),
		OrderSpendingLimitViolation                       (1031),
		SubscriberProductNotFound                         (1032),
		SubscriptionNotFound                              (1033),
		SubscriptionNotOrderable                          (1034),
		SubscriptionNotRemovable                          (1035),
		SubscriptionNotRenewable                          (1036),
		PrecedingOrderNotCompleted                        (1037),
		InvalidCouponRedemption                           (1038),
		InvalidSubscriptionPaymentInstrument              (1039),
		CouponRequired                                    (1040),
		InvalidReplaceItem                                (1041),
		SubscriberProductDiscountNotFound                 (1042),
		InvalidPricingPlanChange                          (1043),
		MemberAccessNotGrantable                          (1044),
		InvalidShoppingCartTotalValidation                (1045),
		DynamicShippingProviderFailure                    (1046),
		ProductNotShareable                               (1047),
		SubscriberProductShippingInformationNotFound      (1048),
		ProductAlreadyPurchased                           (1049),
		ConcurrencyLimitExceeded                          (1050),
		InvalidGiftOrderRedemption                        (1051),
		InvalidExternalRedemptionRequest                  (1052),
		TerminateSubscriptionWorkflowFailure              (1053),
		DomainRequired                                    (1054),
		InvalidExternalSkuItem                            (1055),
		InvalidGiftItem                                   (1056),
		LockerItemNotFound                                (1057),
		AddressNotFound                                   (1100),
		AddressValidationFailed                           (1101),
		BusinessUnitNotFound                              (1102),
		EmailValidationFailed                             (1104),
		HouseholdNotFound                                 (1105),
		InvalidBillingAddress                             (1106),
		InvalidChangeTable                                (1107),
		InvalidChangeType                                 (1108),
		InvalidLoyaltyProgram                             (1109),
		PaymentInstrumentAuthorizationFailed              (1112),
		PaymentInstrumentDetailNotFound                   (1113),
		PaymentInstrumentTypeNotFound                     (1114),
		PaymentSourceNotValid                             (1115),
		RemarkNotFound                                    (1116),
		RemovePaymentInstrumentFailure                    (1117),
		AgeViolation                                      (1118),
		SubscriberExtensionTypeNotFound                   (1119),
		SubscriberNotFound                                (1120),
		SubscriberOptionalExtensionFault                  (1121),
		SubscriberOptionalExtensionTypeNotFound           (1122),
		SupportEmailNotEnabled                            (1123),
		RemoveAddressFailure                              (1124),
		RemoveSubscriberFailure                           (1125),
		SubscriberExternalAuthorizationNotFound           (1126),
		SubscriberExternalAuthorizationServiceNotFound    (1127),
		SubscriberExtensionFault                          (1128),
		SamlAssertionValidationFailed                     (1130),
		UVAccountCreationFailed                           (1131),
		UVUserCreationFailed                              (1132),
		UVUserNotActive                                   (1133),
		UVUserLinkingFailed                               (1134),
		UVUserRetrievalFailed                             (1135),
		CannotBlacklistPaymentInstrument                  (1136),
		PaymentInstrumentBlacklistItemNotFound            (1137),
		PaymentInstrumentWhitelistItemNotFound            (1138),
		CannotWhitelistPaymentInstrument                  (1139),
		SubscriberAnonymizationFailed                     (1140),
		CancelSubscriberAnonymizationFailed               (1141),
		OAuthAccountAlreadyLinked                         (1142),
		RemarkAttachmentNotFound                          (1143),
		DataExtractNotFound                               (1204),
		CacheReloadFailures                               (1300),
		IpAddressDataUpdateFailure                        (30002),
		IpAddressCountryDataUpdateSuccess                 (30003),
		IpAddressProxyDataUpdateSuccess                   (30004);

		/**
		 * Wire number for the constant, set once by the constructor and read by getValue, equals
		 * and the lookup map.
		 */
		private int value;
		ErrorTypeEnum(int value){
			this.value = value;
		}
		/**
		 * Built lazily by the first getErrorType call and reused afterwards. volatile makes the
		 * write of the finished map visible to other threads.
		 */
		private static volatile Map<Integer, ErrorTypeEnum> valueLookup;
		/**
		 * Returns the wire number, e.g. 117 for AccessDenied.
		 */
		public final int getValue(){return value;}
		/**
		 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
		 * static type is ErrorTypeEnum. It compares numbers, and a null argument throws
		 * NullPointerException when obj.value is read.
		 */
		public final boolean equals(ErrorTypeEnum obj){return this.value == obj.value;}
		/**
		 * Reverse lookup from number to constant. Example: getErrorType(117) returns AccessDenied,
		 * while getErrorType(5) returns Unknown because no constant is numbered 5.
		 */
		public static ErrorTypeEnum getErrorType(Integer value){
			// Two threads calling at once may each build a map. Both maps hold the same entries,
			// and whichever assignment lands last is kept, so callers get the same answers either
			// way.
			if(valueLookup==null){
				Map<Integer, ErrorTypeEnum> lookup = new HashMap<Integer, ErrorTypeEnum>();

				// allOf covers the whole enum, so the map gets an entry for each constant's
				// number.
				EnumSet<ErrorTypeEnum> set = EnumSet.allOf(ErrorTypeEnum.class);
				for(ErrorTypeEnum item : set){
					// Keyed by the int value. If two constants ever shared a number, the later one
					// in declaration order would replace the earlier, since EnumSet iterates in
					// ordinal order.
					lookup.put(item.value, item);
				}
				// Assigned only after the loop has filled the map, so the volatile field never
				// points at a partly built map.
				valueLookup = lookup;
			}
			// A null argument is not a key here, so it falls through to Unknown rather than
			// throwing.
			if(valueLookup.containsKey(value)) return valueLookup.get(value);

			return Unknown;
		}
	}
	/**
	 * Finer-grained reasons carried in a fault's Subcode. The AccessDenied, ProductNotFound and
	 * ContentNotAvailable groups use their parent's number followed by two digits (117xx, 920xx,
	 * 1004xx), but nothing in the code derives one from the other.
	 */
	public enum SubCodeTypeEnum {
		/**
		 * Fallback for unknown or null subcodes.
		 */
		NotSpecified											   (0),
		ContentNotAvailableProductNotFound                         (100401),
		ContentNotAvailablePricingPlanNotFound                     (100402),
		ContentNotAvailableMediaNotFound                           (100403),
		ContentNotAvailableNotEntitled                             (100404),
		ContentNotAvailableSubscriberRequired                      (100405),
		ContentNotAvailableSegmentationExcludedPricingPlan         (100406),
		ContentNotAvailableSegmentationExcludedChannel             (100407),
		AccessDeniedLoginInvalid                                   (11701),
		AccessDeniedLoginRevoked                                   (11702),
		AccessDeniedInvalidPassword                                (11703),
		AccessDeniedInactive                                       (11704),
		AccessDeniedInsufficientAccess                             (11705),
		AccessDeniedInvalidPasswordChallengeResponse               (11706),
		AccessDeniedBusinessUnitNotFound                           (11707),
		AccessDeniedDayAndTimeDenied                               (11708),
		AccessDeniedBusinessUnitDisabled                           (11709),
		AccessDeniedInsufficientSubscriberAccess                   (11710),
		AccessDeniedSubscriberInputDisabled                        (11711),
		AccessDeniedInsufficientBusinessUnitAccess                 (11712),
		AccessDeniedTokenInvalid                                   (11713),
		AccessDeniedAnonymousProxyServerDetected                   (11714),
		AccessDeniedInvalidLocation                                (11715),
		AccessDeniedUnspecified                                    (11716),
		AccessDeniedTemporaryPasswordExpired                       (11717),
		AccessDeniedInvalidDeviceSessionPromotionPin               (11718),
		AccessDeniedInvalidOAuthHeader                             (11719),
		AccessDeniedPendingApproval                                (11720),
		ProductNotFoundInvalidExternalReference                    (92001),
		ProductNotFoundSegmentationExcludedPricingPlan             (92002),
		ProductNotFoundPlayerExcludedGuidanceRating                (92003),
		ProductNotFoundHouseholdPrivilegesExcludedGuidanceRating   (92004),
		ProductNotFoundProductPricingPlanRequiresCoupon            (92005),
		ProductNotFoundProductPricingPlanOfferingStartDateFuture   (92006),
		ProductNotFoundProductPricingPlanOfferingRecurrenceExcluded(92007),
		ProductNotFoundProductPricingPlanOfferingEndDatePast       (92008),
		ProductNotFoundPlayerExcludedCurrency                      (92009),
		ProductNotFoundBundleChildrenNotAvailable                  (92010),
		ProductNotFoundHideInBrowse                                (92011),
		ProductNotFoundDeviceExcludedDeliveryCapability            (92012),
		ProductNotFoundPlayerExcludedProductCategory               (92013),
		ProductNotFoundProductNotStandalone                        (92014),
		ProductNotFoundProductNotActive                            (92015),
		ProductNotFoundPricingPlanNotStandalone                    (92016),
		ProductNotFoundPricingPlanNotActive                        (92017),
		ProductNotFoundProductPricingPlanNotFound                  (92018),
		ProductNotFoundProductPricingPlanUserOnly                  (92019),
		ProductNotFoundProductPricingPlanNotOrderable              (92020),
		ProductNotFoundUnspecified                                 (92021),
		ProductNotFoundProductLanguageMismatch                     (92022),
		ProductNotFoundProductNotFound                             (92023),
		/**
		 * No ErrorTypeEnum constant is numbered 1144, so this group has no matching parent number
		 * in the other enum.
		 */
		CaptchaVerificationFailedMissingChallengeResponse          (114401),
		CaptchaVerificationFailedRecaptchaNotReachable             (114402),
		CaptchaVerificationFailedVerificationFalseUnknownReason    (114403),
		CaptchaVerificationFailedVerificationFalseInvalidConfiguration (114404),
		CaptchaVerificationFailedVerificationFalseInvalidChallenge (114405),
		CaptchaVerificationFailedVerificationFalseInvalidSolution  (114406),
		CaptchaVerificationFailedVerificationFalseCaptchaTimeout   (114407);

		private int value;
		SubCodeTypeEnum(int value){
			this.value = value;
		}
		/**
		 * Same lazy, volatile map scheme as ErrorTypeEnum, kept separate so that a number used in
		 * both enums, such as 11713, maps correctly in each.
		 */
		private static volatile Map<Integer, SubCodeTypeEnum> valueLookup;
		public final int getValue(){return value;}
		/**
		 * Overload that compares numbers; a null argument throws NullPointerException.
		 */
		public final boolean equals(SubCodeTypeEnum obj){return this.value == obj.value;}
		/**
		 * Despite its name, this returns a SubCodeTypeEnum. Example: getErrorType(92015) returns
		 * ProductNotFoundProductNotActive, and getErrorType(92099) returns NotSpecified.
		 */
		public static SubCodeTypeEnum getErrorType(Integer value){
			if(valueLookup==null){
				Map<Integer, SubCodeTypeEnum> lookup = new HashMap<Integer, SubCodeTypeEnum>();

				EnumSet<SubCodeTypeEnum> set = EnumSet.allOf(SubCodeTypeEnum.class);
				for(SubCodeTypeEnum item : set){
					lookup.put(item.value, item);
				}
				valueLookup = lookup;
			}
			// Unmatched or null input yields NotSpecified.
			if(valueLookup.containsKey(value)) return valueLookup.get(value);

			return NotSpecified;
		}
	}

	/**
	 * Filled once when Fault is initialised, which saves the copy that each values() call makes.
	 * The array is public and not final, so every caller shares the same array and can change it.
	 */
	public static ErrorTypeEnum[] ErrorTypes = ErrorTypeEnum.values();

	/**
	 * Raw numeric code; the exception constructor copies it as is and does not check it against
	 * ErrorType.
	 */
	public int Code;
	/**
	 * An empty string when filled from an exception without a message, but null after the
	 * no-argument constructor.
	 */
	public String Message;
	/**
	 * 4 when filled from an exception that has no severity, 0 after the no-argument constructor.
	 */
	public int Severity;
	/**
	 * An empty string when the exception has no fault type, but null after the no-argument
	 * constructor.
	 */
	public String Type;
	/**
	 * Raw subcode number kept alongside SubcodeType; the two are copied independently and may
	 * disagree.
	 */
	public int Subcode;
	public SubCodeTypeEnum SubcodeType;
	/**
	 * Stays null when the exception carries none, because unlike the other fields it gets no
	 * default.
	 */
	public WebServiceException.CDWebServiceExceptionType ExceptionType;
	public ErrorTypeEnum ErrorType;

	/**
	 * Leaves each field at its Java default: 0 for the ints and null for the strings and enums.
	 * The exception constructor instead substitutes empty strings, 4, Unknown and NotSpecified.
	 */
	public Fault(){

	}

	/**
	 * Copies each value from the exception's boxed fields and replaces a null with a default, so
	 * after this constructor only ExceptionType can be null. A null ex throws NullPointerException
	 * on the first field read.
	 */
	public Fault(WebServiceException ex) {
		Code = ex.faultCode!=null ? ex.faultCode :0;
		// ErrorType is taken from the exception as given rather than derived from Code through
		// getErrorType, so Code and ErrorType can disagree.
		ErrorType = ex.errorType!=null ? ex.errorType : ErrorTypeEnum.Unknown;
		Message = ex.message!=null ? ex.message : "";
		Severity = ex.severityCode!=null ? ex.severityCode : 4;
		Type = ex.faultType!=null ? ex.faultType : "";
		Subcode = ex.subcode!=null ? ex.subcode : 0;
		SubcodeType = ex.subcodeType!=null ? ex.subcodeType : SubCodeTypeEnum.NotSpecified;
		// Both branches yield ex.exceptionType, so the value is simply copied and may remain null.
		ExceptionType = ex.exceptionType!=null ? ex.exceptionType : null;
	}

	/**
	 * Prints only Code, Message, Severity and Type, leaving out the subcode, enum and
	 * exception-type fields. Example: Code 117, Message "Denied", Severity 4 and Type "" give
	 * "Fault:" followed by four tab-indented lines, each ending in a newline, the last being
	 * "Type: ".
	 */
	@Override
	public String toString(){
		String result = "Fault:\n";
		String tab = "\t";

		result += tab + "Code: " + Code + "\n";
		result += tab + "Message: " + Message + "\n";
		result += tab + "Severity: " + Severity + "\n";
		result += tab + "Type: " + Type + "\n";

		return result;
	}
}
