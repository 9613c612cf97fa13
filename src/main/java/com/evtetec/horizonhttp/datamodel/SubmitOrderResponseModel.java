package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.BaseResponseModel;

/**
 * Reply of the store's submit-order call; a status code outside 2xx fails the request.
 */
public class SubmitOrderResponseModel extends BaseResponseModel {
}
