/*
 * Builds a GraphQL query with no variables for the terms of service, selecting the fields listed
 * in TosResponseModel.RESPONSE_FIELDS.
 */
package com.evtetec.horizonhttp.datamodel;

public class TosRequestModel extends BaseModel implements IGraphQlRequestModel
{
    private final String query =
            "query { " +
                "tos {" + TosResponseModel.RESPONSE_FIELDS + "  }" +
            "}";

    @Override
    public String getUrlTag()
    {
        return "tos";
    }
}
