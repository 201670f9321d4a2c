/*
 * Exposes one public int constant, which Java inlines as a compile-time value wherever it is
 * referenced.
 */
package app.ids.resources;

public final class MenuIds {
    public static final int MENU_A = 2131755508;
}
