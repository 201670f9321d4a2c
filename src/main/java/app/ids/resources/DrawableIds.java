/*
 * Exposes four public int constants, each inlined at compile time wherever it is used.
 */
package app.ids.resources;

public final class DrawableIds {
    public static final int ICON_A = 2130837505;

    public static final int ICON_B = 2130837506;

    public static final int ICON_C = 2130837512;

    public static final int ICON_D = 2130837513;

}
