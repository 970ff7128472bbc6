/*
 * Pairs static int arrays of ids with static int constants that name positions inside them, with
 * no methods and no state beyond these finals. Each index constant's prefix matches one array, and
 * its value is a zero-based position in that array: idxSpinnerAttrs4 = 4 picks spinnerAttrs[4],
 * which is 0x7f0200b9. Every array lists its values in ascending numeric order, so decimal-written
 * values always come before the larger hex-written ones. Inserting, removing or reordering an id
 * shifts the positions the constants depend on, so an array and its constants must be edited
 * together.
 */
package app.res;

/**
 * Styleable attribute id arrays and the index constants into them.
 */
public final class StyleableAttrs {
    /** Resource ID array for styleable attributes. */
    public static final int[] resourceIdList = {
        0x7f020031, 0x7f020032, 0x7f020033, 0x7f02005a, 0x7f02005b, 0x7f02005c, 0x7f02005d,
        0x7f02005e, 0x7f02005f, 0x7f020062, 0x7f020067, 0x7f020068, 0x7f020073, 0x7f020083,
        0x7f020084, 0x7f020085, 0x7f020086, 0x7f020087, 0x7f02008e, 0x7f020091, 0x7f0200a7,
        0x7f0200ae, 0x7f0200b9, 0x7f0200bc, 0x7f0200bd, 0x7f0200d9, 0x7f0200dc, 0x7f0200f7,
        0x7f020100
    };

    /** Layout gravity attributes. */
    public static final int[] layoutAttrs = {16842931};

    /**
     * Holds a single id, so idxSizeAttrs0 is its only valid position and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] sizeAttrs = {16843071};

    /** Empty attribute array. */
    public static final int[] emptyAttrs = {};

    /**
     * Six ids at positions 0 to 5; constants are declared for 0 and 2 through 5, so position 1
     * (0x7f020032) has no named index here. The first two ids also open resourceIdList, where
     * idxResourceIdList0 and idxResourceIdList1 reach them.
     */
    public static final int[] buttonAttrs = {0x7f020031, 0x7f020032, 0x7f020049, 0x7f020083, 0x7f0200dc, 0x7f020100};

    public static final int[] checkAttrs = {0x7f020074, 0x7f02008f};

    public static final int[] dividerAttrs = {16842994, 0x7f02003e, 0x7f02003f, 0x7f02009e, 0x7f02009f, 0x7f0200ab, 0x7f0200ce, 0x7f0200cf};

    /**
     * Holds the same six values in the same order as stateDrawableAttrs but is a separate array;
     * idxGravityAttrs0 through idxGravityAttrs5 cover every position.
     */
    public static final int[] gravityAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static final int[] orientationAttrs = {16842960, 16843161};

    /**
     * Its first value, 16843161, is also the lone entry of drawableAttrs and position 1 of
     * orientationAttrs, so one id can sit at different positions in different arrays.
     */
    public static final int[] paddingAttrs = {16843161, 16843849, 16843850, 16843851};

    /**
     * Constants start at idxTextAttrs1, so position 0, the only decimal-written value, has no
     * named index.
     */
    public static final int[] textAttrs = {16843033, 0x7f0200d4, 0x7f0200f5, 0x7f0200f6};

    public static final int[] visibilityAttrs = {16843074, 0x7f0200f2, 0x7f0200f3, 0x7f0200f4};

    /**
     * Seven values, all covered by idxWidthAttrs0 through idxWidthAttrs6; the first, 16842804, is
     * also position 0 of textAppearanceAttrs.
     */
    public static final int[] widthAttrs = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    /**
     * Eleven values at positions 0 to 10; constants exist for 1 to 6, 8 and 9, so
     * idxTextAppearanceAttrs8 = 8 selects 0x7f020093, while 0x7f020077 at position 7 has no named
     * index.
     */
    public static final int[] textAppearanceAttrs = {
        16842804, 0x7f02002c, 0x7f02002d, 0x7f02002e, 0x7f02002f, 0x7f020030,
        0x7f020075, 0x7f020077, 0x7f020093, 0x7f02009b, 0x7f0200e2
    };

