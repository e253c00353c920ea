/*
 * Holds int codes as public static fields of an abstract class with no instance members, grouped
 * by comments into map and edit modes, design tools, track styles, devices, download states,
 * rights, custom maps, export properties, report columns, renaming, sorting, list items and
 * settings. In the plain numbered groups each name ends in its own value (type2 is 2, offsetMinus9
 * is -9). Other fields copy a field of ErrorCodes, NativeDefs, DownloadFlags, IOVMapMgr,
 * JNIOCmdDef or TrackShowType when this class is initialized. None is final, so none is a
 * compile-time constant: they cannot be switch case labels, every read fetches the field, and each
 * copy keeps the value its source had at initialization. Many names in different groups share one
 * number, so a value means something only together with the group it came from.
 */
package com.aldador.aldadorMap;

/**
 * Shared integer constants.
 */
public abstract class IntConstants {
    /**
     * A field with no initializer, such as type0, holds 0, the default of a static int; maskNone,
     * mode0, state0, choice0 and every other bare field below hold 0 the same way.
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
     * mask1, mask2 and mask4 each set a separate bit, so every OR of them is unique: mask1 | mask4
     * is 5, all three together give 7, and maskNone is 0.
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

    /**
     * Numbers repeat across prefixes: id101 to id104 equal result101 to result104, and id1001
     * equals action1001, setting1001, request1001 and reply1001, so an == test against one of
     * these fields also matches the others.
     */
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

    /**
     * -1 is held by offsetMinus1, shiftMinus1, deltaMinus1, indexMinus1, flagMinus1 and noValue,
     * and -2 to -4 recur across the shift, delta, margin, index and flag fields.
     */
    public static int offset0;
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
    public static int limit1000000001 = 1000000001;
    public static int limit1000000002 = 1000000002;

    public static int flagMinus1 = -1;
    public static int flagMinus2 = -2;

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
     * extra4096 is 1 << 12, a single bit, just as extra1 is 1 << 0.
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
    public static int range10000000 = 10000000;

    public static int slot1 = 1;
    public static int slot2 = 2;
    public static int slot3 = 3;
    public static int slot4 = 4;

    // Map modes (mapMode). 0 is the normal map with no edit; the numbering is ErrorCodes'.
    public static int EDIT_NONE;
    /**
     * Like EDIT_NONE above, MODE_NONE, MODE_NORMAL and MAP_MODE_NORMAL have no initializer, so all
     * four names hold 0 and match each other in any == test.
     */
    public static int MODE_NONE;
    public static int MODE_NORMAL;
    public static int MAP_MODE_NORMAL;
    /**
     * MODE_EDIT, MODE_SENSOR, modeFly and modeSelect follow that 0 at 1 to 4; the literal edit
     * modes then start at 202.
     */
    public static int MODE_EDIT = 1;
    public static int MODE_SENSOR = 2;
    public static int modeFly = 3;
    public static int modeSelect = 4;
    /**
     * The modes that copy ErrorCodes fields (here and EDIT_TRACK_PROFILE, EDIT_CLIP_TRACK,
     * EDIT_SHAPE_MEASURE and EDIT_SHAPE_MODEL_CAL below) take that class's numbers, so whether
     * they stay apart from the literal modes depends on those values.
     */
    public static int EDIT_TRACK_MEASURE = ErrorCodes.MODE_DISTANCE;
    public static int EDIT_TRACK_TMP = 202;
    public static int EDIT_TRACK_ANALYSE = 203;
    public static int EDIT_TRACK_PROFILE = ErrorCodes.MODE_SECTION;
    public static int EDIT_TRACK_FIXED = 205;
    public static int EDIT_CLIP_TRACK = ErrorCodes.trackTrim;
    public static int EDIT_DESIGN_TRACK = 207;
    public static int EDIT_DESIGN_TRACK_EX = 208;
    public static int EDIT_DESIGN_LINE = 209;
    /** Track points are edited under 213, as DelObjMapTrackPoint(213, ...) shows. */
    public static int MODE_TRACK = 213;
    /** A free shape's points are kept under shape type 218, so this mode is also that type. */
    public static int MODE_SHAPE_TYPED = 218;
    public static int EDIT_SHAPE_MEASURE = ErrorCodes.MODE_AREA;
    /**
     * EDIT_SHAPE_TMP, EDIT_CG_RECT, EDIT_CG_POLY, EDIT_CRESDA_RECT and EDIT_DESIGN_SHAPE hold 222,
     * 224, 225, 226 and 228, the same values as type222, type224, type225, type226 and type228
     * above.
     */
    public static int EDIT_SHAPE_TMP = 222;
    public static int EDIT_SHAPE_MODEL_CAL = ErrorCodes.MODE_FILL;
    public static int EDIT_CG_RECT = 224;
    public static int EDIT_CG_POLY = 225;
    public static int EDIT_CRESDA_RECT = 226;
    public static int EDIT_CRESDA_POLY = 227;
    public static int EDIT_DESIGN_SHAPE = 228;
    public static int EDIT_DESIGN_SIGN = 230;
    /** Arrows keep their points under shape type 246, curved arrows under 248. */
    public static int MODE_SHAPE_246 = 246;
    /**
     * Each _EX mode is its base plus one: 246 gives 247 and 248 gives 249.
     */
    public static int MODE_SHAPE_246_EX = 247;
    public static int MODE_SHAPE_248 = 248;
    public static int MODE_SHAPE_248_EX = 249;

