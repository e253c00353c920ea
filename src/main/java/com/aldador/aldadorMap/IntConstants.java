package com.aldador.aldadorMap;

/**
 * Shared integer constants.
 */
public abstract class IntConstants {
    /**
     * These fields are static but not final. Any code can reassign them, and none of them can
     * serve as a switch case label. Fields without an initializer, such as type0, hold 0.
     */
    public static int type0;
    public static int type2 = 2;
    public static int type3 = 3;
    public static int type4 = 4;
    public static int type11 = 11;
    public static int type12 = 12;
    public static int type13 = 13;
    public static int type15 = 15;
    public static int type150 = 150;
    public static int type17 = 17;
    public static int type19 = 19;
    public static int type20 = 20;
    public static int type21 = 21;
    public static int type22 = 22;
    public static int type23 = 23;
    public static int type221 = 221;
    public static int type222 = 222;
    public static int type224 = 224;
    public static int type225 = 225;
    public static int type226 = 226;
    public static int type228 = 228;
    public static int type229 = 229;
    public static int type251 = 251;
    public static int type252 = 252;
    public static int type253 = 253;

    public static int code32 = 32;
    public static int code341 = 341;
    public static int code461 = 461;
    public static int code462 = 462;
    public static int code463 = 463;
    public static int code464 = 464;

    public static int maskNone;
    /**
     * mask1, mask2 and mask4 are distinct bits, so they combine with | and are tested with &. For
     * example, mask1 | mask4 is 5, and maskNone is 0.
     */
    public static int mask1 = 1;
    public static int mask2 = 2;
    public static int mask4 = 4;

    public static int mode0;
    public static int mode1 = 1;
    public static int mode2 = 2;
    public static int mode3 = 3;
    public static int mode4 = 4;
    public static int mode5 = 5;
    public static int mode6 = 6;
    public static int mode7 = 7;
    public static int mode8 = 8;
    public static int mode9 = 9;
    public static int mode10 = 10;
    public static int mode11 = 11;
    public static int mode12 = 12;
    public static int mode132 = 132;

    public static int level1 = 1;
    public static int level2 = 2;
    public static int level3 = 3;
    public static int level5 = 5;
    public static int level6 = 6;

    public static int state0;
    public static int state1 = 1;
    public static int state2 = 2;
    public static int state3 = 3;
    public static int state4 = 4;
    public static int state5 = 5;

    public static int choice0;
    public static int choice1 = 1;
    public static int choice2 = 2;

    public static int unit2 = 2;
    public static int unit3 = 3;
    public static int unit4 = 4;
    public static int unit6 = 6;
    public static int unit7 = 7;
    public static int unit8 = 8;
    public static int unit9 = 9;
    public static int unit10 = 10;
    public static int unit13 = 13;

    public static int id10 = 10;
    public static int id101 = 101;
    public static int id102 = 102;
    public static int id103 = 103;
    public static int id104 = 104;
    public static int id105 = 105;
    public static int id106 = 106;
    public static int id111 = 111;
    public static int id112 = 112;
    public static int id200 = 200;
    public static int id201 = 201;
    public static int id210 = 210;
    public static int id211 = 211;
    public static int id301 = 301;
    public static int id1000 = 1000;
    public static int id1001 = 1001;
    public static int id1002 = 1002;
    public static int id1003 = 1003;
    public static int id1004 = 1004;
    public static int id1005 = 1005;
    public static int id1006 = 1006;
    public static int id1007 = 1007;
    public static int id2001 = 2001;
    public static int id2002 = 2002;
    public static int id2003 = 2003;
    public static int id2004 = 2004;
    public static int id2005 = 2005;
    public static int id3121 = 3121;
    public static int id3122 = 3122;
    public static int id3123 = 3123;
    public static int id3211 = 3211;
    public static int id3220 = 3220;
    public static int id3221 = 3221;
    public static int id3222 = 3222;
    public static int id3223 = 3223;
    public static int id3224 = 3224;
    public static int id3321 = 3321;
    public static int id3322 = 3322;
    public static int id4002 = 4002;

    public static int option1 = 1;

    public static int part1 = 1;
    public static int part2 = 2;

    public static int item1 = 1;
    public static int item2 = 2;
    public static int item11 = 11;
    public static int item12 = 12;
    public static int item13 = 13;
    public static int item14 = 14;

    public static int entry1 = 1;
    public static int entry2 = 2;
    public static int entry3 = 3;
    public static int entry4 = 4;
    public static int entry5 = 5;
    public static int entry11 = 11;
    public static int entry12 = 12;
    public static int entry13 = 13;
    public static int entry14 = 14;
    public static int entry15 = 15;
    public static int entry21 = 21;
    public static int entry22 = 22;
    public static int entry31 = 31;
    public static int entry32 = 32;

    public static int key4 = 4;
    public static int key7 = 7;
    public static int key8 = 8;
    public static int key11 = 11;
    public static int key12 = 12;
    public static int key13 = 13;
    public static int key14 = 14;
    public static int key15 = 15;
    public static int key21 = 21;
    public static int key22 = 22;
    public static int key23 = 23;
    public static int key24 = 24;
    public static int key26 = 26;
    public static int key27 = 27;
    public static int key31 = 31;
    public static int key32 = 32;
    public static int key41 = 41;
    public static int key42 = 42;
    public static int key43 = 43;

    public static int scale0;
    public static int scale1 = 1;
    public static int scale10 = 10;

    public static int kind0;
    public static int kind1 = 1;
    public static int kind2 = 2;

