/*
 * Keeps the app's custom permission names as string constants so code can refer to them.
 */
package com.melrorio.galvivan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.melrorio.galvivan.permission.JPUSH_MESSAGE";
    public static final String RECEIVE_MSG="com.melrorio.galvivan.permission.RECEIVE_MSG";
  }
}
