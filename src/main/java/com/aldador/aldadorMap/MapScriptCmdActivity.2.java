/*
 * Edits one map script command. Parallel tables pair each command code with its native display
 * name, and string arrays supply choices whose selected position is kept in a matching int field.
 * The voice-over check for text pop-up commands works as follows: applyTextAudio reads the command
 * text, derives an audio id natively and asks the native side for the playback length. It then
 * either shows that length on the dub button or arms audioHelper to wait. For state 2 requests the
 * duration or pause field is stretched to cover the speech, and audioState and audioId are shared
 * between the request, later retries and the timer's failure handler, each of which resets them
 * and re-enables the controls.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

/**
 * The activity itself is registered as click, check-change and CmdCallback listener, so those
 * events for its controls arrive on this object.
 */
public class MapScriptCmdActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CmdCallback
{
	Button audioPlayBtn1, audioPlayBtn2;
	TextView cmdTitleText;
	TextView labelB,labelC;
	TextView infoText, hintText, valueText, statusText;
	LinearLayout contentPanel,cmdRow;
	LinearLayout bottomPanel;
	LinearLayout layoutB,layoutD,extraPanel;
	EditText commandEdit;
	EditText frameEdit;
	EditText periodEdit2;
	EditText durationEdit;
	EditText pauseEdit;
	CheckBox keepDurationCheck;
	CheckBox checkB;
	
	public final int requestCodeA = 100;
	public final int requestCode = 101;
	public final int entryCode = 102;
	public final int requestCodeD = 103;
	public final int requestCodeE = 104;
	public final int requestCodeF = 105;
	
	int trackStartTime = 0;
	int trackEndTime = 0;
	int animStartTime = 0;
	int animEndTime = 0;
	
