/*
 * Holds one permission name string as a constant inside a nested permission class.
 */
package com.dratavan;

public final class Manifest {
  public static final class permission {
    public static final String childdemo="getui.permission.GetuiService.com.childdemo";
  }
}
