/*
 * Builds the editing screen for one map-script command. onCreate first checks the launch extras
 * and closes the screen if they are rejected. Otherwise it inflates the layout, binds every row,
 * label, check box, button, image and text field to a field of this activity, and routes
 * registered clicks and check-box toggles to this object's own handlers. It then seeds colour
 * slots, ids, pictures and two time windows with defaults, fills default texts and settles which
 * rows show. Last, it links several groups of numeric fields through text watchers that share one
 * updatingText flag, so a recomputed value written back by code does not set off another round.
 */
package com.aldador.aldadorMap;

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
import com.aldador.aldadorLib.StatusBarToolbar;

/**
 * One object serves as the screen, the click listener, the check-change listener and a
 * ResultCallback. Every widget registered below therefore reports to this same instance, and its
 * handlers read and write the same fields that onCreate fills.
 */
public class MapScriptCmdActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback {
	/**
	 * View references start as null and get their values only in onCreate, after setContentView.
	 * If loadExtras rejects the launch they stay null for the life of the instance, so any later
	 * call on one of them raises a NullPointerException.
	 */
	LinearLayout rowTextAnimThird;
	LinearLayout firstHolder;
	LinearLayout layoutHideObj;
	TextView firstCaption;
	TextView thirdHint;
	/**
	 * Registered for clicks in onCreate, like every Button declared here, so a tap on it reaches
	 * this class's onClick.
	 */
	Button moveButton;
	EditText firstInput;
	EditText firstValue;
	LinearLayout layoutDetail;
	LinearLayout rowTimeText;
	LinearLayout layoutMvLl;
	TextView secondCaption;
	TextView fourthHint;
	Button eighthPickButton;
	/**
	 * The EditText fields in these declarations are bound in onCreate. Some of them are tied to
	 * each other through the text watchers attached at the end of onCreate.
	 */
	EditText latEdit;
	EditText mvLatEdit2;
	LinearLayout layoutResult;
	LinearLayout rowTimeTextSecond;
	LinearLayout attachRowLayout;
	TextView thirdCaption;
	TextView pauseLabel;
	Button bgColorButton;
	EditText altEdit;
	EditText attaVideoAlphaEdit;
	LinearLayout firstPanel;
	LinearLayout fourthHolder;
	LinearLayout firstExtra;
	TextView fourthCaption;
	TextView eighthHint;
	Button audioPlayBtn1;
	EditText attaVideoLngEdit;
	EditText attaVideoYPercentEdit;
	LinearLayout rowMoveOffset;
	LinearLayout fifthHolder;
	LinearLayout eighthPanel;
	TextView fifthCaption;
	TextView firstHint;
	Button audioPlayBtn2;
	EditText attaVideoLatEdit;
	EditText attaVideoYPercentEdit2;
	LinearLayout rowMoveOffsetSecond;
	LinearLayout rowTimeTextThird;
	LinearLayout ninthPanel;
	TextView sixthCaption;
	TextView secondHint;
	Button firstOptionButton;
	EditText popAltEdit;
	EditText attaVideoScaleEdit;
	LinearLayout fourthPanel;
	LinearLayout rowTimeTextFourth;
	LinearLayout rowTrackPoint;
	TextView seventhCaption;
	TextView sixteenthCaption;
	Button secondOptionButton;
	EditText distanceEdit;
	EditText popStartAlignXEdit;
	LinearLayout fifthPanel;
	LinearLayout eighthHolder;
	LinearLayout fifthExtra;
	TextView eighthCaption;
	TextView seventeenthCaption;
	Button thirdOptionButton;
	EditText eighthInput;
	EditText eighthValue;
	LinearLayout rowVideo;
	LinearLayout ninthHolder;
	RelativeLayout ninthLayout;
	TextView ninthCaption;
	TextView ninthHint;
	Button fourthOptionButton;
	EditText ninthInput;
	EditText ninthValue;
	LinearLayout rowMoveSecond;
	LinearLayout rowTimeTextFifth;
	RelativeLayout tenthLayout;
	TextView tenthCaption;
	TextView twelfthHint;
	Button fifthOptionButton;
	EditText durationEdit2;
	EditText popEndAlignYEdit;
	LinearLayout mainRow;
	LinearLayout eleventhHolder;
	RelativeLayout eleventhLayout;
	TextView eleventhCaption;
	TextView thirteenthHint;
	Button sixthOptionButton;
	EditText delayEdit;
	EditText eleventhValue;
	LinearLayout attachLayout;
	LinearLayout rowTrackLine;
	RelativeLayout twelfthLayout;
	TextView twelfthCaption;
	TextView fourteenthHint;
	Button seventhOptionButton;
	EditText iconNameEdit;
	EditText imgAlignYPercentEdit;
	/**
	 * Created fresh in every onCreate and handed to JNIOmShare.InitMapSignPic right away, before
	 * the default texts or visibility steps run. A recreated activity therefore never reuses an
	 * earlier picture object.
	 */
	VcSignPic signPic;
	LinearLayout rowTrack;
	LinearLayout rowTrackEleventh;
	RelativeLayout thirteenthLayout;
	TextView thirteenthCaption;
	TextView fifteenthHint;
	Button animPicTypeButton;
	EditText startTrackEdit;
	EditText attaStartMsecEdit;
	/**
	 * A second VcSignPic, separate from signPic and set up by the same call. Each activity
	 * instance holds two distinct objects, so a change made through one reference does not show
	 * through the other.
	 */
	VcSignPic aniPic;
	LinearLayout eleventhPanel;
	LinearLayout fourteenthHolder;
	RelativeLayout fourteenthLayout;
	TextView fourteenthCaption;
	TextView sixteenthSummary;
	Button buttonStartTime;
	EditText endTrackEdit;
	EditText attaEndMsecEdit;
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
	Button buttonEndTime;
	EditText eyeToViewEdit;
	EditText attaDurationEdit;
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
	EditText angleXEdit;
	EditText popupDurationEdit;
	/**
	 * Colour slots hold packed ARGB ints from Color.rgb, which always sets alpha to 255. Slot 1
	 * starts white, which packs to 0xFFFFFFFF. There are seven slots and seven btnColorSlot
	 * buttons, and all seven buttons are registered for clicks.
	 */
	int colorSlot1;
	LinearLayout fourteenthPanel;
	LinearLayout rowTrackTenth;
	TextView nineteenthCaption;
	TextView seventeenthHint;
	TextView nineteenthSummary;
	Button ninthOptionButton;
	EditText angleZEdit;
	EditText attaEndMsecEdit2;
	/**
	 * Starts black. Color.rgb(0, 0, 0) packs to 0xFF000000, which is opaque and not zero, so a
	 * test against 0 cannot tell this default from an unset value.
	 */
	int colorSlot2;
	LinearLayout fifteenthPanel;
	LinearLayout eighteenthHolder;
	TextView twentiethCaption;
	TextView eighteenthHint;
	TextView twentyFirstSummary;
	Button alignStartButton;
	EditText editRotate;
	EditText eighteenthValue;
	/**
	 * Starts white, the same opaque 0xFFFFFFFF as slot 1.
	 */
	int colorSlot3;
	LinearLayout rowTrackFourth;
	LinearLayout nineteenthHolder;
	TextView twentyThirdCaption;
	TextView nineteenthHint;
	TextView twentySecondSummary;
	Button alignEndButton;
	EditText nineteenthInput;
	EditText nineteenthValue;
	int colorSlot4;
	LinearLayout rowTrackFifth;
	LinearLayout rowTrackEighth;
	TextView twentyFourthCaption;
	TextView twentiethHint;
	TextView twentyThirdSummary;
	Button attachButton;
	EditText opacityMaxEdit;
	EditText rotateSpeedEdit;
	/**
	 * Starts black (0xFF000000), like slot 2. These are the only two slots that do not default to
	 * white.
	 */
	int colorSlot5;
	LinearLayout eighteenthPanel;
	LinearLayout rowTrackNinth;
	TextView secondAlignLabel;
	TextView twentyFirstHint;
	TextView delayLabel;
	Button dateFormatButton;
	EditText defaultEdit1;
	EditText textFontScaleEdit;
	/**
	 * Starts white. In onCreate it is assigned after colorSlot7; the order does not matter because
	 * neither value depends on the other.
	 */
	int colorSlot6;
	LinearLayout nineteenthPanel;
	LinearLayout rowLoopTenth;
	TextView tenthHint;
	TextView twentySecondHint;
	TextView secondDelayLabel;
	Button alignButton;
	EditText defaultEdit2;
	EditText opacityEdit2;
	int colorSlot7;
	LinearLayout rowTrackSixth;
	LinearLayout rowLoopSeventh;
	TextView twentyFifthCaption;
	TextView twentyThirdHint;
	/**
	 * Bound in onCreate, but onCreate registers no check-change listener for it, so toggling it
	 * does not reach onCheckedChanged from the wiring done here.
	 */
	CheckBox audioCheck;
	Button beginTimeButton;
	EditText defaultEdit3;
	EditText opacityMaxEdit2;
	LinearLayout rowTrackSeventh;
	LinearLayout rowLoopEighth;
	TextView twentySixthCaption;
	TextView twentyFourthHint;
	CheckBox speedCheck;
	Button endTimeButton;
	EditText angleEdit;
	EditText popEndXEdit;
	LinearLayout rowLoop;
	LinearLayout rowLoopNinth;
	TextView twentySeventhCaption;
	TextView twentyFifthHint;
	/**
	 * One of the check boxes wired to onCheckedChanged in onCreate.
	 */
	CheckBox checkBoxLoop;
	Button alignTopButton;
	EditText animDurationEdit;
	EditText popEndYEdit;
	LinearLayout rowLoopSecond;
	LinearLayout rowLoopSixth;
	TextView countdownStartLabel;
	TextView twentySixthHint;
	CheckBox flagCheck;
	Button buttonLoopCount;
	EditText animCycleEdit;
	EditText commentEdit;
	LinearLayout rowLoopThird;
	LinearLayout rowRepeatFourth;
	TextView countdownEndLabel;
	TextView twentySeventhHint;
	CheckBox trackGoCheck;
	Button repeatButton;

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
		rowHideObj=(LinearLayout)findViewById(R.id.rowHideObj);
		rowIconSize=(LinearLayout)findViewById(R.id.rowIconSize);
		rowRotate=(LinearLayout)findViewById(R.id.rowRotate);
		rowCenter=(LinearLayout)findViewById(R.id.rowCenter);
		rowTextAnim=(LinearLayout)findViewById(R.id.rowTextAnim);
		rowTextAnimSecond=(LinearLayout)findViewById(R.id.rowTextAnimSecond);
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
		rowVideo=(LinearLayout)findViewById(R.id.rowVideo);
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
		layoutMvLl=(LinearLayout)findViewById(R.id.layoutMvLl);
		attachRowLayout=(LinearLayout)findViewById(R.id.attachRowLayout);
		firstExtra=(LinearLayout)findViewById(R.id.firstExtra);
		attachRow=(LinearLayout)findViewById(R.id.attachRow);
		layoutTrackAnim=(LinearLayout)findViewById(R.id.layoutTrackAnim);
		endRow=(LinearLayout)findViewById(R.id.endRow);
		layoutMap2Anim=(LinearLayout)findViewById(R.id.layoutMap2Anim);
		headRow=(LinearLayout)findViewById(R.id.headRow);
		bottomPanel = (LinearLayout) findViewById(R.id.bottomPanel);
		layoutTrackOpt= (LinearLayout) findViewById(R.id.layoutTrackOpt);
		rowAttaSecond=(LinearLayout)findViewById(R.id.rowAttaSecond);
		rowMove=(LinearLayout)findViewById(R.id.rowMove);
		rowTextAnimThird=(LinearLayout)findViewById(R.id.rowTextAnimThird);
		rowMoveSecond=(LinearLayout)findViewById(R.id.rowMoveSecond);
		mainRow=(LinearLayout)findViewById(R.id.mainRow);
		attachLayout=(LinearLayout)findViewById(R.id.attachLayout);
		rowTrack=(LinearLayout)findViewById(R.id.rowTrack);
		eleventhPanel=(LinearLayout)findViewById(R.id.eleventhPanel);
		rowTrackSecond=(LinearLayout)findViewById(R.id.rowTrackSecond);
		rowTrackThird=(LinearLayout)findViewById(R.id.rowTrackThird);
		fourteenthPanel=(LinearLayout)findViewById(R.id.fourteenthPanel);
		fifteenthPanel=(LinearLayout)findViewById(R.id.fifteenthPanel);
		rowTrackFourth=(LinearLayout)findViewById(R.id.rowTrackFourth);
		rowTrackFifth=(LinearLayout)findViewById(R.id.rowTrackFifth);
		eighteenthPanel=(LinearLayout)findViewById(R.id.eighteenthPanel);
		nineteenthPanel=(LinearLayout)findViewById(R.id.nineteenthPanel);
		rowTrackSixth=(LinearLayout)findViewById(R.id.rowTrackSixth);
		rowTrackSeventh=(LinearLayout)findViewById(R.id.rowTrackSeventh);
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
		rowTrackEighth=(LinearLayout)findViewById(R.id.rowTrackEighth);
		rowTrackNinth=(LinearLayout)findViewById(R.id.rowTrackNinth);
		rowLoopTenth=(LinearLayout)findViewById(R.id.rowLoopTenth);
		rowMapFifth=(LinearLayout)findViewById(R.id.rowMapFifth);
		rowMapSixth=(LinearLayout)findViewById(R.id.rowMapSixth);
		rowMapSeventh=(LinearLayout)findViewById(R.id.rowMapSeventh);
		cmdRow=(LinearLayout)findViewById(R.id.cmdRow);
		audioRowLayout=(LinearLayout)findViewById(R.id.audioRowLayout);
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
		rowTimeText=(LinearLayout)findViewById(R.id.rowTimeText);
		rowTimeTextSecond=(LinearLayout)findViewById(R.id.rowTimeTextSecond);
		fourthHolder=(LinearLayout)findViewById(R.id.fourthHolder);
		fifthHolder=(LinearLayout)findViewById(R.id.fifthHolder);
		rowTimeTextThird=(LinearLayout)findViewById(R.id.rowTimeTextThird);
		rowTimeTextFourth=(LinearLayout)findViewById(R.id.rowTimeTextFourth);
		eighthHolder=(LinearLayout)findViewById(R.id.eighthHolder);
		ninthHolder=(LinearLayout)findViewById(R.id.ninthHolder);
		rowTimeTextFifth=(LinearLayout)findViewById(R.id.rowTimeTextFifth);
		eleventhHolder=(LinearLayout)findViewById(R.id.eleventhHolder);
		rowTrackLine=(LinearLayout)findViewById(R.id.rowTrackLine);
		rowTrackEleventh=(LinearLayout)findViewById(R.id.rowTrackEleventh);
		fourteenthHolder=(LinearLayout)findViewById(R.id.fourteenthHolder);
		fifteenthHolder=(LinearLayout)findViewById(R.id.fifteenthHolder);
		rowAttaImage=(LinearLayout)findViewById(R.id.rowAttaImage);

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
		animCmdLabel =findViewById(R.id.animCmdLabel);
		cmdLabel =findViewById(R.id.cmdLabel);
		commandLabel =findViewById(R.id.commandLabel);
		cmdStartTimeLabel =findViewById(R.id.cmdStartTimeLabel);
		cmdTitleText =findViewById(R.id.cmdTitleText);
		jumpTimeLabel =findViewById(R.id.jumpTimeLabel);
		textContentLabel =findViewById(R.id.textContentLabel);
		overlayTypeLabel =findViewById(R.id.overlayTypeLabel);
		overlayTypeSubLabel =findViewById(R.id.overlayTypeSubLabel);
		ninthHint =findViewById(R.id.ninthHint);
		imgSourceLabel =findViewById(R.id.imgSourceLabel);
		nameLabel =findViewById(R.id.nameLabel);
		attaNameLabel =findViewById(R.id.attaNameLabel);
		shapeAnimLabel =findViewById(R.id.shapeAnimLabel);
		captionLabel =findViewById(R.id.captionLabel);
		thirdLatLabel =findViewById(R.id.thirdLatLabel);
		thirdLngLabel =findViewById(R.id.thirdLngLabel);
		attachLabel=findViewById(R.id.attachLabel);
		secondLngLabel =findViewById(R.id.secondLngLabel);
		secondLatLabel =findViewById(R.id.secondLatLabel);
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
		attachValueLabel=findViewById(R.id.attachValueLabel);
		animAngleLabel =findViewById(R.id.animAngleLabel);
		cmdTypeText=findViewById(R.id.cmdTypeText);
		animDurationLabel =findViewById(R.id.animDurationLabel);
		animPauseLabel =findViewById(R.id.animPauseLabel);
		animPeriodLabel =findViewById(R.id.animPeriodLabel);
		tagNameLabel =findViewById(R.id.tagNameLabel);
		thirdAnimDurationLabel =findViewById(R.id.thirdAnimDurationLabel);
		thirdAnimPauseLabel =findViewById(R.id.thirdAnimPauseLabel);
		subLabel =findViewById(R.id.subLabel);
		secondAnimDurationLabel =findViewById(R.id.secondAnimDurationLabel);
		secondAnimPauseLabel =findViewById(R.id.secondAnimPauseLabel);
		fontSizeChangeLabel =findViewById(R.id.fontSizeChangeLabel);
		alphaChangeLabel =findViewById(R.id.alphaChangeLabel);
		secondAlphaChangeLabel =findViewById(R.id.secondAlphaChangeLabel);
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
		secondAlignLabel =findViewById(R.id.secondAlignLabel);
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
		fourthImage =findViewById(R.id.fourthImage);
		attachImage =findViewById(R.id.attachImage);
		trackLineIcon =findViewById(R.id.trackLineIcon);
		fifthImage =findViewById(R.id.fifthImage);
		iconImage =findViewById(R.id.iconImage);

