/*
 * Holds two int arrays of identifiers along with named positions into them, so code can read an
 * entry by name, such as TabAttrs[PAGER_INDEX] for the second entry of TabAttrs.
 */
package app.ids.styleable;

public final class StyleableIds {
    public static final int TAB_INDEX = 0;

    public static final int PAGER_INDEX = 1;

    /**
     * Positions 0 to 6 span exactly the seven entries of ChipAttrs, and TAB_INDEX and PAGER_INDEX
     * span the two entries of TabAttrs.
     */
    public static final int START_INDEX = 0;

    public static final int END_INDEX = 1;

    public static final int TOP_INDEX = 2;

    public static final int BOTTOM_INDEX = 3;

    public static final int MIDDLE_INDEX = 4;

    public static final int CENTER_INDEX = 5;

    public static final int FILL_INDEX = 6;

    public static final int[] TabAttrs = new int[] {
        2130968864, 2130969021
    };
    public static final int[] ChipAttrs = new int[] {
        16842931, 2130968877, 2130968878, 2130968879, 2130968882, 2130968883, 2130968884
    };
}
