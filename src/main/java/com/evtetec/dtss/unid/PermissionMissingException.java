/*
 * Checked exception thrown with a message when a required permission is missing.
 */
package com.evtetec.dtss.unid;

public class PermissionMissingException extends Exception {
  public PermissionMissingException(String message) {
    super(message);
  }
}
