/*
 * Builds a GraphQL request body that Gson writes as a "query" string plus a nested "variables"
 * object carrying tenantId and account. The query text comes from the caller, unlike the other
 * request models.
 */
package com.evtetec.horizonhttp.datamodel;

import com.google.gson.annotations.SerializedName;

public class ApiTokenRequestModel extends BaseModel implements IGraphQlRequestModel {
  private static class Variables {
    @SerializedName("tenantId")
    private final String tenantId;
    @SerializedName("account")
    private final String account;

    private Variables(String tenantId, String account) {
      this.tenantId = tenantId;
      this.account = account;
    }
  }

  @SerializedName("variables")
  private final Variables variables;
  @SerializedName("query")
  private final String query;

  public ApiTokenRequestModel(String tenantId, String account, String query) {
    variables = new Variables(tenantId, account);
    this.query = query;
  }

  @Override
  public String getUrlTag() {
    // Tag identifying this request; it matches the apiToken field of ApiTokenModel.
    return "apiToken";
  }
}
