/*
 * Builds the membershipPlans GraphQL query for a plan type and a country. For each plan it selects
 * iapType, productId, planId, externalReferences and externalReferenceSku.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.google.gson.annotations.Expose;

public class MembershipPlansRequestModel extends BaseModel implements IGraphQlRequestModel {
    @Expose(deserialize = false)
    private final String query = "query MembershipPlans($planTypes: String!, $country: String!)" +
            " {  membershipPlans(planTypes: $planTypes, country: $country)" +
            " {      iapType,      productId,      planId,      externalReferences,      externalReferenceSku  }}";
    @Expose(deserialize = false)
    private final Variables variables;

    public MembershipPlansRequestModel(final String planTypes, final String country) {
        variables = new Variables(planTypes, country);
    }

    @Override
    public String getUrlTag() {
        return "membershipPlans";
    }

    /**
     * Both arguments are required (!) in the query, and the field names planTypes and country must
     * match its variable names.
     */
    private static class Variables {
        @Expose(deserialize = false)
        private String planTypes;
        @Expose(deserialize = false)
        private String country;

        public Variables(final String planTypes, final String country) {
            this.planTypes = planTypes;
            this.country = country;
        }
    }
}
