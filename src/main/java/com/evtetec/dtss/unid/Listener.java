/*
 * Callbacks reporting whether sending a UNID to the web service succeeded.
 */
package com.evtetec.dtss.unid;

public interface Listener {
  void webServiceCallFailed(String errorMessage);

  void webServiceCallSucceeded(UnauthenticatedId sessionUnid);
}
