/*
 * Exposes three public int constants, each inlined at compile time wherever it is used.
 */
package app.ids.misc;

public final class LayoutIds3 {
    public static final int LAYOUT_G_A = 2131492955;
    public static final int LAYOUT_G_B = 2131492956;
    public static final int LAYOUT_G_C = 2131492963;
}
