/*
 * Gson-mapped account details: an email and a list of payment instruments. Each instrument holds
 * its card fields as strings, including expiry month and year, so no numeric parsing happens here.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubscriptionInfoModel extends BaseModel {
	@SerializedName("email")
	public String email;

	@SerializedName("payment_instrument")
	public ArrayList<PaymentInstrument> paymentInstrument;

	public class PaymentInstrument {
		@SerializedName("last_four")
		public String lastFour;
		@SerializedName("exp_month")
		public String expMonth;
		@SerializedName("name_on_card")
		public String nameOnCard;
		@SerializedName("exp_year")
		public String expYear;
		@SerializedName("type")
		public String type;
	}
}
