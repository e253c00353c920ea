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

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.Timer2;

/**
 * Because the class implements View.OnClickListener and CompoundButton.OnCheckedChangeListener,
 * one instance can be registered as the listener on every button and checkbox declared below. A
 * handler must then tell the sources apart by comparing the incoming view against these fields.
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
    public final int requestCodeA;
    public final int requestCode;
    public final int entryCode;
    public final int requestCodeD;
    public final int requestCodeE;
    public final int requestCodeF;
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
    final String[] namesZ7;
    int indexA7;
    final String[] optionsB7;
    int indexC7;
    int[] listD7;
    final String[] optionsE7;
    int indexF7;
    final String[] optionsG7;
    int indexH7;
    final String[] optionsI7;
    int indexJ7;
    final String[] optionsK7;
    int indexL7;
    final String[] optionsM7;
    int indexN7;
    final String[] optionsO7;
    int indexP7;
    int indexQ7;
    /**
     * Also a blank final array, fixed for the instance's life like the option and name arrays
     * around it.
     */
    final String[] altTypeNames;
    int indexS7;
    int indexT7;
    final String[] optionsU7;
    int indexV7;
    final String[] optionsW7;
    int indexX7;
    final String[] optionsY7;
    int indexZ7;
    int[] listA8;
    final String[] namesB8;
    int valueC8;
    int valueD8;
    final String[] namesE8;
    int valueF8;
    final String[] namesG8;
    int valueH8;
    final String[] namesI8;
    int valueJ8;
    final String[] namesK8;
    int valueL8;
    final String[] namesM8;
    int valueN8;
    final String[] namesO8;
    int valueP8;
    int valueQ8;
    int valueR8;
    int valueS8;
    int valueT8;
    int valueW8;
    final String[] namesX8;
    int[] listY8;
    int valueZ8;
    /**
     * The options and names arrays through optionsI8 follow the same blank-final rule: one
     * assignment at construction, with element writes still possible afterwards.
     */
    final String[] optionsA8;
    int indexB8;
    final String[] optionsC8;
    int indexD8;
    final String[] optionsE8;
    int indexF8;
    final String[] optionsG8;
    int indexH8;
    final String[] optionsI8;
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
}
