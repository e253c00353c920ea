/*
 * Shows a title and a message in a dialog built from a layout resource. withMessage and withTitle
 * only store the texts, and initViews reads them during onCreate. They therefore must be set
 * before the dialog is first shown.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends Dialog implements View.OnClickListener {
	private LinearLayout buttonBar;
	private TextView titleView;
	private TextView messageView;
	private String message;
	private String title;

	/**
	 * Kept for measuring the screen when sizing the window.
	 */
	private final Context context;

    public MessageDialog withMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog(Context context) {
		super(context, oFun.getDialogTheme(context));
		this.context = context;
	}

	private void initViews() {
		final int height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		// The width is set to 80% of the screen width only when the main activity exists and the
		// SDK level is Q or lower; otherwise the theme's sizing stays. Example: a 1080-pixel width
		// gives 864.
		if (ActivityHolder.mainActivity != null&&Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			final int dm[] = oFun.getScreenSize(this.context);
			this.getWindow().setLayout((int) (0.8 * dm[0]), height);
		}

		this.titleView = (TextView) findViewById(ViewIds.messageTitle);
		this.messageView = (TextView) findViewById(ViewIds.messageBody);
		this.buttonBar = (LinearLayout) findViewById(ViewIds.messageButtons);
		// Lets a long title scroll inside its view.
		this.titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The title view is only made visible when the title is non-empty. Otherwise it keeps
		// the layout's visibility.
		if (!TextUtils.isEmpty(this.title)) {
			this.titleView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(this.titleView, this.title);
		}
        UiHelper.setTextIfChanged(this.messageView, this.message);
		// Places the dialog at the top of the screen rather than centered.
		this.getWindow().setGravity(Gravity.TOP);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceIds3.layoutMessageDialog);
		// Touches outside the dialog do not close it.
		this.setCanceledOnTouchOutside(false);
		this.initViews();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

	}
}
