/*
 * Holds the state of an Android activity that receives click, checked-change and result callbacks
 * through the interfaces it implements. The state is a long run of lettered view groups, each a
 * container holding labels, a button or checkbox or image, and text inputs. Beside these groups
 * sit the plain values, arrays, ids and flags declared next to them, a status-bar toolbar, two
 * VcSignPic pictures, a track-animation player and a Timer2 with its callback. No field carries an
 * access modifier except the request codes, so any class in com.aldador.aldadorMap can read or
 * overwrite the rest.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Because the class implements View.OnClickListener and CompoundButton.OnCheckedChangeListener,
 * one instance can be registered as the listener on every button and checkbox declared below. A
 * handler must then tell the sources apart by comparing the incoming view against these fields.
 *
 * The activity itself is registered as click, check-change and CmdCallback listener, so those
 * events for its controls arrive on this object.
 *
 * The activity is also registered as a command callback, with code 680, at the end of
 * setDefaultTexts.
 *
 * Acts as its own click and checked-change listener and as a CmdCallback, so the event handlers
 * and this view-refresh logic share the same view and index fields.
 *
 * Holds the widgets and selection state for every command type at once. The save reads only the
 * group that matches cmdType; the others are ignored for that command.
 *
 * Declared as click listener, check-change listener and ResultCallback, so one instance can be
 * handed to its buttons, check boxes and result sources. Most fields are view references whose
 * only use here is to receive captions from initTexts.
 *
 * Each String[] field ending in Names labels one option list, and the int field beside it holds
 * the index of the current choice; the selection dialogs in onClick open at that index and
 * overwrite it with the picked row.
 *
 * One object serves as the screen, the click listener, the check-change listener and a
 * ResultCallback. Every widget registered below therefore reports to this same instance, and its
 * handlers read and write the same fields that onCreate fills.
 *
 * The screen's state lives in the fields below: pairs of local and server ids per role, stored
 * attachment ids per command type, and the text fields they fill. The activity acts as its own
 * click, checked-change and native result listener.
 */
