/*
 * Exposes one public int constant, which Java inlines as a compile-time value wherever it is
 * referenced.
 */
package app.ids.layout;

public final class LayoutIds {
    public static final int LAYOUT_A = 2131492948;
}
