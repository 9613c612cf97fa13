package com.evtetec.horizonhttp.datamodel;

/**
 * Base of the REST data models (Profile).
 */
public class BaseDataModel extends BaseModel {
}