    // Edit modes of a touch on the map
    public static int PICK_MODE = 1;
    /**
     * PICK_MODE and DRAW_MODE share 1 and 2 with MODE_EDIT and MODE_SENSOR, so the number alone
     * does not tell which set a stored mode belongs to.
     */
    public static int DRAW_MODE = 2;

    // Design toolbar
    public static int designModeNone;
    /**
     * designModeNone holds 0; the pin, track, special-track and picture modes follow at 1 to 4.
     */
    public static int designModePin = 1;
    public static int designModeTrack = 2;
    public static int designModeTrackSpecial = 3;
    public static int designModePic = 4;
    /**
     * Takes ErrorCodes.counterA5 at initialization rather than a literal, so the button limit is
     * whatever that field holds then.
     */
    public static int maxDesignButtons = ErrorCodes.counterA5;
    /** Metres along one axis that a generated grid may span. */
    public static int maxTrackDesignLen = 100000;
    public static int DESIGN_SUB_TEXT = 1;
    public static int DESIGN_SUB_IMAGE = 2;
    /**
     * The TOOL_TYPE_ values run 1 to 8 without a gap, while DESIGN_SUB_TEXT and DESIGN_SUB_IMAGE
     * reuse 1 and 2 in their own set.
     */
    public static int TOOL_TYPE_LOCKED = 1;
    public static int TOOL_TYPE_READ_ONLY = 2;
    public static int TOOL_TYPE_TRACK = 3;
    public static int TOOL_TYPE_DESIGN = 4;
    public static int TOOL_TYPE_MARK = 5;
    public static int TOOL_TYPE_LINE = 6;
    public static int TOOL_TYPE_AREA = 7;
    public static int TOOL_TYPE_CIRCLE = 8;

    // Track show types (iShowType): the style list's styles 1 to 12 are 0 to 11, the rest follow
    public static int TRACK_STYLE_1;
    /**
     * TRACK_STYLE_1, having no initializer, is the 0 of this list; in general TRACK_STYLE_n holds
     * n - 1, so TRACK_STYLE_7 is 6.
     */
    public static int TRACK_STYLE_2 = 1;
    public static int TRACK_STYLE_3 = 2;
    public static int TRACK_STYLE_4 = 3;
    public static int TRACK_STYLE_5 = 4;
    public static int TRACK_STYLE_6 = 5;
    public static int TRACK_STYLE_7 = 6;
    public static int TRACK_STYLE_8 = 7;
    public static int TRACK_STYLE_9 = 8;
    public static int TRACK_STYLE_10 = 9;
    public static int TRACK_STYLE_11 = 10;
    public static int TRACK_STYLE_12 = 11;
    /**
     * After the twelve numbered styles the count goes on without a gap, from 12 for the segment
     * style to 18 for trackShowTypeSpecial.
     */
    public static int TRACK_STYLE_SEGMENT = 12;
    public static int TRACK_STYLE_3D_LINE = 13;
    public static int TRACK_SHOW_ARROW = 14;
    public static int TRACK_SHOW_PIPE = 15;
    public static int TRACK_SHOW_WALL = 16;
    public static int trackShowType = 17;
    public static int trackShowTypeSpecial = 18;
    /**
     * The ellipse and circle show types take their numbers from TrackShowType instead of
     * continuing this count.
     */
    public static int SHOW_TYPE_ELLIPSE = TrackShowType.ELLIPSE;
    public static int SHOW_TYPE_CIRCLE = TrackShowType.CIRCLE;

