/*
 * Response model for the membership-plans query that exposes only the first returned plan.
 * getPlatformPlan checks that data, the plan list and at least one entry exist. Otherwise it
 * returns a shared NO_PLAN with a zero id and empty strings and list. Every field is marked
 * @Expose(serialize = false), so when Gson honours @Expose, fields are read from JSON but not
 * written out.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class MembershipPlansModel extends BaseModel {
    /**
     * Anonymous subclass whose initializer sets the parent's private fields through casts.
     * productId is not set and stays null. The instance is shared by every model that has no plan
     * data.
     */
    private static final MembershipPlan NO_PLAN = new MembershipPlan() {
        private String pricingPlanType = "";

        {
            ((MembershipPlan) this).planId = 0;
            ((MembershipPlan) this).region = "";
            ((MembershipPlan) this).iapType = "";
            ((MembershipPlan) this).externalReferenceSku = "";
            ((MembershipPlan) this).externalReferences = new ArrayList<>();
        }
    };

    @Expose(serialize = false)
    private long apiTtl;

    @Expose(serialize = false)
    private MembershipPlans data;

    public MembershipPlan getPlatformPlan() {
        // Picks index 0 when the list has entries; if two plans come back, the second is ignored.
        return hasPlanData() ? this.data.membershipPlans.get(0) : NO_PLAN;
    }

    private boolean hasPlanData() {
        return this.data != null && this.data.membershipPlans != null && !this.data.membershipPlans.isEmpty();
    }

    private static class MembershipPlans {
        @Expose(serialize = false)
        private List<MembershipPlan> membershipPlans;
    }

    /**
     * The getters return the stored values directly, including the list, so changing a returned
     * list changes the model. For NO_PLAN, that change would affect every later fallback.
     */
    public static class MembershipPlan {
        @Expose(serialize = false)
        private String productId;

        @Expose(serialize = false)
        private int planId;

        @Expose(serialize = false)
        private String region;

        @Expose(serialize = false)
        private String iapType;

        @Expose(serialize = false)
        private List<String> externalReferences;

        @Expose(serialize = false)
        private String externalReferenceSku;

        public String getProductId() {
            return productId;
        }

        public int getPlanId() {
            return planId;
        }

        public String getRegion() {
            return region;
        }

        public String getIapType() {
            return iapType;
        }

        public List<String> getExternalReferences() {
            return externalReferences;
        }

        public String getExternalReferenceSku() {
            return externalReferenceSku;
        }
    }
}
