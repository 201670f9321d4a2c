/*
 * Holds two index constants and a fixed two-entry array of integer resource IDs.
 */
package app.view.util;

public final class ResourceIds {
  public static final int indexFirst = 0;
  public static final int indexSecond = 1;

  public static final int[] layoutIds = new int[]{
    2130968846, 2130968985, 
  };
}