    /**
     * Largest array in the class, and no index constant below refers to it. Its hex values rise
     * but are not contiguous: 0x7f02000d, which appears in menuItemAttrs, is skipped between
     * 0x7f02000c and 0x7f02000e.
     */
    public static final int[] windowAttrs = {
        16842839, 16842926, 0x7f020000, 0x7f020001, 0x7f020002, 0x7f020003,
        0x7f020004, 0x7f020005, 0x7f020006, 0x7f020007, 0x7f020008, 0x7f020009,
        0x7f02000a, 0x7f02000b, 0x7f02000c, 0x7f02000e, 0x7f02000f, 0x7f020010,
        0x7f020011, 0x7f020012, 0x7f020013, 0x7f020014, 0x7f020015, 0x7f020016,
        0x7f020017, 0x7f020018, 0x7f020019, 0x7f02001a, 0x7f02001b, 0x7f02001c,
        0x7f02001d, 0x7f02001e, 0x7f020021, 0x7f020022, 0x7f020023, 0x7f020024,
        0x7f020025, 0x7f02002b, 0x7f020037, 0x7f020038, 0x7f020039, 0x7f02003a,
        0x7f02003b, 0x7f02003c, 0x7f020041, 0x7f020042, 0x7f020045, 0x7f020046,
        0x7f02004d, 0x7f02004e, 0x7f02004f, 0x7f020050, 0x7f020051, 0x7f020052,
        0x7f020053, 0x7f020054, 0x7f020055, 0x7f020057, 0x7f020060, 0x7f020064,
        0x7f020065, 0x7f020066, 0x7f020069, 0x7f02006b, 0x7f02006e, 0x7f02006f,
        0x7f020070, 0x7f020071, 0x7f020072, 0x7f020085, 0x7f02008d, 0x7f02009c,
        0x7f02009d, 0x7f0200a0, 0x7f0200a1, 0x7f0200a2, 0x7f0200a3, 0x7f0200a4,
        0x7f0200a5, 0x7f0200a6, 0x7f0200b5, 0x7f0200b6, 0x7f0200b7, 0x7f0200b8,
        0x7f0200ba, 0x7f0200c0, 0x7f0200c1, 0x7f0200c2, 0x7f0200c3, 0x7f0200c7,
        0x7f0200c8, 0x7f0200c9, 0x7f0200ca, 0x7f0200d1, 0x7f0200d2, 0x7f0200e0,
        0x7f0200e3, 0x7f0200e4, 0x7f0200e5, 0x7f0200e6, 0x7f0200e7, 0x7f0200e8,
        0x7f0200e9, 0x7f0200ea, 0x7f0200eb, 0x7f0200ec, 0x7f020101, 0x7f020102,
        0x7f020103, 0x7f020104, 0x7f02010a, 0x7f02010c, 0x7f02010d, 0x7f02010e,
        0x7f02010f, 0x7f020110, 0x7f020111, 0x7f020112, 0x7f020113, 0x7f020114,
        0x7f020115
    };

    /**
     * One value, reached through idxCustomAttrs0.
     */
    public static final int[] customAttrs = {0x7f020026};

    public static final int[] colorAttrs = {16843173, 16843551, 0x7f020027};

    public static final int[] compoundButtonAttrs = {16843015, 0x7f020043, 0x7f020044};

    public static final int[] customAttrPair = {0x7f020092, 0x7f0200d6};

    /**
     * Shares its first value, 16842931, with layoutAttrs and linearLayoutParamsAttrs, each holding
     * it at position 0.
     */
    public static final int[] childLayoutAttrs = {16842931, 0x7f020095, 0x7f020096, 0x7f020097, 0x7f020098, 0x7f020099, 0x7f02009a};

    /**
     * All eight values are hex-written, and idxCustomAttrSet0 through idxCustomAttrSet7 name every
     * one.
     */
    public static final int[] customAttrSet = {0x7f020029, 0x7f02002a, 0x7f020036, 0x7f02004c, 0x7f02006c, 0x7f020081, 0x7f0200d0, 0x7f0200ee};

    public static final int[] fontFamilyAttrs = {0x7f020078, 0x7f020079, 0x7f02007a, 0x7f02007b, 0x7f02007c, 0x7f02007d};

