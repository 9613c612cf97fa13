package com.evtetec.horizonhttp.datamodel;

import java.util.List;

public class GraphQlBaseResponseModel extends BaseModel {
  private List<GraphQlError> errors;
  private long apiTtl;
  private long sessionTtl;

  /**
   * False for an absent or empty list, so getError() has an entry to return when this is true.
   */
  public boolean hasErrors() {
    return errors != null && !errors.isEmpty();
  }

  public List<GraphQlError> getErrors() {
    return errors;
  }

  /**
   * Call only after hasErrors(). Otherwise this throws.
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
