package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;

/**
 * The "account_info" object of a finalized order. Nothing reads its fields.
 */
public class AccountInfoModel extends BaseModel {
}
