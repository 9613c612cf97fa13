package sdk.contentdirect.webservice.models;

import java.util.Date;

/**
 * A reward given with a purchase: a regular offer or a bonus, valid until its offer ends.
 */
public class PurchaseReward {

    public Integer Id;
    public String Name;
    public boolean Bonus;
    public Date OfferEndDate;

    public boolean isBonusReward() {
        return Bonus;
    }

    /**
     * An offer without an end date never ends.
     */
    public boolean isOfferStillValid() {
        return OfferEndDate == null || OfferEndDate.after(new Date());
    }
}
