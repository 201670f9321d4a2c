/*
 * Exposes two public int string ids, each inlined at compile time wherever it is used.
 */
package app.ids.layout;

public final class StringIds {
    public static final int STRING_A = 2131689592;
    public static final int STRING_H_A = 2131689663;
}
