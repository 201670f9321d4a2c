/*
 * Exposes five public int layout ids, each inlined at compile time wherever it is used.
 */
package app.ids.layout;

public final class LayoutIds {
    public static final int LAYOUT_A = 2131492948;
    public static final int LAYOUT_B = 2131492941;
    public static final int LAYOUT_G_A = 2131492955;
    public static final int LAYOUT_G_B = 2131492956;
    public static final int LAYOUT_G_C = 2131492963;
}
