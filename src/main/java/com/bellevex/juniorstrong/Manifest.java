/*
 * Declares the app's JPush message permission name as a constant.
 */
package com.bellevex.juniorstrong;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.bellevex.juniorstrong.permission.JPUSH_MESSAGE";
  }
}