	int cmdIndex;
	int cmdType = JNIODef.MAP_SCRIPT_CMD_MV_LL;
	int[] selectedIds = null;
	int selectedIdCount = 0;
	long[] selectedSrvIds = null;
	int selectedIndex = 0;
	int selectedType = 0;
	long selectedSrvId = 0L;
	/**
	 * cmdCodes and cmdNames are index-aligned: position i of cmdNames is the native name of
	 * cmdCodes[i], so reordering one array requires reordering the other the same way.
	 */
	int[] cmdCodes = new int[]{
    		JNIODef.MAP_SCRIPT_CMD_MV_LL,
    		JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY,
    		JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP,
    		JNIODef.MAP_SCRIPT_CMD_TIME_TEXT,
    		JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE,
    		JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO,
    		JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO,
    		JNIODef.MAP_SCRIPT_CMD_ATTA_IMG,
    		JNIODef.MAP_SCRIPT_CMD_EMPTY,
    		JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE,
    		JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP,
    		JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ
    	};
	final String[] cmdNames = new String[]{
    		ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_MV_LL)),//0
    		ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY)),//1
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP)),//2
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_TIME_TEXT)),//3
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE)),//4
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO)),//5
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)),//6
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_ATTA_IMG)),//7
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_EMPTY)),//8
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE)),//9
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP)),//10
			ByteUtil.bytesToString(JNIOMapSrv.GetMapScriptCmdName(JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ)),//11
    };

    final String []fontNames = oFun.getFontNames();
    int fontIndex;
    int[]fontValues = oFun.getFontValues();
    /**
     * Built from fontValues during field initialization, which runs top to bottom, so fontValues
     * must stay declared above this line or it would still be null here.
     */
    final String[] fontValueNames = oFun.getFontValueNames(fontValues);
    int fontValueIndex;
    
    final String[] bgColorNames = new String[] {
			LangUtil.translate("不显示"),
			LangUtil.translate("正常显示"),
			LangUtil.translate("闪烁"),
			LangUtil.translate("颜色渐变"),
			LangUtil.translate("按方向逐渐显示"),
	};
    int bgColorIndex;
    
    final String[] iconAnimModes = new String[] {
			LangUtil.translate("不显示"),//0
			LangUtil.translate("正常显示"),//1
			LangUtil.translate("闪烁"),//2
			LangUtil.translate("颜色渐变"),//3
			LangUtil.translate("按方向逐渐显示"),//4
			LangUtil.translate("按轨迹点逐渐显示"),//5
	};
    int animLineType;
    
    final String[] attachTypes = new String[] {
    		LangUtil.translate("附件库"),
			LangUtil.translate("标签附件"),
	};
    int attachMode;
    
    final String[] videoLayerNames = new String[] {
    		LangUtil.translate("叠加到地图"),
			LangUtil.translate("叠加到屏幕(默认)"),
	};
    
    /**
     * Index 1 is the entry of videoLayerNames tagged as default.
     */
    int attaVideoLayerType = 1;
    final String[] imgLayerNames = new String[] {
    		LangUtil.translate("叠加到地图(默认)"),
    		LangUtil.translate("叠加到屏幕"),
	};
    int imgLayerIndex;
    
    int imgLayerType;
    
    final String[] altTypeNames = new String[]{
    		LangUtil.translate("贴近地面"),//0
    		LangUtil.translate("相对于地面"),//1
    		LangUtil.translate("绝对高度"),//2
	};
    int heightIndex;
    
    int endDelayIndex;
    
    final String[] trackRangeNames = new String[] {
    		LangUtil.translate("整条轨迹"),
			LangUtil.translate("按距离选取部分轨迹"),
			LangUtil.translate("按时间选取部分轨迹"),
	};
    int trackRangeIndex ;
    
    final String[] aniSpeedTypeNames = new String[] {
    		LangUtil.translate("按距离匀速播放"),
			LangUtil.translate("按轨迹点时间等间隔立即播放"),
			LangUtil.translate("按轨迹点时间等间隔调度播放"),
	};
    int aniSpeedType ;
    
    final String[] tailAnimNames = new String[] {
    		LangUtil.translateWithArg("显示尾迹动画", "打开"),
			LangUtil.translateWithArg("显示尾迹动画", "关闭"),
	};
    int tailAnimIndex ;
    
    /**
     * Index 0 holds 0 and the rest run from 100 down to 1; alphaNames is built from this array
     * with one label per entry, so the two stay index-aligned.
     */
    int []alphaValues = new int[]{0, 100, 90, 80, 70, 60, 50, 40, 30, 20, 10, 1};
    final String[] alphaNames = oFun.getAlphaNames(alphaValues);
    int alpha1Value;
    
    /**
     * Index 11 is the last entry of alphaValues, the value 1.
     */
    int alpha2Value = 11;
    
    final String[] animPicTypeNames = new String[] {
    		LangUtil.translate("不显示"),//0
    		LangUtil.translate("标签图标"),//1
    		LangUtil.translate("图片附件"),//2
	};
    int aniIdType = 1;
    
    final String[] imageTextNames = new String[] {
    		LangUtil.translate("图片不叠加文本"),//0
    		LangUtil.translate("图片叠加轨迹名称"),//1
    		LangUtil.translate("图片叠加自定义文本"),//2
	};
    int imageTextIndex ;
    
    final String[] anchorModes = new String[] {
    		LangUtil.translate("自动"),
    		LangUtil.translate("右下"),
			LangUtil.translate("左下"),
			LangUtil.translate("右上"),
			LangUtil.translate("左上"),
			LangUtil.translate("上"),
			LangUtil.translate("下"),
			LangUtil.translate("居中"),
	};
    int anchorIndex;
    
    final String[] sizeModes = new String[] {
    		LangUtil.translate("中(默认)"),
    		LangUtil.translate("高"),
			LangUtil.translate("较高"),
			LangUtil.translate("中"),
			LangUtil.translate("较低"),
			LangUtil.translate("低"),
			LangUtil.translate("不旋转"),
	};
    int eyeAngleSensitivity ;
    
    final String[] alignModes = new String[] {
    		LangUtil.translate("默认"),
			LangUtil.translate("居中"),
			LangUtil.translate("不居中"),
	};
    int alignIndex  ;
    
    final String[] alignNames = new String[] {
    		LangUtil.format("%s(0%%, 0%%)", LangUtil.translate("左上")),
			LangUtil.format("%s(0%%, 50%%)", LangUtil.translate("左中")),
			LangUtil.format("%s(0%%, 100%%)", LangUtil.translate("左下")),
			LangUtil.format("%s(50%%, 0%%)", LangUtil.translate("上中")),
			LangUtil.format("%s(%s50%%, 50%%)", LangUtil.translate("正中"),LangUtil.translate("默认")),
			LangUtil.format("%s(50%%, 100%%)", LangUtil.translate("下中")),
			LangUtil.format("%s(100%%, 0%%)", LangUtil.translate("右上")),
			LangUtil.format("%s(100%%, 50%%)", LangUtil.translate("右中")),
			LangUtil.format("%s(100%%, 100%%)", LangUtil.translate("右下")),
			LangUtil.translate("自定义(百分比)"),
	};
    /**
     * Index 4 is the centre entry of alignNames, the one labelled as default; the other align
     * indexes below start there too.
     */
    int alignStartIndex = 4;
    int alignEndIndex = 4;
    int alignIndex2 = 4;
    int alignOptIndex = 4;
    int alignTopIndex = 4;
    int mapTypeIndex ;
    
    final String[] rotateModes = new String[] {
    		LangUtil.translate("不变"),
    		LangUtil.translate("切换到3D"),
			LangUtil.translate("切换到2D"),
	};
    
    int []dimModeList = new int[]{0, 3, 2};
    int dimModeIndex;
    
    final String[] operationNames = new String[] {
    		LangUtil.translate("隐藏对象"),
			LangUtil.translate("显示对象"),
	};
    int hideObjVisible ;
    
    final String[] aroundNames = new String[]{
    		LangUtil.translate("顺时针"),
    		LangUtil.translate("逆时针"),
	};
    int aroundIndex ;
    
    final String[] attachNames = new String[] {
    		LangUtil.translate("显示日期与时间(默认)"),
    		LangUtil.translate("显示倒计时"),
	};
    int attachIndex;
    
    final String[] dateFormatNames = new String[] {
    		LangUtil.translate("不显示日期"),
    		LangUtil.format("2023-05-30(%s)", LangUtil.translate("默认")),
    		"2023/05/30",
    		"05/30/2023",
	};
    /**
     * Index 1 is the date format tagged as default; timeFormatIndex 2 below likewise picks the
     * time format tagged as default.
     */
    int dateFormatIndex = 1;
    
    final String[] textTimeFmtNames = new String[] {
    		LangUtil.translate("不显示时间"),
    		"10:25:45.339",
    		LangUtil.format("10:25:45(%s)", LangUtil.translate("默认")),
    		"10:25",
    		"25:45.339",
    		"25:45",
    		"45.339",
    		"45",
	};
    int timeFormatIndex = 2;
    VcMscTrackAnimatePlay trackAnimPlay = new VcMscTrackAnimatePlay();
    boolean animateFlag;
    
    int overlapLimitId;
    
    int mvObjId,objectId;
    long mvObjSrvId,objectSrvId;
    
    int animFlagA;
	long animTimeA;
	int animObjId;
	long animObjSrvId;
	int anim2ObjId;
	long anim2ObjSrvId;
	int animFlagB;
	long animTimeB;
	
	/**
	 * 0 means no voice request is pending; 1, 2 or 3 record which request started the current one.
	 * Set in applyTextAudio and cleared on completion or failure.
	 */
	int audioState;
    /**
     * Id of the text being voiced; a retry must derive the same id from the current text or the
     * request is abandoned.
     */
    long audioId;
	long attachSrvId;

	long aniAttaId,audioAttaId, attaVideoAttaId, imageAttachId, imgMarkSrvId;
	
    long defaultAttachId = 0;
    
    int stateH;
    long durationMs = -1L;
    
    boolean flagB;
    boolean flagC = true;
    
	
    /**
     * Runs when audioHelper fires. It stops the timer so it does not repeat, shows the failure
     * alert only for user-started requests (states 1 and 2), then clears the pending request and
     * re-enables both buttons and the text field.
     */
    private void onAudioRequestFailed() {
        audioHelper.stop();
        if (audioState == 1 || audioState == 2) {
            oFun.showAlert(this, null,
                    LangUtil.translate("获取播报语音失败, 有可能是语法不规范或者网络异常"));
        }
        audioState = 0;
        audioId = 0L;
        audioPlayBtn1.setEnabled(true);
        audioPlayBtn2.setEnabled(true);
        commandEdit.setEnabled(true);
    }
    
	/**
	 * Must be declared before audioHelper, since field initializers run in order and the timer is
	 * built with this listener.
	 */
	Timer2.TimerListener audioCallback = (timer) -> {
        onAudioRequestFailed();
    };
    Timer2 audioHelper = new Timer2(audioCallback);
    
	
	/**
	 * States 1 and 2 start a new request, while 0 and 3 act only on one already pending; state 0
	 * returns at once if none is. Values outside 0 to 3 are ignored after the timer is stopped.
	 */
	private void applyTextAudio(int state) {
        // Any earlier wait is cancelled first, so at most one timeout is pending at a time.
        audioHelper.stop();

        if (!(state == 0 || state == 1 || state == 2 || state == 3)) {
            return;
        }
        if (state == 0 && audioState == 0) {
            return;
        }

    	String text = UiHelper.getEditTextText(commandEdit);
    	
        // Only user requests 1 and 2 get the empty-text tip, but every empty case clears the
        // pending state.
        if(text.isEmpty()) {
            if (state == 1 || state == 2) {
                oFun.showTip(this, LangUtil.translate("文本内容不能为空"));
            }
            audioState = 0;
            audioId = 0L;
            audioPlayBtn1.setEnabled(true);
            audioPlayBtn2.setEnabled(true);
            commandEdit.setEnabled(true);
            return;
        }
        
        // Voice-over applies only to the text pop-up command; other command types just reset.
        if (cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
            audioState = 0;
            audioId = 0L;
            audioPlayBtn1.setEnabled(true);
            audioPlayBtn2.setEnabled(true);
            commandEdit.setEnabled(true);
            return;
        }

        // Locks the text while the request runs so the id computed below keeps matching it;
        // audioPlayBtn1 is left enabled.
        audioPlayBtn2.setEnabled(false);
        commandEdit.setEnabled(false);
        byte[] textBytes = ByteUtil.utf8Bytes(text);
        long audioId_ = JNIOMapSrv.MakeTextAudioId(textBytes);
        // New requests record their state and id; for state 0 or 3 the id stored by the earlier
        // request is kept for the comparison below.
        if (state > 0) {
        	audioState = state;
            audioId = audioId_;
        }
        // A mismatch means the text no longer matches the pending request, for example because it
        // changed between request and retry, so the request is dropped without an alert.
        if (audioId_ != audioId) {
            audioState = 0;
            audioId = 0L;
            audioPlayBtn1.setEnabled(true);
            audioPlayBtn2.setEnabled(true);
            commandEdit.setEnabled(true);
            return;
        }

        int playMs = 0;
        // playMs stays 0 when the native SSML check fails; the state is cleared but execution
        // continues into the timeout branch.
        if (JNIOMapSrv.VerifySSMLStringLen(false, null, null)) {
            playMs = JNIOMapSrv.GetTextAudioPlayMs(ByteUtil.utf8Bytes(JNIOMapSrv.GetSSMLString(false)));
        } else {
        	audioState = 0;
            audioId = 0L;
            audioPlayBtn1.setEnabled(true);
            audioPlayBtn2.setEnabled(true);
            commandEdit.setEnabled(true);
        }
        JNIOMapSrv.GetTextAudioPlayMs(textBytes);
        if (playMs <= 0) {
            // audio not ready yet: the timer reports the failure if nothing arrives in time
            final long defaultMs = 2500;
            // Delay and period are both 2500 ms, but onAudioRequestFailed stops the timer on its
            // first firing, so the failure is reported once; a later applyTextAudio call also
            // stops it first.
            audioHelper.start(defaultMs, defaultMs);
            return;
        }

        String msgS = null;
        // Only state 2 adjusts timings; the other states just show the length on the dub button.
        if (audioState == 2) {
            long duration_s1_ = JNIOCommon.hatoll(UiHelper.getEditTextText(durationEdit));
            long duration_s2_ = JNIOCommon.hatoll(UiHelper.getEditTextText(pauseEdit));
            // With the keep box checked, the duration is set to the speech length, the frame field
            // to that length and the period to one cycle. For example, playMs 3200 with duration
            // 2000 gives duration and frame of 3200 ms, and the alert names 3200, 2000 and 3200.
            if (keepDurationCheck.isChecked()) {
                if (duration_s1_ != playMs) {
                    msgS = LangUtil.fillPlaceholders(LangUtil.translate("根据语音播报时长[%1 ms], 将动画持续时间从[%2 ms]调整到[%3 ms]"),
                            playMs ,
                            duration_s1_ ,
                            (long) playMs );
                    UiHelper.setTextIfChanged(durationEdit, LangUtil.format("%d ms", (long) playMs));
                    UiHelper.setTextIfChanged(frameEdit, LangUtil.format("%d ms", (long) playMs));
                    UiHelper.setTextIfChanged(periodEdit2,
                            LangUtil.fillPlaceholders(LangUtil.translateWithArg("周期", "%1 次"), 1));
                } else {
                    msgS = LangUtil.fillPlaceholders(LangUtil.translate("当前动画持续时间[%1 ms]等于语音播报时长[%2 ms], 不需要进行调整"),
                            duration_s1_ ,
                            playMs );
                    UiHelper.setTextIfChanged(frameEdit, LangUtil.format("%d ms", playMs));
                    UiHelper.setTextIfChanged(periodEdit2,
                            LangUtil.fillPlaceholders(LangUtil.translateWithArg("周期", "%1 次"), 1));
                }
            } else if (duration_s1_ + duration_s2_ < playMs) {
                msgS = LangUtil.fillPlaceholders(LangUtil.translate("根据语音播报时长[%1 ms], 将动画停留时间从[%2 ms]调整到[%3 ms]"),
                        playMs ,
                        duration_s2_ ,
                        playMs - duration_s1_);
                UiHelper.setTextIfChanged(pauseEdit, LangUtil.format("%d ms", playMs - duration_s1_));
            } else {
                msgS = LangUtil.fillPlaceholders(LangUtil.translate("当前动画总时长[%1 ms]大于或者等于语音播报时长[%2 ms], 不需要进行调整"),
                        duration_s1_ + duration_s2_ ,
                        playMs );
            }
        }
        // The button label shows the measured length in ms for every state that reaches here.
        UiHelper.setTextIfChanged(audioPlayBtn1,
                        LangUtil.format("%s[%d ms]", LangUtil.translate("配音"), playMs));

        // Success also clears the pending request, so a later call with state 0 returns at once
        // and one with state 3 fails the id check.
        audioId = 0L;
        audioState = 0;
        audioPlayBtn1.setEnabled(true);
        audioPlayBtn2.setEnabled(true);
        commandEdit.setEnabled(true);

        // The alert is shown only after the controls are re-enabled; msgS is set only in the state
        // 2 branch.
        if (msgS != null && !msgS.isEmpty()) {
            oFun.showAlert(this, null, msgS);
        }
    }
}