    public static int offset0;
    /**
     * Many names share a value. offsetMinus1, shiftMinus1, deltaMinus1, indexMinus1, flagMinus1
     * and noValue are all -1. A number alone cannot tell which name produced it.
     */
    public static int offsetMinus1 = -1;
    public static int offsetMinus9 = -9;
    public static int shiftMinus1 = -1;
    public static int shiftMinus2 = -2;
    public static int shiftMinus3 = -3;
    public static int shiftMinus4 = -4;
    public static int deltaMinus1 = -1;
    public static int deltaMinus2 = -2;
    public static int deltaMinus3 = -3;
    public static int deltaMinus4 = -4;

    public static int rank1 = 1;
    public static int rank2 = 2;
    public static int rank3 = 3;

    public static int phase0;
    public static int phase1 = 1;
    public static int phase2 = 2;

    public static int grade2 = 2;
    public static int grade3 = 3;

    public static int count1 = 1;

    public static int layer0;
    public static int layer1 = 1;
    public static int layer2 = 2;

    public static int errorMinus102 = -102;
    public static int errorMinus103 = -103;

    public static int action0;
    public static int action4 = 4;
    public static int action5 = 5;
    public static int action1001 = 1001;

    public static int style0;
    public static int style1 = 1;
    public static int style2 = 2;

    public static int format0;
    public static int format1 = 1;
    public static int format2 = 2;

    public static int order0;
    public static int order1 = 1;
    public static int order2 = 2;
    public static int order3 = 3;

    public static int status0;
    public static int status1 = 1;
    public static int status2 = 2;
    public static int status3 = 3;
    public static int status4 = 4;
    public static int status999 = 999;
    public static int status9999 = 9999;

    public static int result101 = 101;
    public static int result102 = 102;
    public static int result103 = 103;
    public static int result104 = 104;
    public static int result111 = 111;

    public static int page3 = 3;
    public static int page25 = 25;

    public static int marginMinus2 = -2;
    public static int marginMinus3 = -3;
    public static int indexMinus1 = -1;
    public static int indexMinus2 = -2;
    public static int indexMinus3 = -3;

    public static int limit2 = 2;
    public static int limit32 = 32;
    public static int limit128 = 128;
    /**
     * Both values fit in an int, whose maximum is 2147483647. Adding more than 1147483645 to
     * limit1000000002 overflows to a negative number.
     */
    public static int limit1000000001 = 1000000001;
    public static int limit1000000002 = 1000000002;

    public static int flagMinus1 = -1;
    public static int flagMinus2 = -2;

    /**
     * request1001, reply1001, action1001, setting1001 and id1001 are all 1001. Comparisons cannot
     * tell these groups apart.
     */
    public static int request1001 = 1001;
    public static int request1002 = 1002;
    public static int request1004 = 1004;

    public static int reply1001 = 1001;
    public static int reply1002 = 1002;
    public static int reply1003 = 1003;

    public static int number123 = 123;

    public static int event0;
    public static int event1 = 1;
    public static int event2 = 2;
    public static int event3 = 3;
    public static int event4 = 4;
    public static int event5 = 5;
    public static int event7 = 7;
    public static int eventMinus10000 = -10000;

    public static int group0;
    public static int group1 = 1;
    public static int group2 = 2;
    public static int group3 = 3;

    public static int size2 = 2;
    public static int size4 = 4;
    public static int size10 = 10;
    public static int size11 = 11;
    public static int size12 = 12;
    public static int size13 = 13;

    public static int position1 = 1;
    public static int position2 = 2;

    public static int button1 = 1;
    public static int button2 = 2;
    public static int button3 = 3;
    public static int button11 = 11;
    public static int button12 = 12;
    public static int button13 = 13;
    public static int button21 = 21;
    public static int button22 = 22;
    public static int button23 = 23;
    public static int button31 = 31;
    public static int button33 = 33;
    public static int button41 = 41;
    public static int button43 = 43;
    public static int button61 = 61;
    public static int button62 = 62;

    public static int extra0;
    public static int extra1 = 1;
    /**
     * 4096 is 1 << 12.
     */
    public static int extra4096 = 4096;

    public static int source1 = 1;
    public static int source2 = 2;
    public static int source3 = 3;

    public static int target1 = 1;
    public static int target2 = 2;
    public static int target3 = 3;
    public static int target4 = 4;
    public static int target5 = 5;
    public static int target6 = 6;

    public static int setting1 = 1;
    public static int setting2 = 2;
    public static int setting4 = 4;
    public static int setting5 = 5;
    public static int setting6 = 6;
    public static int setting11 = 11;
    public static int setting12 = 12;
    public static int setting13 = 13;
    public static int setting21 = 21;
    public static int setting31 = 31;
    public static int setting40 = 40;
    public static int setting41 = 41;
    public static int setting51 = 51;
    public static int setting61 = 61;
    public static int setting71 = 71;
    public static int setting1001 = 1001;
    public static int setting1002 = 1002;
    public static int setting1003 = 1003;

    public static int view0;
    public static int view1 = 1;
    public static int view6 = 6;
    public static int view7 = 7;

    public static int align0;
    public static int align1 = 1;
    public static int align4 = 4;

    public static int toggle0;
    public static int toggle1 = 1;

    public static int step0;
    public static int step1 = 1;
    public static int step2 = 2;
    public static int step3 = 3;
    public static int step4 = 4;
    public static int step5 = 5;
    public static int step6 = 6;
    public static int step100 = 100;

    public static int noValue = -1;

    // 0xFF00FFFF
    public static int colorCyan = -16711681;

    public static int column1 = 1;
    public static int column2 = 2;
    public static int column3 = 3;
    public static int column4 = 4;
    public static int column6 = 6;

    public static int range2 = 2;
    public static int range3 = 3;
    /**
     * Ten million, that is 10^7.
     */
    public static int range10000000 = 10000000;

    public static int slot1 = 1;
    public static int slot2 = 2;
    public static int slot3 = 3;
    public static int slot4 = 4;
}
