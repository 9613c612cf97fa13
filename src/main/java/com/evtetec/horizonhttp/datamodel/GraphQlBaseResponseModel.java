package com.evtetec.horizonhttp.datamodel;

import java.util.List;

public class GraphQlBaseResponseModel extends BaseModel {
  private List<GraphQlError> errors;
  private long apiTtl;
  private long sessionTtl;

  /**
   * Also true for an empty list.
   */
  public boolean hasErrors() {
    return errors != null;
  }

  public List<GraphQlError> getErrors() {
    return errors;
  }

  /**
   * Call only after hasErrors(), and only when the list is non-empty. Otherwise this throws.
   */
  public GraphQlError getError() {
    return errors.get(0);
  }

  public long getApiTtl() {
    return apiTtl;
  }

  public long getSessionTtl() {
    return sessionTtl;
  }
}
