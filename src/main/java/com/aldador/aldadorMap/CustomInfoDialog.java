/*
 * Shows a dialog for editing up to five key/value entries and, in info mode, a title and a note.
 * It reads these from AppSettings and writes them back. The constructor stores the mode and
 * callbacks, then runs buildLayout. buildLayout inflates the view, sizes and places the window,
 * fills the fields from the stored settings and wires the confirm button. On confirm, the entries
 * are checked and saved, the confirm callback runs and the dialog closes. A cancel, such as an
 * outside touch, runs the cancel callback instead. A configuration listener is registered only
 * between onStart and onStop.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.VoidCallback;

public class CustomInfoDialog extends Dialog
{
    RelativeLayout rowInfo1;
    RelativeLayout rowInfo2;
    EditText infoEdit1;
    EditText infoEdit2;
    TextView headerText;
    RelativeLayout rowEntry1;
    RelativeLayout rowEntry2;
    RelativeLayout rowEntry3;
    RelativeLayout rowEntry4;
    RelativeLayout rowEntry5;
    TextView titleLabel;
    TextView noteLabel;
    EditText key1Edit;
    EditText key2Edit;
    EditText key3Edit;
    EditText key4Edit;
    EditText key5Edit;
    EditText value1Edit;
    EditText value2Edit;
    EditText value3Edit;
    EditText value4Edit;
    EditText valueEdit5;
    Button confirmButton;
    Context context;
    boolean customInfoMode;
    VoidCallback confirmCallback, cancelCallback;
    /**
     * Created in buildLayout and registered with the context only while the dialog is started.
     */
    private CustomInfoConfigListener configListener;
    /**
     * The flag picks the header and button captions and decides whether the two info rows are
     * loaded and saved; the key/value rows follow AppSettings.customItemOn instead.
     */
    public CustomInfoDialog(Context context, boolean customInfoMode, VoidCallback confirmCallback, VoidCallback cancelCallback)
    {
        super(context);
        this.context = context;
        this.customInfoMode = customInfoMode;
        this.confirmCallback = confirmCallback;
        this.cancelCallback = cancelCallback;
        buildLayout();
    }

    /**
     * Runs once, from the constructor. Every other method relies on the view fields looked up
     * here, so setLabels and the confirm handler assume it has already run.
     */
    private void buildLayout()
    {
        // Full display width in pixels, used as the content's minimum width so the dialog spans
        // the screen on ordinary devices.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int nWidth = metrics.widthPixels;

        View view = LayoutInflater.from(getContext()).inflate(ResourceIds3.layoutCustomInfoDialog, null);

        rowInfo1 = view.findViewById(ViewIds.layoutInfo1);
        rowInfo2 = view.findViewById(ViewIds.layoutInfo2);
        rowEntry1 = view.findViewById(ViewIds.layoutEntry1);
        rowEntry2 = view.findViewById(ViewIds.layoutEntry2);
        rowEntry3 = view.findViewById(ViewIds.layoutEntry3);
        rowEntry4 = view.findViewById(ViewIds.layoutEntry4);
        rowEntry5 = view.findViewById(ViewIds.layoutEntry5);
        titleLabel = view.findViewById(ViewIds.textTitleLabel);
        noteLabel = view.findViewById(ViewIds.textNoteLabel);
        key1Edit = view.findViewById(ViewIds.editKey1);
        key2Edit = view.findViewById(ViewIds.editKey2);
        key3Edit = view.findViewById(ViewIds.editKey3);
        key4Edit = view.findViewById(ViewIds.editKey4);
        key5Edit = view.findViewById(ViewIds.editKey5);
        confirmButton = view.findViewById(ViewIds.btnConfirm);
        headerText = view.findViewById(ViewIds.textHeader);
        infoEdit1 = view.findViewById(ViewIds.editInfo1);
        infoEdit2 = view.findViewById(ViewIds.editInfo2);
        value1Edit = view.findViewById(ViewIds.editValue1);
        value2Edit = view.findViewById(ViewIds.editValue2);
        value3Edit = view.findViewById(ViewIds.editValue3);
        value4Edit = view.findViewById(ViewIds.editValue4);
        valueEdit5 = view.findViewById(ViewIds.editValue5);
        setLabels();

        // The content view is set only when a window exists. This first placement centres the
        // dialog with zero offset.
        Window window = getWindow();
        if (window != null)
        {
            view.setMinimumWidth(nWidth);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            window.setAttributes(params);
            setContentView(view);
        }

        // On large screens the centred placement is overridden. Gravity moves to the end or start
        // edge according to AppSettings.rightAligned. When the main activity exists, the dialog is
        // also offset 17 dp from that edge and given the width from oFun.getDialogWidth.
        if (oFun.isLargeScreen(getContext()) && window != null)
        {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(AppSettings.rightAligned ? Gravity.END : Gravity.START);
            if (AppUtils.mainActivity != null)
            {
                params.x = oFun.dpToPixels(getContext(), 17.0f);
                params.width = oFun.getDialogWidth(context);
            }
            window.setAttributes(params);
        }

        // The listener re-lays out the window after configuration changes, such as rotation, while
        // the dialog is showing.
        configListener = new CustomInfoConfigListener(this, window);

        // The info rows are made visible and filled only in info mode, and only for the parts
        // switched on. The title row takes titleText and the note row takes noteText.
        if (customInfoMode)
        {
            if (AppSettings.titleOn)
            {
                UiHelper.setVisibilityIfChanged(rowInfo1, View.VISIBLE);
                UiHelper.setTextIfChanged(infoEdit1, AppSettings.titleText);
            }
            if (AppSettings.remarkOn)
            {
                UiHelper.setVisibilityIfChanged(rowInfo2, View.VISIBLE);
                UiHelper.setTextIfChanged(infoEdit2, AppSettings.noteText);
            }
        }

        // With custom items off, all five entry rows are hidden, and the confirm handler then
        // writes no entries.
        if (!AppSettings.customItemOn)
        {
            UiHelper.setVisibilityIfChanged(rowEntry1, View.GONE);
            UiHelper.setVisibilityIfChanged(rowEntry2, View.GONE);
            UiHelper.setVisibilityIfChanged(rowEntry3, View.GONE);
            UiHelper.setVisibilityIfChanged(rowEntry4, View.GONE);
            UiHelper.setVisibilityIfChanged(rowEntry5, View.GONE);
        }
        else
        {
            // An entry stored as empty or as a bare ':' leaves its row blank. Otherwise splitEntry
            // divides the text and suffix 1 is removed from the value. For example, 'Speed: 5'
            // shows key 'Speed' and value ' 5'; the leading space is trimmed again on confirm.
            if (!AppSettings.customItem1.isEmpty() && !AppSettings.customItem1.equals(":"))
            {
                UiHelper.setTextIfChanged(key1Edit, splitEntry(AppSettings.customItem1)[0]);
                UiHelper.setTextIfChanged(value1Edit, splitEntry(AppSettings.customItem1)[1].replace(oFun.getUnitSuffix(1), ""));
            }
            if (!AppSettings.customItem2.isEmpty() && !AppSettings.customItem2.equals(":"))
            {
                UiHelper.setTextIfChanged(key2Edit, splitEntry(AppSettings.customItem2)[0]);
                UiHelper.setTextIfChanged(value2Edit, splitEntry(AppSettings.customItem2)[1].replace(oFun.getUnitSuffix(1), ""));
            }
            if (!AppSettings.customItem3.isEmpty() && !AppSettings.customItem3.equals(":"))
            {
                UiHelper.setTextIfChanged(key3Edit, splitEntry(AppSettings.customItem3)[0]);
                UiHelper.setTextIfChanged(value3Edit, splitEntry(AppSettings.customItem3)[1].replace(oFun.getUnitSuffix(1), ""));
            }
            if (!AppSettings.customItem4.isEmpty() && !AppSettings.customItem4.equals(":"))
            {
                UiHelper.setTextIfChanged(key4Edit, splitEntry(AppSettings.customItem4)[0]);
                UiHelper.setTextIfChanged(value4Edit, splitEntry(AppSettings.customItem4)[1].replace(oFun.getUnitSuffix(1), ""));
            }
            if (!AppSettings.customItem5.isEmpty() && !AppSettings.customItem5.equals(":"))
            {
                UiHelper.setTextIfChanged(key5Edit, splitEntry(AppSettings.customItem5)[0]);
                UiHelper.setTextIfChanged(valueEdit5, splitEntry(AppSettings.customItem5)[1].replace(oFun.getUnitSuffix(1), ""));
            }
        }

        // An outside touch cancels the dialog, and the cancel listener then runs cancelCallback.
        // The dismiss after a confirm is not a cancel, so at most one of the two callbacks runs
        // per showing.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(dialog -> { if (cancelCallback != null) cancelCallback.invoke(); });

        confirmButton.setOnClickListener(v ->
        {
            // Keys and values are trimmed, and suffix 1 is removed from each value. A value that
            // already carries suffix 1 therefore does not get it twice when a two-character key
            // adds it below.
            String key1 = UiHelper.getEditTextText(key1Edit).trim();
            String key2 = UiHelper.getEditTextText(key2Edit).trim();
            String key3 = UiHelper.getEditTextText(key3Edit).trim();
            String key4 = UiHelper.getEditTextText(key4Edit).trim();
            String key5 = UiHelper.getEditTextText(key5Edit).trim();
            String val1 = UiHelper.getEditTextText(value1Edit).trim().replace(oFun.getUnitSuffix(1), "");
            String val2 = UiHelper.getEditTextText(value2Edit).trim().replace(oFun.getUnitSuffix(1), "");
            String val3 = UiHelper.getEditTextText(value3Edit).trim().replace(oFun.getUnitSuffix(1), "");
            String val4 = UiHelper.getEditTextText(value4Edit).trim().replace(oFun.getUnitSuffix(1), "");
            String val5 = UiHelper.getEditTextText(valueEdit5).trim().replace(oFun.getUnitSuffix(1), "");

            // A row with exactly one of key and value filled blocks saving. A message is shown and
            // the dialog stays open with the typed text. Rows with both fields filled or both
            // empty pass.
            if (oneEmpty(key1, val1) || oneEmpty(key2, val2) || oneEmpty(key3, val3) ||
                    oneEmpty(key4, val4) || oneEmpty(key5, val5))
            {
                oFun.showMessage(context, LangUtil.translate("请保持键值对完整"));
            }
            else
            {
                // The title is trimmed; the note keeps its surrounding whitespace.
                String info1 = UiHelper.getEditTextText(infoEdit1).trim();
                String info2 = UiHelper.getEditTextText(infoEdit2);

                // All five entries are rebuilt and written, even when empty, so a row cleared in
                // both fields clears its stored entry. Example: key 'ab' with value '5' becomes
                // 'ab: ' followed by suffix 1 and '5'. Key 'a' uses suffix 2 instead, and a key of
                // three or more characters adds no prefix.
                if (AppSettings.customItemOn)
                {
                    String entry1 = "";
                    String entry2 = "";
                    String entry3 = "";
                    String entry4 = "";
                    String entry5 = "";
                    // Values of short keys get a prefix depending on the key length
                    if (!bothEmpty(key1, val1))
                    {
                        if (key1.length() == 2)
                            val1 = LangUtil.format("%s%s", oFun.getUnitSuffix(1), val1);
                        else if (key1.length() == 1)
                            val1 = LangUtil.format("%s%s", oFun.getUnitSuffix(2), val1);
                        entry1 = LangUtil.format("%s: %s", key1, val1);
                    }
                    AppSettings.setEntry1(entry1);
                    if (!bothEmpty(key2, val2))
                    {
                        if (key2.length() == 2)
                            val2 = LangUtil.format("%s%s", oFun.getUnitSuffix(1), val2);
                        else if (key2.length() == 1)
                            val2 = LangUtil.format("%s%s", oFun.getUnitSuffix(2), val2);
                        entry2 = LangUtil.format("%s: %s", key2, val2);
                    }
                    AppSettings.setEntry2(entry2);
                    if (!bothEmpty(key3, val3))
                    {
                        if (key3.length() == 2)
                            val3 = LangUtil.format("%s%s", oFun.getUnitSuffix(1), val3);
                        else if (key3.length() == 1)
                            val3 = LangUtil.format("%s%s", oFun.getUnitSuffix(2), val3);
                        entry3 = LangUtil.format("%s: %s", key3, val3);
                    }
                    AppSettings.setEntry3(entry3);
                    if (!bothEmpty(key4, val4))
                    {
                        if (key4.length() == 2)
                            val4 = LangUtil.format("%s%s", oFun.getUnitSuffix(1), val4);
                        else if (key4.length() == 1)
                            val4 = LangUtil.format("%s%s", oFun.getUnitSuffix(2), val4);
                        entry4 = LangUtil.format("%s: %s", key4, val4);
                    }
                    AppSettings.setEntry4(entry4);
                    if (!bothEmpty(key5, val5))
                    {
                        if (key5.length() == 2)
                            val5 = LangUtil.format("%s%s", oFun.getUnitSuffix(1), val5);
                        else if (key5.length() == 1)
                            val5 = LangUtil.format("%s%s", oFun.getUnitSuffix(2), val5);
                        entry5 = LangUtil.format("%s: %s", key5, val5);
                    }
                    AppSettings.setEntry5(entry5);
                }

                // Info values are written only in info mode and only for the parts switched on,
                // matching what buildLayout loaded.
                if (customInfoMode)
                {
                    if (AppSettings.remarkOn)
                        AppSettings.setInfo2(info2);
                    if (AppSettings.titleOn)
                        AppSettings.setInfo1(info1);
                }
                // The callback runs before dismiss, when AppSettings already holds the new values.
                if (confirmCallback != null)
                    confirmCallback.invoke();
                dismiss();
            }
        });
    }

    /**
     * Header and button captions depend on customInfoMode; the two row labels are the same in both
     * modes. Called from buildLayout after the views have been looked up.
     */
    void setLabels()
    {
        UiHelper.setTextIfChanged(headerText, LangUtil.translate(customInfoMode ? "自定义信息" : "设置自定义条目"));
        UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("标题"));
        UiHelper.setTextIfChanged(noteLabel, LangUtil.translate("备注"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.translate(customInfoMode ? "确定" : "保存"));
    }

    /**
     * Both arguments must be non-null; the confirm handler passes trimmed field text.
     */
    public boolean bothEmpty(String a, String b)
    {
        return a.isEmpty() && b.isEmpty();
    }

    // True when exactly one of the two strings is empty
    public boolean oneEmpty(String a, String b)
    {
        return a.isEmpty() && !b.isEmpty() || !a.isEmpty() && b.isEmpty();
    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    protected void onStart()
    {
        // Registering here and unregistering in onStop ties the configuration listener to the time
        // the dialog is started, so it does not stay attached to the context after the dialog
        // closes.
        super.onStart();
        getContext().registerComponentCallbacks(configListener);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        getContext().unregisterComponentCallbacks(configListener);
    }

    // Splits "key: value" at the first ": " separator, falling back to the first ':'
    private static String[] splitEntry(String entry)
    {
        // When ': ' is present, the value keeps the space after the colon, so 'k: v' gives 'k' and
        // ' v'. With only ':' the split limit is 2, so later colons stay in the value: 'k:a:b'
        // gives 'k' and 'a:b'.
        int i = entry.indexOf(": ");
        if (i < 0)
            return entry.split(":", 2);
        return new String[] { entry.substring(0, i), entry.substring(i + 1) };
    }
}