    // Inserting signs or points along a track
    public static int INSERT_SIGN_EQUAL;
    /**
     * INSERT_SIGN_EQUAL is 0. Numerically each point mode is its sign counterpart plus 4: EQUAL 0
     * to 4, CUSTOM 1 to 5, MIDDLE 2 to 6, with INSERT_HEAD_TAIL at 3 between the two sets.
     */
    public static int INSERT_SIGN_CUSTOM = 1;
    public static int INSERT_SIGN_MIDDLE = 2;
    public static int INSERT_HEAD_TAIL = 3;
    public static int INSERT_POINT_EQUAL = 4;
    public static int INSERT_POINT_CUSTOM = 5;
    public static int INSERT_POINT_MIDDLE = 6;

    // Shapes of the design shape screen
    public static int SHAPE_RECT = 1;
    /**
     * The shape kinds start at 1 with SHAPE_RECT; no shape here holds 0.
     */
    public static int SHAPE_SECTOR = 2;
    public static int SHAPE_POLYGON = 3;

    // External devices, in NativeDefs' numbering
    public static int EXT_BLE_MODE_BLE = NativeDefs.EXT_BLE_MODE_BLE;
    /**
     * BLE_MODE_PINNED copies the same field as EXT_BLE_MODE_BLE, and EXT_DEV_TYPE_STANDARD and
     * extDevTypeBd both copy NativeDefs.EXT_DEV_TYPE_BD, so each pair starts out equal.
     */
    public static int BLE_MODE_PINNED = NativeDefs.EXT_BLE_MODE_BLE;
    public static int EXT_DEV_TYPE_BASIC = NativeDefs.EXT_DEV_TYPE_00;
    public static int EXT_DEV_TYPE_STANDARD = NativeDefs.EXT_DEV_TYPE_BD;
    public static int extDevTypeBd = NativeDefs.EXT_DEV_TYPE_BD;
    public static int EXT_DEV_TYPE_APRS = NativeDefs.EXT_DEV_TYPE_APRS;
    /**
     * The first, second and third APRS sub types copy the UV, HT and HAM_PHONE sub types of
     * NativeDefs, in that order.
     */
    public static int APRS_SUB_TYPE_FIRST = NativeDefs.EXT_DEV_SUB_TYPE_APRS_UV;
    public static int APRS_SUB_TYPE_SECOND = NativeDefs.EXT_DEV_SUB_TYPE_APRS_HT;
    public static int APRS_SUB_TYPE_THIRD = NativeDefs.EXT_DEV_SUB_TYPE_APRS_HAM_PHONE;
    public static int venderBeidou = NativeDefs.MAN_DEVICE_ID_BD;

    // Location units: device types and the commands sent to them
    public static int DEV_TYPE_FAMILY = 1;
    /**
     * The family and whitelist device types are the literals 1 and 2, and the commands CMD_ID_MODE
     * to CMD_ID_WHITELIST run 1 to 4.
     */
    public static int DEV_TYPE_WHITELIST = 2;
    // The two external device types (VcExtDevice.iType) whose stored tracks can be synced
    public static int DEV_TYPE_TRACK_SYNC = NativeDefs.EXT_DEV_TYPE_00;
    public static int DEV_TYPE_TRACK_SYNC_ALT = NativeDefs.EXT_DEV_TYPE_BD;
    public static int CMD_ID_MODE = 1;
    public static int CMD_ID_SOS = 2;
    public static int CMD_ID_DEL_SOS = 3;
    public static int CMD_ID_WHITELIST = 4;
    /**
     * Both alarms copy ErrorCodes' rail flags, the enter flag and the exit flag, rather than
     * holding literals.
     */
    public static int RAIL_ENTER_ALARM = ErrorCodes.RAIL_FLAG_ENTER_ALARM;
    public static int RAIL_LEAVE_ALARM = ErrorCodes.RAIL_FLAG_EXIT_ALARM;

