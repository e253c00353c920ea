/*
 * Builds and shows the app's modal dialogs from static methods: one- and two-field text input, a
 * message box, a timed progress dialog, a date-time picker, a folder browser, save and share
 * file-name prompts, a sync-conflict prompt and a list chooser, followed by alias methods that
 * forward to them. Results go back through the callbacks the caller passes; showCustomDialog and
 * showWaitDialog also return their dialog objects. The file-name dialogs keep
 * AppSettings.saveDialogShowing true while open and store the chosen folder in a preference, and
 * the folder browser feeds its pick back into them. Several of the dialogs are resized when
 * oFun.isDialogResizeNeeded says so, and again after each configuration change until they close.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.customView.DateTimePickerDialog;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.LongCallback;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.PathCallback;
import com.aldador.aldadorLib.StringPairCallback;
import com.aldador.aldadorLib.VoidCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Declared abstract and holds only static members and nested types, so it is used without creating
 * an instance.
 */
public abstract class InputDialogHelper {
    /**
     * Shows a single-field InputDialog whose text goes to callback. inputMode picks the keyboard:
     * 1 digits, 2 signed decimal, 3 hidden password text, 4 signed whole number, anything else
     * TYPE_NULL. Null labels fall back to translated defaults, while a null defaultValue is handed
     * to setPrimaryText unchanged.
     */
    public static void showInputDialog(Context context, final StringCallback callback,
                                       String titleText,
                                       String message,
                                       String defaultValue,
                                       String hint,
                                       String okText,
                                       String cancelText,
                                       final int inputMode) {
        // Worked case: inputMode 2 gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED |
        // TYPE_NUMBER_FLAG_DECIMAL, which allows input such as -12.5; inputMode 0 or 5 keeps
        // TYPE_NULL.
        int inputType = InputType.TYPE_NULL;
        if (inputMode == 1) { //number
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (inputMode == 2) { //signed number with decimal
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (inputMode == 3) { //password
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (inputMode == 4) { //signed number
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        // Without a context or a callback nothing is shown and no error is raised, so the caller
        // receives no result at all.
        if (context == null || callback == null) return;
        if (titleText == null) {
            titleText = "";
        }
        if (message == null) {
            message = LangUtil.translate("请输入");
        }
        if (hint == null) {
            hint = LangUtil.translate("请输入");
        }
        if (okText == null) {
            okText = LangUtil.translate("确定");
        }
        if (cancelText == null) {
            cancelText = LangUtil.translate("取消");
        }
        // The setters chain on the same InputDialog and show() runs last, so every label and the
        // input type are in place before the dialog appears.
        InputDialog d = new InputDialog(context, callback);
        d.setTitleText(titleText).setMessage(message).setPrimaryText(defaultValue).setCancelText(cancelText).setPrimaryHint(hint).setPrimaryInputType(inputType).setOkText(okText).show();
    }

    /**
     * Same as showInputDialog plus buttonMode, which is handed to InputDialog.setButtonMode
     * unchanged; its values are interpreted by InputDialog.
     */
    public static void showInputDialogWithCancel(Context context, final StringCallback callback,
                                                 String titleText,
                                                 String message,
                                                 String defaultValue,
                                                 String hint,
                                                 String okText,
                                                 String cancelText,
                                                 final int inputMode,
                                                 int buttonMode) {
        // Same mode-to-type mapping as showInputDialog: 1, 2, 3 and 4 select number, signed
        // decimal, password and signed number; other values leave TYPE_NULL.
        int inputType = InputType.TYPE_NULL;
        if (inputMode == 1) { //number
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (inputMode == 2) { //signed number with decimal
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (inputMode == 3) { //password
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (inputMode == 4) { //signed number
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        if (context == null || callback == null) {
            return;
        }
        if (titleText == null) {
            titleText = "";
        }

        if (message == null)
            message = LangUtil.translate("请输入");
        if (hint == null)
            hint = LangUtil.translate("请输入");
        if (okText == null)
            okText = LangUtil.translate("确定");
        if (cancelText == null)
            cancelText = LangUtil.translate("取消");

        InputDialog d = new InputDialog(context, callback);
        d.setTitleText(titleText).setMessage(message).setPrimaryText(defaultValue).setCancelText(cancelText).setPrimaryHint(hint).setButtonMode(buttonMode).setPrimaryInputType(inputType).setOkText(okText).show();
    }

    /**
     * Shows a two-row InputDialog whose results go to a DualInputCallback, with cancelAction
     * attached as its cancel listener. primaryInputMode uses the 1 to 4 mapping of
     * showInputDialog; secondaryInputMode is passed to setSecondaryRowMode, while
     * secondaryInputMode2 holds the 1 to 4 keyboard mode for the second row. isCancelEnable
     * decides whether the back key and outside taps may close the dialog.
     */
    public static void showFullInputDialog(Context context, final DualInputCallback callback, DialogInterface.OnClickListener cancelAction,
                                            String titleText,
                                            String message,
                                            String primaryDefault,
                                            String primaryHint,
                                            String okText,
                                            String cancelText,
                                            int primaryInputMode,
                                            int secondaryInputMode,
                                            String subtitle,
                                            String secondaryDefault,
                                            String secondaryHint,
                                            int secondaryInputMode2,
                                            int buttonMode,
                                            boolean isCancelEnable
    ) {
        int primaryInputType = InputType.TYPE_NULL;
        if (primaryInputMode == 1) { //number
            primaryInputType = InputType.TYPE_CLASS_NUMBER;
        } else if (primaryInputMode == 2) { //signed number with decimal
            primaryInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (primaryInputMode == 3) { //password
            primaryInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (primaryInputMode == 4) { //signed number
            primaryInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        }

        // Example: secondaryInputMode 1 with secondaryInputMode2 3 gives a password second row,
        // but secondaryInputMode 0 with secondaryInputMode2 3 still leaves TYPE_NULL and passes a
        // null secondaryHint on as null.
        int secondaryInputType = InputType.TYPE_NULL;
        // 只有显示第二行输入时才设置其输入类型和提示
        if (secondaryInputMode == 1) {
            if (secondaryInputMode2 == 1) { //number
                secondaryInputType = InputType.TYPE_CLASS_NUMBER;
            } else if (secondaryInputMode2 == 2) { //signed number with decimal
                secondaryInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            } else if (secondaryInputMode2 == 3) { //password
                secondaryInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if (secondaryInputMode2 == 4) { //signed number
                secondaryInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
            if (secondaryHint == null) {
                secondaryHint = LangUtil.translate("请输入");
            }
        }
        // Checked after the type mapping, yet a null context or callback still returns before
        // anything is built or shown.
        if (context == null || callback == null) {
            return;
        }
        if (titleText == null) {
            titleText = "";
        }
        if (message == null)
            message = LangUtil.translate("请输入");
        if (primaryHint == null)
            primaryHint = LangUtil.translate("请输入");
        if (okText == null)
            okText = LangUtil.translate("确定");
        if (cancelText == null)
            cancelText = LangUtil.translate("取消");

        InputDialog d = new InputDialog(context, callback);
        d.setTitleText(titleText)
                .setMessage(message)
                .setSubtitle(subtitle)
                .setPrimaryText(primaryDefault)
                .setSecondaryText(secondaryDefault)
                .setCancelText(cancelText)
                .setCancelListener(cancelAction)
                .setPrimaryHint(primaryHint)
                .setSecondaryRowMode(secondaryInputMode)
                .setSecondaryHint(secondaryHint)
                .setPrimaryInputType(primaryInputType)
                .setSecondaryInputType(secondaryInputType)
                .setButtonMode(buttonMode)
                .setOkText(okText);
        // Cancelability is applied to the already shown dialog, right after show().
        d.show();
        d.setCancelable(isCancelEnable);
    }

    /**
     * Shows a single-field InputDialog for plain text or, when isPassword is true, hidden password
     * text, and keeps it from closing by back key or outside tap. The hint is always the
     * translated default prompt.
     */
    public static void showNoCancelInputDialog(Context context, final StringCallback callback,
                                               String titleText,
                                               String message,
                                               String defaultValue,
                                               String okText,
                                               String cancelText,
                                               final boolean isPassword) {
        if (context == null || callback == null) {
            return;
        }

        if (titleText == null) {
            titleText = "";
        }
        if (message == null) {
            message = LangUtil.translate("请输入");
        }
        if (okText == null) {
            okText = LangUtil.translate("确定");
        }
        if (cancelText == null) {
            cancelText = LangUtil.translate("取消");
        }

        InputDialog d = new InputDialog(context, callback);
        // isPassword false leaves TYPE_NULL rather than a text class, the same value the other
        // helpers use for unknown modes.
        d.setTitleText(titleText).setMessage(message).setPrimaryText(defaultValue).setPrimaryHint(LangUtil.translate("请输入")).setPrimaryInputType(isPassword ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : InputType.TYPE_NULL).setOkText(okText).show();
        d.setCancelable(false);
    }

    /**
     * Shows a non-cancelable message box from the resLayoutMessage layout and returns a
     * DialogHelper holding the dialog, the message view and both buttons, so the caller can change
     * them later. A null msg shows as empty text; the title is passed through as given.
     */
    public static DialogHelper showCustomDialog(Context context, final View.OnClickListener listener, String title, String msg) {
        if (msg == null) {
            msg = "";
        }

        View v = View.inflate(context, ResourceIds3.resLayoutMessage, null);
        TextView tvMsg = (TextView) v.findViewById(ViewIds.tvMessageContent);
        Button btn1 = v.findViewById(ViewIds.btnMessageFirst);
        Button btn2 = v.findViewById(ViewIds.btnMessageSecond);

        UiHelper.setTextIfChanged(tvMsg, msg);
        // Both buttons share one listener, so it must tell them apart by the View it receives;
        // with a null listener the buttons get no click handler here.
        if (listener != null) {
            btn1.setOnClickListener(listener);
            btn2.setOnClickListener(listener);
        }
        // The first button is hidden and the second is labelled as cancel, leaving one visible
        // button.
        UiHelper.setVisibilityIfChanged(btn1, View.GONE);
        UiHelper.setTextIfChanged(btn2, LangUtil.translate("取消"));
        AlertDialog.Builder db = new AlertDialog.Builder(context, AppSettings.dialogTheme).setView(v);
        // The back key and outside taps cannot close this dialog, so closing it rests on the
        // listener or on the returned DialogHelper.
        db.setCancelable(false);
        db.setTitle(title);
        final AlertDialog d = db.show();

        // Resize pattern shared by several dialogs here: resize once now, then on each
        // configuration change of the dialog's context schedule another resize 250 ms later. The
        // callbacks are unregistered in the dismiss listener, so they stop once the dialog closes.
        if (oFun.isDialogResizeNeeded(context)) {
            oFun.resizeDialog(context, d);
            final Context context2 = context;
            final ComponentCallbacks resizeCallbacks = new ComponentCallbacks() {
                //动态监测屏幕方向是否发生变化，如果发生变化，则弹出窗口动态调整大小
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // The new Handler binds to the looper of the thread delivering the
                    // configuration change, and the delay makes the resize run after that callback
                    // has returned instead of inside it.
                    Runnable r = () -> oFun.resizeDialog(context2, d);
                    new android.os.Handler().postDelayed(r, 250);
                }

                @Override
                public void onLowMemory() {
                }
            };
            d.getContext().registerComponentCallbacks(resizeCallbacks);
            // This is the only dismiss listener set on d, so nothing else runs on close.
            d.setOnDismissListener(dialog -> d.getContext().unregisterComponentCallbacks(resizeCallbacks));
        }

        return new DialogHelper(d, tvMsg, btn1, btn2);
    }

    /**
     * Shows a non-cancelable indeterminate progress dialog while runnable runs on a new background
     * thread, then dismisses it and calls onFinished on the thread that called this method. The
     * dialog stays up at least one second from the call: a 300 ms task keeps it about 1000 ms, a
     * 2500 ms task closes it right after the task ends. The dialog is returned so the caller can
     * change it meanwhile.
     */
    public static CommandProgressDialog showWaitDialog(Context context, String message, final VoidCallback runnable, final VoidCallback onFinished) {
        if (message == null) {
            message = LangUtil.format("%s ...", LangUtil.translate("请稍候"));
        }
        final CommandProgressDialog dialog = new CommandProgressDialog(context, AppSettings.dialogTheme);
        final long startMS = System.currentTimeMillis();
        // Created with the no-argument constructor, this Handler uses the calling thread's Looper,
        // so the method must be called on a thread that has one, normally the main thread. Its
        // message dismisses the dialog first and then invokes onFinished, which must not be null.
        @SuppressLint("HandlerLeak") final Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                onFinished.invoke();
            }
        };
        // The thread starts before dialog.show(), but its completion message is handled on the
        // calling thread's queue only after this method returns, so the dismiss always follows the
        // show.
        new Thread() {
            public void run() {
                // If runnable throws, the thread ends before sending the message, so the dialog
                // stays open and onFinished is not called.
                runnable.invoke();
                // 1秒钟之后关闭progress
                while (System.currentTimeMillis() - startMS < 1000) {
                }

                progressHandler.sendEmptyMessage(0);
            }
        }.start();

        // These are set after the thread has started but before the dialog appears.
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        // Same resize registration as in showCustomDialog, here tied to the progress dialog.
        if (oFun.isDialogResizeNeeded(context)) {
            oFun.resizeDialog(context, dialog);
            final Context context2 = context;
            final ComponentCallbacks resizeCallbacks = new ComponentCallbacks() {
                //动态监测屏幕方向是否发生变化，如果发生变化，则弹出窗口动态调整大小
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    Runnable r = () -> oFun.resizeDialog(context2, dialog);
                    new android.os.Handler().postDelayed(r, 250);
                }

                @Override
                public void onLowMemory() {
                }
            };
            dialog.getContext().registerComponentCallbacks(resizeCallbacks);
            dialog.setOnDismissListener(dlg -> dialog.getContext().unregisterComponentCallbacks(resizeCallbacks));
        }

        return dialog;
    }

    /**
     * Shows a DateTimePickerDialog that reports to an int callback. timeout is in seconds and
     * becomes milliseconds through a long multiply, so large values do not overflow int: 3,000,000
     * s gives 3,000,000,000 ms, above Integer.MAX_VALUE of 2,147,483,647. hasCurrentTime passes
     * the current epoch milliseconds as the second range value, otherwise null; the first is
     * always null.
     */
    public static void showTimedDialog(Context context, int timeout, IntCallback callback, String title, boolean hasCurrentTime) {
        DateTimePickerDialog dpd = new DateTimePickerDialog(context, title, callback);
        dpd.setRange(null, hasCurrentTime ? System.currentTimeMillis() : null, timeout * 1000L);
        dpd.show();
    }

    /**
     * Same as showTimedDialog but with a long timeout, and the picker's choice goes to a
     * LongCallback.
     */
    public static void showTimedDialogLong(Context context, long timeout, LongCallback callback, String title, boolean hasCurrentTime) {
        DateTimePickerDialog dpd = new DateTimePickerDialog(context, title, callback);
        dpd.setRange(null, hasCurrentTime ? System.currentTimeMillis() : null, timeout * 1000L);
        dpd.show();
    }

    /**
     * Shows a folder browser starting at description and calls callback.onPath with the chosen
     * absolute path once OK is pressed on a writable folder. The current path lives in
     * node.description, which the listing routine, the row clicks and every button read and
     * change. Only folders are listed; files are never shown.
     */
    public static void showFolderChooser(Activity activity, final PathCallback callback, String description) {
        View v = View.inflate(activity, ResourceIds3.resLe, null);
        TextView tvPath = v.findViewById(ViewIds.tvFolderPath);
        ListView listView = (ListView) v.findViewById(ViewIds.lvFolders);
        Button btnSdcard = v.findViewById(ViewIds.btnFolderSdcard);
        Button btnUp = v.findViewById(ViewIds.btnFolderUp);
        Button btnDefault = (Button) v.findViewById(ViewIds.btnFolderDefault);
        Button btnOk = (Button) v.findViewById(ViewIds.btnFolderOk);
        Button btnCancel = v.findViewById(ViewIds.btnFolderCancel);
        Button btnPermission = v.findViewById(ViewIds.btnFolderPermission);
        UiHelper.setTextIfChanged(btnSdcard, LangUtil.translate("SD卡"));
        UiHelper.setTextIfChanged(btnUp, LangUtil.translate("向上"));
        UiHelper.setTextIfChanged(btnDefault, LangUtil.translate("默认"));
        UiHelper.setTextIfChanged(btnOk, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(btnCancel, LangUtil.translate("取消"));
        UiHelper.setTextIfChanged(btnPermission, LangUtil.translate("申请权限"));

        UiHelper.setVisibilityIfChanged(btnSdcard, View.GONE);

        // TreeNode serves only as a mutable holder for the current path, since the lambdas below
        // cannot reassign a captured local variable.
        final TreeNode node = new TreeNode();
        node.description = description;
        final ArrayList<String> list = new ArrayList<String>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, ResourceIds3.resLw3, list);
        listView.setAdapter(adapter);

        // Rebuilds the list for node.description: clears the entries, updates the Up button and
        // path label, hides the permission button once storage access is granted, then adds the
        // subfolder names. The adapter is told to refresh only after all names are in.
        final VoidCallback showFolder = () -> {
            list.clear();
            String path = node.description;
            //已在应用的 files/omap 目录时禁用向上按钮
            String pkgname = activity.getPackageName();
            if (pkgname != null) {
                // A null path leaves Up enabled, and the test is on the path's ending, so any
                // folder whose path ends in the package name plus "/files/omap" disables it.
                boolean isEnable = path == null || !path.endsWith(pkgname + "/files/omap");
                UiHelper.setButtonEnabled(btnUp, isEnable);
            }
            UiHelper.setTextIfChanged(tvPath, LangUtil.format("%s: %s", LangUtil.translate("本地路径"), oFun.getDisplayPath(node.description)));
            // The permission button is only ever hidden, never shown again, so once access is seen
            // it stays hidden for this dialog.
            if (oFun.checkStoragePermission(activity, null, true)) {
                UiHelper.setVisibilityIfChanged(btnPermission, View.GONE);
            }
            File[] files = new File(path).listFiles();
            // listFiles returns null when the path is not a readable folder, so the list simply
            // becomes empty instead of failing.
            if (files == null) files = new File[0];
            // Folders sort before files, then by String.compareTo, which is case-sensitive: "b",
            // "A", "a" become "A", "a", "b". Only folders are added below, so the visible order is
            // this name order.
            Arrays.sort(files, (f1, f2) -> {
                if (f1.isDirectory() && f2.isFile())
                    return -1;
                else if (f1.isFile() && f2.isDirectory())
                    return 1;
                else
                    return f1.getName().compareTo(f2.getName());
            });
            for (File file : files) {
                if (file.isDirectory()) {
                    list.add(file.getName());
                }
            }
            adapter.notifyDataSetChanged();
        };

        // Rows hold bare names, so the new path is resolved against the current one; a row that is
        // no longer a folder is ignored and the view stays as it is.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (parent == listView) {
                String s = list.get(position);
                if (s != null) {
                    File f = new File(node.description, s);
                    if (f.isDirectory()) {
                        node.description = f.getAbsolutePath();
                        showFolder.invoke();
                    }
                }
            }
        });

        // The list is filled before the dialog is built, so it opens already showing the starting
        // folder.
        showFolder.invoke();
        AlertDialog.Builder db = new AlertDialog.Builder(activity, AppSettings.dialogTheme);
        db.setTitle(LangUtil.translate("选择文件夹")).setView(v);
        final AlertDialog d = db.show();

        if (oFun.isDialogResizeNeeded(activity)) {
            oFun.resizeDialog(activity, d);
            final Activity activity2 = activity;
            final ComponentCallbacks resizeCallbacks = new ComponentCallbacks() {
                //动态监测屏幕方向是否发生变化，如果发生变化，则弹出窗口动态调整大小
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    Runnable r = () -> oFun.resizeDialog(activity2, d);
                    new android.os.Handler().postDelayed(r, 250);
                }

                @Override
                public void onLowMemory() {
                }
            };
            d.getContext().registerComponentCallbacks(resizeCallbacks);
            d.setOnDismissListener(dialog -> d.getContext().unregisterComponentCallbacks(resizeCallbacks));
        }

        final Button btnPermission2 = btnPermission;
        final Button btnSdcard2 = btnSdcard;
        final Button btnDefault2 = btnDefault;
        final Button btnOk2 = btnOk;
        final Button btnCancel2 = btnCancel;
        // One listener serves all six buttons and branches on the clicked view; the SD card button
        // is wired even though it is hidden.
        View.OnClickListener l = v2 -> {
            if (v2 == btnSdcard2) {
                node.description = "/sdcard";
                showFolder.invoke();
            } else if (v2 == btnUp) {
                File folder = new File(node.description);
                String parent = folder.getParent();
                if (parent != null) {
                    node.description = parent;
                }
                showFolder.invoke();
            } else if (v2 == btnDefault2) {
                node.description = oFun.getDefaultSavePath(null);
                showFolder.invoke();
            } else if (v2 == btnOk2) {
                DialogInterface.OnClickListener setFolder = (dialog, which) -> {
                    if (callback == null) return;
                    d.dismiss();
                    callback.onPath(node.description);
                };
                if (JNIOCommon.IsFileCanWrite(node.description)) {
                    setFolder.onClick(null, 0);
                } else {
                    btnPermission2.performClick();
                }
            } else if (v2 == btnCancel2) {
                d.dismiss();
            } else if (v2 == btnPermission2) {
                // Nothing happens when access is already granted or at API level 30 and later;
                // lower levels ask for WRITE_EXTERNAL_STORAGE, and the answer reaches the activity
                // under request code 23003.
                boolean bPermission = oFun.checkStoragePermission(activity, null, true);
                if (bPermission || Build.VERSION.SDK_INT >= 30) {
                    return;
                }
                oFun.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 23003);
            }
        };
        btnSdcard.setOnClickListener(l);
        btnUp.setOnClickListener(l);
        btnDefault2.setOnClickListener(l);
        btnOk2.setOnClickListener(l);
        btnCancel2.setOnClickListener(l);
        btnPermission2.setOnClickListener(l);
    }

    /**
     * Shows the names from callbackList and, on a tap, dismisses and runs callbackList.invoke with
     * the row index, so position i runs the i-th named entry. The cancel button is hidden and
     * setCancelable2 is given false.
     */
    public static void showSingleChoiceDialog(Context context, String title, NamedCallbackList callbackList) {
        oFun.getEmptyClickListener();

        // which is the tapped row's index, passed straight through.
        final DialogInterface.OnClickListener listener = (dialog, which) -> callbackList.invoke(which);

        ChoiceDialog.Builder dialog = new ChoiceDialog.Builder(context);
        final ChoiceDialog cd = dialog.setTitle2(title)
                .setDismissOnClick(true)
                .setItems(callbackList.getNames())
                .setOnItemClickListener(listener)
                .setCancelable2(false)
                .setHideCancel(true)
                .setTitle2(title)
                .setGravity(Gravity.CENTER)
                .build();
        cd.show();
    }

    /**
     * Same as showItemsDialogEx with centred items and the cancel button hidden.
     */
    public static void showItemsDialog(Context context, String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        showItemsDialogEx(context, title, items, listener, Gravity.CENTER, true);
    }

    /**
     * Shows items through ChoiceDialog and forwards each tap to listener with the row index;
     * gravity aligns the items and hideCancel controls the cancel button.
     */
    public static void showItemsDialogEx(Context context, String title, CharSequence[] items, DialogInterface.OnClickListener listener, int gravity, boolean hideCancel) {
        ChoiceDialog.Builder dialog = new ChoiceDialog.Builder(context);
        // The cast requires items to be a String[] at run time; any other CharSequence[] array
        // throws ClassCastException here.
        final ChoiceDialog cd = dialog.setTitle2(title)
                .setDismissOnClick(true)
                .setItems((String[]) items)
                .setOnItemClickListener(listener)
                .setCancelable2(false)
                .setHideCancel(hideCancel)
                .setTitle2(title)
                .setGravity(gravity)
                .build();
        cd.show();
    }

    /**
     * Asks for a file name with the save dialog, writes arr to the chosen path and shows a success
     * or failure toast. The expected extension is taken from initPathName and lowercased, and
     * share mode is off, so the stored save folder and the overwrite prompt apply.
     */
    public static void saveBytesToFile(Activity activity, String initPathName, final byte[] arr) {
        StringPairCallback callback1 = (fullPath, name) -> {
            if (oFun.writeFileBytes(fullPath, arr)) {
                oFun.showToast(activity, LangUtil.translate("操作成功"));
            } else {
                oFun.showToast(activity, LangUtil.translate("操作失败"));
            }
        };

        final String szExt = LangUtil.toLower(JNIOCommon.GetPathNameExt(initPathName));
        showSaveFileDialogInternal(activity, initPathName, szExt, callback1, false);
    }

    /**
     * Shows a file-name prompt with a settable folder and calls callback.onStringPair with the
     * full path and the name as typed once the file can be written. The folder comes from the
     * KEY_SAVE_FILE_PATH preference, defaulting to oFun.getDefaultSavePath(null), and is stored
     * there again whenever the user changes it. AppSettings.saveDialogShowing is true while the
     * dialog is open.
     */
    public static void showSaveFileDialog(final Activity activity, String initPathName, final String ext, final StringPairCallback callback) {
        AppSettings.saveDialogShowing = true;
        final String szDefault = oFun.getDefaultSavePath(null);
        final TreeNode node = new TreeNode();
        node.description = AppSettings.getPrefString(activity, "KEY_SAVE_FILE_PATH", szDefault);

        // Runs after OK with the trimmed name. Order matters: empty name, then folder creation,
        // then permission, then the existence check; any failing step stops before the callback.
        StringCallback callback1 = name -> {
            if (name.isEmpty()) {
                oFun.showToast(activity, LangUtil.translate("名称不能为空"));
                return;
            }
            File folder = new File(node.description);
            // mkdir makes only the last folder level; when it fails, the default save path
            // replaces the stored one and is saved, and the name is then checked against that
            // default folder.
            if (!folder.exists() && !folder.mkdir()) {
                node.description = oFun.getDefaultSavePath(null);
                AppSettings.putPrefString(activity, "KEY_SAVE_FILE_PATH", node.description);
            }
            // At API level 30 and later nothing more happens; lower levels request write access
            // and stop, and since the AlertDialog button has already closed the dialog, the user
            // must start the save again.
            if (!oFun.checkStoragePermission(activity, node.description, true)) {
                if (Build.VERSION.SDK_INT >= 30) {
                    return;
                }
                oFun.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 23003);
                return;
            }
            // CkAddFileNameExt receives ext here, unlike showSaveFileDialogInternal, whose OK
            // handler adds the extension itself before this step.
            String szName2 = JNIOCommon.CkAddFileNameExt(name, ext);
            final String fullPath = node.description + File.separator + szName2;
            int isFileExist = JNIOCommon.hIsFileExist(fullPath);

            // A result of 1 asks before overwriting and calls back only if confirmed; a negative
            // result calls back at once; any other non-negative result shows an alert and skips
            // the callback.
            if (isFileExist < 0 || isFileExist == 1) {
                if (isFileExist == 1) {
                    DialogInterface.OnClickListener listener2 = (dialog, which) -> callback.onStringPair(fullPath, name);
                    String fileName = JNIOCommon.GetPathFileName(fullPath);
                    oFun.showConfirmDialog(activity, null, LangUtil.fillPlaceholders(LangUtil.translate("文件[%1]已存在, 确定要覆盖吗？"), fileName), listener2);
                    return;
                } else {
                    callback.onStringPair(fullPath, name);
                }
                return;
            }
            oFun.showAlert(activity, null, LangUtil.translate("已存在错误类型的文件"));
        };

        final String title = LangUtil.translate("保存到文件");
        final String message = LangUtil.format("%s:", LangUtil.translate("请输入文件名"));
        final String okText = LangUtil.translate("确定");
        final String cancelText = LangUtil.translate("取消");

        // The theme is set on the activity before inflating, so the layout below is built with the
        // day or night style.
        activity.setTheme(AppSettings.nightMode ? ResIds.stringResF : ResIds.stringResE);

        @SuppressLint("InflateParams") View v = View.inflate(activity, ResourceIds3.resLd, null);
        TextView tvSaveFile = (TextView) v.findViewById(ViewIds.tvSavePathLabel);
        Button btnSavePathSet = (Button) v.findViewById(ViewIds.btnSavePathSet);
        final TextView tvSavePath = (TextView) v.findViewById(ViewIds.tvSavePath);
        TextView tvMsg1 = (TextView) v.findViewById(ViewIds.tvFileNameLabel);
        final EditText etMsg1 = (EditText) v.findViewById(ViewIds.etFileName);

        UiHelper.setTextIfChanged(tvSaveFile, LangUtil.translate("路径"));
        UiHelper.setTextIfChanged(btnSavePathSet, LangUtil.translate("设置"));
        UiHelper.setTextIfChanged(tvSavePath, oFun.getDisplayPath(node.description));
        UiHelper.setTextIfChanged(tvMsg1, message);

        // Trims the typed text and hands it to callback1; the flag is cleared after callback1
        // returns, whether or not a file was chosen.
        DialogInterface.OnClickListener setName = (dialog, which) -> {
            String path = UiHelper.getEditTextText(etMsg1);
            path = oFun.trimString(path);
            callback1.onResult(path);

            // 确认后，将FLAG置为false
            AppSettings.saveDialogShowing = false;
        };

        DialogInterface.OnClickListener cancelNothing = oFun.getEmptyClickListener();

        AlertDialog.Builder db = new AlertDialog.Builder(activity, AppSettings.dialogTheme);
        db.setTitle(title).setView(v).setPositiveButton(okText, setName).setNegativeButton(cancelText, cancelNothing);
        final AlertDialog d = db.create();
        // Clearing these flags lets the EditText take focus and receive the soft keyboard, and
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard when the dialog shows.
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();

        // Created always but registered only when a resize is needed; the dismiss listener below
        // unregisters it in both cases.
        final ComponentCallbacks resizeCallbacks = new ComponentCallbacks() {
            //动态监测屏幕方向是否发生变化，如果发生变化，则弹出窗口动态调整大小
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                Runnable r = () -> oFun.resizeDialog(activity, d);
                new android.os.Handler().postDelayed(r, 250);
            }

            @Override
            public void onLowMemory() {
            }
        };
        if (oFun.isDialogResizeNeeded(activity)) {
            oFun.resizeDialog(activity, d);
            d.getContext().registerComponentCallbacks(resizeCallbacks);
        }

        // Clears the flag on every close, including Cancel and the back key.
        d.setOnDismissListener(dialog -> {
            AppSettings.saveDialogShowing = false;
            d.getContext().unregisterComponentCallbacks(resizeCallbacks);
        });
        // Prefills the trimmed initial name and puts the cursor at its end, so typing extends it.
        if (initPathName != null) {
            UiHelper.setTextIfChanged(etMsg1, oFun.trimString(initPathName));
            etMsg1.requestFocus();
            UiHelper.moveCursorToEnd(etMsg1);
        }

        // Opens the folder browser at the current folder; its pick updates the label and the
        // preference but leaves the typed name alone.
        btnSavePathSet.setOnClickListener(view -> {
            PathCallback callback2 = path -> {
                node.description = path;
                UiHelper.setTextIfChanged(tvSavePath, oFun.getDisplayPath(node.description));
                AppSettings.putPrefString(activity, "KEY_SAVE_FILE_PATH", node.description);
            };
            showFolderChooser(activity, callback2, node.description);
        });
    }

    /**
     * Dialog behind saveBytesToFile and the share flow. With bUseShare true the folder is fixed to
     * the app's /omap/otmp path, the folder row is hidden, the title changes and an existing file
     * is overwritten without asking; with false the folder is read from KEY_SAVE_FILE_PATH,
     * defaulting to oFun.getDefaultSavePath(""). The OK handler adds ext to the typed name before
     * callback receives the full path and that name.
     */
    public static void showSaveFileDialogInternal(final Activity activity,
                                                  String initPathName,
                                                  final String ext,
                                                  final StringPairCallback callback,
                                                  final boolean bUseShare) {
        AppSettings.saveDialogShowing = true;
        // This key is used only to store a folder picked with the path button; in share mode the
        // starting folder does not read it.
        String keySavePath = bUseShare ? "UTF8_SHARE" : "KEY_SAVE_FILE_PATH";
        String szDefault = oFun.getDefaultSavePath("");
        final TreeNode node = new TreeNode();
        node.description = bUseShare ? oFun.getAppPath(activity, "/omap/otmp") : AppSettings.getPrefString(activity, keySavePath, szDefault);

        // Unlike showSaveFileDialog, a missing folder that cannot be created stops with a toast
        // instead of falling back to the default.
        StringCallback callback2 = name -> {
            if (name.isEmpty()) {
                oFun.showToast(activity, LangUtil.translate("名称不能为空"));
                return;
            }
            File folder = new File(node.description);
            if (!folder.exists() && !folder.mkdir()) {
                oFun.showToast(activity, LangUtil.translate("路径不存在"));
                return;
            }
            if (!oFun.checkStoragePermission(activity, node.description, true)) {
                if (Build.VERSION.SDK_INT >= 30) {
                    return;
                }
                oFun.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 23003);
                return;
            }
            // The extension has already been added by setName, so null is passed for it here.
            String szName2 = JNIOCommon.CkAddFileNameExt(name, null);
            final String fullPath = node.description + File.separator + szName2;
            int isFileExist = JNIOCommon.hIsFileExist(fullPath);

            if (isFileExist < 0 || isFileExist == 1) {
                // In share mode an existing file (result 1) goes straight to the callback, as does
                // a negative result; other non-negative results show the alert.
                if (isFileExist == 1 && !bUseShare) {
                    DialogInterface.OnClickListener listener2 = (dialog, which) -> callback.onStringPair(fullPath, name);
                    String fileName = JNIOCommon.GetPathFileName(fullPath);
                    oFun.showConfirmDialog(activity, null, LangUtil.fillPlaceholders(LangUtil.translate("文件[%1]已存在, 确定要覆盖吗？"), fileName), listener2);
                    return;
                } else {
                    callback.onStringPair(fullPath, name);
                }
                return;
            }
            oFun.showAlert(activity, null, LangUtil.translate("已存在错误类型的文件"));
        };

        final String title = LangUtil.translate(bUseShare ? "分享" : "保存到文件");
        final String message = LangUtil.format("%s:", LangUtil.translate("请输入文件名"));
        final String okText = LangUtil.translate("确定");
        final String cancelText = LangUtil.translate("取消");

        activity.setTheme(AppSettings.nightMode ? ResIds.stringResF : ResIds.stringResE);

        @SuppressLint("InflateParams") View v = View.inflate(activity, ResourceIds3.resLd, null);
        TextView tvSaveFile = (TextView) v.findViewById(ViewIds.tvSavePathLabel);
        Button btnSavePathSet = (Button) v.findViewById(ViewIds.btnSavePathSet);
        final TextView tvSavePath = (TextView) v.findViewById(ViewIds.tvSavePath);
        TextView tvMsg1 = (TextView) v.findViewById(ViewIds.tvFileNameLabel);
        final EditText etMsg1 = (EditText) v.findViewById(ViewIds.etFileName);

        UiHelper.setTextIfChanged(tvSaveFile, LangUtil.translate("路径"));
        UiHelper.setTextIfChanged(btnSavePathSet, LangUtil.translate("设置"));
        btnSavePathSet.setTextColor(activity.getResources().getColor(ColorRes.colorRes2));
        UiHelper.setTextIfChanged(tvSavePath, oFun.getDisplayPath(node.description));

        // Share mode hides the folder label, button and path, so the fixed temporary folder cannot
        // be changed from here.
        if (bUseShare) {
            UiHelper.setVisibilityIfChanged(tvSaveFile, View.GONE);
            UiHelper.setVisibilityIfChanged(btnSavePathSet, View.GONE);
            UiHelper.setVisibilityIfChanged(tvSavePath, View.GONE);
        }
        UiHelper.setTextIfChanged(tvMsg1, message);

        // Adds ext unless the typed name already ends with it, ignoring case. With ext "gpx":
        // "track" becomes "track.gpx", "track.GPX" stays as typed, "track.txt" becomes
        // "track.txt.gpx". With ext "ovkml" or "ovkmz", names ending in .kml or .kmz respectively
        // are kept.
        DialogInterface.OnClickListener setName = (dialog, which) -> {
            String path = UiHelper.getEditTextText(etMsg1);
            path = oFun.trimString(path);
            if (!path.isEmpty()) {
                int idx = path.lastIndexOf('.');
                if (idx >= 0) {
                    String ext2 = LangUtil.toLower(path.substring(idx + 1));
                    if (!ext2.equals(ext) && ext != null) {
                        if ((!(ext2.equals("kml") && ext.equals("ovkml"))) &&
                                (!(ext2.equals("kmz") && ext.equals("ovkmz")))) {
                            path = path + "." + ext;
                        }
                    }
                } else {
                    path = path + "." + ext;
                }
                // A name that is only a dot plus the extension, such as a typed ".gpx", or exactly
                // ".kml" or ".kmz", gets a timestamp from JNIOCommon.htime() put in front, so the
                // file still has a base name.
                if (path.lastIndexOf('.') == 0 &&
                        (path.length() == ext.length() + 1 || (path.equals(".kml") || path.equals(".kmz")))) {
                    final String szFileName = MapUtils.formatDateTime(JNIOCommon.htime(), "yyyymmdd_hhmiss");
                    path = szFileName + path;
                }
            }
            // An empty entry reaches callback2 unchanged, which rejects it with a toast.
            callback2.onResult(path);
            AppSettings.saveDialogShowing = false; // 确认后, 将FLAG置为false
        };

        DialogInterface.OnClickListener cancelNothing = oFun.getEmptyClickListener();

        AlertDialog.Builder db = new AlertDialog.Builder(activity, AppSettings.dialogTheme);
        db.setTitle(title).setView(v).setPositiveButton(okText, setName).setNegativeButton(cancelText, cancelNothing);
        final AlertDialog d = db.create();
        // When a resize is needed this listener is replaced further down, so the replacement must
        // clear the flag as well.
        d.setOnDismissListener(dialog -> {
            AppSettings.saveDialogShowing = false;
        });
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();

        if (oFun.isDialogResizeNeeded(activity)) {
            oFun.resizeDialog(activity, d);
            final ComponentCallbacks resizeCallbacks = new ComponentCallbacks() {
                //动态监测屏幕方向是否发生变化，如果发生变化，则弹出窗口动态调整大小
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    Runnable r = () -> oFun.resizeDialog(activity, d);
                    new android.os.Handler().postDelayed(r, 250);
                }

                @Override
                public void onLowMemory() {
                }
            };
            d.getContext().registerComponentCallbacks(resizeCallbacks);
            d.setOnDismissListener(dialog -> {
                AppSettings.saveDialogShowing = false;
                d.getContext().unregisterComponentCallbacks(resizeCallbacks);
            });
        }

