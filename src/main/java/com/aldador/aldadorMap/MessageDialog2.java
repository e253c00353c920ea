/*
 * A configurable confirmation dialog with title, scrollable message, positive, negative and
 * neutral buttons and an optional checkbox. Callers set texts, listeners and flags through chained
 * setters, and onCreate inflates the layout and applies them once in initViews. Positive and
 * negative clicks call their listener and then dismiss, while neutral clicks only call theirs. A
 * configuration-callback object built in initViews is registered in onStart and unregistered in
 * onStop. Pressing back clears pending text and target on the main activity before default key
 * handling.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog2 extends Dialog implements android.view.View.OnClickListener {
	private String titleText;
	private String messageText;
	private String positiveText;
	
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	private LinearLayout buttonBar;
	
    private String negativeText;
    private String neutralText;
	/**
	 * When true, the positive button starts disabled and follows the checkbox's checked state.
	 */
	private boolean positiveGated;
    private String checkBoxText;
    /**
     * Zero means no colour was set, so the checkbox keeps its layout colour.
     */
    private int checkBoxTextColor;

	final Context context;
	
	private DialogInterface.OnClickListener neutralListener;

	/**
	 * Built at the end of initViews, so it exists by the time onStart registers it after onCreate.
	 */
	private MessageDialog2ConfigCallbacks configCallbacks;

	public MessageDialog2(Context context) {
		// The theme comes from the helper rather than a fixed style, so every instance shares the
		// app's dialog theme.
		super(context, oFun.getDialogTheme(context));	
		
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Views exist only after this call, which is why the setters just store values and
		// initViews applies them here.
		setContentView(LayoutIds.messageDialog);
	    initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getContext().registerComponentCallbacks(configCallbacks);
	}

	@Override
	protected void onStop() {
		// Unregisters before super.onStop, matching the registration in onStart so the context
		// holds no reference to a stopped dialog.
		getContext().unregisterComponentCallbacks(configCallbacks);
		super.onStop();
	}
	
    private void initViews() {
        Window mWindow = getWindow();
        
    	titleView = (TextView) findViewById(ViewIds.dialogTitle);
    	messageView = (TextView) findViewById(ViewIds.dialogMessage);
        
	    neutralButton = (TextView) findViewById(ViewIds.dialogNeutral);
        neutralButton.setOnClickListener(this);
        
        checkBox = (CheckBox) findViewById(ViewIds.dialogCheckBox);
        
    	positiveButton = (TextView) findViewById(ViewIds.dialogPositive);
        positiveButton.setOnClickListener(this);
        
        negativeButton = (TextView) findViewById(ViewIds.dialogNegative);
        negativeButton.setOnClickListener(this);

		divider = findViewById(ViewIds.dialogDivider);
		
        buttonBar = (LinearLayout) findViewById(ViewIds.dialogButtonBar);
        
		// Lets a long message scroll inside its TextView instead of stretching the dialog.
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// Empty or null texts leave the layout's default label, so a positive button always
		// appears.
		if (!TextUtils.isEmpty(positiveText)) {
			UiHelper.setTextIfChanged(positiveButton, positiveText);
		}
        
        if (!TextUtils.isEmpty(checkBoxText)) {
            UiHelper.setTextIfChanged(checkBox, checkBoxText);
            checkBox.setVisibility(View.VISIBLE);
        }
        
        // A colour of 0 counts as unset, so fully transparent black cannot be applied.
        if (this.checkBoxTextColor != 0)
            checkBox.setTextColor(this.checkBoxTextColor);
        
        if (!TextUtils.isEmpty(neutralText)) {
            UiHelper.setTextIfChanged(neutralButton, neutralText);
            neutralButton.setVisibility(View.VISIBLE);
        }

        if (this.neutralTextColor != 0)
            neutralButton.setTextColor(this.neutralTextColor);
        
        // With no negative text, the negative button and its divider are hidden and the positive
        // button gets the single-button background so it fills the bar alone.
        if (!TextUtils.isEmpty(negativeText)) {
			UiHelper.setTextIfChanged(negativeButton, negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            positiveButton.setBackgroundResource(DrawableRes.dialogSingleButtonBg);
        }

		/*如果用户指定了显示内容，则显示, 并进行显示*/
        if (!TextUtils.isEmpty(messageText)) {
        	messageView.setVisibility(View.VISIBLE);
			UiHelper.setTextIfChanged(messageView, messageText);
        }

        if (!TextUtils.isEmpty(titleText)) {
        	titleView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(titleView, titleText);
        }
        
	    // The positive button is disabled and greyed out here, and the listener turns it on with
	    // the enabled colour when the box is checked and back off when it is unchecked.
	    if (positiveGated) {
	    	positiveButton.setEnabled(false);
	    	positiveButton.setTextColor(0xFFA8A8A8);

	        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
	            boolean isCheck = MessageDialog2.this.checkBox.isChecked();
                MessageDialog2.this.positiveButton.setEnabled(isCheck);
                MessageDialog2.this.positiveButton.setTextColor(isCheck ? 0xFF008577 : 0xFFA8A8A8);
            });
	    }

        // In the side layout the window is pinned to the start or end edge depending on the
        // setting; the 17 dp x offset and the side-dialog width are applied only while a main
        // activity is registered.
        if (oFun.isSideLayout(this.getContext()) && mWindow != null) {
        	WindowManager.LayoutParams attrs = mWindow.getAttributes();
            int gravity = AppSettings.dialogAlignEnd ? Gravity.END : Gravity.START;
        	mWindow.setGravity(gravity);	
        	if (ActivityHolder.mainActivity != null) {
            	attrs.x = oFun.dpToPx(this.getContext(), 17);
        		attrs.width = oFun.getSideDialogWidth(MessageDialog2.this.context);
        	}
        	mWindow.setAttributes(attrs);
        }
        
        // Re-fits the side-layout window when the configuration changes while the dialog is shown.
        configCallbacks = new MessageDialog2ConfigCallbacks(this, mWindow);
    }
	
	/**
	 * Setters only store values and return this for chaining; initViews reads them once when the
	 * dialog is created, so later calls do not update the views.
	 */
	public MessageDialog2 setNegativeListener(DialogInterface.OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
		return this;
	}

    public MessageDialog2 setCheckBoxTextColor(int color) {
        this.checkBoxTextColor = color;
        return this;
    }
    
	public MessageDialog2 setCheckBoxText(String checkBoxText) {
		this.checkBoxText = checkBoxText;
		return this;
	}
	
	public MessageDialog2 setPositiveGated(boolean gated) {
		this.positiveGated = gated;
		return this;
	}

	/*设置显示的文本*/
	public MessageDialog2 setMessageText(String messageText) {
		this.messageText = messageText;
		return this;
	}

    public MessageDialog2 setNeutralText(String neutralText) {
        this.neutralText = neutralText;
        return this;
    }
    
	public MessageDialog2 setNegativeText(String negativeText) {
		this.negativeText = negativeText;
		return this;
	}

	public MessageDialog2 setPositiveListener(DialogInterface.OnClickListener returnListener) {
		this.positiveListener = returnListener;
		return this;
	}

	public MessageDialog2 setPositiveText(String positiveText) {
		this.positiveText = positiveText;
		return this;
	}

	public MessageDialog2 setTitleText(String titleText) {
		this.titleText = titleText;
		return this;
	}
	
	/* 中立按钮 */
	public MessageDialog2 setNeutralListener(DialogInterface.OnClickListener neutralListener) {
	   this.neutralListener = neutralListener;
	   return this;
	}
	
	/**
	 * Listeners receive 0 for negative and 1 for both positive and neutral as the which argument,
	 * so they cannot be told apart by that value alone; the neutral button leaves the dialog open.
	 */
	public void onClick(View v) {
		if (v.getId() == ViewIds.dialogNegative) {
			if (negativeListener != null)
				negativeListener.onClick(this, 0);
			dismiss();
		} else if (v.getId() == ViewIds.dialogPositive) {
			if (positiveListener != null)
				positiveListener.onClick(this, 1);
			dismiss();
		} else if (v.getId() == ViewIds.dialogNeutral) {
			if (neutralListener != null)
				neutralListener.onClick(this, 1);
		}
	}

	/**
	 * Back clears the main activity's pending text and target only when a pending owner exists and
	 * the text is non-empty, then falls through to the default key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			aldadorMapActivity map = ActivityHolder.mainActivity;
			if (map != null && map.pendingOwner != null && !map.pendingText.isEmpty()) {
				map.pendingText = "";
				map.pendingTarget = null;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private TextView titleView;
	private TextView messageView;
	private TextView positiveButton;
	private TextView negativeButton;
	private View divider;
	private TextView neutralButton;
	private CheckBox checkBox;
	private int neutralTextColor;
}
