/*
 * An empty model type that adds nothing to what BaseModel provides.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;

public class RecoverPassword extends BaseModel {
}
