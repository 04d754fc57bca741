/*
 * Holds the app's MIPUSH_RECEIVE permission name as a constant for code references.
 */
package com.dortatec;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.dortatec.permission.MIPUSH_RECEIVE";
  }
}
