/*
 * Looks up currency and payment-instrument details in code lists the caller supplies through the
 * setters, and formats prices in a given currency. Each lookup returns null until its list has
 * been set.
 */
package sdk.contentdirect.webservice.util;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.models.AdditionalProperty;
import sdk.contentdirect.webservice.models.Code;

public class OrderingCurrencyHelper {
	public static final String CURRENCY_REQUEST = "currency_request";
	public static final String CULTURE_CODE = "culture_code";
	public static final String CURRENCY_SYMBOL = "currency_symbol";
	public static final String PAYMENT_INSTRUMENT_REQUEST = "payment_instrument_request";
	public static final String LOG_TAG = "OrderingCurrencyHelper";

	private List<Code> currencies = null;
	private List<Code> paymentInstruments = null;

	/**
	 * The context is accepted but neither stored nor read.
	 */
	public OrderingCurrencyHelper(Context ctx) {

	}

	public void setCurrencies(List<Code> currencies){
		this.currencies = currencies;
	}

	public void setPaymentInstruments(List<Code> paymentInstruments){
		this.paymentInstruments = paymentInstruments;
	}

	/**
	 * Returns the culture_code property of the first currency whose Value matches the ISO code,
	 * ignoring case. A match without that property lets the scan go on to later codes, and a null
	 * argument matches nothing, so the result is null.
	 */
	public String locateCorrectCurrencyString(String isoCodeRequested) {
		if (currencies == null) {
			SdkLog.getLogger().log(Level.FINE, "Error locating currency codes file");
			return null;
		}

		for (Code c : currencies) {
			if (c.Value.equalsIgnoreCase(isoCodeRequested)) {
				// the culture code is stored as an additional property of the currency code
				for (AdditionalProperty ap : c.AdditionalProperties) {
					if (ap.Key.equalsIgnoreCase(CULTURE_CODE)) {
						return ap.Value;
					}
				}
			}
		}
		return null;
	}

	public String locateSupportedPaymentInstruments(Integer paymentInstrumentID) {
		String paymentInstrumentResponseString = null;
		Integer testMorsel = null;

		if (paymentInstruments == null || paymentInstrumentID == null) {
			SdkLog.getLogger().log(Level.FINE, "Error locating payment instrument display name");
			return null;
		}

		for (Code c : paymentInstruments) {
			// Each Value must parse as an integer; a non-numeric Value throws
			// NumberFormatException, which is not caught here.
			testMorsel = Integer.valueOf(c.Value);
			// Returns the Name of the first code whose numeric Value equals the id. Example: a
			// code with Value "2" matches id 2. No match gives null.
			if (testMorsel != null && testMorsel.intValue() == paymentInstrumentID.intValue()) {
				// Now all we need is the displayname
				paymentInstrumentResponseString = c.Name;
				break;
			}
		}
		return paymentInstrumentResponseString;
	}

	/**
	 * Returns null if either argument is null. Example: "USD" and 9.99 under a US default locale
	 * give "$9.99".
	 */
	public static String formattedCurrencyString(String currencyCode, Float price) {
		// convert the price to its currency symbol
		String formattedStr = null;

		if (currencyCode != null && price != null) {
			NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
			
			// An unknown code makes Currency.getInstance throw. The exception is logged, and the
			// format keeps the default locale's currency, so the price is still formatted.
			try{
				format.setCurrency(Currency.getInstance(currencyCode));
			} catch (Exception e){
				// bad currency code passed in
				SdkLog.getLogger().log(Level.FINE, "Illegal Argument Exception, input currency code is not 3-letter alphabetic code");
			}

			formattedStr = format.format(price);
		}
		return formattedStr;
	}
}
