/*
 * Models an order-submission request as a tree that Gson can serialise. The top-level object holds
 * an order number, a list of payment instruments that each wrap an external bill, a flag to record
 * payment details, and a shopping cart of items. SerializedName fixes the capitalised JSON keys,
 * and toJsonString turns the whole tree into one JSON string. The static factory fills the tree
 * from an in-app purchase receipt with one instrument and one cart item, using fixed literals for
 * names and reference types.
 */
package com.evtetec.horizonhttp.datamodel;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubmitOrderRequestModel
{
    /**
     * Static, so Gson skips it when serialising; here it serves only as the log tag.
     */
    private static final String TAG = SubmitOrderRequestModel.class.getSimpleName();

    /**
     * Each field pairs SerializedName with Expose. Expose only takes effect with a Gson built to
     * exclude unexposed fields, and toJsonString uses a plain Gson, so the SerializedName keys
     * alone decide the output there.
     */
    @SerializedName("ExternalOrderNumber")
    @Expose
    private String externalOrderNumber;
    /**
     * This list and the boxed fields may be null, and plain Gson leaves null fields out, so a
     * request without payment instruments has no PaymentInstruments key.
     */
    @SerializedName("PaymentInstruments")
    @Expose
    private List<PaymentInstrument> paymentInstruments = null;
    @SerializedName("RecordPaymentInformation")
    @Expose
    private Boolean recordPaymentInformation;
    @SerializedName("ShoppingCart")
    @Expose
    private ShoppingCart shoppingCart;

    /**
     * Stores the list and cart references as given, so later changes made through the caller's
     * references show up in the serialised JSON.
     */
    public SubmitOrderRequestModel(String externalOrderNumber, List<PaymentInstrument> paymentInstruments,
                                   Boolean recordPaymentInformation, ShoppingCart shoppingCart)
    {
        this.externalOrderNumber = externalOrderNumber;
        this.paymentInstruments = paymentInstruments;
        this.recordPaymentInformation = recordPaymentInformation;
        this.shoppingCart = shoppingCart;
    }

    public String getExternalOrderNumber()
    {
        return externalOrderNumber;
    }

    public void setExternalOrderNumber(String externalOrderNumber)
    {
        this.externalOrderNumber = externalOrderNumber;
    }

    /**
     * Returns the stored list itself; adding to it changes what toJsonString emits.
     */
    public List<PaymentInstrument> getPaymentInstruments()
    {
        return paymentInstruments;
    }

    public void setPaymentInstruments(List<PaymentInstrument> paymentInstruments)
    {
        this.paymentInstruments = paymentInstruments;
    }

    public Boolean getRecordPaymentInformation()
    {
        return recordPaymentInformation;
    }

    public void setRecordPaymentInformation(Boolean recordPaymentInformation)
    {
        this.recordPaymentInformation = recordPaymentInformation;
    }

    public ShoppingCart getShoppingCart()
    {
        return shoppingCart;
    }

    public void setShoppingCart(ShoppingCart shoppingCart)
    {
        this.shoppingCart = shoppingCart;
    }

    /**
     * Serialises using the SerializedName keys. On any exception it logs the message and stack
     * trace and returns an empty string, so an empty result signals that serialisation failed.
     */
    public String toJsonString()
    {
        String output = "";

        try
        {
            Gson gson = new Gson();
            output = gson.toJson(this, SubmitOrderRequestModel.class);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error serializing object into json string. " + e.getMessage());
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Returns null when receipt, productId or accountNumber is null or empty, since
     * TextUtils.isEmpty covers both cases. Otherwise the receipt becomes ExternalBillData and
     * accountNumber becomes AccountNumber of the single external bill. productId becomes the
     * item's PricingPlanExternalReference, with Quantity 1.
     */
    public static SubmitOrderRequestModel getSubmitOrderRequestModelfromIapReceipt(String receipt, String productId, String accountNumber)
    {
        if (TextUtils.isEmpty(receipt) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(accountNumber))
        {
            return null;
        }

        ExternalBill externalBillObj = new ExternalBill(accountNumber,
                receipt,
                "Amazon",
                10023);

        PaymentInstrument paymentInstrumentObj = new PaymentInstrument(externalBillObj,
                "Amazon External Bill",
                4); // type "4" means External Bill Type

        List<PaymentInstrument> paymentInstruments =  new ArrayList<>();
        paymentInstruments.add(paymentInstrumentObj);

        // Arguments go in the order pricing-plan reference, its type, product reference, its type,
        // quantity. So productId lands in the pricing-plan slot, while the product reference is a
        // fixed literal.
        Item item = new Item(productId,
                "Amazon IAP Product Id",
                "UKHorizon",
                "CSGSubscriptionProduct",
                1);

        List<Item> items = new ArrayList<>();
        items.add(item);

        ShoppingCart shoppingCart = new ShoppingCart(items);

        // Example: receipt R, productId P and account A give JSON with PaymentInstruments
        // [{ExternalBill {AccountNumber A, ExternalBillData R, ...}, ...}], ShoppingCart {Items
        // [{PricingPlanExternalReference P, Quantity 1, ...}]} and RecordPaymentInformation true.
        SubmitOrderRequestModel model = new SubmitOrderRequestModel("AmazonIap",
                paymentInstruments,
                true,
                shoppingCart);

        return model;
    }

    /**
     * External billing details nested under a payment instrument's ExternalBill key; Type is
     * boxed, so a null type is left out of plain Gson output.
     */
    public static class ExternalBill
    {
        @SerializedName("AccountNumber")
        @Expose
        private String accountNumber;
        @SerializedName("ExternalBillData")
        @Expose
        private String externalBillData;
        @SerializedName("NameOnAccount")
        @Expose
        private String nameOnAccount;
        @SerializedName("Type")
        @Expose
        private Integer type;

        public ExternalBill(String accountNumber, String externalBillData, String nameOnAccount, Integer type)
        {
            this.accountNumber = accountNumber;
            this.externalBillData = externalBillData;
            this.nameOnAccount = nameOnAccount;
            this.type = type;
        }

        public String getAccountNumber()
        {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber)
        {
            this.accountNumber = accountNumber;
        }

        public String getExternalBillData()
        {
            return externalBillData;
        }

        public void setExternalBillData(String externalBillData)
        {
            this.externalBillData = externalBillData;
        }

        public String getNameOnAccount()
        {
            return nameOnAccount;
        }

        public void setNameOnAccount(String nameOnAccount)
        {
            this.nameOnAccount = nameOnAccount;
        }

        public Integer getType()
        {
            return type;
        }

        public void setType(Integer type)
        {
            this.type = type;
        }
    }

    /**
     * One cart line. SerializedName sets the PascalCase keys, and Quantity is a boxed Integer, so
     * it may be null and is then left out of the JSON.
     */
    public static class Item
    {
        @SerializedName("PricingPlanExternalReference")
        @Expose
        private String pricingPlanExternalReference;
        @SerializedName("PricingPlanExternalReferenceType")
        @Expose
        private String pricingPlanExternalReferenceType;
        @SerializedName("ProductExternalReference")
        @Expose
        private String productExternalReference;
        @SerializedName("ProductExternalReferenceType")
        @Expose
        private String productExternalReferenceType;
        @SerializedName("Quantity")
        @Expose
        private Integer quantity;

        public Item(String pricingPlanExternalReference, String pricingPlanExternalReferenceType,
             String productExternalReference, String productExternalReferenceType, Integer quantity)
        {
            this.pricingPlanExternalReference = pricingPlanExternalReference;
            this.pricingPlanExternalReferenceType = pricingPlanExternalReferenceType;
            this.productExternalReference = productExternalReference;
            this.productExternalReferenceType = productExternalReferenceType;
            this.quantity = quantity;
        }

        public String getPricingPlanExternalReference()
        {
            return pricingPlanExternalReference;
        }

        public void setPricingPlanExternalReference(String pricingPlanExternalReference)
        {
            this.pricingPlanExternalReference = pricingPlanExternalReference;
        }

        public String getPricingPlanExternalReferenceType()
        {
            return pricingPlanExternalReferenceType;
        }

        public void setPricingPlanExternalReferenceType(String pricingPlanExternalReferenceType)
        {
            this.pricingPlanExternalReferenceType = pricingPlanExternalReferenceType;
        }

        public String getProductExternalReference()
        {
            return productExternalReference;
        }

        public void setProductExternalReference(String productExternalReference)
        {
            this.productExternalReference = productExternalReference;
        }

        public String getProductExternalReferenceType()
        {
            return productExternalReferenceType;
        }

        public void setProductExternalReferenceType(String productExternalReferenceType)
        {
            this.productExternalReferenceType = productExternalReferenceType;
        }

        public Integer getQuantity()
        {
            return quantity;
        }

        public void setQuantity(Integer quantity)
        {
            this.quantity = quantity;
        }
    }

    /**
     * Payment method entry of the order; its nested ExternalBill is serialised as a child object
     * under the ExternalBill key.
     */
    public static class PaymentInstrument
    {
        @SerializedName("ExternalBill")
        @Expose
        private ExternalBill externalBill;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Type")
        @Expose
        private Integer type;

        public PaymentInstrument(ExternalBill externalBill, String name, Integer type)
        {
            this.externalBill = externalBill;
            this.name = name;
            this.type = type;
        }

        public ExternalBill getExternalBill()
        {
            return externalBill;
        }

        public void setExternalBill(ExternalBill externalBill)
        {
            this.externalBill = externalBill;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public Integer getType()
        {
            return type;
        }

        public void setType(Integer type)
        {
            this.type = type;
        }
    }

    /**
     * Wrapper that serialises the item list under an Items key, giving the JSON path
     * ShoppingCart.Items.
     */
    public static class ShoppingCart
    {
        @SerializedName("Items")
        @Expose
        private List<Item> items = null;

        public ShoppingCart(List<Item> items)
        {
            this.items = items;
        }

        public List<Item> getItems()
        {
            return items;
        }

        public void setItems(List<Item> items)
        {
            this.items = items;
        }
    }
}
