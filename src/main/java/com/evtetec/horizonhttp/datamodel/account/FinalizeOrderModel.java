/*
 * Response model that Gson fills from a finalize-order reply. It carries the subscriber and
 * session ids, language, country, membership details, nested account info and an apiTtl. All
 * fields are plain getter/setter pairs with no validation. Any key missing from the reply leaves
 * its field null, or leaves apiTtl at 0.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

public class FinalizeOrderModel extends BaseResponseModel {
	@SerializedName("csg_subscriber_id")
	private String csgSubscriberId;

	@SerializedName("csg_session_id")
	private String csgSessionId;

	@SerializedName("language")
	private String language;

	@SerializedName("country")
	private String country;

	@SerializedName("member_id")
	private String memberId;

	@SerializedName("subscription_status")
	private String subscriptionStatus;

	@SerializedName("member_since")
	private String memberSince;

	/**
	 * Parsed as a nested AccountInfoModel; it stays null when the reply has no account_info.
	 */
	@SerializedName("account_info")
	private AccountInfoModel accountInfo;

	/**
	 * Defaults to 0 when the key is missing. Its JSON key is apiTtl in camel case, unlike the
	 * snake_case keys of the other fields.
	 */
	@SerializedName("apiTtl")
	private int apiTtl = 0;

	public String getCsgSubscriberId() {
		return csgSubscriberId;
	}

	public void setCsgSubscriberId(final String csgSubscriberId) {
		this.csgSubscriberId = csgSubscriberId;
	}

	public String getCsgSessionId() {
		return csgSessionId;
	}

	public void setCsgSessionId(final String csgSessionId) {
		this.csgSessionId = csgSessionId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(final String country) {
		this.country = country;
	}

	public int getApiTtl() {
		return apiTtl;
	}

	public void setApiTtl(final int apiTtl) {
		this.apiTtl = apiTtl;
	}

	public String getSubscriptionStatus() {
		return subscriptionStatus;
	}

	public void setSubscriptionStatus(String subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberSince() {
		return memberSince;
	}

	public void setMemberSince(String memberSince) {
		this.memberSince = memberSince;
	}

	public AccountInfoModel getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfoModel accountInfo) {
		this.accountInfo = accountInfo;
	}

}
