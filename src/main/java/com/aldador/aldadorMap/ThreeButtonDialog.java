/*
 * Shows a dialog with a title, a scrollable message and three clickable text buttons numbered 0, 1
 * and 2. Callers build it with one listener per button and set texts through the chainable setters
 * before it is first shown. When the dialog is created, it loads the layout, sizes and places the
 * window, and copies the stored texts into the views. Clicking a button that has a listener passes
 * that button's number to the listener and then closes the dialog. A DialogConfigCallbacks object
 * is registered with the context while the dialog is started.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ThreeButtonDialog extends Dialog implements android.view.View.OnClickListener  {

    private TextView titleView, button1View, button0View,button2View;
    TextView messageView;
	private LinearLayout buttonLayout;
	final Context context;
	private String button0Text, button1Text, button2Text, messageText, titleText;
    private DialogInterface.OnClickListener listener0, listener1,listener2;
	private DialogConfigCallbacks configCallbacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(LayoutIds.dialog_three_button);
	    setupViews();
	}

    /**
     * The parameters come in the order l1, l0, l2, and each one is stored in the field with the
     * matching number, so callers must pass the button 1 listener first.
     */
    public ThreeButtonDialog(Context context, DialogInterface.OnClickListener l1,
                             DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l2) {
		super(context, oFun.getDialogTheme(context));
		this.context = context;
		listener0 = l0;
		listener1 = l1;
		listener2 = l2;
	}

	private void setupViews() {
		Window window = getWindow();
		// On SDK Q or lower the width is set to 80% of the screen width, so a 1080 px screen gives
		// an 864 px wide dialog, and the height wraps the content.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && window != null) {
			int[] dim = oFun.getScreenSize(context);
			window.setLayout((int) (dim[0] * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		}

		titleView = (TextView) findViewById(ViewIds.dialog_title);
		messageView = (TextView) findViewById(ViewIds.dialog_message);

      button1View = (TextView) findViewById(ViewIds.dialog_button1);
      button1View.setOnClickListener(this);
      button0View = (TextView) findViewById(ViewIds.dialog_button0);
      button0View.setOnClickListener(this);
      button2View = (TextView) findViewById(ViewIds.dialog_button2);
      button2View.setOnClickListener(this);
	    buttonLayout = (LinearLayout) findViewById(ViewIds.dialog_button_layout);

	    // This lets a long message scroll inside the maximum height set at the end of setupViews.
	    messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
	    // bindTexts runs only here, during onCreate, so texts set after the dialog is created do
	    // not reach the views.
	    bindTexts();

        // In landscape the gravity follows AppSettings.dialogAlignEnd, and the offset and width
        // are changed only when mainActivity is non-null.
        if (oFun.isLandscapeMode(getContext()) && window != null) {
			WindowManager.LayoutParams winParam = window.getAttributes();
			window.setGravity(AppSettings.dialogAlignEnd ? Gravity.END : Gravity.START);
        	if (ActivityHolder.mainActivity != null) {
	        	winParam.x = oFun.dpToPx(getContext(), 17f);
	        	winParam.width = oFun.getDialogWidth(context);
        	}
            window.setAttributes(winParam);
        }

        // 设置横竖屏变化监听
    	configCallbacks = new DialogConfigCallbacks(this, window);

    	// If the screen height is 2000 px and dpToPx returns 900 for 300dp, the message can grow
    	// to 1100 px before it scrolls.
    	messageView.setMaxHeight(oFun.getScreenHeight(context) - oFun.dpToPx(context, 300f));
	}
	private void bindTexts()
	{
		// A null or empty text leaves the layout's own text in place, and the message and title
		// are made visible only when their text is non-empty.
		if(!TextUtils.isEmpty(button1Text))
        {
            UiHelper.setTextIfChanged(button1View, button1Text);
        }
		if(!TextUtils.isEmpty(button0Text))
        {
            UiHelper.setTextIfChanged(button0View, button0Text);
        }
		if(!TextUtils.isEmpty(button2Text))
		{
            UiHelper.setTextIfChanged(button2View, button2Text);
		}
		if(!TextUtils.isEmpty(messageText))
		{
            messageView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(messageView, messageText);
		}
		if(!TextUtils.isEmpty(titleText))
		{
            titleView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(titleView, titleText);
		}
	}

	public ThreeButtonDialog setButton1Text(String text) {
	    button1Text = text;

	    return this;
	}
	public ThreeButtonDialog setButton2Text(String text) {
		button2Text=text;
		return this;
	}

	public ThreeButtonDialog setButton0Text(String text) {
        button0Text = text;

        return this;
    }

	public ThreeButtonDialog setMessage(String text) {
	    messageText = text;

	    return this;
	}

	public ThreeButtonDialog setTitleText(String text) {
	    titleText = text;

	    return this;
	}

	@Override
	public void onClick(View v) {
	    // The number passed to the listener matches the button's number, and dismiss is called
	    // only when a listener exists, so clicking a button without one leaves the dialog open.
	    if (v.getId() == ViewIds.dialog_button0) {
            if (listener0 != null) {
                listener0.onClick(this, 0);
      		    dismiss();
            }
		} else if (v.getId() == ViewIds.dialog_button1) {
            if (listener1 != null) {
                listener1.onClick(this, 1);
      		    dismiss();
            }
		} else if (v.getId() == ViewIds.dialog_button2) {
			if (listener2 !=null) {
				listener2.onClick(this, 2);
				dismiss();
			}
		}
	}


	// The listener is registered only while the dialog shows.
	@Override
	protected void onStart() {
		super.onStart();
		// configCallbacks is created in setupViews during onCreate, which runs before onStart, so
		// the object registered here is not null.
		getContext().registerComponentCallbacks(configCallbacks);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getContext().unregisterComponentCallbacks(configCallbacks);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