        if (initPathName != null) {
            UiHelper.setTextIfChanged(etMsg1, oFun.trimString(initPathName));
            etMsg1.requestFocus();
            UiHelper.moveCursorToEnd(etMsg1);
        }

        // The picked folder is stored under keySavePath, so normal saves and share mode keep
        // separate entries.
        btnSavePathSet.setOnClickListener(view -> {
            PathCallback callback3 = path -> {
                node.description = path;
                UiHelper.setTextIfChanged(tvSavePath, oFun.getDisplayPath(node.description));
                AppSettings.putPrefString(activity, keySavePath, node.description);
            };
            showFolderChooser(activity, callback3, node.description);
        });
    }

    /**
     * Asks the user how to settle a sync conflict and passes the answer to the native sync client.
     * iItemDir 20 marks an error case, which changes the title and drops the Overwrite button.
     * Each button sends a reply code and then calls callback.onInt: 1 after Overwrite or Ignore, 0
     * after Cancel.
     */
    public static void showSyncConflictDialog(Context context, boolean isDest, int iItemDir, final IntCallback callback, boolean isSync) {
        boolean isErrorType = (iItemDir == 20);
        final String msg = JNIOmClient.GetSyncWaitUiReplyStr(isErrorType, isDest, isSync);

        final View v = View.inflate(context, ResourceIds3.resLh, null);
        TextView tvMessage = v.findViewById(ViewIds.tvSyncMessage);
        CheckBox ckbApplyAll = (CheckBox) v.findViewById(ViewIds.ckbApplyAll);
        UiHelper.setTextIfChanged(tvMessage, msg);
        UiHelper.setTextIfChanged(ckbApplyAll, LangUtil.translate("为之后的所有冲突执行此操作"));

        final String title = LangUtil.translate(isErrorType ? "错误" : "存在相同对象");
        final String okText = LangUtil.translate("覆盖");
        final String ignoreText = LangUtil.translate("忽略");
        final String cancelText = LangUtil.translate("取消");

        DialogInterface.OnClickListener setOverCover = (dialog, which) -> {
            // Overwrite sends 3, or 5 when the apply-to-all box is ticked.
            final int iOperate = (ckbApplyAll.isChecked() ? 5 : 3);
            JNIOmClient.SyncSetWaitUiReply(isErrorType, iOperate, isSync);
            callback.onInt(1);
        };
        DialogInterface.OnClickListener setIgnore = (dialog, which) -> {
            // Ignore sends 2, or 4 with the box ticked.
            final int iOperate = (ckbApplyAll.isChecked() ? 4 : 2);
            JNIOmClient.SyncSetWaitUiReply(isErrorType, iOperate, isSync);
            callback.onInt(1);
        };
        // Cancel sends 1 whatever the box says and also calls SetSyncThreadParamRunType with 0
        // before reporting 0.
        DialogInterface.OnClickListener setCancel = (dialog, which) -> {
            JNIOmClient.SyncSetWaitUiReply(isErrorType, 1, isSync);
            JNIOmClient.SetSyncThreadParamRunType(0, isSync);
            callback.onInt(0);
        };

        AlertDialog.Builder db = new AlertDialog.Builder(context, AppSettings.dialogTheme);
        db.setTitle(title).setView(v);
        // The back key and outside taps cannot close the dialog, so it closes only through a
        // button, and each button sends a reply.
        db.setCancelable(false);
        db.setNegativeButton(cancelText, setCancel);
        db.setNeutralButton(ignoreText, setIgnore);
        if (!isErrorType) {
            db.setPositiveButton(okText, setOverCover);
        }
        final AlertDialog d = db.show();

        if (oFun.isDialogResizeNeeded(context)) {
            oFun.resizeDialog(context, d);
            final Context context2 = context;
            final ComponentCallbacks resizeCallbacks = new ComponentCallbacks() {
                //动态监测屏幕方向是否发生变化，如果发生变化，则弹出窗口动态调整大小
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    Runnable r = () -> oFun.resizeDialog(context2, d);
                    new android.os.Handler().postDelayed(r, 250);
                }

                @Override
                public void onLowMemory() {
                }
            };
            d.getContext().registerComponentCallbacks(resizeCallbacks);
            d.setOnDismissListener(dialog -> d.getContext().unregisterComponentCallbacks(resizeCallbacks));
        }
    }

    /**
     * Receives the list dialog, the row position, and isDetail: true when the row's detail icon
     * was tapped, false for the row itself. The dialog is passed so the receiver can dismiss it;
     * the chooser never dismisses it.
     */
    public interface ItemChooser {
        void onItemChosen(AlertDialog dialog, int position, boolean isDetail);
    }

    /**
     * Shows the strings in a list inside a plain dialog with a detail icon on every row; row taps
     * and icon taps both go to callback with the row position. A null callback shows nothing.
     */
    public static void showListChooserDialog(Activity activity, String title, ArrayList<String> listString, ItemChooser callback) {
        if (callback == null) return;

        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setBackgroundColor(AppSettings.nightMode ? Color.BLACK : Color.WHITE);
        ll.setOrientation(LinearLayout.VERTICAL);

        ListView listView = new ListView(activity);
        // Weight 1 with WRAP_CONTENT height lets the list take the layout's free height.
        ll.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        AlertDialog.Builder db = new AlertDialog.Builder(activity, AppSettings.dialogTheme);
        db.setTitle(title).setView(ll);
        // The dialog is shown before the adapter is set; the list fills once setAdapter runs at
        // the end of this method.
        final AlertDialog d = db.show();

        if (oFun.isDialogResizeNeeded(activity)) {
            oFun.resizeDialog(activity, d);
            final Activity activity2 = activity;
            final ComponentCallbacks resizeCallbacks = new ComponentCallbacks() {
                //动态监测屏幕方向是否发生变化，如果发生变化，则弹出窗口动态调整大小
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    Runnable r = () -> oFun.resizeDialog(activity2, d);
                    new android.os.Handler().postDelayed(r, 250);
                }

                @Override
                public void onLowMemory() {
                }
            };
            d.getContext().registerComponentCallbacks(resizeCallbacks);
            d.setOnDismissListener(dialog -> d.getContext().unregisterComponentCallbacks(resizeCallbacks));
        }

        AdapterView.OnItemClickListener listener = (parent, view, position, id) -> callback.onItemChosen(d, position, false);

        // A local class, so getView can reach callback and d directly; the ListView recycles its
        // rows.
        class ChoiceAdapter extends ArrayAdapter<String> {
            private final int itemLayout = ResourceIds3.resUB0;

            private final LayoutInflater inflater;
            private final List<String> listString;

            public ChoiceAdapter(Context context, List<String> listString) {
                super(context, ResourceIds3.resUB0, listString);
                this.inflater = LayoutInflater.from(context);
                this.listString = listString;
            }

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                // True only when a new row is inflated; a recycled row already has its fixed
                // icons, text style and colour.
                boolean shouldSetUi = false;
                if (v == null) {
                    v = inflater.inflate(itemLayout, null);
                    shouldSetUi = true;
                }
                ImageView ivLocalFrdImage = (ImageView) v.findViewById(ViewIds.ivLocalFrdImage);
                ImageView ivOtherFrdImage = (ImageView) v.findViewById(ViewIds.ivOtherFrdImage);
                TextView tv = (TextView) v.findViewById(ViewIds.tvItemText);
                ImageView ivDetailLoc = (ImageView) v.findViewById(ViewIds.ivDetailLoc);
                ImageView ivDetailLoc2 = (ImageView) v.findViewById(ViewIds.ivItemDetail);

                // 只设置一次静态资源
                if (shouldSetUi) {
                    UiHelper.setVisibilityIfChanged(ivLocalFrdImage, View.GONE);
                    UiHelper.setVisibilityIfChanged(ivOtherFrdImage, View.INVISIBLE);
                    UiHelper.setVisibilityIfChanged(ivDetailLoc, View.GONE);

                    ivDetailLoc2.setBackgroundResource(ResourceIds2.resLn6);
                    UiHelper.setTextAppearance(tv, getContext(), android.R.style.TextAppearance_Large);
                    tv.setTextColor(AppSettings.nightMode ? Color.WHITE : Color.BLACK);
                }

                // Text and icon listener are set on every call because a recycled row may now
                // stand for a different position; the lambda captures this call's position.
                UiHelper.setTextIfChanged(tv, listString.get(position));
                ivDetailLoc2.setOnClickListener(v2 -> callback.onItemChosen(d, position, true));

                ivDetailLoc2.setVisibility(View.VISIBLE);
                return v;
            }
        }

        ChoiceAdapter adapter = new ChoiceAdapter(activity, listString);
        listView.setOnItemClickListener(listener);
        listView.setAdapter(adapter);
    }

    /**
     * Same as showInputDialog with a null hint, so the default hint text is used.
     */
    public static void showSimpleInputDialog(Context context, final StringCallback callback,
                                             String title,
                                             String message,
                                             String defaultValue,
                                             String okText,
                                             String cancelText,
                                             final int inputMode) {
        showInputDialog(context, callback, title, message, defaultValue, null, okText, cancelText, inputMode);
    }

    /**
     * Same as showInputDialogWithCancel with a null hint.
     */
    public static void showSimpleInputDialogWithCancel(Context context, final StringCallback callback,
                                                       String title,
                                                       String message,
                                                       String defaultValue,
                                                       String okText,
                                                       String cancelText,
                                                       final int inputMode,
                                                       int buttonMode) {
        showInputDialogWithCancel(context, callback, title, message, defaultValue, null, okText, cancelText, inputMode, buttonMode);
    }

    /**
     * A string callback whose one method is named onConfirm: it receives the text entered.
     */
    public interface InputDialogCallback extends StringCallback {
        void onConfirm(String value);

        /**
         * Lets a lambda written for onConfirm serve wherever a StringCallback is expected.
         */
        @Override
        default void onResult(String result) {
            onConfirm(result);
        }
    }

    // The forms and names that screens use for the dialogs above.
    public static void showInputDialog(Context context, final StringCallback callback, String title, String message,
                                       String defaultValue, String okText, String cancelText, final int inputMode) {
        // Takes eight arguments with no hint, so calls of that shape resolve here rather than to
        // the nine-argument overload, and it forwards to showSimpleInputDialog.
        showSimpleInputDialog(context, callback, title, message, defaultValue, okText, cancelText, inputMode);
    }

    public static void showInput(Context context, final StringCallback callback, String title, String message,
                                 String defaultValue, String okText, String cancelText, final int inputMode) {
        // Another name for showSimpleInputDialog, with the same arguments in the same order.
        showSimpleInputDialog(context, callback, title, message, defaultValue, okText, cancelText, inputMode);
    }

    /**
     * Takes the same seventeen arguments as showFullInputDialog in the same order and only
     * forwards them; the DualInputCallback and listener keep it apart from the single-field
     * overloads.
     */
    public static void showInputDialog(Context context, final DualInputCallback callback, DialogInterface.OnClickListener cancelAction,
                                       String titleText, String message, String primaryDefault, String primaryHint,
                                       String okText, String cancelText, int primaryInputMode, int secondaryInputMode,
                                       String subtitle, String secondaryDefault, String secondaryHint,
                                       int secondaryInputMode2, int buttonMode, boolean isCancelEnable) {
        showFullInputDialog(context, callback, cancelAction, titleText, message, primaryDefault, primaryHint, okText,
                cancelText, primaryInputMode, secondaryInputMode, subtitle, secondaryDefault, secondaryHint,
                secondaryInputMode2, buttonMode, isCancelEnable);
    }

    public static void showDateTimePicker(Context context, int timeout, IntCallback callback, String title, boolean hasCurrentTime) {
        // Forwards unchanged to showTimedDialog, so timeout is in seconds.
        showTimedDialog(context, timeout, callback, title, hasCurrentTime);
    }

    /**
     * Lets the user pick a date and time, starting at time (in seconds), and hands the choice to
     * callback.
     */
    public static void pickTime(Context context, int time, IntCallback callback) {
        // time goes in as showTimedDialog's timeout, so setRange receives time * 1000L ms, with no
        // current time and no title.
        showTimedDialog(context, time, callback, null, false);
    }

    public static CommandProgressDialog runWithProgress(Context context, String message, final VoidCallback runnable, final VoidCallback onFinished) {
        // Forwards to showWaitDialog and returns its dialog; the same Looper and one-second rules
        // apply.
        return showWaitDialog(context, message, runnable, onFinished);
    }

    public static void showMenuDialog(Context context, String title, NamedCallbackList callbackList) {
        showSingleChoiceDialog(context, title, callbackList);
    }

    public static void showListDialog(Context context, String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        // Forwards to showItemsDialog, so items must be a String[] here too.
        showItemsDialog(context, title, items, listener);
    }

    public static void showExportFileDialog(final Activity activity, String initPathName, final String ext, final StringPairCallback callback) {
        // Forwards to showSaveFileDialog, so the picked folder is stored under KEY_SAVE_FILE_PATH
        // and ext is passed to CkAddFileNameExt.
        showSaveFileDialog(activity, initPathName, ext, callback);
    }
}