    public static final int[] fontAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 0x7f020076, 0x7f02007e, 0x7f02007f, 0x7f020080, 0x7f020109};

    /**
     * Twelve decimal-written values only; this class declares no index constant for them.
     */
    public static final int[] gradientAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] colorOffsetAttrs = {16843173, 16844052};

    /**
     * Nine values, each named by idxLinearLayoutAttrs0 through idxLinearLayoutAttrs8; 0x7f020068
     * at position 5 is also resourceIdList[11].
     */
    public static final int[] linearLayoutAttrs = {16842927, 16842948, 16843046, 16843047, 16843048, 0x7f020068, 0x7f02006a, 0x7f0200aa, 0x7f0200cc};

    /**
     * Only positions 0 and 3 have constants, leaving 16842996 and 16842997 at 1 and 2 without
     * named indexes.
     */
    public static final int[] linearLayoutParamsAttrs = {16842931, 16842996, 16842997, 16843137};

    public static final int[] dropDownOffsetAttrs = {16843436, 16843437};

    public static final int[] menuGroupAttrs = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    /**
     * Twenty-three values, all covered by idxMenuItemAttrs0 through idxMenuItemAttrs22; the 13
     * decimal-written values fill positions 0 to 12 and the hex-written ones start at 13 with
     * 0x7f02000d.
     */
    public static final int[] menuItemAttrs = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
        16843233, 16843234, 16843235, 16843236, 16843237, 16843375,
        0x7f02000d, 0x7f02001f, 0x7f020020, 0x7f020028, 0x7f020059, 0x7f020088,
        0x7f020089, 0x7f0200af, 0x7f0200cb, 0x7f020105
    };

    /**
     * Nine values but constants only for 1, 5, 7 and 8; positions 7 and 8 are its two hex-written
     * entries, 0x7f0200bb and 0x7f0200d7.
     */
    public static final int[] menuViewAttrs = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 0x7f0200bb, 0x7f0200d7};

    /**
     * Constants exist for positions 0 and 2 only, so the middle value 16843465 has no named index.
     */
    public static final int[] popupWindowAttrs = {16843126, 16843465, 0x7f0200b0};

    public static final int[] extraAttrs = {0x7f0200d5};

    public static final int[] extraAttrPair = {0x7f0200b1, 0x7f0200b4};

    /**
     * Seventeen values, all named by idxInputFieldAttrs0 through idxInputFieldAttrs16; the four
     * decimal values take positions 0 to 3.
     */
    public static final int[] inputFieldAttrs = {
        16842970, 16843039, 16843296, 16843364, 0x7f020048, 0x7f020058,
        0x7f020063, 0x7f020082, 0x7f02008a, 0x7f020094, 0x7f0200be, 0x7f0200bf,
        0x7f0200c5, 0x7f0200c6, 0x7f0200d8, 0x7f0200dd, 0x7f02010b
    };

    /**
     * Its last value, 0x7f0200b9, is also resourceIdList[22] and minHeightAttrs[16], so
     * idxSpinnerAttrs4 gives the right id only when applied to this array.
     */
    public static final int[] spinnerAttrs = {16842930, 16843126, 16843131, 16843362, 0x7f0200b9};

    /**
     * Same values and order as gravityAttrs, kept as a distinct array object.
     */
    public static final int[] stateDrawableAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static final int[] drawableAttrs = {16843161};

    public static final int[] switchAttrs = {16843044, 16843045, 16843074, 0x7f0200cd, 0x7f0200d3, 0x7f0200de, 0x7f0200df, 0x7f0200e1, 0x7f0200ef, 0x7f0200f0, 0x7f0200f1, 0x7f020106, 0x7f020107, 0x7f020108};

    /**
     * Thirteen values with constants for 0 to 2 and 10 to 12; position 10 is the last decimal
     * value, 16843692, and 11 and 12 hold the same ids as textAppearanceAttrs positions 7 and 10.
     */
    public static final int[] textStyleAttrs = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 0x7f020077, 0x7f0200e2};

    /**
     * Twenty-nine values with constants for every position except 1; idxMinHeightAttrs28 points to
     * the last entry, 0x7f0200ff.
     */
    public static final int[] minHeightAttrs = {16842927, 16843072, 0x7f02003d, 0x7f02004a, 0x7f02004b, 0x7f02005a, 0x7f02005b, 0x7f02005c, 0x7f02005d, 0x7f02005e, 0x7f02005f, 0x7f0200a7, 0x7f0200a8, 0x7f0200a9, 0x7f0200ac, 0x7f0200ad, 0x7f0200b9, 0x7f0200d9, 0x7f0200da, 0x7f0200db, 0x7f0200f7, 0x7f0200f8, 0x7f0200f9, 0x7f0200fa, 0x7f0200fb, 0x7f0200fc, 0x7f0200fd, 0x7f0200fe, 0x7f0200ff};

    public static final int[] themeAttrs = {16842752, 16842970, 0x7f0200b2, 0x7f0200b3, 0x7f0200ed};

    public static final int[] backgroundAttrs = {16842964, 0x7f020034, 0x7f020035};

    public static final int[] viewStubAttrs = {16842960, 16842994, 16842995};

    /** Index constants into the attribute arrays above. */
    public static final int idxResourceIdList0 = 0, idxResourceIdList1 = 1, idxResourceIdList2 = 2, idxResourceIdList3 = 3,
            idxResourceIdList7 = 7, idxResourceIdList9 = 9, idxResourceIdList10 = 10, idxResourceIdList13 = 13,
            idxResourceIdList15 = 15, idxResourceIdList17 = 17, idxResourceIdList20 = 20, idxResourceIdList22 = 22,
            idxResourceIdList25 = 25, idxResourceIdList26 = 26, idxResourceIdList27 = 27, idxResourceIdList28 = 28;
    /**
     * The number at the end of each constant's name equals its value, so each constant is a
     * position literal tied by name to one array; changing that array's order or length without
     * updating its constants makes them select another id or run past the end.
     */
    public static final int idxLayoutAttrs0 = 0;
    public static final int idxSizeAttrs0 = 0;
    public static final int idxButtonAttrs0 = 0, idxButtonAttrs2 = 2, idxButtonAttrs3 = 3, idxButtonAttrs4 = 4, idxButtonAttrs5 = 5;
    public static final int idxGravityAttrs0 = 0, idxGravityAttrs1 = 1, idxGravityAttrs2 = 2, idxGravityAttrs3 = 3,
            idxGravityAttrs4 = 4, idxGravityAttrs5 = 5;
    public static final int idxOrientationAttrs0 = 0, idxOrientationAttrs1 = 1;
    public static final int idxPaddingAttrs0 = 0, idxPaddingAttrs1 = 1, idxPaddingAttrs2 = 2, idxPaddingAttrs3 = 3;
    public static final int idxTextAttrs1 = 1, idxTextAttrs2 = 2, idxTextAttrs3 = 3;
    public static final int idxWidthAttrs0 = 0, idxWidthAttrs1 = 1, idxWidthAttrs2 = 2, idxWidthAttrs3 = 3,
            idxWidthAttrs4 = 4, idxWidthAttrs5 = 5, idxWidthAttrs6 = 6;
    public static final int idxTextAppearanceAttrs1 = 1, idxTextAppearanceAttrs2 = 2, idxTextAppearanceAttrs3 = 3,
            idxTextAppearanceAttrs4 = 4, idxTextAppearanceAttrs5 = 5, idxTextAppearanceAttrs6 = 6,
            idxTextAppearanceAttrs8 = 8, idxTextAppearanceAttrs9 = 9;
    public static final int idxCustomAttrs0 = 0;
    public static final int idxCustomAttrSet0 = 0, idxCustomAttrSet1 = 1, idxCustomAttrSet2 = 2, idxCustomAttrSet3 = 3,
            idxCustomAttrSet4 = 4, idxCustomAttrSet5 = 5, idxCustomAttrSet6 = 6, idxCustomAttrSet7 = 7;
    public static final int idxLinearLayoutAttrs0 = 0, idxLinearLayoutAttrs1 = 1, idxLinearLayoutAttrs2 = 2,
            idxLinearLayoutAttrs3 = 3, idxLinearLayoutAttrs4 = 4, idxLinearLayoutAttrs5 = 5,
            idxLinearLayoutAttrs6 = 6, idxLinearLayoutAttrs7 = 7, idxLinearLayoutAttrs8 = 8;
    /**
     * Skipping 1 and 2 here matches linearLayoutParamsAttrs, whose four values span positions 0 to
     * 3.
     */
    public static final int idxLinearLayoutParamsAttrs0 = 0, idxLinearLayoutParamsAttrs3 = 3;
    public static final int idxDropDownOffsetAttrs0 = 0, idxDropDownOffsetAttrs1 = 1;
    public static final int idxMenuGroupAttrs0 = 0, idxMenuGroupAttrs1 = 1, idxMenuGroupAttrs2 = 2, idxMenuGroupAttrs3 = 3,
            idxMenuGroupAttrs4 = 4, idxMenuGroupAttrs5 = 5;
    public static final int idxMenuItemAttrs0 = 0, idxMenuItemAttrs1 = 1, idxMenuItemAttrs2 = 2, idxMenuItemAttrs3 = 3,
            idxMenuItemAttrs4 = 4, idxMenuItemAttrs5 = 5, idxMenuItemAttrs6 = 6, idxMenuItemAttrs7 = 7,
            idxMenuItemAttrs8 = 8, idxMenuItemAttrs9 = 9, idxMenuItemAttrs10 = 10, idxMenuItemAttrs11 = 11,
            idxMenuItemAttrs12 = 12, idxMenuItemAttrs13 = 13, idxMenuItemAttrs14 = 14, idxMenuItemAttrs15 = 15,
            idxMenuItemAttrs16 = 16, idxMenuItemAttrs17 = 17, idxMenuItemAttrs18 = 18, idxMenuItemAttrs19 = 19,
            idxMenuItemAttrs20 = 20, idxMenuItemAttrs21 = 21, idxMenuItemAttrs22 = 22;
    /**
     * Highest value 8 equals the last position of the nine-element menuViewAttrs.
     */
    public static final int idxMenuViewAttrs1 = 1, idxMenuViewAttrs5 = 5, idxMenuViewAttrs7 = 7, idxMenuViewAttrs8 = 8;
    public static final int idxPopupWindowAttrs0 = 0, idxPopupWindowAttrs2 = 2;
    public static final int idxExtraAttrPair0 = 0, idxExtraAttrPair1 = 1;
    public static final int idxInputFieldAttrs0 = 0, idxInputFieldAttrs1 = 1, idxInputFieldAttrs2 = 2, idxInputFieldAttrs3 = 3,
            idxInputFieldAttrs4 = 4, idxInputFieldAttrs5 = 5, idxInputFieldAttrs6 = 6, idxInputFieldAttrs7 = 7,
            idxInputFieldAttrs8 = 8, idxInputFieldAttrs9 = 9, idxInputFieldAttrs10 = 10, idxInputFieldAttrs11 = 11,
            idxInputFieldAttrs12 = 12, idxInputFieldAttrs13 = 13, idxInputFieldAttrs14 = 14, idxInputFieldAttrs15 = 15,
            idxInputFieldAttrs16 = 16;
    public static final int idxSpinnerAttrs0 = 0, idxSpinnerAttrs1 = 1, idxSpinnerAttrs2 = 2, idxSpinnerAttrs3 = 3,
            idxSpinnerAttrs4 = 4;
    /**
     * Gaps between 2 and 10 mirror the unnamed positions 3 to 9 of textStyleAttrs.
     */
    public static final int idxTextStyleAttrs0 = 0, idxTextStyleAttrs1 = 1, idxTextStyleAttrs2 = 2,
            idxTextStyleAttrs10 = 10, idxTextStyleAttrs11 = 11, idxTextStyleAttrs12 = 12;
    /**
     * idxMinHeightAttrs1 is not declared, so position 1 (16843072) of minHeightAttrs has no named
     * index.
     */
    public static final int idxMinHeightAttrs0 = 0, idxMinHeightAttrs2 = 2, idxMinHeightAttrs3 = 3, idxMinHeightAttrs4 = 4,
            idxMinHeightAttrs5 = 5, idxMinHeightAttrs6 = 6, idxMinHeightAttrs7 = 7, idxMinHeightAttrs8 = 8,
            idxMinHeightAttrs9 = 9, idxMinHeightAttrs10 = 10, idxMinHeightAttrs11 = 11, idxMinHeightAttrs12 = 12,
            idxMinHeightAttrs13 = 13, idxMinHeightAttrs14 = 14, idxMinHeightAttrs15 = 15, idxMinHeightAttrs16 = 16,
            idxMinHeightAttrs17 = 17, idxMinHeightAttrs18 = 18, idxMinHeightAttrs19 = 19, idxMinHeightAttrs20 = 20,
            idxMinHeightAttrs21 = 21, idxMinHeightAttrs22 = 22, idxMinHeightAttrs23 = 23, idxMinHeightAttrs24 = 24,
            idxMinHeightAttrs25 = 25, idxMinHeightAttrs26 = 26, idxMinHeightAttrs27 = 27, idxMinHeightAttrs28 = 28;
    /**
     * Both three-element arrays, backgroundAttrs and viewStubAttrs, are fully covered by positions
     * 0 to 2.
     */
    public static final int idxBackgroundAttrs0 = 0, idxBackgroundAttrs1 = 1, idxBackgroundAttrs2 = 2;
    public static final int idxViewStubAttrs0 = 0, idxViewStubAttrs1 = 1, idxViewStubAttrs2 = 2;
}
