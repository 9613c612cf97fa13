package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder for inAppCurrency events in an application.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class InAppCurrencyActionBuilder extends CTOBuilder {

    /**
     * Default Constructor used to force developers to use the Builder using the Analytics Manager API.
     */
    private InAppCurrencyActionBuilder() {
        super();
        eventType = EventType.IN_APP_CURRENCY_ACTION;
    }

    /**
     * Creates and return an InAppCurrencyAction Builder object.
     *
     * @param inAppCurrencyCurrency       the currency being spent or received.
     * @param inAppCurrencyAmount         the amount of currency being spent or received.
     * @param inAppCurrencyItem           the item that is being purchased or sold (gold, silver).
     * @param inAppCurrencyItemCount      count of the item being purchased or sold.
     * @param inAppCurrencyContext        string to illustrate additional use/context info.
     * @param inAppCurrencyType           type of inAppCurrencyActionBuilder event.
     * @param inAppCurrencyPlayerBalance  represents the current balance of the player.
     * @return InAppCurrencyActionBuilder object that was created.
     */
    public static InAppCurrencyActionBuilder createInAppCurrencyActionBuilder( String inAppCurrencyCurrency,
            Double inAppCurrencyAmount, String inAppCurrencyItem, Integer inAppCurrencyItemCount, String inAppCurrencyContext,
            String inAppCurrencyType, Double inAppCurrencyPlayerBalance ) {
        InAppCurrencyActionBuilder inAppCurrencyActionBuilder = new InAppCurrencyActionBuilder();

        // All seven values are required here, including context and type.
        try {
            inAppCurrencyActionBuilder.putVal("c", inAppCurrencyCurrency);
            // Amount and balance are Doubles, so NaN and infinity are rejected as well as null.
            // Zero and negative amounts pass.
            inAppCurrencyActionBuilder.putVal("a", inAppCurrencyAmount);
            inAppCurrencyActionBuilder.putVal("i", inAppCurrencyItem);
            // The item count accepts any Integer, including zero.
            inAppCurrencyActionBuilder.putVal("ic", inAppCurrencyItemCount);
            inAppCurrencyActionBuilder.putVal("cntxt", inAppCurrencyContext);
            inAppCurrencyActionBuilder.putVal("t", inAppCurrencyType);
            inAppCurrencyActionBuilder.putVal("b", inAppCurrencyPlayerBalance);
            return inAppCurrencyActionBuilder;
        } catch (CTOException e) {
            inAppCurrencyActionBuilder.logInvalidParameters(
                Arrays.asList("inAppCurrencyCurrency", "inAppCurrencyAmount", "inAppCurrencyItem",
                    "inAppCurrencyItemCount", "inAppCurrencyContext", "inAppCurrencyType", "inAppCurrencyBalance"),
                Arrays.asList(inAppCurrencyCurrency, inAppCurrencyAmount, inAppCurrencyItem, inAppCurrencyItemCount,
                    inAppCurrencyContext, inAppCurrencyType, inAppCurrencyPlayerBalance));
            // This returns null from inside the catch. The log lists all seven values, with
            // balance named inAppCurrencyBalance.
            return null;
        }
    }

    // TODO: Pretty sure this takes free-form values, but if not, then this should be an eneum

    /**
     * Further information on inAppCurrency actions (win, loss, draw)
     *
     * @param inAppCurrencySubType Further information on inAppCurrency actions (win, loss etc.).
     */
    public void setInAppCurrencySubType(String inAppCurrencySubType) {
        putOptionalVal("st", inAppCurrencySubType);
    }

    /**
     * The id of the corresponding invoice
     *
     * @param inAppCurrencyInvoiceID The id of the corresponding invoice.
     */
    public void setInAppCurrencyInvoiceId(String inAppCurrencyInvoiceID) {
        // Key iid is also used by AppStartBuilder, but each builder is a separate map, so the two
        // never collide.
        putOptionalVal("iid", inAppCurrencyInvoiceID);
    }
}