    // Download and transfer states, in DownloadFlags' numbering
    public static int DEAL_IGNORED;
    /**
     * DEAL_IGNORED and DOWN_NONE are both 0, and DEAL_PROGRESS and DEAL_FINISHED copy the same
     * DownloadFlags fields as DOWN_PROGRESS and DOWN_FINISH, so the two sets match value for
     * value.
     */
    public static int DEAL_PROGRESS = DownloadFlags.CUR_DOWN_DOWNLOADING;
    public static int DEAL_FINISHED = DownloadFlags.CUR_DOWN_SUCCESS;
    public static int DOWN_NONE;
    public static int DOWN_PROGRESS = DownloadFlags.CUR_DOWN_DOWNLOADING;
    public static int DOWN_FINISH = DownloadFlags.CUR_DOWN_SUCCESS;
    /**
     * THREAD_STARTED and THREAD_FINISHED are literals 1 and 2 and do not come from DownloadFlags.
     */
    public static int THREAD_STARTED = 1;
    public static int THREAD_FINISHED = 2;

    // Rights on shared cloud objects; they combine with |
    public static int DOWNLOAD_RIGHT = 1;
    /**
     * As separate bits, rights combined with | are tested with &: for DOWNLOAD_RIGHT |
     * MANAGE_RIGHT = 5, 5 & MODIFY_RIGHT is 0 and 5 & MANAGE_RIGHT is 4.
     */
    public static int MODIFY_RIGHT = 2;
    public static int MANAGE_RIGHT = 4;
    /**
     * The RET_ results are plain codes that reuse 1 and 2 from the rights above, so a value's
     * meaning depends on which set it came from.
     */
    public static int RET_NO_RIGHT = 1;
    public static int RET_PASSWORD_ERROR = 2;
    /** The two fixed system groups of a company share. */
    public static int SYSTEM_GROUP_ID_1 = 1;
    public static int SYSTEM_GROUP_ID_2 = 2;

    // Custom maps: config results, coordinates, making and sorting
    public static int CUSMAP_CFG_OK;
    /**
     * Copies CUSMAP_CFG_OK, which is 0. Java rejects a forward reference by simple name in an
     * initializer, so this alias, merConvType, NUM_POS_1 to NUM_POS_3, the USER_ITEM_ aliases and
     * NEGATIVE_ZERO_DEGREE all need their sources declared above them.
     */
    public static int CUS_MAP_CFG_OK = CUSMAP_CFG_OK;
    public static int CUS_MAP_CFG_ERR_ARG = 1;
    /**
     * The config results run 0 for OK, 1 for a bad argument and 2 for a version error.
     */
    public static int CUSMAP_ERR_VERSION = 2;
    /**
     * CUSMAP_COORD_DEFAULT is 0, ahead of the GEE and ALT coordinates at 1 and 2.
     */
    public static int CUSMAP_COORD_DEFAULT;
    public static int CUSMAP_COORD_GEE = 1;
    public static int CUSMAP_COORD_ALT = 2;
    /** A making thread counts up while it works and ends at MAKE_FLAG_DONE. */
    public static int MAKE_FLAG_UNZIP = 1;
    public static int MAKE_FLAG_DONE = 100;
    /**
     * The making operations run 1 to 5, from IMPORT to TRANSPARENT, with no 0 entry.
     */
    public static int MAKE_OP_IMPORT = 1;
    public static int MAKE_OP_IMPORT_ALT = 2;
    public static int MAKE_OP_GEN_LOW_LEVEL = 3;
    public static int MAKE_OP_CONVERT = 4;
    public static int MAKE_OP_TRANSPARENT = 5;
    /**
     * The custom-map sort keys run 0 for id to 3 for host, four in all.
     */
    public static int SORT_CUS_MAP_ID;
    public static int SORT_CUS_MAP_NAME = 1;
    public static int SORT_CUS_MAP_GROUP = 2;
    public static int SORT_CUS_MAP_HOST = 3;

    // File types, numbered as DefVal describes; never 0
    public static int OV_FILE_TYPE_MER = 7;
    /**
     * The file types run 7 to 11 without a gap.
     */
    public static int relatePtFileType = 8;
    public static int FILE_TYPE_CUS_MAP = 9;
    public static int FILE_TYPE_SHAPE_SHOW_PROJ = 10;
    public static int FILE_TYPE_TRACK_ADV_ATTR = 11;

    // Attachment filters; 0 shows every attachment
    public static int FILTER_IMAGE = 1;
    /**
     * FILTER_AUDIO copies ErrorCodes.ATTACH_TYPE_SOUND, while the image and video filters are the
     * literals 1 and 3.
     */
    public static int FILTER_AUDIO = ErrorCodes.ATTACH_TYPE_SOUND;
    public static int FILTER_VIDEO = 3;

