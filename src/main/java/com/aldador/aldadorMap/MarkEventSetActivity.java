/*
 * Lets the user edit the GPS event settings of a map sign: trigger mode, sound alert, loop count,
 * popup alert, message recipient, trigger radius, radius display colour and opacity. The event
 * arrives as a serialized VcMapSignEvent in the launch extras; edits are written back into it and
 * it is returned with an OK result. buildItems rebuilds the whole row list from the event and the
 * colour fields, so rows are recreated after most changes. Choice rows open SingleCheckActivity
 * with the row's position, and onActivityResult writes the chosen value back using that position.
 * Picking a sound also loads it for preview, and stopSound must run before another sound is loaded
 * or the screen closes.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

/**
 * The adapter sends row button actions to onItemAction and switch toggles to onSlipChanged, both
 * through this activity.
 */
public class MarkEventSetActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, SlipButton.OnSlipChangedListener
{
    TopBarViews toolbar;
    ListView listView;
    /**
     * Rebuilt on each buildItems call, so a row's position depends on shapeMode and colorEnabled
     * and must not be cached across rebuilds.
     */
    ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    ItemListAdapter4 adapter = null;
    VcMapSignEvent event;
    /**
     * True only while a preview sound loaded here may be playing; stopSound uses it to decide
     * whether to stop playback.
     */
    boolean soundLoaded;
    /**
     * Created only when buildItems runs with init true and reused on later rebuilds, so an extra
     * entry added for a missing or attachment sound stays in the list.
     */
    StringLongList soundList;
    int soundSel;
    /**
     * Drives whether the colour and opacity rows exist and whether dwShowClr is saved as non-zero.
     */
    boolean colorEnabled = false;
    /**
     * color holds only the low 24 RGB bits; alpha is a percentage from 1 to 100 kept apart from
     * it.
     */
    int color = 0, alpha = 0;
    boolean shapeMode;

    /**
     * Each code tags a TreeNode and is also the request code for the SingleCheckActivity it opens,
     * which is how onActivityResult maps a result back to the field it changes.
     */
    final int typeRadius = 12;
    final int typeTrigger = 13;
    final int typeSound = 14;
    final int typeWndAlert = 15;
    final int typeFnd = 16;
    final int typeLoop = 17;
    final int typeRadiusShow = 21;     // 半径显示（滑动按钮：开/关）
    final int typeColor = 22;          // 颜色（选色对话框）
    final int typeAlpha = 23;          // 不透明度（单选框列表）
    final int typeAttach = 31;

    final int reqSignAttach = 10001;

    @Override
    public void onItemAction(ArrayAdapter<?> adapter, int position, View view, TreeNode item, Object action)
    {
        switch (item.code)
        {
            case typeRadius:
                // A default of -1 is passed here, unlike the 0 used by the other rows, before the
                // radius presets open as a list.
                item.selectIntValue(event.nRadius, -1);
                SingleCheckActivity.launchFromItem(this, position, item);
                break;
            case typeAttach:
                openAttachLibrary();
                break;
            case typeColor:
                pickColor();
                break;
        }
    }

