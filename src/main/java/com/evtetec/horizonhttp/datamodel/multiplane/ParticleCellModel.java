/*
 * Particle cell entry with no fields beyond those of BaseModel.
 */
package com.evtetec.horizonhttp.datamodel.multiplane;

import com.evtetec.horizonhttp.datamodel.BaseModel;

public class ParticleCellModel extends BaseModel
{
}
