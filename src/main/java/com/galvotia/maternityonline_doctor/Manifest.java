/*
 * Holds the two permission name strings, both scoped to the app's own package.
 */
package com.galvotia.maternityonline_doctor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.galvotia.maternityonline_doctor.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.galvotia.maternityonline_doctor.permission.MIPUSH_RECEIVE";
  }
}
