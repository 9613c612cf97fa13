package com.evtetec.disneylife.mosaic.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Wraps the "membership_plans" JSON array as a list of MembershipPlan entries, and its toString
 * prefixes the class name to the inherited toJson output.
 */
public class MembershipPlansResponse extends BaseDataModel {
    private static final String TAG = MembershipPlansResponse.class.getSimpleName();

    @SerializedName("membership_plans")
    private ArrayList<MembershipPlan> membershipPlans = new ArrayList<MembershipPlan>();

    public ArrayList<MembershipPlan> getMembershipPlans() {
        return membershipPlans;
    }

    public void setMembershipPlans(
            ArrayList<MembershipPlan> membershipPlans) {
        this.membershipPlans = membershipPlans;
    }

    @Override
    public String toString(){
        return TAG + ": " + this.toJson();
    }
}
