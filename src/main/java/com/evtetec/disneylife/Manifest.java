/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.evtetec.disneylife;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.evtetec.disneylife.permission.C2D_MESSAGE";
  }
}
