/*
 * Exposes one public int constant, which Java inlines as a compile-time value wherever it is
 * referenced.
 */
package app.ids.resources;

public final class LayoutIds2 {
    public static final int LAYOUT_A = 2131492941;
}
