/*
 * Holds a fixed table of integer attribute id sets: each public int array lists its ids in a set
 * order, and each int constant ending in INDEX_n equals n, a position inside the array whose name
 * it extends. No method runs here; the arrays are created once when the class initializes, and the
 * INDEX values are compile-time constants. A position means something only against its own array,
 * because one id often sits at different positions in different sets. Inserting, removing or
 * reordering an id in an array therefore shifts what every later INDEX constant of that array
 * selects.
 */
package app.res;

/**
 * Styleable attribute id sets, each followed by the indices of its entries.
 */
public final class AttrIds {
    /**
     * Twenty-nine ids, rising in value from 2130968648 to 2130969680, with no INDEX constants. One
     * id can recur elsewhere at another position: 2130968943 is at position 12 here, at position 3
     * in STYLEABLE_010100D4_8 and at position 0 in STYLEABLE_7F04016F, so a position taken from
     * one set cannot be reused on another. The final modifier fixes only the reference, so an
     * element written through it changes for every reader of this field.
     */
    public static final int STYLEABLE_7F040048_29[] = new int[]{
            2130968648, 2130968655, 2130968656, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845,
            2130968846, 2130968884, 2130968909, 2130968910, 2130968943, 2130969062, 2130969069, 2130969075,
            2130969076, 2130969080, 2130969094, 2130969119, 2130969237, 2130969354, 2130969409, 2130969429,
            2130969430, 2130969541, 2130969545, 2130969666, 2130969680
    };
    /**
     * One entry, so 0 is the only valid index. Its id, 16842931, also opens STYLEABLE_010100B3_4,
     * STYLEABLE_010100B3_7 and STYLEABLE_010100B3_35, which add more ids after it; index 0 reads
     * the same value in all four.
     */
    public static final int STYLEABLE_010100B3_1[] = new int[]{
            16842931
    };
    /**
     * One entry, 16843071, which is also position 0 of STYLEABLE_0101013F_13;
     * STYLEABLE_0101013F_13_INDEX_3 has no counterpart here and would throw
     * ArrayIndexOutOfBoundsException against this array.
     */
    public static final int STYLEABLE_0101013F_1[] = new int[]{
            16843071
    };
    /**
     * Zero length: every index, 0 included, throws ArrayIndexOutOfBoundsException, and a loop over
     * it runs no iterations. With no elements there is nothing a caller can overwrite, unlike the
     * non-empty arrays in this class.
     */
    public static final int STYLEABLE_EMPTY[] = new int[0];
    /**
     * Six ids whose first two, 2130968648 and 2130968655, also open STYLEABLE_7F040048_29; from
     * position 2 on the sets part ways (2130968779 here, 2130968656 there), so only indices 0 and
     * 1 read the same id in both.
     */
    public static final int STYLEABLE_7F040048_6[] = new int[]{
            2130968648, 2130968655, 2130968779, 2130969062, 2130969545, 2130969680
    };
    public static final int STYLEABLE_7F04018B[] = new int[]{
            2130968971, 2130969100
    };
    /**
     * The one smaller id, 16842994, comes first here, yet it is position 1 in STYLEABLE_01010002_3
     * and STYLEABLE_010100D0_3, another case where one id has different positions in different
     * sets.
     */
    public static final int STYLEABLE_010100F2[] = new int[]{
            16842994, 2130968708, 2130968711, 2130969226, 2130969227, 2130969350, 2130969488, 2130969494
    };
    /**
     * Holds the same six ids in the same order as STYLEABLE_0101011C_COPY, but each field gets its
     * own array from its own new expression: == between them is false, and writing an element of
     * one leaves the other unchanged.
     */
    public static final int STYLEABLE_0101011C[] = new int[]{
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * Two ids; STYLEABLE_010100D0_2_TO_7F040106 starts with the same 16842960 but holds 2130968838
     * at index 1 instead of 16843161, so the two sets agree only at index 0.
     */
    public static final int STYLEABLE_010100D0_2_TO_01010199[] = new int[]{
            16842960, 16843161
    };
    /**
     * 16843161 is index 0 here, index 1 in STYLEABLE_010100D0_2_TO_01010199 and the only entry of
     * STYLEABLE_01010199_1.
     */
    public static final int STYLEABLE_01010199_4[] = new int[]{
            16843161, 16843849, 16843850, 16843851
    };
    /**
     * Eight ids, with the constants below naming every position from 0 to 7, so each entry can be
     * reached by name.
     */
    public static final int STYLEABLE_010100D4_8[] = new int[]{
            16842964, 16843919, 16844096, 2130968943, 2130968972, 2130969214, 2130969215, 2130969531
    };
    /**
     * Selects 16842964. Each INDEX constant here is a constant variable, so the compiler copies
     * its number into every class that reads it, and reading it does not initialize AttrIds; a
     * changed value reaches callers only after they are recompiled.
     */
    public static final int STYLEABLE_010100D4_8_INDEX_0 = 0;
    public static final int STYLEABLE_010100D4_8_INDEX_1 = 1;
    public static final int STYLEABLE_010100D4_8_INDEX_2 = 2;
    /**
     * Selects 2130968943, the id that is position 12 of STYLEABLE_7F040048_29; used on that array,
     * this 3 would read 2130968841 instead.
     */
    public static final int STYLEABLE_010100D4_8_INDEX_3 = 3;
    public static final int STYLEABLE_010100D4_8_INDEX_4 = 4;
    public static final int STYLEABLE_010100D4_8_INDEX_5 = 5;
    public static final int STYLEABLE_010100D4_8_INDEX_6 = 6;
    /**
     * The highest valid position: the array has eight entries, so a position of 8 would throw.
     */
    public static final int STYLEABLE_010100D4_8_INDEX_7 = 7;
    public static final int STYLEABLE_7F0403B2[] = new int[]{
            2130969522, 2130969523, 2130969527, 2130969528
    };
    /**
     * Three consecutive id values, 2130969211 to 2130969213, each named by one of the three
     * constants below.
     */
    public static final int STYLEABLE_7F04027B[] = new int[]{
            2130969211, 2130969212, 2130969213
    };
    public static final int STYLEABLE_7F04027B_INDEX_0 = 0;
    public static final int STYLEABLE_7F04027B_INDEX_1 = 1;
    public static final int STYLEABLE_7F04027B_INDEX_2 = 2;
    /**
     * A second zero-length array, separate from STYLEABLE_EMPTY: reads behave the same on both,
     * but a reference comparison between the two is false.
     */
    public static final int STYLEABLE_EMPTY_COPY[] = new int[0];
    public static final int STYLEABLE_01010119[] = new int[]{
            16843033, 2130969513, 2130969664, 2130969665
    };
    public static final int STYLEABLE_01010142[] = new int[]{
            16843074, 2130969660, 2130969661, 2130969662
    };
    /**
     * Seven ids led by 16842804, which also leads STYLEABLE_01010034_8, STYLEABLE_01010034_22,
     * STYLEABLE_01010034_42 and both STYLEABLE_01010034_3_TO sets; index 0 matches across them,
     * while index 1 already holds a different id in each.
     */
    public static final int STYLEABLE_01010034_7[] = new int[]{
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * Twenty-two ids, with no INDEX constants. Its entries 2130969041 and 2130969050 sit at
     * positions 16 and 17, while STYLEABLE_01010095 holds them at 12 and 13, so
     * STYLEABLE_01010095_INDEX_12 used here would read 2130968929. 2130969219 at position 19 is
     * also the last entry of STYLEABLE_010104B6.
     */
    public static final int STYLEABLE_01010034_22[] = new int[]{
            16842804, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646, 2130968922, 2130968923,
            2130968924, 2130968925, 2130968927, 2130968928, 2130968929, 2130968930, 2130968947, 2130969005,
            2130969041, 2130969050, 2130969146, 2130969219, 2130969593, 2130969642
    };
    /**
     * The longest set in this class, with no INDEX constants. Its values are not one unbroken run:
     * 2130968589 is absent between 2130968588 and 2130968590, so position cannot be worked out
     * from value; 2130968576 is at position 2, yet 2130968590 is at 15, not 16.
     */
    public static final int STYLEABLE_01010057[] = new int[]{
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968613, 2130968619, 2130968620, 2130968621, 2130968622, 2130968641,
            2130968681, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968713, 2130968714,
            2130968731, 2130968742, 2130968792, 2130968793, 2130968794, 2130968796, 2130968797, 2130968798,
            2130968799, 2130968817, 2130968819, 2130968830, 2130968856, 2130968900, 2130968905, 2130968906,
            2130968912, 2130968917, 2130968934, 2130968935, 2130968939, 2130968940, 2130968942, 2130969075,
            2130969092, 2130969222, 2130969223, 2130969224, 2130969225, 2130969228, 2130969229, 2130969230,
            2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969381, 2130969382,
            2130969383, 2130969408, 2130969410, 2130969434, 2130969436, 2130969437, 2130969438, 2130969456,
            2130969461, 2130969463, 2130969464, 2130969505, 2130969506, 2130969557, 2130969616, 2130969618,
            2130969619, 2130969620, 2130969622, 2130969623, 2130969624, 2130969625, 2130969631, 2130969632,
            2130969683, 2130969684, 2130969686, 2130969687, 2130969722, 2130969733, 2130969734, 2130969735,
            2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742
    };
    public static final int STYLEABLE_7F040049[] = new int[]{
            2130968649, 2130968659, 2130968660, 2130968662, 2130968663, 2130968664, 2130969077, 2130969078,
            2130969290, 2130969361, 2130969720, 2130969721
    };
    public static final int STYLEABLE_01010139[] = new int[]{
            16843065, 2130969067, 2130969095, 2130969302, 2130969480, 2130969482, 2130969695, 2130969698,
            2130969703
    };
    /**
     * Sixteen ids that share their first two, 2130968657 and 2130968943, with
     * STYLEABLE_7F040051_14; at position 2 they differ (2130968989 here, 2130969109 there).
     * Neither set has INDEX constants.
     */
    public static final int STYLEABLE_7F040051_16[] = new int[]{
            2130968657, 2130968943, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994,
            2130968995, 2130969070, 2130969298, 2130969353, 2130969374, 2130969376, 2130969377, 2130969444
    };
    public static final int STYLEABLE_01010140[] = new int[]{
            16843072, 2130969113
    };
    /**
     * Twenty-two ids with constants below naming positions 0 to 20. Position 20 holds 2130969467
     * and position 21 holds 2130969475, the two ids that STYLEABLE_7F04037B keeps at positions 0
     * and 1; position 21 has no named constant.
     */
    public static final int STYLEABLE_0101011F_22[] = new int[]{
            16843039, 16843040, 16843840, 2130968657, 2130968671, 2130968672, 2130968673, 2130968674,
            2130968675, 2130968677, 2130968678, 2130968679, 2130969057, 2130969242, 2130969243, 2130969244,
            2130969374, 2130969376, 2130969377, 2130969380, 2130969467, 2130969475
    };
    /**
     * Each constant down to INDEX_20 equals its own suffix. Positions 4 to 11 hold 2130968671 to
     * 2130968679 but skip 2130968676, the sole entry of STYLEABLE_7F040064, so INDEX_9 selects
     * 2130968677 rather than 2130968676.
     */
    public static final int STYLEABLE_0101011F_22_INDEX_0 = 0;
    public static final int STYLEABLE_0101011F_22_INDEX_1 = 1;
    public static final int STYLEABLE_0101011F_22_INDEX_2 = 2;
    public static final int STYLEABLE_0101011F_22_INDEX_3 = 3;
    public static final int STYLEABLE_0101011F_22_INDEX_4 = 4;
    public static final int STYLEABLE_0101011F_22_INDEX_5 = 5;
    public static final int STYLEABLE_0101011F_22_INDEX_6 = 6;
    public static final int STYLEABLE_0101011F_22_INDEX_7 = 7;
    public static final int STYLEABLE_0101011F_22_INDEX_8 = 8;
    public static final int STYLEABLE_0101011F_22_INDEX_9 = 9;
    public static final int STYLEABLE_0101011F_22_INDEX_10 = 10;
    public static final int STYLEABLE_0101011F_22_INDEX_11 = 11;
    public static final int STYLEABLE_0101011F_22_INDEX_12 = 12;
    public static final int STYLEABLE_0101011F_22_INDEX_13 = 13;
    public static final int STYLEABLE_0101011F_22_INDEX_14 = 14;
    public static final int STYLEABLE_0101011F_22_INDEX_15 = 15;
    public static final int STYLEABLE_0101011F_22_INDEX_16 = 16;
    public static final int STYLEABLE_0101011F_22_INDEX_17 = 17;
    public static final int STYLEABLE_0101011F_22_INDEX_18 = 18;
    public static final int STYLEABLE_0101011F_22_INDEX_19 = 19;
    public static final int STYLEABLE_0101011F_22_INDEX_20 = 20;
    public static final int STYLEABLE_7F040032[] = new int[]{
            2130968626
    };
    public static final int STYLEABLE_7F040359[] = new int[]{
            2130969433, 2130969478
    };
    /**
     * Thirteen ids; positions 8 to 12 hold 2130968847, 2130968848, 2130968850, 2130968851 and
     * 2130968853, which STYLEABLE_7F04010F keeps at positions 0, 1, 3, 4 and 6.
     */
    public static final int STYLEABLE_0101013F_13[] = new int[]{
            16843071, 16843072, 2130968717, 2130968718, 2130968719, 2130968721, 2130968722, 2130968723,
            2130968847, 2130968848, 2130968850, 2130968851, 2130968853
    };
    /**
     * The only named position for STYLEABLE_0101013F_13, selecting 2130968718, the entry right
     * after 2130968717.
     */
    public static final int STYLEABLE_0101013F_13_INDEX_3 = 3;
    public static final int STYLEABLE_01010108[] = new int[]{
            16843016, 2130968728, 2130968729, 2130968730
    };
    /**
     * Forty-two ids: seven smaller ones first, then larger ones in rising order. The constants
     * below name every position except 38.
     */
    public static final int STYLEABLE_01010034_42[] = new int[]{
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968734, 2130968735,
            2130968739, 2130968740, 2130968743, 2130968744, 2130968745, 2130968747, 2130968748, 2130968749,
            2130968750, 2130968751, 2130968752, 2130968753, 2130968758, 2130968759, 2130968760, 2130968762,
            2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968959,
            2130969068, 2130969081, 2130969086, 2130969446, 2130969467, 2130969475, 2130969484, 2130969633,
            2130969643
    };
    /**
     * INDEX_0 selects 16842804 and INDEX_7 selects 2130968734, the first of the larger ids; that
     * same id is position 2 of STYLEABLE_010101E5.
     */
    public static final int STYLEABLE_01010034_42_INDEX_0 = 0;
    public static final int STYLEABLE_01010034_42_INDEX_1 = 1;
    public static final int STYLEABLE_01010034_42_INDEX_2 = 2;
    public static final int STYLEABLE_01010034_42_INDEX_3 = 3;
    public static final int STYLEABLE_01010034_42_INDEX_4 = 4;
    public static final int STYLEABLE_01010034_42_INDEX_5 = 5;
    public static final int STYLEABLE_01010034_42_INDEX_6 = 6;
    public static final int STYLEABLE_01010034_42_INDEX_7 = 7;
    public static final int STYLEABLE_01010034_42_INDEX_8 = 8;
    public static final int STYLEABLE_01010034_42_INDEX_9 = 9;
    public static final int STYLEABLE_01010034_42_INDEX_10 = 10;
    public static final int STYLEABLE_01010034_42_INDEX_11 = 11;
    public static final int STYLEABLE_01010034_42_INDEX_12 = 12;
    public static final int STYLEABLE_01010034_42_INDEX_13 = 13;
    public static final int STYLEABLE_01010034_42_INDEX_14 = 14;
    public static final int STYLEABLE_01010034_42_INDEX_15 = 15;
    public static final int STYLEABLE_01010034_42_INDEX_16 = 16;
    public static final int STYLEABLE_01010034_42_INDEX_17 = 17;
    public static final int STYLEABLE_01010034_42_INDEX_18 = 18;
    public static final int STYLEABLE_01010034_42_INDEX_19 = 19;
    public static final int STYLEABLE_01010034_42_INDEX_20 = 20;
    public static final int STYLEABLE_01010034_42_INDEX_21 = 21;
    public static final int STYLEABLE_01010034_42_INDEX_22 = 22;
    public static final int STYLEABLE_01010034_42_INDEX_23 = 23;
    public static final int STYLEABLE_01010034_42_INDEX_24 = 24;
    public static final int STYLEABLE_01010034_42_INDEX_25 = 25;
    public static final int STYLEABLE_01010034_42_INDEX_26 = 26;
    public static final int STYLEABLE_01010034_42_INDEX_27 = 27;
    public static final int STYLEABLE_01010034_42_INDEX_28 = 28;
    public static final int STYLEABLE_01010034_42_INDEX_29 = 29;
    public static final int STYLEABLE_01010034_42_INDEX_30 = 30;
    public static final int STYLEABLE_01010034_42_INDEX_31 = 31;
    public static final int STYLEABLE_01010034_42_INDEX_32 = 32;
    public static final int STYLEABLE_01010034_42_INDEX_33 = 33;
    public static final int STYLEABLE_01010034_42_INDEX_34 = 34;
    public static final int STYLEABLE_01010034_42_INDEX_35 = 35;
    public static final int STYLEABLE_01010034_42_INDEX_36 = 36;
    public static final int STYLEABLE_01010034_42_INDEX_37 = 37;
    /**
     * Numbering goes from 37 to 39: INDEX_37 selects 2130969467, INDEX_39 selects 2130969484, and
     * position 38, holding 2130969475, has no named constant.
     */
    public static final int STYLEABLE_01010034_42_INDEX_39 = 39;
    public static final int STYLEABLE_01010034_42_INDEX_40 = 40;
    public static final int STYLEABLE_01010034_42_INDEX_41 = 41;
    /**
     * Shares 2130969465 and 2130969497 with STYLEABLE_7F04009C, but at positions 4 and 6 here
     * against 1 and 2 there; STYLEABLE_7F04009C_INDEX_1 used on this array would read 2130968754.
     */
    public static final int STYLEABLE_7F04009D[] = new int[]{
            2130968733, 2130968754, 2130968755, 2130968756, 2130969465, 2130969495, 2130969497
    };
    public static final int STYLEABLE_7F040208[] = new int[]{
            2130969096, 2130969098, 2130969099
    };
    /**
     * Two ids, 2130968768 and 2130968771, that are not adjacent values: 2130968769 opens
     * STYLEABLE_7F0400C1 and 2130968770 opens STYLEABLE_7F0400C2.
     */
    public static final int STYLEABLE_7F0400C0[] = new int[]{
            2130968768, 2130968771
    };
    public static final int STYLEABLE_7F0400C0_INDEX_0 = 0;
    public static final int STYLEABLE_7F0400C0_INDEX_1 = 1;
    /**
     * INDEX_1 selects 2130969273, which is also the single entry of STYLEABLE_7F0402B9, where
     * STYLEABLE_7F0402B9_INDEX_0 names it.
     */
    public static final int STYLEABLE_7F0400C1[] = new int[]{
            2130968769, 2130969273, 2130969466
    };
    public static final int STYLEABLE_7F0400C1_INDEX_0 = 0;
    public static final int STYLEABLE_7F0400C1_INDEX_1 = 1;
    public static final int STYLEABLE_7F0400C1_INDEX_2 = 2;
    public static final int STYLEABLE_7F0400CF[] = new int[]{
            2130968783, 2130968784, 2130968785, 2130968854, 2130968974, 2130968975, 2130968976, 2130968977,
            2130968978, 2130968979, 2130968980, 2130968981, 2130968988, 2130969052, 2130969293, 2130969451,
            2130969453, 2130969532, 2130969666, 2130969668, 2130969669, 2130969676, 2130969679, 2130969682
    };
    public static final int STYLEABLE_7F040243[] = new int[]{
            2130969155, 2130969156
    };
    /**
     * 16843173 leads this set and STYLEABLE_010101A5_2, and is position 2 of STYLEABLE_01010155.
     */
    public static final int STYLEABLE_010101A5_5[] = new int[]{
            16843173, 16843551, 16844359, 2130968627, 2130969142
    };
    /**
     * Four ids, three of which also appear in STYLEABLE_01010107_11: 16843015, 2130968705 and
     * 2130968715 sit at positions 0, 1 and 2 here but 0, 1 and 5 there; 2130968716 is not in that
     * longer set.
     */
    public static final int STYLEABLE_01010107_4[] = new int[]{
            16843015, 2130968705, 2130968715, 2130968716
    };
    /**
     * Compared with STYLEABLE_010100C4_111, this set lacks 16843189, 16843190 and 2130968899 and
     * adds a final 2130969723. All three lacking ids come before the long run that starts at
     * 2130969157, so that id is position 52 here and 55 there, and every later shared id is three
     * positions earlier here.
     */
    public static final int STYLEABLE_010100C4_109[] = new int[]{
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968666,
            2130968667, 2130968668, 2130968726, 2130968837, 2130968921, 2130969021, 2130969022, 2130969023,
            2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031,
            2130969032, 2130969033, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969157,
            2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165,
            2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
            2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
            2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
            2130969198, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969344, 2130969345, 2130969389, 2130969401, 2130969707, 2130969709, 2130969723
    };
    /**
     * Shares its first id, 16842948, and the run from 2130969157 to 2130969207 with
     * STYLEABLE_010100C4_109 and STYLEABLE_010100C4_111, but its position 1 already holds 16842965
     * where they hold 16842960, so no position past 0 can be assumed to match across the three.
     */
    public static final int STYLEABLE_010100C4_90[] = new int[]{
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968666, 2130968667, 2130968668, 2130968726,
            2130968834, 2130968837, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026,
            2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969035,
            2130969036, 2130969037, 2130969038, 2130969039, 2130969149, 2130969157, 2130969158, 2130969159,
            2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
            2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
            2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969210
    };
    /**
     * Two ids sharing none with STYLEABLE_7F040107_5, which opens with 2130968838 rather than
     * 2130968839.
     */
    public static final int STYLEABLE_7F040107_2[] = new int[]{
            2130968839, 2130969406
    };
    /**
     * Unlike STYLEABLE_010100C4_109, holds 16843189 and 16843190 at positions 13 and 14 and
     * 2130968899 at position 35, and ends with 2130969709 instead of 2130969723.
     */
    public static final int STYLEABLE_010100C4_111[] = new int[]{
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968633, 2130968666, 2130968667, 2130968668, 2130968726, 2130968837, 2130968899, 2130968921,
            2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028,
            2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969035, 2130969036, 2130969037,
            2130969038, 2130969039, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
            2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
            2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
            2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969198, 2130969200, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969205, 2130969206, 2130969207, 2130969344, 2130969345, 2130969389, 2130969401,
            2130969707, 2130969709
    };
    public static final int STYLEABLE_7F040235[] = new int[]{
            2130969141, 2130969530
    };
    public static final int STYLEABLE_010100B3_7[] = new int[]{
            16842931, 2130969152, 2130969153, 2130969154, 2130969199, 2130969208, 2130969209
    };
    public static final int STYLEABLE_7F040040[] = new int[]{
            2130968640, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968885,
            2130968886
    };
    public static final int STYLEABLE_7F04003E[] = new int[]{
            2130968638, 2130968639, 2130968665, 2130968791, 2130968926, 2130969056, 2130969504, 2130969645
    };
    public static final int STYLEABLE_7F04016F[] = new int[]{
            2130968943
    };
    public static final int STYLEABLE_7F0400CE[] = new int[]{
            2130968782, 2130968943, 2130968982, 2130969068, 2130969484, 2130969489
    };
    /**
     * Two ids named by INDEX_0 and INDEX_1 below. STYLEABLE_7F04005D_1 holds only the first of
     * them, so INDEX_0 of either set reads 2130968669, while index 1 exists only here.
     */
    public static final int STYLEABLE_7F04005D_2[] = new int[]{
            2130968669, 2130968670
    };
    public static final int STYLEABLE_7F04005D_2_INDEX_0 = 0;
    public static final int STYLEABLE_7F04005D_2_INDEX_1 = 1;
    /**
     * Seventeen ids led by 16842766; the constants below cover positions 0 to 12, 15 and 16.
     */
    public static final int STYLEABLE_0101000E_17[] = new int[]{
            16842766, 2130968657, 2130968658, 2130968680, 2130968943, 2130968959, 2130968996, 2130968997,
            2130969068, 2130969079, 2130969292, 2130969427, 2130969446, 2130969467, 2130969475, 2130969484,
            2130969716
    };
    public static final int STYLEABLE_0101000E_17_INDEX_0 = 0;
    public static final int STYLEABLE_0101000E_17_INDEX_1 = 1;
    public static final int STYLEABLE_0101000E_17_INDEX_2 = 2;
    public static final int STYLEABLE_0101000E_17_INDEX_3 = 3;
    public static final int STYLEABLE_0101000E_17_INDEX_4 = 4;
    public static final int STYLEABLE_0101000E_17_INDEX_5 = 5;
    public static final int STYLEABLE_0101000E_17_INDEX_6 = 6;
    public static final int STYLEABLE_0101000E_17_INDEX_7 = 7;
    public static final int STYLEABLE_0101000E_17_INDEX_8 = 8;
    public static final int STYLEABLE_0101000E_17_INDEX_9 = 9;
    public static final int STYLEABLE_0101000E_17_INDEX_10 = 10;
    public static final int STYLEABLE_0101000E_17_INDEX_11 = 11;
    public static final int STYLEABLE_0101000E_17_INDEX_12 = 12;
    /**
     * Numbering skips 13 and 14, which hold 2130969467 and 2130969475; INDEX_15 selects 2130969484
     * and INDEX_16 the last entry, 2130969716.
     */
    public static final int STYLEABLE_0101000E_17_INDEX_15 = 15;
    public static final int STYLEABLE_0101000E_17_INDEX_16 = 16;
    public static final int STYLEABLE_7F04005D_1[] = new int[]{
            2130968669
    };
    public static final int STYLEABLE_7F04005D_1_INDEX_0 = 0;
    public static final int STYLEABLE_7F04022A[] = new int[]{
            2130969130, 2130969220
    };
    public static final int STYLEABLE_7F0401D2[] = new int[]{
            2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048
    };
    public static final int STYLEABLE_01010532[] = new int[]{
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969040, 2130969049, 2130969050, 2130969051,
            2130969714
    };
    public static final int STYLEABLE_01010109[] = new int[]{
            16843017, 16843264, 2130969053
    };
    public static final int STYLEABLE_01010109_INDEX_0 = 0;
    public static final int STYLEABLE_01010109_INDEX_1 = 1;
    public static final int STYLEABLE_01010109_INDEX_2 = 2;
    /**
     * STYLEABLE_01010003_2 below drops the middle id, so index 1 reads 16842960 here but 16842961
     * there, and index 2 exists only here.
     */
    public static final int STYLEABLE_01010003_3[] = new int[]{
            16842755, 16842960, 16842961
    };
    public static final int STYLEABLE_01010003_2[] = new int[]{
            16842755, 16842961
    };
    public static final int STYLEABLE_0101019D[] = new int[]{
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };
    public static final int STYLEABLE_010101A5_2[] = new int[]{
            16843173, 16844052
    };
    public static final int STYLEABLE_7F040037[] = new int[]{
            2130968631, 2130968699, 2130968855, 2130968875, 2130969372, 2130969447, 2130969448, 2130969449,
            2130969725
    };
    /**
     * Its seven ids are positions 13 to 19 of STYLEABLE_0101011F_22 in the same order, so a
     * position there is the position here plus 13; 2130969374 is index 3 here and index 16 there,
     * where STYLEABLE_0101011F_22_INDEX_16 names it.
     */
    public static final int STYLEABLE_7F04029A[] = new int[]{
            2130969242, 2130969243, 2130969244, 2130969374, 2130969376, 2130969377, 2130969380
    };
    /**
     * Eighteen ids. Both STYLEABLE_0101031F_20 sets drop 16843552 and 16843553 after position 0,
     * so shared ids from 16843554 on sit two positions earlier there: 2130968877 is position 12
     * here and 10 in each of them.
     */
    public static final int STYLEABLE_0101031F_18[] = new int[]{
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968877, 2130969055, 2130969344, 2130969346, 2130969707, 2130969709
    };
    /**
     * Same length and same first sixteen ids as STYLEABLE_0101031F_20_TO_7F040481; only the last
     * four differ, 2130969727 to 2130969730 here against 2130969726 to 2130969729 there, so index
     * 16 reads 2130969727 here and 2130969726 there, and index 19 reads 2130969730 against
     * 2130969729.
     */
    public static final int STYLEABLE_0101031F_20_TO_7F040482[] = new int[]{
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968877, 2130969055, 2130969344, 2130969346, 2130969707, 2130969709, 2130969727,
            2130969728, 2130969729, 2130969730
    };
    public static final int STYLEABLE_7F04012D[] = new int[]{
            2130968877, 2130968921, 2130969055, 2130969139, 2130969346, 2130969389, 2130969391, 2130969392,
            2130969393, 2130969394, 2130969498, 2130969707
    };
    public static final int STYLEABLE_0101031F_20_TO_7F040481[] = new int[]{
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968877, 2130969055, 2130969344, 2130969346, 2130969707, 2130969709, 2130969726,
            2130969727, 2130969728, 2130969729
    };
    public static final int STYLEABLE_7F0401DF[] = new int[]{
            2130969055, 2130969346, 2130969347, 2130969348, 2130969363, 2130969365, 2130969366, 2130969711,
            2130969712, 2130969713
    };
    /**
     * The run from 2130969157 passes from 2130969187 straight to 2130969189, skipping 2130969188,
     * which STYLEABLE_010100C4_109 includes and which is position 2 of STYLEABLE_010100DC.
     */
    public static final int STYLEABLE_010100C4_67[] = new int[]{
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968666, 2130968667, 2130968668, 2130968726, 2130968837, 2130969157, 2130969158, 2130969159,
            2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175,
            2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
            2130969184, 2130969185, 2130969186, 2130969187, 2130969189, 2130969190, 2130969191, 2130969192,
            2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969291, 2130969295,
            2130969301, 2130969305
    };
    public static final int STYLEABLE_010100AF_9[] = new int[]{
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968910, 2130968915, 2130969296, 2130969483
    };
    public static final int STYLEABLE_010100B3_4[] = new int[]{
            16842931, 16842996, 16842997, 16843137
    };
    public static final int STYLEABLE_7F040205[] = new int[]{
            2130969093, 2130969097
    };
    public static final int STYLEABLE_010102AC[] = new int[]{
            16843436, 16843437
    };
    /**
     * Four consecutive id values, 2130968650 to 2130968653, each named by a constant below.
     */
    public static final int STYLEABLE_7F04004A[] = new int[]{
            2130968650, 2130968651, 2130968652, 2130968653
    };
    public static final int STYLEABLE_7F04004A_INDEX_0 = 0;
    public static final int STYLEABLE_7F04004A_INDEX_1 = 1;
    public static final int STYLEABLE_7F04004A_INDEX_2 = 2;
    public static final int STYLEABLE_7F04004A_INDEX_3 = 3;
    public static final int STYLEABLE_7F04029D[] = new int[]{
            2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250
    };
    /**
     * Six ids with a constant for every position; 16843296 at position 0 is also position 2 of
     * STYLEABLE_010100DA.
     */
    public static final int STYLEABLE_01010220[] = new int[]{
            16843296, 16843916, 2130969490, 2130969491, 2130969492, 2130969493
    };
    public static final int STYLEABLE_01010220_INDEX_0 = 0;
    public static final int STYLEABLE_01010220_INDEX_1 = 1;
    public static final int STYLEABLE_01010220_INDEX_2 = 2;
    public static final int STYLEABLE_01010220_INDEX_3 = 3;
    public static final int STYLEABLE_01010220_INDEX_4 = 4;
    public static final int STYLEABLE_01010220_INDEX_5 = 5;
    /**
     * Twenty-two ids led by 16842964; the constants below cover positions 0 to 16 and 19 to 21.
     * Position 8 holds 2130968863, the value that STYLEABLE_7F04011A skips.
     */
    public static final int STYLEABLE_010100D4_22[] = new int[]{
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968657, 2130968658, 2130968863,
            2130968943, 2130969080, 2130969082, 2130969083, 2130969084, 2130969087, 2130969088, 2130969446,
            2130969467, 2130969475, 2130969533, 2130969534, 2130969681
    };
    public static final int STYLEABLE_010100D4_22_INDEX_0 = 0;
    public static final int STYLEABLE_010100D4_22_INDEX_1 = 1;
    public static final int STYLEABLE_010100D4_22_INDEX_2 = 2;
    public static final int STYLEABLE_010100D4_22_INDEX_3 = 3;
    public static final int STYLEABLE_010100D4_22_INDEX_4 = 4;
    public static final int STYLEABLE_010100D4_22_INDEX_5 = 5;
    public static final int STYLEABLE_010100D4_22_INDEX_6 = 6;
    public static final int STYLEABLE_010100D4_22_INDEX_7 = 7;
    public static final int STYLEABLE_010100D4_22_INDEX_8 = 8;
    public static final int STYLEABLE_010100D4_22_INDEX_9 = 9;
    public static final int STYLEABLE_010100D4_22_INDEX_10 = 10;
    public static final int STYLEABLE_010100D4_22_INDEX_11 = 11;
    public static final int STYLEABLE_010100D4_22_INDEX_12 = 12;
    public static final int STYLEABLE_010100D4_22_INDEX_13 = 13;
    public static final int STYLEABLE_010100D4_22_INDEX_14 = 14;
    public static final int STYLEABLE_010100D4_22_INDEX_15 = 15;
    public static final int STYLEABLE_010100D4_22_INDEX_16 = 16;
    /**
     * Numbering jumps from 16 to 19: positions 17 and 18 hold 2130969467 and 2130969475 and have
     * no named constant, and INDEX_19 selects 2130969533.
     */
    public static final int STYLEABLE_010100D4_22_INDEX_19 = 19;
    public static final int STYLEABLE_010100D4_22_INDEX_20 = 20;
    public static final int STYLEABLE_010100D4_22_INDEX_21 = 21;
    public static final int STYLEABLE_7F04009C[] = new int[]{
            2130968732, 2130969465, 2130969497
    };
    public static final int STYLEABLE_7F04009C_INDEX_0 = 0;
    public static final int STYLEABLE_7F04009C_INDEX_1 = 1;
    public static final int STYLEABLE_7F04009C_INDEX_2 = 2;
    /**
     * Ten ids; the constants below name positions 1 to 4 and 6 to 9.
     */
    public static final int STYLEABLE_0101020D[] = new int[]{
            16843277, 2130968887, 2130968888, 2130968889, 2130968890, 2130969360, 2130969435, 2130969747,
            2130969748, 2130969749
    };
    /**
     * Positions 0 (16843277) and 5 (2130969360) have no named constant; INDEX_1 to INDEX_4 select
     * the adjacent values 2130968887 to 2130968890.
     */
    public static final int STYLEABLE_0101020D_INDEX_1 = 1;
    public static final int STYLEABLE_0101020D_INDEX_2 = 2;
    public static final int STYLEABLE_0101020D_INDEX_3 = 3;
    public static final int STYLEABLE_0101020D_INDEX_4 = 4;
    public static final int STYLEABLE_0101020D_INDEX_6 = 6;
    public static final int STYLEABLE_0101020D_INDEX_7 = 7;
    public static final int STYLEABLE_0101020D_INDEX_8 = 8;
    public static final int STYLEABLE_0101020D_INDEX_9 = 9;
    /**
     * Its first four ids, 16843191 to 16843194, are positions 1 to 4 of STYLEABLE_010100D4_22, one
     * place further along there; STYLEABLE_010101B7_INDEX_0 and STYLEABLE_010100D4_22_INDEX_1 both
     * select 16843191.
     */
    public static final int STYLEABLE_010101B7[] = new int[]{
            16843191, 16843192, 16843193, 16843194, 2130969111, 2130969123, 2130969124, 2130969131,
            2130969132, 2130969136
    };
    public static final int STYLEABLE_010101B7_INDEX_0 = 0;
    public static final int STYLEABLE_010101B7_INDEX_1 = 1;
    public static final int STYLEABLE_010101B7_INDEX_2 = 2;
    public static final int STYLEABLE_010101B7_INDEX_3 = 3;
    public static final int STYLEABLE_010101B7_INDEX_4 = 4;
    public static final int STYLEABLE_010101B7_INDEX_5 = 5;
    public static final int STYLEABLE_010101B7_INDEX_6 = 6;
    public static final int STYLEABLE_010101B7_INDEX_7 = 7;
    public static final int STYLEABLE_010101B7_INDEX_8 = 8;
    public static final int STYLEABLE_010101B7_INDEX_9 = 9;
    /**
     * Thirteen ids; the constants below name positions 0 to 7, 11 and 12.
     */
    public static final int STYLEABLE_010101E5[] = new int[]{
            16843237, 2130968720, 2130968734, 2130968736, 2130968737, 2130968738, 2130968739, 2130969446,
            2130969467, 2130969475, 2130969524, 2130969533, 2130969534
    };
    public static final int STYLEABLE_010101E5_INDEX_0 = 0;
    public static final int STYLEABLE_010101E5_INDEX_1 = 1;
    public static final int STYLEABLE_010101E5_INDEX_2 = 2;
    public static final int STYLEABLE_010101E5_INDEX_3 = 3;
    public static final int STYLEABLE_010101E5_INDEX_4 = 4;
    public static final int STYLEABLE_010101E5_INDEX_5 = 5;
    public static final int STYLEABLE_010101E5_INDEX_6 = 6;
    public static final int STYLEABLE_010101E5_INDEX_7 = 7;
    /**
     * Numbering jumps from 7 to 11: positions 8, 9 and 10 hold 2130969467, 2130969475 and
     * 2130969524, and INDEX_11 selects 2130969533.
     */
    public static final int STYLEABLE_010101E5_INDEX_11 = 11;
    public static final int STYLEABLE_010101E5_INDEX_12 = 12;
    /**
     * Eleven ids; the constants below name every position except 5.
     */
    public static final int STYLEABLE_01010107_11[] = new int[]{
            16843015, 2130968705, 2130968707, 2130968709, 2130968710, 2130968715, 2130968725, 2130968741,
            2130968962, 2130968968, 2130969717
    };
    public static final int STYLEABLE_01010107_11_INDEX_0 = 0;
    public static final int STYLEABLE_01010107_11_INDEX_1 = 1;
    public static final int STYLEABLE_01010107_11_INDEX_2 = 2;
    public static final int STYLEABLE_01010107_11_INDEX_3 = 3;
    public static final int STYLEABLE_01010107_11_INDEX_4 = 4;
    /**
     * Numbering skips 5, which holds 2130968715, the id that STYLEABLE_7F04008B_INDEX_0 names in
     * that set; INDEX_6 selects 2130968725.
     */
    public static final int STYLEABLE_01010107_11_INDEX_6 = 6;
    public static final int STYLEABLE_01010107_11_INDEX_7 = 7;
    public static final int STYLEABLE_01010107_11_INDEX_8 = 8;
    public static final int STYLEABLE_01010107_11_INDEX_9 = 9;
    public static final int STYLEABLE_01010107_11_INDEX_10 = 10;
    public static final int STYLEABLE_7F0403B5[] = new int[]{
            2130969525, 2130969526
    };
    public static final int STYLEABLE_7F04014F[] = new int[]{
            2130968911, 2130968913, 2130968914, 2130968916, 2130969147
    };
    /**
     * Both ids also sit in STYLEABLE_01010107_11, 2130968715 at position 5 and 2130969717 at
     * position 10, so neither constant below carries over to that array.
     */
    public static final int STYLEABLE_7F04008B[] = new int[]{
            2130968715, 2130969717
    };
    public static final int STYLEABLE_7F04008B_INDEX_0 = 0;
    public static final int STYLEABLE_7F04008B_INDEX_1 = 1;
    /**
     * Holds 2130969467 and 2130969475, a pair that appears adjacent and in this order in many
     * longer sets, such as positions 20 and 21 of STYLEABLE_0101011F_22 and 8 and 9 of
     * STYLEABLE_0101011F_10.
     */
    public static final int STYLEABLE_7F04037B[] = new int[]{
            2130969467, 2130969475
    };
    public static final int STYLEABLE_7F04037B_INDEX_0 = 0;
    public static final int STYLEABLE_7F04037B_INDEX_1 = 1;
    public static final int STYLEABLE_7F040430[] = new int[]{
            2130969648, 2130969649, 2130969650, 2130969699, 2130969700, 2130969701
    };
    /**
     * Positions 1 and 2 hold the same ids as in STYLEABLE_01010034_3_TO_7F040283; only position 0
     * differs (16843958 here, 16842804 there), so INDEX_1 and INDEX_2 of either set read the same
     * id from both arrays.
     */
    public static final int STYLEABLE_010104B6[] = new int[]{
            16843958, 16844159, 2130969219
    };
    public static final int STYLEABLE_010104B6_INDEX_0 = 0;
    public static final int STYLEABLE_010104B6_INDEX_1 = 1;
    public static final int STYLEABLE_010104B6_INDEX_2 = 2;
    /**
     * 2130969219 at position 2 is position 19 of STYLEABLE_01010034_22, which has no constant for
     * it.
     */
    public static final int STYLEABLE_01010034_3_TO_7F040283[] = new int[]{
            16842804, 16844159, 2130969219
    };
    public static final int STYLEABLE_01010034_3_TO_7F040283_INDEX_0 = 0;
    public static final int STYLEABLE_01010034_3_TO_7F040283_INDEX_1 = 1;
    public static final int STYLEABLE_01010034_3_TO_7F040283_INDEX_2 = 2;
    public static final int STYLEABLE_7F0400C2[] = new int[]{
            2130968770, 2130969140
    };
    /**
     * Five ids with a constant for every position; 2130969353 at position 2 is also position 11 of
     * STYLEABLE_7F040051_16.
     */
    public static final int STYLEABLE_7F040296[] = new int[]{
            2130969238, 2130969240, 2130969353, 2130969542, 2130969667
    };
    public static final int STYLEABLE_7F040296_INDEX_0 = 0;
    public static final int STYLEABLE_7F040296_INDEX_1 = 1;
    public static final int STYLEABLE_7F040296_INDEX_2 = 2;
    public static final int STYLEABLE_7F040296_INDEX_3 = 3;
    public static final int STYLEABLE_7F040296_INDEX_4 = 4;
    public static final int STYLEABLE_0101000E_6[] = new int[]{
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int STYLEABLE_01010002_23[] = new int[]{
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968630, 2130968840,
            2130969087, 2130969088, 2130969362, 2130969481, 2130969689
    };
    public static final int STYLEABLE_010100AE[] = new int[]{
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969426, 2130969535
    };
    public static final int STYLEABLE_7F0402DA[] = new int[]{
            2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311
    };
    public static final int STYLEABLE_7F040039[] = new int[]{
            2130968633, 2130968921, 2130969343, 2130969345, 2130969389, 2130969707
    };
    public static final int STYLEABLE_7F040314[] = new int[]{
            2130969364, 2130969367
    };
    public static final int STYLEABLE_7F04003C[] = new int[]{
            2130968636, 2130968876, 2130969149, 2130969312, 2130969344, 2130969485
    };
    public static final int STYLEABLE_7F04013B[] = new int[]{
            2130968891, 2130969150
    };
    public static final int STYLEABLE_7F0403F6[] = new int[]{
            2130969590, 2130969591, 2130969592
    };
    public static final int STYLEABLE_01010155[] = new int[]{
            16843093, 16843097, 16843173, 2130969241, 2130969467
    };
    /**
     * 2130969136 is position 11 here, position 9 of STYLEABLE_010101B7 (its INDEX_9) and position
     * 25 of STYLEABLE_010100B3_35 (its INDEX_25); this set has no constants of its own.
     */
    public static final int STYLEABLE_7F040051_14[] = new int[]{
            2130968657, 2130968943, 2130969109, 2130969110, 2130969115, 2130969116, 2130969120, 2130969121,
            2130969122, 2130969134, 2130969135, 2130969136, 2130969145, 2130969297
    };
    public static final int STYLEABLE_7F0401E5[] = new int[]{
            2130969061, 2130969118, 2130969299, 2130969374, 2130969380
    };
    /**
     * Thirty-five ids led by 16842931; the constants below cover positions 0 to 27 and 30 to 34.
     */
    public static final int STYLEABLE_010100B3_35[] = new int[]{
            16842931, 16842964, 16842973, 16843039, 2130968683, 2130968913, 2130968914, 2130968932,
            2130968943, 2130969061, 2130969110, 2130969112, 2130969114, 2130969115, 2130969116, 2130969117,
            2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
            2130969133, 2130969136, 2130969137, 2130969297, 2130969467, 2130969475, 2130969536, 2130969537,
            2130969538, 2130969539, 2130969690
    };
    public static final int STYLEABLE_010100B3_35_INDEX_0 = 0;
    public static final int STYLEABLE_010100B3_35_INDEX_1 = 1;
    public static final int STYLEABLE_010100B3_35_INDEX_2 = 2;
    public static final int STYLEABLE_010100B3_35_INDEX_3 = 3;
    public static final int STYLEABLE_010100B3_35_INDEX_4 = 4;
    public static final int STYLEABLE_010100B3_35_INDEX_5 = 5;
    public static final int STYLEABLE_010100B3_35_INDEX_6 = 6;
    public static final int STYLEABLE_010100B3_35_INDEX_7 = 7;
    public static final int STYLEABLE_010100B3_35_INDEX_8 = 8;
    public static final int STYLEABLE_010100B3_35_INDEX_9 = 9;
    public static final int STYLEABLE_010100B3_35_INDEX_10 = 10;
    public static final int STYLEABLE_010100B3_35_INDEX_11 = 11;
    public static final int STYLEABLE_010100B3_35_INDEX_12 = 12;
    public static final int STYLEABLE_010100B3_35_INDEX_13 = 13;
    public static final int STYLEABLE_010100B3_35_INDEX_14 = 14;
    public static final int STYLEABLE_010100B3_35_INDEX_15 = 15;
    public static final int STYLEABLE_010100B3_35_INDEX_16 = 16;
    public static final int STYLEABLE_010100B3_35_INDEX_17 = 17;
    public static final int STYLEABLE_010100B3_35_INDEX_18 = 18;
    public static final int STYLEABLE_010100B3_35_INDEX_19 = 19;
    public static final int STYLEABLE_010100B3_35_INDEX_20 = 20;
    public static final int STYLEABLE_010100B3_35_INDEX_21 = 21;
    public static final int STYLEABLE_010100B3_35_INDEX_22 = 22;
    public static final int STYLEABLE_010100B3_35_INDEX_23 = 23;
    public static final int STYLEABLE_010100B3_35_INDEX_24 = 24;
    public static final int STYLEABLE_010100B3_35_INDEX_25 = 25;
    public static final int STYLEABLE_010100B3_35_INDEX_26 = 26;
    public static final int STYLEABLE_010100B3_35_INDEX_27 = 27;
    /**
     * Numbering jumps from 27 to 30: positions 28 and 29 hold 2130969467 and 2130969475, and
     * INDEX_30 selects 2130969536.
     */
    public static final int STYLEABLE_010100B3_35_INDEX_30 = 30;
    public static final int STYLEABLE_010100B3_35_INDEX_31 = 31;
    public static final int STYLEABLE_010100B3_35_INDEX_32 = 32;
    public static final int STYLEABLE_010100B3_35_INDEX_33 = 33;
    public static final int STYLEABLE_010100B3_35_INDEX_34 = 34;
    public static final int STYLEABLE_7F0400BF[] = new int[]{
            2130968767, 2130969589
    };
    public static final int STYLEABLE_7F040156[] = new int[]{
            2130968918, 2130968919, 2130968920, 2130969218, 2130969287, 2130969294, 2130969349, 2130969358,
            2130969368, 2130969691, 2130969692, 2130969693
    };
    public static final int STYLEABLE_01010176[] = new int[]{
            16843126, 16843465, 2130969371
    };
    public static final int STYLEABLE_7F0403B1[] = new int[]{
            2130969521
    };
    public static final int STYLEABLE_010100DC[] = new int[]{
            16842972, 16843551, 2130969188, 2130969344, 2130969723
    };
    public static final int STYLEABLE_7F0402B9[] = new int[]{
            2130969273
    };
    public static final int STYLEABLE_7F0402B9_INDEX_0 = 0;
    public static final int STYLEABLE_7F0402D7[] = new int[]{
            2130969303, 2130969719
    };
    public static final int STYLEABLE_7F04031D[] = new int[]{
            2130969373, 2130969379
    };
    public static final int STYLEABLE_010100C4_12[] = new int[]{
            16842948, 16842987, 16842993, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002,
            2130969151, 2130969445, 2130969503, 2130969514
    };
    public static final int STYLEABLE_7F04020F[] = new int[]{
            2130969103
    };
    public static final int STYLEABLE_7F04020F_INDEX_0 = 0;
    /**
     * Its one id, 2130968676, is the value skipped between positions 8 and 9 of
     * STYLEABLE_0101011F_22, so no INDEX constant of that set reaches it.
     */
    public static final int STYLEABLE_7F040064[] = new int[]{
            2130968676
    };
    public static final int STYLEABLE_7F040064_INDEX_0 = 0;
    public static final int STYLEABLE_010100DA[] = new int[]{
            16842970, 16843039, 16843296, 16843364, 2130968772, 2130968833, 2130968892, 2130969058,
            2130969089, 2130969148, 2130969431, 2130969432, 2130969454, 2130969455, 2130969540, 2130969549,
            2130969724
    };
    /**
     * Ten ids, 2130968858 to 2130968868 without 2130968863, each named below; because of that skip
     * INDEX_5 selects 2130968864, not 2130968863.
     */
    public static final int STYLEABLE_7F04011A[] = new int[]{
            2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968864, 2130968865, 2130968866,
            2130968867, 2130968868
    };
    public static final int STYLEABLE_7F04011A_INDEX_0 = 0;
    public static final int STYLEABLE_7F04011A_INDEX_1 = 1;
    public static final int STYLEABLE_7F04011A_INDEX_2 = 2;
    public static final int STYLEABLE_7F04011A_INDEX_3 = 3;
    public static final int STYLEABLE_7F04011A_INDEX_4 = 4;
    public static final int STYLEABLE_7F04011A_INDEX_5 = 5;
    public static final int STYLEABLE_7F04011A_INDEX_6 = 6;
    public static final int STYLEABLE_7F04011A_INDEX_7 = 7;
    public static final int STYLEABLE_7F04011A_INDEX_8 = 8;
    public static final int STYLEABLE_7F04011A_INDEX_9 = 9;
    /**
     * Eleven ids; positions 0 to 6 run without a gap from 2130968847 to 2130968853, then four
     * larger ids follow.
     */
    public static final int STYLEABLE_7F04010F[] = new int[]{
            2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130969467,
            2130969475, 2130969533, 2130969534
    };
    public static final int STYLEABLE_0101000E_22[] = new int[]{
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969059, 2130969060, 2130969143, 2130969144,
            2130969646, 2130969647, 2130969651, 2130969652, 2130969653, 2130969657, 2130969658, 2130969659,
            2130969663, 2130969695, 2130969696, 2130969697, 2130969702
    };
    public static final int STYLEABLE_7F04039C[] = new int[]{
            2130969500, 2130969501, 2130969502
    };
    /**
     * Ten ids with a constant for every position, including 8 and 9, which hold 2130969467 and
     * 2130969475.
     */
    public static final int STYLEABLE_0101011F_10[] = new int[]{
            16843039, 2130968610, 2130968634, 2130968654, 2130968657, 2130968658, 2130968943, 2130969288,
            2130969467, 2130969475
    };
    public static final int STYLEABLE_0101011F_10_INDEX_0 = 0;
    public static final int STYLEABLE_0101011F_10_INDEX_1 = 1;
    public static final int STYLEABLE_0101011F_10_INDEX_2 = 2;
    public static final int STYLEABLE_0101011F_10_INDEX_3 = 3;
    public static final int STYLEABLE_0101011F_10_INDEX_4 = 4;
    public static final int STYLEABLE_0101011F_10_INDEX_5 = 5;
    public static final int STYLEABLE_0101011F_10_INDEX_6 = 6;
    public static final int STYLEABLE_0101011F_10_INDEX_7 = 7;
    public static final int STYLEABLE_0101011F_10_INDEX_8 = 8;
    public static final int STYLEABLE_0101011F_10_INDEX_9 = 9;
    public static final int STYLEABLE_010100B2[] = new int[]{
            16842930, 16843126, 16843131, 16843362, 2130969409
    };
    public static final int STYLEABLE_010100D0_2_TO_7F040106[] = new int[]{
            16842960, 2130968838
    };
    /**
     * Content-equal to STYLEABLE_0101011C, so Arrays.equals on the pair returns true even though
     * the fields refer to different arrays.
     */
    public static final int STYLEABLE_0101011C_COPY[] = new int[]{
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int STYLEABLE_01010199_1[] = new int[]{
            16843161
    };
    public static final int STYLEABLE_7F04013D[] = new int[]{
            2130968893
    };
    public static final int STYLEABLE_01010124[] = new int[]{
            16843044, 16843045, 16843074, 2130969487, 2130969512, 2130969553, 2130969554, 2130969558,
            2130969654, 2130969655, 2130969656, 2130969694, 2130969704, 2130969705
    };
    /**
     * Its one id, 2130969717, is position 10 of STYLEABLE_01010107_11 and position 1 of
     * STYLEABLE_7F04008B.
     */
    public static final int STYLEABLE_7F040475[] = new int[]{
            2130969717
    };
    public static final int STYLEABLE_01010002_3[] = new int[]{
            16842754, 16842994, 16843087
    };
    /**
     * Twenty-six ids from 2130969561 to 2130969588 with 2130969583 and 2130969585 skipped, so
     * position 22 holds 2130969584 and position 23 holds 2130969586.
     */
    public static final int STYLEABLE_7F0403D9[] = new int[]{
            2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568,
            2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576,
            2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969584, 2130969586,
            2130969587, 2130969588
    };
    /**
     * Sixteen ids; the constants below name positions 0 to 10, 12 and 14.
     */
    public static final int STYLEABLE_01010095[] = new int[]{
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969041, 2130969050, 2130969593, 2130969642
    };
    public static final int STYLEABLE_01010095_INDEX_0 = 0;
    public static final int STYLEABLE_01010095_INDEX_1 = 1;
    public static final int STYLEABLE_01010095_INDEX_2 = 2;
    public static final int STYLEABLE_01010095_INDEX_3 = 3;
    public static final int STYLEABLE_01010095_INDEX_4 = 4;
    public static final int STYLEABLE_01010095_INDEX_5 = 5;
    public static final int STYLEABLE_01010095_INDEX_6 = 6;
    public static final int STYLEABLE_01010095_INDEX_7 = 7;
    public static final int STYLEABLE_01010095_INDEX_8 = 8;
    public static final int STYLEABLE_01010095_INDEX_9 = 9;
    public static final int STYLEABLE_01010095_INDEX_10 = 10;
    /**
     * Positions 11, 13 and 15 (16844165, 2130969050, 2130969642) have no named constant; INDEX_12
     * selects 2130969041 and INDEX_14 selects 2130969593.
     */
    public static final int STYLEABLE_01010095_INDEX_12 = 12;
    public static final int STYLEABLE_01010095_INDEX_14 = 14;
    public static final int STYLEABLE_7F040425[] = new int[]{
            2130969637
    };
    public static final int STYLEABLE_7F040425_INDEX_0 = 0;
    /**
     * Sixty-seven ids led by 16842766; the constants below name every position except 57 and 58.
     */
    public static final int STYLEABLE_0101000E_67[] = new int[]{
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968688, 2130968689,
            2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968698, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968951,
            2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968963, 2130968964, 2130968965,
            2130968966, 2130968967, 2130968969, 2130968970, 2130968973, 2130969063, 2130969064, 2130969065,
            2130969066, 2130969071, 2130969072, 2130969073, 2130969074, 2130969384, 2130969385, 2130969386,
            2130969387, 2130969388, 2130969403, 2130969404, 2130969405, 2130969423, 2130969424, 2130969425,
            2130969467, 2130969475, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969546,
            2130969547, 2130969548
    };
    public static final int STYLEABLE_0101000E_67_INDEX_0 = 0;
    public static final int STYLEABLE_0101000E_67_INDEX_1 = 1;
    public static final int STYLEABLE_0101000E_67_INDEX_2 = 2;
    public static final int STYLEABLE_0101000E_67_INDEX_3 = 3;
    public static final int STYLEABLE_0101000E_67_INDEX_4 = 4;
    public static final int STYLEABLE_0101000E_67_INDEX_5 = 5;
    public static final int STYLEABLE_0101000E_67_INDEX_6 = 6;
    public static final int STYLEABLE_0101000E_67_INDEX_7 = 7;
    public static final int STYLEABLE_0101000E_67_INDEX_8 = 8;
    public static final int STYLEABLE_0101000E_67_INDEX_9 = 9;
    public static final int STYLEABLE_0101000E_67_INDEX_10 = 10;
    public static final int STYLEABLE_0101000E_67_INDEX_11 = 11;
    public static final int STYLEABLE_0101000E_67_INDEX_12 = 12;
    public static final int STYLEABLE_0101000E_67_INDEX_13 = 13;
    public static final int STYLEABLE_0101000E_67_INDEX_14 = 14;
    public static final int STYLEABLE_0101000E_67_INDEX_15 = 15;
    public static final int STYLEABLE_0101000E_67_INDEX_16 = 16;
    public static final int STYLEABLE_0101000E_67_INDEX_17 = 17;
    public static final int STYLEABLE_0101000E_67_INDEX_18 = 18;
    public static final int STYLEABLE_0101000E_67_INDEX_19 = 19;
    public static final int STYLEABLE_0101000E_67_INDEX_20 = 20;
    public static final int STYLEABLE_0101000E_67_INDEX_21 = 21;
    public static final int STYLEABLE_0101000E_67_INDEX_22 = 22;
    public static final int STYLEABLE_0101000E_67_INDEX_23 = 23;
    public static final int STYLEABLE_0101000E_67_INDEX_24 = 24;
    public static final int STYLEABLE_0101000E_67_INDEX_25 = 25;
    public static final int STYLEABLE_0101000E_67_INDEX_26 = 26;
    public static final int STYLEABLE_0101000E_67_INDEX_27 = 27;
    public static final int STYLEABLE_0101000E_67_INDEX_28 = 28;
    public static final int STYLEABLE_0101000E_67_INDEX_29 = 29;
    public static final int STYLEABLE_0101000E_67_INDEX_30 = 30;
    public static final int STYLEABLE_0101000E_67_INDEX_31 = 31;
    public static final int STYLEABLE_0101000E_67_INDEX_32 = 32;
    public static final int STYLEABLE_0101000E_67_INDEX_33 = 33;
    public static final int STYLEABLE_0101000E_67_INDEX_34 = 34;
    public static final int STYLEABLE_0101000E_67_INDEX_35 = 35;
    public static final int STYLEABLE_0101000E_67_INDEX_36 = 36;
    public static final int STYLEABLE_0101000E_67_INDEX_37 = 37;
    public static final int STYLEABLE_0101000E_67_INDEX_38 = 38;
    public static final int STYLEABLE_0101000E_67_INDEX_39 = 39;
    public static final int STYLEABLE_0101000E_67_INDEX_40 = 40;
    public static final int STYLEABLE_0101000E_67_INDEX_41 = 41;
    public static final int STYLEABLE_0101000E_67_INDEX_42 = 42;
    public static final int STYLEABLE_0101000E_67_INDEX_43 = 43;
    public static final int STYLEABLE_0101000E_67_INDEX_44 = 44;
    public static final int STYLEABLE_0101000E_67_INDEX_45 = 45;
    public static final int STYLEABLE_0101000E_67_INDEX_46 = 46;
    public static final int STYLEABLE_0101000E_67_INDEX_47 = 47;
    public static final int STYLEABLE_0101000E_67_INDEX_48 = 48;
    public static final int STYLEABLE_0101000E_67_INDEX_49 = 49;
    public static final int STYLEABLE_0101000E_67_INDEX_50 = 50;
    public static final int STYLEABLE_0101000E_67_INDEX_51 = 51;
    public static final int STYLEABLE_0101000E_67_INDEX_52 = 52;
    public static final int STYLEABLE_0101000E_67_INDEX_53 = 53;
    public static final int STYLEABLE_0101000E_67_INDEX_54 = 54;
    public static final int STYLEABLE_0101000E_67_INDEX_55 = 55;
    public static final int STYLEABLE_0101000E_67_INDEX_56 = 56;
    /**
     * Numbering jumps from 56 to 59: INDEX_56 selects 2130969425, positions 57 and 58 hold
     * 2130969467 and 2130969475, and INDEX_59 selects 2130969516.
     */
    public static final int STYLEABLE_0101000E_67_INDEX_59 = 59;
    public static final int STYLEABLE_0101000E_67_INDEX_60 = 60;
    public static final int STYLEABLE_0101000E_67_INDEX_61 = 61;
    public static final int STYLEABLE_0101000E_67_INDEX_62 = 62;
    public static final int STYLEABLE_0101000E_67_INDEX_63 = 63;
    public static final int STYLEABLE_0101000E_67_INDEX_64 = 64;
    public static final int STYLEABLE_0101000E_67_INDEX_65 = 65;
    public static final int STYLEABLE_0101000E_67_INDEX_66 = 66;
    /**
     * Three ids named 0 to 2 below; only position 0, 16842804, is shared with
     * STYLEABLE_01010034_3_TO_7F040283, whose positions 1 and 2 differ.
     */
    public static final int STYLEABLE_01010034_3_TO_7F04017E[] = new int[]{
            16842804, 2130968957, 2130968958
    };
    public static final int STYLEABLE_01010034_3_TO_7F04017E_INDEX_0 = 0;
    public static final int STYLEABLE_01010034_3_TO_7F04017E_INDEX_1 = 1;
    public static final int STYLEABLE_01010034_3_TO_7F04017E_INDEX_2 = 2;
    public static final int STYLEABLE_010100AF_30[] = new int[]{
            16842927, 16843072, 2130968706, 2130968780, 2130968781, 2130968841, 2130968842, 2130968843,
            2130968844, 2130968845, 2130968846, 2130969237, 2130969239, 2130969289, 2130969297, 2130969351,
            2130969352, 2130969409, 2130969541, 2130969543, 2130969544, 2130969666, 2130969670, 2130969671,
            2130969672, 2130969673, 2130969674, 2130969675, 2130969677, 2130969678
    };
    public static final int STYLEABLE_01010034_8[] = new int[]{
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968657
    };
    /**
     * Its eleven ids are positions 1 to 11 of STYLEABLE_0101031F_18 in the same order, one place
     * earlier here; 16843770 is position 9 here and 10 there.
     */
    public static final int STYLEABLE_01010320[] = new int[]{
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840
    };
    public static final int STYLEABLE_010100D0_11[] = new int[]{
            16842960, 2130968647, 2130968835, 2130968836, 2130968937, 2130969150, 2130969341, 2130969389,
            2130969515, 2130969706, 2130969708
    };
    /**
     * Shares no id with STYLEABLE_7F040107_2; its first id, 2130968838, is position 1 of
     * STYLEABLE_010100D0_2_TO_7F040106.
     */
    public static final int STYLEABLE_7F040107_5[] = new int[]{
            2130968838, 2130969440, 2130969441, 2130969442, 2130969443
    };
    public static final int STYLEABLE_01010000[] = new int[]{
            16842752, 16842970, 2130969375, 2130969378, 2130969644
    };
    /**
     * 2130968657 and 2130968658 are positions 1 and 2 here and in STYLEABLE_0101000E_17, but 6 and
     * 7 in STYLEABLE_010100D4_22, even though that set also starts with 16842964.
     */
    public static final int STYLEABLE_010100D4_3[] = new int[]{
            16842964, 2130968657, 2130968658
    };
    /**
     * The single id, 16842948, is position 0 of every other STYLEABLE_010100C4 set and position 1
     * of STYLEABLE_010100AF_9.
     */
    public static final int STYLEABLE_010100C4_1[] = new int[]{
            16842948
    };
    /**
     * 16842960 leads this set as it leads STYLEABLE_010100D0_11 and both STYLEABLE_010100D0_2
     * sets; 16842994 and 16842995 follow as adjacent values.
     */
    public static final int STYLEABLE_010100D0_3[] = new int[]{
            16842960, 16842994, 16842995
    };
}
