/*
 * Pairs fixed integer arrays with int constants that name positions inside them, so code holding
 * one of these arrays can pick an entry by name instead of a bare number. Each array is followed
 * by its own position constants, and a constant only means something against the array right above
 * it, since the same value often sits at different positions in different arrays. There are no
 * methods and every value is a literal, so whenever an array's entries are added, removed or
 * reordered, its constants must be updated by hand to match.
 */
package app.ui.res;

/**
 * styleable attrs
 */
public final class StyleableAttrs {

/** each array is followed by the positions of its entries */
public static final int[] attrs_first= {
    0x010100d4, 0x0101048f, 0x01010540, 0x7f030153,
    0x7f030168, 0x7f030242, 0x7f030243, 0x7f03032f
};
/**
 * Each position constant equals the index of the entry it names, here 0 to 7 for eight entries;
 * inserting or removing an entry shifts every later position, so all constants after it must be
 * renumbered or readers will pick the wrong entry or run past the end. For example
 * attrs_first[attrs_first_index3] is 0x7f030153.
 */
public static final int attrs_first_index0 = 0;
public static final int attrs_first_index1 = 1;
public static final int attrs_first_index2 = 2;
public static final int attrs_first_index3 = 3;
public static final int attrs_first_index4 = 4;
public static final int attrs_first_index5 = 5;
public static final int attrs_first_index6 = 6;
public static final int attrs_first_index7 = 7;

/**
 * final fixes only the array reference: the elements can still be assigned, and since every reader
 * shares this single array object, a write to it would change what all of them see.
 */
public static final int[] attrs_second= {
    0x7f030240, 0x7f030241
};
/**
 * Unlike the arrays, these index fields are constant variables, so they can serve as switch case
 * labels and their values are copied into classes compiled against them; changing one means
 * rebuilding those classes too.
 */
public static final int attrs_second_index0 = 0;
public static final int attrs_second_index1 = 1;

/**
 * Seven entries at positions 0 to 6; attrs_third_index6 is the last valid index, and any index of
 * 7 or more throws ArrayIndexOutOfBoundsException on this array.
 */
public static final int[] attrs_third= {
    0x7f030040, 0x7f03004b, 0x7f03004d, 0x7f0301c4,
    0x7f030283, 0x7f0302a8, 0x7f0303cb
};
public static final int attrs_third_index0 = 0;
public static final int attrs_third_index1 = 1;
public static final int attrs_third_index2 = 2;
public static final int attrs_third_index3 = 3;
public static final int attrs_third_index4 = 4;
public static final int attrs_third_index5 = 5;
public static final int attrs_third_index6 = 6;

public static final int[] attrs_fourth= {
    0x01010139, 0x7f0301ba, 0x7f0301d4, 0x7f03028c,
    0x7f030307, 0x7f030309, 0x7f0303ad, 0x7f0303b0,
    0x7f0303b2
};
/**
 * Position 0 of attrs_fourth, holding 0x01010139, has no named constant; the names begin at
 * index1, so attrs_fourth_index1 selects 0x7f0301ba, the second entry, not the first.
 */
public static final int attrs_fourth_index1 = 1;
public static final int attrs_fourth_index2 = 2;
public static final int attrs_fourth_index3 = 3;
public static final int attrs_fourth_index4 = 4;
public static final int attrs_fourth_index5 = 5;
public static final int attrs_fourth_index6 = 6;
public static final int attrs_fourth_index7 = 7;
public static final int attrs_fourth_index8 = 8;

/**
 * Thirteen entries; positions 1 to 9 hold 0x7f030049 followed by 0x7f030054 through 0x7f03005c
 * with 0x7f030059 absent, and that absent value is the only entry of attrs_thirtyFirst.
 */
public static final int[] attrs_fifth= {
    0x01010440, 0x7f030049, 0x7f030054, 0x7f030055,
    0x7f030056, 0x7f030057, 0x7f030058, 0x7f03005a,
    0x7f03005b, 0x7f03005c, 0x7f0301b0, 0x7f0302fe,
    0x7f030301
};
public static final int attrs_fifth_index0 = 0;
public static final int attrs_fifth_index1 = 1;
public static final int attrs_fifth_index2 = 2;
public static final int attrs_fifth_index3 = 3;
public static final int attrs_fifth_index4 = 4;
public static final int attrs_fifth_index5 = 5;
public static final int attrs_fifth_index6 = 6;
public static final int attrs_fifth_index7 = 7;
public static final int attrs_fifth_index8 = 8;
public static final int attrs_fifth_index9 = 9;
public static final int attrs_fifth_index10 = 10;
/**
 * Named positions stop at 11, which holds 0x7f0302fe; position 12, holding 0x7f030301, has no
 * constant and can only be reached by the number itself.
 */
public static final int attrs_fifth_index11 = 11;

public static final int[] attrs_sixth= {
    0x0101013f, 0x01010140, 0x7f030088, 0x7f030089,
    0x7f03008a, 0x7f03008e, 0x7f03008f, 0x7f030092,
    0x7f030101, 0x7f030102, 0x7f030104, 0x7f030105,
    0x7f030107
};
/**
 * Of the thirteen entries only position 3, holding 0x7f030089, has a name; the other twelve
 * positions must be counted by hand from the array literal.
 */
public static final int attrs_sixth_index3 = 3;

/**
 * Forty-two entries at positions 0 to 41; counting four entries per row, row ten covers positions
 * 36 to 39 and holds 0x7f0302ec, 0x7f0302fe, 0x7f030301 and 0x7f03030b.
 */
public static final int[] attrs_seventh= {
    0x01010034, 0x01010095, 0x01010098, 0x010100ab,
    0x0101011f, 0x0101014f, 0x010101e5, 0x7f03009a,
    0x7f03009b, 0x7f03009e, 0x7f03009f, 0x7f0300a1,
    0x7f0300a2, 0x7f0300a3, 0x7f0300a5, 0x7f0300a6,
    0x7f0300a7, 0x7f0300a8, 0x7f0300a9, 0x7f0300aa,
    0x7f0300ab, 0x7f0300b0, 0x7f0300b1, 0x7f0300b2,
    0x7f0300b4, 0x7f0300be, 0x7f0300bf, 0x7f0300c0,
    0x7f0300c1, 0x7f0300c2, 0x7f0300c3, 0x7f0300c4,
    0x7f03015e, 0x7f0301bb, 0x7f0301c7, 0x7f0301cb,
    0x7f0302ec, 0x7f0302fe, 0x7f030301, 0x7f03030b,
    0x7f030379, 0x7f03037e
};
public static final int attrs_seventh_index0 = 0;
public static final int attrs_seventh_index1 = 1;
public static final int attrs_seventh_index2 = 2;
public static final int attrs_seventh_index3 = 3;
public static final int attrs_seventh_index4 = 4;
public static final int attrs_seventh_index5 = 5;
public static final int attrs_seventh_index6 = 6;
public static final int attrs_seventh_index7 = 7;
public static final int attrs_seventh_index8 = 8;
public static final int attrs_seventh_index9 = 9;
public static final int attrs_seventh_index10 = 10;
public static final int attrs_seventh_index11 = 11;
public static final int attrs_seventh_index12 = 12;
public static final int attrs_seventh_index13 = 13;
public static final int attrs_seventh_index14 = 14;
public static final int attrs_seventh_index15 = 15;
public static final int attrs_seventh_index16 = 16;
public static final int attrs_seventh_index17 = 17;
public static final int attrs_seventh_index18 = 18;
public static final int attrs_seventh_index19 = 19;
public static final int attrs_seventh_index20 = 20;
public static final int attrs_seventh_index21 = 21;
public static final int attrs_seventh_index22 = 22;
public static final int attrs_seventh_index23 = 23;
public static final int attrs_seventh_index24 = 24;
public static final int attrs_seventh_index25 = 25;
public static final int attrs_seventh_index26 = 26;
public static final int attrs_seventh_index27 = 27;
public static final int attrs_seventh_index28 = 28;
public static final int attrs_seventh_index29 = 29;
public static final int attrs_seventh_index30 = 30;
public static final int attrs_seventh_index31 = 31;
public static final int attrs_seventh_index32 = 32;
public static final int attrs_seventh_index33 = 33;
public static final int attrs_seventh_index34 = 34;
public static final int attrs_seventh_index35 = 35;
public static final int attrs_seventh_index36 = 36;
public static final int attrs_seventh_index37 = 37;
/**
 * Position 38 is skipped: index37 names 0x7f0302fe, the next constant is index39 for 0x7f03030b,
 * and the entry between them, 0x7f030301, has no name.
 */
public static final int attrs_seventh_index39 = 39;
public static final int attrs_seventh_index40 = 40;
public static final int attrs_seventh_index41 = 41;

/**
 * 0x7f0302fc and 0x7f030313 sit at positions 4 and 6 here but at 1 and 2 in attrs_twentieth, so
 * one value has a different index in each array and these constants can't be reused across groups.
 */
public static final int[] attrs_eighth= {
    0x7f030099, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae,
    0x7f0302fc, 0x7f030312, 0x7f030313
};
public static final int attrs_eighth_index0 = 0;
public static final int attrs_eighth_index1 = 1;
public static final int attrs_eighth_index2 = 2;
public static final int attrs_eighth_index3 = 3;
public static final int attrs_eighth_index4 = 4;
public static final int attrs_eighth_index5 = 5;
public static final int attrs_eighth_index6 = 6;

public static final int[] attrs_ninth= {
    0x7f0301d5, 0x7f0301d7, 0x7f0301d8
};
public static final int attrs_ninth_index0 = 0;
public static final int attrs_ninth_index1 = 1;
public static final int attrs_ninth_index2 = 2;

public static final int[] attrs_tenth= {
    0x7f0300ba, 0x7f0300bd
};
public static final int attrs_tenth_index0 = 0;
public static final int attrs_tenth_index1 = 1;

/**
 * 0x7f03027b is entry 1 here but is the only entry, at position 0, of attrs_thirtieth.
 */
public static final int[] attrs_eleventh= {
    0x7f0300bb, 0x7f03027b, 0x7f0302fd
};
public static final int attrs_eleventh_index0 = 0;
public static final int attrs_eleventh_index1 = 1;
public static final int attrs_eleventh_index2 = 2;

/**
 * attrs_fourteenth holds just this array's first entry, 0x7f030052, at the same position 0; the
 * second entry, 0x7f030053, appears only here.
 */
public static final int[] attrs_twelfth= {
    0x7f030052, 0x7f030053
};
public static final int attrs_twelfth_index0 = 0;
public static final int attrs_twelfth_index1 = 1;

/**
 * Seventeen entries at positions 0 to 16; 0x7f030049 here at 1 also appears in attrs_fifth at 1,
 * attrs_nineteenth at 6 and attrs_thirtyThird at 4, which is why each group keeps its own position
 * constants.
 */
public static final int[] attrs_thirteenth= {
    0x0101000e, 0x7f030049, 0x7f03004a, 0x7f03005d,
    0x7f030153, 0x7f03015e, 0x7f030178, 0x7f030179,
    0x7f0301bb, 0x7f0301c5, 0x7f030285, 0x7f0302d7,
    0x7f0302ec, 0x7f0302fe, 0x7f030301, 0x7f03030b,
    0x7f0303c7
};
public static final int attrs_thirteenth_index0 = 0;
public static final int attrs_thirteenth_index1 = 1;
public static final int attrs_thirteenth_index2 = 2;
public static final int attrs_thirteenth_index3 = 3;
public static final int attrs_thirteenth_index4 = 4;
public static final int attrs_thirteenth_index5 = 5;
public static final int attrs_thirteenth_index6 = 6;
public static final int attrs_thirteenth_index7 = 7;
public static final int attrs_thirteenth_index8 = 8;
public static final int attrs_thirteenth_index9 = 9;
public static final int attrs_thirteenth_index10 = 10;
public static final int attrs_thirteenth_index11 = 11;
public static final int attrs_thirteenth_index12 = 12;
/**
 * Positions 13 and 14, holding 0x7f0302fe and 0x7f030301, are not named; index12 is followed
 * directly by index15, which holds 0x7f03030b.
 */
public static final int attrs_thirteenth_index15 = 15;
public static final int attrs_thirteenth_index16 = 16;

/**
 * A one-entry array, so attrs_fourteenth_index0 = 0 is its only valid index.
 */
public static final int[] attrs_fourteenth= {
    0x7f030052
};
public static final int attrs_fourteenth_index0 = 0;

public static final int[] attrs_fifteenth= {
    0x7f0301ee, 0x7f030247
};
public static final int attrs_fifteenth_index0 = 0;
public static final int attrs_fifteenth_index1 = 1;

/**
 * Entries keep the literal's order, 0x01010109 at 0, 0x01010200 at 1 and 0x7f0301aa at 2, and that
 * order is what the three constants below encode.
 */
public static final int[] attrs_sixteenth= {
    0x01010109, 0x01010200, 0x7f0301aa
};
public static final int attrs_sixteenth_index0 = 0;
public static final int attrs_sixteenth_index1 = 1;
public static final int attrs_sixteenth_index2 = 2;

public static final int[] attrs_seventeenth= {
    0x7f0301d2, 0x7f0301d6
};
public static final int attrs_seventeenth_index0 = 0;
public static final int attrs_seventeenth_index1 = 1;

public static final int[] attrs_eighteenth= {
    0x01010220
};
public static final int attrs_eighteenth_index0 = 0;

/**
 * Twenty-one entries at positions 0 to 20; positions 1 to 4 hold the same four values that
 * attrs_twentySecond holds at 0 to 3, so a constant from either of these two groups is off by one
 * in the other.
 */
public static final int[] attrs_nineteenth= {
    0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9,
    0x010101ba, 0x010101e5, 0x7f030049, 0x7f03004a,
    0x7f030111, 0x7f030153, 0x7f0301c6, 0x7f0301c8,
    0x7f0301c9, 0x7f0301ca, 0x7f0301cc, 0x7f0301cd,
    0x7f0302ec, 0x7f0302fe, 0x7f030301, 0x7f030331,
    0x7f030332
};
public static final int attrs_nineteenth_index0 = 0;
public static final int attrs_nineteenth_index1 = 1;
public static final int attrs_nineteenth_index2 = 2;
public static final int attrs_nineteenth_index3 = 3;
public static final int attrs_nineteenth_index4 = 4;
public static final int attrs_nineteenth_index5 = 5;
public static final int attrs_nineteenth_index6 = 6;
public static final int attrs_nineteenth_index7 = 7;
public static final int attrs_nineteenth_index8 = 8;
public static final int attrs_nineteenth_index9 = 9;
public static final int attrs_nineteenth_index10 = 10;
public static final int attrs_nineteenth_index11 = 11;
public static final int attrs_nineteenth_index12 = 12;
public static final int attrs_nineteenth_index13 = 13;
public static final int attrs_nineteenth_index14 = 14;
public static final int attrs_nineteenth_index15 = 15;
public static final int attrs_nineteenth_index16 = 16;
/**
 * Positions 17 and 18, holding 0x7f0302fe and 0x7f030301, have no constant; index16 names
 * 0x7f0302ec and index19 names 0x7f030331.
 */
public static final int attrs_nineteenth_index19 = 19;
public static final int attrs_nineteenth_index20 = 20;

public static final int[] attrs_twentieth= {
    0x7f030098, 0x7f0302fc, 0x7f030313
};
public static final int attrs_twentieth_index0 = 0;
public static final int attrs_twentieth_index1 = 1;
public static final int attrs_twentieth_index2 = 2;

public static final int[] attrs_twentyFirst= {
    0x0101020d, 0x7f03012d, 0x7f03012e, 0x7f03012f,
    0x7f030130, 0x7f0302a7, 0x7f0302e2, 0x7f0303e6,
    0x7f0303e7, 0x7f0303e8
};
/**
 * Position 0, holding 0x0101020d, has no name, and neither does position 5, holding 0x7f0302a7:
 * index4 names 0x7f030130 and index6 names 0x7f0302e2.
 */
public static final int attrs_twentyFirst_index1 = 1;
public static final int attrs_twentyFirst_index2 = 2;
public static final int attrs_twentyFirst_index3 = 3;
public static final int attrs_twentyFirst_index4 = 4;
public static final int attrs_twentyFirst_index6 = 6;
public static final int attrs_twentyFirst_index7 = 7;
public static final int attrs_twentyFirst_index8 = 8;
public static final int attrs_twentyFirst_index9 = 9;

/**
 * Ten entries at positions 0 to 9, each of them named by a constant below.
 */
public static final int[] attrs_twentySecond= {
    0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba,
    0x7f0301de, 0x7f0301e7, 0x7f0301e8, 0x7f0301ef,
    0x7f0301f0, 0x7f0301f4
};
public static final int attrs_twentySecond_index0 = 0;
public static final int attrs_twentySecond_index1 = 1;
public static final int attrs_twentySecond_index2 = 2;
public static final int attrs_twentySecond_index3 = 3;
public static final int attrs_twentySecond_index4 = 4;
public static final int attrs_twentySecond_index5 = 5;
public static final int attrs_twentySecond_index6 = 6;
public static final int attrs_twentySecond_index7 = 7;
public static final int attrs_twentySecond_index8 = 8;
public static final int attrs_twentySecond_index9 = 9;

public static final int[] attrs_twentyThird= {
    0x010101e5, 0x7f03008b, 0x7f03009a, 0x7f03009c,
    0x7f03009d, 0x7f03009e, 0x7f0302ec, 0x7f0302fe,
    0x7f030301, 0x7f03032b, 0x7f030331, 0x7f030332
};
public static final int attrs_twentyThird_index0 = 0;
public static final int attrs_twentyThird_index1 = 1;
public static final int attrs_twentyThird_index2 = 2;
public static final int attrs_twentyThird_index3 = 3;
public static final int attrs_twentyThird_index4 = 4;
public static final int attrs_twentyThird_index5 = 5;
public static final int attrs_twentyThird_index6 = 6;
/**
 * Positions 7 to 9, holding 0x7f0302fe, 0x7f030301 and 0x7f03032b, are unnamed; index6 names
 * 0x7f0302ec and the next name, index10, selects 0x7f030331.
 */
public static final int attrs_twentyThird_index10 = 10;
public static final int attrs_twentyThird_index11 = 11;

public static final int[] attrs_twentyFourth= {
    0x7f03007b, 0x7f0303c8
};
public static final int attrs_twentyFourth_index0 = 0;
public static final int attrs_twentyFourth_index1 = 1;

/**
 * attrs_twentyFourth and attrs_twentyFifth have equal contents but are separate array objects, so
 * == between them is false, Arrays.equals is true, and a write to one leaves the other as it is.
 */
public static final int[] attrs_twentyFifth= {
    0x7f03007b, 0x7f0303c8
};
public static final int attrs_twentyFifth_index0 = 0;
public static final int attrs_twentyFifth_index1 = 1;

/**
 * This pair, 0x7f0302fe then 0x7f030301, is the same pair left unnamed in attrs_thirteenth,
 * attrs_nineteenth, attrs_twentyThird and attrs_thirtySeventh; here it sits at positions 0 and 1,
 * both named.
 */
public static final int[] attrs_twentySixth= {
    0x7f0302fe, 0x7f030301
};
public static final int attrs_twentySixth_index0 = 0;
public static final int attrs_twentySixth_index1 = 1;

public static final int[] attrs_twentySeventh= {
    0x010104b6, 0x0101057f, 0x7f030245
};
public static final int attrs_twentySeventh_index0 = 0;
public static final int attrs_twentySeventh_index1 = 1;
public static final int attrs_twentySeventh_index2 = 2;

/**
 * Differs from attrs_twentySeventh only at position 0, 0x01010034 here and 0x010104b6 there;
 * positions 1 and 2 hold the same values in both, so those index constants agree.
 */
public static final int[] attrs_twentyEighth= {
    0x01010034, 0x0101057f, 0x7f030245
};
public static final int attrs_twentyEighth_index0 = 0;
public static final int attrs_twentyEighth_index1 = 1;
public static final int attrs_twentyEighth_index2 = 2;

/**
 * Like the next two arrays, a single entry at position 0; any other index throws
 * ArrayIndexOutOfBoundsException.
 */
public static final int[] attrs_twentyNinth= {
    0x7f0302a2
};
public static final int attrs_twentyNinth_index0 = 0;

public static final int[] attrs_thirtieth= {
    0x7f03027b
};
public static final int attrs_thirtieth_index0 = 0;

public static final int[] attrs_thirtyFirst= {
    0x7f030059
};
public static final int attrs_thirtyFirst_index0 = 0;

/**
 * Entries run 0x7f03010c to 0x7f030110 at positions 0 to 4, then jump to 0x7f030112 at 5, so a
 * position can't be worked out by subtracting the first value; use the constants.
 */
public static final int[] attrs_thirtySecond= {
    0x7f03010c, 0x7f03010d, 0x7f03010e, 0x7f03010f,
    0x7f030110, 0x7f030112, 0x7f030113, 0x7f030114,
    0x7f030115, 0x7f030116
};
public static final int attrs_thirtySecond_index0 = 0;
public static final int attrs_thirtySecond_index1 = 1;
public static final int attrs_thirtySecond_index2 = 2;
public static final int attrs_thirtySecond_index3 = 3;
public static final int attrs_thirtySecond_index4 = 4;
public static final int attrs_thirtySecond_index5 = 5;
public static final int attrs_thirtySecond_index6 = 6;
public static final int attrs_thirtySecond_index7 = 7;
public static final int attrs_thirtySecond_index8 = 8;
public static final int attrs_thirtySecond_index9 = 9;

/**
 * Eight entries at positions 0 to 7; position 6 holds 0x7f030153, which attrs_first keeps at
 * position 3.
 */
public static final int[] attrs_thirtyThird= {
    0x0101011f, 0x7f030022, 0x7f03002f, 0x7f030046,
    0x7f030049, 0x7f03004a, 0x7f030153, 0x7f030281
};
public static final int attrs_thirtyThird_index0 = 0;
public static final int attrs_thirtyThird_index1 = 1;
public static final int attrs_thirtyThird_index2 = 2;
public static final int attrs_thirtyThird_index3 = 3;
public static final int attrs_thirtyThird_index4 = 4;
public static final int attrs_thirtyThird_index5 = 5;
public static final int attrs_thirtyThird_index6 = 6;
public static final int attrs_thirtyThird_index7 = 7;

/**
 * Twenty-six entries; values climb by one from 0x7f030341 at 0 to 0x7f030357 at 22, then
 * 0x7f030359 follows at 23, so subtracting the first value gives 24 rather than 23 from there on.
 */
public static final int[] attrs_thirtyFourth= {
    0x7f030341, 0x7f030342, 0x7f030343, 0x7f030344,
    0x7f030345, 0x7f030346, 0x7f030347, 0x7f030348,
    0x7f030349, 0x7f03034a, 0x7f03034b, 0x7f03034c,
    0x7f03034d, 0x7f03034e, 0x7f03034f, 0x7f030350,
    0x7f030351, 0x7f030352, 0x7f030353, 0x7f030354,
    0x7f030355, 0x7f030356, 0x7f030357, 0x7f030359,
    0x7f03035a, 0x7f03035b
};
public static final int attrs_thirtyFourth_index0 = 0;
public static final int attrs_thirtyFourth_index1 = 1;
public static final int attrs_thirtyFourth_index2 = 2;
public static final int attrs_thirtyFourth_index3 = 3;
public static final int attrs_thirtyFourth_index4 = 4;
public static final int attrs_thirtyFourth_index5 = 5;
public static final int attrs_thirtyFourth_index6 = 6;
public static final int attrs_thirtyFourth_index7 = 7;
public static final int attrs_thirtyFourth_index8 = 8;
public static final int attrs_thirtyFourth_index9 = 9;
public static final int attrs_thirtyFourth_index10 = 10;
public static final int attrs_thirtyFourth_index11 = 11;
public static final int attrs_thirtyFourth_index12 = 12;
public static final int attrs_thirtyFourth_index13 = 13;
public static final int attrs_thirtyFourth_index14 = 14;
public static final int attrs_thirtyFourth_index15 = 15;
public static final int attrs_thirtyFourth_index16 = 16;
public static final int attrs_thirtyFourth_index17 = 17;
public static final int attrs_thirtyFourth_index18 = 18;
public static final int attrs_thirtyFourth_index19 = 19;
public static final int attrs_thirtyFourth_index20 = 20;
public static final int attrs_thirtyFourth_index21 = 21;
public static final int attrs_thirtyFourth_index22 = 22;
public static final int attrs_thirtyFourth_index23 = 23;
public static final int attrs_thirtyFourth_index24 = 24;
public static final int attrs_thirtyFourth_index25 = 25;

public static final int[] attrs_thirtyFifth= {
    0x01010095, 0x01010096, 0x01010097, 0x01010098,
    0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
    0x01010163, 0x01010164, 0x010103ac, 0x01010585,
    0x7f030199, 0x7f0301a2, 0x7f030360, 0x7f03037d
};
public static final int attrs_thirtyFifth_index0 = 0;
public static final int attrs_thirtyFifth_index1 = 1;
public static final int attrs_thirtyFifth_index2 = 2;
public static final int attrs_thirtyFifth_index3 = 3;
public static final int attrs_thirtyFifth_index4 = 4;
public static final int attrs_thirtyFifth_index5 = 5;
public static final int attrs_thirtyFifth_index6 = 6;
public static final int attrs_thirtyFifth_index7 = 7;
public static final int attrs_thirtyFifth_index8 = 8;
public static final int attrs_thirtyFifth_index9 = 9;
public static final int attrs_thirtyFifth_index10 = 10;
/**
 * Positions 11, 13 and 15, holding 0x01010585, 0x7f0301a2 and 0x7f03037d, have no constant;
 * index10 names 0x010103ac, index12 names 0x7f030199 and index14 names 0x7f030360.
 */
public static final int attrs_thirtyFifth_index12 = 12;
public static final int attrs_thirtyFifth_index14 = 14;

public static final int[] attrs_thirtySixth= {
    0x7f03037a
};
public static final int attrs_thirtySixth_index0 = 0;

/**
 * Sixty-three entries at positions 0 to 62, the longest array here; counting rows of four, row
 * fourteen covers 52 to 55 and holds 0x7f0302d5, 0x7f0302fe, 0x7f030301 and 0x7f030323.
 */
public static final int[] attrs_thirtySeventh= {
    0x0101000e, 0x0101009a, 0x01010150, 0x7f030063,
    0x7f030064, 0x7f030065, 0x7f030066, 0x7f030067,
    0x7f030068, 0x7f030069, 0x7f03006a, 0x7f03006b,
    0x7f03006c, 0x7f03006d, 0x7f030117, 0x7f030118,
    0x7f030119, 0x7f03011a, 0x7f03011b, 0x7f03011c,
    0x7f030156, 0x7f030157, 0x7f030158, 0x7f030159,
    0x7f03015a, 0x7f03015b, 0x7f030160, 0x7f030161,
    0x7f030162, 0x7f030163, 0x7f030164, 0x7f030165,
    0x7f030166, 0x7f030169, 0x7f0301b6, 0x7f0301b7,
    0x7f0301b8, 0x7f0301b9, 0x7f0301be, 0x7f0301bf,
    0x7f0301c0, 0x7f0301c1, 0x7f0302be, 0x7f0302bf,
    0x7f0302c0, 0x7f0302c1, 0x7f0302c2, 0x7f0302cb,
    0x7f0302cc, 0x7f0302cd, 0x7f0302d3, 0x7f0302d4,
    0x7f0302d5, 0x7f0302fe, 0x7f030301, 0x7f030323,
    0x7f030324, 0x7f030325, 0x7f030326, 0x7f030327,
    0x7f030339, 0x7f03033a, 0x7f03033b
};
public static final int attrs_thirtySeventh_index0 = 0;
public static final int attrs_thirtySeventh_index1 = 1;
public static final int attrs_thirtySeventh_index2 = 2;
public static final int attrs_thirtySeventh_index3 = 3;
public static final int attrs_thirtySeventh_index4 = 4;
public static final int attrs_thirtySeventh_index5 = 5;
public static final int attrs_thirtySeventh_index6 = 6;
public static final int attrs_thirtySeventh_index7 = 7;
public static final int attrs_thirtySeventh_index8 = 8;
public static final int attrs_thirtySeventh_index9 = 9;
public static final int attrs_thirtySeventh_index10 = 10;
public static final int attrs_thirtySeventh_index11 = 11;
public static final int attrs_thirtySeventh_index12 = 12;
public static final int attrs_thirtySeventh_index13 = 13;
public static final int attrs_thirtySeventh_index14 = 14;
public static final int attrs_thirtySeventh_index15 = 15;
public static final int attrs_thirtySeventh_index16 = 16;
public static final int attrs_thirtySeventh_index17 = 17;
public static final int attrs_thirtySeventh_index18 = 18;
public static final int attrs_thirtySeventh_index19 = 19;
public static final int attrs_thirtySeventh_index20 = 20;
public static final int attrs_thirtySeventh_index21 = 21;
public static final int attrs_thirtySeventh_index22 = 22;
public static final int attrs_thirtySeventh_index23 = 23;
public static final int attrs_thirtySeventh_index24 = 24;
public static final int attrs_thirtySeventh_index25 = 25;
public static final int attrs_thirtySeventh_index26 = 26;
public static final int attrs_thirtySeventh_index27 = 27;
public static final int attrs_thirtySeventh_index28 = 28;
public static final int attrs_thirtySeventh_index29 = 29;
public static final int attrs_thirtySeventh_index30 = 30;
public static final int attrs_thirtySeventh_index31 = 31;
public static final int attrs_thirtySeventh_index32 = 32;
public static final int attrs_thirtySeventh_index33 = 33;
public static final int attrs_thirtySeventh_index34 = 34;
public static final int attrs_thirtySeventh_index35 = 35;
public static final int attrs_thirtySeventh_index36 = 36;
public static final int attrs_thirtySeventh_index37 = 37;
public static final int attrs_thirtySeventh_index38 = 38;
public static final int attrs_thirtySeventh_index39 = 39;
public static final int attrs_thirtySeventh_index40 = 40;
public static final int attrs_thirtySeventh_index41 = 41;
public static final int attrs_thirtySeventh_index42 = 42;
public static final int attrs_thirtySeventh_index43 = 43;
public static final int attrs_thirtySeventh_index44 = 44;
public static final int attrs_thirtySeventh_index45 = 45;
public static final int attrs_thirtySeventh_index46 = 46;
public static final int attrs_thirtySeventh_index47 = 47;
public static final int attrs_thirtySeventh_index48 = 48;
public static final int attrs_thirtySeventh_index49 = 49;
public static final int attrs_thirtySeventh_index50 = 50;
public static final int attrs_thirtySeventh_index51 = 51;
public static final int attrs_thirtySeventh_index52 = 52;
/**
 * Positions 53 and 54, holding 0x7f0302fe and 0x7f030301, are unnamed; index52 names 0x7f0302d5
 * and index55 names 0x7f030323.
 */
public static final int attrs_thirtySeventh_index55 = 55;
public static final int attrs_thirtySeventh_index56 = 56;
public static final int attrs_thirtySeventh_index57 = 57;
public static final int attrs_thirtySeventh_index58 = 58;
public static final int attrs_thirtySeventh_index59 = 59;
public static final int attrs_thirtySeventh_index60 = 60;
public static final int attrs_thirtySeventh_index61 = 61;
public static final int attrs_thirtySeventh_index62 = 62;

/**
 * Three entries; 0x01010034 at 0 is also entry 0 of attrs_seventh and attrs_twentyEighth, so this
 * one shared value has the same index in all three arrays.
 */
public static final int[] attrs_thirtyEighth= {
    0x01010034, 0x7f03015c, 0x7f03015d
};
public static final int attrs_thirtyEighth_index0 = 0;
public static final int attrs_thirtyEighth_index1 = 1;
/**
 * Highest valid index of attrs_thirtyEighth, whose length is 3.
 */
public static final int attrs_thirtyEighth_index2 = 2;
}
