/*
 * Holds binding variable IDs; only _all, with value 0, is defined.
 */
package com.evtetec.disneylife;

public class BR {
  public static final int _all = 0;
}
