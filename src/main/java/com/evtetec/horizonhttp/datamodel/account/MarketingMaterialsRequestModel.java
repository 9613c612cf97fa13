/*
 * Builds the subscribeMarketingMaterials GraphQL mutation, which subscribes an email address to
 * one named list with an optional language preference. Variables turns the single list name into a
 * one-item lists array.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;

import java.util.ArrayList;
import java.util.List;

public class MarketingMaterialsRequestModel extends BaseModel implements IGraphQlRequestModel {
    /**
     * $email and $lists are required (!), while $langPref may be null. The selection comes from
     * MarketingMaterialsResponseModel.RESPONSE_FIELDS.
     */
    private final String query = "mutation SubscribeMutation($email: String!, $lists: [GCMarketingAssertion]!, $langPref: String)" +
            " {  subscribeMarketingMaterials(email: $email, lists: $lists, langPref: $langPref) {" + MarketingMaterialsResponseModel.RESPONSE_FIELDS + "  }}";
    private final Variables variables;

    public MarketingMaterialsRequestModel(String email, String granicusListName, String langPref) {
        this.variables = new Variables(email, granicusListName, langPref);
    }

    @Override
    public String getUrlTag() {
        return "subscribeMarketingMaterials";
    }

    private static class Variables {
        private String email;
        private List<MarketingListItem> lists;
        private String langPref;

        public Variables(String email, String granicusListName, String langPref) {
            this.email = email;
            this.langPref = langPref;
            this.lists = new ArrayList<>();
            // Only one list item is added, and its subscribe flag is fixed to true. This request
            // therefore always asks to subscribe.
            this.lists.add(new MarketingListItem(granicusListName, true));
        }
    }

    private static class MarketingListItem {
        private String name;
        private boolean subscribe;

        public MarketingListItem(String granicusListName, boolean subscribe) {
            this.name = granicusListName;
            this.subscribe = subscribe;
        }
    }
}
