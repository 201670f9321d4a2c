/*
 * Exposes one public int constant, which Java inlines as a compile-time value wherever it is
 * referenced.
 */
package app.ids.misc;

public final class IdHolderB {
    public static final int ID_B = 2131099782;
}
