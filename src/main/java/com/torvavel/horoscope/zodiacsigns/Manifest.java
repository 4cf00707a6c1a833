/*
 * Holds the app-specific C2D_MESSAGE permission name as a single string constant.
 */
package com.torvavel.horoscope.zodiacsigns;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.torvavel.horoscope.zodiacsigns.permission.C2D_MESSAGE";
  }
}
