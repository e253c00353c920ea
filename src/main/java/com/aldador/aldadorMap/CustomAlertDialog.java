/*
 * Shows an alert with an optional title, message and up to two buttons, whose texts are stored by
 * chained setters and put into the views when the dialog is created. onCreate inflates the layout
 * and calls initViews, which finds the views, sizes and places the window, and then calls
 * updateViews to show or hide each part by whether its text is empty. refresh reruns updateViews
 * after the texts change. A tap on a button that has a listener calls the listener with 0
 * (negative) or 1 (positive) and then dismisses. A ComponentCallbacks object is registered on the
 * context in initViews, removed in onStop and re-added in onStart, and callbacksRegistered keeps
 * those calls in step.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept from the constructor and used for the screen and dp sizes in initViews; the pad check
     * and callback registration use getContext(), the context Dialog builds from this one.
     */
    final Context context;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    TextView messageView;
    private TextView titleView;
    private TextView positiveButton;
    private TextView negativeButton;
    private View divider;
    private LinearLayout contentLayout;
    private LinearLayout buttonBar;

    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    private ComponentCallbacks callbacks;
    /**
     * True while callbacks is registered, so onStart and onStop each register or unregister it at
     * most once in a row.
     */
    private boolean callbacksRegistered;


    /**
     * With only a positive listener, negativeListener stays null, so a tap on the negative button
     * neither calls anything nor dismisses the dialog.
     */
    public CustomAlertDialog(Context context, DialogInterface.OnClickListener positiveListener) {
        super(context, oFun.getDialogTheme(context));
        this.context = context;
        this.positiveListener = positiveListener;

    }

    public CustomAlertDialog(Context context, DialogInterface.OnClickListener positiveListener,
                             DialogInterface.OnClickListener negativeListener) {
        super(context, oFun.getDialogTheme(context));
        this.context = context;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;

    }

    /**
     * Must run after setContentView, since every findViewById needs the inflated layout;
     * updateViews and refresh likewise need the fields set here, so they work only once the dialog
     * has been created.
     */
    private void initViews() {

        Window window = getWindow();
        // On API 29 and lower the window takes 80% of the first value from oFun.getScreenSize,
        // e.g. (int) (1080 * 0.8) = 864 px, and its height wraps the content.
        if (Build.VERSION.SDK_INT <= 29 && window != null) {
            window.setLayout((int) (oFun.getScreenSize(context)[0] * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        titleView = findViewById(ViewIds.textTitle);
        messageView = findViewById(ViewIds.textMessage);
        positiveButton = findViewById(ViewIds.btnPositive);
        positiveButton.setOnClickListener(this);
        negativeButton = findViewById(ViewIds.btnNegative);
        negativeButton.setOnClickListener(this);
        divider = findViewById(ViewIds.viewDivider);
        contentLayout = findViewById(ViewIds.layoutContent);
        buttonBar = findViewById(ViewIds.layoutButtons);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());


        updateViews();

        // With END gravity params.x is measured from the right edge, so the 17 dp offset holds the
        // window off whichever side padWndShowRight picks; width and offset change only when the
        // main activity exists, and otherwise only the gravity does.
        if (oFun.isPadLayout(getContext()) && window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(AppSettings.padWndShowRight ? Gravity.END : Gravity.START);
            // 根据活动位置和大小计算宽度
            if (AppUtils.mainActivity != null) {
                params.x = oFun.dpToPx(getContext(), 17);
                int widthPixels = oFun.getDialogWidth(context);
                params.width = widthPixels;
            }
            window.setAttributes(params);
        }

        // 注册方向变化监听器
        callbacks = new ConfigChangeRepositioner(this, window);
        getContext().registerComponentCallbacks(callbacks);
        callbacksRegistered = true;

        // Caps the scrolling message at screen height minus 200 dp: with a height of 2000 px and 3
        // px per dp that is 2000 - 600 = 1400 px.
        messageView.setMaxHeight(oFun.getScreenHeight(context) - oFun.dpToPx(context, 200));
    }

    /**
     * 更新视图内容
     */
    private void updateViews() {
        // When one button's text is empty it is hidden along with the divider, and the other
        // button gets the single-button background; with both empty the bar is hidden. Title and
        // message are shown and set only when their text is non-empty, so an empty text leaves the
        // view as it was.
        if (!TextUtils.isEmpty(positiveText)) {
            UiHelper.setTextIfChanged(positiveButton, positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setBackgroundResource(ResourceIds2.bgDialogButtonSingle);
            divider.setVisibility(View.GONE);

        }

        if (!TextUtils.isEmpty(negativeText)) {
            UiHelper.setTextIfChanged(negativeButton, negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            positiveButton.setBackgroundResource(ResourceIds2.bgDialogButtonSingle);
        }

        UiHelper.setVisibilityIfChanged(buttonBar, UiHelper.isVisible(negativeButton) || UiHelper.isVisible(positiveButton) ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(messageText)) {
            messageView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(messageView, messageText);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            UiHelper.setTextIfChanged(titleView, titleText);
        }

    }

    /**
     * These setters only store the text and return this for chaining; it reaches the views when
     * onCreate runs updateViews, or later through refresh.
     */
    public CustomAlertDialog setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public CustomAlertDialog setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }


    public CustomAlertDialog setMessage(String message) {
        this.messageText = message;
        return this;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument picks this version, which only
     * stores the text, while any other CharSequence goes to Dialog's own title.
     */
    public CustomAlertDialog setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public void refresh() {
        updateViews();
    }

    @Override
    public void onClick(View v) {
        // The which argument is 0 for negative and 1 for positive, not
        // DialogInterface.BUTTON_NEGATIVE (-2) or BUTTON_POSITIVE (-1). A button with no listener
        // does nothing, not even dismiss.
        int id = v.getId();
        if (id == ViewIds.btnNegative && negativeListener != null) {
            negativeListener.onClick(this, 0);
            dismiss();
        } else if (id == ViewIds.btnPositive && positiveListener != null) {
            positiveListener.onClick(this, 1);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.layoutAlertDialog);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-registers only after an onStop has cleared the flag; before onCreate, callbacks is
        // still null and nothing happens.
        if (callbacks != null && !callbacksRegistered) {
            getContext().registerComponentCallbacks(callbacks);
            callbacksRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop so the context no longer holds the callback once the
        // dialog has stopped.
        if (callbacksRegistered) {
            getContext().unregisterComponentCallbacks(callbacks);
            callbacksRegistered = false;
        }
        super.onStop();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, clears the main activity's pending key and data when a pending object exists
        // and the key is non-empty, then falls through to Dialog's own handling of the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            aldadorMapActivity mapActivity = AppUtils.mainActivity;
            if (mapActivity != null)
                if (mapActivity.pendingObject != null) {
                    if (!mapActivity.pendingKey.isEmpty()) {
                        mapActivity.pendingKey = "";
                        mapActivity.pendingData = null;
                    }
                }

        }
        return super.onKeyDown(keyCode, event);
    }

}
