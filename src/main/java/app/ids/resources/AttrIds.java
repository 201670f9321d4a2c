/*
 * Groups fixed int arrays of identifiers with constants that name every position in them, so
 * callers can read an entry by name instead of by a bare number. Each array's index constants run
 * from 0 to its length minus one. Reordering an array's entries silently changes which value each
 * of its index constants selects.
 */
package app.ids.resources;

// Attribute id arrays, each followed by the positions of its entries.
public final class AttrIds {
    public static final int[] ArrayA = new int[] {
        2130968885, 2130968886
    };
    /**
     * INDEX_B and INDEX_C are the two positions of ArrayA, even though they do not follow the
     * ARRAY_X_INDEX_n naming used below.
     */
    public static final int INDEX_B = 0;
    public static final int INDEX_C = 1;

    public static final int[] ArrayD = new int[] {
        2130968632, 2130968633, 2130968635, 2130968636
    };
    public static final int ARRAY_D_INDEX_0 = 0;
    public static final int ARRAY_D_INDEX_1 = 1;
    public static final int ARRAY_D_INDEX_2 = 2;
    public static final int ARRAY_D_INDEX_3 = 3;

    /**
     * ArrayI and ArrayF hold one entry each, so index 0 is their only valid position.
     */
    public static final int[] ArrayI = new int[] {
        2130968631
    };
    public static final int ARRAY_I_INDEX_0 = 0;

    /**
     * ArrayK, ArrayH and ArrayL each hold three entries, indexed 0 to 2.
     */
    public static final int[] ArrayK = new int[] {
        16843017, 16843264, 2130968807
    };
    public static final int ARRAY_K_INDEX_0 = 0;
    public static final int ARRAY_K_INDEX_1 = 1;
    public static final int ARRAY_K_INDEX_2 = 2;

    /**
     * ArrayO holds sixteen entries, so ARRAY_O_INDEX_0 through ARRAY_O_INDEX_15 cover every
     * position, and adding an entry needs a new index constant to reach it.
     */
    public static final int[] ArrayO = new int[] {
        16843191, 16843192, 16843193, 16843194, 2130968628, 2130968629, 2130968737, 2130968836,
        2130968838, 2130968839, 2130968840, 2130968842, 2130968843, 2130968966, 2130969023, 2130969024
    };
    public static final int ARRAY_O_INDEX_0 = 0;
    public static final int ARRAY_O_INDEX_1 = 1;
    public static final int ARRAY_O_INDEX_2 = 2;
    public static final int ARRAY_O_INDEX_3 = 3;
    public static final int ARRAY_O_INDEX_4 = 4;
    public static final int ARRAY_O_INDEX_5 = 5;
    public static final int ARRAY_O_INDEX_6 = 6;
    public static final int ARRAY_O_INDEX_7 = 7;
    public static final int ARRAY_O_INDEX_8 = 8;
    public static final int ARRAY_O_INDEX_9 = 9;
    public static final int ARRAY_O_INDEX_10 = 10;
    public static final int ARRAY_O_INDEX_11 = 11;
    public static final int ARRAY_O_INDEX_12 = 12;
    public static final int ARRAY_O_INDEX_13 = 13;
    public static final int ARRAY_O_INDEX_14 = 14;
    public static final int ARRAY_O_INDEX_15 = 15;

    public static final int[] ArrayF = new int[] {
        2130968634
    };
    public static final int ARRAY_F_INDEX_0 = 0;

    public static final int[] ArrayH = new int[] {
        16843039, 2130968769, 2130968911
    };
    public static final int ARRAY_H_INDEX_0 = 0;
    public static final int ARRAY_H_INDEX_1 = 1;
    public static final int ARRAY_H_INDEX_2 = 2;

    public static final int[] ArrayL = new int[] {
        16842804, 2130968770, 2130968771
    };
    public static final int ARRAY_L_INDEX_0 = 0;
    public static final int ARRAY_L_INDEX_1 = 1;
    public static final int ARRAY_L_INDEX_2 = 2;
}
