/*
 * Exposes one public int constant, which Java inlines as a compile-time value wherever it is
 * referenced.
 */
package app.ids.misc;

public final class StringIds2 {
    public static final int STRING_H_A = 2131689663;
}
