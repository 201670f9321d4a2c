/*
 * Exposes one public int constant, which Java inlines as a compile-time value wherever it is
 * referenced.
 */
package app.ids.layout;

public final class StringIds {
    public static final int STRING_A = 2131689592;
}
