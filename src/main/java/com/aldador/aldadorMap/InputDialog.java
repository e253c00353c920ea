/*
 * Shows a themed dialog with one or two text fields and OK/Cancel buttons. Chained setters only
 * store texts, hints, input types and modes. onCreate inflates the layout, setupViews applies the
 * stored values, and on tablets onCreate also positions the window. OK passes the field text to
 * the single- or dual-input callback chosen by the constructor, and buttonMode then decides
 * whether the dialog closes. A ConfigChangeCallbacks object stays registered with the context
 * between start and stop.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputDialog extends Dialog implements View.OnClickListener {
    private int buttonMode = 0; // 0: always close, -1: both inputs required, 1: first input required, 2: second input required
    private int secondaryRowMode = 0; // 0: second row hidden
    private View divider;
    private LinearLayout primaryRow, secondaryRow;
    public EditText primaryInput;
    private EditText secondaryInput;
    private TextView titleView, subtitleView, messageView, okButton, cancelButton;
    private String subtitle, message, title, primaryText, primaryHint, secondaryText, secondaryHint, cancelText, okText;
    private int primaryInputType = 0; // Default: no special input type
    private int secondaryInputType = 0; // Default: no special input type
    private boolean inputHidden = false;
    private StringCallback singleInputListener;
    private DualInputCallback dualInputListener;
    private DialogInterface.OnClickListener cancelListener;
    private ConfigChangeCallbacks configCallbacks;
    /**
     * Tracks whether configCallbacks is currently registered, so onStart and onStop never register
     * twice or unregister a callback that isn't registered.
     */
    private boolean configCallbacksRegistered = false;

    final Context context;

    /**
     * Each constructor sets just one of the two listeners, and onClick uses whichever is non-null
     * to pick single- or dual-input handling.
     */
    public InputDialog(Context context, StringCallback callback) {
        super(context, oFun.getDialogTheme(context));
        this.context = context;
        this.singleInputListener = callback;
    }

    public InputDialog(Context context, DualInputCallback callback) {
        super(context, oFun.getDialogTheme(context));
        this.context = context;
        this.dualInputListener = callback;
    }

    /**
     * Called once from onCreate after setContentView; it copies the stored fields into the views,
     * so setters called after the dialog is created don't change what is shown.
     */
    private void setupViews() {
        primaryRow = findViewById(ViewIds.primaryRow);
        secondaryRow = findViewById(ViewIds.secondaryRow);
        primaryInput = findViewById(ViewIds.primaryInput);
        secondaryInput = findViewById(ViewIds.secondaryInput);
        primaryInput.setFocusable(true);
        primaryInput.setFocusableInTouchMode(true);
        primaryInput.requestFocus();
        titleView = findViewById(ViewIds.titleView);
        messageView = findViewById(ViewIds.messageView);
        subtitleView = findViewById(ViewIds.subtitleView);
        okButton = findViewById(ViewIds.okButton);
        cancelButton = findViewById(ViewIds.cancelButton);
        divider = findViewById(ViewIds.divider);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(okText)) UiHelper.setTextIfChanged(okButton, okText);
        if (secondaryRowMode == 0) UiHelper.setVisibilityIfChanged(secondaryRow, View.GONE);
        if (inputHidden) {
            primaryInput.setVisibility(View.GONE);
            okButton.setBackgroundResource(ResourceIds2.singleButtonBg);
        }
        // With no cancel text, the cancel button and divider are hidden and OK takes the
        // single-button background.
        if (!TextUtils.isEmpty(cancelText)) {
            UiHelper.setTextIfChanged(cancelButton, cancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            okButton.setBackgroundResource(ResourceIds2.singleButtonBg);
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            UiHelper.setTextIfChanged(secondaryInput, secondaryText);
            secondaryInput.setSelection(secondaryText.length());
        }
        // Text from setSubtitle fills titleView and text from setTitleText fills subtitleView;
        // each view is made visible only when its text is non-empty.
        if (!TextUtils.isEmpty(subtitle)) {
            titleView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(titleView, subtitle);
        }
        if (!TextUtils.isEmpty(title)) {
            subtitleView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(subtitleView, title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(messageView, message);
        }
        if (!TextUtils.isEmpty(primaryHint)) primaryInput.setHint(primaryHint);
        if (!TextUtils.isEmpty(secondaryHint)) secondaryInput.setHint(secondaryHint);
        // An input type of 0 keeps the type the layout already has.
        if (primaryInputType != 0) primaryInput.setInputType(primaryInputType);
        if (secondaryInputType != 0) secondaryInput.setInputType(secondaryInputType);
        // Moves the cursor to the end of any prefilled text, so typing appends to it.
        if (!TextUtils.isEmpty(primaryText)) {
            UiHelper.setTextIfChanged(primaryInput, primaryText);
            primaryInput.setSelection(primaryText.length());
        }
        // The keyboard request is posted to the creating thread's looper and runs 200 ms later,
        // after onCreate has returned.
        new Handler().postDelayed(() -> ((InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE)))
                .showSoftInput(primaryInput, InputMethodManager.SHOW_IMPLICIT), 200);
    }

    public InputDialog setButtonMode(int mode) {
        this.buttonMode = mode;
        return this;
    }

    public InputDialog setSecondaryRowMode(int mode) {
        this.secondaryRowMode = mode;
        return this;
    }

    public InputDialog setSubtitle(String text) {
        this.subtitle = text;
        return this;
    }

    public InputDialog setTitleText(String text) {
        this.title = text;
        return this;
    }

    public InputDialog setPrimaryText(String text) {
        this.primaryText = text;
        return this;
    }

    public InputDialog setSecondaryText(String text) {
        this.secondaryText = text;
        return this;
    }

    public InputDialog setPrimaryHint(String hint) {
        this.primaryHint = hint;
        return this;
    }

    public InputDialog setSecondaryHint(String hint) {
        this.secondaryHint = hint;
        return this;
    }

    public InputDialog setPrimaryInputType(int inputType) {
        this.primaryInputType = inputType;
        return this;
    }

    public InputDialog setSecondaryInputType(int inputType) {
        this.secondaryInputType = inputType;
        return this;
    }

    public InputDialog setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public InputDialog setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public InputDialog setOkText(String text) {
        this.okText = text;
        return this;
    }

    public InputDialog setMessage(String text) {
        this.message = text;
        return this;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Cancel always closes the dialog, after notifying the optional listener with which set to
        // 0.
        if (viewId == ViewIds.cancelButton) {
            if (cancelListener != null) cancelListener.onClick(this, 0);
            dismiss();
            return;
        }
        if (viewId != ViewIds.okButton) return;
        // The listener always gets the text, even when empty. Mode 0 then closes the dialog, modes
        // -1 and 1 close it only for non-empty text, and mode 2 never closes a single-input
        // dialog. For example, mode 1 with an empty field calls back with "" and stays open.
        if (singleInputListener != null) {
            String input = primaryInput.getText().toString();
            singleInputListener.onResult(input);
            if (!input.isEmpty() && (buttonMode == -1 || buttonMode == 1)) dismiss();
            if (buttonMode == 0) dismiss();
        } else if (dualInputListener != null) {
            String inputA = primaryInput.getText().toString();
            String inputB = secondaryInput.getText().toString();
            dualInputListener.onInput(primaryInput.getText().toString(), secondaryInput.getText().toString());
            if (buttonMode == 0) dismiss();
            else {
                boolean emptyA = inputA.isEmpty();
                boolean emptyB = inputB.isEmpty();
                if (buttonMode == -1 && !emptyA && !emptyB) dismiss();
                if (buttonMode == 1 && !emptyA) dismiss();
                if (buttonMode == 2 && !emptyB) dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.inputDialog);
        setupViews();
        Window currentWindow = getWindow();
        // On tablets the window goes to the start or end edge according to
        // AppSettings.rightAlignGravity. The 17-unit offset and the screen width are applied only
        // when AppUtils.mainActivity is set.
        if (oFun.isTablet(getContext())) {
            if (currentWindow != null) {
                WindowManager.LayoutParams attributes = currentWindow.getAttributes();
                currentWindow.setGravity(AppSettings.rightAlignGravity ? Gravity.END : Gravity.START);
                if (AppUtils.mainActivity != null) {
                    attributes.x = oFun.toPixels(getContext(), 17.0F);
                    attributes.width = oFun.getScreenWidth(context);
                }
                currentWindow.setAttributes(attributes);
            }
        }
        // onCreate runs before the first onStart, so setting the flag here makes that onStart skip
        // a second registration.
        configCallbacks = new ConfigChangeCallbacks(this, currentWindow);
        getContext().registerComponentCallbacks(configCallbacks);
        configCallbacksRegistered = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers again after an onStop removed the callbacks, as when a dismissed dialog is
        // shown again.
        if (configCallbacks != null && !configCallbacksRegistered) {
            getContext().registerComponentCallbacks(configCallbacks);
            configCallbacksRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters on every stop, so the context doesn't keep calling into a dialog that isn't
        // showing.
        if (configCallbacks != null && configCallbacksRegistered) {
            getContext().unregisterComponentCallbacks(configCallbacks);
            configCallbacksRegistered = false;
        }
    }
}
