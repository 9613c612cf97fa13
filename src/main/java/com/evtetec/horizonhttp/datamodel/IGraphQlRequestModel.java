/*
 * Implementations return a tag that, in the shown ones, names the query's result field.
 */
package com.evtetec.horizonhttp.datamodel;

public interface IGraphQlRequestModel {
  String getUrlTag();
}