    @Override
    public void onSlipChanged(View v, boolean checked)
    {
        // Only the radius-display switch is handled; a toggle from a view not bound to a row is
        // ignored.
        TreeNode item = TreeNode.fromSwitchView(v);
        if (item == null) return;

        if (item.code == typeRadiusShow)
        {
            colorEnabled = checked;
            // Rebuilding adds or removes the colour and opacity rows; the packed sound id keeps
            // the current sound selected, and init false keeps soundList as it is.
            buildItems(JNIODef.MAKEUINT64(event.idSoundAlert, event.idAttaSoundAlertHigh), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        int result = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        // A non-negative result means the helper already handled this request.
        if (result >= 0) return;

        if (requestCode == typeAttach)
        {
            buildItems(JNIODef.MAKEUINT64(event.idSoundAlert, event.idAttaSoundAlertHigh), false);
            return;
        }

        // A null bundle comes back for a cancelled or empty result, and nothing is changed.
        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (null == bundle) return;

        if (requestCode == typeRadius || requestCode == typeTrigger ||
                requestCode == typeSound || requestCode == typeWndAlert ||
                requestCode == typeFnd || requestCode == typeAlpha ||
                requestCode == typeLoop)
        {
            int sel = bundle.getInt("nSelect");
            // iData is the row position sent at launch; it is valid only if the list has not been
            // rebuilt in between.
            int tag = bundle.getInt("iData");
            TreeNode item = items.get(tag);
            if (null == item) return;
            item.valueIndex = sel;

            if (requestCode == typeRadius)
                event.nRadius = item.getCurrentIntValue();
            else if (requestCode == typeTrigger)
                event.bSet = sel;
            else if (requestCode == typeSound)
            {
                // The chosen value packs two ids: the low 32 bits become idSoundAlert and the high
                // 32 bits idAttaSoundAlertHigh. High zero means a built-in alert, non-zero means
                // an attachment.
                long idAttaSoundAlert = item.getCurrentLongValue();
                event.idSoundAlert = JNIODef.LOUINT64(idAttaSoundAlert);
                event.idAttaSoundAlertHigh = JNIODef.HIUINT64(idAttaSoundAlert);
                stopSound();
                if (0 == event.idAttaSoundAlertHigh)
                {
                    if (0 != event.idSoundAlert) {
                        soundLoaded = JNIOMapSrv.LoadMediaAlertId(event.idSoundAlert);
                    }
                }
                else{
                    soundLoaded = JNIOMapSrv.LoadMediaForAttachment(idAttaSoundAlert);
                }

                // Returns without syncValue because the rebuild makes fresh rows; this also
                // updates whether the loop row is visible.
                buildItems(idAttaSoundAlert, false);
                return;
            }
            else if (requestCode == typeWndAlert)
                event.bWndAlert = item.getCurrentIntValue();
            else if (requestCode == typeFnd)
                event.idFnd = (int) item.getCurrentLongValue();
            else if (requestCode == typeAlpha)
                alpha = item.getCurrentIntValue();
            else
                event.bLoopCnt = item.getCurrentIntValue();

            item.syncValue();
            adapter.notifyDataSetChanged();
            return;
        }

        if (requestCode == reqSignAttach)
        {
            // The attachment library returns its selection as one 64-bit id, split below the same
            // way as a sound-list value.
            long idData = bundle.getLong("idData");
            if (null != JNIOMapSrv.DbGetMapSaInfo(idData, true))
            {
                stopSound();
                event.idAttaSoundAlertHigh = JNIODef.HIUINT64(idData);
                event.idSoundAlert = JNIODef.LOUINT64(idData);
                // init true recreates soundList so the new attachment is added as an extra entry
                // and selected.
                buildItems(idData, true);
                soundLoaded = JNIOMapSrv.LoadMediaForAttachment(idData);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == toolbar.leftButton)
            finish();
        else if (v == toolbar.rightButton)
        {
            if (!shapeMode)
            {
                // A zero radius with any trigger mode other than none asks for confirmation first;
                // saveResult runs only if the user confirms.
                if (0 == event.nRadius && event.bSet > 0)
                {
                    oFun.showConfirmDialog(this, null, LangUtil.translate("触发半径只有大于0才能触发GPS事件, 确定要继续吗？"),
                            (DialogInterface dialog, int which)-> saveResult(), LangUtil.translate("确定"));
                    return;
                }
            }

            saveResult();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a bundle or a valid event the screen closes before any view is set up.
        if (!initData())
        {
            finish();
            return;
        }

        setContentView(LayoutIds.title_list_view);

        listView = findViewById(ViewIds.listView_main);
        toolbar = new TopBarViews(this);

        initToolbar();

        listView.setOnItemClickListener(this);
        toolbar.setClickListeners(this, true);

        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        // dwShowClr packs opacity in the top byte and RGB below it; zero means radius display off.
        // For example 0x64FF0000 gives color 0xFF0000 and alpha 100.
        int color = event.dwShowClr;
        colorEnabled = (0 != color);
        this.color = 0x00ffffff & color;
        alpha = ((color >> 24) & 0xff);
        // A stored top byte of 0 is shown as 100% opacity.
        if (0 == alpha)
            alpha = 100;
        buildItems(JNIODef.MAKEUINT64(event.idSoundAlert, event.idAttaSoundAlertHigh), true);
    }

    @Override
    protected void onDestroy()
    {
        stopSound();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
        if (parent == listView)
        {
            TreeNode item = items.get(index);
            if (item == null)
                return;
            int code = item.code;
            LangUtil.discard(code);
            // Index 2 marks the switch row, so tapping anywhere on it flips the switch through the
            // same listener as sliding it.
            if (item.index == 2)
                item.slipListener.onSlipChanged(item.switchButton, !item.selected);

            if (!ActivityHolder.checkAppReady(this)) return;

            // A row tap on the radius opens free text entry, while its edit button (onItemAction)
            // opens the preset list.
            if (typeRadius == code)
                editRadius(item);
            else if (typeTrigger == code || typeSound == code || typeWndAlert == code || typeFnd == code || typeAlpha == code || typeLoop == code)
                SingleCheckActivity.launchFromItem(this, index, item);
            else if (typeColor == code)
                pickColor();
            else if (typeAttach == code)
                openAttachLibrary();
        }
    }

    boolean initData()
    {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle)
        {
            DebugLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        shapeMode = bundle.getBoolean("bShape");

        event = DataUtils.castObject(bundle.getSerializable("oSerializable"), VcMapSignEvent.class);
        if (event == null)
        {
            DebugLog.logDetail(this, "InitBundleData data error");
            return false;
        }
        return true;
    }

    void initToolbar()
    {
        UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("GPS事件设置"));
        UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("确定"));
    }

    /**
     * Rows are added in a fixed order: trigger, sound, loop, popup, message, then radius and
     * radius display when not in shape mode, colour and opacity when enabled, and the attachment
     * library last.
     */
    public void buildItems(long attaSoundAlert, boolean init)
    {
        items.clear();

        NameList nb = new NameList();
        nb.addName(LangUtil.translate("不触发"));
        nb.addName(LangUtil.translate("进入"));
        nb.addName(LangUtil.translate("离开"));
        nb.addName(LangUtil.format("%s + %s", LangUtil.translate("进入"), LangUtil.translate("离开")));
        TreeNode item = new TreeNode(LangUtil.translate("触发条件"), typeTrigger);
        item.index = 32768;
        item.bindIntNameData(nb);
        item.valueIndex = event.bSet;
        item.syncValue();
        items.add(item);

        // attaSoundAlert is the packed sound id; the halves are split so a built-in match is
        // sought only when the attachment half is zero.
        int idSoundAlert = JNIODef.LOUINT64(attaSoundAlert);
        long idAttaSoundAlert = JNIODef.HIUINT64(attaSoundAlert);
        if (init)
        {
            soundList = new StringLongList();
            soundList.add(LangUtil.translate("不提醒"), 0);
        }

        soundSel = -1;
        // A packed id of 0 selects the first entry, no reminder.
        if (attaSoundAlert == 0) soundSel = 0;

        int soundCount = JNIOMapSrv.GetSoundAlertCount(true);
        for (int soundIdx = 0; soundIdx < soundCount; soundIdx++)
        {
            VcSoundAlertInfo soundAlertInfo = JNIOMapSrv.GetSoundAlertByIdx(soundIdx);
            if (init)
                soundList.add(DataUtils.bytesToString(soundAlertInfo.strName), soundAlertInfo.id);
            if (0 == idAttaSoundAlert && idSoundAlert == soundAlertInfo.id)
                soundSel = soundIdx + 1;
        }

        // No built-in match: on init an entry is appended for the sound, and in every case the
        // last list entry is selected.
        if (0 > soundSel)
        {
            if (init)
            {
                if (0 == idAttaSoundAlert)
                {
                    int idIdx = JNIOMapSrv.GetSoundAlertIdx(idSoundAlert);
                    // Only a positive index counts as found; otherwise a placeholder entry keeps
                    // the stored id so it is not lost.
                    if (0 < idIdx)
                    {
                        VcSoundAlertInfo info = JNIOMapSrv.GetSoundAlertByIdx(idIdx);
                        soundList.add(DataUtils.bytesToString(info.strName), info.id);
                    }
                    else
                        soundList.add("<声音丢失>", attaSoundAlert);
                }
                else
                {
                    VcMapSignAttachment attach = JNIOMapSrv.GetMapSaData(attaSoundAlert, true, false);
                    if (null != attach)
                        soundList.add(DataUtils.bytesToString(attach.strName), attaSoundAlert);
                    else
                        soundList.add("<声音丢失>", attaSoundAlert);
                }
            }

            // For example with three built-in sounds plus the no-reminder entry and an attachment
            // appended, size is 5 and soundSel is 4.
            soundSel = soundList.titles.size() - 1;
        }

        item = new TreeNode(LangUtil.translate("声音提醒"), typeSound);
        item.index = 32768;
        item.bindLongValueData(soundList);
        item.valueIndex = soundSel;
        item.syncValue();
        items.add(item);

        nb.reset();
        nb.addNamedValue(LangUtil.translate("不循环"), 0);
        // 255 is the stored value for endless looping; values 1 to 100 give that many loops.
        nb.addNamedValue(LangUtil.translate("无限循环"), 255);
        for (int i = 1; i <= 100; i++)
            nb.addNamedValue(LangUtil.applyPlural(LangUtil.translateWithLong("循环%1次", i), i), i);
        item = new TreeNode(LangUtil.translate("循环播放"), typeLoop);
        item.index = 32768;
        item.bindIntNameData(nb);
        item.selectIntValue(event.bLoopCnt, 0);
        item.syncValue();
        // Visibility follows the event's saved sound ids, so it changes once the event fields are
        // updated and the list rebuilt.
        item.visible = (0 != event.idSoundAlert || 0 != event.idAttaSoundAlertHigh);
        items.add(item);

        nb.reset();
        nb.addNamedValue(LangUtil.translate("不提醒"), 0);
        // 1 keeps the popup open; the other values are how many seconds it is shown.
        nb.addNamedValue(LangUtil.translate("弹窗不关闭"), 1);
        int[] wndSecList = new int[]{2, 3, 5, 10, 20, 30, 60};
        for (int sec : wndSecList)
            nb.addNamedValue(LangUtil.applyPlural(LangUtil.translateWithLong("弹窗%1秒", sec), sec), sec);
        item = new TreeNode(LangUtil.translate("弹窗提醒"), typeWndAlert);
        item.index = 32768;
        item.bindIntNameData(nb);
        item.selectIntValue(event.bWndAlert, 0);
        item.syncValue();
        items.add(item);

        StringLongList fndList = new StringLongList();
        fndList.add(LangUtil.translate("不发送"), 0);
        FndList[] fnds = JNIOmClient.GetFndList(true, false);
        // A null friend list is treated as empty, leaving only the do-not-send entry.
        if (null == fnds) fnds = new FndList[0];
        for (FndList fnd : fnds)
            fndList.add(LangUtil.format("%d[%s]", fnd.idFnd, DataUtils.bytesToString(fnd.strNick)), fnd.idFnd);
        item = new TreeNode(LangUtil.translate("消息发送"), typeFnd);
        item.index = 32768;
        item.bindLongValueData(fndList);
        item.selectLongValue(event.idFnd, 0);
        item.syncValue();
        items.add(item);

        if (!shapeMode)
        {
            nb.reset();
            int[] radList = new int[]{100, 200, 300, 500, 1000, 2000, 3000, 5000};
            for (int rad : radList)
                nb.addNamedValue(LangUtil.format("%d %s", rad, LangUtil.translateWithArg("m", "米")), rad);
            item = new TreeNode(LangUtil.translate("触发半径"), typeRadius)
            {
                @Override
                public void syncValue() { this.value = LangUtil.format("%d %s", MarkEventSetActivity.this.event.nRadius, LangUtil.translateWithArg("m", "米")); }
            };
            item.index = 512;
            item.position = DrawableRes.btn_edit;
            item.holder = this;
            item.bindIntNameData(nb);
            item.syncValue();
            items.add(item);

            item = new TreeNode(LangUtil.translate("半径显示"), typeRadiusShow);
            // Index 2 is what onItemClick checks to treat this row as the switch.
            item.index = 2;
            item.selected = colorEnabled;
            item.slipListener = this;
            items.add(item);
        }

        if (colorEnabled)
        {
            item = new TreeNode(LangUtil.translate("颜色"), typeColor);
            item.index = 16;
            // The swatch shows the RGB colour only; opacity has its own row.
            item.kind = DataUtils.withAlpha(color, true);
            item.holder = this;
            items.add(item);

            nb.reset();
            for (int i = 1; i <= 100; i++)
                nb.addNamedValue(LangUtil.format("%d%%", i), i);
            item = new TreeNode(LangUtil.translate("不透明度"), typeAlpha);
            item.index = 32768;
            item.bindIntNameData(nb);
            // 99 is the position of the 100% entry in the 1 to 100 list.
            item.selectIntValue(alpha, 99);
            item.syncValue();
            items.add(item);
        }

        item = new TreeNode(LangUtil.translate("附件库"), typeAttach);
        item.index = 128;
        item.tip = item.title;
        item.holder = this;
        items.add(item);

        adapter.notifyDataSetChanged();
    }

    void saveResult()
    {
        int color = this.color, alpha = this.alpha;
        // With the display off both parts are zeroed, so dwShowClr becomes 0, which onCreate reads
        // back as disabled.
        if (!colorEnabled)
            color = alpha = 0;
        // For example color 0x00FF00 with alpha 50 stores 0x3200FF00.
        event.dwShowClr = color | (alpha << 24);

        Bundle bundle = new Bundle();
        bundle.putSerializable("oSerializable", event);
        UiHelper.finishOkWithExtras(this, bundle);
    }

    void pickColor()
    {
        oFun.showColorPicker(this, color, (Object value)->
        {
            TreeNode item = TreeNode.findByCode(items, typeColor);
            // If the colour row is gone by the time the picker returns, the choice is dropped.
            if (null == item) return;
            color = (Integer)value;
            item.kind = DataUtils.withAlpha(color, true);
            adapter.notifyDataSetChanged();
        });
    }

    void editRadius(TreeNode item)
    {
        int code = item.code;
        StringCallback cb = (String value)->
        {
            // An empty entry leaves the radius unchanged; other text is parsed with atoi.
            if (value.isEmpty()) return;
            if (code == typeRadius)
                event.nRadius = JNIOCommon.atoi(value);
            item.syncValue();
            adapter.notifyDataSetChanged();
        };

        String title = item.title;
        // The dialog is prefilled with the current radius and titled with the row's title.
        if (code == typeRadius)
            DialogUtils.showSimpleInputDialog(this, cb, title,
                    LangUtil.format("%s(%s)", LangUtil.translate("请输入一个整数"), LangUtil.translateWithArg("m","米")),
                    LangUtil.format("%d", event.nRadius), null, null, 1);
    }

    void openAttachLibrary()
    {
        // Any preview is stopped before leaving; the result comes back under reqSignAttach with
        // the chosen id in idData.
        stopSound();
        Bundle bundle = new Bundle();
        // Only sound attachments are listed, and bDoSelect asks the library to return a selection.
        bundle.putInt("filterType", ErrorCodes.ATTACH_TYPE_SOUND);
        bundle.putBoolean("bSpx", true);
        bundle.putInt("bDoSelect", 1);
        UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, reqSignAttach, bundle);
    }

    void stopSound()
    {
        if (soundLoaded)
            JNIOMapSrv.StopMpcSound();
        // Cleared even when nothing was playing, so later calls do nothing until a sound is loaded
        // again.
        soundLoaded = false;
    }
}
