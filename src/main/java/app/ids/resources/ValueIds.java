/*
 * Exposes one public int constant, which Java inlines as a compile-time value wherever it is
 * referenced.
 */
package app.ids.resources;

public final class ValueIds {
    public static final int VALUE_A = 2131361794;
}
