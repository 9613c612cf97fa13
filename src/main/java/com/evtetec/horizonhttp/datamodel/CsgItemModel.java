/*
 * GraphQL reply for a content item lookup. Every accessor reads or writes the first element of
 * data.content, so a reply with null data or an empty content list makes them throw.
 */
package com.evtetec.horizonhttp.datamodel;

import java.util.List;

public class CsgItemModel extends GraphQlBaseResponseModel {
  /**
   * Lists the same fields the CsgItemRequestModel query selects, named as in CsgItem.
   */
  static final String RESPONSE_FIELDS = "isAvailable isDisabled coreId planId productId pricingPlanId name";

  private static class ResponseData {
    List<CsgItem> content;
    private static class CsgItem {
      Boolean isAvailable;
      Boolean isDisabled;
      String planId;
      String name;
      String productId;
      String pricingPlanId;
      String coreId;
    }
  }
  private ResponseData data;

  public String getCoreId() {
    return data.content.get(0).coreId;
  }
  public void setCoreId(String coreId) { data.content.get(0).coreId = coreId; }

  public int getPricingPlanId() {
    // IDs arrive as strings; Integer.parseInt turns "42" into 42 and throws NumberFormatException
    // on null or non-digit text.
    return Integer.parseInt(data.content.get(0).pricingPlanId);
  }

  public void setPricingPlanId(String pricingPlanId) { data.content.get(0).pricingPlanId = pricingPlanId; }

  /**
   * Unboxing throws NullPointerException when isAvailable was absent from the reply.
   */
  public boolean getIsAvailable() { return data.content.get(0).isAvailable; }
  public void setIsAvailable(boolean isAvailable) { data.content.get(0).isAvailable = isAvailable; }

  public int getProductId() {
    return Integer.parseInt(data.content.get(0).productId);
  }
  public void setProductId(String productId) { data.content.get(0).productId = productId; }
}