    // Coordinate conversions and lat-lng types
    public static int MER_CONV_NO_SHIFT = IOVMapMgr.TMER_CONV_SIMPLE;
    /**
     * Each conversion copies an IOVMapMgr field, and these lines alone fix the pairing:
     * MER_CONV_THREE_PARAM takes TMER_CONV_ADD7PARAM and MER_CONV_FOUR_PARAM takes
     * TMER_CONV_BURSA_WOLF, so the source field decides the number. merConvType further down
     * starts as MER_CONV_NO_SHIFT, that is TMER_CONV_SIMPLE, and as a non-final static it is a
     * single value shared by the whole process.
     */
    public static int MER_CONV_THREE_PARAM = IOVMapMgr.TMER_CONV_ADD7PARAM;
    public static int MER_CONV_FOUR_PARAM = IOVMapMgr.TMER_CONV_BURSA_WOLF;
    public static int MER_CONV_SEVEN_PARAM = IOVMapMgr.TMER_CONV_7PARAM;
    public static int MER_CONV_PRJ_SCALE = IOVMapMgr.TMER_CONV_FIXED_7PARAM;
    public static int MER_CONV_USER_PRJ = IOVMapMgr.TMER_CONV_FIXED;
    /** The conversion whose parameters the simple-parameter screen computes. */
    public static int merConvType = MER_CONV_NO_SHIFT;
    /**
     * LL_TYPE_WGS84 has no initializer and is 0; GCJ02 and BD09 follow at 1 and 2.
     */
    public static int LL_TYPE_WGS84;
    public static int LL_TYPE_GCJ02 = 1;
    public static int LL_TYPE_BD09 = 2;
    /**
     * The "-0" entry of a degree wheel, for a coordinate between 0 and -1 degrees. It lies outside
     * every real degree value.
     */
    public static int NEGATIVE_ZERO = -1000;
    /**
     * Copies NEGATIVE_ZERO, -1000, which is below -180, the lowest latitude or longitude in
     * degrees; a plain < 0 test still reads it as negative, so only an exact == comparison tells
     * it from a real negative degree.
     */
    public static int NEGATIVE_ZERO_DEGREE = NEGATIVE_ZERO;

    // Export properties, in the order the export item screen lists them
    public static int PROP_COORD_TYPE = 1;
    /**
     * The properties run from PROP_COORD_TYPE at 1 to PROP_LATITUDE at 39 without a gap, 39 in
     * all, so each one stays below the report columns that start at 100.
     */
    public static int PROP_NAME = 2;
    public static int PROP_COORD = 3;
    public static int PROP_POINT_PLANE_COORD = 4;
    public static int PROP_POINT_LATLNG = 5;
    public static int PROP_POINT_ALTITUDE = 6;
    public static int PROP_POINT_ICON = 7;
    public static int PROP_POINT_TEXT_COLOR = 8;
    public static int PROP_CREATE_TIME = 9;
    public static int PROP_MODIFY_TIME = 10;
    public static int PROP_POINT_ICON_SIZE = 11;
    public static int PROP_POINT_TEXT_SIZE = 12;
    public static int PROP_GROUP = 13;
    public static int PROP_POINT_ATTACHMENT = 14;
    public static int PROP_SHAPE_PLANE_COORD = 15;
    public static int PROP_SHAPE_LATLNG = 16;
    public static int PROP_SHAPE_LINE_COLOR = 17;
    public static int PROP_SHAPE_LINE_WIDTH = 18;
    public static int PROP_SHAPE_LINE_ALPHA = 19;
    public static int PROP_TRACK_LENGTH = 20;
    public static int PROP_TRACK_START_TIME = 21;
    public static int PROP_TRACK_END_TIME = 22;
    public static int PROP_TRACK_STYLE0 = 23;
    public static int PROP_TRACK_STYLE = 24;
    public static int PROP_TRACK_STYLE1 = 25;
    public static int PROP_TRACK_STYLE2 = 26;
    public static int PROP_TRACK_STYLE3 = 27;
    public static int PROP_TRACK_STYLE4 = 28;
    public static int PROP_TRACK_TYPE_DATA1 = 29;
    public static int PROP_TRACK_TYPE_DATA2 = 30;
    public static int PROP_REGION_FILL_COLOR = 31;
    public static int PROP_REGION_FILL_ALPHA = 32;
    public static int PROP_REGION_AREA = 33;
    public static int PROP_OWNER_REGION = 34;
    public static int PROP_COMMENT = 35;
    public static int PROP_COMMENT_KV = 36;
    public static int PROP_COMMENT_KV_FULL = 37;
    public static int PROP_LONGITUDE = 38;
    public static int PROP_LATITUDE = 39;

