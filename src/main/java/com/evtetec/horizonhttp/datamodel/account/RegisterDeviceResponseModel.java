package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

/**
 * Reply to RegisterDeviceRequestModel: {"data": {"registerDevice": {"status": true}}}.
 */
public class RegisterDeviceResponseModel extends GraphQlBaseResponseModel {
    static final String RESPONSE_FIELDS = "status";
}