public class MapScriptCmdActivity extends ImmersiveBaseActivity
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ResultCallback {

    /**
     * Rows A through H share one shape: an outer LinearLayout, two inner LinearLayouts, two
     * TextViews, one Button and two EditTexts. Like every view field here, each stays null until
     * it is assigned, so code that touches one before the layout is bound will throw
     * NullPointerException.
     */
    LinearLayout rowA;
    LinearLayout rowA0;
    LinearLayout rowA1;
    TextView labelA2;
    TextView labelA3;
    Button buttonA4;
    EditText editA5;
    EditText editA6;
    LinearLayout rowB;
    LinearLayout rowB0;
    LinearLayout rowB1;
    TextView labelB2;
    TextView labelB3;
    Button buttonB4;
    EditText editB5;
    EditText editB6;
    LinearLayout rowC;
    LinearLayout rowC0;
    LinearLayout rowC1;
    TextView labelC2;
    TextView labelC3;
    Button buttonC4;
    EditText editC5;
    EditText editC6;
    LinearLayout rowD;
    LinearLayout rowD0;
    LinearLayout rowD1;
    TextView labelD2;
    TextView labelD3;
    Button buttonD4;
    EditText editD5;
    EditText editD6;
    LinearLayout rowE;
    LinearLayout rowE0;
    LinearLayout rowE1;
    TextView labelE2;
    TextView labelE3;
    Button buttonE4;
    EditText editE5;
    EditText editE6;
    LinearLayout rowF;
    LinearLayout rowF0;
    LinearLayout rowF1;
    TextView labelF2;
    TextView labelF3;
    Button buttonF4;
    EditText editF5;
    EditText editF6;
    LinearLayout rowG;
    LinearLayout rowG0;
    LinearLayout rowG1;
    TextView labelG2;
    TextView labelG3;
    Button buttonG4;
    EditText editG5;
    EditText editG6;
    LinearLayout rowH;
    LinearLayout rowH0;
    LinearLayout rowH1;
    TextView labelH2;
    TextView labelH3;
    Button buttonH4;
    EditText editH5;
    EditText editH6;
    LinearLayout rowI;
    LinearLayout rowI0;
    RelativeLayout relativeRowI1;
    TextView labelI2;
    TextView labelI3;
    Button buttonI4;
    EditText editI5;
    EditText editI6;
    LinearLayout rowJ;
    LinearLayout rowJ0;
    RelativeLayout relativeRowJ1;
    TextView labelJ2;
    TextView labelJ3;
    Button buttonJ4;
    EditText editJ5;
    EditText editJ6;
    LinearLayout rowK;
    LinearLayout rowK0;
    RelativeLayout relativeRowK1;
    TextView labelK2;
    TextView labelK3;
    Button buttonK4;
    EditText editK5;
    EditText editK6;
    LinearLayout rowL;
    LinearLayout rowL0;
    RelativeLayout relativeRowL1;
    TextView labelL2;
    TextView labelL3;
    Button buttonL4;
    EditText editL5;
    EditText editL6;
    /**
     * Declared between rows L and M and, like aniPic, of type VcSignPic; both hold null until
     * assigned.
     */
    VcSignPic signPic;
    LinearLayout rowM;
    LinearLayout rowM0;
    RelativeLayout relativeRowM1;
    TextView labelM2;
    TextView labelM3;
    Button buttonM4;
    EditText editM5;
    EditText editM6;
	/**
	 * A second VcSignPic, separate from signPic and set up by the same call. Each activity
	 * instance holds two distinct objects, so a change made through one reference does not show
	 * through the other.
	 */
    VcSignPic aniPic;
    LinearLayout rowN;
    LinearLayout rowN0;
    RelativeLayout relativeRowN1;
    TextView labelN2;
    TextView labelN3;
    Button buttonN4;
    EditText editN5;
    EditText editN6;
    /**
     * A Java boolean field starts as false, so flagN8 and flagO8 read false until some code sets
     * them.
     */
    boolean flagN8;
    LinearLayout rowO;
    LinearLayout rowO0;
    RelativeLayout relativeRowO1;
    TextView labelO2;
    TextView labelO3;
    Button buttonO4;
    EditText editO5;
    EditText editO6;
    boolean flagO8;
    LinearLayout rowP;
    LinearLayout rowP0;
    /**
     * Rows P through V add a third TextView in place of the inner RelativeLayout and keep an int
     * beside each row. Each such int reads 0 until assigned.
     */
    TextView labelP1;
    TextView labelP2;
    TextView labelP3;
    Button buttonP4;
    EditText editP5;
    EditText editP6;
    int indexP8;
    LinearLayout rowQ;
    LinearLayout rowQ0;
    TextView labelQ1;
    TextView labelQ2;
    TextView labelQ3;
    Button buttonQ4;
    EditText editQ5;
    EditText editQ6;
    int indexQ8;
    LinearLayout rowR;
    LinearLayout rowR0;
    TextView labelR1;
    TextView labelR2;
    TextView labelR3;
    Button buttonR4;
    EditText editR5;
    EditText editR6;
    int indexR8;
    LinearLayout rowS;
    LinearLayout rowS0;
    TextView labelS1;
    TextView labelS2;
    TextView labelS3;
    Button buttonS4;
    EditText editS5;
    EditText editS6;
    int indexS8;
    LinearLayout rowT;
    LinearLayout rowT0;
    TextView labelT1;
    TextView labelT2;
    TextView labelT3;
    Button buttonT4;
    EditText editT5;
    EditText editT6;
    int indexT8;
    LinearLayout rowU;
    LinearLayout rowU0;
    TextView labelU1;
    TextView labelU2;
    TextView labelU3;
    Button buttonU4;
    EditText editU5;
    EditText editU6;
    int indexU8;
    LinearLayout rowV;
    LinearLayout rowV0;
    TextView labelV1;
    TextView labelV2;
    TextView labelV3;
    Button buttonV4;
    EditText editV5;
    EditText editV6;
    int indexV8;
    LinearLayout rowW;
    LinearLayout rowW0;
    TextView labelW1;
    TextView labelW2;
    /**
     * Rows W through Z swap the third TextView for a CheckBox. Its checked changes can reach
     * onCheckedChanged, since the activity implements OnCheckedChangeListener.
     */
    CheckBox checkW3;
    Button buttonW4;
    EditText editW5;
    EditText editW6;
    LinearLayout rowX;
    LinearLayout rowX0;
    TextView labelX1;
    TextView labelX2;
    CheckBox checkX3;
    Button buttonX4;
    EditText editX5;
    EditText editX6;
    LinearLayout rowY;
    LinearLayout rowY0;
    TextView labelY1;
    TextView labelY2;
    CheckBox checkY3;
    Button buttonY4;
    EditText editY5;
    EditText editY6;
    LinearLayout rowZ;
    LinearLayout rowZ0;
    TextView labelZ1;
    TextView labelZ2;
    CheckBox checkZ3;
    Button buttonZ4;
    EditText editZ5;
    EditText editZ6;
    /**
     * Panel groups A through C follow the checkbox-row layout but add a second container and extra
     * inputs. The later panels vary the middle widget, and those variations are marked where they
     * begin.
     */
    LinearLayout panelA0;
    LinearLayout panelA1;
    TextView textA2;
    TextView textA3;
    CheckBox checkBoxA4;
    Button btnA5;
    EditText inputA6;
    EditText inputA7;
    LinearLayout panelB0;
    LinearLayout panelB1;
    TextView textB2;
    TextView textB3;
    CheckBox checkBoxB4;
    Button btnB5;
    EditText inputB6;
    EditText inputB7;
    LinearLayout panelC0;
    LinearLayout panelC1;
    TextView textC2;
    TextView textC3;
    CheckBox checkBoxC4;
    Button btnC5;
    EditText inputC6;
    EditText inputC7;
    LinearLayout panelD1;
    TextView textD2;
    TextView textD3;
    CheckBox checkBoxD4;
    /**
     * Panels D and E use an ImageView where earlier panels had a Button. An ImageView is not a
     * Button, so any click handling for it has to be attached explicitly rather than coming from
     * button behaviour.
     */
    ImageView iconD5;
    EditText inputD6;
    EditText inputD7;
    LinearLayout panelE1;
    TextView textE2;
    TextView textE3;
    CheckBox checkBoxE4;
    ImageView iconE5;
    EditText inputE6;
    EditText inputE7;
    LinearLayout panelF1;
    TextView textF2;
    TextView textF3;
    CheckBox checkBoxF4;
    ImageView iconF5;
    EditText inputF6;
    /**
     * From panel F onward the second input slot is an ImageButton rather than an EditText. Panel F
     * is the first group where a text field sits beside an image button.
     */
    ImageButton imageBtnF7;
    LinearLayout panelG0;
    LinearLayout panelG1;
    TextView textG2;
    TextView textG3;
    CheckBox checkBoxG4;
    ImageView iconG5;
    EditText inputG6;
    ImageButton imageBtnG7;
    LinearLayout panelH0;
    LinearLayout panelH1;
    TextView textH2;
    TextView textH3;
    CheckBox checkBoxH4;
    ImageView iconH5;
    EditText inputH6;
    ImageButton imageBtnH7;
    /**
     * Declared among the panel fields rather than at the top, this is the one StatusBarToolbar the
     * activity keeps.
     */
    StatusBarToolbar toolbar;
    LinearLayout panelI0;
    LinearLayout panelI1;
    TextView textI2;
    TextView textI3;
    CheckBox checkBoxI4;
    ImageView iconI5;
    EditText inputI6;
    ImageButton imageBtnI7;
    LinearLayout panelJ;
    LinearLayout panelJ0;
    LinearLayout panelJ1;
    TextView textJ2;
    TextView textJ3;
    CheckBox checkBoxJ4;
    ImageView iconJ5;
    EditText inputJ6;
    ImageButton imageBtnJ7;
    LinearLayout panelK;
    LinearLayout panelK0;
    LinearLayout panelK1;
    TextView textK2;
    TextView textK3;
    CheckBox checkBoxK4;
    ImageView iconK5;
    EditText inputK6;
    ImageButton imageBtnK7;
    LinearLayout panelL;
    LinearLayout panelL0;
    LinearLayout panelL1;
    TextView textL2;
    TextView textL3;
    CheckBox checkBoxL4;
    EditText inputL5;
    EditText inputL6;
    ImageButton imageBtnL7;
    LinearLayout panelM;
    LinearLayout panelM0;
    LinearLayout panelM1;
    TextView textM2;
    TextView textM3;
    CheckBox checkBoxM4;
    EditText inputM5;
    EditText inputM6;
    LinearLayout panelN;
    LinearLayout panelN0;
    LinearLayout panelN1;
    TextView textN2;
    TextView textN3;
    /**
     * Panels N and O hold a plain View in the slot where earlier panels held a CheckBox or
     * ImageView. Only View methods are available on it without a cast.
     */
    View viewN4;
    EditText inputN5;
    EditText inputN6;
    LinearLayout panelO;
    LinearLayout panelO0;
    LinearLayout panelO1;
    TextView textO2;
    TextView textO3;
    View viewO4;
    EditText inputO5;
    EditText inputO6;
    LinearLayout panelP;
    LinearLayout panelP0;
    LinearLayout panelP1;
    TextView textP2;
    TextView textP3;
    Button btnP4;
    TextView textP5;
    EditText inputP6;
    LinearLayout panelQ;
    LinearLayout panelQ0;
    LinearLayout panelQ1;
    TextView textQ2;
    TextView textQ3;
    Button btnQ4;
    /**
     * Panel Q keeps two TextViews where panels P and R through X keep a TextView and an EditText,
     * so it has no editable field in that slot.
     */
    TextView labelQ5;
    TextView labelQ6;
    LinearLayout panelR;
    LinearLayout panelR0;
    LinearLayout panelR1;
    TextView textR2;
    TextView textR3;
    Button btnR4;
    TextView textR5;
    EditText inputR6;
    LinearLayout panelS;
    LinearLayout panelS0;
    LinearLayout panelS1;
    TextView textS2;
    TextView textS3;
    Button btnS4;
    TextView textS5;
    EditText inputS6;
    LinearLayout panelT;
    LinearLayout panelT0;
    LinearLayout panelT1;
    TextView textT2;
    TextView textT3;
    Button btnT4;
    TextView textT5;
    EditText inputT6;
    /**
     * A long field starts as 0, so idT9 and every other long id below read 0 until assigned. Code
     * reading one must not take 0 as a real id unless it was stored on purpose.
     */
    long idT9;
    LinearLayout panelU;
    LinearLayout panelU0;
    LinearLayout panelU1;
    TextView textU2;
    TextView textU3;
    Button btnU4;
    TextView textU5;
    EditText inputU6;
    /**
     * Declared without an initializer, namesU8 is null until assigned, so iterating or indexing it
     * first throws NullPointerException. The int and long arrays in this class (listV8, listR7,
     * idsT7 and the others) start null in the same way.
     */
    String[] namesU8;
    boolean flagU9;
    LinearLayout panelV;
    LinearLayout panelV0;
    LinearLayout panelV1;
    TextView textV2;
    TextView textV3;
    Button btnV4;
    TextView textV5;
    EditText inputV6;
    int[] listV8;
    LinearLayout panelW;
    LinearLayout panelW0;
    LinearLayout panelW1;
    TextView textW2;
    TextView textW3;
    Button btnW4;
    TextView textW5;
    EditText inputW6;
    long idW9;
    LinearLayout panelX;
    LinearLayout panelX0;
    LinearLayout panelX1;
    TextView textX2;
    TextView textX3;
    Button btnX4;
    TextView textX5;
    EditText inputX6;
    /**
     * Held beside panel X as an array of floats; like the other arrays it is null until some code
     * creates or assigns it.
     */
    float[] commandParams;
    boolean flagX9;
    LinearLayout panelY;
    LinearLayout panelY0;
    LinearLayout panelY1;
    TextView textY2;
    TextView textY3;
    Button btnY4;
    EditText inputY5;
    EditText inputY6;
    LinearLayout panelZ;
    LinearLayout panelZ0;
    LinearLayout panelZ1;
    TextView textZ2;
    TextView textZ3;
    Button btnZ4;
    EditText inputZ5;
    EditText inputZ6;
    /**
     * Six public blank-final ints. Java requires each to be assigned exactly once during
     * construction, after which they cannot change, so every reader sees the same codes for the
     * life of the instance.
     */
	public final int requestCodeA = 100;
	public final int requestCode = 101;
	public final int entryCode = 102;
	public final int requestCodeD = 103;
	public final int requestCodeE = 104;
	public final int requestCodeF = 105;
    /**
     * These int and long fields are zero until written. A value of 0 therefore cannot be told
     * apart from "never set" unless the writing code avoids storing 0.
     */
    int valueM7;
    int valueN7;
    int valueO7;
    int valueP7;
    int valueQ7;
    int[] listR7;
    int valueS7;
    long[] idsT7;
    int valueU7;
    int valueV7;
    long idW7;
    int[] listY7;
    /**
     * Each final String[] field is a blank final. The reference is fixed at construction and
     * cannot be swapped later, though Java still allows the array's elements to be overwritten.
     * The int declared after each array starts at 0.
     */
    String[] namesZ7;
    int indexA7;
    String[] optionsB7;
    int indexC7;
    int[] listD7;
    String[] optionsE7;
    int indexF7;
    String[] optionsG7;
    int indexH7;
    String[] optionsI7;
    int indexJ7;
    String[] optionsK7;
    int indexL7;
    String[] optionsM7;
    int indexN7;
    String[] optionsO7;
    int indexP7;
    int indexQ7;
    /**
     * Also a blank final array, fixed for the instance's life like the option and name arrays
     * around it.
     */
    final String[] altTypeNames = new String[]{
    		LangUtil.translate("贴近地面"),//0
    		LangUtil.translate("相对于地面"),//1
    		LangUtil.translate("绝对高度"),//2
	};
    int indexS7;
    int indexT7;
    String[] optionsU7;
    int indexV7;
    String[] optionsW7;
    int indexX7;
    String[] optionsY7;
    int indexZ7;
    int[] listA8;
    String[] namesB8;
    int valueC8;
    int valueD8;
    String[] namesE8;
    int valueF8;
    String[] namesG8;
    int valueH8;
    String[] namesI8;
    int valueJ8;
    String[] namesK8;
    int valueL8;
    String[] namesM8;
    int valueN8;
    String[] namesO8;
    int valueP8;
    int valueQ8;
    int valueR8;
    int valueS8;
    int valueT8;
    int valueW8;
    String[] namesX8;
    int[] listY8;
    int valueZ8;
    /**
     * The options and names arrays through optionsI8 follow the same blank-final rule: one
     * assignment at construction, with element writes still possible afterwards.
     */
    String[] optionsA8;
    int indexB8;
    String[] optionsC8;
    int indexD8;
    String[] optionsE8;
    int indexF8;
    String[] optionsG8;
    int indexH8;
    String[] optionsI8;
    int indexJ8;
    /**
     * Holds a VcMscTrackAnimatePlay instance. It is null until assigned, so any call through it
     * must first check that it has been set.
     */
    VcMscTrackAnimatePlay trackAnimPlay2;
    boolean flagW8;
    int indexX8;
    int indexY8;
    /**
     * The long id fields from idZ8 to idS9 are interleaved with int values and all start at 0.
     */
    long idZ8;
    int valueA9;
    long idB9;
    int valueC9;
    long idD9;
    int valueE9;
    long idF9;
    int valueG9;
    long idH9;
    int valueI9;
    long idJ9;
    int valueK9;
    long idL9;
    long idM9;
    long idN9;
    long idO9;
    long idP9;
    long idQ9;
    long idR9;
    long idS9;
    int valueV9;
    long idY9;
    /**
     * flagZ9 and flagA9 are ordinary booleans and begin false.
     */
    boolean flagZ9;
    boolean flagA9;
    /**
     * The callback given to a Timer2 is kept as its own field, so the same object stays reachable
     * for as long as the activity holds it.
     */
    Timer2.Callback timerCallback;
    /**
     * Holds the Timer2 instance, which is null until assigned.
     */
    Timer2 timer;
	Button audioPlayBtn1, audioPlayBtn2;
	TextView cmdTitleText;
	TextView labelB,labelC;
	TextView infoText, hintText, valueText, statusText;
	LinearLayout contentPanel,cmdRow;
	LinearLayout layoutB,layoutD,extraPanel;
	EditText commandEdit;
	EditText frameEdit;
	EditText periodEdit2;
	EditText durationEdit;
	EditText pauseEdit;
	CheckBox keepDurationCheck;
	CheckBox checkB;
	/**
	 * The track pickers keep trackStartTime no later than trackEndTime; a pick that would cross
	 * the other bound raises an alert and leaves the field unchanged.
	 */
	int trackStartTime = 0;
	int trackEndTime = 0;
	/**
	 * animStartTime and animEndTime follow the same start-not-after-end rule and are shown,
	 * formatted, on beginTimeButton and endTimeButton.
	 */
	int animStartTime = 0;
	int animEndTime = 0;
    /**
     * For a new command this is an index into cmdCodes; for an edited one it is recomputed from
     * cmdType through indexOfCmdId.
     */
    int cmdIndex;
	/**
	 * Chooses which branch of saveScriptCmd runs. A value that matches none of the handled
	 * MAP_SCRIPT_CMD constants makes the save return with no dialog and no effect.
	 */
	int cmdType = JNIODef.MAP_SCRIPT_CMD_MV_LL;
	int[] selectedIds = null;
	int selectedIdCount = 0;
	long[] selectedSrvIds = null;
	int selectedIndex = 0;
	int selectedType = 0;
	long selectedSrvId = 0L;
	/**
	 * cmdCodes and cmdNames are index-aligned: position i of cmdNames is the native name of
	 * cmdCodes[i], so reordering one array requires reordering the other the same way.
	 */
	int[] cmdCodes = new int[]{
    		JNIODef.MAP_SCRIPT_CMD_MV_LL,
    		JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY,
    		JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP,
    		JNIODef.MAP_SCRIPT_CMD_TIME_TEXT,
    		JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE,
    		JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO,
    		JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO,
    		JNIODef.MAP_SCRIPT_CMD_ATTA_IMG,
    		JNIODef.MAP_SCRIPT_CMD_EMPTY,
    		JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE,
    		JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP,
    		JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ
    	};
	final String[] cmdNames = new String[]{
    		ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_MV_LL)),//0
    		ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY)),//1
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP)),//2
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_TIME_TEXT)),//3
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE)),//4
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO)),//5
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)),//6
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_ATTA_IMG)),//7
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_EMPTY)),//8
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE)),//9
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP)),//10
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ)),//11
    };
	/**
	 * Indexed by the tour index that GetMapObjTour3DView returns in showTourObject.
	 */
    final String []fontNames = oFun.getFontNames();
    int fontIndex;
    int[]fontValues = oFun.getFontValues();
    /**
     * Built from fontValues during field initialization, which runs top to bottom, so fontValues
     * must stay declared above this line or it would still be null here.
     */
    final String[] fontValueNames = oFun.getFontValueNames(fontValues);
    int fontValueIndex;
    
    final String[] bgColorNames = new String[] {
			LangUtil.translate("不显示"),
			LangUtil.translate("正常显示"),
			LangUtil.translate("闪烁"),
			LangUtil.translate("颜色渐变"),
			LangUtil.translate("按方向逐渐显示"),
	};
    int bgColorIndex;
    
    final String[] iconAnimModes = new String[] {
			LangUtil.translate("不显示"),//0
			LangUtil.translate("正常显示"),//1
			LangUtil.translate("闪烁"),//2
			LangUtil.translate("颜色渐变"),//3
			LangUtil.translate("按方向逐渐显示"),//4
			LangUtil.translate("按轨迹点逐渐显示"),//5
	};
    int animLineType;
    
    final String[] attachTypes = new String[] {
    		LangUtil.translate("附件库"),
			LangUtil.translate("标签附件"),
	};
	/**
	 * For image commands, 1 resolves a map sign object through imageAttachId and a server id; any
	 * other value uses defaultAttachId as a plain attachment.
	 */
	int attachMode;
    
    final String[] videoLayerNames = new String[] {
    		LangUtil.translate("叠加到地图"),
			LangUtil.translate("叠加到屏幕(默认)"),
	};
    
    /**
     * Index 1 is the entry of videoLayerNames tagged as default.
     */
    int attaVideoLayerType = 1;
    final String[] imgLayerNames = new String[] {
    		LangUtil.translate("叠加到地图(默认)"),
    		LangUtil.translate("叠加到屏幕"),
	};
    int imgLayerIndex;
    
    int imgLayerType;
	/**
	 * heightIndex and viewHeightIndex both index altTypeNames; index 0 disables the matching
	 * altitude edit, altEdit or popAltEdit.
	 */
	int heightIndex;
    
    int endDelayIndex;
    
    final String[] trackRangeNames = new String[] {
    		LangUtil.translate("整条轨迹"),
			LangUtil.translate("按距离选取部分轨迹"),
			LangUtil.translate("按时间选取部分轨迹"),
	};
    int trackRangeIndex ;
    
    final String[] aniSpeedTypeNames = new String[] {
    		LangUtil.translate("按距离匀速播放"),
			LangUtil.translate("按轨迹点时间等间隔立即播放"),
			LangUtil.translate("按轨迹点时间等间隔调度播放"),
	};
    int aniSpeedType ;
    
    final String[] tailAnimNames = new String[] {
    		LangUtil.translateWithArg("显示尾迹动画", "打开"),
			LangUtil.translateWithArg("显示尾迹动画", "关闭"),
	};
    int tailAnimIndex ;
    
    /**
     * Index 0 holds 0 and the rest run from 100 down to 1; alphaNames is built from this array
     * with one label per entry, so the two stay index-aligned.
     */
    int []alphaValues = new int[]{0, 100, 90, 80, 70, 60, 50, 40, 30, 20, 10, 1};
    final String[] alphaNames = oFun.getAlphaNames(alphaValues);
    int alpha1Value;
    
    /**
     * Index 11 is the last entry of alphaValues, the value 1.
     */
    int alpha2Value = 11;
    
    final String[] animPicTypeNames = new String[] {
    		LangUtil.translate("不显示"),//0
    		LangUtil.translate("标签图标"),//1
    		LangUtil.translate("图片附件"),//2
	};
    int aniIdType = 1;
    
    final String[] imageTextNames = new String[] {
    		LangUtil.translate("图片不叠加文本"),//0
    		LangUtil.translate("图片叠加轨迹名称"),//1
    		LangUtil.translate("图片叠加自定义文本"),//2
	};
    int imageTextIndex ;
    
    final String[] anchorModes = new String[] {
    		LangUtil.translate("自动"),
    		LangUtil.translate("右下"),
			LangUtil.translate("左下"),
			LangUtil.translate("右上"),
			LangUtil.translate("左上"),
			LangUtil.translate("上"),
			LangUtil.translate("下"),
			LangUtil.translate("居中"),
	};
    int anchorIndex;
    
    final String[] sizeModes = new String[] {
    		LangUtil.translate("中(默认)"),
    		LangUtil.translate("高"),
			LangUtil.translate("较高"),
			LangUtil.translate("中"),
			LangUtil.translate("较低"),
			LangUtil.translate("低"),
			LangUtil.translate("不旋转"),
	};
    int eyeAngleSensitivity ;
    
    final String[] alignModes = new String[] {
    		LangUtil.translate("默认"),
			LangUtil.translate("居中"),
			LangUtil.translate("不居中"),
	};
    int alignIndex  ;
    
    final String[] alignNames = new String[] {
    		LangUtil.format("%s(0%%, 0%%)", LangUtil.translate("左上")),
			LangUtil.format("%s(0%%, 50%%)", LangUtil.translate("左中")),
			LangUtil.format("%s(0%%, 100%%)", LangUtil.translate("左下")),
			LangUtil.format("%s(50%%, 0%%)", LangUtil.translate("上中")),
			LangUtil.format("%s(%s50%%, 50%%)", LangUtil.translate("正中"),LangUtil.translate("默认")),
			LangUtil.format("%s(50%%, 100%%)", LangUtil.translate("下中")),
			LangUtil.format("%s(100%%, 0%%)", LangUtil.translate("右上")),
			LangUtil.format("%s(100%%, 50%%)", LangUtil.translate("右中")),
			LangUtil.format("%s(100%%, 100%%)", LangUtil.translate("右下")),
			LangUtil.translate("自定义(百分比)"),
	};
    /**
     * Index 4 is the centre entry of alignNames, the one labelled as default; the other align
     * indexes below start there too.
     */
    int alignStartIndex = 4;
    int alignEndIndex = 4;
    int alignIndex2 = 4;
    int alignOptIndex = 4;
    int alignTopIndex = 4;
    int mapTypeIndex ;
    
    final String[] rotateModes = new String[] {
    		LangUtil.translate("不变"),
    		LangUtil.translate("切换到3D"),
			LangUtil.translate("切换到2D"),
	};
	/**
	 * Maps dimModeIndex to the value stored in i3dMode, the partner of mapModeIds in the
	 * switch-map check.
	 */
    int []dimModeList = new int[]{0, 3, 2};
    int dimModeIndex;
    
    final String[] operationNames = new String[] {
    		LangUtil.translate("隐藏对象"),
			LangUtil.translate("显示对象"),
	};
    int hideObjVisible ;
    
    final String[] aroundNames = new String[]{
    		LangUtil.translate("顺时针"),
    		LangUtil.translate("逆时针"),
	};
    int aroundIndex ;
    
    final String[] attachNames = new String[] {
    		LangUtil.translate("显示日期与时间(默认)"),
    		LangUtil.translate("显示倒计时"),
	};
    int attachIndex;
    
    final String[] dateFormatNames = new String[] {
    		LangUtil.translate("不显示日期"),
    		LangUtil.format("2023-05-30(%s)", LangUtil.translate("默认")),
    		"2023/05/30",
    		"05/30/2023",
	};
    /**
     * Index 1 is the date format tagged as default; timeFormatIndex 2 below likewise picks the
     * time format tagged as default.
     */
    int dateFormatIndex = 1;
    
    final String[] textTimeFmtNames = new String[] {
    		LangUtil.translate("不显示时间"),
    		"10:25:45.339",
    		LangUtil.format("10:25:45(%s)", LangUtil.translate("默认")),
    		"10:25",
    		"25:45.339",
    		"25:45",
    		"45.339",
    		"45",
	};
    int timeFormatIndex = 2;
	/**
	 * Supplies the current trail settings that are copied into the extras for
	 * MapScriptTrackEndActivity; it must be non-null when trackLineIcon is tapped.
	 */
    VcMscTrackAnimatePlay trackAnimPlay = new VcMscTrackAnimatePlay();
	/**
	 * Comes from the bAdd extra and is false when the key is absent.
	 */
	boolean animateFlag;
	/**
	 * Int from the idObj extra, 0 when the key is absent.
	 */
	int overlapLimitId;
    
    int mvObjId,objectId;
    long mvObjSrvId,objectSrvId;
    /**
     * Despite the name, this holds the local object id of the start sign, while animTimeA holds
     * its server id, as written by showStartPoint.
     */
    int animFlagA;
	long animTimeA;
	int animObjId;
	long animObjSrvId;
	int anim2ObjId;
	long anim2ObjSrvId;
    /**
     * This pair does the same for the end sign: the local id goes here and the server id goes in
     * animTimeB, as written by showEndPoint.
     */
    int animFlagB;
	long animTimeB;
	
	/**
	 * 0 means no voice request is pending; 1, 2 or 3 record which request started the current one.
	 * Set in applyTextAudio and cleared on completion or failure.
	 */
	int audioState;
    /**
     * Id of the text being voiced; a retry must derive the same id from the current text or the
     * request is abandoned.
     */
    long audioId;
    // Selected attachment ids
    long attachSrvId;

	// Fields that onCreate binds and updateFieldVisibility reads, which no part declares.
	boolean updatingText;
	String[] styleNames;
	boolean simpleMode;
	int trackEditMode;
	int trackFollowSubType;
	int textPopPosition1;
	int textPopPosition2;
	int imagePosition;
	int timeTextType;
	int timeTextPosition;
	int videoPosition;
	String[] positionNames;
	int styleIndex;
	String[] kindNames;
	int kindIndex;
	String[] trackEditModeNames;
	int scaleIndex;
	String[] orderNames;
	int orderIndex;
	String[] layerNames;
	int layerIndex;
	LinearLayout layoutBase;
	LinearLayout rowBase;
	LinearLayout layoutHeader;
	LinearLayout rowHideObj;
	LinearLayout rowIconSize;
	LinearLayout rowRotate;
	LinearLayout rowCenter;
	LinearLayout rowTextAnim;
	LinearLayout rowTextAnimSecond;
	LinearLayout rowMap;
	LinearLayout rowMapSecond;
	LinearLayout rowMapThird;
	LinearLayout rowDetail;
	LinearLayout eighthExtra;
	LinearLayout rowAttaSecond;
	LinearLayout rowMove;
	LinearLayout rowLoopFourth;
	LinearLayout rowLoopFifth;
	LinearLayout rowRepeat;
	LinearLayout rowRepeatSecond;
	LinearLayout rowRepeatThird;
	LinearLayout rowHighlight;
	LinearLayout rowHighlightSecond;
	LinearLayout rowHighlightThird;
	LinearLayout rowHighlightFourth;
	LinearLayout rowHighlightFifth;
	LinearLayout rowHighlightSixth;
	LinearLayout rowHighlightSeventh;
	LinearLayout rowHighlightEighth;
	LinearLayout rowHighlightNinth;
	LinearLayout rowPicSel2;
	LinearLayout rowRepeatFifth;
	LinearLayout rowRepeatSixth;
	LinearLayout rowMapFourth;
	LinearLayout rowMapFifth;
	LinearLayout rowMapSixth;
	LinearLayout rowMapSeventh;
	LinearLayout rowMapEighth;
	LinearLayout rowMapNinth;
	LinearLayout rowAtta;
	LinearLayout rowAttaThird;
	LinearLayout rowAttaFourth;
	LinearLayout rowAttaFifth;
	LinearLayout rowAttaSixth;
	LinearLayout rowAttaSeventh;
	LinearLayout rowAttaImage;
	TextView animCmdLabel;
	TextView commandLabel;
	TextView overlayTypeSubLabel;
	TextView imgSourceLabel;
	TextView nameLabel;
	TextView attaNameLabel;
	TextView captionLabel;
	TextView thirdLatLabel;
	TextView thirdLngLabel;
	TextView secondLngLabel;
	TextView secondLatLabel;
	TextView thirdAnimDurationLabel;
	TextView thirdAnimPauseLabel;
	TextView subLabel;
	TextView secondAnimDurationLabel;
	TextView secondAnimPauseLabel;
	TextView secondAlphaChangeLabel;
	TextView twentyFirstCaption;
	TextView twentySecondCaption;
	TextView eleventhHint;
	CheckBox optionCheck;
	CheckBox secondOptionCheck;
	CheckBox thirdOptionCheck;
	Button nameButton;
	Button resetButton;
	Button firstPickButton;
	Button secondPickButton;
	Button thirdPickButton;
	Button fourthPickButton;
	Button verticalAlignButton;
	Button alignOptButton;
	Button fifthPickButton;
	Button sixthPickButton;
	Button seventhPickButton;
	Button secondRepeatButton;
	ImageView firstImage;
	ImageView secondImage;
	ImageView thirdImage;
	ImageView fourthImage;
	ImageView fifthImage;
	TextView firstValueLabel;
	TextView secondValueLabel;
	TextView thirdValueLabel;
	TextView fourthValueLabel;
	TextView fifthValueLabel;
	TextView sixthValueLabel;
	TextView seventhValueLabel;
	TextView eighthValueLabel;
	TextView ninthValueLabel;
	TextView iconNameLabel;
	boolean stateFlag;
	int state;


	long aniAttaId,audioAttaId, attaVideoAttaId, imageAttachId, imgMarkSrvId;
	
    long defaultAttachId = 0;
    
    int stateH;
	/**
	 * Holds the long under lCmdStartMsec, with -1 marking that the key was missing. If no bundle
	 * exists at all it keeps the field default 0, so -1 and 0 signal two different absent cases.
	 */
    long durationMs = -1L;
    
    boolean flagB;
    boolean flagC = true;
    
	/**
	 * Must be declared before audioHelper, since field initializers run in order and the timer is
	 * built with this listener.
	 */
	Timer2.TimerListener audioCallback = (timer) -> {
        onAudioRequestFailed();
    };
    Timer2 audioHelper = new Timer2(audioCallback);
    LinearLayout layoutMapMap;
    Button popAltTypeButton;
    EditText firstInput;
    LinearLayout layoutPercent;
	/**
	 * The EditText fields in these declarations are bound in onCreate. Some of them are tied to
	 * each other through the text watchers attached at the end of onCreate.
	 */
	EditText latEdit;
    EditText mvLatEdit2;
    LinearLayout layoutCircleInfo;
    EditText altEdit;
    LinearLayout layoutTarget;
    EditText attaVideoLngEdit;
    LinearLayout layoutText;
    EditText attaVideoLatEdit;
    EditText popAltEdit;
    EditText distanceEdit;
    EditText eighthInput;
    EditText ninthInput;
    EditText durationEdit2;
    EditText delayEdit;
    EditText startTrackEdit;
    Button buttonStartTime;
    EditText endTrackEdit;
    Button buttonEndTime;
    EditText nineteenthInput;
    Button attachButton;
    EditText opacityMaxEdit;
    Button dateFormatButton;
    EditText defaultEdit1;
    Button alignButton;
    EditText defaultEdit2;
    EditText opacityEdit2;
    Button beginTimeButton;
    EditText defaultEdit3;
    EditText opacityMaxEdit2;
    CheckBox enabledCheck;
    Button endTimeButton;
    EditText angleEdit;
    EditText animDurationEdit;
    EditText animSegEdit;
    EditText animDurationEdit2;
    CheckBox mvRealLlCheck;
    EditText animKeepEdit;
    CheckBox endRealLlCheck;
    CheckBox popRealLlCheck;
    EditText stayMsecEdit;
    TextView attachLabel;
    TextView attachValueLabel;
    EditText stayMsecEdit2;
    EditText tagDurationEdit2;
    CheckBox popPreviewCheck;
    EditText periodEdit3;
    LinearLayout mainRow;
    ImageView iconImage;
    EditText delayEditText3;
    LinearLayout extraRow;
    EditText treeSkipEdit;
    LinearLayout statRow;
    LinearLayout layoutTrack;
    EditText startMsecEdit;
    EditText runMsecEdit;
    EditText jumpMsecEdit;
    EditText comEditText;
    LinearLayout layoutMV;
    TextView objectLabel;
    LinearLayout layoutMvLl;
    TextView startSignLabel;
    EditText percentEdit1;
    LinearLayout layoutMvAlt;
    LinearLayout layoutHideObj;
    EditText percentEdit2;
    LinearLayout layoutMap2;
    EditText percentEdit3;
    /**
     * Holds a native command buffer; a nonzero value means an existing command is being edited,
     * and zero means a new one is being created.
     */
    long editCmdBuf;
    LinearLayout layoutMap2Anim;
    EditText popEndAlphaEdit;
    /**
     * This array runs parallel to mapModeIds: entry 0 is the translated unchanged label with id 0,
     * and then come the maps whose names are not empty.
     */
    String[] mapModeNames;
    TextView endSignLabel;
    EditText popStartXEdit;
	/**
	 * Maps the selection index mapTypeIndex to the value stored in iMapType. When this gives 0 and
	 * the 3D mode lookup also gives 0, the switch-map save is refused.
	 */
	int[] mapModeIds;
    EditText popStartYEdit;
    LinearLayout layoutTrackAnim;
    EditText popEndXEdit2;
    LinearLayout layoutSeg;
    EditText lngEdit3;
    EditText popEndYEdit2;
    LinearLayout layoutDelay;
    LinearLayout layoutAttach;
    Button viewAltTypeButton;
    EditText latEdit3;
    int popAltTypeIndex;
    int viewAltTypeIndex;
	/**
	 * The LinearLayout, Button, TextView, ImageView and CheckBox fields below are the screen's
	 * controls; updateCmdView toggles each row by its own condition, so adding a row means adding
	 * a matching setVisibility line there.
	 */
	LinearLayout mvLlDetailRow6;
	LinearLayout timeTextRow7;
	LinearLayout imageRow3;
	Button rangeStartButton;
	LinearLayout mvLlDetailRow1;
	LinearLayout timeTextRow8;
	LinearLayout imageCustomPosRow;
	Button modeButton;
	LinearLayout mvLlDetailRow2;
	LinearLayout timeTextOtherRow1;
	LinearLayout videoRow8;
	Button actionButton;
	LinearLayout mvLlDetailRow4;
	LinearLayout timeTextOtherRow2;
	LinearLayout videoCustomPosRow;
	LinearLayout videoDetailRow2;
	LinearLayout timeTextRow9;
	LinearLayout videoRow2;
	LinearLayout videoDetailRow1;
	LinearLayout timeTextRow10;
	LinearLayout videoRow5;
	Button trackLoopButton;
	LinearLayout videoDetailRow3;
	LinearLayout timeTextRow11;
	LinearLayout videoRow6;
	Button trackPlayModeButton;
	LinearLayout videoMainRow;
	LinearLayout timeTextCustomPosRow;
	LinearLayout videoRow7;
	Button effectButton;
	LinearLayout audioRow3;
	LinearLayout timeTextRow12;
	Button levelButton1;
	LinearLayout trackRow1;
	LinearLayout timeTextType1Row1;
	Button levelButton2;
	LinearLayout trackRow2;
	LinearLayout timeTextType1Row2;
	Button trackFollowSubButton;
	LinearLayout trackPlayRow;
	LinearLayout audioRow1;
	Button styleButton;
	LinearLayout trackLoopOneRow;
	LinearLayout audioRow2;
	RelativeLayout imageOptionLayout;
	Button trackFollowButton;
	LinearLayout trackRow3;
	LinearLayout videoRow3;
	TextView trackStartTimeLabel;
	Button startTimeButton;
	LinearLayout trackRow4;
	LinearLayout videoRow4;
	TextView trackEndTimeLabel;
	LinearLayout trackRow5;
	LinearLayout videoRow1;
	Button kindButton;
	EditText trackParamEdit;
	LinearLayout trackRow6;
	LinearLayout switchMapRow1;
	Button trackEditModeButton;
	LinearLayout trackRow7;
	LinearLayout switchMapRow2;
	Button textPopPositionButton1;
	LinearLayout trackRow8;
	LinearLayout textPopRow9;
	Button textPopPositionButton2;
	LinearLayout trackLoopTwoRow1;
	LinearLayout textPopRow10;
	LinearLayout trackLoopTwoRow2;
	LinearLayout textPopCustomPosRow1;
	LinearLayout trackOptionRow1;
	LinearLayout textPopCustomPosRow2;
	LinearLayout trackOptionRow3;
	LinearLayout textPopRow4;
	LinearLayout trackOptionRow2;
	LinearLayout textPopRow5;
	LinearLayout trackOptionRow4;
	LinearLayout textPopRow6;
	CheckBox trackOptionCheck;
	Button timeTextPositionButton;
	LinearLayout trackOptionRow5;
	LinearLayout mapAnimCustomRow;
	Button scaleButton;
	LinearLayout trackFollowRow1;
	LinearLayout mapAnimRow1;
	LinearLayout trackFollowRow2;
	LinearLayout mapAnimRow2;
	Button orderButton;
	LinearLayout trackFollowRow3;
	LinearLayout mapAnimRow3;
	Button layerButton;
	LinearLayout textPopRow7;
	ImageView objectPickImage;
	LinearLayout textPopRow8;
	LinearLayout textPopRow11;
	ImageView objectLocateImage;
	LinearLayout trackFollowSubUncheckedRow;
	LinearLayout textPopRow12;
	LinearLayout trackFollowSubRow1;
	LinearLayout textPopRow13;
	LinearLayout trackFollowSubRow2;
	LinearLayout textPopRow14;
	EditText valueEdit;
	LinearLayout mvLlMainRow;
	LinearLayout trackFollowSubRow3;
	LinearLayout textPopRow15;
	CheckBox trackFollowCheck;
	LinearLayout trackFollowSubRow4;
	LinearLayout textPopRow16;
	CheckBox imageOptionCheck;
	LinearLayout hideObjRow;
	LinearLayout trackFollowSubRow5;
	LinearLayout mapAnimRow4;
	LinearLayout loopRotateRow1;
	LinearLayout trackFollowSubRow6;
	LinearLayout mapAnimRow5;
	LinearLayout loopRotateRow2;
	LinearLayout trackFollowSubRow7;
	LinearLayout emptyOrLoopRow;
	LinearLayout objectNameRow;
	LinearLayout trackFollowSubType2Row;
	LinearLayout mvLlExtraRow;
	LinearLayout textPopDetailRow1;
	LinearLayout trackFollowCheckedRow;
	TextView objectNameLabel;
	Button typeButton;
	TextView mvLlTip;
	LinearLayout textPopDetailRow2;
	LinearLayout trackFollowType2Row;
	LinearLayout paramRow;
	TextView videoAttachNameLabel;
	TextView trackTip;
	LinearLayout mvLlDetailRow3;
	LinearLayout trackFollowRow4;
	LinearLayout imageModeRow1;
	Button textPopModeButton;
	TextView textPopTip;
	LinearLayout textPopDetailRow3;
	LinearLayout imageRow6;
	Button textPopMode2Button;
	TextView mapAnimTip;
	LinearLayout textPopRow1;
	LinearLayout imageModeRow3;
	LinearLayout imageRow1;
	Button videoModeButton;
	TextView map2AnimTip;
	LinearLayout textPopRow2;
	LinearLayout timeTextRow1;
	LinearLayout imageRow4;
	Button imageModeButton;
	TextView mediaTip;
	/**
	 * Unlike the other name arrays, this one is not final; updateCmdView indexes it with
	 * scaleIndex, so any array assigned here must be long enough for that index.
	 */
	String[] scaleNames;
	LinearLayout textPopRow3;
	LinearLayout timeTextRow2;
	LinearLayout imageRow5;
	Button imagePositionButton;
	TextView videoTip;
	LinearLayout mvLlDetailRow5;
	LinearLayout timeTextRow3;
	LinearLayout imageRow7;
	Button videoPositionButton;
	TextView hideObjTip;
	LinearLayout textPopExtraRow;
	LinearLayout timeTextRow4;
	LinearLayout imageRow8;
	Button mapAnimStartButton;
	TextView loopRotateTip;
	LinearLayout mvLlDetailRow8;
	LinearLayout timeTextRow5;
	LinearLayout imageModeRow2;
	Button mapAnimEndButton;
	LinearLayout mvLlDetailRow7;
	LinearLayout timeTextRow6;
	LinearLayout imageRow2;
	Button rangeEndButton;
	/**
	 * Start and end times are kept as ints and only turned into text by TimeUtil.formatTime in
	 * updateCmdView, with the same pattern for both.
	 */
	int startTime;
	int endTime;
	String[] typeNames;
	/**
	 * Used only to pick the type button caption; nothing here derives it from cmdType or the
	 * reverse, so changing one leaves the other as it was.
	 */
	int typeIndex;
	String[] modeNames;
	int modeIndex;
	String[] actionNames;
	int actionIndex;
	String[] mapAnimStartNames;
	int mapAnimStartType;
	String[] mapAnimEndNames;
	int mapAnimEndType;
	String[] imageModeNames;
	int imageMode;
	String[] videoModeNames;
	int videoMode;
	String[] textPopModeNames;
	int textPopMode;
	/**
	 * Shares textPopModeNames with textPopMode, so both indices must stay within that one array's
	 * length.
	 */
	int textPopMode2;
	String[] rangeNames;
	/**
	 * rangeStartIndex and rangeEndIndex both index rangeNames.
	 */
	int rangeStartIndex;
	int rangeEndIndex;
	String[] trackLoopNames;
	int trackLoopType;
	String[] trackPlayModeNames;
	int trackPlayMode;
	String[] effectNames;
	int effectIndex;
	String[] levelNames;
	/**
	 * levelIndex1 and levelIndex2 both index levelNames, one for each level button.
	 */
	int levelIndex1;
	int levelIndex2;
	String[] trackFollowNames;
	int trackFollowType;
	/**
	 * Indexed by trackFollowSubType when the sub-follow button caption is set.
	 */
	String[] trackFollowSubNames;
	EditText firstValue;
	EditText attaVideoAlphaEdit;
	EditText attaVideoYPercentEdit2;
	EditText attaVideoScaleEdit;
	LinearLayout rowAttaVideo;
	EditText popStartAlignXEdit;
	EditText eighthValue;
	EditText ninthValue;
	EditText popEndAlignYEdit;
	EditText eleventhValue;
	EditText iconNameEdit;
	EditText imgAlignYPercentEdit;
	EditText eyeToViewEdit;
	EditText angleXEdit;
	EditText angleZEdit;
	EditText editRotate;
	EditText rotateSpeedEdit;
	EditText textFontScaleEdit;
	/**
	 * Bound in onCreate, but onCreate registers no check-change listener for it, so toggling it
	 * does not reach onCheckedChanged from the wiring done here.
	 */
	CheckBox audioCheck;
	CheckBox speedCheck;
	EditText popEndXEdit;
	/**
	 * One of the check boxes wired to onCheckedChanged in onCreate.
	 */
	CheckBox checkBoxLoop;
	EditText popEndYEdit;
	CheckBox flagCheck3;
	EditText commentEdit;
	CheckBox trackGoCheck;
	EditText textAlignYEdit;
	EditText textScreenXEdit;
	CheckBox attaRealLlCheck;
	EditText textScreenYEdit;
	EditText textShowStartSecEdit;
	CheckBox popEdgeCheck;
	EditText textShowEndSecEdit;
	CheckBox popLineCheck;
	CheckBox checkToggleDetail;
	CheckBox cbOption;
	CheckBox picRotateFollowCheck;
	EditText imgKeepMsecEdit;
	CheckBox imgLineCheck;
	EditText imgAlphaStartEdit;
	CheckBox statusCheck;
	EditText imgAlphaEndEdit;
	CheckBox translateModeCheck;
	EditText imgScaleStartEdit;
	EditText imgScaleEndEdit;
	EditText imgPopupXEdit;
	EditText imgPopupYEdit;
	LinearLayout optionPanel;
	/**
	 * Handle returned by JNIOCommon.GetDstCmd for the last command that passed every check. It is
	 * written to the database and returned under "lpDstCmd".
	 */
	long dstCmdId;
	/**
	 * Becomes true only after a command is built; a save that fails any check leaves it unchanged.
	 */
	boolean cmdSaved;
	EditText commentEdit2;
	/**
	 * Local ids for the hide command, with hideObjCount as their count. This pair and the
	 * server-id pair below are checked separately, so either pair alone is enough to save.
	 */
	int[] hideObjIdList;
	int hideObjCount;
	/**
	 * The server ids are used only when hideObjSrvCount equals hideObjCount, so that index i means
	 * the same object in both arrays.
	 */
	long[] hideObjSrvIdList;
	int hideObjSrvCount;
	/**
	 * showObjectLabel falls back to this id whenever it is passed 0.
	 */
	int rotateMarkId;
	long rotateMarkSrvId;
	/**
	 * Indexed by bgColorIndex; the chosen entry is shifted into the top byte of the text-popup
	 * background colour.
	 */
	int animShapeType;
	int popLayerTypeIndex;
	int sltTypeIndex;
	int showLineIndex;
	int popMarkId;
	long popMarkSrvId;
	int videoObjId;
	long videoObjSrvId;
	/**
	 * Type of the last saved command, returned under "iDstCmd" next to the handle.
	 */
	int savedCmdType;
	/**
	 * The view fields below are package-private with no initializer, so each stays null until
	 * assigned. Several share a caption and differ only by a numeric suffix.
	 */
	TextView viewDistanceLabel;
	TextView startOffsetLabel;
	TextView azimuthLabel;
	TextView endOffsetLabel;
	TextView tiltLabel;
	TextView fontColorLabel;
	TextView levelLabel;
	TextView bgColorLabel;
	Button dubButton;
	TextView animDurationLabel4;
	TextView startAlignLabel;
	Button timeAdjustButton;
	TextView animPauseLabel4;
	TextView endAlignLabel;
	TextView trackRangeLabel;
	TextView commentLabel;
	TextView trackPlayTypeLabel;
	TextView trackPlayDistLabel;
	TextView overlayTypeLabel3;
	TextView showTrailLabel;
	TextView animDurationLabel6;
	TextView playedAlphaLabel;
	TextView voicePlayTimeLabel;
	TextView unplayedAlphaLabel;
	TextView animDurationLabel7;
	TextView animImageTypeLabel;
	TextView videoPlayTimeLabel;
	TextView scaleLabel;
	TextView alphaLabel;
	TextView showTypeLabel;
	TextView viewDistanceLabel2;
	TextView alignLabel3;
	TextView dateFormatLabel;
	TextView tiltLabel2;
	TextView offsetLabel2;
	TextView timeFormatLabel;
	TextView azimuthLabel2;
	TextView mapTypeLabel;
	TextView fontScaleLabel;
	TextView viewPosLabel;
	TextView mode3dLabel;
	/**
	 * The only EditText among these fields. Because initTexts sets its text, it starts out holding
	 * the formatted multiplier string rather than being empty.
	 */
	EditText multiplierEdit;
	TextView fontAlphaLabel2;
	TextView viewRotSensitivityLabel;
	TextView opTypeLabel;
	TextView bgAlphaLabel2;
	TextView imageStartAngleLabel;
	TextView aroundDirLabel;
	TextView bgColorLabel3;
	TextView textContentLabel2;
	TextView speedLabel;
	TextView startTimeLabel;
	TextView imageTextLabel;
	CheckBox playVoiceCheck;
	TextView endTimeLabel;
	TextView fontAlphaLabel;
	CheckBox loopPlayCheck;
	TextView animDurationLabel5;
	TextView fontColorLabel2;
	CheckBox viewFollowTrackCheck;
	TextView animPauseLabel5;
	TextView bgAlphaLabel;
	CheckBox showUnplayedDistCheck;
	TextView screenPosLabel;
	TextView textMarginLabel;
	CheckBox showPlayedDistCheck;
	TextView countdownStartLabel;
	TextView fontSizeLabel;
	TextView countdownEndLabel;
	TextView rotAngleLabel;
	TextView fontColorLabel3;
	TextView bgColorLabel2;
	TextView alignLabel2;
	CheckBox showBorderCheck;
	CheckBox showCenterLineCheck;
	/**
	 * firstRowLayout, secondRowLayout and thirdRowLayout are the only container fields, and
	 * initTexts writes no text to them.
	 */
	LinearLayout firstRowLayout;
	TextView altitudeHeightLabel;
	TextView textPosLabel;
	CheckBox showByCharCheck;
	LinearLayout secondRowLayout;
	TextView titleLabel;
	TextView animAngleLabel;
	CheckBox voiceBroadcastCheck;
	TextView okLabel;
	TextView animPeriodLabel;
	CheckBox showOnPauseCheck;
	LinearLayout thirdRowLayout;
	TextView animDurationLabel;
	CheckBox imageRotateWithTrackCheck;
	TextView cmdStartTimeLabel;
	TextView animPauseLabel;
	CheckBox showTagLineCheck;
	TextView cmdExecTimeLabel;
	TextView animPeriodLabel3;
	CheckBox notExecCheck;
	TextView jumpTimeLabel;
	TextView animDurationLabel3;
	TextView textContentLabel;
	TextView animPauseLabel3;
	TextView overlayTypeLabel;
	TextView overlayTypeLabel2;
	TextView objNameLabel;
	TextView imageSourceLabel;
	TextView alignLabel;
	Button snapshotButton;
	TextView selectedItemLabel;
	TextView shapeAnimLabel;
	TextView animPeriodLabel2;
	TextView lineAnimLabel;
	TextView animDurationLabel2;
	TextView lngLabel;
	TextView animPauseLabel2;
	/**
	 * Filled from the long extra under lpCmdArgv. It stays 0 when the bundle is missing or lacks
	 * that key, because getLong without a default returns 0.
	 */
	long mapScriptId;
	TextView latLabel;
	TextView alphaChangeLabel2;
	TextView lngLabel2;
	TextView scaleChangeLabel;
	TextView latLabel2;
	TextView offsetLabel;
	TextView altitudeLabel;
	TextView lngLabel3;
	TextView fontSizeChangeLabel;
	TextView latLabel3;
	TextView alphaChangeLabel;
    // Colors held by the color buttons
    int colorSlot1, colorSlot2, colorSlot3, colorSlot4, colorSlot5, colorSlot6, colorSlot7;
    LinearLayout intervalRowLayout;
    LinearLayout firstExtra;
    CheckBox checkBoxOptionToggle;
    CheckBox checkBoxExtraToggle;
    ImageButton btnColorSlot1;
    ImageButton btnColorSlot2;
    ImageButton btnColorSlot3;
    ImageButton btnColorSlot4;
    ImageButton btnColorSlot5;
    ImageButton btnColorSlot6;
    ImageButton btnColorSlot7;
    LinearLayout layoutTrackOpt;
    LinearLayout extraRow2;
    View audioView1;
    View audioView2;
    LinearLayout layoutAttaRow2;
    LinearLayout layoutDuration;
    LinearLayout layoutRotate;
    LinearLayout fifthExtra;
    LinearLayout layoutMapRow;
    LinearLayout animPanel;
    LinearLayout attachRow;
    LinearLayout endRow;
	LinearLayout		layoutCmdType;
	LinearLayout		layoutTrackRange;
	Button			altTypeButton;
	LinearLayout		layoutTrackTime;
	Button			levelButton;
	Button			bgColorButton;
	EditText		viewAltEdit;
	LinearLayout		layoutTrackPlayType;
	Button			ssmlButton;
	Button			audioTestButton;
	LinearLayout		layoutTrackTail;
	Button			trackRangeButton;
	LinearLayout		layoutLevel;
	LinearLayout		layoutTrackAlpha;
	Button			trackPlayTypeButton;
	LinearLayout		layoutBgColor;
	Button			trackTailButton;
	LinearLayout		layoutShapeAnim;
	Button			playedAlphaButton;
	Button			unplayedAlphaButton;
	Button			picTextButton;
	Button			textPosButton;
	Button animPicTypeButton; // 动画图片类型
	Button			trackStartTimeButton;
	Button			trackEndTimeButton;
	Button			viewPosButton;
	Button			rotateSensitivityButton;
	Button			startAlignButton;
	Button			endAlignButton;
	Button			displayTypeButton;
	Button			timeFormatButton;
	LinearLayout		layoutLineAnim;
	CheckBox loopCheck;
	Button			timeAlignButton;
	CheckBox autoPlayCheck;
	Button			mapTypeButton;
	Button			dimModeButton;
	Button			operationButton;
	Button			aroundDirButton;
	ImageView clearObjImage;
	ImageView objSelectImage;
	TextView		animPicText;
	ImageView viewCheckImage;
	ImageView signObjImage;
	ImageView animPicImage;
	LinearLayout		layoutOverlay;
	TextView		titleText;
	LinearLayout		layoutObject;
    ImageView attachImage;
    ImageView trackLineIcon;
	LinearLayout		layoutView3D;
	LinearLayout		layoutAnimPicType;
	LinearLayout		layoutAltitude;
	EditText		popTextEdit;
	Button			cmdTypeButton;
	TextView  mvObjText;
	Button			currentViewButton;
	TextView trackObjText;
	TextView	signObjText;
	LinearLayout		layoutPicText;
	Button			overlayTypeButton;
	TextView mapAnimObjText;
	LinearLayout		layoutPicSelect;
	Button			imgOverlayTypeButton;
	TextView textPopObjText;
	LinearLayout		layoutTextPos;
	Button			videoOverlayTypeButton;
	TextView map2AnimObjText;
	Button			picSourceButton;
	TextView videoObjText;
	String[]		mapTypeNames;
	Button			textAlignButton;
	TextView        hideObjText;
	LinearLayout		layoutViewPoint;
	Button			picAlignButton;
	TextView        rotateObjText;
	LinearLayout		layoutAlign;
	Button			shapeAnimButton;
	TextView  attaObjText;
	LinearLayout		layoutTimeFormat;
	Button			lineAnimButton;
	LinearLayout		layoutMapType;
	/**
	 * For hide commands these ids become MapObjSelActivity.presetSelIds when the selector opens,
	 * but only if no preset is already pending there.
	 */
	int[]			hideObjIds;
	int				editIndex;
	int levelIndex;
	String[] shapeAnimNames;
	String[] lineAnimNames;
	String[] picSourceNames;
	int picSourceIndex;
	String[] videoOverlayTypeNames;
	String[] overlayTypeNames;
	int overlayType;
	int viewHeightIndex;
	String[] trackPlayTypeNames;
	int trackPlayType;
	String[] trackTailNames;
	int trackTailType;
	int playedAlpha;
	int unplayedAlpha;
	String [] picTextNames;
	int picTextIndex;
	String [] textPosNames;
	int textPosIndex;
	String [] sensitivityNames;
	String[] viewPosNames;
	int viewPosIndex;
	int startAlign;
	int endAlign;
	int textAlign;
	int picAlign;
	int timeAlign;
	String[] dimModeNames;
	int operationIndex;
	String[] displayTypeNames;
	int displayType;
	String [] timeFormatNames;
	int				startObjId;
	long				startObjSrvId;
	int				endObjId;
	long				endObjSrvId;
	/**
	 * Toggled by viewCheckImage and forced false when the current map view is captured; its value
	 * feeds updateFieldVisibility.
	 */
	boolean			viewChecked;
	/**
	 * View references start as null and get their values only in onCreate, after setContentView.
	 * If loadExtras rejects the launch they stay null for the life of the instance, so any later
	 * call on one of them raises a NullPointerException.
	 */
	LinearLayout rowTextAnimThird;
	LinearLayout firstHolder;
	TextView firstCaption;
	TextView thirdHint;
	/**
	 * Registered for clicks in onCreate, like every Button declared here, so a tap on it reaches
	 * this class's onClick.
	 */
	Button moveButton;
	LinearLayout layoutDetail;
	LinearLayout rowTimeText;
	TextView secondCaption;
	TextView fourthHint;
	Button eighthPickButton;
	LinearLayout layoutResult;
	LinearLayout rowTimeTextSecond;
	LinearLayout attachRowLayout;
	TextView thirdCaption;
	TextView pauseLabel;
	LinearLayout firstPanel;
	LinearLayout fourthHolder;
	TextView fourthCaption;
	EditText attaVideoYPercentEdit;
	LinearLayout rowMoveOffset;
	LinearLayout fifthHolder;
	LinearLayout eighthPanel;
	TextView fifthCaption;
	TextView firstHint;
	LinearLayout rowMoveOffsetSecond;
	LinearLayout rowTimeTextThird;
	LinearLayout ninthPanel;
	TextView sixthCaption;
	TextView secondHint;
	Button firstOptionButton;
	LinearLayout fourthPanel;
	LinearLayout rowTimeTextFourth;
	LinearLayout rowTrackPoint;
	TextView seventhCaption;
	TextView sixteenthCaption;
	Button secondOptionButton;
	LinearLayout fifthPanel;
	LinearLayout eighthHolder;
	TextView eighthCaption;
	TextView seventeenthCaption;
	Button thirdOptionButton;
	LinearLayout rowVideo;
	LinearLayout ninthHolder;
	RelativeLayout ninthLayout;
	TextView ninthCaption;
	TextView ninthHint;
	Button fourthOptionButton;
	LinearLayout rowMoveSecond;
	LinearLayout rowTimeTextFifth;
	RelativeLayout tenthLayout;
	TextView tenthCaption;
	TextView twelfthHint;
	Button fifthOptionButton;
	LinearLayout eleventhHolder;
	RelativeLayout eleventhLayout;
	TextView eleventhCaption;
	TextView thirteenthHint;
	Button sixthOptionButton;
	LinearLayout attachLayout;
	LinearLayout rowTrackLine;
	RelativeLayout twelfthLayout;
	TextView twelfthCaption;
	TextView fourteenthHint;
	Button seventhOptionButton;
	LinearLayout rowTrack;
	LinearLayout rowTrackEleventh;
	RelativeLayout thirteenthLayout;
	TextView thirteenthCaption;
	TextView fifteenthHint;
	LinearLayout eleventhPanel;
	LinearLayout fourteenthHolder;
	RelativeLayout fourteenthLayout;
	TextView fourteenthCaption;
	TextView sixteenthSummary;
	/**
	 * Set to false on every onCreate, so each new instance, including one rebuilt after a
	 * configuration change, starts with this flag cleared.
	 */
	boolean fourteenthFlag;
	LinearLayout rowTrackSecond;
	LinearLayout fifteenthHolder;
	RelativeLayout fifteenthLayout;
	TextView fifteenthCaption;
	TextView seventeenthSummary;
	/**
	 * Cleared in onCreate together with fourteenthFlag. The two are reset side by side but kept as
	 * separate values.
	 */
	boolean fifteenthFlag;
	LinearLayout rowTrackThird;
	LinearLayout rowImageAnim;
	TextView eighteenthCaption;
	TextView sixteenthHint;
	TextView eighteenthSummary;
	Button eighthOptionButton;
	LinearLayout fourteenthPanel;
	LinearLayout rowTrackTenth;
	TextView nineteenthCaption;
	TextView seventeenthHint;
	TextView nineteenthSummary;
	Button ninthOptionButton;
	LinearLayout fifteenthPanel;
	LinearLayout eighteenthHolder;
	TextView twentiethCaption;
	TextView eighteenthHint;
	TextView twentyFirstSummary;
	Button alignStartButton;
	LinearLayout rowTrackFourth;
	LinearLayout nineteenthHolder;
	TextView twentyThirdCaption;
	TextView nineteenthHint;
	TextView twentySecondSummary;
	Button alignEndButton;
	LinearLayout rowTrackFifth;
	LinearLayout rowTrackEighth;
	TextView twentyFourthCaption;
	TextView twentiethHint;
	TextView twentyThirdSummary;
	LinearLayout eighteenthPanel;
	LinearLayout rowTrackNinth;
	TextView secondAlignLabel;
	TextView twentyFirstHint;
	TextView delayLabel;
	LinearLayout nineteenthPanel;
	LinearLayout rowLoopTenth;
	TextView tenthHint;
	TextView twentySecondHint;
	TextView secondDelayLabel;
	LinearLayout rowTrackSixth;
	LinearLayout rowLoopSeventh;
	TextView twentyFifthCaption;
	TextView twentyThirdHint;
	LinearLayout rowTrackSeventh;
	LinearLayout rowLoopEighth;
	TextView twentySixthCaption;
	TextView twentyFourthHint;
	LinearLayout rowLoop;
	LinearLayout rowLoopNinth;
	TextView twentySeventhCaption;
	TextView twentyFifthHint;
	Button alignTopButton;
	LinearLayout rowLoopSecond;
	LinearLayout rowLoopSixth;
	TextView twentySixthHint;
	CheckBox flagCheck;
	Button buttonLoopCount;
	EditText animCycleEdit;
	LinearLayout rowLoopThird;
	LinearLayout rowRepeatFourth;
	TextView twentySeventhHint;
	Button repeatButton;
	LinearLayout headRow, bottomPanel;
	TextView cmdLabel, attachNameLabel, tagNameLabel, tourObjLabel, targetObjLabel, overlapObjLabel, markObjLabel, objListLabel;
	int scriptCmdIndex;
	TextView cmdTypeText, eighthHint;
	LinearLayout reverseRowLayout;
	LinearLayout hideRowLayout;
	LinearLayout hideObjLayout;
	LinearLayout trackOptionLayout;
	LinearLayout audioRowLayout;
	EditText attaStartMsecEdit, attaEndMsecEdit, attaDurationEdit;
	EditText cycleTotalEdit, cycleCountEdit, cycleIntervalEdit, popupDurationEdit;

	EditText eighteenthValue, nineteenthValue, attaEndMsecEdit2;
	Button tourViewButton;
	LinearLayout secondAttachRowLayout;
	LinearLayout infoRowLayout;
	LinearLayout rotateRowLayout;
	LinearLayout tourObjRowLayout;
	LinearLayout targetObjRowLayout;
	LinearLayout picturePanel;
	LinearLayout mapAnimRowLayout;
	LinearLayout extraRowLayout;
	int animFlag;
	/**
	 * Set to true only while showAttachment writes the three cycle fields together.
	 */
	boolean ignoreTextChange;
    
	
    /**
     * Runs when audioHelper fires. It stops the timer so it does not repeat, shows the failure
     * alert only for user-started requests (states 1 and 2), then clears the pending request and
     * re-enables both buttons and the text field.
     */
    private void onAudioRequestFailed() {
        audioHelper.stop();
        if (audioState == 1 || audioState == 2) {
            oFun.showAlert(this, null,
                    LangUtil.translate("获取播报语音失败, 有可能是语法不规范或者网络异常"));
        }
        audioState = 0;
        audioId = 0L;
        audioPlayBtn1.setEnabled(true);
        audioPlayBtn2.setEnabled(true);
        commandEdit.setEnabled(true);
    }
    
	
	/**
	 * States 1 and 2 start a new request, while 0 and 3 act only on one already pending; state 0
	 * returns at once if none is. Values outside 0 to 3 are ignored after the timer is stopped.
	 */
	private void applyTextAudio(int state) {
        // Any earlier wait is cancelled first, so at most one timeout is pending at a time.
        audioHelper.stop();

        if (!(state == 0 || state == 1 || state == 2 || state == 3)) {
            return;
        }
        if (state == 0 && audioState == 0) {
            return;
        }

    	String text = UiHelper.getEditTextText(commandEdit);
    	
        // Only user requests 1 and 2 get the empty-text tip, but every empty case clears the
        // pending state.
        if(text.isEmpty()) {
            if (state == 1 || state == 2) {
                oFun.showTip(this, LangUtil.translate("文本内容不能为空"));
            }
            audioState = 0;
            audioId = 0L;
            audioPlayBtn1.setEnabled(true);
            audioPlayBtn2.setEnabled(true);
            commandEdit.setEnabled(true);
            return;
        }
        
        // Voice-over applies only to the text pop-up command; other command types just reset.
        if (cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
            audioState = 0;
            audioId = 0L;
            audioPlayBtn1.setEnabled(true);
            audioPlayBtn2.setEnabled(true);
            commandEdit.setEnabled(true);
            return;
        }

        // Locks the text while the request runs so the id computed below keeps matching it;
        // audioPlayBtn1 is left enabled.
        audioPlayBtn2.setEnabled(false);
        commandEdit.setEnabled(false);
        byte[] textBytes = ByteUtil.utf8Bytes(text);
        long audioId_ = JNIOMapSrv.MakeTextAudioId(textBytes);
        // New requests record their state and id; for state 0 or 3 the id stored by the earlier
        // request is kept for the comparison below.
        if (state > 0) {
        	audioState = state;
            audioId = audioId_;
        }
        // A mismatch means the text no longer matches the pending request, for example because it
        // changed between request and retry, so the request is dropped without an alert.
        if (audioId_ != audioId) {
            audioState = 0;
            audioId = 0L;
            audioPlayBtn1.setEnabled(true);
            audioPlayBtn2.setEnabled(true);
            commandEdit.setEnabled(true);
            return;
        }

        int playMs = 0;
        // playMs stays 0 when the native SSML check fails; the state is cleared but execution
        // continues into the timeout branch.
        if (JNIOMapSrv.VerifySSMLStringLen(false, null, null)) {
            playMs = JNIOMapSrv.GetTextAudioPlayMs(ByteUtil.utf8Bytes(JNIOMapSrv.GetSSMLString(false)));
        } else {
        	audioState = 0;
            audioId = 0L;
            audioPlayBtn1.setEnabled(true);
            audioPlayBtn2.setEnabled(true);
            commandEdit.setEnabled(true);
        }
        JNIOMapSrv.GetTextAudioPlayMs(textBytes);
        if (playMs <= 0) {
            // audio not ready yet: the timer reports the failure if nothing arrives in time
            final long defaultMs = 2500;
            // Delay and period are both 2500 ms, but onAudioRequestFailed stops the timer on its
            // first firing, so the failure is reported once; a later applyTextAudio call also
            // stops it first.
            audioHelper.start(defaultMs, defaultMs);
            return;
        }

        String msgS = null;
        // Only state 2 adjusts timings; the other states just show the length on the dub button.
        if (audioState == 2) {
            long duration_s1_ = JNIOCommon.hatoll(UiHelper.getEditTextText(durationEdit));
            long duration_s2_ = JNIOCommon.hatoll(UiHelper.getEditTextText(pauseEdit));
            // With the keep box checked, the duration is set to the speech length, the frame field
            // to that length and the period to one cycle. For example, playMs 3200 with duration
            // 2000 gives duration and frame of 3200 ms, and the alert names 3200, 2000 and 3200.
            if (keepDurationCheck.isChecked()) {
                if (duration_s1_ != playMs) {
                    msgS = LangUtil.fillPlaceholders(LangUtil.translate("根据语音播报时长[%1 ms], 将动画持续时间从[%2 ms]调整到[%3 ms]"),
                            playMs ,
                            duration_s1_ ,
                            (long) playMs );
                    UiHelper.setTextIfChanged(durationEdit, LangUtil.format("%d ms", (long) playMs));
                    UiHelper.setTextIfChanged(frameEdit, LangUtil.format("%d ms", (long) playMs));
                    UiHelper.setTextIfChanged(periodEdit2,
                            LangUtil.fillPlaceholders(LangUtil.translateWithArg("周期", "%1 次"), 1));
                } else {
                    msgS = LangUtil.fillPlaceholders(LangUtil.translate("当前动画持续时间[%1 ms]等于语音播报时长[%2 ms], 不需要进行调整"),
                            duration_s1_ ,
                            playMs );
                    UiHelper.setTextIfChanged(frameEdit, LangUtil.format("%d ms", playMs));
                    UiHelper.setTextIfChanged(periodEdit2,
                            LangUtil.fillPlaceholders(LangUtil.translateWithArg("周期", "%1 次"), 1));
                }
            } else if (duration_s1_ + duration_s2_ < playMs) {
                msgS = LangUtil.fillPlaceholders(LangUtil.translate("根据语音播报时长[%1 ms], 将动画停留时间从[%2 ms]调整到[%3 ms]"),
                        playMs ,
                        duration_s2_ ,
                        playMs - duration_s1_);
                UiHelper.setTextIfChanged(pauseEdit, LangUtil.format("%d ms", playMs - duration_s1_));
            } else {
                msgS = LangUtil.fillPlaceholders(LangUtil.translate("当前动画总时长[%1 ms]大于或者等于语音播报时长[%2 ms], 不需要进行调整"),
                        duration_s1_ + duration_s2_ ,
                        playMs );
            }
        }
        // The button label shows the measured length in ms for every state that reaches here.
        UiHelper.setTextIfChanged(audioPlayBtn1,
                        LangUtil.format("%s[%d ms]", LangUtil.translate("配音"), playMs));

        // Success also clears the pending request, so a later call with state 0 returns at once
        // and one with state 3 fails the id check.
        audioId = 0L;
        audioState = 0;
        audioPlayBtn1.setEnabled(true);
        audioPlayBtn2.setEnabled(true);
        commandEdit.setEnabled(true);

        // The alert is shown only after the controls are re-enabled; msgS is set only in the state
        // 2 branch.
        if (msgS != null && !msgS.isEmpty()) {
            oFun.showAlert(this, null, msgS);
        }
    }

    /**
     * Order matters here: defaults are written first, then the stored settings of the other
     * command types, then the edited command, and last the object labels, so later values
     * overwrite earlier ones. setTextIfChanged writes a view only when its text differs.
     */
    private void setDefaultTexts() {
        UiHelper.setTextIfChanged(startMsecEdit, "10000 ms");
        UiHelper.setTextIfChanged(runMsecEdit, "20000 ms");
        UiHelper.setTextIfChanged(jumpMsecEdit, "5000 ms");
        UiHelper.setTextIfChanged(distanceEdit, "0 m");
        UiHelper.setTextIfChanged(firstInput, "0.000000");
        UiHelper.setTextIfChanged(latEdit, "0.000000");
        UiHelper.setTextIfChanged(altEdit, "0.000000");
        UiHelper.setTextIfChanged(eighthInput, "0 °");
        UiHelper.setTextIfChanged(ninthInput, "0 °");
        UiHelper.setTextIfChanged(durationEdit2, "10000 ms");
        UiHelper.setTextIfChanged(delayEdit, "0 ms");
        UiHelper.setTextIfChanged(startTrackEdit, StringRes.translate("轨迹起点"));
        UiHelper.setTextIfChanged(endTrackEdit, StringRes.translate("轨迹终点"));
        UiHelper.setTextIfChanged(lngEdit3, "0.000000");
        UiHelper.setTextIfChanged(latEdit3, "0.000000");
        UiHelper.setTextIfChanged(popAltEdit, "0 m");
        UiHelper.setTextIfChanged(frameEdit, "10000 ms");
        // The period field starts at one cycle, made by filling the translated template with the
        // value 1.0.
        UiHelper.setTextIfChanged(periodEdit2, StringRes.fillPlaceholders(StringRes.translateWithArg("周期", "%1 次"), 1.0));
        UiHelper.setTextIfChanged(stayMsecEdit, "10000 ms");
        UiHelper.setTextIfChanged(stayMsecEdit2, "10000 ms");
        UiHelper.setTextIfChanged(tagDurationEdit2, "10000 ms");
        UiHelper.setTextIfChanged(periodEdit3, StringRes.fillPlaceholders(StringRes.translateWithArg("周期", "%1 次"), 1.0));
        UiHelper.setTextIfChanged(delayEditText3, "10000 ms");
        UiHelper.setTextIfChanged(treeSkipEdit, "5000 ms");
        UiHelper.setTextIfChanged(percentEdit1, "100");
        UiHelper.setTextIfChanged(percentEdit2, "100");
        UiHelper.setTextIfChanged(percentEdit3, "80");
        UiHelper.setTextIfChanged(popEndAlphaEdit, "0");
        UiHelper.setTextIfChanged(popStartXEdit, "0");
        UiHelper.setTextIfChanged(popStartYEdit, "0");
        UiHelper.setTextIfChanged(popEndXEdit2, "0");
        UiHelper.setTextIfChanged(popEndYEdit2, "0");
        UiHelper.setTextIfChanged(angleEdit, "0 °");
        UiHelper.setTextIfChanged(animDurationEdit, "10000 ms");
        UiHelper.setTextIfChanged(animSegEdit, StringRes.fillPlaceholders(StringRes.translateWithArg("周期", "%1 次"), 1.0));
        UiHelper.setTextIfChanged(animDurationEdit2, "10000 ms");
        UiHelper.setTextIfChanged(animKeepEdit, "0 ms");
        UiHelper.setTextIfChanged(mvLatEdit2, StringRes.format("%d %%(%s)", 0, StringRes.translate("不透明")));
        UiHelper.setTextIfChanged(opacityEdit2, StringRes.format("%d %%(%s)", 0, StringRes.translate("不透明")));
        UiHelper.setTextIfChanged(opacityMaxEdit2, StringRes.format("%d %%(%s)", 100, StringRes.translate("完全透明")));
        UiHelper.setTextIfChanged(nineteenthInput, StringRes.format("%d %%(%s)", 0, StringRes.translate("不透明")));
        UiHelper.setTextIfChanged(opacityMaxEdit, StringRes.format("%d %%(%s)", 100, StringRes.translate("完全透明")));
        UiHelper.setTextIfChanged(defaultEdit1, StringRes.format("0(%s)", StringRes.translate("默认")));
        UiHelper.setTextIfChanged(defaultEdit2, StringRes.format("0(%s)", StringRes.translate("默认")));
        UiHelper.setTextIfChanged(defaultEdit3, StringRes.format("0(%s)", StringRes.translate("默认")));
        UiHelper.setTextIfChanged(attachLabel, StringRes.format("<%s>", StringRes.translate("无")));
        // The four date buttons show the current time fields in the yyyy-mm-dd hh:mi:ss pattern
        // that DateUtil takes.
        UiHelper.setTextIfChanged(beginTimeButton, DateUtil.formatDateTime(animStartTime, "yyyy-mm-dd hh:mi:ss"));
        UiHelper.setTextIfChanged(endTimeButton, DateUtil.formatDateTime(animEndTime, "yyyy-mm-dd hh:mi:ss"));
        UiHelper.setTextIfChanged(buttonStartTime, DateUtil.formatDateTime(trackStartTime, "yyyy-mm-dd hh:mi:ss"));
        UiHelper.setTextIfChanged(buttonEndTime, DateUtil.formatDateTime(trackEndTime, "yyyy-mm-dd hh:mi:ss"));
        // Each index must lie inside its names array, or these lookups throw
        // ArrayIndexOutOfBoundsException.
        UiHelper.setTextIfChanged(attachButton, attachNames[attachIndex]);
        UiHelper.setTextIfChanged(dateFormatButton, dateFormatNames[dateFormatIndex]);
        UiHelper.setTextIfChanged(alignButton, textTimeFmtNames[timeFormatIndex]);
        {
            // This block rebuilds the map mode choices from the map id list: for example, ids [3,
            // 5] where only 5 has a name give names [unchanged, name5] and ids [0, 5].
            ArrayList<Integer> al = oFun.getMapIdList();
            ArrayList<Integer> modeList = new ArrayList<>();
            ArrayList<String> nameList = new ArrayList<>();
            modeList.add(0);
            nameList.add(StringRes.translate("不变"));
            for (int i = 0; i < al.size(); i++) {
                String name = DateUtil.getMapNameById(al.get(i));
                // Skipping a map here also skips its id, so the two arrays keep the same length
                // and order.
                if (name.isEmpty()) continue;
                modeList.add(al.get(i));
                nameList.add(name);
            }
            mapModeNames = nameList.toArray(new String[0]);
            mapModeIds = oFun.toIntArray(modeList.toArray(new Integer[0]));
        }
        // Indexed by the map level itself, 0 to MAX_LEVEL.
        levelNames = new String[JNIODef.MAX_LEVEL + 1];
        for (int i = 0; i < levelNames.length; i++) levelNames[i] = String.valueOf(i);
        // Load the stored settings of every other command type
        for (int cmdCode : cmdCodes) {
            // The MAP2 animate type is never loaded from storage in this loop.
            if (cmdCode != JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
                long loadedBuf = JNIOMapSrv.DbLoadMapScriptCmd(cmdCode);
                // A zero buffer means nothing is stored for that code. The type held in cmdType at
                // this point is skipped, so an edited command is shown only from its own buffer
                // further down.
                if (loadedBuf != 0L && cmdType != cmdCode) {
                    showScriptCmd(loadedBuf, cmdCode);
                }
            }
        }
        // Runs after the stored buffers are shown and before the edited command is shown, so the
        // checkbox begins checked.
        statusCheck.setChecked(true);
        if (editCmdBuf != 0L) {
            showScriptCmd(editCmdBuf, cmdType);
            cmdIndex = indexOfCmdId(cmdType);
            // The command text is cleared in every case except one: editing a text animate pop
            // command while animateFlag is false, where the field is left as it is.
            if (animateFlag || cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
                if (!animateFlag && cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                    // Only a track animate play command that is being edited outside animate mode
                    // gets its play settings read out of the edited buffer.
                    trackAnimPlay = JNIOCommon.GetMscTrackAnimatePlay(editCmdBuf);
                }
                UiHelper.setTextIfChanged(comEditText, "");
            }
        } else {
            // For a new command, cmdIndex is taken from the requested type.
            cmdIndex = indexOfCmdId(cmdType);
            cmdType = cmdCodes[cmdIndex];
            UiHelper.setTextIfChanged(comEditText, "");
        }
        // For example, durationMs 2500 shows as "2500 ms" in the start field.
        if (durationMs >= 0L) {
            UiHelper.setTextIfChanged(startMsecEdit, StringRes.format("%d ms", durationMs));
        }
        // Passing 0 as the first argument makes each show method redisplay the ids already saved
        // in the fields instead of storing new ones.
        showStartPoint(0, 0, 0L);
        showTourObject(0, 0, 0L);
        showObject(0, 0, 0L);
        showAttachment(0, 0L);
        showOverlapObject(0, 0, 0L);
        showTargetObject(0, 0, 0L);
        showAttachment(0, 0L, 0L, -1);
        showEndPoint(0, 0, 0L);
        showObjectList(0, null, 0, null, 0);
        showObjectLabel(0, 0, 0);
        OmCmdCallback.SetCmdCallback(680, true, 0, this);
        // A text pop command with audio play checked (the box that shows the dub buttons) reads
        // its speech length for the dub button as soon as the screen is filled.
        if (cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && checkToggleDetail.isChecked()) {
            applyTextAudio(3);
        }
    }

    /**
     * Copies a 3D view into the view inputs: distances are shown in metres and angles in degrees,
     * both with six decimals, and coordinates go through formatLatLngNumber.
     */
    private void showView3D(VcMapObj3DViewDouble view) {
        UiHelper.setTextIfChanged(distanceEdit, StringRes.format("%.6f m", view.dEyeToView));
        UiHelper.setTextIfChanged(firstInput, DateUtil.formatLatLngNumber(view.dViewLng, 0));
        UiHelper.setTextIfChanged(latEdit, DateUtil.formatLatLngNumber(view.dViewLat, 0));
        UiHelper.setTextIfChanged(altEdit, StringRes.format("%.6f m", view.dAlt));
        UiHelper.setTextIfChanged(eighthInput, StringRes.format("%.6f °", view.dRotateX));
        UiHelper.setTextIfChanged(ninthInput, StringRes.format("%.6f °", view.dRotateZ));
        // Two altitude type values share one name, by integer division: bAltType 4 or 5 gives
        // index 2. The result must be a valid index into altTypeNames.
        heightIndex = view.bAltType / 2;
        {
            UiHelper.setTextIfChanged(seventhPickButton, altTypeNames[heightIndex]);
        }
        // The real lat/lng box is checked when bRealLl is 0, so the box shows the inverse of the
        // stored flag.
        mvRealLlCheck.setChecked(view.bRealLl == 0);
    }

    /**
     * With objType 0, the saved start sign ids are redisplayed. With objType 1, a newly picked
     * sign is shown, and if it is found its ids are saved and its position and altitude are copied
     * into the pop inputs. An empty selection shows the none placeholder.
     */
    void showStartPoint(int objType, int objId, long objSrvId) {
        if (objType == 0) {
            objId = animFlagA;
            objSrvId = animTimeA;
        }
        // When both ids are zero, the selection is cleared without touching the native tree or its
        // lock.
        if (objId == 0 && objSrvId == 0) {
            UiHelper.setTextIfChanged(startSignLabel, StringRes.format("<%s>", StringRes.translate("无")));
            if (objType == 1) {
                animFlagA = objId;
                animTimeA = objSrvId;
            }
            return;
        }
        VcObjItem objItem;
        JNIOMapSrv.LockObj(true);
        // The server id is tried first, and the local id is used only if that lookup finds
        // nothing.
        objItem = objSrvId != 0 ? JNIOMapSrv.GetObjItemFromTreeBySrvId(objSrvId, false, false) : null;
        if (objItem == null && objId != 0) {
            objItem = JNIOMapSrv.GetObjItemFromTree(objId, false);
        }
        VcMapSign mapSign = objItem != null ? (VcMapSign) JNIOMapSrv.GetObjMapBufSign(objItem.lpObjBuf, objItem.iType) : null;
        // The item counts only if it is of type 7, has an object buffer and yields a sign; any
        // other result falls through to the not-found path.
        if (objItem != null && objItem.iType == 7 &&
                objItem.lpObjBuf != 0 && mapSign != null) {
            String str = DataUtils.bytesToString(mapSign.strName);
            UiHelper.setTextIfChanged(startSignLabel, str);
            if (objType == 1) {
                animFlagA = objId;
                animTimeA = objSrvId;
                UiHelper.setTextIfChanged(lngEdit3, DateUtil.formatLatLngNumber(mapSign.mp.lng, 0));
                UiHelper.setTextIfChanged(latEdit3, DateUtil.formatLatLngNumber(mapSign.mp.lat, 0));
                popRealLlCheck.setChecked(mapSign.bRealLl == 0);
                // Uses the same halving rule as showView3D, and its result indexes altTypeNames
                // for the pop altitude button.
                viewHeightIndex = mapSign.mov3d.bAltType / 2;
                {
                    UiHelper.setTextIfChanged(eighthPickButton, altTypeNames[viewHeightIndex]);
                }
                double dAlt = JNIOMapSrv.GetMov3dCStringAlt(mapSign.mov3d);
                UiHelper.setTextIfChanged(popAltEdit, StringRes.format("%.6f m", dAlt));
            }
            // The lock is released before returning on success, as it is on the fall-through path
            // below.
            JNIOMapSrv.UnLockObj(true);
            return;
        }
        JNIOMapSrv.UnLockObj(true);
        // On refresh, the label shows a not-found placeholder; on a new pick, a message is shown
        // instead, and the saved ids stay as they were.
        if (objType == 0) {
            UiHelper.setTextIfChanged(startSignLabel, StringRes.format("<%s>", StringRes.translate("标签不存在")));
        }
        if (objType == 1) {
            oFun.showMessage(this, StringRes.format("<%s>", StringRes.translate("标签不存在")));
        }
    }

    /**
     * Shows the attachment selection for aniIdType 2 (attachment name) and 3 (model name). For
     * type 1, op 1 takes the icon of the picked mark as the sign picture. Any other type returns
     * before anything is written. op 0 redisplays the saved id, and op 1 shows a new id.
     */
    void showAttachment(int op, long attaId) {
        // For type 1, a picked mark's icon becomes the sign picture; a redisplay changes nothing.
        if (aniIdType == 1) {
            VcMapSign sign = op == 1 ? JNIOMapSrv.GetObjMapSign((int) attaId, false) : null;
            if (sign != null && sign.pic != null) {
                signPic = sign.pic;
                refreshSignPic();
            }
            return;
        }
        String typeName;
        long savedId;
        switch (aniIdType) {
            case 2:
                typeName = StringRes.translate("附件名称");
                savedId = attachSrvId;
                break;
            case 3:
                typeName = StringRes.translate("模型名称");
                savedId = aniAttaId;
                break;
            default:
                return;
        }
        UiHelper.setTextIfChanged(attachNameLabel, typeName);
        // On refresh, the id comes from attachSrvId for type 2 or from aniAttaId for type 3.
        if (op == 0) attaId = savedId;
        if (attaId == 0) {
            UiHelper.setTextIfChanged(attachValueLabel, StringRes.format("<%s>", StringRes.translate("无")));
            return;
        }
        // For type 2, the attachment record is looked up by id, and its full name is built from
        // the name and the extension type name. On op 1 the id is saved only when the lookup
        // succeeds.
        if (aniIdType == 2) {
            VcMapSignAttachment attachment = JNIOMapSrv.DbGetMapSaInfo(attaId, true);
            if (attachment != null) {
                String name = DataUtils.bytesToString(JNIOCommon.GetFullExtName(attachment.strName, attachment.strExtTypeName));
                UiHelper.setTextIfChanged(attachValueLabel, name);
                if (op == 1) {
                    attachSrvId = attaId;
                }
            } else {
                if (op == 0) {
                    UiHelper.setTextIfChanged(attachValueLabel, StringRes.format("<%s>", StringRes.translate("附件不存在")));
                }
                if (op == 1) {
                    oFun.showMessage(this, StringRes.translate("附件不存在"));
                }
            }
        }
    }

    /**
     * Shows the target object. Only items of type 30 or 8 are accepted, and they are labelled as
     * name[type name]. op 0 redisplays the saved objectId and objectSrvId, and op 1 stores a new
     * pick only when it is found or both of its ids are zero.
     */
    void showObject(int op, int objId, long objSrvId) {
        if (op == 0) {
            objId = this.objectId;
            objSrvId = this.objectSrvId;
        }
        if (objId == 0 && objSrvId == 0) {
            UiHelper.setTextIfChanged(objectLabel, StringRes.format("<%s>", StringRes.translate("无")));
            if (op == 1) {
                this.objectId = objId;
                this.objectSrvId = objSrvId;
            }
            return;
        }
        VcObjItem objItem;
        JNIOMapSrv.LockObj(true);
        // Uses the same lookup order as the sign methods: server id first, then local id.
        objItem = objSrvId != 0 ? JNIOMapSrv.GetObjItemFromTreeBySrvId(objSrvId, false, false) : null;
        if (objItem == null && objId != 0) {
            objItem = JNIOMapSrv.GetObjItemFromTree(objId, false);
        }
        if (objItem != null && (objItem.iType == 30 ||
                objItem.iType == 8)) {
            String name = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(objItem.lpThis, 0));
            String type = DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(objItem.iType));
            String str = StringRes.format("%s[%s]", name, type);
            UiHelper.setTextIfChanged(objectLabel, str);
            if (op == 1) {
                this.objectId = objId;
                this.objectSrvId = objSrvId;
            }
            JNIOMapSrv.UnLockObj(true);
            return;
        }
        JNIOMapSrv.UnLockObj(true);
        if (op == 0) {
            UiHelper.setTextIfChanged(objectLabel, StringRes.format("<%s>", StringRes.translate("对象不存在")));
        }
        if (op == 1) {
            oFun.showMessage(MapScriptCmdActivity.this, StringRes.translate("对象不存在"));
        }
    }

    /**
     * Works like showStartPoint but for the end sign. A found sign updates endSignLabel, and on op
     * 1 its ids go into animFlagB and animTimeB, its coordinates fill the video lng/lat inputs,
     * and its real lat/lng flag sets endRealLlCheck. No altitude is copied.
     */
    void showEndPoint(int op, int objId, long objSrvId) {
        if (op == 0) {
            objId = this.animFlagB;
            objSrvId = this.animTimeB;
        }
        if (objId == 0 && objSrvId == 0) {
            UiHelper.setTextIfChanged(endSignLabel, StringRes.format("<%s>", StringRes.translate("无")));
            if (op == 1) {
                this.animFlagB = objId;
                this.animTimeB = objSrvId;
            }
            return;
        }
        VcObjItem objItem;
        JNIOMapSrv.LockObj(true);
        objItem = objSrvId != 0 ? JNIOMapSrv.GetObjItemFromTreeBySrvId(objSrvId, false, false) : null;
        if (objItem == null && objId != 0) {
            objItem = JNIOMapSrv.GetObjItemFromTree(objId, false);
        }
        // The cast assumes GetObjMapBufSign returns a VcMapSign for this item; the type 7 check
        // comes after the cast.
        VcMapSign mapSign = objItem != null ? (VcMapSign) JNIOMapSrv.GetObjMapBufSign(objItem.lpObjBuf, objItem.iType) : null;
        if (objItem != null && objItem.iType == 7 &&
                objItem.lpObjBuf != 0 && mapSign != null) {
            String str = DataUtils.bytesToString(mapSign.strName);
            UiHelper.setTextIfChanged(endSignLabel, str);
            if (op == 1) {
                this.animFlagB = objId;
                this.animTimeB = objSrvId;
                UiHelper.setTextIfChanged(attaVideoLngEdit, DateUtil.formatLatLngNumber(mapSign.mp.lng, 0));
                UiHelper.setTextIfChanged(attaVideoLatEdit, DateUtil.formatLatLngNumber(mapSign.mp.lat, 0));
                endRealLlCheck.setChecked(mapSign.bRealLl == 0);
            }
            JNIOMapSrv.UnLockObj(true);
            return;
        }
        JNIOMapSrv.UnLockObj(true);
        // A failed lookup leaves animFlagB and animTimeB unchanged.
        if (op == 0) {
            UiHelper.setTextIfChanged(endSignLabel, StringRes.format("<%s>", StringRes.translate("标签不存在")));
        }
        if (op == 1) {
            oFun.showMessage(this, StringRes.format("<%s>", StringRes.translate("标签不存在")));
        }
    }

    /**
     * The view inputs for MV_LL and the pop inputs for TEXT_ANIMATE_POP can be edited only while
     * no object is bound to them. Other command types are left untouched.
     */
    public void updateEnabledState() {
        if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
            // For example, after a move object is picked, mvObjId or mvObjSrvId becomes nonzero
            // and these inputs are disabled.
            boolean isEnabled = mvObjId == 0 && mvObjSrvId == 0;
            latEdit.setEnabled(isEnabled);
            firstInput.setEnabled(isEnabled);
            latEdit.setEnabled(isEnabled);
            // The altitude input also needs an altitude type index other than 0.
            altEdit.setEnabled(heightIndex != 0 && isEnabled);
            mvRealLlCheck.setEnabled(isEnabled);
            distanceEdit.setEnabled(isEnabled);
            eighthInput.setEnabled(isEnabled);
            ninthInput.setEnabled(isEnabled);
            seventhPickButton.setEnabled(isEnabled);
        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
            // The pop position can be edited only while the start sign ids in animFlagA and
            // animTimeA are both zero, because showStartPoint fills these inputs from the bound
            // sign.
            boolean isEnabled = animFlagA == 0 && animTimeA == 0;
            latEdit3.setEnabled(isEnabled);
            lngEdit3.setEnabled(isEnabled);
            popAltEdit.setEnabled(viewHeightIndex != 0 && isEnabled);
            popRealLlCheck.setEnabled(isEnabled);
            eighthPickButton.setEnabled(isEnabled);
        }
    }

	// Shows the rows that belong to the current command type and refreshes the option texts.
	public void updateFieldVisibility() {
		// The locals copy fields before a comparison and do not change the result; type ==
		// mvLlType is the same test as cmdType == MAP_SCRIPT_CMD_MV_LL used elsewhere.
		LinearLayout mainRow = mvLlMainRow;
		int type = this.cmdType;
		int mvLlType = JNIODef.MAP_SCRIPT_CMD_MV_LL;
		// 8 matches View.GONE and 0 matches View.VISIBLE, the two values passed to setVisibility
		// throughout this method; this local is only used for the locate icon further down.
		int gone = 8;
		ViewUtil.setVisibility(mainRow, type == mvLlType ? 0 : 8);
		// The extra row follows the same condition as the main row, so both appear or vanish
		// together.
		ViewUtil.setVisibility(mvLlExtraRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL ? 0 : 8);
		ViewUtil.setVisibility(hideObjRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ ? 0 : 8);
		ViewUtil.setVisibility(loopRotateRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE ? 0 : 8);
		ViewUtil.setVisibility(loopRotateRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE ? 0 : 8);
		LinearLayout nameRow = this.objectNameRow;
		int typeForNameRow = this.cmdType;
		// The name row is shown for every type except EMPTY, TIME_TEXT and SWITCH_MAP; the next
		// block may still hide it.
		ViewUtil.setVisibility(nameRow, typeForNameRow != JNIODef.MAP_SCRIPT_CMD_EMPTY && typeForNameRow != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT
				&& typeForNameRow != JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP ? 0 : 8);
		int typeForHide = this.cmdType;
		if (typeForHide == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && attachMode == 1
				|| typeForHide == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && popLayerTypeIndex == 1
				|| typeForHide == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && attaVideoLayerType == 1) {
			ViewUtil.setVisibility(this.objectNameRow, 8);
		}
		// Each tip is shown only for its own command type, with its condition written as "not this
		// type, then hide".
		ViewUtil.setVisibility(mvLlTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MV_LL ? 8 : 0);
		ViewUtil.setVisibility(trackTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(textPopTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(mapAnimTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(map2AnimTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE ? 8 : 0);
		TextView mediaTipView = this.mediaTip;
		int typeForMedia = this.cmdType;
		// One tip serves two types, so it is visible for both audio and image commands.
		ViewUtil.setVisibility(mediaTipView, typeForMedia != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO && typeForMedia != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(videoTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(hideObjTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ ? 8 : 0);
		ViewUtil.setVisibility(loopRotateTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE ? 8 : 0);
		// The MV_LL detail rows need the MV_LL type and simpleMode to be false; in simple mode
		// only the main and extra rows remain.
		ViewUtil.setVisibility(mvLlDetailRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow4, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		// The video detail rows need three things at once: the video type, a attaVideoLayerType other than
		// 1, and simpleMode false. With attaVideoLayerType 1, only videoMainRow and the video rows below
		// stay visible.
		ViewUtil.setVisibility(videoDetailRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && attaVideoLayerType != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(videoDetailRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && attaVideoLayerType != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(videoDetailRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && attaVideoLayerType != 1 && !simpleMode ? 0 : 8);
		// The main video row ignores attaVideoLayerType and simpleMode and follows only the type.
		ViewUtil.setVisibility(videoMainRow, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(textPopRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		// These mirror the video detail rows, using popLayerTypeIndex in place of attaVideoLayerType.
		ViewUtil.setVisibility(textPopDetailRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && popLayerTypeIndex != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(textPopDetailRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && popLayerTypeIndex != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(textPopDetailRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && popLayerTypeIndex != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow5, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow6, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(this.mvLlDetailRow7, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow8, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		// The extra text-pop row depends on simpleMode but not on popLayerTypeIndex, unlike the three
		// detail rows above.
		ViewUtil.setVisibility(textPopExtraRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(trackRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		if (this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
			// The edit field is enabled unless eyeAngleSensitivity equals 6; for other command types
			// this line is skipped and the field keeps its previous enabled state.
			ViewUtil.setEnabled(trackParamEdit, eyeAngleSensitivity != 6);
		}
		// Flags that hide track rows depending on the play mode and the loop type
		int hideLoopOneRow;
		int hideLoopTwoRows;
		int isSchedule;
		// Example: aniSpeedType 0 and sltTypeIndex 1 give hideLoopOneRow 0, hideLoopTwoRows 1
		// and isSchedule 0, so trackPlayRow and trackLoopOneRow show and the two-row pair hides.
		// With sltTypeIndex 2 the pair shows and the single row hides. Any other loop type hides
		// all three.
		if (aniSpeedType != 2) {
			int loopType = sltTypeIndex;
			hideLoopOneRow = loopType != 1 ? 1 : 0;
			if (loopType != 2) {
				hideLoopTwoRows = 1;
			} else {
				hideLoopTwoRows = 0;
			}
			isSchedule = 0;
		} else {
			// With aniSpeedType 2, sltTypeIndex is ignored: the single loop row and trackPlayRow
			// hide, and the two-row pair always shows.
			hideLoopOneRow = 1;
			isSchedule = 1;
			hideLoopTwoRows = 0;
		}
		ViewUtil.setVisibility(trackPlayRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && isSchedule == 0 ? 0 : 8);
		ViewUtil.setVisibility(trackLoopOneRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && hideLoopOneRow == 0 ? 0 : 8);
		ViewUtil.setVisibility(trackLoopTwoRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && hideLoopTwoRows == 0 ? 0 : 8);
		ViewUtil.setVisibility(trackLoopTwoRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && hideLoopTwoRows == 0 ? 0 : 8);
		// The five option rows read the checkbox state at the moment this runs, so they only
		// follow a change of the box once this method is called again.
		ViewUtil.setVisibility(trackOptionRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && checkBoxLoop.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(trackOptionRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && checkBoxLoop.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(trackOptionRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && checkBoxLoop.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(trackOptionRow4, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && checkBoxLoop.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(trackOptionRow5, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && checkBoxLoop.isChecked() ? 0 : 8);
		// The follow rows require aniIdType to be non-zero; when it is 0, every follow and
		// sub-follow row in the block below is hidden as well, since each condition repeats that
		// test.
		ViewUtil.setVisibility(trackFollowRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 ? 0 : 8);
		// Shown only when the follow type and sub type are both non-zero and optionCheck is
		// unchecked; trackFollowCheckedRow below needs the opposite check state, so at most one of
		// the two appears.
		ViewUtil.setVisibility(trackFollowSubUncheckedRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex != 0 && !optionCheck.isChecked() ? 0 : 8);
		// Requires imageTextIndex to be exactly 2, while the seven sub rows below accept any
		// non-zero sub type.
		ViewUtil.setVisibility(trackFollowSubType2Row, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex == 2 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow4, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow5, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow6, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow7, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && imageTextIndex != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowCheckedRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 && optionCheck.isChecked() ? 0 : 8);
		// This row tests aniIdType == 2 directly, which already implies the non-zero
		// condition the other follow rows use.
		ViewUtil.setVisibility(trackFollowType2Row, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType == 2 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowRow4, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && aniIdType != 0 ? 0 : 8);
		// Track rows 3 to 8 follow the command type alone, like rows 1 and 2.
		ViewUtil.setVisibility(trackRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		// The custom row appears when either end of the map animation uses type 4. For example,
		// start 4 with end 0 shows it, and start 0 with end 0 hides it.
		ViewUtil.setVisibility(mapAnimCustomRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE && (animShapeType == 4 || animLineType == 4) ? 0 : 8);
		ViewUtil.setVisibility(mapAnimRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(mapAnimRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(mapAnimRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(textPopRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow9, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow10, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		// Each custom-position row is shown only when its own position index equals 9, so the two
		// text-pop position buttons control their custom rows independently.
		ViewUtil.setVisibility(textPopCustomPosRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && alignStartIndex == 9 ? 0 : 8);
		ViewUtil.setVisibility(textPopCustomPosRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && alignEndIndex == 9 ? 0 : 8);
		// The image custom-position row follows the same index-9 rule, using alignIndex2.
		ViewUtil.setVisibility(imageCustomPosRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && alignIndex2 == 9 ? 0 : 8);
		ViewUtil.setVisibility(textPopRow11, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow12, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow13, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(this.textPopRow14, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(this.textPopRow15, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow16, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		// The "other" rows need timeTextType other than 1, and the type-1 rows further down need
		// it to be exactly 1, so a time-text command always shows exactly one of the two pairs.
		ViewUtil.setVisibility(timeTextOtherRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextType != 1 ? 0 : 8);
		ViewUtil.setVisibility(timeTextOtherRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextType != 1 ? 0 : 8);
		ViewUtil.setVisibility(timeTextRow9, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow10, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow11, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		// The time-text custom-position row uses the same index-9 rule as the other position
		// buttons.
		ViewUtil.setVisibility(timeTextCustomPosRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && alignTopIndex == 9 ? 0 : 8);
		ViewUtil.setVisibility(timeTextRow12, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextType1Row1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextType == 1 ? 0 : 8);
		ViewUtil.setVisibility(timeTextType1Row2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextType == 1 ? 0 : 8);
		ViewUtil.setVisibility(mapAnimRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(mapAnimRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		// The three image mode rows hide when attachMode is 0; the plain image rows follow the type
		// alone.
		ViewUtil.setVisibility(imageModeRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && attachMode != 0 ? 0 : 8);
		ViewUtil.setVisibility(imageRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageModeRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && attachMode != 0 ? 0 : 8);
		ViewUtil.setVisibility(this.imageRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageModeRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && attachMode != 0 ? 0 : 8);
		// Like the track options, this layout depends on a checkbox read at call time.
		ViewUtil.setVisibility(imageOptionLayout, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && secondOptionCheck.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(audioRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ? 8 : 0);
		ViewUtil.setVisibility(audioRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ? 8 : 0);
		ViewUtil.setVisibility(audioRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ? 8 : 0);
		ViewUtil.setVisibility(videoRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		// The video custom-position row uses the same index-9 rule, with alignOptIndex.
		ViewUtil.setVisibility(videoCustomPosRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && alignOptIndex == 9 ? 0 : 8);
		LinearLayout emptyRow = this.emptyOrLoopRow;
		int typeForEmptyRow = this.cmdType;
		// Shown for EMPTY and 3D_LOOP_ROTATE only, whereas paramRow on the next line is hidden for
		// EMPTY only.
		ViewUtil.setVisibility(emptyRow, typeForEmptyRow != JNIODef.MAP_SCRIPT_CMD_EMPTY && typeForEmptyRow != JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE ? 8 : 0);
		ViewUtil.setVisibility(paramRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_EMPTY ? 8 : 0);
		ViewUtil.setVisibility(switchMapRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP ? 8 : 0);
		ViewUtil.setVisibility(switchMapRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP ? 8 : 0);
		ImageView pickImage = this.objectPickImage;
		int typeForPickImage = this.cmdType;
		// The pick icon and the locate icon below use the same three types; one test is written as
		// a negated AND and the other as an OR, so both give the same result.
		ViewUtil.setVisibility(pickImage, typeForPickImage != JNIODef.MAP_SCRIPT_CMD_MV_LL && typeForPickImage != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP
				&& typeForPickImage != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ImageView locateImage = this.objectLocateImage;
		int typeForLocateImage = this.cmdType;
		ViewUtil.setVisibility(locateImage, typeForLocateImage == JNIODef.MAP_SCRIPT_CMD_MV_LL || typeForLocateImage == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP
				|| typeForLocateImage == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 0 : gone);
		// Chooses the name label per type through nested branches: MV_LL and MAP_ANIMATE share one
		// key, TEXT_ANIMATE_POP and ATTA_VIDEO share another, and ATTA_AUDIO and ATTA_IMG share a
		// third. Any type matched by no branch leaves the label text as it was. Each key goes
		// through LangUtil.translate before display.
		int typeForLabel = this.cmdType;
		if (typeForLabel != JNIODef.MAP_SCRIPT_CMD_MV_LL && typeForLabel != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
			if (typeForLabel == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
				ViewUtil.setText(objectNameLabel, LangUtil.translate("\u8f68\u8ff9\u540d\u79f0"));
			} else if (typeForLabel != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && typeForLabel != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
				if (typeForLabel != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO && typeForLabel != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
					if (typeForLabel == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
						ViewUtil.setText(objectNameLabel, LangUtil.translate("\u5b50\u52a8\u753b\u540d\u79f0"));
					} else if (typeForLabel == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
						ViewUtil.setText(objectNameLabel, LangUtil.translate("\u73af\u7ed5\u4e2d\u5fc3\u70b9"));
					}
				} else {
					ViewUtil.setText(objectNameLabel, LangUtil.translate("\u9644\u4ef6\u540d\u79f0"));
				}
			} else {
				ViewUtil.setText(objectNameLabel, LangUtil.translate("\u6807\u7b7e\u540d\u79f0"));
			}
		} else {
			ViewUtil.setText(objectNameLabel, LangUtil.translate("\u5bf9\u8c61\u540d\u79f0"));
		}
		// The video command also gets a separate attachment-name label, using the same key as the
		// audio and image branch above.
		if (this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
			ViewUtil.setText(videoAttachNameLabel, LangUtil.translate("\u9644\u4ef6\u540d\u79f0"));
		}
		if (this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
			// Uses the same aniSpeedType == 2 test that set isSchedule, so the time labels switch
			// together with the loop-row layout.
			if (aniSpeedType == 2) {
				ViewUtil.setText(trackStartTimeLabel, LangUtil.translate("\u8f68\u8ff9\u8c03\u5ea6\u8d77\u59cb\u65f6\u95f4"));
				ViewUtil.setText(trackEndTimeLabel, LangUtil.translate("\u8f68\u8ff9\u8c03\u5ea6\u7ed3\u675f\u65f6\u95f4"));
			} else {
				ViewUtil.setText(trackStartTimeLabel, LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u8d77\u59cb\u65f6\u95f4"));
				ViewUtil.setText(trackEndTimeLabel, LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u7ed3\u675f\u65f6\u95f4"));
			}
		}
		// Every caption is looked up by index in its names array, and an index at or past the
		// array length throws ArrayIndexOutOfBoundsException here. Each index must therefore be
		// kept in range before this runs, including indices that belong to command types not
		// currently shown.
		ViewUtil.setText(nameButton, this.cmdNames[cmdIndex]);
		ViewUtil.setText(repeatButton, rotateModes[dimModeIndex]);
		ViewUtil.setText(secondRepeatButton, operationNames[hideObjVisible]);
		ViewUtil.setText(seventhPickButton, altTypeNames[heightIndex]);
		ViewUtil.setText(eighthPickButton, altTypeNames[viewHeightIndex]);
		ViewUtil.setText(thirdPickButton, imgLayerNames[popLayerTypeIndex]);
		ViewUtil.setText(textPopMode2Button, imgLayerNames[textPopMode2]);
		ViewUtil.setText(fifthPickButton, videoLayerNames[attaVideoLayerType]);
		ViewUtil.setText(sixthPickButton, attachTypes[attachMode]);
		// alignNames is shared by five buttons, each with its own index, so that array must
		// cover the largest index any of them can hold, including 9.
		ViewUtil.setText(verticalAlignButton, alignNames[alignIndex2]);
		ViewUtil.setText(alignOptButton, alignNames[alignOptIndex]);
		ViewUtil.setText(alignTopButton, alignNames[alignTopIndex]);
		ViewUtil.setText(firstOptionButton, trackRangeNames[sltTypeIndex]);
		ViewUtil.setText(secondOptionButton, aniSpeedTypeNames[aniSpeedType]);
		ViewUtil.setText(thirdOptionButton, tailAnimNames[showLineIndex]);
		ViewUtil.setText(fourthOptionButton, alphaNames[alpha1Value]);
		ViewUtil.setText(fifthOptionButton, alphaNames[alpha2Value]);
		ViewUtil.setText(animPicTypeButton, animPicTypeNames[aniIdType]);
		ViewUtil.setText(sixthOptionButton, imageTextNames[imageTextIndex]);
		ViewUtil.setText(seventhOptionButton, this.anchorModes[anchorIndex]);
		ViewUtil.setText(eighthOptionButton, alignModes[alignIndex]);
		ViewUtil.setText(ninthOptionButton, sizeModes[eyeAngleSensitivity]);
		ViewUtil.setText(alignStartButton, alignNames[alignStartIndex]);
		ViewUtil.setText(alignEndButton, alignNames[alignEndIndex]);
		ViewUtil.setText(scaleButton, fontValueNames[fontValueIndex]);
		ViewUtil.setText(alignButton, textTimeFmtNames[timeFormatIndex]);
		ViewUtil.setText(aroundDirButton, aroundNames[aroundIndex]);
		ViewUtil.setText(fourthPickButton, imgLayerNames[imgLayerType]);
		// Both times use the same pattern string, so the two buttons always show the same format.
		ViewUtil.setText(beginTimeButton, TimeUtil.formatTime(animStartTime, "yyyy-mm-dd hh:mi:ss"));
		ViewUtil.setText(endTimeButton, TimeUtil.formatTime(animEndTime, "yyyy-mm-dd hh:mi:ss"));
		ViewUtil.setText(firstPickButton, bgColorNames[animShapeType]);
		ViewUtil.setText(secondPickButton, iconAnimModes[animLineType]);
		// Runs last, after all rows and captions above have been updated.
		updateEnabledState();
	}

	/**
	 * Checks the form for the current command type and on success builds, stores and returns the
	 * command. On any invalid value it shows a dialog and returns while the activity stays open.
	 * In that case dstCmdId and cmdSaved keep their earlier values, because every branch assigns
	 * the handle only after its last check.
	 */
	public void saveScriptCmd() {
		long tmpMsec;
		// cmdType is copied once, so every branch, the database save and the result all use the
		// same type.
		int iDstCmd = cmdType;

		String textContent;
		String commentText;
		String iconName;
		String popEndAlpha;
		String percentEdit3Text;
		String startAlpha;
		String endAlpha;

		VcOMapMediaInfo mediaInfo;
		// These one-element arrays act as out-parameters, which the native SSML length check fills
		// with the current length and the allowed maximum.
		int[] inputLength;
		int[] maxLength;
		int alphaPercent;
		int bgAlphaPercent;

		// The shared start time is checked before any branch, so a negative value blocks every
		// command type. For example, "-1" stops here and "0" passes.
		if ((tmpMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(startMsecEdit))) < 0) {
			oFun.showAlert(this, null, LangUtil.translate("指令开始时间不能小于0"));
			return;
		}

		// Move-to-location command: the object ids come from fields, and the coordinates, eye
		// distance and rotations are parsed from the edits.
		if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
			VcMscMvLl s = new VcMscMvLl();
			s.iStartMsec = tmpMsec;
			s.iJumpMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(jumpMsecEdit));
			s.idObj = mvObjId;
			s.idObjSrv = mvObjSrvId;
			s.lng = JNIOCommon.atof(UiHelper.getEditTextText(firstInput));
			s.lat = JNIOCommon.atof(UiHelper.getEditTextText(latEdit));
			s.alt = JNIOCommon.atof(UiHelper.getEditTextText(altEdit));
			// The flag is inverted: a checked box stores 0 and an unchecked one stores 1. The
			// popup and attachment-video branches use the same rule.
			s.bRealLl = mvRealLlCheck.isChecked() ? 0 : 1;
			s.fEyeDist = JNIOCommon.atof(UiHelper.getEditTextText(distanceEdit));
			s.fRotateX = JNIOCommon.atof(UiHelper.getEditTextText(eighthInput));
			s.fRotateZ = JNIOCommon.atof(UiHelper.getEditTextText(ninthInput));
			s.iLevel = levelIndex;
			// The altitude type is twice the selection index: index 0 stores 0 and index 1 stores
			// 2.
			s.bAltType = heightIndex * 2;
			// The jump time is checked only after every field has been read. A negative value
			// still aborts before GetDstCmd, so nothing is built or saved.
			if (s.iJumpMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("跳转时间不能小于0"));
				return;
			}

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.bTranslateMode = translateModeCheck.isChecked() ? 1 : 0;

			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
			// Track-animation command. Duration must be above 0 and keep time must not be
			// negative, so a duration of "0" is refused while a keep time of "0" is accepted.
			VcMscTrackAnimatePlay s = new VcMscTrackAnimatePlay();
			s.iStartMsec = tmpMsec;
			s.idTrack = objectId;
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(durationEdit2));
			if (s.nDurationMsec <= 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(delayEdit));
			if (s.nKeepMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			s.idTrack = objectId;
			s.idTrackSrv = objectSrvId;
			s.iSltType = sltTypeIndex;
			s.iAniSpeedType = aniSpeedType;
			// Selection type 1 takes a distance range from the two edits. Type 2, or speed type 2
			// with any selection type other than 1, takes the timestamps held in trackStartTime
			// and trackEndTime. With selection type 1 and speed type 2, only the distances are
			// stored.
			if (s.iSltType == 1) {
				s.dSltStartDist = JNIOCommon.atof(UiHelper.getEditTextText(startTrackEdit));
				s.dSltEndDist = JNIOCommon.atof(UiHelper.getEditTextText(endTrackEdit));
			} else if (s.iSltType == 2 || s.iAniSpeedType == 2) {
				s.tmSltStart = trackStartTime;
				s.tmSltEnd = trackEndTime;
			}

			s.bAniIdType = aniIdType;
			// aniIdType 1 uses the sign picture and refuses non-VIP users when that picture's
			// index is a VIP image. Type 2 uses attachSrvId together with aniPic, and type 3 uses
			// aniAttaId. Any other value sets no animation object.
			if (s.bAniIdType == 1) {
				s.pic = signPic;
				if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(signPic.iSignPic)) {
					oFun.showAlert(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
					return;
				}
			} else if (s.bAniIdType == 2) {
				s.idAniObj = attachSrvId;
				s.pic = aniPic;
				s.pic.iPicScale = aniPic.iPicScale;
			} else if (s.bAniIdType == 3) {
				s.idAniObj = aniAttaId;
			}

			s.bPicRotateFollow = optionCheck.isChecked() ? 1 : 0;
			s.bShowTrackName = imageTextIndex;
			s.bTrackNamePosi = anchorIndex;
			// Both name colours pass through DataUtils.withAlpha with false before they are
			// stored; the separate alpha fields below carry the transparency.
			s.dwTrackNameFontClr = DataUtils.withAlpha(colorSlot6, false);
			s.dwTrackNameBgClr = DataUtils.withAlpha(colorSlot7, false);

			// Font transparency is accepted from 0 to 95 percent inclusive, so 96 is refused and
			// 95 is converted by AlphaValueRevert. The background check that follows accepts 0 to
			// 100.
			alphaPercent = JNIOCommon.atoi(UiHelper.getEditTextText(nineteenthInput));
			if (alphaPercent > 95) {
				oFun.showAlert(this, null, LangUtil.translate("字体透明度不能大于95%"));
				return;
			} else if (alphaPercent < 0) {
				oFun.showAlert(this, null, LangUtil.translate("字体透明度不能小于0%"));
				return;
			} else {
				s.nTrackNameFontAlpha = JNIOCommon.AlphaValueRevert(alphaPercent, true);
			}

			alphaPercent = JNIOCommon.atoi(UiHelper.getEditTextText(opacityMaxEdit));
			if (alphaPercent >= 0 && alphaPercent <= 100) {
				s.nTrackNameBgAlpha = JNIOCommon.AlphaValueRevert(alphaPercent, true);
			} else {
				oFun.showAlert(this, null, LangUtil.translate("背景透明度设置范围需在0-100之间"));
				return;
			}

			// Margin and font size must not be negative, and margin is checked first, so two bad
			// values report only the margin.
			s.nTrackNameMargin = JNIOCommon.atoi(UiHelper.getEditTextText(defaultEdit1));
			s.nTrackNameFontSize = JNIOCommon.atoi(UiHelper.getEditTextText(defaultEdit2));
			s.dTrackNameRotateAngle = JNIOCommon.atoi(UiHelper.getEditTextText(defaultEdit3));
			if (s.nTrackNameMargin < 0) {
				oFun.showAlert(this, null, LangUtil.translate("文本边距(像素)设置不能小于0"));
				return;
			} else if (s.nTrackNameFontSize < 0) {
				oFun.showAlert(this, null, LangUtil.translate("字体大小设置不能小于0"));
				return;
			}

			s.bShowStopPic = cbOption.isChecked() ? 1 : 0;
			// The start rotation is read only when rotate-follow is on; otherwise that field keeps
			// the value from the new structure.
			if (s.bPicRotateFollow == 1) {
				s.dRotateAngleStart = JNIOCommon.atof(UiHelper.getEditTextText(editRotate));
			}

			// Line selection index 0 stores 1, and any other index stores 0.
			s.bShowLine = (showLineIndex == 0) ? 1 : 0;
			s.bShowTrackGo = trackGoCheck.isChecked() ? 1 : 0;
			s.bShowTrackUnGo = flagCheck.isChecked() ? 1 : 0;

			s.bAlpha1 = alphaValues[alpha1Value];
			s.bAlpha2 = alphaValues[alpha2Value];
			s.bViewFollow = checkBoxLoop.isChecked() ? 1 : 0;
			s.fEyeToView = JNIOCommon.atof(UiHelper.getEditTextText(eyeToViewEdit));
			s.dAngleX = JNIOCommon.atof(UiHelper.getEditTextText(angleXEdit));
			s.dAngleZ = JNIOCommon.atof(UiHelper.getEditTextText(angleZEdit));
			s.bEyeViewPos = alignIndex;
			s.bEyeAngleSensitivity = eyeAngleSensitivity;
			commentText = UiHelper.getEditTextText(commentEdit2);
			if (!commentText.isEmpty()) {
				s.pstrComment = DataUtils.utf8Bytes(commentText);
			}

			// The track id is checked after all other parsing and range checks, so an unset track
			// (id 0) is reported only once the other values pass.
			if (s.idTrack == 0) {
				oFun.showMessage(this, LangUtil.translate("请设置轨迹"));
				return;
			}

			// Overlay text is required only when the name mode is 2. Its UTF-8 byte length, not
			// its character count, must stay below MAX_NAME_LEN: with a limit of 64, text of
			// exactly 64 bytes is refused.
			if (s.bShowTrackName == 2) {
				iconName = UiHelper.getEditTextText(iconNameEdit);
				if (iconName.isEmpty()) {
					oFun.showAlert(this, null, LangUtil.translate("请设置叠加文本"));
					return;
				}

				s.pstrIconName = DataUtils.utf8Bytes(iconName);
				int maxLen = JNIODef.MAX_NAME_LEN();
				if (s.pstrIconName.length >= maxLen) {
					MapFunctions.showCharLimitToast(this, LangUtil.translate("叠加文本"), maxLen, s.pstrIconName.length);
					return;
				}
			}

			// The line and colour settings come from trackAnimPlay rather than from the form, so
			// that object must exist before saving.
			s.iTrackAniPixel = trackAnimPlay.iTrackAniPixel;
			s.fTrackAniLineDist = trackAnimPlay.fTrackAniLineDist;
			s.iTrackAniLineWid = trackAnimPlay.iTrackAniLineWid;
			s.dwTrackAniClr = trackAnimPlay.dwTrackAniClr;
			s.nTrackAniKeepUs = trackAnimPlay.nTrackAniKeepUs;

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
			// Text-popup command, tied to a mark through animFlagA and animTimeA (as showStartPoint
			// stores the picked mark) with a map position and altitude.
			VcMscTextAnimatePop s = new VcMscTextAnimatePop();
			s.iStartMsec = tmpMsec;
			s.idMark = animFlagA;
			s.idMarkSrv = animTimeA;
			// The layer type is stored one above the selection index, so index 0 gives 1.
			s.iLayerType = popLayerTypeIndex + 1;
			s.lng = JNIOCommon.atof(UiHelper.getEditTextText(lngEdit3));
			s.lat = JNIOCommon.atof(UiHelper.getEditTextText(latEdit3));
			s.dAlt = JNIOCommon.atof(UiHelper.getEditTextText(popAltEdit));
			s.bAltType = viewHeightIndex * 2;
			s.bRealLL = popRealLlCheck.isChecked() ? 0 : 1;
			s.bShowEdge = popEdgeCheck.isChecked() ? 1 : 0;
			s.bShowLine = popLineCheck.isChecked() ? 1 : 0;
			s.bOneByOne = keepDurationCheck.isChecked() ? 1 : 0;
			s.bAudioPlay = checkToggleDetail.isChecked() ? 1 : 0;

			// All three timings are parsed before the checks below. The cycle may be 0, the
			// duration must be above 0 and the keep time may be 0.
			s.nAniCycleMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(frameEdit));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(durationEdit));
			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(pauseEdit));
			if (s.nAniCycleMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画周期时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			if (s.nKeepMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			s.nStartFontSize = JNIOCommon.atoi(UiHelper.getEditTextText(percentEdit1));
			s.nEndFontSize = JNIOCommon.atoi(UiHelper.getEditTextText(percentEdit2));

			// The font colour is stored through withAlpha. The background keeps the low 24 bits of
			// its withAlpha result and takes its top byte from fontValues[bgColorIndex]: colour
			// 0x336699 with entry 0x80 gives 0x80336699.
			s.dwFontClr = DataUtils.withAlpha(colorSlot1, false);

			// background colour with its alpha in the top byte
			s.dwBackClr = (DataUtils.withAlpha(colorSlot2, false) & 0xFFFFFF) | (fontValues[bgColorIndex] << 24);

			percentEdit3Text = UiHelper.getEditTextText(percentEdit3);
			popEndAlpha = UiHelper.getEditTextText(popEndAlphaEdit);
			// Start and end transparency must both be 0 to 100 percent. atoi runs again for each
			// comparison and again in the conversion below, so all of them read the same text.
			if (JNIOCommon.atoi(percentEdit3Text) < 0 || JNIOCommon.atoi(percentEdit3Text) > 100 ||
					 JNIOCommon.atoi(popEndAlpha) < 0 || JNIOCommon.atoi(popEndAlpha) > 100) {
				oFun.showAlert(this, null, LangUtil.translate("透明度变化(百分比)设置需在0-100之间"));
				return;
			}

			s.nStartAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(percentEdit3Text), true);
			s.nEndAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(popEndAlpha), true);

			s.iStartX = JNIOCommon.atoi(UiHelper.getEditTextText(popStartXEdit));
			s.iStartY = JNIOCommon.atoi(UiHelper.getEditTextText(popStartYEdit));
			s.iEndX = JNIOCommon.atoi(UiHelper.getEditTextText(popEndXEdit2));
			s.iEndY = JNIOCommon.atoi(UiHelper.getEditTextText(popEndYEdit2));

			textContent = UiHelper.getEditTextText(commandEdit);
			if (textContent.isEmpty()) {
				oFun.showMessage(this, LangUtil.translate("文本内容不能为空"));
				return;
			}

			if (s.nStartFontSize < 0 || s.nEndFontSize < 0) {
				oFun.showAlert(this, null, LangUtil.translate("字体大小变化(百分比)设置不能小于0"));
				return;
			}

			// Each align type is its index plus 1. Only type 10 (index 9) reads the custom X and Y
			// percentages; other types leave them at the structure defaults.
			s.bAlignTypeStart = alignStartIndex + 1;
			if (s.bAlignTypeStart == 10) {
				s.bAlignXPercentStart = JNIOCommon.atoi(UiHelper.getEditTextText(popStartAlignXEdit));
				s.bAlignYPercentStart = JNIOCommon.atoi(UiHelper.getEditTextText(ninthValue));
			}
			s.bAlignTypeEnd = alignEndIndex + 1;
			if (s.bAlignTypeEnd == 10) {
				s.bAlignXPercentEnd = JNIOCommon.atoi(UiHelper.getEditTextText(eighthValue));
				s.bAlignYPercentEnd = JNIOCommon.atoi(UiHelper.getEditTextText(popEndAlignYEdit));
			}

			// The text goes to JNIOMapSrv first. The syntax check, the length check and
			// GetSSMLString(false) all rely on this call having been made, because the last two
			// take no text argument.
			JNIOMapSrv.SetHumanReadableText(false, textContent);
			if (!JNIOMapSrv.VerifySSMLString(textContent)) {
				oFun.showAlert(this, null, LangUtil.translate("SSML语法校验失败,请参考规范编写"));
				return;
			}

			// filled in by the length check: current length and allowed maximum
			inputLength = new int[1];
			maxLength = new int[1];
			// The speech length limit applies only when the audio-play box is checked. The native
			// call fills maxLength[0] and inputLength[0], which replace the two placeholders in
			// the message.
			if (checkToggleDetail.isChecked() && !JNIOMapSrv.VerifySSMLStringLen(false, inputLength, maxLength)) {
				oFun.showAlert(this, null, LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("用于语音合成的内容长度不能超过%1个字符，当前已输入%2字符", maxLength[0]),
						maxLength[0], inputLength[0]));
				return;
			}

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			// The stored text is the string returned by GetSSMLString, not the raw edit text.
			s.pstrText = DataUtils.utf8Bytes(JNIOMapSrv.GetSSMLString(false));
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT) {
			// Time-text command. Duration must be above 0 and keep time must not be negative.
			VcMscTimeText s = new VcMscTimeText();
			s.iStartMsec = tmpMsec;
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(popEndXEdit));
			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(popEndYEdit));
			if (s.nDurationMsec <= 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			if (s.nKeepMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			// The text, date and time format types are each their selection index plus 1.
			s.iTxtType = attachIndex + 1;
			s.iDataFmt = dateFormatIndex + 1;
			s.iTimeFmt = timeFormatIndex + 1;
			s.iFontScale = JNIOCommon.atoi(UiHelper.getEditTextText(textFontScaleEdit));

			s.dwFontClr = DataUtils.withAlpha(colorSlot3, false);
			s.dwBgClr = DataUtils.withAlpha(colorSlot4, false);

			// Font transparency must be 0 to 95, background transparency 0 to 100, and font scale
			// must not be negative. The checks run in that order, so only the first failure is
			// reported.
			alphaPercent = JNIOCommon.atoi(UiHelper.getEditTextText(opacityEdit2));
			bgAlphaPercent = JNIOCommon.atoi(UiHelper.getEditTextText(opacityMaxEdit2));
			if (alphaPercent > 95) {
				oFun.showAlert(this, null, LangUtil.translate("字体透明度不能大于95%"));
				return;
			}

			if (alphaPercent < 0) {
				oFun.showAlert(this, null, LangUtil.translate("字体透明度不能小于0%"));
				return;
			}

			if (bgAlphaPercent < 0 || bgAlphaPercent > 100) {
				oFun.showAlert(this, null, LangUtil.translate("背景透明度设置范围需在0-100之间"));
				return;
			}

			if (s.iFontScale < 0) {
				oFun.showAlert(this, null, LangUtil.translate("字体缩放比例(百分比)设置不能小于0%"));
				return;
			}

			s.nAlpha = JNIOCommon.AlphaValueRevert(alphaPercent, true);
			s.nBgAlpha = JNIOCommon.AlphaValueRevert(bgAlphaPercent, true);

			// Text type 1 shows between animStartTime and animEndTime, and type 2 reads start and
			// end from the two edits. Only types 0 and 1 are checked for an end earlier than the
			// start: start 100 with end 50 is refused for type 1, but the same pair passes for
			// type 2.
			if (s.iTxtType == 1) {
				s.tmShowStart = animStartTime;
				s.tmShowEnd = animEndTime;
			} else if (s.iTxtType == 2) {
				s.tmShowStart = JNIOCommon.atoi(UiHelper.getEditTextText(textShowStartSecEdit));
				s.tmShowEnd = JNIOCommon.atoi(UiHelper.getEditTextText(textShowEndSecEdit));
			}

			if ((s.iTxtType == 0 || s.iTxtType == 1) && s.tmShowEnd < s.tmShowStart) {
				oFun.showAlert(this, null, LangUtil.translate("起始时间不能大于结束时间"));
				return;
			}

			// Uses the same rule as the popup: index 9 gives type 10, the only type that reads the
			// X and Y percentages.
			s.bAlignType = alignTopIndex + 1;
			if (s.bAlignType == 10) {
				s.bAlignXPercent = JNIOCommon.atoi(UiHelper.getEditTextText(commentEdit));
				s.bAlignYPercent = JNIOCommon.atoi(UiHelper.getEditTextText(textAlignYEdit));
			}
			s.iScreenX = JNIOCommon.atoi(UiHelper.getEditTextText(textScreenXEdit));
			s.iScreenY = JNIOCommon.atoi(UiHelper.getEditTextText(textScreenYEdit));

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_EMPTY) {
			// Empty command that carries only a start time, a run time and a comment. A run time
			// of 0 is accepted; a negative one is refused.
			VcMscEmpty s = new VcMscEmpty();
			s.iStartMsec = tmpMsec;
			s.iRunMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(runMsecEdit));
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			if (s.iRunMsec < 0) {
				oFun.showMessage(this, LangUtil.translate("指令执行时间不能小于0"));
				return;
			}
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
			// Map-animate command. The object check comes after the timing checks, so bad timings
			// are reported before a missing object.
			VcMscMapAnimate s = new VcMscMapAnimate();
			s.iStartMsec = tmpMsec;
			s.iAniShapeType = animShapeType;
			s.iAniLineType = animLineType;
			s.dAngle = JNIOCommon.atof(UiHelper.getEditTextText(angleEdit));
			s.nAniCycleMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(animDurationEdit));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(animDurationEdit2));
			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(animKeepEdit));
			if (s.nAniCycleMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画周期时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			if (s.nKeepMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			// Only the local id is tested: a command with only a server id is refused.
			s.idObj = animObjId;
			s.idObjSrv = animObjSrvId;
			if (s.idObj == 0) {
				oFun.showMessage(this, LangUtil.translate("请设置对象"));
				return;
			}

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
			// Second map-animate command; like the first, it needs a non-zero local id even when a
			// server id is set.
			VcMscMap2Animate s = new VcMscMap2Animate();
			s.iStartMsec = tmpMsec;
			s.idObj = anim2ObjId;
			s.idObjSrv = anim2ObjSrvId;
			if (s.idObj == 0) {
				oFun.showMessage(this, LangUtil.translate("请设置地图动画"));
				return;
			}
			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO) {
			// Audio attachment command. The attachment id is checked before any timing is read.
			VcMscAttaAudio s = new VcMscAttaAudio();
			s.iStartMsec = tmpMsec;
			s.idAtta = audioAttaId;
			if (s.idAtta == 0) {
				oFun.showMessage(this, LangUtil.translate("请设置对象"));
				return;
			}
			// The attachment start and end must not be negative, and the duration must be above 0.
			s.iAttaStartMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(attaStartMsecEdit));
			s.iAttaEndMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(attaEndMsecEdit));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(attaDurationEdit));
			if (s.iAttaStartMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("语音播放起始时间不能小于0"));
				return;
			}

			if (s.iAttaEndMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("语音播放结束时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			// no end time given: use the media length
			if (s.iAttaEndMsec == 0) {
				mediaInfo = new VcOMapMediaInfo();
				if (JNIOMapSrv.GetMediaInfo(s.idAtta, mediaInfo)) {
					s.iAttaEndMsec = mediaInfo.duration;
				}
			}

			// If the media lookup fails, the end stays 0 and this order check is skipped. For
			// example, start 5000 with a media length of 12000 gives end 12000 and passes, while
			// start 15000 against the same length is refused.
			if (s.iAttaEndMsec != 0 && s.iAttaEndMsec < s.iAttaStartMsec) {
				oFun.showAlert(this, null, LangUtil.translate("语音起始时间不能大于结束时间"));
				return;
			}

			if (s.nDurationMsec == 0 && s.iAttaEndMsec > s.iAttaStartMsec) {
				s.nDurationMsec = s.iAttaEndMsec - s.iAttaStartMsec;
			}

			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			// Both the speed flag and the status flag store 1 when checked and 0 otherwise.
			s.bSpeed = speedCheck.isChecked() ? 1 : 0;
			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
			// Video attachment command. It checks the same timing rules and uses the media-length
			// fallback for an unset end time.
			VcMscAttaVideo s = new VcMscAttaVideo();
			s.iStartMsec = tmpMsec;
			s.idAtta = attaVideoAttaId;
			if (s.idAtta == 0) {
				oFun.showMessage(this, LangUtil.translate("请设置对象"));
				return;
			}

			// The layer type is the selection index plus 1.
			s.iLayerType = attaVideoLayerType + 1;
			// Layer types up to 1 need a map position. The save passes if any of the local id, the
			// server id, longitude or latitude is non-zero; other layer types skip the position
			// fields entirely.
			if (s.iLayerType <= 1) {
				s.idObj = animFlagB;
				s.idObjSrv = animTimeB;
				s.lng = JNIOCommon.atof(UiHelper.getEditTextText(attaVideoLngEdit));
				s.lat = JNIOCommon.atof(UiHelper.getEditTextText(attaVideoLatEdit));
				s.bRealLl = attaRealLlCheck.isChecked() ? 0 : 1;

				if (s.idObj == 0 && s.idObjSrv == 0 && s.lng == 0 && s.lat == 0) {
					oFun.showMessage(this, LangUtil.translate("请设置地图添加位置"));
					return;
				}
			}
			if (s.idAtta == 0) {
				oFun.showMessage(this, LangUtil.translate("请设置附件"));
				return;
			}

			s.iAttaStartMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(popupDurationEdit));
			s.iAttaEndMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(attaEndMsecEdit2));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(eighteenthValue));
			if (s.iAttaStartMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("视频播放起始时间不能小于0"));
				return;
			}

			if (s.iAttaEndMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("视频播放结束时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			// no end time given: use the media length
			if (s.iAttaEndMsec == 0) {
				mediaInfo = new VcOMapMediaInfo();
				if (JNIOMapSrv.GetMediaInfo(s.idAtta, mediaInfo)) {
					s.iAttaEndMsec = mediaInfo.duration;
				}
			}

			if (s.iAttaEndMsec != 0 && s.iAttaEndMsec < s.iAttaStartMsec) {
				oFun.showAlert(this, null, LangUtil.translate("视频起始时间不能大于结束时间"));
				return;
			}

			if (s.nDurationMsec == 0 && s.iAttaEndMsec > s.iAttaStartMsec) {
				s.nDurationMsec = s.iAttaEndMsec - s.iAttaStartMsec;
			}

			// The scale is parsed as a floating-point percentage and must not be negative.
			// Transparency is held to 0 to 100 before it is converted.
			s.dScale = JNIOCommon.atof(UiHelper.getEditTextText(firstValue));
			if (s.dScale < 0) {
				oFun.showAlert(this, null, LangUtil.translate("缩放比例(百分比)设置不能小于0%"));
				return;
			}

			percentEdit3Text = UiHelper.getEditTextText(mvLatEdit2);
			if (JNIOCommon.atoi(percentEdit3Text) < 0 || JNIOCommon.atoi(percentEdit3Text) > 100) {
				oFun.showAlert(this, null, LangUtil.translate("透明度变化(百分比)设置需在0-100之间"));
				return;
			}

			s.nAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(percentEdit3Text), true);

			// As in the other branches, only align type 10 (index 9) reads the custom percentages.
			// The X and Y offsets are read for every align type.
			s.bAlignType = alignOptIndex + 1;
			if (s.bAlignType == 10) {
				s.bAlignXPercent = JNIOCommon.atoi(UiHelper.getEditTextText(attaVideoAlphaEdit));
				s.bAlignYPercent = JNIOCommon.atoi(UiHelper.getEditTextText(attaVideoYPercentEdit));
			}
			s.iAlignXOffset = JNIOCommon.atoi(UiHelper.getEditTextText(attaVideoYPercentEdit2));
			s.iAlignYOffset = JNIOCommon.atoi(UiHelper.getEditTextText(attaVideoScaleEdit));
			s.bAudio = audioCheck.isChecked() ? 1 : 0;
			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
			// Image attachment command. bIdType 0 takes defaultAttachId, and bIdType 1 takes
			// imageAttachId together with the mark server id and a layer type of index plus 1. Any
			// other value leaves idAtta at 0, which the attachment check below refuses.
			VcMscAttaImg s = new VcMscAttaImg();
			s.iStartMsec = tmpMsec;
			s.bIdType = attachMode;
			if (s.bIdType == 0) {
				s.idAtta = defaultAttachId;
			}
			if (s.bIdType == 1) {
				s.idAtta = imageAttachId;
				s.idMarkSrv = imgMarkSrvId;
				s.iLayerType = imgLayerType + 1;
			}
			// The timing rules match the popup: the cycle may be 0, the duration must be above 0
			// and the keep time may be 0.
			s.nAniCycleMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(cycleIntervalEdit));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(cycleTotalEdit));
			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(imgKeepMsecEdit));
			if (s.nAniCycleMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画周期时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			if (s.nKeepMsec < 0) {
				oFun.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			// Both scales are read with atoi, so they arrive as whole numbers even though the
			// fields hold floating-point values.
			s.dStartScale = JNIOCommon.atoi(UiHelper.getEditTextText(imgScaleStartEdit));
			s.dEndScale = JNIOCommon.atoi(UiHelper.getEditTextText(imgScaleEndEdit));

			startAlpha = UiHelper.getEditTextText(imgAlphaStartEdit);
			endAlpha = UiHelper.getEditTextText(imgAlphaEndEdit);

			if (JNIOCommon.atoi(startAlpha) < 0 || JNIOCommon.atoi(startAlpha) > 100 ||
					 JNIOCommon.atoi(endAlpha) < 0 || JNIOCommon.atoi(endAlpha) > 100) {
				oFun.showAlert(this, null, LangUtil.translate("透明度变化(百分比)设置需在0-100之间"));
				return;
			}

			s.nStartAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(startAlpha), true);
			s.nEndAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(endAlpha), true);

			s.bAlignType = alignIndex2 + 1;
			if (s.bAlignType == 10) {
				s.bAlignXPercent = JNIOCommon.atoi(UiHelper.getEditTextText(eleventhValue));
				s.bAlignYPercent = JNIOCommon.atoi(UiHelper.getEditTextText(imgAlignYPercentEdit));
			}
			s.iPopupX = JNIOCommon.atoi(UiHelper.getEditTextText(imgPopupXEdit));
			s.iPopupY = JNIOCommon.atoi(UiHelper.getEditTextText(imgPopupYEdit));

			// The line flag is stored only for images tied to a mark on layer type 1, and the line
			// colour only when that flag is on.
			if (s.bIdType == 1 && s.iLayerType == 1) {
				s.bLine = secondOptionCheck.isChecked() ? 1 : 0;
				if (s.bLine == 1) {
					s.dwLineClr = DataUtils.withAlpha(colorSlot5, false);
				}
			}
			// This check runs after everything else is parsed, so a missing attachment is reported
			// last.
			if (s.idAtta == 0) {
				oFun.showMessage(this, LangUtil.translate("请设置附件"));
				return;
			}

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP) {
			// The two lookups must not both be 0. For example, map type 0 with 3D mode 2 passes.
			VcMscSwitchMap s = new VcMscSwitchMap();
			s.iStartMsec = tmpMsec;
			s.iMapType = mapModeIds[mapTypeIndex];
			s.i3dMode = dimModeList[dimModeIndex];
			if (s.iMapType == 0 && s.i3dMode == 0) {
				oFun.showAlert(this, null, LangUtil.translate("请至少设置一种切换类型"));
				return;
			}
			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ) {
			VcMscHideObj s = new VcMscHideObj();
			s.iStartMsec = tmpMsec;
			// Each list counts only with a positive count and a non-null array. iHide is 0 only
			// when hideObjVisible equals 1; any other value stores 1.
			if ((hideObjCount > 0 && hideObjIdList != null) || (hideObjSrvIdList != null && hideObjSrvCount > 0)) {
				s.pdwList = hideObjIdList;
				s.nList = hideObjCount;
				s.pdwListSrv = hideObjSrvIdList;
				s.nListSrv = hideObjSrvCount;
				s.iHide = (hideObjVisible != 1 ? 1 : 0);
				s.bStatus = statusCheck.isChecked() ? 1 : 0;
				s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
				dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
			} else {
				oFun.showMessage(this, LangUtil.translate("至少需要设置1个要操作的对象"));
				return;
			}
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
			VcMsc3dLoopRotate s = new VcMsc3dLoopRotate();
			s.iStartMsec = tmpMsec;
			// Either a local or a server mark id satisfies this check. The run time and speed are
			// stored without any range check here.
			if (rotateMarkId != 0 || rotateMarkSrvId != 0) {
				s.iRunMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(runMsecEdit));
				s.bDirection = aroundIndex;
				s.iSpeed = JNIOCommon.hatoll(UiHelper.getEditTextText(rotateSpeedEdit));
				s.idMark = rotateMarkId;
				s.bStatus = statusCheck.isChecked() ? 1 : 0;
				s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
				dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
			} else {
				oFun.showMessage(this, LangUtil.translate("请设置环绕中心点"));
				return;
			}
		} else {
			// An unhandled command type leaves without a dialog, a database write or a result.
			return;
		}

		// These fields are reached only after one branch has built a command, so they always
		// describe a command that passed its checks.
		cmdSaved = true;
		savedCmdType = iDstCmd;

		// The command is saved to the database before the result is set. The same handle goes to
		// both the database save and the result.
		JNIOMapSrv.DbSaveMapScriptCmd(iDstCmd, dstCmdId);

		// The result carries the handle under "lpDstCmd" and the type under "iDstCmd".
		// finishOkWithExtras then sets the result with these extras and ends the activity.
		Bundle result = new Bundle();
		result.putLong("lpDstCmd", dstCmdId);
		result.putInt("iDstCmd", savedCmdType);
		UiHelper.finishOkWithExtras(this, result);
	}

	/**
	 * Reads every extra into its field in one pass and returns true even when there are no extras.
	 * The return value therefore carries no success signal, and code that uses the fields must
	 * handle their defaults instead.
	 */
	boolean loadExtras() {
		Bundle b1 = this.getIntent().getExtras();
		// Without a bundle nothing is assigned, leaving every field at its Java default rather
		// than at the per-key defaults given in the getters below.
		if (b1 != null) {
			durationMs = b1.getLong("lCmdStartMsec", -1);
			editCmdBuf = b1.getLong("lpCmdArgv");
			commandParams = b1.getFloatArray("dScriptTrackStartEnd");
			// Example: an intent with extras but no iCmdId yields cmdType equal to
			// JNIODef.MAP_SCRIPT_CMD_MV_LL, while an intent with no extras leaves cmdType at 0.
			cmdType = b1.getInt("iCmdId", JNIODef.MAP_SCRIPT_CMD_MV_LL);
			overlapLimitId = b1.getInt("idObj");
			// The order of these reads does not matter, because each getter touches only its own
			// key and its own field.
			animateFlag = b1.getBoolean("bAdd", false);
		}
		return true;
	}

	// 设置界面上各控件的显示文本
	void initTexts() {
		// Every caption follows the same pattern: the escaped literal is the lookup key for
		// LangUtil.get, and the returned string is written into the view. Editing a literal
		// changes the key being looked up, not just the displayed text.
		UiUtil.setText(titleLabel, LangUtil.get("\u52a8\u753b\u6307\u4ee4"));
		UiUtil.setText(okLabel, LangUtil.get("\u786e\u5b9a"));
		UiUtil.setText(cmdLabel, LangUtil.get("\u6307\u4ee4"));
		UiUtil.setText(cmdStartTimeLabel, LangUtil.get("\u6307\u4ee4\u5f00\u59cb\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(cmdExecTimeLabel, LangUtil.get("\u6307\u4ee4\u6267\u884c\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(jumpTimeLabel, LangUtil.get("\u8df3\u8f6c\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(textContentLabel, LangUtil.get("\u6587\u672c\u5185\u5bb9"));
		UiUtil.setText(overlayTypeLabel, LangUtil.get("\u53e0\u52a0\u7c7b\u578b"));
		UiUtil.setText(overlayTypeLabel2, LangUtil.get("\u53e0\u52a0\u7c7b\u578b"));
		UiUtil.setText(overlayTypeLabel3, LangUtil.get("\u53e0\u52a0\u7c7b\u578b"));
		UiUtil.setText(objNameLabel, LangUtil.get("\u5bf9\u8c61\u540d\u79f0"));
		UiUtil.setText(shapeAnimLabel, LangUtil.get("\u56fe\u5f62\u52a8\u753b"));
		UiUtil.setText(lineAnimLabel, LangUtil.get("\u7ebf\u6761\u52a8\u753b"));
		UiUtil.setText(lngLabel, LangUtil.get("\u7ecf\u5ea6"));
		UiUtil.setText(latLabel, LangUtil.get("\u7eac\u5ea6"));
		UiUtil.setText(lngLabel2, LangUtil.get("\u7ecf\u5ea6"));
		UiUtil.setText(latLabel2, LangUtil.get("\u7eac\u5ea6"));
		UiUtil.setText(lngLabel3, LangUtil.get("\u7ecf\u5ea6"));
		UiUtil.setText(latLabel3, LangUtil.get("\u7eac\u5ea6"));
		UiUtil.setText(altitudeLabel, LangUtil.get("\u6d77\u62d4(\u7c73)"));
		UiUtil.setText(altitudeHeightLabel, LangUtil.get("\u6d77\u62d4\u9ad8\u5ea6(\u7c73)"));
		UiUtil.setText(viewDistanceLabel, LangUtil.get("\u89c6\u70b9\u8ddd\u79bb(\u7c73)"));
		UiUtil.setText(azimuthLabel2, LangUtil.get("\u65b9\u4f4d"));
		UiUtil.setText(azimuthLabel, LangUtil.get("\u65b9\u4f4d"));
		UiUtil.setText(tiltLabel, LangUtil.get("\u503e\u659c"));
		UiUtil.setText(levelLabel, LangUtil.get("\u7ea7\u522b"));
		UiUtil.setText(animAngleLabel, LangUtil.get("\u52a8\u753b\u89d2\u5ea6"));
		UiUtil.setText(animPeriodLabel, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel2, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(tagNameLabel, LangUtil.get("\u6807\u7b7e\u540d\u79f0"));
		UiUtil.setText(animDurationLabel2, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel2, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel3, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel3, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel3, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(fontSizeChangeLabel, LangUtil.get("\u5b57\u4f53\u5927\u5c0f\u53d8\u5316(\u767e\u5206\u6bd4)"));
		UiUtil.setText(alphaChangeLabel, LangUtil.get("\u900f\u660e\u5ea6\u53d8\u5316"));
		UiUtil.setText(alphaChangeLabel2, LangUtil.get("\u900f\u660e\u5ea6\u53d8\u5316"));
		UiUtil.setText(scaleChangeLabel, LangUtil.get("\u7f29\u653e\u6bd4\u4f8b\u53d8\u5316(\u767e\u5206\u6bd4)"));
		UiUtil.setText(offsetLabel, LangUtil.get("\u504f\u79fb(\u50cf\u7d20)"));
		UiUtil.setText(startOffsetLabel, LangUtil.get("\u8d77\u59cb\u504f\u79fb(\u50cf\u7d20)"));
		UiUtil.setText(endOffsetLabel, LangUtil.get("\u7ed3\u675f\u504f\u79fb(\u50cf\u7d20)"));
		UiUtil.setText(fontColorLabel, LangUtil.get("\u5b57\u4f53\u989c\u8272"));
		UiUtil.setText(bgColorLabel, LangUtil.get("\u80cc\u666f\u989c\u8272"));
		UiUtil.setText(screenPosLabel, LangUtil.get("\u5c4f\u5e55\u5750\u6807\u4f4d\u7f6e(\u50cf\u7d20)"));
		UiUtil.setText(commentLabel, LangUtil.get("\u6ce8\u91ca"));
		UiUtil.setText(viewDistanceLabel2, LangUtil.get("\u89c6\u70b9\u8ddd\u79bb(\u7c73)"));
		UiUtil.setText(tiltLabel2, LangUtil.get("\u503e\u659c"));
		UiUtil.setText(viewDistanceLabel, LangUtil.get("\u89c6\u70b9\u8ddd\u79bb(\u7c73)"));
		// From here on, check boxes are captioned through the same UiUtil.setText path as labels.
		// Only their caption is set, never their checked state.
		UiUtil.setText(showTagLineCheck, LangUtil.get("\u663e\u793a\u6307\u5411\u6807\u7b7e\u7684\u7ebf\u6bb5"));
		UiUtil.setText(notExecCheck, LangUtil.get("\u4e0d\u6267\u884c"));
		UiUtil.setText(translateModeCheck, LangUtil.get("\u5e73\u79fb\u6a21\u5f0f"));
		UiUtil.setText(showOnPauseCheck, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u663e\u793a"));
		UiUtil.setText(imageRotateWithTrackCheck, LangUtil.get("\u56fe\u7247\u968f\u8f68\u8ff9\u65cb\u8f6c"));
		UiUtil.setText(viewFollowTrackCheck, LangUtil.get("\u89c6\u89d2\u8ddf\u968f\u8f68\u8ff9\u79fb\u52a8"));
		UiUtil.setText(showUnplayedDistCheck, LangUtil.get("\u663e\u793a\u672a\u64ad\u653e\u8ddd\u79bb"));
		UiUtil.setText(showPlayedDistCheck, LangUtil.get("\u663e\u793a\u5df2\u64ad\u653e\u8ddd\u79bb"));
		UiUtil.setText(imageSourceLabel, LangUtil.get("\u56fe\u7247\u6765\u6e90"));
		UiUtil.setText(viewPosLabel, LangUtil.get("\u89c6\u70b9\u4f4d\u7f6e"));
		UiUtil.setText(viewRotSensitivityLabel, LangUtil.get("\u89c6\u70b9\u65cb\u8f6c\u7075\u654f\u5ea6"));
		UiUtil.setText(playedAlphaLabel, LangUtil.get("\u5df2\u64ad\u653e\u900f\u660e\u5ea6"));
		UiUtil.setText(showTrailLabel, LangUtil.get("\u663e\u793a\u5c3e\u8ff9\u52a8\u753b"));
		UiUtil.setText(trackRangeLabel, LangUtil.get("\u8f68\u8ff9\u8303\u56f4"));
		UiUtil.setText(showCenterLineCheck, LangUtil.get("\u663e\u793a\u6307\u5411\u4e2d\u5fc3\u7684\u7ebf\u6761"));
		UiUtil.setText(showByCharCheck, LangUtil.get("\u9010\u5b57\u663e\u793a"));
		UiUtil.setText(voiceBroadcastCheck, LangUtil.get("\u8bed\u97f3\u64ad\u62a5"));
		UiUtil.setText(trackPlayTypeLabel, LangUtil.get("\u8f68\u8ff9\u64ad\u653e\u7c7b\u578b"));
		UiUtil.setText(animImageTypeLabel, LangUtil.get("\u52a8\u753b\u56fe\u7247\u7c7b\u578b"));
		UiUtil.setText(startAlignLabel, LangUtil.get("\u8d77\u59cb\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(endAlignLabel, LangUtil.get("\u7ed3\u675f\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(showTypeLabel, LangUtil.get("\u663e\u793a\u7c7b\u578b"));
		UiUtil.setText(dateFormatLabel, LangUtil.get("\u65e5\u671f\u683c\u5f0f"));
		UiUtil.setText(timeFormatLabel, LangUtil.get("\u65f6\u95f4\u683c\u5f0f"));
		UiUtil.setText(fontScaleLabel, LangUtil.get("\u5b57\u4f53\u6bd4\u4f8b(\u767e\u5206\u6bd4)"));
		UiUtil.setText(showBorderCheck, LangUtil.get("\u663e\u793a\u8fb9\u6846"));
		UiUtil.setText(animDurationLabel4, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel5, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel3, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel2, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel4, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel5, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel3, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel2, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel3, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel2, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(trackPlayDistLabel, LangUtil.get("\u8f68\u8ff9\u64ad\u653e\u8ddd\u79bb\u9009\u53d6(\u7c73)"));
		UiUtil.setText(screenPosLabel, LangUtil.get("\u5c4f\u5e55\u5750\u6807\u4f4d\u7f6e(\u50cf\u7d20)"));
		UiUtil.setText(imageStartAngleLabel, LangUtil.get("\u56fe\u7247\u8d77\u59cb\u89d2\u5ea6"));
		UiUtil.setText(imageTextLabel, LangUtil.get("\u56fe\u7247\u6587\u672c"));
		UiUtil.setText(fontAlphaLabel, LangUtil.get("\u5b57\u4f53\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(fontColorLabel2, LangUtil.get("\u5b57\u4f53\u989c\u8272"));
		UiUtil.setText(bgAlphaLabel, LangUtil.get("\u80cc\u666f\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(textMarginLabel, LangUtil.get("\u6587\u672c\u8fb9\u8ddd(\u50cf\u7d20)"));
		UiUtil.setText(fontSizeLabel, LangUtil.get("\u5b57\u4f53\u5927\u5c0f"));
		UiUtil.setText(rotAngleLabel, LangUtil.get("\u65cb\u8f6c\u89d2\u5ea6"));
		UiUtil.setText(bgColorLabel2, LangUtil.get("\u80cc\u666f\u989c\u8272"));
		UiUtil.setText(textPosLabel, LangUtil.get("\u6587\u672c\u4f4d\u7f6e"));
		UiUtil.setText(textContentLabel2, LangUtil.get("\u6587\u672c\u5185\u5bb9"));
		UiUtil.setText(textContentLabel, LangUtil.get("\u6587\u672c\u5185\u5bb9"));
		UiUtil.setText(unplayedAlphaLabel, LangUtil.get("\u672a\u64ad\u653e\u900f\u660e\u5ea6"));
		UiUtil.setText(alignLabel, LangUtil.get("\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(startTimeLabel, LangUtil.get("\u8d77\u59cb\u65f6\u95f4"));
		UiUtil.setText(endTimeLabel, LangUtil.get("\u7ed3\u675f\u65f6\u95f4"));
		UiUtil.setText(fontAlphaLabel2, LangUtil.get("\u5b57\u4f53\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(countdownStartLabel, LangUtil.get("\u5012\u8ba1\u65f6\u8d77\u59cb\u79d2\u6570"));
		UiUtil.setText(countdownEndLabel, LangUtil.get("\u5012\u8ba1\u65f6\u7ed3\u675f\u79d2\u6570"));
		UiUtil.setText(fontColorLabel3, LangUtil.get("\u5b57\u4f53\u989c\u8272"));
		UiUtil.setText(bgColorLabel3, LangUtil.get("\u80cc\u666f\u989c\u8272"));
		UiUtil.setText(bgAlphaLabel2, LangUtil.get("\u80cc\u666f\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(alignLabel2, LangUtil.get("\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(voicePlayTimeLabel, LangUtil.get("\u8bed\u97f3\u64ad\u653e\u65f6\u95f4\u9009\u53d6(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel6, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(videoPlayTimeLabel, LangUtil.get("\u89c6\u9891\u64ad\u653e\u65f6\u95f4\u9009\u53d6(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel7, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(scaleLabel, LangUtil.get("\u7f29\u653e\u6bd4\u4f8b(\u767e\u5206\u6bd4)"));
		UiUtil.setText(alphaLabel, LangUtil.get("\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(alignLabel3, LangUtil.get("\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(offsetLabel2, LangUtil.get("\u504f\u79fb(\u50cf\u7d20)"));
		UiUtil.setText(mapTypeLabel, LangUtil.get("\u5730\u56fe\u7c7b\u578b"));
		// The 3D/2D prefix is part of the lookup key itself, not text added after the lookup.
		UiUtil.setText(mode3dLabel, LangUtil.get("3D/2D\u6a21\u5f0f"));
		UiUtil.setText(opTypeLabel, LangUtil.get("\u64cd\u4f5c\u7c7b\u578b"));
		UiUtil.setText(aroundDirLabel, LangUtil.get("\u73af\u7ed5\u65b9\u5411"));
		UiUtil.setText(speedLabel, LangUtil.get("\u901f\u7387(\u6beb\u79d2/\u5708)"));
		UiUtil.setText(playVoiceCheck, LangUtil.get("\u64ad\u653e\u8bed\u97f3"));
		// Likewise, the leading 1 belongs to the key passed to LangUtil.get.
		UiUtil.setText(loopPlayCheck, LangUtil.get("1\u500d\u7387\u5faa\u73af\u64ad\u653e"));
		// Buttons are captioned the same way. Nothing here registers click handling for them.
		UiUtil.setText(dubButton, LangUtil.get("\u914d\u97f3"));
		UiUtil.setText(timeAdjustButton, LangUtil.get("\u65f6\u95f4\u8c03\u6574"));
		UiUtil.setText(snapshotButton, LangUtil.get("\u5f53\u524d\u89c6\u56fe\u5feb\u7167"));
		// The edit box receives a filled-in template: LangUtil.get returns the pattern containing
		// %1, and replaceArg is given "1" as the argument for that placeholder.
		UiUtil.setText(multiplierEdit, LangUtil.replaceArg(LangUtil.get("%1 \u500d\u7387"), "1"));
		// The selected-item label starts with the looked-up string wrapped by the "<%s>" format,
		// so a lookup result R shows as <R>.
		UiUtil.setText(selectedItemLabel, LangUtil.format("<%s>", LangUtil.get("\u65e0")));
	}

	// 查找指令ID在数组中的索引，找不到时返回0
	public int indexOfCmdId(int cmdId) {
		// Scans linearly from the front, so when ids repeat the first position wins.
		for (int i = 0; i < cmdCodes.length; ++i) {
			// Example: with cmdCodes {5, 9, 9}, a cmdId of 9 returns 1, not 2.
			if (cmdCodes[i] == cmdId)
				return i;
		}
		// A missing id and an id found at index 0 both return 0. With cmdCodes {5, 9, 9}, a cmdId
		// of 7 also yields 0 and selects the entry for 5, so callers cannot tell the two cases
		// apart. An empty array likewise returns 0.
		return 0;
	}

    /**
     * Stores a picked color in the field that belongs to the given button, matched by reference,
     * and paints the button with it. When bAlpha is false the color goes through
     * DataUtils.fixColorAlpha first, so the stored and shown values are the adjusted ones. A
     * button that is none of the seven slots changes no field but is still painted; a null button
     * is only skipped for painting.
     */
    public void setColorSlot(int dwClr, boolean bAlpha, ImageButton btnClr) {
        if (!bAlpha) {
            dwClr = DataUtils.fixColorAlpha(dwClr, true);
        }
        if (btnClr == btnColorSlot1) {
            colorSlot1 = dwClr;
        } else if (btnClr == btnColorSlot2) {
            colorSlot2 = dwClr;
        } else if (btnClr == btnColorSlot3) {
            colorSlot3 = dwClr;
        } else if (btnClr == btnColorSlot4) {
            colorSlot4 = dwClr;
        } else if (btnClr == btnColorSlot5) {
            colorSlot5 = dwClr;
        } else if (btnClr == btnColorSlot6) {
            colorSlot6 = dwClr;
        } else if (btnClr == btnColorSlot7) {
            colorSlot7 = dwClr;
        }
        if (btnClr != null) {
            btnClr.setBackgroundColor(dwClr);
        }
    }

    /**
     * Id 0 clears the image view instead of asking for a bitmap; any other id, including a
     * negative one, is drawn from oFun.getSignPicBitmap. The label shows the no-icon text for any
     * id of zero or below, otherwise the translated name followed by the id.
     */
    public void refreshSignPic() {
        int picId = signPic.iSignPic;
        if (picId == 0) {
            iconImage.setImageDrawable(null);
        } else {
            Bitmap bmp = oFun.getSignPicBitmap(picId);
            iconImage.setImageBitmap(bmp);
        }
        String labelSign = LangUtil.format("%s(ID: %d)", LangUtil.translate("图标"), picId);
        UiHelper.setTextIfChanged(cmdTypeText, picId <= 0 ? LangUtil.translate("图标(无)") : labelSign);
    }

    // ===== Shared sync methods =====

    // Sync calculation between period/count/speed columns
    // getType=true fills the speed field from period and count
    // getType=false fills the period field from count and speed
    void syncPeriodSpeed(EditText editPeriod, EditText editCount, EditText editSpeed, boolean getType) {
        // Each field's text is parsed to a number; whenever count or the divisor is not positive
        // the target field is cleared, so no division by zero happens.
        long msPeriod = JNIOCommon.hatoll(UiHelper.getEditTextText(editPeriod));
        long count = JNIOCommon.hatoll(UiHelper.getEditTextText(editCount));
        double speed = JNIOCommon.atof(UiHelper.getEditTextText(editSpeed));
        if (getType) {
            if (count > 0 && msPeriod > 0) {
                // Example: count 500 and period 200 give 500 / 200 = 2.5, formatted with "%.2f" as
                // "2.50" and placed into the translated template before it goes into the speed
                // field.
                UiHelper.setTextIfChanged(editSpeed, LangUtil.fillPlaceholders(LangUtil.translateWithArg("周期", "%1 次"), LangUtil.format("%.2f", (double) count * 1.0 / msPeriod)));
            } else {
                UiHelper.setTextIfChanged(editSpeed, "");
            }
        } else {
            if (count > 0 && speed > 0) {
                // Example: count 10 and speed 4 give 2.5, which the int cast truncates to 2, so
                // the period field shows "2 ms".
                UiHelper.setTextIfChanged(editPeriod, LangUtil.format("%d ms", (long) (int) (count / speed)));
            } else {
                UiHelper.setTextIfChanged(editPeriod, "");
            }
        }
    }

    // ===== onActivityResult =====

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means the shared helper handled this request, so nothing below
        // runs for it.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        // Every branch below, including the ones that only read selectedIds, stops here when no
        // extras came back.
        if (extras == null) return;

        if (requestCode == 100) {
            // MapObjSelActivity result
            if (MapObjSelActivity.selectedIds != null && MapObjSelActivity.selectedIds.length != 0) {
                int selId = MapObjSelActivity.selectedIds[0];
                if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
                    showTourObject(1, selId, 0);
                    updateEnabledState();
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                    showObject(1, selId, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
                    showStartPoint(1, selId, 0);
                    updateEnabledState();
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
                    showTargetObject(1, selId, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
                    showAttachment(1, selId, 0, cmdType);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
                    showEndPoint(1, selId, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
                    showOverlapObject(1, selId, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ) {
                    showObjectList(1, MapObjSelActivity.selectedIds, MapObjSelActivity.selectedIds.length, null, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
                    refreshTagLabel(1, selId);
                }
            }
        } else if (requestCode == 102) {
            // MapObjSelActivity result: track
            if (MapObjSelActivity.selectedIds != null && MapObjSelActivity.selectedIds.length != 0) {
                int selId = MapObjSelActivity.selectedIds[0];
                // Shows the first selected object as the track attachment whatever the command
                // type is.
                showAttachment(1, selId);
            }
        } else if (requestCode == 101) {
            // Attachment selection result
            long idSrv = extras.getLong("idData");
            Object attaObj = JNIOMapSrv.DbGetMapSaInfo(idSrv, true);
            if (attaObj == null) return;

            if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO) {
                audioAttaId = idSrv;
                showAttachment(1, idSrv, 0, cmdType);
            } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
                showAttachment(1, idSrv, 0, cmdType);
                defaultAttachId = idSrv;
            } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                // For track animation the id is stored in attachSrvId before showPicture runs.
                showAttachment(1, idSrv);
                attachSrvId = idSrv;
                showPicture();
            } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
                attaVideoAttaId = idSrv;
                showAttachment(1, idSrv, 0, cmdType);
            }
        } else if (requestCode == 103) {
            // Icon selection result
            int iImgIdx = extras.getInt("iPicSel");
            // A VIP-only icon index is refused for non-VIP users, and signPic stays unchanged.
            if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(iImgIdx)) {
                oFun.showMessageDialog(this, null,
                        LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
            } else {
                // When extended info is sent, the cast VcSignPic replaces signPic entirely; a null
                // cast result keeps the old object. The chosen index is written afterwards either
                // way.
                if (extras.getBoolean("bExtInfo")) {
                    Object picObj = extras.getSerializable("oPicInfo");
                    VcSignPic newPic = DataUtils.castObject(picObj, VcSignPic.class);
                    if (newPic != null) {
                        signPic = newPic;
                    }
                }
                signPic.iSignPic = iImgIdx;
                // Icons held in the database are loaded before refreshSignPic draws the bitmap,
                // and the rotate field is then reset to the icon's default rotation.
                if (JNIODef.IS_DB_SIGN_IMG(signPic.iSignPic)) {
                    JNIOMapSrv.DbLoadMapSignImg(signPic.iSignPic, true);
                }
                refreshSignPic();
                UiHelper.setTextIfChanged(editRotate, LangUtil.format("%.2f °", JNIOMapSrv.GetPicDefaultRotate(signPic.iSignPic)));
            }
        } else if (requestCode == 104) {
            // SSML edit result
            String retStr = extras.getString("strPopText", "");
            // The returned SSML is parsed by the map server, and the edit box gets the
            // human-readable text read back from it rather than the raw markup.
            JNIOMapSrv.ParseSSMLString(false, retStr, false);
            String strPopText = JNIOMapSrv.GetHumanReadableText(false);
            UiHelper.setTextIfChanged(commandEdit, strPopText);
        } else if (requestCode == 105) {
            // Track animation parameter result
            trackAnimPlay.iTrackAniPixel = extras.getInt("iTrackAniPixel", 0);
            trackAnimPlay.fTrackAniLineDist = extras.getDouble("fTrackAniLineDist", 0);
            trackAnimPlay.iTrackAniLineWid = extras.getInt("iTrackAniLineWid", 0);
            trackAnimPlay.dwTrackAniClr = extras.getInt("dwTrackAniClr", 0);
            trackAnimPlay.nTrackAniKeepUs = extras.getLong("nTrackAniKeepUs", 0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both toggles lead to the same updateFieldVisibility call; the detail check box instead
        // shows or hides the two audio views and their play buttons together.
        if (buttonView == checkBoxLoop || buttonView == optionCheck) {
            updateFieldVisibility();
        } else if (buttonView == secondOptionCheck) {
            updateFieldVisibility();
        } else if (buttonView == checkToggleDetail) {
            UiHelper.setVisibilityIfChanged(audioView1, isChecked ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(audioView2, isChecked ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(audioPlayBtn1, isChecked ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(audioPlayBtn2, isChecked ? View.VISIBLE : View.GONE);
        }
    }
	
	/**
	 * Branches compare the clicked view by identity against the fields, so every view registered
	 * with this listener must be one of them or the click does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == cmdLabel) 
		{
			// Tapping the command label is the save action; nothing else in this method saves.
			saveScriptCmd();
		} else if (v == firstImage) 
		{
			//清除之前选择的对象
		    if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
                mvObjId = 0;
                mvObjSrvId = 0;
                showTourObject(1, 0, 0);
            }else if(cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)
            {
                animFlagB = 0; animTimeB = 0; showEndPoint(0, 0, 0);
            }else {
                animFlagA = 0; animTimeA = 0; showStartPoint(0, 0, 0);
            }
		    
		    // Clearing an object can change which rows apply, so visibility is recomputed after
		    // every clear.
		    updateFieldVisibility();
		}
		else if(v == secondImage || v == signObjText)
		{
		    Bundle bundle = new Bundle();
		    // The object selector is set up entirely through extras; image attachment commands add
		    // one more flag on top of the object type.
		    bundle.putInt("idObjType", 7);
		    if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
                bundle.putBoolean("bExtCkSignOnlyAtta", true);
            }
		    // Request code 100 is used for every MapObjSelActivity launch in this method.
		    UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 100, bundle);

		}else if (v == animPicText || v == thirdImage) 
		{
			Bundle bundle = new Bundle();
			// When aniIdType is 1 the animation picture is taken from map objects under request
			// 102; any other value picks an image attachment under request 101, the same code the
			// other attachment pickers use.
			if (aniIdType == 1) {
                bundle.putInt("idObjType", 7);
                UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 102, bundle);
            }else {
                bundle.putInt("filterType", IntConstants.FILTER_IMAGE);
                bundle.putInt("bDoSelect", 1);
                UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, 101, bundle);
            }

		}else if (v == nameButton) 
		{
			// The type list opens only while commandParams is null; with parameters present the
			// tap is ignored.
			if (commandParams == null) {
				DialogInterface.OnClickListener l = (dialog, which) -> {
					cmdIndex = which;
					UiHelper.setTextIfChanged(nameButton, cmdNames[which]);
					// cmdType comes from the parallel array, for example picking row 3 sets
					// cmdIndex to 3 and cmdType to cmdCodes[3].
					cmdType = cmdCodes[cmdIndex];
					updateFieldVisibility();
					// The attachment and end point shown for the previous type are reset so
					// nothing picked for it stays on screen after the switch.
					showAttachment(0, 0L, 0L, -1);
					showEndPoint(0, 0, 0L);
                    // Track animation play also has a picture row, so it is repainted after the
                    // switch.
                    if (cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                        showPicture();
                    }
					dialog.dismiss();
				};
				// Titles are passed through LangUtil.translate so they follow the app language; 17
				// is passed through as given.
				oFun.showSelectListDialog(this, cmdNames, LangUtil.translate("\u6307\u4ee4"), 17, cmdIndex, l, null);
			}
		} else if (v == resetButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				levelIndex = which;
				UiHelper.setTextIfChanged(resetButton, levelNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectDialog(this, levelNames, LangUtil.translate("\u7ea7\u522b"), levelIndex, l);
		} else if (v == bgColorButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				bgColorIndex = which;
				UiHelper.setTextIfChanged(bgColorButton, bgColorNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, bgColorNames, LangUtil.translate("\u80cc\u666f\u989c\u8272"), 17, bgColorIndex, l, null);
		} else if (v == firstPickButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				animShapeType = which;
				UiHelper.setTextIfChanged(firstPickButton, bgColorNames[which]);
				// The shape animation choice changes which rows apply, so visibility is recomputed
				// before the dialog closes.
				updateFieldVisibility();
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, bgColorNames, LangUtil.translate("\u56fe\u5f62\u52a8\u753b"), 17, animShapeType, l, null);
		} else if (v == secondPickButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				animLineType = which;
				UiHelper.setTextIfChanged(secondPickButton, iconAnimModes[which]);
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectDialog(this, iconAnimModes, LangUtil.translate("\u7ebf\u6761\u52a8\u753b"), animLineType, l);

		} else if (v == thirdPickButton) 
		{
			// The overlay type changes which rows apply, so the listener stores the index and
			// recomputes visibility.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				popLayerTypeIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, imgLayerNames, LangUtil.translate("\u53e0\u52a0\u7c7b\u578b"), 17, popLayerTypeIndex, l, null);

		} else if (v == fourthPickButton) 
		{
			// imgLayerType reuses overlayTypeNames but is stored apart from overlayType, so the
			// two choices never overwrite each other.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				imgLayerType = which; 
		        UiHelper.setTextIfChanged(fourthPickButton, imgLayerNames[which]);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, imgLayerNames, LangUtil.translate("\u53e0\u52a0\u7c7b\u578b"), 17, imgLayerType, l, null);

		} else if (v == fifthPickButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				attaVideoLayerType = which;
		        UiHelper.setTextIfChanged(fifthPickButton, videoLayerNames[which]);
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, videoLayerNames, LangUtil.translate("\u53e0\u52a0\u7c7b\u578b"), 17, attaVideoLayerType, l, null);

		} else if (v == sixthPickButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				// The picture source decides which picture rows appear, hence the visibility
				// refresh.
				attachMode = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, attachTypes, LangUtil.translate("\u56fe\u7247\u6765\u6e90"), 17, attachMode, l, null);

		} else if (v == viewCheckImage) 
		{
			// Flipping viewChecked also swaps the check icon and recomputes visibility so
			// dependent rows follow the new state.
			viewChecked = !viewChecked;
			viewCheckImage.setImageResource(viewChecked ? ImageRes.iconChecked : ImageRes.iconUnchecked);
			updateFieldVisibility();
		} else if (v == moveButton) 
		{
			// Capturing the current view always leaves viewChecked off, whatever it was before.
			viewChecked = false;
			viewCheckImage.setImageResource(viewChecked ? ImageRes.iconChecked : ImageRes.iconUnchecked);
			VcMapObj3DViewDouble view;
			// In 2D the main activity's screen centre pixel is converted to longitude and latitude
			// at its current level and map type; only the view latitude, longitude and bRealLl are
			// filled in.
			if (!JNIOMapSrv.Is3DMode()) {
                VcLatLngExt coord = JNIOMapSrv.MapPixelToCoordTypeLngLat(ActivityHolder.mainActivity.getMapX(), ActivityHolder.mainActivity.getMapY(),ActivityHolder.mainActivity.getMapLevel(),ActivityHolder.mainActivity.getMapType());
                view = new VcMapObj3DViewDouble();
				view.dViewLat = coord.lat;
				view.dViewLng = coord.lng;
				view.bRealLl = coord.bRealLl;
			}
      else {
				//3d
                view = JNIOm3d.GetScreenMid3DViewAccurate();
                view.bAltType = (byte) (heightIndex * 2);
            }
			// The level row follows the map's current level, so levelNames must have an entry for
			// every level the main activity can report.
			levelIndex = ActivityHolder.mainActivity.getMapLevel();
			UiHelper.setTextIfChanged(resetButton, levelNames[levelIndex]);
			showView3D(view);
            // A captured view replaces any chosen move object, so a non-zero one is cleared and
            // its display reset.
            if (mvObjId != 0) {
                mvObjId = 0;
                mvObjSrvId = 0;
                showTourObject(1, 0, 0);
            }
			updateFieldVisibility();

		} else if (v == seventhPickButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				heightIndex = which;// 根据用户选择的索引更新高度类型
		        UiHelper.setTextIfChanged(seventhPickButton, altTypeNames[which]);
				// The altitude edit is enabled only when the chosen altitude type index is not 0.
				altEdit.setEnabled(heightIndex != 0);
				
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, altTypeNames, null, 17, heightIndex, l, null);
		} else if (v == eighthPickButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				viewHeightIndex = which;// 根据用户选择的索引更新高度类型
		        UiHelper.setTextIfChanged(eighthPickButton, altTypeNames[which]);

				popAltEdit.setEnabled(viewHeightIndex != 0);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, altTypeNames, null, 17, viewHeightIndex, l, null);
		} else if (v == objSelectImage || v == mvObjText || v == mapAnimObjText || v == textPopObjText || v == map2AnimObjText || v == trackObjText || v == videoObjText || v == hideObjText || v == rotateObjText || v == attaObjText) {
		    // Object-picking commands go to MapObjSelActivity and attachment commands go to
		    // SignAttachMgrActivity; other command types ignore these taps.
		    if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL || cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY
		            || cmdType == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE || cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP
		            || cmdType == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE || cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO
		            || cmdType == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ || cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
		        Bundle bundle = new Bundle();
		        // Each command sets up the selector through idObjType and flags; the numbers are
		        // passed through as given.
		        if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
		            bundle.putInt("idObjType", 101);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
		            bundle.putBoolean("bSelAnyOne", true);
		            bundle.putInt("idObjType", 8);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP || cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO
		                || cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
		            bundle.putInt("idObjType", 7);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
		            bundle.putInt("idObjType", 53);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
		            bundle.putBoolean("bSelAnyOne", true);
		            bundle.putInt("idObjType", 101);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ) {
		            // Earlier hide choices are preselected only when no preset is pending, so an
		            // existing preset is not overwritten.
		            if (MapObjSelActivity.presetSelIds == null && hideObjIds != null) {
		                MapObjSelActivity.presetSelIds = hideObjIds;
		            }
		            bundle.putBoolean("bCmdHideObj", true);
		            bundle.putBoolean("bSelMore", true);
		            bundle.putInt("idObjType", 101);
		        }
		        UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 100, bundle);
		    } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO || cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
		        Bundle bundle = new Bundle();
		        // Audio attachment commands filter the attachment list to audio and image
		        // attachment commands filter it to images; both use request 101.
		        bundle.putInt("filterType", cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ? IntConstants.FILTER_AUDIO : IntConstants.FILTER_IMAGE);
		        bundle.putInt("bDoSelect", 1);
		        UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, 101, bundle);
		    }
		}
		else if (v == attachImage || v == attachLabel) 
		{
			Bundle bundle = new Bundle();
			// Video attachments are chosen in the attachment manager, filtered to video, under the
			// shared request 101.
			bundle.putInt("filterType", IntConstants.FILTER_VIDEO);
			bundle.putInt("bDoSelect", 1);
			UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, 101, bundle);
		}
		else if (v == trackLineIcon) {
		    Bundle bundle = new Bundle();
            // The current trail pixel, line distance, width, color and keep time are copied so the
            // trail editor opens with them; it answers under request 105.
            bundle.putInt("iTrackAniPixel",trackAnimPlay.iTrackAniPixel);
            bundle.putDouble("fTrackAniLineDist",trackAnimPlay.fTrackAniLineDist);
            bundle.putInt("iTrackAniLineWid",trackAnimPlay.iTrackAniLineWid);
            bundle.putInt("dwTrackAniClr",trackAnimPlay.dwTrackAniClr);
            bundle.putLong("nTrackAniKeepUs",trackAnimPlay.nTrackAniKeepUs);
        	UiHelper.startActivityForResultWithExtras(this, MapScriptTrackEndActivity.class, 105, bundle);
        } 
		else if (v == btnColorSlot1 || v == btnColorSlot2) {
            // Slots 1 and 2 share one branch; isFirst is captured by the callback so the picked
            // color goes to the slot that was tapped.
            boolean isFirst = v == btnColorSlot1;
			int initialColor = isFirst ? colorSlot1 : colorSlot2;
			ObjectCallback PickedCb = bNew -> {
				if (isFirst) {
					colorSlot1 = (int) bNew;
					setColorSlot(colorSlot1, false, btnColorSlot1);
				} else {
					colorSlot2 = (int) bNew;
					setColorSlot(colorSlot2, false, btnColorSlot2);
				}
			};
			// The picker starts from the slot color passed through withAlpha with false; the
			// callback casts the picked object to int, stores it and repaints the button through
			// setColorSlot.
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == btnColorSlot3) {
			// Slots 3 to 7 repeat the same pattern, each with its own field and button.
			int initialColor = colorSlot3;
			ObjectCallback PickedCb = bNew -> {
				colorSlot3 = (int) bNew;
				setColorSlot(colorSlot3, false, btnColorSlot3);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}

		else if (v == btnColorSlot4) {
			int initialColor = colorSlot4;
			ObjectCallback PickedCb = bNew -> {
				colorSlot4 = (int) bNew;
				setColorSlot(colorSlot4, false, btnColorSlot4);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == btnColorSlot5) {
			int initialColor = colorSlot5;
			ObjectCallback PickedCb = bNew -> {
				colorSlot5 = (int) bNew;
				setColorSlot(colorSlot5, false, btnColorSlot5);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == btnColorSlot6) {
			int initialColor = colorSlot6;
			ObjectCallback PickedCb = bNew -> {
				colorSlot6 = (int) bNew;
				setColorSlot(colorSlot6, false, btnColorSlot6);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == btnColorSlot7) {
			int initialColor = colorSlot7;
			ObjectCallback PickedCb = bNew -> {
				colorSlot7 = (int) bNew;
				setColorSlot(colorSlot7, false, btnColorSlot7);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == firstOptionButton) {
			DialogInterface.OnClickListener l = (dialog, which) -> {
				sltTypeIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, trackRangeNames, LangUtil.translate("\u8f68\u8ff9\u8303\u56f4"), 17, sltTypeIndex, l, null);

		}
		else if (v == buttonStartTime || v == buttonEndTime) 
		{
		    // Both track time buttons share one branch; v, captured by the callback, tells which
		    // bound is being set.
		    int initialTime = v == buttonStartTime ? trackStartTime : trackEndTime;
		    InputDialogHelper.showDateTimePicker(this, initialTime, time -> {
		        if (v == buttonStartTime) {
		            // Equal times are accepted: with trackEndTime 1000, picking a start of 1200
		            // alerts and keeps the old start, while picking 1000 is stored.
		            if (time > trackEndTime) {
		                oFun.showAlert(this, null, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4"));
		                return;
		            }
		            trackStartTime = time;
		            UiHelper.setTextIfChanged(buttonStartTime, DateUtil.formatDateTime(trackStartTime, "yyyy-mm-dd hh:mi:ss"));
		        } else {
		            if (time < trackStartTime) {
		                oFun.showAlert(this, null, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4"));
		                return;
		            }
		            trackEndTime = time;
		            UiHelper.setTextIfChanged(buttonEndTime, DateUtil.formatDateTime(trackEndTime, "yyyy-mm-dd hh:mi:ss"));
		        }
		        // Visibility is refreshed only after an accepted pick; rejected picks return
		        // before it.
		        updateFieldVisibility();
		    }, v == buttonStartTime ? LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u8d77\u59cb\u65f6\u95f4")
		            : LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u7ed3\u675f\u65f6\u95f4"), false);
		}
		else if (v == beginTimeButton) 
		{
		    // The animation start time follows the same rule against animEndTime; an accepted time
		    // is shown on the button in the given format.
		    InputDialogHelper.showDateTimePicker(this, animStartTime, time -> {
		        if (time > animEndTime) {
		            oFun.showAlert(this, null, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4"));
		            return;
		        }
		        animStartTime = time;
		        UiHelper.setTextIfChanged(beginTimeButton, TimeUtil.formatTime(time, "yyyy-mm-dd hh:mi:ss"));
		    }, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4"), false);
		}
		else if (v == endTimeButton) 
		{
		    // The end time is rejected when earlier than animStartTime; an accepted time is shown
		    // in the same format.
		    InputDialogHelper.showDateTimePicker(this, animEndTime, time -> {
		        if (time < animStartTime) {
		            oFun.showAlert(this, null, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4"));
		            return;
		        }
		        animEndTime = time;
		        UiHelper.setTextIfChanged(endTimeButton, TimeUtil.formatTime(time, "yyyy-mm-dd hh:mi:ss"));
		    }, LangUtil.translate("\u7ed3\u675f\u65f6\u95f4"), false);
		}
		else if (v == secondOptionButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				aniSpeedType = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, aniSpeedTypeNames, LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u7c7b\u578b"), 17, aniSpeedType, l, null);

		}
		else if (v == thirdOptionButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				showLineIndex = which;
				updateFieldVisibility();
				// The trail-line editor icon is disabled when trackTailType is 1 and enabled for
				// any other choice.
				trackLineIcon.setEnabled(showLineIndex != 1);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, tailAnimNames, LangUtil.translate("\u663e\u793a\u5c3e\u8ff9\u52a8\u753b"), 17, showLineIndex, l, null);

		}
		else if (v == fourthOptionButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				alpha1Value = which;
				UiHelper.setTextIfChanged(fourthOptionButton, alphaNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectDialog(this, alphaNames, LangUtil.translate("\u5df2\u64ad\u653e\u900f\u660e\u5ea6"), alpha1Value, l);
		}
		else if (v == fifthOptionButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				alpha2Value = which;
				UiHelper.setTextIfChanged(fifthOptionButton, alphaNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectDialog(this, alphaNames, LangUtil.translate("\u672a\u64ad\u653e\u900f\u660e\u5ea6"), alpha2Value, l);
		}
        else if (v == animPicTypeButton) {
            DialogInterface.OnClickListener l = (dialog, which) -> {
                // Switching the animation picture type clears the previously chosen animation
                // attachment and repaints the picture, since the new type takes its picture from
                // another source.
                aniIdType = which;
                updateFieldVisibility();
                showAnimPicAttachment(0, 0L);
                showPicture() ;
                dialog.dismiss();
            };
            oFun.showSelectListDialog(this, animPicTypeNames, LangUtil.translate("\u52a8\u753b\u56fe\u7247\u7c7b\u578b"), 17, aniIdType, l, null);
        }
        else if (v == sixthOptionButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				imageTextIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, imageTextNames, LangUtil.translate("\u56fe\u7247\u6587\u672c"), 17, imageTextIndex, l, null);

		}
		else if (v == seventhOptionButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				anchorIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, anchorModes, LangUtil.translate("\u6587\u672c\u4f4d\u7f6e"), 17, anchorIndex, l, null);

		}
		else if (v == eighthOptionButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				alignIndex = which;
		        UiHelper.setTextIfChanged(eighthOptionButton, alignModes[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, alignModes, LangUtil.translate("\u89c6\u70b9\u4f4d\u7f6e"), 17, alignIndex, l, null);

		}
		else if (v == ninthOptionButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				eyeAngleSensitivity = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, sizeModes, LangUtil.translate("\u89c6\u70b9\u65cb\u8f6c\u7075\u654f\u5ea6"), 17, eyeAngleSensitivity, l, null);

		}
		else if (v == alignOptButton) 
		{
			// textAlign, picAlign and timeAlign share alignNames but are stored separately, so
			// each dialog opens at its own current choice.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				alignOptIndex = which;
				updateFieldVisibility();
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u5bf9\u9f50\u65b9\u5f0f"), 17, alignOptIndex, l, null);

		}
		else if (v == verticalAlignButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				alignIndex2 = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u5bf9\u9f50\u65b9\u5f0f"), 17, alignIndex2, l, null);

		}
		else if (v == alignTopButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				alignTopIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u5bf9\u9f50\u65b9\u5f0f"), 17, alignTopIndex, l, null);

		}
		else if (v == alignStartButton) 
		{
			// Start and end alignment also reuse alignNames, each with its own field and title.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				alignStartIndex = which;
				updateFieldVisibility();
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u8d77\u59cb\u5bf9\u9f50\u65b9\u5f0f"), 17, alignStartIndex, l, null);

		}
		else if (v == alignEndButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				alignEndIndex = which;
				updateFieldVisibility();
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u7ed3\u675f\u5bf9\u9f50\u65b9\u5f0f"), 17, alignEndIndex, l, null);

		}
		else if (v == attachButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				attachIndex = which;
				updateFieldVisibility();
		        // The label is set from displayType after the store, so it always matches the
		        // stored index.
		        UiHelper.setTextIfChanged(attachButton, attachNames[attachIndex]);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, attachNames, LangUtil.translate("\u663e\u793a\u7c7b\u578b"), 17, attachIndex, l, null);

		}
		else if (v == dateFormatButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				dateFormatIndex = which;
				updateFieldVisibility();
		        UiHelper.setTextIfChanged(dateFormatButton, dateFormatNames[dateFormatIndex]);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, dateFormatNames, LangUtil.translate("\u65e5\u671f\u683c\u5f0f"), 17, dateFormatIndex, l, null);

		}
		else if (v == alignButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				timeFormatIndex = which;
		        UiHelper.setTextIfChanged(alignButton, textTimeFmtNames[which]);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, textTimeFmtNames, LangUtil.translate("\u65f6\u95f4\u683c\u5f0f"), 17, timeFormatIndex, l, null);

		}
		else if (v == iconImage || v == rowPicSel2) 
		{
			 // When aniIdType is 1 the picture selector opens with the current signPic and its
			 // index under request 103; otherwise a scale list is shown instead.
			 if (aniIdType == 1)
             {
                 Bundle bundle = new Bundle();
                 bundle.putInt("iPicSel", signPic.iSignPic);
                 bundle.putBoolean("bExtInfo", true);
                 bundle.putBoolean("bCheckAnimation" ,true);
                 bundle.putSerializable("oPicInfo", signPic);
                 UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, 103, bundle);
             }else {
                 // Row 0 means no scaling and rows 1 to 99 are 1% to 99%, so a row index equals
                 // its percentage.
                 List<String> zoomList = new ArrayList<>();
                 zoomList.add(LangUtil.translate("\u4e0d\u7f29\u653e"));
                 for(int i = 1; i <= 99; i++)
                 {
                     zoomList.add(LangUtil.format("%d%%", i));
                 }
                 // A scale outside 1 to 99 preselects row 0, for example 0 or 150 gives row 0
                 // while 25 gives row 25.
                 int selectedIndex = (aniPic.iPicScale >= 1 && aniPic.iPicScale <= 99) ? aniPic.iPicScale : 0;
                 DialogInterface.OnClickListener l = (dialog, which) -> {
                     // The picked row is stored directly as the scale, so row 0 stores 0, and the
                     // picture is repainted.
                     aniPic.iPicScale = which;
                     showPicture();
                 };
                 oFun.showSelectDialog(this, zoomList.toArray(new String[0]), LangUtil.translate("\u7f29\u653e\u6bd4\u4f8b"), selectedIndex, l);
             }

		}
		else if (v == audioPlayBtn1) 
		{
			// The pop-up text is given to SetAutoDetectText before GetSSMLString is read, and the
			// resulting string goes to SpeakTTSMakerActivity under request 104.
			JNIOMapSrv.SetAutoDetectText(false, UiHelper.getEditTextText(commandEdit));

			Bundle bundle = new Bundle();
            bundle.putString("strPopText", JNIOMapSrv.GetSSMLString(false));
	        UiHelper.startActivityForResultWithExtras(this, SpeakTTSMakerActivity.class, 104, bundle);
		}
		else if (v == audioPlayBtn2) 
		{
		    // The audio test is handed to applyTextAudio with argument 2; no field is changed
		    // here.
		    applyTextAudio(2);
		}
		else if (v == buttonLoopCount) 
		{
			
			// Map type, 3D/2D mode, operation and around-direction choices only store the index
			// and relabel their button; they do not recompute visibility.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				mapTypeIndex = which;
		        UiHelper.setTextIfChanged(buttonLoopCount, mapModeNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectDialog(this, mapModeNames, LangUtil.translate("\u5730\u56fe\u7c7b\u578b"), mapTypeIndex, l);
		}
		else if (v == repeatButton) 
		{
			
			DialogInterface.OnClickListener l = (dialog, which) -> {
				dimModeIndex = which;
		        UiHelper.setTextIfChanged(repeatButton, rotateModes[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, rotateModes, LangUtil.translate("3D/2D\u6a21\u5f0f"), 17, dimModeIndex, l, null);
		}
		else if (v == secondRepeatButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				hideObjVisible = which;
		        UiHelper.setTextIfChanged(secondRepeatButton, operationNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, operationNames, LangUtil.translate("\u64cd\u4f5c\u7c7b\u578b"), 17, hideObjVisible, l, null);
		}
		else if (v == aroundDirButton) 
		{
			
			DialogInterface.OnClickListener l = (dialog, which) -> {
				aroundIndex = which;
		        UiHelper.setTextIfChanged(aroundDirButton, aroundNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, aroundNames, LangUtil.translate("\u73af\u7ed5\u65b9\u5411"), 17, aroundIndex, l, null);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * onCreate runs in a fixed order: validate extras, inflate, bind views, fill labels, register
	 * listeners, seed defaults, set visibility, then attach the linked-field watchers. Later steps
	 * use views and values set by earlier ones, so moving a step up can make it act on null fields
	 * or stale defaults.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class is set up before anything else. Android throws SuperNotCalledException if
		// an Activity override of onCreate skips this call.
		super.onCreate(savedInstanceState);
		// If loadExtras returns false the screen closes before any layout exists. None of the
		// bindings, listeners or defaults below are applied, and every view field stays null.
		if(loadExtras()==false)
		{
			// finish only asks for the activity to close and does not end this method. The return
			// right after it is what keeps the rest of onCreate from running.
			finish();
			return;
		}
		// This must come before every findViewById below. Without an inflated layout the lookups
		// find nothing and the fields would hold null.
		setContentView(R.layout.tool_map_script_cmd);
		// These explicit casts fail with a ClassCastException on the spot if the layout ever gives
		// one of these ids a view that is not a LinearLayout.
		layoutBase=(LinearLayout)findViewById(R.id.layoutBase);
		rowBase=(LinearLayout)findViewById(R.id.rowBase);
		layoutHeader=(LinearLayout)findViewById(R.id.layoutHeader);
		hideObjRow=(LinearLayout)findViewById(R.id.rowHideObj);
		rowIconSize=(LinearLayout)findViewById(R.id.rowIconSize);
		rowRotate=(LinearLayout)findViewById(R.id.rowRotate);
		rowCenter=(LinearLayout)findViewById(R.id.rowCenter);
		textPopRow1=(LinearLayout)findViewById(R.id.rowTextAnim);
		textPopRow2=(LinearLayout)findViewById(R.id.rowTextAnimSecond);
		rowMap=(LinearLayout)findViewById(R.id.rowMap);
		rowMapSecond=(LinearLayout)findViewById(R.id.rowMapSecond);
		rowMapThird=(LinearLayout)findViewById(R.id.rowMapThird);
		rowDetail=(LinearLayout)findViewById(R.id.rowDetail);
		layoutDetail=(LinearLayout)findViewById(R.id.layoutDetail);
		layoutResult=(LinearLayout)findViewById(R.id.layoutResult);
		firstPanel=(LinearLayout)findViewById(R.id.firstPanel);
		rowMoveOffset=(LinearLayout)findViewById(R.id.rowMoveOffset);
		rowMoveOffsetSecond=(LinearLayout)findViewById(R.id.rowMoveOffsetSecond);
		fourthPanel=(LinearLayout)findViewById(R.id.fourthPanel);
		fifthPanel=(LinearLayout)findViewById(R.id.fifthPanel);
		videoRow1=(LinearLayout)findViewById(R.id.rowVideo);
		rowImageAnim=(LinearLayout)findViewById(R.id.rowImageAnim);
		eighthPanel=(LinearLayout)findViewById(R.id.eighthPanel);
		ninthPanel=(LinearLayout)findViewById(R.id.ninthPanel);
		rowTrackPoint=(LinearLayout)findViewById(R.id.rowTrackPoint);
		fifthExtra=(LinearLayout)findViewById(R.id.fifthExtra);
		layoutRotate=(LinearLayout)findViewById(R.id.layoutRotate);
		rowAttaVideo=(LinearLayout)findViewById(R.id.rowAttaVideo);
		eighthExtra=(LinearLayout)findViewById(R.id.eighthExtra);
		layoutAttaRow2=(LinearLayout)findViewById(R.id.layoutAttaRow2);
		layoutHideObj=(LinearLayout)findViewById(R.id.layoutHideObj);
		mvLlMainRow=(LinearLayout)findViewById(R.id.layoutMvLl);
		attachRowLayout=(LinearLayout)findViewById(R.id.attachRowLayout);
		firstExtra=(LinearLayout)findViewById(R.id.firstExtra);
		attachRow=(LinearLayout)findViewById(R.id.attachRow);
		layoutTrackAnim=(LinearLayout)findViewById(R.id.layoutTrackAnim);
		endRow=(LinearLayout)findViewById(R.id.endRow);
		layoutMap2Anim=(LinearLayout)findViewById(R.id.layoutMap2Anim);
		headRow=(LinearLayout)findViewById(R.id.headRow);
		bottomPanel = (LinearLayout) findViewById(R.id.bottomPanel);
		trackOptionRow1= (LinearLayout) findViewById(R.id.layoutTrackOpt);
		rowAttaSecond=(LinearLayout)findViewById(R.id.rowAttaSecond);
		rowMove=(LinearLayout)findViewById(R.id.rowMove);
		textPopRow3=(LinearLayout)findViewById(R.id.rowTextAnimThird);
		rowMoveSecond=(LinearLayout)findViewById(R.id.rowMoveSecond);
		mainRow=(LinearLayout)findViewById(R.id.mainRow);
		attachLayout=(LinearLayout)findViewById(R.id.attachLayout);
		trackRow1=(LinearLayout)findViewById(R.id.rowTrack);
		eleventhPanel=(LinearLayout)findViewById(R.id.eleventhPanel);
		trackRow2=(LinearLayout)findViewById(R.id.rowTrackSecond);
		trackRow3=(LinearLayout)findViewById(R.id.rowTrackThird);
		fourteenthPanel=(LinearLayout)findViewById(R.id.fourteenthPanel);
		fifteenthPanel=(LinearLayout)findViewById(R.id.fifteenthPanel);
		trackRow4=(LinearLayout)findViewById(R.id.rowTrackFourth);
		trackRow5=(LinearLayout)findViewById(R.id.rowTrackFifth);
		eighteenthPanel=(LinearLayout)findViewById(R.id.eighteenthPanel);
		nineteenthPanel=(LinearLayout)findViewById(R.id.nineteenthPanel);
		trackRow6=(LinearLayout)findViewById(R.id.rowTrackSixth);
		trackRow7=(LinearLayout)findViewById(R.id.rowTrackSeventh);
		rowLoop=(LinearLayout)findViewById(R.id.rowLoop);
		rowLoopSecond=(LinearLayout)findViewById(R.id.rowLoopSecond);
		rowLoopThird=(LinearLayout)findViewById(R.id.rowLoopThird);
		rowLoopFourth=(LinearLayout)findViewById(R.id.rowLoopFourth);
		rowLoopFifth=(LinearLayout)findViewById(R.id.rowLoopFifth);
		rowRepeat=(LinearLayout)findViewById(R.id.rowRepeat);
		rowRepeatSecond=(LinearLayout)findViewById(R.id.rowRepeatSecond);
		rowRepeatThird=(LinearLayout)findViewById(R.id.rowRepeatThird);
		rowHighlight=(LinearLayout)findViewById(R.id.rowHighlight);
		rowHighlightSecond=(LinearLayout)findViewById(R.id.rowHighlightSecond);
		rowHighlightThird=(LinearLayout)findViewById(R.id.rowHighlightThird);
		rowHighlightFourth=(LinearLayout)findViewById(R.id.rowHighlightFourth);
		rowHighlightFifth=(LinearLayout)findViewById(R.id.rowHighlightFifth);
		rowHighlightSixth=(LinearLayout)findViewById(R.id.rowHighlightSixth);
		rowHighlightSeventh=(LinearLayout)findViewById(R.id.rowHighlightSeventh);
		rowHighlightEighth=(LinearLayout)findViewById(R.id.rowHighlightEighth);
		rowHighlightNinth=(LinearLayout)findViewById(R.id.rowHighlightNinth);
		rowPicSel2=(LinearLayout)findViewById(R.id.rowPicSel2);
		rowLoopSixth=(LinearLayout)findViewById(R.id.rowLoopSixth);
		rowRepeatFourth=(LinearLayout)findViewById(R.id.rowRepeatFourth);
		rowRepeatFifth=(LinearLayout)findViewById(R.id.rowRepeatFifth);
		rowRepeatSixth=(LinearLayout)findViewById(R.id.rowRepeatSixth);
		rowLoopSeventh=(LinearLayout)findViewById(R.id.rowLoopSeventh);
		rowLoopEighth=(LinearLayout)findViewById(R.id.rowLoopEighth);
		rowLoopNinth=(LinearLayout)findViewById(R.id.rowLoopNinth);
		extraRow=(LinearLayout)findViewById(R.id.extraRow);
		rowMapFourth=(LinearLayout)findViewById(R.id.rowMapFourth);
		nineteenthHolder=(LinearLayout)findViewById(R.id.nineteenthHolder);
		trackRow8=(LinearLayout)findViewById(R.id.rowTrackEighth);
		rowTrackNinth=(LinearLayout)findViewById(R.id.rowTrackNinth);
		rowLoopTenth=(LinearLayout)findViewById(R.id.rowLoopTenth);
		rowMapFifth=(LinearLayout)findViewById(R.id.rowMapFifth);
		rowMapSixth=(LinearLayout)findViewById(R.id.rowMapSixth);
		rowMapSeventh=(LinearLayout)findViewById(R.id.rowMapSeventh);
		cmdRow=(LinearLayout)findViewById(R.id.cmdRow);
		audioRow1=(LinearLayout)findViewById(R.id.audioRowLayout);
		extraRow2=(LinearLayout)findViewById(R.id.extraRow2);
		rowMapEighth=(LinearLayout)findViewById(R.id.rowMapEighth);
		rowMapNinth=(LinearLayout)findViewById(R.id.rowMapNinth);
		contentPanel=(LinearLayout)findViewById(R.id.contentPanel);
		intervalRowLayout=(LinearLayout)findViewById(R.id.intervalRowLayout);
		animPanel=(LinearLayout)findViewById(R.id.animPanel);
		layoutMapRow=(LinearLayout)findViewById(R.id.layoutMapRow);
		rowAtta=(LinearLayout)findViewById(R.id.rowAtta);
		rowTrackTenth=(LinearLayout)findViewById(R.id.rowTrackTenth);
		eighteenthHolder=(LinearLayout)findViewById(R.id.eighteenthHolder);
		rowAttaThird=(LinearLayout)findViewById(R.id.rowAttaThird);
		rowAttaFourth=(LinearLayout)findViewById(R.id.rowAttaFourth);
		rowAttaFifth=(LinearLayout)findViewById(R.id.rowAttaFifth);
		rowAttaSixth=(LinearLayout)findViewById(R.id.rowAttaSixth);
		rowAttaSeventh=(LinearLayout)findViewById(R.id.rowAttaSeventh);
		firstHolder=(LinearLayout)findViewById(R.id.firstHolder);
		timeTextRow1=(LinearLayout)findViewById(R.id.rowTimeText);
		timeTextRow2=(LinearLayout)findViewById(R.id.rowTimeTextSecond);
		fourthHolder=(LinearLayout)findViewById(R.id.fourthHolder);
		fifthHolder=(LinearLayout)findViewById(R.id.fifthHolder);
		timeTextRow3=(LinearLayout)findViewById(R.id.rowTimeTextThird);
		timeTextRow4=(LinearLayout)findViewById(R.id.rowTimeTextFourth);
		eighthHolder=(LinearLayout)findViewById(R.id.eighthHolder);
		ninthHolder=(LinearLayout)findViewById(R.id.ninthHolder);
		timeTextRow5=(LinearLayout)findViewById(R.id.rowTimeTextFifth);
		eleventhHolder=(LinearLayout)findViewById(R.id.eleventhHolder);
		rowTrackLine=(LinearLayout)findViewById(R.id.rowTrackLine);
		rowTrackEleventh=(LinearLayout)findViewById(R.id.rowTrackEleventh);
		fourteenthHolder=(LinearLayout)findViewById(R.id.fourteenthHolder);
		fifteenthHolder=(LinearLayout)findViewById(R.id.fifteenthHolder);
		imageRow1=(LinearLayout)findViewById(R.id.rowAttaImage);

		// No cast is written here. The generic findViewById takes its type from the RelativeLayout
		// field, so a different view type under these ids still fails with a ClassCastException
		// when assigned.
		ninthLayout =findViewById(R.id.ninthLayout);
		tenthLayout =findViewById(R.id.tenthLayout);
		eleventhLayout =findViewById(R.id.eleventhLayout);
		twelfthLayout =findViewById(R.id.twelfthLayout);
		thirteenthLayout =findViewById(R.id.thirteenthLayout);
		fourteenthLayout =findViewById(R.id.fourteenthLayout);
		fifteenthLayout =findViewById(R.id.fifteenthLayout);

		// The toolbar is bound here and given its navigation handler further down, once all other
		// views exist.
		toolbar = findViewById(R.id.tb_main);
		titleLabel =findViewById(R.id.animCmdLabel);
		cmdLabel =findViewById(R.id.cmdLabel);
		commandLabel =findViewById(R.id.commandLabel);
		cmdStartTimeLabel =findViewById(R.id.cmdStartTimeLabel);
		cmdTitleText =findViewById(R.id.cmdTitleText);
		jumpTimeLabel =findViewById(R.id.jumpTimeLabel);
		textContentLabel =findViewById(R.id.textContentLabel);
		overlayTypeLabel =findViewById(R.id.overlayTypeLabel);
		overlayTypeSubLabel =findViewById(R.id.overlayTypeSubLabel);
		ninthHint =findViewById(R.id.ninthHint);
		imageSourceLabel =findViewById(R.id.imgSourceLabel);
		nameLabel =findViewById(R.id.nameLabel);
		attaNameLabel =findViewById(R.id.attaNameLabel);
		shapeAnimLabel =findViewById(R.id.shapeAnimLabel);
		captionLabel =findViewById(R.id.captionLabel);
		latLabel3 =findViewById(R.id.thirdLatLabel);
		lngLabel3 =findViewById(R.id.thirdLngLabel);
		attachLabel=findViewById(R.id.attachLabel);
		lngLabel2 =findViewById(R.id.secondLngLabel);
		latLabel2 =findViewById(R.id.secondLatLabel);
		lngLabel =findViewById(R.id.lngLabel);
		latLabel =findViewById(R.id.latLabel);
		altitudeLabel =findViewById(R.id.altitudeLabel);
		altitudeHeightLabel =findViewById(R.id.altitudeHeightLabel);
		firstCaption =findViewById(R.id.firstCaption);
		secondCaption =findViewById(R.id.secondCaption);
		thirdCaption =findViewById(R.id.thirdCaption);
		fourthCaption =findViewById(R.id.fourthCaption);
		fifthCaption =findViewById(R.id.fifthCaption);
		sixthCaption =findViewById(R.id.sixthCaption);
		seventhCaption =findViewById(R.id.seventhCaption);
		eighthCaption =findViewById(R.id.eighthCaption);
		ninthCaption =findViewById(R.id.ninthCaption);
		tenthCaption =findViewById(R.id.tenthCaption);
		eleventhCaption =findViewById(R.id.eleventhCaption);
		twelfthCaption =findViewById(R.id.twelfthCaption);
		thirteenthCaption =findViewById(R.id.thirteenthCaption);
		fourteenthCaption =findViewById(R.id.fourteenthCaption);
		fifteenthCaption =findViewById(R.id.fifteenthCaption);
		sixteenthHint =findViewById(R.id.sixteenthHint);
		seventeenthHint =findViewById(R.id.seventeenthHint);
		eighteenthHint =findViewById(R.id.eighteenthHint);
		nineteenthHint =findViewById(R.id.nineteenthHint);
		twentiethHint =findViewById(R.id.twentiethHint);
		twentyFirstHint =findViewById(R.id.twentyFirstHint);
		twentyThirdHint =findViewById(R.id.twentyThirdHint);
		twentyFourthHint =findViewById(R.id.twentyFourthHint);
		twentyFifthHint =findViewById(R.id.twentyFifthHint);
		twentySixthHint =findViewById(R.id.twentySixthHint);
		twentySeventhHint =findViewById(R.id.twentySeventhHint);
		fontSizeLabel =findViewById(R.id.fontSizeLabel);
		rotAngleLabel=findViewById(R.id.rotAngleLabel);
		bgColorLabel=findViewById(R.id.bgColorLabel);
		textPosLabel=findViewById(R.id.textPosLabel);
		twentySecondHint =findViewById(R.id.twentySecondHint);
		attachNameLabel=findViewById(R.id.attachNameLabel);
		attachValueLabel = animPicText = findViewById(R.id.attachValueLabel);
		animAngleLabel =findViewById(R.id.animAngleLabel);
		cmdTypeText=findViewById(R.id.cmdTypeText);
		animDurationLabel =findViewById(R.id.animDurationLabel);
		animPauseLabel =findViewById(R.id.animPauseLabel);
		animPeriodLabel =findViewById(R.id.animPeriodLabel);
		tagNameLabel =findViewById(R.id.tagNameLabel);
		animDurationLabel3 =findViewById(R.id.thirdAnimDurationLabel);
		animPauseLabel3 =findViewById(R.id.thirdAnimPauseLabel);
		subLabel =findViewById(R.id.subLabel);
		animDurationLabel2 =findViewById(R.id.secondAnimDurationLabel);
		animPauseLabel2 =findViewById(R.id.secondAnimPauseLabel);
		fontSizeChangeLabel =findViewById(R.id.fontSizeChangeLabel);
		alphaChangeLabel =findViewById(R.id.alphaChangeLabel);
		alphaChangeLabel2 =findViewById(R.id.secondAlphaChangeLabel);
		alignLabel =findViewById(R.id.alignLabel);
		scaleChangeLabel =findViewById(R.id.scaleChangeLabel);
		offsetLabel =findViewById(R.id.offsetLabel);
		firstHint =findViewById(R.id.firstHint);
		secondHint =findViewById(R.id.secondHint);
		thirdHint =findViewById(R.id.thirdHint);
		fourthHint =findViewById(R.id.fourthHint);
		pauseLabel =findViewById(R.id.pauseLabel);
		eighthHint =findViewById(R.id.eighthHint);
		sixteenthCaption =findViewById(R.id.sixteenthCaption);
		seventeenthCaption =findViewById(R.id.seventeenthCaption);
		eighteenthCaption =findViewById(R.id.eighteenthCaption);
		nineteenthCaption =findViewById(R.id.nineteenthCaption);
		twentiethCaption =findViewById(R.id.twentiethCaption);
		twentyThirdCaption =findViewById(R.id.twentyThirdCaption);
		twentyFourthCaption =findViewById(R.id.twentyFourthCaption);
		twentyFifthCaption =findViewById(R.id.twentyFifthCaption);
		twentySixthCaption =findViewById(R.id.twentySixthCaption);
		twentySeventhCaption =findViewById(R.id.twentySeventhCaption);
		countdownStartLabel =findViewById(R.id.countdownStartLabel);
		countdownEndLabel =findViewById(R.id.countdownEndLabel);
		fontColorLabel =findViewById(R.id.fontColorLabel);
		twentyFirstCaption =findViewById(R.id.twentyFirstCaption);
		twentySecondCaption =findViewById(R.id.twentySecondCaption);
		alignLabel2 =findViewById(R.id.secondAlignLabel);
		tenthHint =findViewById(R.id.tenthHint);
		eleventhHint =findViewById(R.id.eleventhHint);
		twelfthHint =findViewById(R.id.twelfthHint);
		thirteenthHint =findViewById(R.id.thirteenthHint);
		fourteenthHint =findViewById(R.id.fourteenthHint);
		fifteenthHint =findViewById(R.id.fifteenthHint);
		sixteenthSummary =findViewById(R.id.sixteenthSummary);
		seventeenthSummary =findViewById(R.id.seventeenthSummary);
		eighteenthSummary =findViewById(R.id.eighteenthSummary);
		nineteenthSummary =findViewById(R.id.nineteenthSummary);
		twentyFirstSummary =findViewById(R.id.twentyFirstSummary);
		twentySecondSummary =findViewById(R.id.twentySecondSummary);
		delayLabel =findViewById(R.id.delayLabel);
		secondDelayLabel =findViewById(R.id.secondDelayLabel);
		twentyThirdSummary =findViewById(R.id.twentyThirdSummary);

		// Seven colour-slot buttons, each registered for clicks below.
		btnColorSlot1 =findViewById(R.id.btnColorSlot1);
		btnColorSlot2 =findViewById(R.id.btnColorSlot2);
		btnColorSlot3 =findViewById(R.id.btnColorSlot3);
		btnColorSlot4 =findViewById(R.id.btnColorSlot4);
		btnColorSlot5 =findViewById(R.id.btnColorSlot5);
		btnColorSlot6 =findViewById(R.id.btnColorSlot6);
		btnColorSlot7 =findViewById(R.id.btnColorSlot7);

		// Check boxes. Only some of them get a change listener later in onCreate; the rest are
		// only bound.
		speedCheck =findViewById(R.id.speedCheck);
		audioCheck =findViewById(R.id.audioCheck);
		checkBoxLoop =findViewById(R.id.checkBoxLoop);
		flagCheck =findViewById(R.id.flagCheck);
		trackGoCheck =findViewById(R.id.trackGoCheck);
		mvRealLlCheck =findViewById(R.id.mvRealLlCheck);
		attaRealLlCheck =findViewById(R.id.attaRealLlCheck);
		popRealLlCheck =findViewById(R.id.popRealLlCheck);
		popEdgeCheck =findViewById(R.id.popEdgeCheck);
		popLineCheck =findViewById(R.id.popLineCheck);
		keepDurationCheck =findViewById(R.id.keepDurationCheck);
		checkToggleDetail =findViewById(R.id.checkToggleDetail);
		cbOption =findViewById(R.id.cbOption);
		optionCheck =findViewById(R.id.optionCheck);
		secondOptionCheck =findViewById(R.id.secondOptionCheck);
		thirdOptionCheck =findViewById(R.id.thirdOptionCheck);
		translateModeCheck =findViewById(R.id.translateModeCheck);
		statusCheck =findViewById(R.id.statusCheck);

		// Buttons and images that are all registered with this activity's onClick further down.
		nameButton =findViewById(R.id.nameButton);
		resetButton =findViewById(R.id.resetButton);
		firstPickButton =findViewById(R.id.firstPickButton);
		secondPickButton =findViewById(R.id.secondPickButton);
		thirdPickButton =findViewById(R.id.thirdPickButton);
		fourthPickButton =findViewById(R.id.fourthPickButton);
		verticalAlignButton =findViewById(R.id.verticalAlignButton);
		alignOptButton =findViewById(R.id.alignOptButton);
		fifthPickButton =findViewById(R.id.fifthPickButton);
		sixthPickButton =findViewById(R.id.sixthPickButton);
		moveButton =findViewById(R.id.moveButton);
		seventhPickButton =findViewById(R.id.seventhPickButton);
		eighthPickButton =findViewById(R.id.eighthPickButton);
		bgColorButton =findViewById(R.id.bgColorButton);
		audioPlayBtn1=findViewById(R.id.audioPlayBtn1);
		audioPlayBtn2=findViewById(R.id.audioPlayBtn2);
		firstOptionButton =findViewById(R.id.firstOptionButton);
		secondOptionButton =findViewById(R.id.secondOptionButton);
		thirdOptionButton =findViewById(R.id.thirdOptionButton);
		fourthOptionButton =findViewById(R.id.fourthOptionButton);
		fifthOptionButton =findViewById(R.id.fifthOptionButton);
		animPicTypeButton =findViewById(R.id.animPicTypeButton);
		sixthOptionButton =findViewById(R.id.sixthOptionButton);
		seventhOptionButton =findViewById(R.id.seventhOptionButton);
		buttonStartTime =findViewById(R.id.buttonStartTime);
		buttonEndTime =findViewById(R.id.buttonEndTime);
		eighthOptionButton =findViewById(R.id.eighthOptionButton);
		ninthOptionButton =findViewById(R.id.ninthOptionButton);
		alignStartButton =findViewById(R.id.alignStartButton);
		alignEndButton =findViewById(R.id.alignEndButton);
		attachButton =findViewById(R.id.attachButton);
		dateFormatButton =findViewById(R.id.dateFormatButton);
		alignButton =findViewById(R.id.alignButton);
		beginTimeButton =findViewById(R.id.beginTimeButton);
		endTimeButton =findViewById(R.id.endTimeButton);
		alignTopButton =findViewById(R.id.alignTopButton);
		buttonLoopCount =findViewById(R.id.buttonLoopCount);
		repeatButton =findViewById(R.id.repeatButton);
		secondRepeatButton =findViewById(R.id.secondRepeatButton);
		aroundDirButton =findViewById(R.id.aroundDirButton);
		firstImage =findViewById(R.id.firstImage);
		secondImage =findViewById(R.id.secondImage);
		thirdImage =findViewById(R.id.thirdImage);
		fourthImage = viewCheckImage =findViewById(R.id.fourthImage);
		attachImage =findViewById(R.id.attachImage);
		trackLineIcon =findViewById(R.id.trackLineIcon);
		fifthImage = objSelectImage = findViewById(R.id.fifthImage);
		iconImage =findViewById(R.id.iconImage);

		startMsecEdit =findViewById(R.id.startMsecEdit);
		runMsecEdit =findViewById(R.id.runMsecEdit);
		jumpMsecEdit =findViewById(R.id.jumpMsecEdit);
		commandEdit = comEditText = findViewById(R.id.commandEdit);
		// These value labels are also registered for clicks below. A tap on one reaches onClick
		// even though it is not a Button.
		firstValueLabel = mvObjText = tourObjLabel = findViewById(R.id.firstValueLabel);
		secondValueLabel = mapAnimObjText = targetObjLabel = findViewById(R.id.secondValueLabel);
		thirdValueLabel = textPopObjText = startSignLabel = findViewById(R.id.thirdValueLabel);
		fourthValueLabel = map2AnimObjText = overlapObjLabel = findViewById(R.id.fourthValueLabel);
		fifthValueLabel = trackObjText = objectLabel = findViewById(R.id.fifthValueLabel);
		sixthValueLabel = videoObjText = endSignLabel = findViewById(R.id.sixthValueLabel);
		seventhValueLabel = hideObjText = objListLabel = findViewById(R.id.seventhValueLabel);
		eighthValueLabel = rotateObjText = markObjLabel = findViewById(R.id.eighthValueLabel);
		ninthValueLabel = attaObjText = findViewById(R.id.ninthValueLabel);

		firstInput =findViewById(R.id.firstInput);
		latEdit =findViewById(R.id.latEdit);
		lngEdit3 =findViewById(R.id.lngEdit3);
		latEdit3 =findViewById(R.id.latEdit3);
		altEdit =findViewById(R.id.altEdit);
		popAltEdit =findViewById(R.id.popAltEdit);
		attaVideoLatEdit =findViewById(R.id.attaVideoLatEdit);
		attaVideoLngEdit =findViewById(R.id.attaVideoLngEdit);
		attaRealLlCheck =findViewById(R.id.attaRealLlCheck);
		firstValue =findViewById(R.id.firstValue);
		mvLatEdit2 =findViewById(R.id.mvLatEdit2);
		attaVideoAlphaEdit =findViewById(R.id.attaVideoAlphaEdit);
		attaVideoYPercentEdit =findViewById(R.id.attaVideoYPercentEdit);
		attaVideoYPercentEdit2 =findViewById(R.id.attaVideoYPercentEdit2);
		attaVideoScaleEdit =findViewById(R.id.attaVideoScaleEdit);
		distanceEdit =findViewById(R.id.distanceEdit);
		eighthInput =findViewById(R.id.eighthInput);
		ninthInput =findViewById(R.id.ninthInput);
		durationEdit2 =findViewById(R.id.durationEdit2);
		delayEdit =findViewById(R.id.delayEdit);
		iconNameEdit =findViewById(R.id.iconNameEdit);
		startTrackEdit =findViewById(R.id.startTrackEdit);
		endTrackEdit =findViewById(R.id.endTrackEdit);
		eyeToViewEdit =findViewById(R.id.eyeToViewEdit);
		angleXEdit =findViewById(R.id.angleXEdit);
		angleZEdit =findViewById(R.id.angleZEdit);
		editRotate =findViewById(R.id.editRotate);
		nineteenthInput =findViewById(R.id.nineteenthInput);
		opacityMaxEdit =findViewById(R.id.opacityMaxEdit);
		defaultEdit1 =findViewById(R.id.defaultEdit1);
		defaultEdit2 =findViewById(R.id.defaultEdit2);
		defaultEdit3 =findViewById(R.id.defaultEdit3);
		angleEdit =findViewById(R.id.angleEdit);
		animCycleEdit =findViewById(R.id.animCycleEdit);
		animDurationEdit =findViewById(R.id.animDurationEdit);
		animDurationEdit2 =findViewById(R.id.animDurationEdit2);
		animKeepEdit =findViewById(R.id.animKeepEdit);
		periodEdit2 =findViewById(R.id.periodEdit2);
		frameEdit =findViewById(R.id.frameEdit);
		durationEdit =findViewById(R.id.durationEdit);
		pauseEdit =findViewById(R.id.pauseEdit);
		cycleCountEdit =findViewById(R.id.cycleCountEdit);
		cycleIntervalEdit =findViewById(R.id.cycleIntervalEdit);
		cycleTotalEdit =findViewById(R.id.cycleTotalEdit);
		imgKeepMsecEdit =findViewById(R.id.imgKeepMsecEdit);
		imgAlphaStartEdit =findViewById(R.id.imgAlphaStartEdit);
		imgAlphaEndEdit =findViewById(R.id.imgAlphaEndEdit);
		imgScaleStartEdit =findViewById(R.id.imgScaleStartEdit);
		iconNameLabel = signObjText = findViewById(R.id.iconNameLabel);
		imgScaleEndEdit =findViewById(R.id.imgScaleEndEdit);
		imgPopupXEdit =findViewById(R.id.imgPopupXEdit);
		imgPopupYEdit =findViewById(R.id.imgPopupYEdit);
		percentEdit1 =findViewById(R.id.percentEdit1);
		percentEdit2 =findViewById(R.id.percentEdit2);
		percentEdit3 =findViewById(R.id.percentEdit3);
		popEndAlphaEdit =findViewById(R.id.popEndAlphaEdit);
		popStartXEdit =findViewById(R.id.popStartXEdit);
		popStartYEdit =findViewById(R.id.popStartYEdit);
		popEndXEdit2 =findViewById(R.id.popEndXEdit2);
		popEndYEdit2 =findViewById(R.id.popEndYEdit2);
		commentEdit2 =findViewById(R.id.commentEdit2);
		popStartAlignXEdit =findViewById(R.id.popStartAlignXEdit);
		eighthValue =findViewById(R.id.eighthValue);
		ninthValue =findViewById(R.id.ninthValue);
		popEndAlignYEdit =findViewById(R.id.popEndAlignYEdit);
		eleventhValue =findViewById(R.id.eleventhValue);
		imgAlignYPercentEdit =findViewById(R.id.imgAlignYPercentEdit);
		textFontScaleEdit =findViewById(R.id.textFontScaleEdit);
		opacityEdit2 =findViewById(R.id.opacityEdit2);
		opacityMaxEdit2 =findViewById(R.id.opacityMaxEdit2);
		popEndXEdit =findViewById(R.id.popEndXEdit);
		popEndYEdit =findViewById(R.id.popEndYEdit);
		commentEdit =findViewById(R.id.commentEdit);
		textAlignYEdit =findViewById(R.id.textAlignYEdit);
		textScreenXEdit =findViewById(R.id.textScreenXEdit);
		textScreenYEdit =findViewById(R.id.textScreenYEdit);
		textShowStartSecEdit =findViewById(R.id.textShowStartSecEdit);
		textShowEndSecEdit =findViewById(R.id.textShowEndSecEdit);
		rotateSpeedEdit =findViewById(R.id.rotateSpeedEdit);
		attaStartMsecEdit =findViewById(R.id.attaStartMsecEdit);
		attaEndMsecEdit =findViewById(R.id.attaEndMsecEdit);
		attaDurationEdit =findViewById(R.id.attaDurationEdit);
		popupDurationEdit =findViewById(R.id.popupDurationEdit);
		attaEndMsecEdit2 =findViewById(R.id.attaEndMsecEdit2);
		eighteenthValue =findViewById(R.id.eighteenthValue);
		nineteenthValue =findViewById(R.id.nineteenthValue);
		// The last bindings. From here on every field used by the remaining steps of onCreate has
		// been assigned.
		audioView1 =findViewById(R.id.audioView1);
		audioView2 =findViewById(R.id.audioView2);

		// Called only once every view above is bound.
		initTexts();
		// Called once per onCreate, after the labels are filled and before any listener or default
		// value is set.
		JNIOMapSrv.InitSSLM();

		// Makes cmdLabel visible whatever visibility the layout gave it. The same label is
		// registered for clicks a few lines below.
		oFun.setVisibilityIfChanged(cmdLabel,View.VISIBLE);

		// The toolbar's navigation icon closes the screen through finish. The lambda ignores the
		// view it receives.
		toolbar.setNavigationOnClickListener((v) -> finish());

		// ----- Set listeners for check boxes -----
		mvRealLlCheck.setOnCheckedChangeListener(this);
		// Each of these toggles reaches onCheckedChanged on this activity. cbOption is not
		// registered here, so the cbOption.setChecked(true) later in onCreate calls no handler of
		// this class.
		popRealLlCheck.setOnCheckedChangeListener(this);
		popEdgeCheck.setOnCheckedChangeListener(this);
		popLineCheck.setOnCheckedChangeListener(this);
		keepDurationCheck.setOnCheckedChangeListener(this);
		optionCheck.setOnCheckedChangeListener(this);
		secondOptionCheck.setOnCheckedChangeListener(this);
		checkToggleDetail.setOnCheckedChangeListener(this);
		// checkBoxLoop is the last check box wired to onCheckedChanged. attaRealLlCheck,
		// audioCheck, speedCheck, flagCheck, trackGoCheck, cbOption, thirdOptionCheck and
		// translateModeCheck are bound but not registered here.
		checkBoxLoop.setOnCheckedChangeListener(this);

		// ----- Set click listeners -----
		cmdLabel.setOnClickListener(this);
		// Every click below goes to the single onClick of this activity. That includes plain views
		// such as labels, images and a whole row, not only buttons, so onClick receives many
		// different view types.
		nameButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		firstPickButton.setOnClickListener(this);
		secondPickButton.setOnClickListener(this);
		thirdPickButton.setOnClickListener(this);
		fourthPickButton.setOnClickListener(this);
		verticalAlignButton.setOnClickListener(this);
		alignOptButton.setOnClickListener(this);
		fifthPickButton.setOnClickListener(this);
		sixthPickButton.setOnClickListener(this);
		moveButton.setOnClickListener(this);
		seventhPickButton.setOnClickListener(this);
		eighthPickButton.setOnClickListener(this);
		bgColorButton.setOnClickListener(this);
		audioPlayBtn1.setOnClickListener(this);
		audioPlayBtn2.setOnClickListener(this);
		firstOptionButton.setOnClickListener(this);
		secondOptionButton.setOnClickListener(this);
		thirdOptionButton.setOnClickListener(this);
		fourthOptionButton.setOnClickListener(this);
		fifthOptionButton.setOnClickListener(this);
		animPicTypeButton.setOnClickListener(this);
		sixthOptionButton.setOnClickListener(this);
		seventhOptionButton.setOnClickListener(this);
		buttonStartTime.setOnClickListener(this);
		buttonEndTime.setOnClickListener(this);
		eighthOptionButton.setOnClickListener(this);
		ninthOptionButton.setOnClickListener(this);
		alignStartButton.setOnClickListener(this);
		alignEndButton.setOnClickListener(this);
		attachButton.setOnClickListener(this);
		dateFormatButton.setOnClickListener(this);
		alignButton.setOnClickListener(this);
		beginTimeButton.setOnClickListener(this);
		endTimeButton.setOnClickListener(this);
		alignTopButton.setOnClickListener(this);
		buttonLoopCount.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		secondRepeatButton.setOnClickListener(this);
		aroundDirButton.setOnClickListener(this);
		firstImage.setOnClickListener(this);
		secondImage.setOnClickListener(this);
		firstValueLabel.setOnClickListener(this);
		thirdValueLabel.setOnClickListener(this);
		fourthValueLabel.setOnClickListener(this);
		fifthValueLabel.setOnClickListener(this);
		secondValueLabel.setOnClickListener(this);
		sixthValueLabel.setOnClickListener(this);
		seventhValueLabel.setOnClickListener(this);
		eighthValueLabel.setOnClickListener(this);
		ninthValueLabel.setOnClickListener(this);
		attachLabel.setOnClickListener(this);
		thirdImage.setOnClickListener(this);
		fourthImage.setOnClickListener(this);
		attachImage.setOnClickListener(this);
		iconNameLabel.setOnClickListener(this);
		trackLineIcon.setOnClickListener(this);
		fifthImage.setOnClickListener(this);
		attachValueLabel.setOnClickListener(this);
		iconImage.setOnClickListener(this);
		// A whole LinearLayout row is registered as a click target, so a tap anywhere inside it
		// that no child view consumes reaches onClick.
		rowPicSel2.setOnClickListener(this);
		// The seven colour-slot buttons are registered last among the click targets.
		btnColorSlot1.setOnClickListener(this);
		btnColorSlot2.setOnClickListener(this);
		btnColorSlot3.setOnClickListener(this);
		btnColorSlot4.setOnClickListener(this);
		btnColorSlot5.setOnClickListener(this);
		btnColorSlot6.setOnClickListener(this);
		btnColorSlot7.setOnClickListener(this);


		// Both flags are cleared on every onCreate, after all listeners are attached and before
		// any default text is written.
		fourteenthFlag = false;
		fifteenthFlag = false;
		// Defaults: slots 1, 3, 4, 6 and 7 are white (0xFFFFFFFF) and slots 2 and 5 are black
		// (0xFF000000).
		colorSlot1 = Color.rgb(255, 255, 255);
		colorSlot2 = Color.rgb(0, 0, 0);
		colorSlot3 = Color.rgb(255, 255, 255);
		colorSlot4 = Color.rgb(255, 255, 255);
		colorSlot5 = Color.rgb(0, 0, 0);
		colorSlot7 = Color.rgb(255, 255, 255);
		colorSlot6 = Color.rgb(255, 255, 255);
		// All four ids start at 0 on every launch.
		mvObjId=0;
		objectId=0;
		audioAttaId = 0;
        attaVideoAttaId = 0;
		// Two fresh picture objects are initialised by the native helper here. This happens before
		// setDefaultTexts and updateFieldVisibility run further down.
		signPic = new VcSignPic();
		aniPic = new VcSignPic();
		JNIOmShare.InitMapSignPic(signPic);
		JNIOmShare.InitMapSignPic(aniPic);

		// The remaining state starts cleared: stateFlag false, state 0, dstCmdId 0 and cmdSaved
		// false.
		stateFlag = false;

		state=0;
		dstCmdId=0;
		cmdSaved = false;

		// Each htime call reads the clock on its own. If the first call returns 1000,
		// trackStartTime becomes 940; trackEndTime gets whatever the second call returns, 1000 or
		// more if the clock has moved on. The window is therefore 60 units wide or slightly wider.
		trackStartTime = JNIOCommon.htime() - 60;
		trackEndTime = JNIOCommon.htime();
		// The animation window is built the same way, from two more htime reads. Its bounds can
		// sit a little later than the track window's.
		animStartTime = JNIOCommon.htime() - 60;
		animEndTime = JNIOCommon.htime();

		// Checked by code before any default text is filled. No listener from this class is
		// attached to cbOption, so this line only changes its checked state.
		cbOption.setChecked(true);

		// Default texts are written first, then visibility is decided, and buttons are enabled
		// last. updateFieldVisibility thus runs after the default texts have been written.
		setDefaultTexts();
        updateFieldVisibility();
		setButtonsEnabled(true);

		// 四个输入框联动：先计算一次，updatingText 防止递归
		updateRatio(popupDurationEdit,  attaEndMsecEdit2, eighteenthValue,  nineteenthValue,  true);
		// The four-field group gets one updateRatio pass before any watcher is attached, so that
		// pass fires nothing. In the watchers, the last argument is true when popupDurationEdit,
		// attaEndMsecEdit2 or eighteenthValue is edited, and false only when nineteenthValue is
		// edited.
		popupDurationEdit.addTextChangedListener(new TextWatcher() {
			// afterTextChanged runs after every change to the field, including text set by code.
			// The updatingText check is what keeps values written back by updateRatio from
			// starting the cycle again.
			public void afterTextChanged(Editable s) {
				// One updatingText flag is shared by all thirteen watchers in onCreate. While any
				// group is being recomputed, every other group's watcher also returns at once.
				if(updatingText) return; updatingText=true;
				// The flag is cleared only after updateRatio returns, so the next edit made by the
				// user is handled normally.
				updateRatio(popupDurationEdit,  attaEndMsecEdit2, eighteenthValue,  nineteenthValue,  true);  updatingText=false;
			}
			// Both before and on-change callbacks are left empty in every watcher; all the work
			// happens after the text has settled.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// Editing the second field of the group recomputes with the same true argument used for
		// the first and third fields.
		attaEndMsecEdit2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				updateRatio(popupDurationEdit,  attaEndMsecEdit2, eighteenthValue,  nineteenthValue,  true);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// eighteenthValue is handled exactly like the two fields above it, with the last argument
		// true.
		eighteenthValue.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				updateRatio(popupDurationEdit,  attaEndMsecEdit2, eighteenthValue,  nineteenthValue,  true);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// This is the only field of the four-field group that passes false to updateRatio.
		nineteenthValue.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				updateRatio(popupDurationEdit,  attaEndMsecEdit2, eighteenthValue,  nineteenthValue,  false);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		// 三个输入框一组联动，updatingText 防止递归
		durationEdit.addTextChangedListener(new TextWatcher() {
			// In each three-field group, the boolean passed to syncPeriodSpeed is true only when
			// the edited field is the group's first argument (frameEdit, animDurationEdit or
			// cycleIntervalEdit) and false for the other two. These groups get no initial pass
			// like the updateRatio group, so their fields keep their starting text until the first
			// edit.
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(frameEdit,  durationEdit,  periodEdit2,  false);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// frameEdit is the first argument of its group, so editing it passes true.
		frameEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(frameEdit,  durationEdit,  periodEdit2,  true);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// periodEdit2 is the third member of the frame/duration group and passes false, like
		// durationEdit.
		periodEdit2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(frameEdit,  durationEdit,  periodEdit2,  false);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// A second group uses the same pattern with animDurationEdit first, so editing
		// animDurationEdit passes true.
		animDurationEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(animDurationEdit,  animDurationEdit2,  animCycleEdit,  true);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// animDurationEdit2 is the middle member of its group and passes false.
		animDurationEdit2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(animDurationEdit,  animDurationEdit2,  animCycleEdit,  false);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// animCycleEdit is the third member of the animation group and passes false.
		animCycleEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(animDurationEdit,  animDurationEdit2,  animCycleEdit,  false);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// A third group uses the same pattern with cycleIntervalEdit first, so editing
		// cycleIntervalEdit passes true.
		cycleIntervalEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(cycleIntervalEdit,  cycleTotalEdit,  cycleCountEdit,  true);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// cycleTotalEdit is the middle member of its group and passes false.
		cycleTotalEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(cycleIntervalEdit,  cycleTotalEdit,  cycleCountEdit,  false);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// cycleCountEdit is the third member of the cycle group and passes false. It is the last
		// watcher attached in onCreate.
		cycleCountEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(updatingText) return; updatingText=true;
				syncPeriodSpeed(cycleIntervalEdit,  cycleTotalEdit,  cycleCountEdit,  false);  updatingText=false;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		// 颜色区背景色随 oFun.isDarkMode 的结果取白或黑
		ninthLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
		// isDarkMode is called again for each layout. The backgrounds are set only here in
		// onCreate, so they keep the value picked at creation until the activity is created again.
		eleventhLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
		twelfthLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
		tenthLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
		thirteenthLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
		fourteenthLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
		fifteenthLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
	}

	@Override
	protected void onDestroy() {
		audioHelper.stop();
		// Removes the registration for callback group 680 that onResult answers.
		OmCmdCallback.SetCmdCallback(680, false, 0, this);
		// The selection is static and shared with MapObjSelActivity, so it is cleared when this
		// screen goes away.
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}
		super.onDestroy();
	}

	// Either fills the ratio from start/end/duration, or the duration from start/end/ratio
	void updateRatio(EditText startEdit, EditText endEdit, EditText durationEdit,
			EditText ratioEdit, boolean isStartEndMode) {
		// Reads all four fields as numbers, then derives either the ratio or the duration from the
		// other three.
		long startMs = JNIOCommon.hatoll(UiHelper.getEditTextText(startEdit));
		long endMs = JNIOCommon.hatoll(UiHelper.getEditTextText(endEdit));
		long durationMs = JNIOCommon.hatoll(UiHelper.getEditTextText(durationEdit));
		double ratio = JNIOCommon.atof(UiHelper.getEditTextText(ratioEdit));
		if (isStartEndMode) {
			// The ratio is written only when end is after start. Example: start 1000, end 4000,
			// duration 1500 gives (4000-1000)/1500 = 2.00.
			if (endMs > startMs)
				UiHelper.setTextIfChanged(ratioEdit, LangUtil.fillPlaceholders(LangUtil.translate("%1 倍率"),
						LangUtil.format("%.2f", (endMs - startMs) * 1.0 / durationMs)));
		} else {
			// In the other mode, ratio 2.0 with start 1000 and end 4000 gives ceil(3000/2.0) =
			// 1500 ms. End equal to start gives 0 ms. A ratio of zero or below leaves the duration
			// unchanged.
			if (ratio > 0 && endMs >= startMs) {
				long newDurationMs = (long) Math.ceil((endMs - startMs) / ratio);
				UiHelper.setTextIfChanged(durationEdit, LangUtil.format("%d ms", newDurationMs));
			}
		}
	}

	void refreshTagLabel(int index, int idMap) {
		// Passes index straight through as the flag, so 0 re-displays the stored id and 1 applies
		// idMap.
		showObjectLabel(index, idMap, 7);
	}

	@Override
	public void onResult(NativeHandle p) {
		if (p.group == 680) {
			// Only results for group 680 are acted on; all other groups are ignored.
			applyTextAudio(0);
		}
	}


	void showAttachment(int flag, long idMap, long idServerAttachment, int cmdTypeA)
	{
		// A negative type means the activity's current cmdType.
		if(cmdTypeA < 0)
		{
			cmdTypeA=cmdType;
		}
		// Picks the stored attachment id for the command type; any type other than audio, video or
		// image returns without touching a label.
		long idAttachmentKey=0;
		long attaSrvId=0;
		if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO)
		{
			idAttachmentKey=audioAttaId;
		}else if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)
		{
			idAttachmentKey=attaVideoAttaId;
		}else if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_IMG)
		{
			if (attachMode == 1) {
				idAttachmentKey = imageAttachId;
				attaSrvId = idServerAttachment;
			} else {
				idAttachmentKey = defaultAttachId;
			}
		}else
		{
			return;
		}
		// flag 0 shows the stored id, while flag 1 replaces both ids with the ones passed in.
		if(flag==0)
		{
			if(attaSrvId==0)attaSrvId=idServerAttachment;
		}else
		{
			idAttachmentKey=idMap;
			attaSrvId=idServerAttachment;
		}
		// With neither id set, the label shows the bracketed empty text.
		if(idAttachmentKey==0&&attaSrvId==0)
		{
			UiHelper.setTextIfChanged(attachNameLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
			return;
		}
		if(cmdType==JNIODef.MAP_SCRIPT_CMD_ATTA_IMG)
		{
			if (attachMode == 1) {
				// The object must resolve, be of type 7, have a buffer and yield sign data;
				// otherwise the lookup is treated as not found.
				JNIOMapSrv.LockObj(true);
				VcObjItem OI = null;
				if (attaSrvId != 0)
					OI = JNIOMapSrv.GetObjItemFromTreeBySrvId(attaSrvId, false, false);
				if (OI == null && idAttachmentKey != 0)
					OI = JNIOMapSrv.GetObjItemFromTree((int) idAttachmentKey, false);
				VcMapSign PS = (OI != null) ? (VcMapSign) JNIOMapSrv.GetObjMapBufSign(OI.lpObjBuf, OI.iType) : null;
				if (OI == null || OI.iType != 7 || OI.lpObjBuf == 0 || PS == null) {
					JNIOMapSrv.UnLockObj(true);
					if (flag == 0) UiHelper.setTextIfChanged(tagNameLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
					if (flag == 1) oFun.showMessage(this, LangUtil.translate("对象不存在"));
					return;
				}
				String filenameTagA = DataUtils.bytesToString(PS.strName);
				UiHelper.setTextIfChanged(tagNameLabel, filenameTagA);

				if (attachMode == 1) {
					imageAttachId = idAttachmentKey;
					// When the sign has an extension id, the cycle fields are derived from it.
					// Example: nIdExtBak 2 gives 3 cycles, a 3000 ms interval and a 9000 ms total.
					if (PS.ei.idExt != 0) {
						ignoreTextChange = true;
						updatingText = true;
						int n;
						n = PS.ei.nIdExtBak + 1;
						UiHelper.setTextIfChanged(cycleCountEdit, LangUtil.fillPlaceholders(LangUtil.translateWithArg("周期", "%1 次"), n));
						UiHelper.setTextIfChanged(cycleIntervalEdit, LangUtil.format("%d ms", 3_000));
						UiHelper.setTextIfChanged(cycleTotalEdit, LangUtil.format("%d ms", n * 3_000));
						ignoreTextChange = false;
						updatingText = false;
					} else if (PS.ei.nIdExtBak == 0) {
					oFun.showConfirm(MapScriptCmdActivity.this,  null,
							LangUtil.translate("标签附件不存在"),
							(dialog, which) -> {
								Bundle bundle = new Bundle();
								bundle.putInt("idObjType", 7);
								UiHelper.startActivityForResultWithExtras(MapScriptCmdActivity.this, MapObjSelActivity.class, 100, bundle);
							}, LangUtil.translate("选择标签"), null, LangUtil.translate("确定"));
					}
				}
				JNIOMapSrv.UnLockObj(true);
				return;
			}
			// Outside attachment mode 1, the id names a stored attachment, and its name with
			// extension is shown.
			VcMapSignAttachment difa = JNIOMapSrv.DbGetMapSaInfo(idAttachmentKey, true);
			if (difa != null) {
				String filenameA = DataUtils.bytesToString(JNIOCommon.GetFullExtName(difa.strName, difa.strExtTypeName));
				UiHelper.setTextIfChanged(attachNameLabel, filenameA);
			} else {
				if (flag == 0) UiHelper.setTextIfChanged(attachNameLabel, LangUtil.format("<%s>", LangUtil.translate("附件不存在")));
				if (flag == 1) oFun.showMessage(this, LangUtil.translate("附件不存在"));
			}

		}else if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO
				||cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)
		{
			VcOMapMediaInfo info=new VcOMapMediaInfo();
			// The attachment is rejected unless its media info can be read and contains the track
			// the command needs, audio or video.
			if(!JNIOMapSrv.GetMediaInfo(idAttachmentKey, info)||
					(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO&&!info.hasAudio)||
					(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO&&!info.hasVideo))
			{
				idAttachmentKey=0;
			}
			if(idAttachmentKey==0)
			{
				oFun.showMessage(this, LangUtil.translate("附件格式不正确"));
				// A rejected attachment also clears the stored id for its command type, so a later
				// flag 0 call shows the empty text.
				if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO)
				{
					audioAttaId =0;
				}
				if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)
				{
					attaVideoAttaId =0;
				}
				return;
			}
			VcMapSignAttachment difa = JNIOMapSrv.DbGetMapSaInfo(idAttachmentKey, true);
			if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO)
			{
				if(difa!=null)
				{
					String filenameA=DataUtils.bytesToString(JNIOCommon.GetFullExtName(difa.strName, difa.strExtTypeName));
					UiHelper.setTextIfChanged(attachNameLabel, filenameA);
					if(flag==1)
					{
						// A fresh audio selection starts at 0 and ends at the media duration, so
						// the whole clip plays once.
						UiHelper.setTextIfChanged(attaStartMsecEdit, LangUtil.format("%d ms", 0));
						UiHelper.setTextIfChanged(attaEndMsecEdit, LangUtil.format("%d ms", info.duration));
						UiHelper.setTextIfChanged(attaDurationEdit, LangUtil.format("%d ms", info.duration));
					}
				}else
				{
					if (flag == 0) {
						UiHelper.setTextIfChanged(attachNameLabel, LangUtil.format("<%s>", LangUtil.translate("附件不存在")));
					}
					if (flag == 1) oFun.showMessage(this, LangUtil.translate("附件不存在"));
				}

				return;
			} else if (cmdTypeA == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
				if (difa != null) {
					String filenameA = DataUtils.bytesToString(JNIOCommon.GetFullExtName(difa.strName, difa.strExtTypeName));
					UiHelper.setTextIfChanged(attachLabel, filenameA);
					if (flag == 1) {
						// For video, start is 0 and end and duration are both the media length, so
						// the ratio recomputed below comes out as 1.00. Example: 5000 ms gives
						// 5000/5000. A zero length fails the end-after-start test and leaves the
						// ratio as it was.
						UiHelper.setTextIfChanged(popupDurationEdit, LangUtil.format("%d ms", 0));
						UiHelper.setTextIfChanged(attaEndMsecEdit2, LangUtil.format("%d ms", info.duration));
						UiHelper.setTextIfChanged(eighteenthValue, LangUtil.format("%d ms", info.duration));
						updateRatio(popupDurationEdit, attaEndMsecEdit2,
								eighteenthValue, nineteenthValue, true);
					}
				} else {
					if (flag == 0) {
						UiHelper.setTextIfChanged(attachLabel, LangUtil.format("<%s>", LangUtil.translate("附件不存在")));
					}
					if (flag == 1)
						oFun.showMessage(this, LangUtil.translate("附件不存在"));
				}
			}
		}
	}

	void setButtonsEnabled(boolean isEnabled)
	{
		// Applies the same enabled state to all seven color slots and their buttons.
		setColorSlot(colorSlot2, isEnabled, btnColorSlot2);
		setColorSlot(colorSlot1, isEnabled, btnColorSlot1);
		setColorSlot(colorSlot3, isEnabled, btnColorSlot3);
		setColorSlot(colorSlot4, isEnabled, btnColorSlot4);
		setColorSlot(colorSlot5, isEnabled, btnColorSlot5);
		setColorSlot(colorSlot6, isEnabled, btnColorSlot6);
		setColorSlot(colorSlot7, isEnabled, btnColorSlot7);
	}

	void showObjectList(int flag, int [] idArray, int cnt, long[] idSrvArray, int cntSrv)
	{
		if(flag==0)
		{
			idArray=hideObjIdList;
			cnt=hideObjCount;
			idSrvArray = hideObjSrvIdList;
			cntSrv = hideObjSrvCount;
		}
		// The list counts as empty when cnt is 0, or when there is no local array and no usable
		// server array.
		if (cnt==0||
				(idArray==null && (cntSrv == 0 || idSrvArray==null))) {
			UiHelper.setTextIfChanged(objListLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
			// After an empty new selection the local list is cleared, but the server list fields
			// are kept.
			if(flag==1){hideObjIdList = null; hideObjCount=0;}
			return;
		}
		JNIOMapSrv.LockObj(true);
		StringBuilder namesA=new StringBuilder();
		String sepA="";
		for(int i=0;i<cnt;i++)
		{
			String nameA;
			VcObjItem OI = (idSrvArray != null && cntSrv == cnt && idSrvArray[i] != 0) ? JNIOMapSrv.GetObjItemFromTreeBySrvId(idSrvArray[i], false, false) : null;
			if (OI == null && idArray != null && idArray[i] != 0)
				OI = JNIOMapSrv.GetObjItemFromTree(idArray[i], false);
			if(OI==null)
			{
				// A one-entry list that fails to resolve aborts. In a longer list, the missing
				// entry gets a bracketed marker and the others still show.
				if(cnt==1)
				{
					if(flag==0)UiHelper.setTextIfChanged(objListLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
					if(flag==1)oFun.showMessage(this,LangUtil.translate("对象不存在"));
					JNIOMapSrv.UnLockObj(true);
					return;
				}
				nameA=LangUtil.format("<%s>", LangUtil.translate("对象不存在"));
			}else
			{
				String objNameA=JNIOMapSrv.GetObjItemName(OI);
				nameA = LangUtil.format("%s[%s]", objNameA, MapUtils.getSignObjTypeName(OI.iType));
			}
			// Entries are joined with ';'. Example: two objects give "name1[type1];name2[type2]".
			namesA.append(sepA).append(nameA);
			sepA=";";
		}
		JNIOMapSrv.UnLockObj(true);
		UiHelper.setTextIfChanged(objListLabel, namesA.toString());
		if(flag==1)
		{
			// Arrays are stored as given, not copied, and only after every entry has been
			// processed.
			hideObjIdList = idArray;
			hideObjCount=cnt;
			hideObjSrvIdList = idSrvArray;
			hideObjSrvCount = cntSrv;
		}
	}

	void showOverlapObject(int flag, int idObj, long idObjSrv)
	{
		if(flag == 0)
		{
			idObj = anim2ObjId;
			idObjSrv = anim2ObjSrvId;
		}
		if (idObj == 0 && idObjSrv == 0)
			UiHelper.setTextIfChanged(overlapObjLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
		else
		{
			// A non-zero overlap check rejects the object before it is looked up. flag 0 clears
			// the stored ids, flag 1 shows an alert, and the label is left unchanged.
			if (JNIOMapSrvFunc.CheckObjMapScriptOverlap(true, idObj, overlapLimitId) != 0) {
				if(flag == 0)
				{
					anim2ObjId = 0;
					anim2ObjSrvId = 0;
				}
				if (flag == 1)
					oFun.showAlert(this, null,
							LangUtil.translate("不支持添加该地图动画, 存在交叉嵌套"));
				return;
			}
			JNIOMapSrv.LockObj(true);
			VcObjItem OI = (idObjSrv != 0) ? JNIOMapSrv.GetObjItemFromTreeBySrvId(idObjSrv, false, false) : null;
			if (OI == null && idObj != 0)
				OI = JNIOMapSrv.GetObjItemFromTree(idObj, false);
			if (OI == null) {
				JNIOMapSrv.UnLockObj(true);
				if (flag == 0)
					UiHelper.setTextIfChanged(overlapObjLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
				if (flag == 1)
					oFun.showMessage(this, LangUtil.translate("对象不存在"));
				return;
			}
			String objNameA = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(OI.lpThis, 0));
			// The type text always comes from GetSignObjTypeName(53), not from the object's own
			// iType.
			String typeA = DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(53));
			UiHelper.setTextIfChanged(overlapObjLabel, LangUtil.format("%s[%s]", objNameA, typeA));
			JNIOMapSrv.UnLockObj(true);
		}
		if(flag == 1)
		{
			// Reached only when the ids were both zero or the object resolved, because every
			// failure path returns earlier.
			anim2ObjId = idObj;
			anim2ObjSrvId = idObjSrv;
		}
	}

	void showTargetObject(int flag, int idObj, long idObjSrv)
	{
		if(flag == 0)
		{
			idObj = animObjId;
			idObjSrv = animObjSrvId;
		}
		if (idObj == 0 && idObjSrv == 0)
			UiHelper.setTextIfChanged(targetObjLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
		else {
			JNIOMapSrv.LockObj(true);
			// Same lookup as in showOverlapObject, with no overlap check, and the type text here
			// comes from the object's own iType.
			VcObjItem OI = (idObjSrv != 0) ? JNIOMapSrv.GetObjItemFromTreeBySrvId(idObjSrv, false, false) : null;
			if (OI == null && idObj != 0)
				OI = JNIOMapSrv.GetObjItemFromTree(idObj, false);
			if (OI == null) {
				JNIOMapSrv.UnLockObj(true);
				if (flag == 0)
					UiHelper.setTextIfChanged(targetObjLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
				if (flag == 1)
					oFun.showMessage(this, LangUtil.translate("对象不存在"));
				return;
			}
			String objNameA = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(OI.lpThis, 0));
			String typeA = DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(OI.iType));
			UiHelper.setTextIfChanged(targetObjLabel, LangUtil.format("%s[%s]", objNameA, typeA));
			JNIOMapSrv.UnLockObj(true);
		}
		if(flag == 1)
		{
			animObjId = idObj;
			animObjSrvId = idObjSrv;
		}
	}

	void showPicture()
	{
		// With aniIdType 1 the picture comes from the sign picture instead of an attachment.
		if (aniIdType == 1) {
			refreshSignPic();
			return;
		}
		String textA = LangUtil.translate("图片");
		byte [] imgBuf = null;
		if (attachSrvId != 0) {
			String[] urls = new String[1];
			// The preview is decoded from a 72 by 72 PNG buffer built from the attachment's local
			// path. When the path or buffer is unavailable, the icon is left as it was.
			if (oFun.getAttachmentPath(this, attachSrvId, urls, false))
				imgBuf = JNIOCommon.GetFileCxImagePngBuf(DataUtils.utf8Bytes(urls[0]),
						72, 72);
			if(imgBuf!=null&&imgBuf.length > 0)
			{
				String scaleText = LangUtil.translate("不缩放");
				int scaleValue = aniPic.iPicScale;
				// Scale values from 1 to 99 show as a percentage, for example 50 becomes "50%";
				// any other value shows the no-scale text.
				if (scaleValue >= 1 && scaleValue <= 99)
					scaleText = LangUtil.format("%d%%", scaleValue);
				textA += "\n" + LangUtil.format("%s: %s", LangUtil.translate("缩放比例"),
						scaleText);
				Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
				iconImage.setImageBitmap(bitmap);
			}
		} else {
			iconImage.setImageDrawable(null);
		}
		UiHelper.setTextIfChanged(eighthHint, textA);
	}

	void showTourObject(int flag, int idObj, long objIdSrv)
	{
		if(flag == 0)
		{
			idObj = mvObjId;
			objIdSrv = mvObjSrvId;
		}
		if (idObj == 0 && objIdSrv == 0) {
			UiHelper.setTextIfChanged(tourObjLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
			// Choosing no object with flag 1 stores the zero ids.
			if (flag == 1) {
				mvObjId = idObj;
				mvObjSrvId = objIdSrv;
			}
			return;
		}
		JNIOMapSrv.LockObj(true);
		VcObjItem OI = (objIdSrv != 0) ? JNIOMapSrv.GetObjItemFromTreeBySrvId(objIdSrv, false, false) : null;
		if (OI == null && idObj != 0)
			OI = JNIOMapSrv.GetObjItemFromTree(idObj, false);
		if(OI==null)
		{
			JNIOMapSrv.UnLockObj(true);
			if(flag==0)UiHelper.setTextIfChanged(tourObjLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
			if(flag==1)oFun.showMessage(this,LangUtil.translate("对象不存在"));
			return;
		}
		String objNameA=DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(OI.lpThis,0));
		String typeA=DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(OI.iType));
		UiHelper.setTextIfChanged(tourObjLabel, LangUtil.format("%s[%s]", objNameA, typeA));

		// For a new selection, the tour's 3D view is read from the object buffer while the lock is
		// still held. The ids are then stored and the view is shown. A tour index above 0 also
		// selects the matching levelNames entry on resetButton.
		if(flag == 1)
		{
			VcMapObj3DViewDouble vmodvd = new VcMapObj3DViewDouble();
			int tourIdx = JNIOMapSrvFunc.GetMapObjTour3DView(vmodvd,
					OI.lpObjBuf, OI.iType);
			mvObjId = idObj;
			mvObjSrvId = objIdSrv;
			showView3D(vmodvd);
			if (tourIdx > 0) {
				levelIndex = tourIdx;
				UiHelper.setTextIfChanged(resetButton, levelNames[tourIdx]);
			}
		}
		// Unlocks only after the buffer reads above, so the object cannot change during them.
		JNIOMapSrv.UnLockObj(true);
	}

	void showObjectLabel(int flag, int idObj, int objType)
	{
		// Passing 0 re-shows the stored rotateMarkId.
		if(idObj==0)
		{
			idObj=rotateMarkId;
		}
		if(idObj==0)
		{
			UiHelper.setTextIfChanged(markObjLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
			if(flag==1)rotateMarkId=idObj;
		}else
		{
			// Looks up the local id only, without taking the object lock.
			VcObjItem OI = JNIOMapSrv.GetObjItemFromTree(idObj, false);
			if(OI==null)
			{
				String objNameA=LangUtil.translate("对象不存在");
				// objType 7 chooses a different not-found text from other types.
				if(objType==7)objNameA=LangUtil.translate("标签不存在");
				if(flag==0)UiHelper.setTextIfChanged(markObjLabel, LangUtil.format("<%s>", objNameA));
				if(flag==1)oFun.showMessage(this, objNameA);
			}else
			{
				String objNameA=JNIOMapSrv.GetObjItemName(OI);
				String typeA=DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(OI.iType));
				UiHelper.setTextIfChanged(markObjLabel, LangUtil.format("%s[%s]", objNameA, typeA));
				// The stored id changes only when the new object resolves.
				if(flag==1)rotateMarkId=idObj;
			}
		}
	}

	/**
	 * Shows a stored command in the inputs of its type: the reverse of saveScriptCmd for the values
	 * that it reads from text inputs and the object ids that it reads from fields, which the show
	 * methods then redisplay. The track animation settings are also kept in trackAnimPlay.
	 */
	/** Shows the start time and the comment that every command carries. */
	void showCmdHead(long startMsec, byte[] comment) {
		UiHelper.setTextIfChanged(startMsecEdit, StringRes.format("%d ms", startMsec));
		UiHelper.setTextIfChanged(commentEdit2, DataUtils.bytesToString(comment));
	}

	void showScriptCmd(long cmdBuf, int type) {
		if (cmdBuf == 0L) {
			return;
		}
		if (type == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
			VcMscMvLl s = JNIOCommon.GetMscMvLl(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			mvObjId = s.idObj;
			mvObjSrvId = s.idObjSrv;
			UiHelper.setTextIfChanged(jumpMsecEdit, String.valueOf(s.iJumpMsec));
			UiHelper.setTextIfChanged(firstInput, String.valueOf(s.lng));
			UiHelper.setTextIfChanged(latEdit, String.valueOf(s.lat));
			UiHelper.setTextIfChanged(altEdit, String.valueOf(s.alt));
			UiHelper.setTextIfChanged(distanceEdit, String.valueOf(s.fEyeDist));
			UiHelper.setTextIfChanged(eighthInput, String.valueOf(s.fRotateX));
			UiHelper.setTextIfChanged(ninthInput, String.valueOf(s.fRotateZ));
			levelIndex = s.iLevel;
			UiHelper.setTextIfChanged(resetButton, levelNames[levelIndex]);
			heightIndex = s.bAltType / 2;
			UiHelper.setTextIfChanged(seventhPickButton, altTypeNames[heightIndex]);
		} else if (type == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
			VcMscTrackAnimatePlay s = JNIOCommon.GetMscTrackAnimatePlay(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			trackAnimPlay = s;
			objectId = s.idTrack;
			objectSrvId = s.idTrackSrv;
			aniIdType = s.bAniIdType;
			if (aniIdType == 2) attachSrvId = s.idAniObj;
			if (aniIdType == 3) aniAttaId = s.idAniObj;
			UiHelper.setTextIfChanged(durationEdit2, String.valueOf(s.nDurationMsec));
			UiHelper.setTextIfChanged(delayEdit, String.valueOf(s.nKeepMsec));
			UiHelper.setTextIfChanged(startTrackEdit, String.valueOf(s.dSltStartDist));
			UiHelper.setTextIfChanged(endTrackEdit, String.valueOf(s.dSltEndDist));
			UiHelper.setTextIfChanged(defaultEdit1, String.valueOf(s.nTrackNameMargin));
			UiHelper.setTextIfChanged(defaultEdit2, String.valueOf(s.nTrackNameFontSize));
			UiHelper.setTextIfChanged(defaultEdit3, String.valueOf(s.dTrackNameRotateAngle));
			UiHelper.setTextIfChanged(editRotate, String.valueOf(s.dRotateAngleStart));
			UiHelper.setTextIfChanged(eyeToViewEdit, String.valueOf(s.fEyeToView));
			UiHelper.setTextIfChanged(angleXEdit, String.valueOf(s.dAngleX));
			UiHelper.setTextIfChanged(angleZEdit, String.valueOf(s.dAngleZ));
		} else if (type == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
			VcMscTextAnimatePop s = JNIOCommon.GetMscTextAnimatePop(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			animFlagA = s.idMark;
			animTimeA = s.idMarkSrv;
			// The stored SSML is read back the way the speech editor's result is (request 104).
			JNIOMapSrv.ParseSSMLString(false, DataUtils.bytesToString(s.pstrText), false);
			UiHelper.setTextIfChanged(commandEdit, JNIOMapSrv.GetHumanReadableText(false));
			UiHelper.setTextIfChanged(lngEdit3, String.valueOf(s.lng));
			UiHelper.setTextIfChanged(latEdit3, String.valueOf(s.lat));
			UiHelper.setTextIfChanged(popAltEdit, String.valueOf(s.dAlt));
			viewHeightIndex = s.bAltType / 2;
			UiHelper.setTextIfChanged(eighthPickButton, altTypeNames[viewHeightIndex]);
			UiHelper.setTextIfChanged(frameEdit, String.valueOf(s.nAniCycleMsec));
			UiHelper.setTextIfChanged(durationEdit, String.valueOf(s.nDurationMsec));
			UiHelper.setTextIfChanged(pauseEdit, String.valueOf(s.nKeepMsec));
			UiHelper.setTextIfChanged(percentEdit1, String.valueOf(s.nStartFontSize));
			UiHelper.setTextIfChanged(percentEdit2, String.valueOf(s.nEndFontSize));
			UiHelper.setTextIfChanged(popStartXEdit, String.valueOf(s.iStartX));
			UiHelper.setTextIfChanged(popStartYEdit, String.valueOf(s.iStartY));
			UiHelper.setTextIfChanged(popEndXEdit2, String.valueOf(s.iEndX));
			UiHelper.setTextIfChanged(popEndYEdit2, String.valueOf(s.iEndY));
			UiHelper.setTextIfChanged(popStartAlignXEdit, String.valueOf(s.bAlignXPercentStart));
			UiHelper.setTextIfChanged(ninthValue, String.valueOf(s.bAlignYPercentStart));
			UiHelper.setTextIfChanged(eighthValue, String.valueOf(s.bAlignXPercentEnd));
			UiHelper.setTextIfChanged(popEndAlignYEdit, String.valueOf(s.bAlignYPercentEnd));
		} else if (type == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT) {
			VcMscTimeText s = JNIOCommon.GetMscTimeText(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			UiHelper.setTextIfChanged(popEndXEdit, String.valueOf(s.nDurationMsec));
			UiHelper.setTextIfChanged(popEndYEdit, String.valueOf(s.nKeepMsec));
			UiHelper.setTextIfChanged(textFontScaleEdit, String.valueOf(s.iFontScale));
			UiHelper.setTextIfChanged(textShowStartSecEdit, String.valueOf(s.tmShowStart));
			UiHelper.setTextIfChanged(textShowEndSecEdit, String.valueOf(s.tmShowEnd));
			UiHelper.setTextIfChanged(commentEdit, String.valueOf(s.bAlignXPercent));
			UiHelper.setTextIfChanged(textAlignYEdit, String.valueOf(s.bAlignYPercent));
			UiHelper.setTextIfChanged(textScreenXEdit, String.valueOf(s.iScreenX));
			UiHelper.setTextIfChanged(textScreenYEdit, String.valueOf(s.iScreenY));
		} else if (type == JNIODef.MAP_SCRIPT_CMD_EMPTY) {
			VcMscEmpty s = JNIOCommon.GetMscEmpty(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			UiHelper.setTextIfChanged(runMsecEdit, String.valueOf(s.iRunMsec));
		} else if (type == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
			VcMscMapAnimate s = JNIOCommon.GetMscMapAnimate(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			animObjId = s.idObj;
			animObjSrvId = s.idObjSrv;
			UiHelper.setTextIfChanged(angleEdit, String.valueOf(s.dAngle));
			UiHelper.setTextIfChanged(animDurationEdit, String.valueOf(s.nAniCycleMsec));
			UiHelper.setTextIfChanged(animDurationEdit2, String.valueOf(s.nDurationMsec));
			UiHelper.setTextIfChanged(animKeepEdit, String.valueOf(s.nKeepMsec));
		} else if (type == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
			VcMscMap2Animate s = JNIOCommon.GetMscMap2Animate(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			anim2ObjId = s.idObj;
			anim2ObjSrvId = s.idObjSrv;
		} else if (type == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO) {
			VcMscAttaAudio s = JNIOCommon.GetMscAttaAudio(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			audioAttaId = s.idAtta;
			UiHelper.setTextIfChanged(attaStartMsecEdit, String.valueOf(s.iAttaStartMsec));
			UiHelper.setTextIfChanged(attaEndMsecEdit, String.valueOf(s.iAttaEndMsec));
			UiHelper.setTextIfChanged(attaDurationEdit, String.valueOf(s.nDurationMsec));
		} else if (type == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
			VcMscAttaVideo s = JNIOCommon.GetMscAttaVideo(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			attaVideoAttaId = s.idAtta;
			animFlagB = s.idObj;
			animTimeB = s.idObjSrv;
			UiHelper.setTextIfChanged(attaVideoLngEdit, String.valueOf(s.lng));
			UiHelper.setTextIfChanged(attaVideoLatEdit, String.valueOf(s.lat));
			UiHelper.setTextIfChanged(popupDurationEdit, String.valueOf(s.iAttaStartMsec));
			UiHelper.setTextIfChanged(attaEndMsecEdit2, String.valueOf(s.iAttaEndMsec));
			UiHelper.setTextIfChanged(eighteenthValue, String.valueOf(s.nDurationMsec));
			UiHelper.setTextIfChanged(firstValue, String.valueOf(s.dScale));
			UiHelper.setTextIfChanged(attaVideoAlphaEdit, String.valueOf(s.bAlignXPercent));
			UiHelper.setTextIfChanged(attaVideoYPercentEdit2, String.valueOf(s.iAlignXOffset));
			UiHelper.setTextIfChanged(attaVideoScaleEdit, String.valueOf(s.iAlignYOffset));
		} else if (type == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
			VcMscAttaImg s = JNIOCommon.GetMscAttaImg(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			attachMode = s.bIdType;
			if (attachMode == 0) defaultAttachId = s.idAtta;
			if (attachMode == 1) imageAttachId = s.idAtta;
			imgMarkSrvId = s.idMarkSrv;
			UiHelper.setTextIfChanged(cycleIntervalEdit, String.valueOf(s.nAniCycleMsec));
			UiHelper.setTextIfChanged(cycleTotalEdit, String.valueOf(s.nDurationMsec));
			UiHelper.setTextIfChanged(imgKeepMsecEdit, String.valueOf(s.nKeepMsec));
			UiHelper.setTextIfChanged(imgScaleStartEdit, String.valueOf(s.dStartScale));
			UiHelper.setTextIfChanged(imgScaleEndEdit, String.valueOf(s.dEndScale));
			UiHelper.setTextIfChanged(eleventhValue, String.valueOf(s.bAlignXPercent));
			UiHelper.setTextIfChanged(imgAlignYPercentEdit, String.valueOf(s.bAlignYPercent));
			UiHelper.setTextIfChanged(imgPopupXEdit, String.valueOf(s.iPopupX));
			UiHelper.setTextIfChanged(imgPopupYEdit, String.valueOf(s.iPopupY));
		} else if (type == JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP) {
			VcMscSwitchMap s = JNIOCommon.GetMscSwitchMap(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
		} else if (type == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ) {
			VcMscHideObj s = JNIOCommon.GetMscHideObj(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			hideObjIdList = s.pdwList;
			hideObjCount = s.nList;
			hideObjSrvIdList = s.pdwListSrv;
			hideObjSrvCount = s.nListSrv;
		} else if (type == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
			VcMsc3dLoopRotate s = JNIOCommon.GetMsc3dLoopRotate(cmdBuf);
			if (s == null) {
				return;
			}
			showCmdHead(s.iStartMsec, s.pstrComment);
			statusCheck.setChecked(s.bStatus != 0);
			rotateMarkId = s.idMark;
			UiHelper.setTextIfChanged(runMsecEdit, String.valueOf(s.iRunMsec));
			UiHelper.setTextIfChanged(rotateSpeedEdit, String.valueOf(s.iSpeed));
		}
	}

	/** Clears the chosen animation picture attachment; showPicture then shows the new source. */
	void showAnimPicAttachment(int op, long attaId) {
		aniAttaId = attaId;
	}
}