    // Report columns of tracks, shapes and sign icons; each list ends with its tail column;
    // numbered from 100, apart from the export properties above, as the export item screen takes both
    public static int trackColName = 100;
    /**
     * trackColTail is trackColName + 13, so thirteen track columns come before the tail; the shape
     * list below gives five (105 - 100).
     */
    public static int trackColStartTime = 101;
    public static int trackColEndTime = 102;
    public static int trackColLength = 103;
    public static int trackColDuration = 104;
    public static int trackColStyle1 = 105;
    public static int trackColStyle2 = 106;
    public static int trackColStyle3 = 107;
    public static int trackColStyle4 = 108;
    public static int trackColTypeData1 = 109;
    public static int trackColTypeData2 = 110;
    public static int trackColPtInt = 111;
    public static int trackColPtDouble = 112;
    public static int trackColTail = 113;
    /**
     * The shape columns restart at 100, so shapeColName equals trackColName and signIconColId, and
     * shapeColLength equals trackColStartTime; a column number means something only together with
     * its kind of object.
     */
    public static int shapeColName = 100;
    public static int shapeColLength = 101;
    public static int shapeColArea = 102;
    public static int shapeColHectare = 103;
    public static int shapeColMu = 104;
    public static int shapeColTail = 105;
    /**
     * The sign icon list has only two columns, 100 and 101, and no tail field.
     */
    public static int signIconColId = 100;
    public static int signIconColCount = 101;

    // CSV encoding of exported reports
    public static int csvEncoding = ErrorCodes.mapFileTag;
    /**
     * All three CSV names copy ErrorCodes.mapFileTag and so start out equal to each other.
     */
    public static int csvEncodeType = ErrorCodes.mapFileTag;
    public static int csvEncodeFlag = ErrorCodes.mapFileTag;

    // Batch renaming
    public static int NAME_RULE_DEFAULT;
    /**
     * NAME_RULE_DEFAULT is 0; replace and custom follow at 1 and 2.
     */
    public static int NAME_RULE_REPLACE = 1;
    public static int NAME_RULE_CUSTOM = 2;
    public static int NUM_POS_DEFAULT;
    public static int NUM_POS_BEFORE = 1;
    public static int NUM_POS_AFTER = 2;
    /**
     * NUM_POS_n holds n - 1: NUM_POS_1 is 0, NUM_POS_2 is 1 and NUM_POS_3 is 2, each copied from a
     * named position, while NUM_POS_4 is the literal 3 with no named counterpart.
     */
    public static int NUM_POS_1 = NUM_POS_DEFAULT;
    public static int NUM_POS_2 = NUM_POS_BEFORE;
    public static int NUM_POS_3 = NUM_POS_AFTER;
    public static int NUM_POS_4 = 3;
    public static int REPLACE_MODE_SEARCH;
    /**
     * REPLACE_MODE_SEARCH is 0, and the two positional replace modes are 1 and 2.
     */
    public static int REPLACE_MODE_POS_1 = 1;
    public static int REPLACE_MODE_POS_2 = 2;

    // Sorting of sign attachments, in the order of the sort menu
    public static int SIGN_ATTA_SORT_ID;
    /**
     * SIGN_ATTA_SORT_ID is 0, so the sort keys run 0 to 6, seven entries in menu order.
     */
    public static int SIGN_ATTA_SORT_NAME = 1;
    public static int SIGN_ATTA_SORT_TYPE = 2;
    public static int SIGN_ATTA_SORT_SIZE = 3;
    public static int SIGN_ATTA_SORT_REFERENCE = 4;
    public static int SIGN_ATTA_SORT_MODIFY_TIME = 5;
    public static int SIGN_ATTA_SORT_CREATE_TIME = 6;

