package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.ParserHelper;

/**
 * Base of the Gson-mapped models. toJson writes the runtime class, so a subclass keeps its own
 * fields.
 */
public class BaseModel implements IJsonSerializable {

    @Override
    public String toJson() {
        return ParserHelper.getGson().toJson(this);
    }
}
