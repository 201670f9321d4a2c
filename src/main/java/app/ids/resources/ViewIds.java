/*
 * Exposes one public int constant, which Java inlines as a compile-time value wherever it is
 * referenced.
 */
package app.ids.resources;

public final class ViewIds {
    public static final int VIEW_A = 2131230884;
}