    // Items of the friend, company and group lists
    public static int TYPE_FND = 1;
    /**
     * The list item types run 1 to 13 without a gap, from TYPE_FND to TYPE_GROUP_BROADCAST.
     */
    public static int TYPE_FND_OTHER = 2;
    public static int TYPE_DEVICE = 3;
    public static int TYPE_GROUP_DEFAULT = 4;
    public static int TYPE_GROUP = 5;
    public static int TYPE_QUN_ROOT = 6;
    public static int TYPE_QUN = 7;
    public static int TYPE_LOCATION_DEV_ROOT = 8;
    public static int TYPE_TEAM_ROOT = 9;
    public static int TYPE_TEAM = 10;
    public static int TYPE_USER = 11;
    public static int TYPE_COMPANY_GROUP = 12;
    public static int TYPE_GROUP_BROADCAST = 13;
    // The same item types as the pickers name them: a kind the lists above know has its value
    public static int USER_ITEM_FRIEND = TYPE_FND;
    public static int USER_ITEM_COMP_USER = TYPE_USER;
    public static int USER_ITEM_DEVICE = TYPE_DEVICE;
    /**
     * The three picker-only kinds take 14 to 16, just past TYPE_GROUP_BROADCAST at 13, so they
     * cannot equal any list type above.
     */
    public static int USER_ITEM_HIDDEN = 14;
    public static int USER_ITEM_SEND_ONLY = 15;
    public static int USER_ITEM_FORWARD_ONLY = 16;
    /**
     * The folder kinds reuse list types: friend folders are TYPE_GROUP_DEFAULT (4), groups
     * TYPE_GROUP (5), the root TYPE_QUN_ROOT (6) and company folders TYPE_COMPANY_GROUP (12).
     */
    public static int USER_ITEM_FRIEND_DIR = TYPE_GROUP_DEFAULT;
    public static int USER_ITEM_ROOT_DIR = TYPE_QUN_ROOT;
    public static int USER_ITEM_COMP_DIR = TYPE_COMPANY_GROUP;
    public static int USER_ITEM_GROUP_DIR = TYPE_GROUP;
    /** No friend id. */
    public static int ID_NONE;

    // Server replies: negative status codes of a group request, and upgrade errors
    public static int operationFailedCode = -1;
    /**
     * The group request statuses run -1, -2 and -3, while errTimeTooShort and errVersionTooLow are
     * the positive literals 5 and 6.
     */
    public static int signatureKey = -2;
    public static int notEnoughCoinsCode = -3;
    /**
     * The two coin-shortage errors copy JNIOCmdDef fields and are separate from
     * notEnoughCoinsCode, which is the literal -3.
     */
    public static int errCoinShortA = JNIOCmdDef.E_COIN_NOT_ENOUGH;
    public static int errCoinShortB = JNIOCmdDef.E_NOB_NOT_EN;
    public static int errTimeTooShort = 5;
    public static int errVersionTooLow = 6;

    // Map and view settings
    public static int MAP_CHANGE_1 = 1;
    /**
     * The map changes run 1 to 4.
     */
    public static int MAP_CHANGE_2 = 2;
    public static int MAP_CHANGE_3 = 3;
    public static int MAP_CHANGE_4 = 4;
    /** Reloads every layer of the map. */
    public static int RELOAD_ALL;
    /**
     * RELOAD_ALL and LENGTH_TYPE_METRIC have no initializer and hold 0; the length types run 0
     * metric to 3 market.
     */
    public static int LENGTH_TYPE_METRIC;
    public static int LENGTH_TYPE_IMPERIAL = 1;
    public static int LENGTH_TYPE_NAUTICAL = 2;
    public static int LENGTH_TYPE_MARKET = 3;
    /** History map intervals in months. */
    public static int INTERVAL_MONTH = 1;
    /**
     * In months, a year is 12 INTERVAL_MONTH, and INTERVAL_YEAR / INTERVAL_QUARTER = 4 quarters.
     */
    public static int INTERVAL_QUARTER = 3;
    public static int INTERVAL_HALF_YEAR = 6;
    public static int INTERVAL_YEAR = 12;
    /**
     * HVDE_CALC_DEFAULT and AREA_SHAPE_VIEW have no initializer and hold 0, each opening a
     * two-value set whose other value is 1.
     */
    public static int HVDE_CALC_DEFAULT;
    public static int HVDE_CALC_CRESDA = 1;
    public static int AREA_SHAPE_VIEW;
    public static int AREA_SHAPE_BUY = 1;
    /** The image id of the default marker for a temporary sign. */
    public static int defaultMarkerIcon = 1;
    /** The import flag bit that marks objects taken from the history extension. */
    public static int clickSjkHisExt = 2;
}
