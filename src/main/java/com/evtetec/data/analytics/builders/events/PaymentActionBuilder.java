/*
 * Builds a payment analytics event. The factory stamps the payment event type and writes seven
 * required values in a fixed order through putVal. Any CTOException turns the whole result into
 * null after the inputs are logged. The two optional setters use putOptionalVal, which throws no
 * checked exception, so they can be called at any point once a builder exists.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class PaymentActionBuilder extends CTOBuilder {

    private PaymentActionBuilder() {
        super();
        this.eventType = EventType.PAYMENT_ACTION;
    }
    
    /**
     * Writes stop at the first failing putVal. For example, if currency and country are stored but
     * the amount throws, keys "p" through "t" are never written and null is returned.
     */
    public static PaymentActionBuilder createPaymentActionBuilder(String paymentCurrency, String paymentCountry, Double paymentAmount, String partner, String paymentItem,
                                                           Integer paymentItemCount, String paymentActionType) {
        PaymentActionBuilder paymentActionBuilder = new PaymentActionBuilder();
                
        try {
            paymentActionBuilder.putVal("c", paymentCurrency);
            paymentActionBuilder.putVal("cntry", paymentCountry);
            paymentActionBuilder.putVal("a", paymentAmount);
            paymentActionBuilder.putVal("p", partner);
            paymentActionBuilder.putVal("i", paymentItem);
            paymentActionBuilder.putVal("ic", paymentItemCount);
            paymentActionBuilder.putVal("t", paymentActionType);
        } catch (CTOException e) {
            // The seven labels line up by index with the seven values in the second list, so the
            // logged output pairs each label with its value.
            paymentActionBuilder.logInvalidParameters(Arrays.asList("paymentCurrency", "paymentCountry", "paymentAmount", "paymentPartner", "paymentItem", 
                                                                    "paymentItemCount", "paymentActionType"),
                                                      Arrays.asList(paymentCurrency, paymentCountry, paymentAmount, partner, paymentItem, paymentItemCount,
                                                              paymentActionType));
            return null;
        }
        return paymentActionBuilder;
    }
    
    public void setPaymentSubType(String paymentSubType) {
        putOptionalVal("st", paymentSubType);
    }
    
    public void setPaymentContext(String paymentContext) {
        putOptionalVal("cntxt", paymentContext);
    }
    
}
