/*
 * Account detail reply reduced to one flag read from has_redeemed_game. A missing key leaves it
 * false.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class AccountDetailModel extends BaseModel {
    @SerializedName("has_redeemed_game")
    private boolean hasRedeemedGame;

    public boolean hasRedeemedGame() {
        return hasRedeemedGame;
    }
}
