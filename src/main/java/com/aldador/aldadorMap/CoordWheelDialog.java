/*
 * Lets the user pick a coordinate value on up to four 3D wheels and, in the degree modes, also
 * type degree, minute and second fields. The constructor stores the starting text, value, mode and
 * degree range, then buildView wires the views and calls populateWheels, which turns value into
 * wheel indices. Turning any wheel recomputes value through computeValue and rewrites the fields
 * through refreshText. Typed text goes the other way through validateAndCommit, which decodes it
 * into value and rebuilds the wheels. OK hands value to the callback, so value is the state both
 * paths keep in step.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.wheelview.Wheel3DView;

import java.util.ArrayList;

public class CoordWheelDialog extends Dialog {

	Context context;
	TextView cancelButton;
	TextView okButton;
	ObjectCallback resultListener;
	TextView infoText;
	
	LinearLayout wheelContainer;
	EditText degreeEdit;
	EditText minuteEdit;
	EditText secondEdit;
	TextView  secondsLabel;
	Wheel3DView degreeWheel;
	Wheel3DView minuteWheel;
	Wheel3DView secondWheel;
	Wheel3DView thirdWheel;
	
	/**
	 * Cleared by an alert's button handler so the next focus loss of an edit field skips
	 * validation once; the focus listener then sets it back to true.
	 */
	boolean validateOnBlur = true;
	String currentText;
	private int gravity;
	/**
	 * 1 shows degrees and minutes, 2 adds seconds and a 0–99 fourth wheel, and 3 shows info text
	 * over four plain numeric wheels; computeValue returns 0 for any other value.
	 */
	private int coordMode;
	/**
	 * Read by populateWheels to place the wheels, and rewritten by every wheel selection and every
	 * successful validateAndCommit.
	 */
	private double value;
	/**
	 * Largest absolute degree offered in modes 1 and 2; the degree wheel then has 2*degreeRange+2
	 * entries.
	 */
	private int degreeRange;
	

	
	public CoordWheelDialog(Context context, 
			String initialText,
			int position, 
			int dialogType, 
			double initialValue,
			int degreeRange,
			ObjectCallback callback) 
	{
		super(context, ResIds.coordDialogStyle);
		this.context = context;
		this.resultListener = callback;
		this.currentText = initialText;
		this.gravity = position;
		this.coordMode = dialogType;
		this.value = initialValue;
		this.degreeRange = degreeRange;
		// buildView reads every field set above, so it must run last.
		buildView();
	}
	


	private void buildView() 
	{
		View dialogView = LayoutInflater.from(getContext()).inflate(ResourceIds3.coordWheelLayout, null);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		Window window = getWindow();
		window.setGravity(gravity);
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		// x and y start at zero here; the landscape branch below may overwrite x and width before
		// setAttributes applies them.
		params.x = 0;
		params.y = 0;
		
		
		this.cancelButton = (TextView) dialogView.findViewById(ViewIds.wheelCancelText);
		this.okButton = (TextView) dialogView.findViewById(ViewIds.wheelOkText);
		this.infoText = (TextView) dialogView.findViewById(ViewIds.wheelInfoText);
		this.wheelContainer = (LinearLayout) dialogView.findViewById(ViewIds.coordEditLayout);
		this.degreeEdit = (EditText)dialogView.findViewById(ViewIds.degreeEdit);
		this.minuteEdit = (EditText)dialogView.findViewById(ViewIds.minuteEdit);
		this.secondEdit = (EditText)dialogView.findViewById(ViewIds.secondEdit);
		this.secondsLabel = (TextView)dialogView.findViewById(ViewIds.secondUnitText);
		this.degreeWheel = (Wheel3DView) dialogView.findViewById(ViewIds.degreeWheel);
		this.minuteWheel = (Wheel3DView) dialogView.findViewById(ViewIds.minuteWheel);
		this.secondWheel = (Wheel3DView) dialogView.findViewById(ViewIds.secondWheel);
		this.thirdWheel = (Wheel3DView) dialogView.findViewById(ViewIds.fractionWheel);


		// Runs before any select listener is attached, so the initial setCurrentIndex calls cannot
		// reach the wheel handlers.
		populateWheels();

		this.cancelButton.setOnClickListener(v -> dismiss());
		this.okButton.setOnClickListener(v -> {
		    // In modes 1 and 2 the fields may hold uncommitted typing, so they are validated first
		    // and an invalid field keeps the dialog open; other modes have no fields and return
		    // value as it is.
		    if (this.coordMode == 1 || this.coordMode == 2) {
		        if (validateAndCommit()) {
		            resultListener.onObject(this.value);
		            dismiss();
		        }
		    } else {
		        resultListener.onObject(this.value);
		        dismiss();
		    }
		});

		setWheelListeners(true);

		if (coordMode == 1 || coordMode == 2) 
		{
		    degreeEdit.setOnEditorActionListener((textView, actionId, keyEvent) ->
		    {
		        // Done or an unspecified action commits the fields, and returning true consumes
		        // the event.
		        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) 
		        {
		            validateAndCommit();
		            return true;
		        }
		        return false;
		    });
		    minuteEdit.setOnEditorActionListener((textView, actionId, keyEvent) ->
		    {
		        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) 
		        {
		            validateAndCommit();
		            return true;
		        }
		        return false;
		    });
		    // Leaving a field validates it unless an alert has just cleared validateOnBlur; that
		    // skip happens once and the flag is restored.
		    degreeEdit.setOnFocusChangeListener((view, hasFocus) -> 
		    {
		        if (hasFocus) 
		        {
		            return;
		        } 
		        else if (validateOnBlur)
		        {
		            validateAndCommit();
		        } 
		        else {
		            validateOnBlur = true;
		        }
		    });
		    minuteEdit.setOnFocusChangeListener((view, hasFocus) -> 
		    {
		        if (hasFocus) 
		        {
		            return;
		        } 
		        else if (validateOnBlur)
		        {
		            validateAndCommit();
		        } 
		        else {
		            validateOnBlur = true;
		        }
		    });
		    // The seconds field exists only in mode 2; populateWheels hides it in mode 1.
		    if (coordMode == 2) 
		    {
		        secondEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> 
		        {
		            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) 
		            {
		                validateAndCommit();
		                return true;
		            }
		            return false;
		        });
		        secondEdit.setOnFocusChangeListener((view, hasFocus) ->
		        {
		            if (hasFocus)
		            {
		                return;
		            } 
		            else if (validateOnBlur)
		            {
		                validateAndCommit();
		            } 
		            else
		            {
		                validateOnBlur = true;
		            }
		        });
		    }
		}

		setContentView(dialogView);

		// In landscape the dialog sits on the side-panel side and, when a main activity exists,
		// takes the side panel's width with a 17dp x offset; in portrait it spans the full screen
		// width.
		if (oFun.isLandscape(getContext()))
		{
			window.setGravity(AppSettings.sidePanelOnRight? Gravity.END: Gravity.START);
			if (AppUtils.mainActivity != null) 
			{
				params.x = oFun.dip2px(getContext(), 17.0f);
				params.width = oFun.getSidePanelWidth(context);
			}
		} 
		else
		{
			dialogView.setMinimumWidth(metrics.widthPixels);
		}
		window.setBackgroundDrawableResource( oFun.isNightMode(getContext())? ResourceIds2.dialogBgNight: ResourceIds2.dialogBgDay);
		// Needed for the changed x, y and width to take effect on the window.
		window.setAttributes(params);
		
		window.getContext().registerComponentCallbacks(new WindowConfigCallback(this, window));
	}

	/**
	 * Every wheel gets the same handler, which recomputes value from all four indices and mirrors
	 * it into the text; passing false detaches all four.
	 */
	private void setWheelListeners(boolean enable) 
	{
		minuteWheel.setOnWheelSelectListener(enable ? (view, index, item) -> {
			value = computeValue();
			refreshText();
		} : null);
		secondWheel.setOnWheelSelectListener(enable ? (view, index, item) -> { 
			value = computeValue(); 
			refreshText(); 
			} : null);
		thirdWheel.setOnWheelSelectListener(enable ? (view, index, item) -> {
			value = computeValue(); 
			refreshText(); 
			} : null);
		degreeWheel.setOnWheelSelectListener(enable ? (view, index, item) -> {
			value = computeValue(); 
			refreshText(); 
			} : null);
	}

	/**
	 * Splits on the degree and minute marks: mode 2 text 12°34'56.7" fills 12, 34 and 56.7, and
	 * mode 1 text 12°34.5' fills 12 and 34.5. The text must contain ° (and ' outside mode 1) or
	 * the array access fails.
	 */
	private void fillEditFields(String coordStr) 
	{
		String[] degreeSplit = coordStr.split("°");
		UiHelper.setTextIfChanged(degreeEdit, degreeSplit[0]);
		if (coordMode == 1) 
		{
			UiHelper.setTextIfChanged(minuteEdit, degreeSplit[1].replace("'", ""));
		} 
		else 
		{
			String[] minuteSplit = degreeSplit[1].split("'");
			UiHelper.setTextIfChanged(minuteEdit, minuteSplit[0]);
			UiHelper.setTextIfChanged(secondEdit, minuteSplit[1].replace("\"", ""));
		}
	}

	public double computeValue() 
	{
		int deg = degreeWheel.getCurrentIndex();
		int min = minuteWheel.getCurrentIndex();
		int sec = secondWheel.getCurrentIndex();
		int tenths = thirdWheel.getCurrentIndex();

		if (coordMode == 1 || coordMode == 2) 
		{
			// With degreeRange 90 the list is -90° to -1° at indices 0–89, -0° at 90, 0° at 91 and
			// 1° to 90° at 92–181. Index 90 gives NEGATIVE_ZERO, 91 gives 0 and 95 gives 95-90-1 =
			// 4, so a negative value under one degree keeps its sign.
			int degVal = deg - degreeRange;
			// index right before 0° is the "-0°" entry
			degVal = (degVal == 0) ? IntConstants.NEGATIVE_ZERO : (degVal > 0 ? degVal - 1 : degVal);
			if (coordMode == 1)
			{
				return JNIOCommon.CombineLatLongM(degVal, min, sec);
			} 
			else
			{
				return JNIOCommon.CombineLatLongS(degVal, min, sec, tenths);
			}
		} 
		else if (coordMode == 3) 
		{
			// Mode 3 uses the raw indices with no offset.
			return JNIOCommon.CombineUtmCoord(deg, min, sec, tenths);
		}
		return 0;
	}

	void populateWheels() 
	{
		// Single-element arrays act as out parameters for the JNIOCommon parse calls; tenthOut
		// stays 0 in mode 1, which parses only three parts.
		int[] degOut = new int[1];
		int[] minOut = new int[1];
		int[] secOut = new int[1];
		int[] tenthOut = new int[1];
		
		if (coordMode == 1 || coordMode == 2) 
		{
			fillEditFields(currentText);
			
			UiHelper.setVisibilityIfChanged(wheelContainer, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(infoText, View.GONE);
			UiHelper.setVisibilityIfChanged(secondEdit, coordMode == 2 ? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(secondsLabel, coordMode == 2 ? View.VISIBLE : View.GONE);

			ArrayList<String> degItems = new ArrayList<>();
			// Zero is listed twice, as -0° then 0°, so a negative coordinate with zero whole
			// degrees has its own entry.
			for (int i = -degreeRange; i <= degreeRange; i++) 
			{
				if (i == 0) 
				{
					degItems.add("-" + i + "°");
					degItems.add(i + "°");
				} 
				else 
				{
					degItems.add(i + "°");
				}
			}
			degreeWheel.items = degItems;

			ArrayList<String> minItems = new ArrayList<>();
			for (int i = 0; i < 60; i++) 
			{
				minItems.add(i + "'");
			}
			minuteWheel.items = minItems;

			if (coordMode == 1) 
			{
				JNIOCommon.ParseLatLongM(value, degOut, minOut, secOut);
				ArrayList<String> tenthItems = new ArrayList<>();
				// In mode 1 the second wheel holds 0 to 999 and the third wheel is hidden.
				for (int i = 0; i < 1000; i++) 
				{
					tenthItems.add(i + "");
				}
				secondWheel.items = tenthItems;
				
				UiHelper.setVisibilityIfChanged(thirdWheel, View.GONE);
			} 
			else 
			{
				JNIOCommon.ParseLatLongS(value, degOut, minOut, secOut, tenthOut);
				ArrayList<String> secItems = new ArrayList<>();
				for (int i = 0; i < 60; i++) 
				{
					secItems.add(i + "\"");
				}
				secondWheel.items = secItems;
				ArrayList<String> fifthItems = new ArrayList<>();
				for (int i = 0; i < 100; i++) 
				{
					fifthItems.add(i + "");
				}
				thirdWheel.items = fifthItems;
			}

			// Shifts the parsed degree past the negative entries; non-negative values get one more
			// step below to skip -0°. With range 90, -3 lands on 87, a negative value parsed as
			// degree 0 lands on 90, and 3 lands on 94.
			degOut[0] += degreeRange;
		} 
		else if (coordMode == 3) 
		{
			UiHelper.setVisibilityIfChanged(wheelContainer, View.GONE);
			UiHelper.setTextIfChanged(infoText, currentText);
			UiHelper.setVisibilityIfChanged(infoText, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(degreeEdit, View.GONE);
			UiHelper.setVisibilityIfChanged(minuteEdit, View.GONE);
			UiHelper.setVisibilityIfChanged(secondEdit, View.GONE);

			JNIOCommon.ParseUtmCoord(value, degOut, minOut, secOut, tenthOut);

			ArrayList<String> degItems = new ArrayList<>();
			for (int i = 0; i < 1000; i++) 
			{
				degItems.add(i + "");
			}
			degreeWheel.items = degItems;

			ArrayList<String> minItems = new ArrayList<>();
			for (int i = 0; i < 100; i++) 
			{
				minItems.add(i + "");
			}
			minuteWheel.items = minItems;
			// The last three wheels share one 0–99 list instance.
			secondWheel.items = minItems;
			thirdWheel.items = minItems;
		}

		int degidx = degOut[0];
		// The extra step applies only to the offset degree lists of modes 1 and 2.
		if (value >= 0 && coordMode != 3) 
		{
			degidx++;
		}
		degreeWheel.setCurrentIndex(degidx);
		minuteWheel.setCurrentIndex(minOut[0]);
		secondWheel.setCurrentIndex(secOut[0]);
		thirdWheel.setCurrentIndex(tenthOut[0]);
		
		UiHelper.setTextIfChanged(cancelButton,LangUtil.translate("取消"));
		UiHelper.setTextIfChanged(okButton,LangUtil.translate("确定"));
	}

	void refreshText() 
	{

		// Degree modes rebuild the edit fields from value; other modes show value with two
		// decimals in infoText.
		if (coordMode == 1 || coordMode == 2) 
		{
			String formatted = MapUtils.formatLatLngNumber(value, coordMode);
			fillEditFields(formatted);
		} 
		else 
		{
			String formatted = LangUtil.format("%.2f", value);
			UiHelper.setTextIfChanged( infoText,formatted);
		}
	}

	public boolean validateAndCommit() 
	{
		String degreeStr = UiHelper.getEditTextText(degreeEdit);
		String minuteStr = UiHelper.getEditTextText(minuteEdit);
		// Only the magnitude is range-checked, so a leading minus sign in the degree text is
		// allowed.
		int deg = Math.abs(JNIOCommon.atoi(degreeStr));

		if (deg > degreeRange) 
		{
			oFun.showAlertDialog(context, null,
					LangUtil.fillPlaceholders(LangUtil.translate("度范围必须在(%1 - %2)之间"), -degreeRange, degreeRange),
					(dialog, which) -> 
					{
		                // The alert's button clears validateOnBlur and reopens the keyboard on the
		                // bad field, so the next blur does not validate again.
		                validateOnBlur = false;
		                oFun.showKeyboard(context, degreeEdit);
		            }, null);
			return false;
		}
		double minuteVal = JNIOCommon.atof(UiHelper.getEditTextText(minuteEdit));
		String combined;
		// Minutes are accepted from 0 up to but not including 60.
		if (minuteVal >= 60.0 || minuteVal < 0.0)
		{
			
			oFun.showAlertDialog(context, null,
					LangUtil.fillPlaceholders(LangUtil.translate("分范围必须在(%1 - %2)之间"), 0, 60),
					(dialog, which) -> 
					{
		                validateOnBlur = false;
		                oFun.showKeyboard(context, minuteEdit);
		            }, null);
			return false;
		} 
		else 
		{
			// The combined text reuses the raw field strings, not the parsed numbers.
			combined = degreeStr + "°" + minuteStr + "'";
		}

		if (coordMode == 2) 
		{
			String secondStr = UiHelper.getEditTextText(secondEdit);
			double secondVal = JNIOCommon.atof(secondStr);
			// Seconds follow the same rule as minutes, from 0 up to but not including 60.
			if (secondVal >= 60.0 || secondVal < 0.0) 
			{
				oFun.showAlertDialog(context, null,
						LangUtil.fillPlaceholders(LangUtil.translate("秒范围必须在(%1 - %2)之间"), 0, 60),
						(dialog, which) -> 
						{
			                validateOnBlur = false;
			                oFun.showKeyboard(context, secondEdit);
			            }, null);
				return false;
			} 
			else 
			{
				combined += secondStr + "\"";
			}
		}

		// The text is decoded back to a number and becomes the new currentText, then the wheels
		// are rebuilt from it with their listeners detached so the index changes are not fed back
		// through computeValue and refreshText.
		value = JNIOCommon.DecodeMixFmtLl(combined);
		currentText = combined;
		setWheelListeners(false);
		populateWheels();
		setWheelListeners(true);
		return true;
	}
}