		startMsecEdit =findViewById(R.id.startMsecEdit);
		runMsecEdit =findViewById(R.id.runMsecEdit);
		jumpMsecEdit =findViewById(R.id.jumpMsecEdit);
		commandEdit =findViewById(R.id.commandEdit);
		// These value labels are also registered for clicks below. A tap on one reaches onClick
		// even though it is not a Button.
		firstValueLabel =findViewById(R.id.firstValueLabel);
		secondValueLabel =findViewById(R.id.secondValueLabel);
		thirdValueLabel =findViewById(R.id.thirdValueLabel);
		fourthValueLabel =findViewById(R.id.fourthValueLabel);
		fifthValueLabel =findViewById(R.id.fifthValueLabel);
		sixthValueLabel =findViewById(R.id.sixthValueLabel);
		seventhValueLabel =findViewById(R.id.seventhValueLabel);
		eighthValueLabel =findViewById(R.id.eighthValueLabel);
		ninthValueLabel =findViewById(R.id.ninthValueLabel);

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
		iconNameLabel =findViewById(R.id.iconNameLabel);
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
		fillLabels();
		// Called once per onCreate, after the labels are filled and before any listener or default
		// value is set.
		JNIOMapSrv.InitSSLM();

		// Makes cmdLabel visible whatever visibility the layout gave it. The same label is
		// registered for clicks a few lines below.
		DialogUtil.setVisibilityIfChanged(cmdLabel,View.VISIBLE);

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

}
