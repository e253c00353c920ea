/*
 * Runs one chat screen: with a friend, a group (qun) or a team, a broadcast to the friends in
 * fndItems when idFnd is 0, or a read-only paged history when isHistory is set. Messages come from
 * the native message store as handles. buildMessageItem turns each one into a RichTextBuilder row,
 * and the inner MessageAdapter shows these rows from the shared items list. Native callbacks reach
 * onResult, which reloads or refreshes single rows, while refreshTimer redraws transfer progress
 * and the voice-playing animation every 500 ms. Every kind of outgoing content (text, image, file,
 * voice, map objects, configuration objects) is packed into a native message handle and passed to
 * sendMessageData, which appends the sent row. Voice clips are recorded to wav, encoded to spx and
 * handed back to the main thread through handler; playback decodes spx to a temporary wav for
 * MediaPlayer.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.TouchButton;
import com.aldador.aldadorLib.VoidCallback;
import com.aldador.aldadorLib.WavRecorder;
import com.aldador.aldadorLib.sDataObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Besides being the screen, the activity is the click, editor, media player, timer, native result
 * and row-action listener for itself. onCreate publishes it as ActivityHolder.chatActivity, and
 * onDestroy clears that, so the static progress helpers can find a window to attach to.
 */
public class ChatActivity extends ImmersiveBaseActivity
                            implements View.OnClickListener, TextView.OnEditorActionListener, ResultCallback, ItemActionListener2
                            , MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Timer2.TimerListener
{
    /**
     * Request code used by openHistory to start a second ChatActivity in history mode. When that
     * activity returns RESULT_OK, onActivityResult rebuilds the recent message list.
     */
    public static int REQ_HISTORY = 1;
    /**
     * One dialog shared by every instance and by the static import helpers. showProgress creates
     * it only when it is null, dismissProgress clears it on the main thread, and onDestroy drops
     * the reference.
     */
    static CommandProgressDialog progressDialog;
	LinearLayout layoutPager;
	Button btnFirstPage, btnPrevPage, btnSearch, btnNextPage, btnLastPage;
	StatusBarToolbar toolbar;
	/**
	 * idFnd 0 means a broadcast to fndItems. A value of -100 marks a chat that could not be
	 * opened: onClick then ignores input, and sendMessageData refuses any negative value.
	 */
	long idFnd; //聊天的好友，可以是特殊(-100,群发消息等)
	boolean isHistory;	//是否是历史纪录
	/**
	 * lastLogTm and lastLogId track the newest message already loaded. reloadMessages uses them as
	 * the starting point when it asks for newer messages, and updateLastLog advances them.
	 */
	int lastLogTm;
	long lastLogId;
	/**
	 * Controls whether the friend and group menus offer to load more messages. loadRecentMessages
	 * sets it for groups, and a group batch with a non-zero tmTo in onResult sets it too.
	 */
	boolean hasMoreMsg;	//是否有靠前的消息存在
	/**
	 * Holds the first native error text gathered while map objects are being packed for sending.
	 * It is reset to null before each favourites send, so only one error is reported per send.
	 */
	String errText;
	TextView tvTitle, tvRecordMask, btnMenu;
	ListView lvMessages;
	RelativeLayout layoutInput;
	Button btnSend;	//文本的发送按钮
	EditText etMessage;
	Button btnAttach;
	Button btnVoiceToggle;
	TouchButton btnHoldTalk;
	LinearLayout layoutRecording;
	ImageView ivVolume;
	TextView tvRecordTime, tvRecordHint, tvRecordHint2;
	/**
	 * These request codes have the same values as the literal codes 2, 3, 4, 5 and 101 that
	 * onActivityResult tests. If one is changed, the matching literal must be changed too.
	 */
	final int reqRecordVoice = 2;
	final int reqForward = 3;
	final int reqQunInfo = 4;
	final int reqQunMem = 5;
	public final int reqWebPlugin = 101;
	/**
	 * Backing list for the adapter, so a ListView position is an index into this list. showPage
	 * and loadRecentMessages clear and rebuild it, while reloadMessages and addMessage append to
	 * it.
	 */
	ArrayList<RichTextBuilder> items = new ArrayList<>();
	MessageAdapter adapter = null;
	boolean voiceMode = false;
	/**
	 * Running byte total of the local attachments and models found for a favourites send. The
	 * send-with-related choice compares it with MAX_SEND_ATTA_BYTE_SIZE before sending anything.
	 */
	long attaSize = 0L;
	boolean isCompany = false;	//是否企业
	sDataObject[] fndItems = null;
	/**
	 * Set by every successful send or resend. onDestroy then refreshes the other activities so
	 * their message lists pick up the new rows.
	 */
	boolean msgSent = false;

	/**
	 * Both timers report to onTick with this activity as listener, and onTick tells them apart by
	 * object identity. refreshTimer runs for the whole life of the screen, and recordTimer runs
	 * only while a recording is in progress.
	 */
	Timer2 refreshTimer = new Timer2(this);
	Timer2 recordTimer = new Timer2(this);

	String userName = "";
	/**
	 * A page holds 20 messages. showPage and the search-result branch of onActivityResult also use
	 * the literal 20, so all three values must stay equal.
	 */
	final int pageSize = 20; //一页多少条消息
	int curPage = 0;
	int pageCount = 0;

	/**
	 * loadStep is how many extra messages one load-more request adds: 50 for groups and 20
	 * otherwise, set in onCreate. loadCount is the total row count asked of the store. For groups,
	 * reloadMessages also adds newly arrived messages to loadCount so the next full reload keeps
	 * them.
	 */
	int loadStep = 0;
	int loadCount = 0;

	/**
	 * Read once when the activity is constructed. In group chats it decides which rows count as
	 * the user's own, and it is the sender id used when resending or forwarding.
	 */
	long loginUserId = JNIOmClient.GetLoginUserId();
    public final int menuForward = 51;
    public final int menuCopy = 52;
    /**
     * True while the long-press menu is open. onItemAction ignores taps during that time, and
     * onContextMenuClosed resets it.
     */
    boolean contextMenuShown = false;
    /**
     * Log time, in seconds, of the last row that showed a time header. buildMessageItem leaves the
     * header out for messages less than 300 seconds after it.
     */
    int lastTimeTm = 0;

    /**
     * The two message kinds that handler accepts: a toast text, or encoded voice bytes with their
     * duration in seconds.
     */
    final int msgToast = 1;
    final int msgVoice = 2;
    Handler handler = null;

    //语音处理相关
    long playingLogId = 0L;	//播放语音记录id
    int playingPos = 0;
    int playFrame = 0;
    MediaPlayer mediaPlayer = null;
    /**
     * Temporary wav file behind the current MediaPlayer. stopPlayback deletes it, so each decoded
     * clip is removed once playback ends or is replaced.
     */
    String playFile = null; //播放用的wav文件路径
    final String rawFileName = "recordFile.raw";
    final String wavFileName = "recordFile.wav";
    /**
     * Fixed data-file paths that every recording reuses. A new recording overwrites whatever the
     * previous one left there.
     */
    String rawPath = oFun.getDataFilePath(rawFileName);
    String wavPath = oFun.getDataFilePath(wavFileName);
    /**
     * Set from AudioRecord.getMinBufferSize when the AudioRecord path starts. recordToFile uses it
     * as its read size, and convertRawToWav uses it as its copy buffer size.
     */
    int bufferSize = 0;
	AudioRecord audioRecord = null;
	long recordStartTime = 0L;

    //录音声音相关
    boolean recordStopped = false;	//录音是否结束
    /**
     * Set when the finger is released in the cancel zone above the button. The WavRecorder
     * listener and recordAndEncodeVoice then delete the recording instead of sending it.
     */
    boolean recordCanceled = false;
    boolean converting = false;
    final int channelCount = 1;
    /**
     * 8000 Hz with Android's constant values for mono input (2) and 16-bit PCM (2). That gives
     * 8000 samples × 2 bytes = 16000 bytes per second, which is the value of bytesPerSecond below.
     */
    final int sampleRate = 8000;
    final int channelConfig = 2;
    final int audioFormat = 2;
    /**
     * Level from 0 to 10, computed in recordToFile from each buffer read and reset to 0 whenever
     * recording stops or fails.
     */
    int volumeLevel = 0;	//当前录音声音级别
    long recordSeconds = 0L;	//录音时长
    final int minRecordSeconds = 1;
    long recordedBytes = 0L;
    /**
     * Used to turn recorded bytes into whole seconds by integer division. For example, 40000 bytes
     * / 16000 gives 2 seconds, and 12000 bytes gives 0, which is below the one-second minimum.
     */
    long bytesPerSecond = 16000L;	//每秒数据量

    /**
     * Created in initTouchButton. While it is non-null, startRecording and stopRecording take only
     * the WavRecorder path and never touch the AudioRecord fields.
     */
    WavRecorder wavRecorder = null;
    /**
     * Receives the finished WavRecorder result. A failure stops recording and shows a toast. A
     * cancelled or sub-second clip is deleted. Anything else is encoded from wav into a temporary
     * spx file, read into memory and passed to postVoiceData. Toasts and sending go through the
     * handler, so the UI work runs on the thread that created it.
     */
    WavRecorder.RecordListener recordListener = (recorder, failed) -> {
        if (failed) {
            stopRecording();
            postToast(LangUtil.translate("\u5f55\u5236\u8bed\u97f3\u5931\u8d25"));
            return;
        }
        if (recordCanceled) {
            recorder.deleteRecording();
            return;
        }
        // The assignment keeps the duration in recordSeconds so it can be sent with the clip. A
        // getSeconds of 0 is rejected here.
        if ((recordSeconds = recorder.getSeconds()) < 1L) {
            recorder.deleteRecording();
            postToast(LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u5f55\u97f3\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e%1\u79d2", 1L), 1));
            return;
        }
        //转码
        String strIn = wavPath;
        byte[] sPathInAnb = DataUtils.toBytes(strIn);
        // The duration is captured before encoding because the spx bytes are sent together with
        // this whole-second length.
        int second = (int) recordSeconds;
        String outFile = oFun.newTempFile("spx");// 最终文件
        byte[] sPathOutAnb = DataUtils.toBytes(outFile);
        // If encoding fails, both the source wav and any partial spx output are removed, so no
        // temporary file is left behind.
        if (!JNIOCommon.SpeexEncodeFile(sPathInAnb, sPathOutAnb)) {
            FileUtil.deleteFile(strIn);
            FileUtil.deleteFile(outFile);
            postToast(LangUtil.translate("\u8f6c\u6362wav\u4e3aspx\u5931\u8d25"));
            return;
        }
        // The spx is read into memory first, and only then are both files deleted. The bytes are
        // all that is still needed.
        byte[] buf = JNIOCommon.hreadfile(sPathOutAnb);
        FileUtil.deleteFile(strIn);
        FileUtil.deleteFile(outFile);
        if (buf == null || buf.length == 0) {
            postToast(LangUtil.translate("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25"));
            return;
        }
        postVoiceData(buf, second);
    };

    /**
     * Squared sample sums and sample counts, gathered by the recording thread between two timer
     * ticks. accumulateVolume reads and resets them under the object lock.
     */
    int volumeSum = 0;	// 当前累计值
    int volumeCount = 0; // 采数次数
    /**
     * Group or team the user asked to leave. When the password check result (158) arrives in
     * onResult, it is sent with command 543 and the chat closes.
     */
    long quitQunId = 0L;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Calendar's SUNDAY (1) maps to index 0.
     * formatDateTime never uses index 0, because it treats Sunday as part of the previous week.
     */
    String[] weekDayNames = new String[]{LangUtil.translate("\u5468\u65e5"), LangUtil.translate("\u5468\u4e00"), LangUtil.translate("\u5468\u4e8c"), LangUtil.translate("\u5468\u4e09"),
            LangUtil.translate("\u5468\u56db"), LangUtil.translate("\u5468\u4e94"), LangUtil.translate("\u5468\u516d")};

	/**
	 * Acts on a tapped mark of a message handle that is already open. It chooses by mark.posY,
	 * used as the extension type, or by image style 13. The return value tells the caller whether
	 * it must still free idMsg: types 43, 48 and 54 return false because the handle has been
	 * passed on, and every other path returns true.
	 */
	public static boolean handleMessageAction(Activity ct, RichTextBuilder rd, MapMark mark, long idMsg, long idLog,
			VoidCallback refreshCb, boolean bCompany, boolean bQun) {
		int extType = mark.posY;
		// Voice: the spx part is saved to a temporary file and decoded to wav. The spx is deleted
		// whether decoding works or not, and on success the wav path goes to RecordAudioActivity.
		if(extType == 29) {
			String targetPath = oFun.newTempFile("spx");
			byte[] sPathAnb = DataUtils.toBytes(targetPath);
			if(!JNIOMapSrv.SaveFndMsgToFile(idMsg, mark.posX, null, sPathAnb))
			{
				FileUtil.deleteFile(targetPath);
				oFun.showToast(ct, LangUtil.translate("\u91ca\u653e[spx]\u6587\u4ef6\u5931\u8d25"));
				return true;
			}
			String outFile = oFun.newTempFile("wav");// 保存文件
			boolean suc = JNIOCommon.SpeexDecodeFile(sPathAnb, DataUtils.toBytes(outFile));
			FileUtil.deleteFile(targetPath);

			if(!suc) {
				FileUtil.deleteFile(outFile);
				oFun.showToast(ct, LangUtil.fillPlaceholders(LangUtil.translate("\u8f6c\u6362%1\u6587\u4ef6\u4e3a%2\u6587\u4ef6\u5931\u8d25"), "spx", "wav"));
				return true;
			}
			Bundle bd = new Bundle();
			bd.putString("strPlayFile", outFile);
			ViewUtil.startActivity(ct, RecordAudioActivity.class, bd);
		}
		else if(extType == 23) {
			// Text file part: the raw bytes are shown as text, with the mark name as the title.
			byte[] bb = JNIOMapSrv.GetFndMsg(idMsg, mark.posX, null);
			if (bb == null) {
				oFun.showToast(ct, LangUtil.format("%s[bb == null]", LangUtil.translate("\u672a\u77e5\u9519\u8bef")));
			} else {
				oFun.showBufferText(ct, mark.name, bb);
			}
		}
		//图片
		else if(mark.style == 13) {
			// Image part: the bytes become a VcMemData carrying the mark name and are passed
			// serialized to ShowImgExtActivity.
			byte []bbData = JNIOMapSrv.GetFndMsg(idMsg, mark.posX, null);
			if(bbData == null) {
				oFun.showToast(ct, LangUtil.format("%s[bbData == null]", LangUtil.translate("\u672a\u77e5\u9519\u8bef")));
				return true;
			}
			VcMemData memData = JNIOCommon.ByteArrayToMemData(bbData);
			if(memData == null) {
				oFun.showToast(ct, LangUtil.translate("\u5185\u5b58\u5206\u914d\u5931\u8d25"));
				return true;
			}
			Bundle bd = new Bundle();
			memData.sData = mark.name;
			bd.putSerializable("oMemData", memData);
			ViewUtil.startActivity(ct, ShowImgExtActivity.class, bd);
		}
		else if(JNIODef.IS_SIGN_EXT_MSG_TYPE(extType) || extType == 31) {
			// Sign objects and type 31: GetFndMsgL is used only to check that the object can be
			// read. The buffer is freed right away, and showObjectMenu later reloads the message
			// from the store by idLog. A zero idLog can't be reloaded, so only a toast is shown.
			int []iExtInfo = new int[1];
			long lMsg = JNIOMapSrv.GetFndMsgL(idMsg, mark.posX, iExtInfo);
			int iType = iExtInfo[0];
			if(lMsg != 0L) {
				if(idLog == 0L)
					oFun.showToast(ct, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
				else {
					showObjectMenu(ct, idLog, mark.posX, refreshCb, bCompany, bQun);
				}
				JNIOMapSrv.FreeOmapBuf(lMsg, iType);
				return true;
			}
			oFun.showToast(ct, LangUtil.format("%s[lMsg == null]", LangUtil.translate("\u672a\u77e5\u9519\u8bef")));
		}
		else if(extType == 35) {
			// Types 35, 36, 37, 60 and 42 all follow one pattern: decode the object list stored in
			// the message and open the matching manager screen, or call its import helper, with
			// the array.
			VcMercatorArgvExt[] arr = (VcMercatorArgvExt[]) DataUtils.toArray(JNIOmShare.GetFndMsgObjList(idMsg, 35), VcMercatorArgvExt.class);

			Bundle bd = new Bundle();
			OvSerializableArray.putSerializableArray(bd, "merListImport", arr);
			ViewUtil.startActivity(ct, MerCoordMgrActivity.class, bd);
		}
		else if(extType == 36) {
			VcCadCoordAdj[] sArr = (VcCadCoordAdj[]) DataUtils.toArray(JNIOmShare.GetFndMsgObjList(idMsg, 36), VcCadCoordAdj.class);
			RelatePointMgrActivity.importAdjs(ct, sArr, true);
		}
		else if(extType == 37) {
			VcCustomMap[] arr = (VcCustomMap[]) DataUtils.toArray(JNIOmShare.GetFndMsgObjList(idMsg, 37), VcCustomMap.class);
			Bundle bd = new Bundle();
        	OvSerializableArray.putSerializableArray(bd, "oarrOvCmImport", arr);
        	ViewUtil.startActivityTop(ct, CusMapMgrActivity.class, bd);
		}
		else if(extType == 60) {
        	VcShapeShowProj[] arr = (VcShapeShowProj[]) DataUtils.toArray(JNIOmShare.GetFndMsgObjList(idMsg, 60), VcShapeShowProj.class);
			Bundle bd = new Bundle();
        	OvSerializableArray.putSerializableArray(bd, "oarrOvShapeShowProImport", arr);
        	ViewUtil.startActivityTop(ct, ShapeShowProjMgrActivity.class, bd);
		}
		else if(extType == 47) {
			// The raw object buffer is handed over through a static pending slot before the
			// toolbar design screen starts.
			DesignToolbarActivity.setPendingData(JNIOmShare.GetFndMsgObjListBuf(idMsg, extType), true);
			ViewUtil.startActivity(ct, DesignToolbarActivity.class, null);
		}
		else if(extType == 34) {
			// The native pointer is passed on as a long extra only when its type really is 34. Any
			// other type is freed here and nothing opens.
			int []iExtInfo = new int[1];
			long lmsg = JNIOMapSrv.GetFndMsgL(idMsg, mark.posX, iExtInfo);
			int iType = iExtInfo[0];

			if(iType != 34) {
				JNIOMapSrv.FreeOmapBuf(lmsg, iType);
				return true;
			}
			//显示对象, 使用完后在目标界面释放
        	Bundle bd = new Bundle();
        	bd.putLong("lpAdvAttrImport", lmsg);
        	ViewUtil.startActivity(ct, SetTrackAdvAttrActivity.class, bd);
		}
		else if(extType == 42) {
			VcOvRelateProj[] arr = (VcOvRelateProj[]) DataUtils.toArray(JNIOmShare.GetFndMsgObjList(idMsg, 42), VcOvRelateProj.class);
			RelateProjMgrActivity.startImport(ct, arr, true);
		}
		else if(extType == 43) {
			// The import helper gets idMsg itself, so false is returned to keep the caller from
			// freeing the handle.
			CommentTempMgrActivity.importByHandle(ct, idMsg, true);
			return false;
		}
		//填充图案
		else if(extType == 44 || extType == 45) {
			FillPatMgrActivity.launchImport(ct, JNIOmShare.GetFndMsgObjListBuf(idMsg, extType), extType == 45, true);
		}
		else if(extType == 48) //GEE配置
		{
			// The confirmation callback applies the configuration, frees idMsg itself and finishes
			// ct. Returning false keeps the caller from freeing the handle while the dialog is
			// still waiting.
			oFun.showConfirm(ct, null, LangUtil.translate("\u786e\u5b9a\u8981\u5bfc\u5165[GEE\u534f\u8bae\u670d\u52a1]\u914d\u7f6e\u5417\uff1f"), (DialogInterface dialog, int which) -> {
				JNIOMapSrv.SetGeEnterpriseCfg(idMsg, true);
				JNIOMapSrv.FreeSrvMsg(idMsg, 1);
				ViewUtil.finishWithResult(ct, null);
			});
			return false;
		}
		else if(extType == 50) {
			// Web plugin: its object buffer is parsed before the platform and client version
			// checks below.
			VcWebPlugin webPlugin = JNIOCommon.GetWebPlugin(JNIOmShare.GetFndMsgObjListBuf(idMsg, extType).llData);

			int u32Ver = JNIOmClient.GetMyVersion();
			if(webPlugin != null) {
				int iPlatform = webPlugin.iPlatform;
				// iPlatform 0 means no restriction. Otherwise bit 2 must be set, or a
				// platform-mismatch toast is shown and nothing is installed.
				if(iPlatform != 0 && (iPlatform & 2) == 0)
				{
					oFun.showToast(ct, LangUtil.fillPlaceholders(LangUtil.translate("\u8be5\u7f51\u9875\u63d2\u4ef6\u4e0d\u652f\u6301\u5728%1\u5e73\u53f0\u5b89\u88c5"), "Android"));
					return true;
				}
				int iAppVer = webPlugin.iAppVer;
				// Versions are packed decimal numbers. For example, u32Ver 523 is shown as
				// "(V5.2.3)": 523/100 = 5, 523%100/10 = 2 and 523%10 = 3. iAppVer 0 means no
				// minimum.
				if(iAppVer != 0 && iAppVer > u32Ver) {
					String strAppVer = LangUtil.format("(V%d.%d.%d)", u32Ver/100, u32Ver%100/10, u32Ver%10);
					oFun.showToast(ct, LangUtil.fillPlaceholders(LangUtil.translate("\u8be5\u7f51\u9875\u63d2\u4ef6\u9700\u8981[%1]\u4ee5\u4e0a\u7684\u5ba2\u6237\u7aef\u7248\u672c\u624d\u652f\u6301"), strAppVer));
					return true;
				}
			}

			// The confirmation text differs for non-VIP users, and a second line is added when a
			// plugin already exists and would be overwritten.
			String strHint;
			if(!JNIOMapSrv.IsVip())
				strHint = LangUtil.translate("\u975eVIP\u7528\u6237\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u7f51\u9875\u63d2\u4ef6,\u60a8\u786e\u5b9a\u8981\u5b89\u88c5\u8be5\u9875\u9762\u63d2\u4ef6\u5417\uff1f");
			else
				strHint = LangUtil.translate("\u60a8\u786e\u5b9a\u8981\u5b89\u88c5\u8be5\u9875\u9762\u63d2\u4ef6\u5417\uff1f");

			if(JNIOCommon.CheckWebPluginExist())
				strHint += LangUtil.format("\n%s: %s", LangUtil.translate("\u63d0\u793a"), LangUtil.translate("\u8be5\u64cd\u4f5c\u5c06\u4f1a\u8986\u76d6\u60a8\u5df2\u6709\u914d\u7f6e"));

			// When the web plugin is running, the main page's script is asked to save its data
			// before the user confirms the replacement.
			if(Globals.webPluginOn)
				ActivityHolder.mainActivity.webView.loadUrl("javascript:SaveDataToApp()");
			// On confirmation the client service is stopped before the plugin is extracted into
			// the config directory. Secure websocket is then switched on, the configuration is
			// reloaded and the service restarted. A negative extraction result stops the whole
			// sequence with a toast.
			oFun.showConfirm(ct, null, strHint, (DialogInterface dialog, int which) -> {
				JNIOmClient.StopService();

				if(JNIOCommon.ExtraWebPluginToCfgDir(webPlugin) < 0) {
					oFun.showToast(ct, LangUtil.translate("\u5b89\u88c5\u9875\u9762\u63d2\u4ef6\u5931\u8d25"));
					return;
				}
				VcWebSocketConf cf = JNIOmClient.GetWebSocketConf();
				cf.iWssFlag = 1;
				JNIOmClient.SetWebSocketConf(cf);
				Globals.setWssEnabled(true);
				oFun.reloadConfig();
				oFun.restartService(true);

				//插件中的自定义地图导入
				int []iCusMapCt = new int[1];
				// checkCusMap returns a non-zero handle when the plugin carries custom maps, and
				// it writes their count into iCusMapCt. Only then does the user get the import
				// question, and the screen is finished only after that dialog is answered.
				long lBrow = JNIOCommon.checkCusMap(iCusMapCt);
				if(lBrow != 0L)
				{
					// Both answers run DoImportCusMap, delete the inner maps returned by
					// GetNoInnerMap when the count is positive, and switch to the returned map
					// index when it is 0 or more. The "yes" answer also opens the custom map
					// manager with the imported list, and the "no" answer just finishes ct.
					DialogInterface.OnClickListener okCb = (dlg_import, which_import) ->
					{
						int []iRet = new int[1];
		            	VcCustomMap []arr = JNIOCommon.DoImportCusMap(lBrow, iRet);
						if(iCusMapCt[0] > 0)
						{
							int []nToDelInnerIdArr = JNIOCommon.GetNoInnerMap(lBrow);
							if(nToDelInnerIdArr != null && nToDelInnerIdArr.length > 0)
								oFun.deleteInnerMaps(nToDelInnerIdArr);
						}
						if(iRet[0] >= 0)
							oFun.switchMap(ct, iRet[0], false, null);

		            	Bundle bd = new Bundle();
		               	OvSerializableArray.putSerializableArray(bd, "oarrOvCmImport", arr);
		            	ViewUtil.startActivityTop(ct, CusMapMgrActivity.class, bd);
					};
					DialogInterface.OnClickListener cancelCb = (dlg_not_cover, which_import) -> {
						int []iRet = new int[1];
						JNIOCommon.DoImportCusMap(lBrow, iRet);
						if(iCusMapCt[0] > 0)
						{
							int []nToDelInnerIdArr = JNIOCommon.GetNoInnerMap(lBrow);
							if(nToDelInnerIdArr != null && nToDelInnerIdArr.length > 0)
								oFun.deleteInnerMaps(nToDelInnerIdArr);
						}
						if(iRet[0] >= 0)
							oFun.switchMap(ct, iRet[0], false, null);

						ViewUtil.finishWithResult(ct, null);
					};

					oFun.showChoice(ct, null, LangUtil.translate("\u68c0\u6d4b\u5230\u7f51\u9875\u63d2\u4ef6\u4e2d\u5305\u542b\u6709\u81ea\u5b9a\u4e49\u5730\u56fe, \u662f\u5426\u8981\u5bfc\u5165\uff1f")
					, okCb, LangUtil.translate("\u662f"), cancelCb, LangUtil.translate("\u5426"));

					return;
				}
				ViewUtil.finishWithResult(ct, null);
			});
			return true;
		}
		else if(extType == 54)
		{
			// The importer takes idMsg, so the caller must not free it.
			ObjConvPluginMgrActivity.launchImport(ct, idMsg, true);
			return false;
		}
		// Every other type, including ones not handled above, leaves idMsg to be freed by the
		// caller.
		return true;
	}
	/**
	 * Safe to call from worker threads because the work is posted to the main thread. The busy
	 * indicator is cleared even when no dialog is showing.
	 */
	public static void dismissProgress()
	{
		ThreadUtil.runOnMain(()->{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			oFun.setBusy(Globals.busyView, false);
		});
	}
    /**
     * After confirmation, builds a native GEE config object, wraps it as sign object type 48 in a
     * new message, and sends it with the text that FmtObjBufMsgTxt produces for entry 1. The
     * message handle is freed whatever the send result, and the list scrolls to the end only on
     * success.
     */
    private void shareGeeConfig()
	{
		oFun.showConfirm(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u786e\u5b9a\u8981\u5206\u4eab[%1]\u914d\u7f6e\u5417\uff1f")
        			, LangUtil.translate("GEE\u534f\u8bae\u670d\u52a1")), (DialogInterface dialog, int which) -> {
			long lpInOut = JNIOMapSrv.NewGeEnterpriseCfgP();
			if(lpInOut != 0L)
			{
				long idMsg = JNIOMapSrv.NewFndMsg();
				JNIOmShare.AddFndMsgSignObj(idMsg, lpInOut, 48);
				boolean bSend = sendMessageData(idMsg, DataUtils.toBytes("" + JNIOCommon.FmtObjBufMsgTxt(lpInOut, 48, 1)));
				JNIOmShare.FreeSrvMsg(idMsg, 1, true);
				if(bSend)
					lvMessages.setSelection(items.size() - 1);
			}
    	});
	}
    /**
     * Packs the selected map objects into one message, plus a second message for their attachments
     * when bAlbum is true, and sends them as one. It is called from a worker thread or from a
     * dialog button, so list scrolling and dismissal are posted to the main thread.
     */
    private void sendMapObjects(int[] idArray, int[] idTree, boolean bAlbum)
    {
		long idMsg = JNIOMapSrv.NewFndMsg();
		long idMsgSign = JNIOMapSrv.NewFndMsg();

		// The object store stays locked from here until every object has been read and copied into
		// the message.
		JNIOMapSrv.LockObj(true);

		StringBuilder sBuf = new StringBuilder();
		int idObjLen = idArray.length;
		int index = 0;
		// Objects the tree no longer has, or that fail to be added, are skipped and get no number.
		// index therefore counts only the objects actually added. For example, ids 0..3 where the
		// second is missing give text entries 1, 2 and 3.
		for(int ct = 0; ct < idObjLen; ct++)
   		{
			VcObjItem item = JNIOMapSrv.GetObjItemFromTree(idArray[ct], false);
			if(item == null)
				continue;
			int iSMem;
			// Type 30 (a group) is added with its whole subtree, and its text line uses type 32
			// instead.
			if(item.iType == 30)
				iSMem = JNIOmShare.AddFndMsgObjGroupTree(idMsg, item.lpThis);
			else
				iSMem = JNIOmShare.AddFndMsgObjItem(idMsg, item);
			if(iSMem == 0)
				continue;

			byte[] sObjName = JNIOMapSrv.GetFndMsgShow2(item.lpObjBuf, item.iType);
			// Only type 7 objects carry an icon colour in the text line. All others pass 0.
			int iColorId = item.iType == 7 ? JNIOMapSrv.GetObjMapBufMarkIcon(item.lpObjBuf) : 0;

			int iTp = item.iType;
			if(iTp == 30)
				iTp = 32;
			// Text is only built for the first 50 ids. With 60 ids, ids 50..59 are still added to
			// the message but have no line, and the trailing "\n..." below marks the cut.
			if(ct < 50)//50以内消息
			{
				index++;
				sBuf.append(DataUtils.toStr(JNIOCommon.FmtSignFndMsgTxt(iTp, index, iColorId, sObjName)));
			}

			// Attachment failures are only recorded, not fatal. Only the first native error text
			// is kept in errText, and only when the native error number is non-zero.
			boolean bSignFailed = !bAlbum || !JNIOCommon.CheckAddFndMsgSignAttachObj(idMsgSign, item.lpThis, true);
			if(bSignFailed && errText == null && JNIOmShare.GetLastOvErrNo() != 0)
				errText = JNIOmShare.GetLastOvErrTxt1();
   		}
		if(idObjLen >= 50)
		{
			sBuf.append("\n...");
		}
		// Errors are shown to the user, but the objects are still sent. The native error number is
		// reset so a later operation does not report it again.
		String err = errText;
		if(err != null)
		{
			oFun.showMessage(this, null, err);
			JNIOmShare.SetLastOvErrNo(0);
			dismissProgress();
		}
		//追加关联节点
		if(idTree != null && idTree.length > 0)
		{
			// The related tree nodes become a temporary group. Its tree is appended as one more
			// entry, numbered one past the message's current entry count, and then freed.
			long idOvTem = JNIOCommon.NewListGroupItem(idTree, null, false);
			if(idOvTem != 0L)
			{
				VcObjItem item = JNIOMapSrv.GetObjItemObjItem(idOvTem, 0);
				if(item != null && item.iType == 30)
				{
					long lpObjBuf = item.lpObjBuf;
					if(lpObjBuf != 0L)
					{
						int treeIndex = JNIOMapSrv.GetFndMsgCnt(idMsg) + 1;
						JNIOmShare.AddFndMsgObjGroupTree(idMsg, item.lpThis);
						sBuf.append(DataUtils.toStr(JNIOCommon.FmtSignFndMsgTxt(32, treeIndex, 0, JNIOMapSrv.GetFndMsgShow2(lpObjBuf, 30))));
						JNIOmShare.CkFreeGroupItemTree(idOvTem, true);
					}
				}
			}
		}

		// The lock is released before sending so the send does not hold the object store.
		JNIOMapSrv.UnLockObj(true);

		// The attachment message is merged into the main message, and after that only its own
		// handle is freed.
		JNIOmShare.AddFndMsgMsg(idMsg, idMsgSign);	//附件
		JNIOmShare.FreeSrvMsg(idMsgSign, 1, true);
		// The selection is passed in static fields of the selection screen. Clearing them here
		// stops a later send from picking up the same ids again.
		if(MapObjSelActivity.selectedIds != null)
			MapObjSelActivity.selectedIds = null;
		if(MapObjSelActivity.resultIds != null)
			MapObjSelActivity.resultIds = null;

		// The message handle is freed whatever the result. On failure the progress dialog is
		// dismissed here, and on success it is dismissed on the main thread after scrolling.
		boolean bSend = sendMessageData(idMsg, DataUtils.toBytes(sBuf.toString()));
		JNIOmShare.FreeSrvMsg(idMsg, 1, true);
		if(!bSend)
		{
			dismissProgress();
			return;
		}
		ThreadUtil.runOnMain(()-> {
			lvMessages.setSelection(items.size() - 1);
			dismissProgress();
		});
    }
	/**
	 * Same flow as shareGeeConfig, but it also needs VIP status and sends the track
	 * extended-attribute object as type 34.
	 */
	private void shareTrackAdvAttr()
	{
		oFun.showConfirm(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u786e\u5b9a\u8981\u5206\u4eab[%1]\u914d\u7f6e\u5417\uff1f")
    			, LangUtil.translate("\u8f68\u8ff9\u6269\u5c55\u5c5e\u6027")), (DialogInterface dialog, int which) -> {
			String sFunc = LangUtil.translate("\u53d1\u9001\u8f68\u8ff9\u6269\u5c55\u5c5e\u6027");
			if(!oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301'%1'\u529f\u80fd"), sFunc)))
				return;

			long lpAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
			if(lpAttr != 0L)
			{
				long idMsg = JNIOMapSrv.NewFndMsg();
				JNIOmShare.AddFndMsgSignObj(idMsg, lpAttr, 34);
				boolean bSend = sendMessageData(idMsg, DataUtils.toBytes("" + JNIOCommon.FmtObjBufMsgTxt(lpAttr, 34, 1)));
				JNIOmShare.FreeSrvMsg(idMsg, 1, true);
				if(bSend)
					lvMessages.setSelection(items.size() - 1);
			}
		});
	}
	/**
	 * Does nothing while a dialog is already showing or when no chat activity is registered. The
	 * dialog is always attached to ActivityHolder.chatActivity, not to the caller.
	 */
	static void showProgress(String reason)
    {
		if(progressDialog == null && ActivityHolder.chatActivity != null)
		{
			oFun.setBusy(Globals.busyView, true);
			String text = LangUtil.format("%s, %s ...", reason, LangUtil.translate("\u8bf7\u7a0d\u5019"));
			progressDialog = oFun.showProgressDialog(ActivityHolder.chatActivity, text, null);
		}
    }
	/**
	 * Offers four choices for the objects in a message. The first and third show objects, and the
	 * second and fourth save them to a favourites group. Choices 0 and 1 act on the single object
	 * at nPosX, while 2 and 3 pass -1 for all objects. Saving goes through MapGroupSelActivity
	 * with request 10002, and onActivityResult then calls loadMsgObjects with the chosen group.
	 */
	public static void showObjectMenu(Activity ct, long idLog, int nPosX, VoidCallback cb, boolean bCompany, boolean bQun) {
		oFun.showListDialog(ct, LangUtil.translate("\u6d88\u606f"), new String[] {LangUtil.translate("\u663e\u793a\u5f53\u524d\u5bf9\u8c61"), LangUtil.translate("\u6536\u85cf\u5f53\u524d\u5bf9\u8c61")
				, LangUtil.translate("\u663e\u793a\u6240\u6709\u5bf9\u8c61"), LangUtil.translate("\u6536\u85cf\u6240\u6709\u5bf9\u8c61") }
				, (DialogInterface dialog, int whichButton) -> {
			int idObj = whichButton == 2 || whichButton == 3 ? -1 : nPosX;
			switch (whichButton) {
			case 0://show
			case 2:
			{
				loadMsgObjects(ct, idLog, idObj, 0, bCompany, bQun, cb);
				return;
			}
			case 1://fav
			case 3:
			{
				Bundle bd = new Bundle();
				bd.putLong("lLongData", idLog);
				bd.putInt("iIntData", idObj);

				Bundle bdIn = new Bundle();
				bdIn.putBundle("oBundleData", bd);
     			bdIn.putInt("idGroupSel", 1);
     			ViewUtil.startActivityForResult(ct, MapGroupSelActivity.class, 10002, bdIn);
				break;
			}
			default:
				break;
			}
		});
	}
	/**
	 * Reopens the message from the store by idLog and returns silently when it is gone. Extraction
	 * then runs on a worker thread with the progress dialog shown. idGroup 0 means show on the
	 * map, and any other value is the target group.
	 */
	public static void loadMsgObjects(Activity ct, long idLog, int idObj, int idGroup, boolean bCompany, boolean bQun, VoidCallback cb)
    {
    	long idMsg = JNIOMapSrv.DbGetSrvMsgByID(idLog, bCompany, bQun, true);
    	if(idMsg == 0L)
    		return;
    	showProgress(LangUtil.translate("\u6b63\u5728\u52a0\u8f7d\u6570\u636e"));
    	ThreadUtil.runOnThread(()->{
    		prepareMsgObjects(ct, idMsg, idObj, idGroup, cb);
    	});
    }
    /**
     * Extracts the chosen object, or all objects when idObj is -1, into a new item tree. If that
     * fails, both handles are freed. For a real save (a group other than 0 and 202), a true result
     * from ClearObjItemGpsEvent(..., true) leads to a three-way choice on the main thread; the
     * cancel choice frees both handles itself.
     */
    public static void prepareMsgObjects(Activity ct, long idMsg, int idObj, int idGroup, VoidCallback cb)
    {
    	long lSubItem = JNIOConvObj.NewObjItem();
    	if(!JNIOCommon.GetSrvMsgObjItem(lSubItem, idMsg, idObj))
		{
			JNIOMapSrv.FreeSrvMsg(idMsg, 1);
			JNIOmShare.OmFree(lSubItem);
			dismissProgress();
			return;
		}

	    if(idGroup != 0 && idGroup != 202 && JNIOMapSrvFunc.ClearObjItemGpsEvent(lSubItem, true))
	    {
	    	String hint = LangUtil.translate("\u68c0\u6d4b\u5230\u60a8\u8981\u6536\u85cf\u7684\u5bf9\u8c61\u5305\u542b\u6709\u6807\u7b7eGPS\u4e8b\u4ef6, \u8fd9\u53ef\u80fd\u4f1a\u9020\u6210\u4e2a\u4eba\u4f4d\u7f6e\u4fe1\u606f\u7684\u6cc4\u6f0f, \u5efa\u8bae\u60a8\u6267\u884c\u6e05\u7a7aGPS\u4e8b\u4ef6\u518d\u6536\u85cf\u64cd\u4f5c");
	    	DialogInterface.OnClickListener clearImportCb = (dialog, which) -> {
	    		JNIOMapSrvFunc.ClearObjItemGpsEvent(lSubItem, false);
	    		importMsgObjects(ct, idMsg, lSubItem, idGroup, cb);
	    	};
	    	DialogInterface.OnClickListener importCb = (dialog, which) -> importMsgObjects(ct, idMsg, lSubItem, idGroup, cb);
	    	DialogInterface.OnClickListener cancel = (dialog, which) -> {
	    		JNIOmShare.CkFreeGroupItemTree(lSubItem, true);
	    		JNIOMapSrv.FreeSrvMsg(idMsg, 1);
	    		dismissProgress();
	    	};
	    	ThreadUtil.runOnMain(()->
		    		oFun.showChoice3(ct, null, hint
		    				, clearImportCb, LangUtil.translate("\u6e05\u7a7a\u518d\u5bfc\u5165")
		    				, importCb, LangUtil.translate("\u76f4\u63a5\u5bfc\u5165")
		    				, cancel, null));
	    	return;
	    }
	    importMsgObjects(ct, idMsg, lSubItem, idGroup, cb);
    }
    /**
     * Merges the extracted objects into the map. In show mode (idGroup 0) they go into group 202
     * and the map moves to their bounds. Otherwise they go into the chosen group, and the
     * configuration and store are committed. Once the worker starts, idMsg and lSubItem are freed
     * on every path.
     */
    public static void importMsgObjects(Activity ct, long idMsg, long lSubItem, int idGroup, VoidCallback cb)
    {
    	if(idMsg == 0L)
    		return;
    	boolean bAdjust = idGroup == 0;	//显示时定位到对象
    	int idTargetGroup = bAdjust ? 202 : idGroup;
    	ThreadUtil.runOnThread(()->{
			VcLatLngLv llgoWinView = new VcLatLngLv();
			// Bounds are read before the tree is merged and freed, because it can no longer be
			// read afterwards.
			if(bAdjust)
				llgoWinView = JNIOMapSrv.GetObjItemTreeLlGo(lSubItem);
			// Sign attachments are saved from the message while its handle is still valid, just
			// before it is freed.
			JNIOCommon.CheckSaveMapSignAttach2(idMsg, 0L);
	    	JNIOMapSrv.FreeSrvMsg(idMsg, 1);

			int idObjVal = JNIOMapSrv.MergeObjGroupTreeToMainGroup1(lSubItem, 0, true, true, idTargetGroup);
			JNIOmShare.CkFreeGroupItemTree(lSubItem, true);

			// A negative merge result is the only failure case. The handles are already freed by
			// this point, so only the user is informed.
			if(idObjVal < 0)
			{
				oFun.showToast(ct, LangUtil.translate("\u64cd\u4f5c\u5931\u8d25"));
				dismissProgress();
				return;
			}
			if(bAdjust)
			{
				if(llgoWinView != null)
					oFun.moveTo(llgoWinView);
				if(cb != null)
					ThreadUtil.runOnMain(cb);
				dismissProgress();
				return;
			}
			if(cb != null)
				ThreadUtil.runOnMain(cb);
   	    	JNIOMapSrv.DbSaveCfg(true, true);
   	    	JNIOMapSrv.DbMapCommit();
   	    	dismissProgress();
   	    	oFun.showToast(ct, LangUtil.translate("\u64cd\u4f5c\u6210\u529f"));
		});
    }
    /**
     * Called when the server replaces a message id. Every row that still has the old id takes the
     * new one, so later status updates can find it. Equal ids leave the list unchanged.
     */
    public void replaceMsgIdInList(long idOld, long idNew)
	{
		if(idOld == idNew)
			return;
		for (RichTextBuilder item : items)
		{
			if(item.idLog == idOld)
		    	item.idLog = idNew;
		}
	}
    /**
     * Re-reads one message and updates its row in place. With bScroll, the message also advances
     * lastLogTm and lastLogId so reloadMessages won't fetch it again. The temporary handle is
     * always freed.
     */
    public void refreshMessage(long idLog, boolean bScroll) {
    	long idMsg = JNIOMapSrv.DbGetSrvMsgByID(idLog, isCompany, JNIODef.IS_QUN_ID(idFnd), true);
    	if(idMsg == 0L)
    		return;
    	updateMessageStatus(idMsg);
    	if(bScroll)
    		updateLastLog(idMsg, 1);
    	JNIOMapSrv.FreeSrvMsg(idMsg, 1);
    }
	/**
	 * Runs on the recording thread and copies AudioRecord data into outPath until recordStopped is
	 * set. Each read produces a level and feeds the per-tick average. It returns false if the file
	 * can't be opened or a write fails, and in that case the stream is closed.
	 */
	boolean recordToFile(String outPath)
	{
		int size = bufferSize;
		byte[] buffer = new byte[size];
		FileOutputStream os;
		try
		{
			File file = new File(outPath);
			if (file.exists()) {
				file.delete();
			}
			os = new FileOutputStream(file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		volumeLevel = 0;// 设置初始声音级别
		recordedBytes = 0L;
		while (!recordStopped)
		{
			int readCt = audioRecord.read(buffer, 0, bufferSize);
			if (readCt > 0)
			{
				int wSum = 0;
				try
				{
					for (int i = 0; i < readCt; i++)
					{
						int iSmp = Math.abs(buffer[i]);
						wSum += iSmp * iSmp;
					}

					// The root mean square over the bytes just read is clamped to 50..80 and
					// scaled to 0..10. For example, an rms of 65 gives (65 - 50) × 10 / 30 = 5,
					// and anything at 80 or above gives 10.
					int rms = (int)Math.sqrt((double)wSum / readCt);
					rms = (rms < 50 ? 50 : rms);
					rms = (rms > 80 ? 80 : rms);
					volumeLevel = (rms - 50) * 10 / 30;
					accumulateVolume(wSum, readCt);
					os.write(buffer, 0, readCt);
					// Duration is derived from the total bytes written, not from wall time. For
					// example, 24000 bytes / 16000 gives 1 second.
					recordSeconds = (recordedBytes += (long) readCt) / bytesPerSecond;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					volumeLevel = 0;
					closeQuietly(os);
					return false;
				}
			}
		}
		volumeLevel = 0;
		try
		{
			os.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
    /**
     * Returns -1 when the mark is not a voice clip: style 24, or a style 20 mark whose posY is 29.
     * The caller then falls back to handleMessageAction. Otherwise it returns 1 when playback
     * toggles off or starts, and 0 when saving or decoding fails.
     */
    public int playVoiceMessage(Activity ct, RichTextBuilder rd, MapMark mark, long idMsg) {
		int type = mark.style;
		if(type != 24 && (type != 20 || mark.posY != 29))
			return -1;
		long idLog = rd.idLog;
		int posX = mark.posX;
        // Tapping the clip that is already playing stops it instead of restarting it.
        if(isPlayingMessage(idLog, posX)) {//正在播放相同消息
        	stopPlayback(true);
        	return 1;
        }
		String targetPath = oFun.newTempFile("spx");
		byte[] sPathAnb = DataUtils.toBytes(targetPath);
		if(!JNIOMapSrv.SaveFndMsgToFile(idMsg, mark.posX, null, sPathAnb))
		{
			FileUtil.deleteFile(targetPath);
			oFun.showToast(ct, LangUtil.translate("\u91ca\u653e[spx]\u6587\u4ef6\u5931\u8d25"));
			return 0;
		}
		//转码
        String outFile = oFun.newTempFile("wav");// 最终文件
        boolean suc = JNIOCommon.SpeexDecodeFile(sPathAnb, DataUtils.toBytes(outFile));
        FileUtil.deleteFile(targetPath);

        if(!suc) {
        	FileUtil.deleteFile(outFile);
			oFun.showToast(ct, LangUtil.fillPlaceholders(LangUtil.translate("\u8f6c\u6362%1\u6587\u4ef6\u4e3a%2\u6587\u4ef6\u5931\u8d25"), "spx", "wav"));
			return 0;
		}
        //播放
        startPlayback(outFile, idLog, posX);
        return 1;
    }
    /**
     * Clears the current playback, restores the clip's static icon and deletes its temporary wav.
     * The icon is reset before the state is cleared, because updatePlayingIcon finds the mark
     * through playingLogId. onDestroy passes false so the adapter is not notified while the screen
     * is closing.
     */
    void stopPlayback(boolean bInternal) {
    	boolean bChanged = updatePlayingIcon(true);
		setPlayingState(0L, 0);
		if(bChanged && bInternal)
			adapter.notifyDataSetChanged();
        // 停止播放器
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        //停止后还要删除文件
        if(playFile != null)
        {
        	FileUtil.deleteFile(playFile);
        	playFile = null;
        }
    }
    /**
     * Any earlier clip is stopped first, which also deletes its file. The playing state is set
     * only after prepare succeeds. If prepare fails, the player is released and the new wav
     * deleted, so nothing is left half started.
     */
    void startPlayback(String wavFile, long idLog, int posX) {
    	stopPlayback(true);

    	MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
			mp.setDataSource(wavFile);
			mp.prepare();
		} catch (IOException e) {
			mp.release();
			FileUtil.deleteFile(wavFile);
			oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("\u672a\u77e5\u9519\u8bef[%1]"), LangUtil.translate("\u64ad\u653e\u58f0\u97f3")));
			return;
		}
        setPlayingState(idLog, posX);

        playFile = wavFile;
       	mediaPlayer = mp;
        // From here the activity owns wavFile. onCompletion and onError both go through
        // stopPlayback, which deletes it.
        mp.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.start();
    }
    /**
     * With WavRecorder, the result arrives later through recordListener. On the AudioRecord path,
     * recordStopped is set before stop and release, so the writer loop ends without reading a
     * released recorder.
     */
    void stopRecording() {
        recordTimer.stop();

        if(wavRecorder != null) {
        	wavRecorder.stopRecording();
        }

        if(audioRecord != null) {
	        recordStopped = true;
	        audioRecord.stop();
	        audioRecord.release();
	        audioRecord = null;
        }
    }
    /**
     * Starts a recording only if none is running, and stops any playback first. With WavRecorder,
     * state and timer change only when startRecording2 succeeds. The AudioRecord path needs the
     * record permission: with it, capture starts and recordAndEncodeVoice runs on a new thread;
     * without it, the permission hint and request are shown.
     */
    void startRecording() {
    	if(wavRecorder != null) {
    		if(!wavRecorder.isRecording()) {
    	        stopPlayback(true);
    			if(wavRecorder.startRecording2()) {
    				recordCanceled = false;
    				recordStartTime = System.currentTimeMillis();
    				recordTimer.start(500L, 500L);
    			}
    		}
    		return;
    	}

    	if(audioRecord == null) {
	        // 初始化录音器
	        stopPlayback(true);

	        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
	        // A non-positive minimum buffer size means the device rejects this audio format, so
	        // recording is not attempted.
	        if(bufferSize <= 0) {
				oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("\u672a\u77e5\u9519\u8bef[%1]"), "getMinBufferSize"));
				return;
			}

	        if(ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0)
	        {
	            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
		        audioRecord.startRecording();
		        recordStartTime = System.currentTimeMillis();
		        recordCanceled = false;
		        recordStopped = false;
		        recordTimer.start(500L, 500L);
		        // 开启音频文件写入线程
		        new Thread() {
		            @Override
		            public void run() {
		            	recordAndEncodeVoice();
		            }
		        }.start();
		        return;
	        }
	        if(ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0)
	        {
	            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO"))
	            {
	            	AppSettings.setRecordPermissionDenied(false);
	            }
	            aldadorMapActivity mainAct = ActivityHolder.mainActivity;
	            if(mainAct != null)
	            	mainAct.permissionHintDialog = oFun.showPermissionHint(this, LangUtil.translate("\u5f55\u97f3\u6743\u9650\u4f7f\u7528\u8bf4\u660e"), LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u5f55\u97f3\u9644\u4ef6\u3001\u6dfb\u52a0\u5f55\u97f3\u5730\u56fe\u52a8\u753b\u3001\u53d1\u9001\u8bed\u97f3\u6d88\u606f\u670d\u52a1"));
	        	ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 23002);
	        }
    	}
    }
	/**
	 * Called every 500 ms by recordTimer. The AudioRecord path shows "%d:%02d" (75 s is "1:15")
	 * with the averaged level from accumulateVolume. The WavRecorder path shows "%02d:%02d"
	 * ("01:15") with its own volume computed on a scale of 10.
	 */
	void updateRecordTimer()
	{
		if(audioRecord != null)
		{
			long tsSec = recordSeconds;
			ViewUtil.setText(tvRecordTime, LangUtil.format("%d:%02d", tsSec/60L, tsSec%60L));
			setRecordIcon(accumulateVolume(-1, -1));
		}
		if(wavRecorder != null)
		{
			long tsSec = wavRecorder.getSeconds();
			ViewUtil.setText(tvRecordTime, LangUtil.format("%02d:%02d", tsSec/60L, tsSec%60L));
			setRecordIcon(wavRecorder.computeVolume(null, 10));
		}
	}
    /**
     * Deletes every stored message with this friend and then rebuilds all screens, including this
     * one.
     */
    void clearChatLog() {
    	JNIOMapSrv.DbDelLog(0L, idFnd, isCompany);
    	ActivityHolder.refreshAllActivities();
    	ViewUtil.refreshActivity(this);
    }
    /**
     * Finishes this screen and asks the main activity to open the same chat again with the same
     * extras. handleMessageAction uses it as the refresh callback after objects change.
     */
    void reopenChat() {
    	ViewUtil.finishWithResult(this, null);
    	Bundle bd = new Bundle();
    	bd.putLong("lValud_idFnd", idFnd);
    	bd.putBoolean("bHistory", isHistory);
		bd.putString("strUserName", userName);
		bd.putBoolean("bCompany", isCompany);
		ActivityHolder.mainActivity.setPendingTarget(getClass(), bd, null);
    }
    /**
     * Opens friend selection with request 3. The result branch resends idLog to each user chosen.
     */
    void forwardMessage(long idLog) {
    	Bundle bd = new Bundle();
		bd.putLong("idLog", idLog);
		bd.putInt("nFriendListUse", 4);
		bd.putBoolean("bFndForWard", true);
		bd.putBoolean("bCompany", isCompany);
		ViewUtil.startActivityForResult(this, FndSelectActivity.class, 3, bd);
    }
    /**
     * Linear search by log id. It returns null when the message is not loaded, for example when it
     * is on another history page.
     */
    public RichTextBuilder findMessageItem(long idLog) {
        for (RichTextBuilder item : items) {
            if (item.idLog == idLog) {
                return item;
            }
        }
        return null;
    }
    public String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }
    /**
     * Builds the row time label from the viewing time. Today gives HH:mm, yesterday a translated
     * word plus the time, and two to six days back in the same week of the month gives a weekday
     * name, except Sunday. The rest of the current year uses a short date, and earlier years a
     * full date. Global type 1 or 2 selects Chinese patterns with a part-of-day word, and anything
     * else selects English.
     */
    public String formatDateTime(long millis) {
    	int iGType = JNIOCommon.GetGIntL();
    	boolean bEn = iGType != 1 && iGType != 2;
        Calendar now = Calendar.getInstance();
        Calendar sd = Calendar.getInstance();
        sd.setTimeInMillis(millis);
        int int0Hours = sd.get(Calendar.HOUR_OF_DAY);
        String sTime;
        // Part-of-day buckets by hour: 0–5, 6–11, exactly 12, 13–17 and 18–23.
        if (int0Hours < 6)
            sTime = LangUtil.translate("\u51cc\u6668");
        else if(int0Hours < 12)
            sTime = LangUtil.translate("\u65e9\u4e0a");
        else if(int0Hours == 12)
            sTime = LangUtil.translate("\u4e2d\u5348");
        else if(int0Hours < 18)
            sTime = LangUtil.translate("\u4e0b\u5348");
        else sTime = LangUtil.translate("\u665a\u4e0a");
        String strDate = (bEn ? "MM-dd " : "M\u6708d\u65e5 " + sTime) + " HH:mm";
        String strDateNt = (bEn ? "MMM d, yyyy " : "yyyy\u5e74M\u6708d\u65e5 " + sTime) + " HH:mm";
        if (now.get(Calendar.YEAR) == sd.get(Calendar.YEAR)) {//同一年
            if (now.get(Calendar.MONTH) == sd.get(Calendar.MONTH)) {//同一月
                // Only compared within the same month, so a message from the last day of the
                // previous month is shown as a date, not as yesterday. For example, Tuesday 09:05
                // seen on Thursday of the same week gives a difference of 2 and weekDayNames[2].
                switch (now.get(Calendar.DATE) - sd.get(Calendar.DATE)) {
                    case 0: //今天
                        return formatTime(millis);
                    case 1: //昨天
                        return LangUtil.translate("\u6628\u5929") + " " + formatTime(millis);
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (sd.get(Calendar.WEEK_OF_MONTH) == now.get(Calendar.WEEK_OF_MONTH))  //同一周
                        {
                            if (sd.get(Calendar.DAY_OF_WEEK) != 1)
                                return weekDayNames[sd.get(Calendar.DAY_OF_WEEK) - 1] + formatTime(millis);
                            else//星期日是属于上一周的
                                return formatDateWithPattern(millis, strDate, bEn);
                        } else
                            return formatDateWithPattern(millis, strDate, bEn);
                    default:
                        return formatDateWithPattern(millis, strDate, bEn);
                }
            }
            return formatDateWithPattern(millis, strDate, bEn);
        }
        return formatDateFull(millis, strDateNt, bEn);
    }
    /**
     * Finds a voice mark (style 24) by message and index, used to animate the playing icon. It
     * returns null when the row is not loaded.
     */
    MapMark findVoiceMark(long idLog, int posX) {
        for (RichTextBuilder item : items) {
            if (item.idLog != idLog)
                continue;
            for (Object obj : item.items) {
                MapMark mark = (MapMark) obj;
                if (mark.posX == posX && mark.style == 24)
                    return mark;
            }
        }
        return null;
    }
    /**
     * Builds the display row for one open message handle; the caller still owns and frees the
     * handle. It returns null for a message with no entries, no header or no formatted text.
     * Tagged and linked content is parsed into text, link, image and clickable marks, and plain
     * multi-entry messages are listed entry by entry.
     */
    public RichTextBuilder buildMessageItem(long idMsg) {
    	int nMsgCount = JNIOMapSrv.GetFndMsgCnt(idMsg);
    	if(nMsgCount == 0)
    		return null;
    	VcSrvMessage message = JNIOMapSrv.GetSrvMessage(idMsg);
    	if(message == null)
    		return null;
    	int[] iMsgType = new int[1];
    	byte[] sDetail = JNIOMapSrv.FmtSrvMsgDetail(idMsg, 0, iMsgType);
    	if(sDetail == null)
    		return null;
    	int iDirType = JNIOMapSrv.GetSrvMsgDirType(idMsg, isCompany);
    	boolean bMine = JNIODef.IS_ME_SRV_MSG_DIR(iDirType);
    	// The first message seeds lastTimeTm, so the row whose time equals it shows a header. A
    	// later message shows one only at least 300 seconds after the last header. For example,
    	// with the last header at 1000, a message at 1200 gets none, and one at 1300 gets one and
    	// becomes the new reference.
    	if(lastTimeTm == 0)
    		lastTimeTm = message.iLogTm;
    	int iLastTm = lastTimeTm;
    	int iLogTm = message.iLogTm;
    	String sResend = "";
    	String sTime;
    	if(iLastTm + 300 > iLogTm) {	//5分钟内不重复显示时间
    		if(iLastTm == iLogTm)
    			sTime = formatDateTime(iLogTm * 1000L);
    		else
    			sTime = "";
    	} else {
    		sTime = formatDateTime(iLogTm * 1000L);
    		lastTimeTm = message.iLogTm;
    	}
    	String sNick;
    	// In groups, "mine" is decided by comparing the sender id with the logged-in user, not by
    	// the message direction, and the sender nick becomes the row subtitle.
    	if(JNIODef.IS_QUN_ID(idFnd)) {
    		String sFrom = DataUtils.toStr(message.strNickFrom);
    		bMine = message.idFrom == loginUserId;
    		sNick = LangUtil.format("%s ", sFrom);
    	} else {
    		sNick = "";
    	}
    	RichTextBuilder item;
    	if(JNIODef.IS_QUN_ID(idFnd))
    		item = new RichTextBuilder(this, message, bMine, sTime, sNick);
    	else
    		item = new RichTextBuilder(this, message, bMine, sTime);
    	// Attachments are kept for 604800 seconds (7 days) of server time, so older messages are
    	// treated as expired.
    	boolean bExpired = message.iLogTm < JNIOmClient.GetSrvTime() - 604800;	//附件保留7天
    	boolean bHasExt;
    	if(message.iExtType != 0) {
    		item.addTextItem(" ");
    		String sExpire;
    		if(bExpired) {
    			if(message.bExtDataOK == 0)
    				sExpire = LangUtil.translate("\u9644\u4ef6\u5df2\u8fc7\u671f");
    			else
    				sExpire = "";
    		} else if(message.bExtDataOK == 0) {
    			// Whole days left before expiry, capped at 7. For example, a message logged 216000
    			// seconds ago has (604800 - 216000) / 86400 = 4 days. Under one day, the
    			// within-one-day text is used instead.
    			int nDays = (604800 - (JNIOmClient.GetSrvTime() - message.iLogTm)) / 86400;
    			if(nDays > 7)
    				nDays = 7;
    			sExpire = nDays < 1 ? LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u9644\u4ef6\u5c06\u5728%1\u5929\u5185\u8fc7\u671f", 1L), Integer.valueOf(1))
    					: LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u9644\u4ef6\u5c06\u5728%1\u5929\u540e\u8fc7\u671f", nDays), Integer.valueOf(nDays));
    		} else {
    			sExpire = "";
    		}
    		item.addTypedItem(LangUtil.format("%s: %s, %s ", LangUtil.translate("\u9644\u4ef6\u5927\u5c0f"), JNIOCommon.hfmtbytes(message.iExtLen), sExpire), 16);
    		bHasExt = true;
    	} else {
    		bHasExt = false;
    	}
    	// Status and action marks are only added for messages whose transfer has not completed in
    	// either direction. Unfinished states without an attachment get status type 17, and all
    	// others get 18. updateMessageStatus later relabels these marks.
    	if(iDirType != JNIODef.SRV_MSG_DIR_FND_EXT_OK() && iDirType != JNIODef.SRV_MSG_DIR_ME_OK()) {
    		if(JNIODef.IS_DOING_SRV_MSG_DIR(iDirType))
    			item.inProgress = true;
    		byte[] sDirTxt = JNIOCommon.GetFndMsgDirTxt(iDirType);
    		int iStatusType = iDirType != JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK() && iDirType != JNIODef.SRV_MSG_DIR_ME_NO_EXT_OK() ? 18 : 17;
    		item.addTextItem(" ");
    		if(!bExpired)
    			item.addTypedItem(DataUtils.toStr(sDirTxt), iStatusType);
    		int iBtnType;
    		String sBtn;
    		// A failed own message that has not expired gets a resend mark (21), but only outside
    		// history. Other states, apart from received-without-attachment, get a cancel mark
    		// (19) unless they are cancelled or expired.
    		if(iDirType == JNIODef.SRV_MSG_DIR_ME_FAILED() && !bExpired) {
    			if(!isHistory) {
    				sResend = LangUtil.translate("\u91cd\u53d1");
    				iBtnType = 21;
    			} else {
    				iBtnType = 0;
    			}
    			sBtn = sResend;
    		} else if(iDirType != JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK()) {
    			if(iDirType != JNIODef.SRV_MSG_DIR_ME_CANCEL() && !bExpired) {
    				sBtn = LangUtil.translate("\u53d6\u6d88");
    				iBtnType = 19;
    			} else {
    				iBtnType = 0;
    				sBtn = "";
    			}
    			// When the message is completing or no longer in progress, the label is replaced
    			// by sResend, which is still empty here. The mark type stays unchanged.
    			if(iDirType == JNIODef.SRV_MSG_DIR_ME_COMPLETING() || !item.inProgress)
    				sBtn = sResend;
    		} else {
    			iBtnType = 0;
    			sBtn = sResend;
    		}
    		if(iBtnType != 0) {
    			item.addTextItem(" ");
    			item.addTypedItem(sBtn, iBtnType);
    		}
    	}
    	if(bHasExt)
    		item.addTextItem("\n");
    	// FindLinkAndConvert reports how many links it converted. Text containing the literal
    	// map-share path but with no converted link still counts as one link, so the tag parser
    	// below runs.
    	int[] iLinkCount = new int[1];
    	String sText = DataUtils.toStr(JNIOCommon.FindLinkAndConvert(sDetail, iLinkCount));
    	int nLinks = iLinkCount[0];
    	int nHasLink = sText.contains("mapshare.example/mapsign") && nLinks == 0 ? 1 : nLinks;
    	if(message.iExtType != 0 || nHasLink != 0) {
    		//解析 <o .../> 标签
    		while(true) {
    			// Each pass cuts one "<o ... />" tag from the front of the text. Text before the
    			// tag becomes plain text. For example, "hi <o x/> there" yields "hi ", the tag,
    			// and finally " there". A tag without a closing "/>" ends parsing, and the rest is
    			// added as text.
    			int iStart = sText.indexOf("<o");
    			if(iStart < 0)
    				break;
    			int iEnd = sText.indexOf("/>", iStart);
    			if(iEnd < 0)
    				break;
    			if(iStart > 0)
    				item.addTextItem(sText.substring(0, iStart));
    			iEnd += 2;
    			String sTag = sText.substring(iStart, iEnd);
    			sText = sText.substring(iEnd);
    			BbsObjArg arg = JNIOCommon.GetBbsObjByString(DataUtils.toBytes(sTag));
    			// A tag the native parser can't decode is dropped silently.
    			if(arg == null)
    				continue;
    			String sName = DataUtils.toStr(arg.s);
    			String sUrl = DataUtils.toStr(arg.s2);
    			int t = arg.t;
    			// Type 27 is a link, and its URL falls back to the visible name when empty.
    			if(t == 27) {
    				if(sUrl.isEmpty())
    					sUrl = sName;
    				item.addLinkItem(sName, sUrl);
    			} else {
    				Bitmap bitmap;
    				int iMarkType;
    				if(t == 22) {
    					// Images show the stored picture once the attachment has arrived.
    					// Otherwise, or if loading fails, a placeholder of the size recorded in
    					// the tag is shown.
    					if(message.bExtDataOK != 0)
    						bitmap = FileUtil.loadMsgBitmap(this, idMsg, arg.i);
    					else
    						bitmap = FileUtil.placeholderBitmap(this, arg.w, arg.h);
    					if(bitmap == null && message.bExtDataOK != 0)
    						bitmap = FileUtil.placeholderBitmap(this, arg.w, arg.h);
    					iMarkType = 13;
    				} else if(t != 23 && t != 29) {
    					// Sign objects use their own icon with mark type 14, configuration objects
    					// use a shared inner image with type 25, and other types get no image.
    					if(JNIODef.IS_SIGN_EXT_MSG_TYPE(t)) {
    						bitmap = DataUtils.decodeBitmap(oFun.getSignIconBuf(arg.t, arg.ico, Globals.iconScale), null);
    						iMarkType = 14;
    					} else if(JNIODef.IS_CFG_MSG_TYPE(arg.t)) {
    						bitmap = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(11, Globals.iconScale), null);
    						iMarkType = 25;
    					} else {
    						bitmap = null;
    						iMarkType = 0;
    					}
    				} else {
    					// File (23) and voice (29) use fixed resource icons. The voice name gets
    					// the duration in front: 5 seconds and "a.spx" become 5", a.spx.
    					int iResId;
    					if(t == 23) {
    						iResId = R.drawable.ic_file;
    						iMarkType = 15;
    					} else {
    						iResId = R.drawable.ic_voice_play;
    						int iSec = arg.iSec;
    						iMarkType = 24;
    						if(iSec > 0)
    							sName = LangUtil.format("%d\", %s", iSec, sName);
    					}
    					bitmap = FileUtil.loadResBitmap(this, iResId);
    				}
    				if(bitmap != null) {
    					item.addImageItem(arg.i, arg.t, sName, bitmap, iMarkType);
    					item.addTextItem("\n");
    				}
    			}
    			// Voice, file, sign and configuration tags also get a style 20 mark carrying their
    			// index and type. onItemAction and handleMessageAction read these when tapped.
    			int tLink = arg.t;
    			if(tLink != 29 && tLink != 23 && !JNIODef.IS_SIGN_EXT_MSG_TYPE(tLink) && !JNIODef.IS_CFG_MSG_TYPE(arg.t))
    				continue;
    			item.addItem(arg.i, arg.t, sName, 20);
    		}
    		if(!sText.isEmpty())
    			item.addTextItem(sText);
    		return item;
    	}
    	// Without tags or links, each entry is formatted separately, and sign entries become
    	// clickable marks (14) that keep their entry index.
    	for(int i = 0; i < nMsgCount; i++) {
    		byte[] sSub = JNIOMapSrv.FmtSrvMsgDetail(idMsg, i, iMsgType);
    		if(sSub != null) {
    			int iSubType = iMsgType[0];
    			String sSubText = DataUtils.toStr(sSub);
    			if(JNIODef.IS_SIGN_MSG_TYPE(iSubType))
    				item.addItem(i, iSubType, sSubText, 14);
    			else
    				item.addTextItem(sSubText);
    		}
    	}
    	return item;
    }
    public String formatDateWithPattern(long millis, String strDate, boolean bEn) {
        return new SimpleDateFormat(strDate, bEn ? Locale.ENGLISH : Locale.CHINESE).format(new Date(millis));
    }
    /**
     * Maps a level from 0 to 10 to its drawable. Any out-of-range value shows the level 0 icon.
     */
    int getVolumeIconRes(int level) {
    	int[] volumeIcons = {R.drawable.volume_0, R.drawable.volume_1, R.drawable.volume_2, R.drawable.volume_3, R.drawable.volume_4,
    			R.drawable.volume_5, R.drawable.volume_6, R.drawable.volume_7, R.drawable.volume_8, R.drawable.volume_9, R.drawable.volume_10};
    	if(level >= 0 && level < 11)
    	{
    		return volumeIcons[level];
    	}
    	return volumeIcons[0];
    }
    public String formatDateFull(long millis, String strDate, boolean bEn) {
    	return new SimpleDateFormat(strDate, bEn ? Locale.ENGLISH : Locale.CHINESE).format(new Date(millis));
    }
    /**
     * Created in onCreate, so both message kinds are handled on the main thread. Voice bytes
     * arriving here go straight to sendVoiceMessage.
     */
    void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what == msgToast) {
                	Object obj = msg.obj;
                	if(obj instanceof String)
                	{
                		oFun.showToast(ChatActivity.this, (String) obj);
                	}
                } else if (what == msgVoice) {
                    int iSec = msg.arg1;
                    Object obj = msg.obj;
                    if(obj instanceof byte[])
                    {
                    	sendVoiceMessage((byte[]) obj, iSec);
                    }
                }
            }
        };
    }
    /**
     * Binds WavRecorder to the fixed wav path and drives recording from the hold-to-talk button.
     * Pressing starts a recording and disables the other inputs. Releasing sets recordCanceled
     * from the finger position before stopping, so the listener knows whether to send or discard.
     */
    void initTouchButton() {
    	wavRecorder = new WavRecorder(wavPath);
    	wavRecorder.setListener(recordListener);

    	btnHoldTalk.setTouchButtonListener((button, event) -> {
    		if(button != btnHoldTalk)
    			return;
    		int iAction = event.getAction();
    		// While the finger is down or moving, the two hint lines swap depending on whether it
    		// is in the cancel zone above the button.
    		if(iAction == MotionEvent.ACTION_MOVE || iAction == MotionEvent.ACTION_DOWN)
    		{
    			String sTxt;
    			String sRevTxt;
    			if(isFingerAboveButton(event))
    			{
    				sTxt = LangUtil.translate("\u677e\u5f00\u624b\u6307, \u53d6\u6d88\u53d1\u9001");
    				sRevTxt = LangUtil.translate("\u624b\u6307\u4e0b\u6ed1, \u53d1\u9001\u5f55\u97f3");
    			}
    			else
    			{
    				sTxt = LangUtil.translate("\u677e\u5f00\u624b\u6307, \u53d1\u9001\u5f55\u97f3");
    				sRevTxt = LangUtil.translate("\u624b\u6307\u4e0a\u6ed1, \u53d6\u6d88\u53d1\u9001");
    			}
    			ViewUtil.setText(tvRecordHint, sTxt);
    			ViewUtil.setText(tvRecordHint2, sRevTxt);
    		}

    		if(iAction == MotionEvent.ACTION_DOWN)
    		{
    			Globals.screenOrientation = oFun.getScreenOrientation(this);
    			oFun.setKeepScreenOn(this, true);
    			// Without the record permission, the press only shows the hint and asks for the
    			// permission. The recording UI is left untouched, so the next press starts
    			// normally once the permission is granted.
    			if(ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0)
    			{
    				if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO"))
    				{
    					AppSettings.setRecordPermissionDenied(false);
    				}
    				aldadorMapActivity mainAct = ActivityHolder.mainActivity;
    				if(mainAct != null)
    					mainAct.permissionHintDialog = oFun.showPermissionHint(this, LangUtil.translate("\u5f55\u97f3\u6743\u9650\u4f7f\u7528\u8bf4\u660e"), LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u5f55\u97f3\u9644\u4ef6\u3001\u6dfb\u52a0\u5f55\u97f3\u5730\u56fe\u52a8\u753b\u3001\u53d1\u9001\u8bed\u97f3\u6d88\u606f\u670d\u52a1"));
    				ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 23002);
    				return;
    			}
    			btnHoldTalk.setBackgroundResource(R.drawable.btn_record_pressed);
	            ViewUtil.setText(btnHoldTalk, LangUtil.translate("\u677e\u5f00\u7ed3\u675f"));
	            ViewUtil.setVisibility(layoutRecording, View.VISIBLE);
	            ViewUtil.setText(tvRecordTime, "00:00");
	            setRecordIcon(0);
	            startRecording();

	            ViewUtil.setVisibility(tvRecordMask, View.VISIBLE);
	            ViewUtil.setEnabled(btnMenu, false);
	            ViewUtil.setEnabled(btnAttach, false);
	            ViewUtil.setEnabled(btnVoiceToggle, false);
    			return;
    		}
    		if(iAction == MotionEvent.ACTION_UP)
    		{
    			oFun.setKeepScreenOn(this, false);
    			btnHoldTalk.setBackgroundResource(R.drawable.btn_record);
	            ViewUtil.setText(btnHoldTalk, LangUtil.translate("\u6309\u4f4f\u8bf4\u8bdd"));
	            ViewUtil.setVisibility(layoutRecording, View.GONE);

	            recordCanceled = isFingerAboveButton(event);
	            stopRecording();
	            ViewUtil.setEnabled(btnMenu, true);
	            ViewUtil.setEnabled(btnAttach, true);
	            ViewUtil.setEnabled(btnVoiceToggle, true);
	            ViewUtil.setVisibility(tvRecordMask, View.GONE);
    			return;
    		}
    		if(iAction == MotionEvent.ACTION_CANCEL)
    		{
    			btnHoldTalk.setBackgroundResource(R.drawable.btn_record);
	            ViewUtil.setText(btnHoldTalk, LangUtil.translate("\u6309\u4f4f\u8bf4\u8bdd"));
	            ViewUtil.setVisibility(layoutRecording, View.GONE);

	            recordCanceled = isFingerAboveButton(event);
	            stopRecording();
	            ViewUtil.setEnabled(btnMenu, true);
	            ViewUtil.setEnabled(btnAttach, true);
	            ViewUtil.setEnabled(btnVoiceToggle, true);
	            ViewUtil.setVisibility(tvRecordMask, View.GONE);
    		}
    	});
    }
    /**
     * The cancel zone starts one button height above the button's top edge. For example, with the
     * top at y 1500 and a height of 120, a raw y below 1380 counts as above. A negative height
     * falls back to 24.
     */
    boolean isFingerAboveButton(MotionEvent event)
    {
    	int[] location = new int[2];
    	btnHoldTalk.getLocationOnScreen(location);
    	int h = btnHoldTalk.getHeight();
    	if(h < 0)
    		h = 24;
    	location[1] = location[1] - h;
    	return event.getRawY() < location[1];
    }
    /**
     * Synchronized because the timer thread and touch handling both read the playing state.
     */
    boolean isPlayingMessage(long idLog, int posX) {
    	synchronized (this) {
			return playingLogId == idLog && playingPos == posX; //正在播放相同消息
		}
    }
	/**
	 * Sends the input text without any filter check. Text containing "<o" or "/>" is refused,
	 * because buildMessageItem would parse it as an object tag. The input is cleared only after a
	 * successful send.
	 */
	void sendTextMessage()
	{
		String sBak = ViewUtil.getText(etMessage);
		if(!sBak.isEmpty())
		{
			if(sBak.contains("<o"))
			{
				oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u542b\u6709'%1'"), "<o"));
				return;//消息中不准再有消息标签
			}
			if(sBak.contains("/>"))
			{
				oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u542b\u6709'%1'"), "/>"));
				return;//消息中不准再有消息标签
			}
			if(!sendMessageData(0L, DataUtils.toBytes(sBak)))
				return;
			ViewUtil.setText(etMessage, "");
			lvMessages.setSelection(items.size() - 1);
		}
	}
    /**
     * Asks the client to resend a stored message. A returned id of 0 means nothing was sent.
     * Otherwise the new row is appended and shown.
     */
    public void resendMessage(long idLog) {
    	long idMsg = JNIOmClient.ResendFndMsg(idFnd, loginUserId, idLog, isCompany);
    	if(idMsg == 0L)
    		return;
    	msgSent = true;
    	addMessageById(idMsg);
    	lvMessages.setSelection(items.size() - 1);
    }
	/**
	 * Body of the AudioRecord recording thread: record raw PCM, wrap it as wav, enforce the
	 * one-second minimum, encode to spx and hand the bytes to the main thread. converting is reset
	 * on every exit, and the intermediate files are deleted on each path.
	 */
	void recordAndEncodeVoice()
	{
		if(recordStopped || recordCanceled)
			return;
		converting = true;
		if(!recordToFile(rawPath)) {	//录音
			converting = false;
			FileUtil.deleteFile(rawPath);
			stopRecording();
	    	postToast(LangUtil.translate("\u5f55\u5236\u8bed\u97f3\u5931\u8d25"));
			return;
		}
		if(recordCanceled) {
			converting = false;
			FileUtil.deleteFile(rawPath);
			return;
		}

		if(!convertRawToWav(rawPath, wavPath)) {	//转换wav格式
			converting = false;
			FileUtil.deleteFile(rawPath);
			FileUtil.deleteFile(wavPath);
			postToast(LangUtil.translate("\u4fdd\u5b58\u6587\u4ef6\u5931\u8d25"));
			return;
		}

		// Duration comes from recordToFile's byte count. For example, 12000 bytes is 0 seconds and
		// is rejected.
		if(recordSeconds < 1L)
		{
			converting = false;
			FileUtil.deleteFile(rawPath);
			FileUtil.deleteFile(wavPath);
			postToast(LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u5f55\u97f3\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e%1\u79d2", 1L), 1));
			return;
		}
		FileUtil.deleteFile(rawPath);
		//转码
		String strIn = wavPath;
        byte[] sPathInAnb = DataUtils.toBytes(strIn);
        int second = (int) recordSeconds;
        String outFile = oFun.newTempFile("spx");// 最终文件
        byte[] sPathOutAnb = DataUtils.toBytes(outFile);
        if(!JNIOCommon.SpeexEncodeFile(sPathInAnb, sPathOutAnb)) {
        	converting = false;
            FileUtil.deleteFile(strIn);
            FileUtil.deleteFile(outFile);
    		postToast(LangUtil.translate("\u8f6c\u6362wav\u4e3aspx\u5931\u8d25"));
            return;
        }
        byte[] buf = JNIOCommon.hreadfile(sPathOutAnb);
        FileUtil.deleteFile(strIn);
        FileUtil.deleteFile(outFile);
        if(buf == null || buf.length == 0)
        {
        	converting = false;
        	postToast(LangUtil.translate("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25"));
        	return;
        }
        converting = false;
        postVoiceData(buf, second);
	}
	/**
	 * Switches the input row between voice mode (hold button, keyboard hidden) and text mode. The
	 * keyboard is only opened when bFocus is true, which onCreate avoids at startup.
	 */
	void toggleInputMode(boolean bFocus)
	{
		if(voiceMode)	//语音
		{
			AppUtil.hideSoftInput(this, etMessage);
			etMessage.clearFocus();
			btnVoiceToggle.setBackgroundResource(oFun.isDarkTheme(this) ? R.drawable.ic_keyboard_dark : R.drawable.ic_keyboard);

			ViewUtil.setVisibility(etMessage, View.GONE);
			ViewUtil.setVisibility(btnSend, View.GONE);

			ViewUtil.setVisibility(btnHoldTalk, View.VISIBLE);
			ViewUtil.setText(btnHoldTalk, LangUtil.translate("\u6309\u4f4f\u8bf4\u8bdd"));
			return;
		}
		btnVoiceToggle.setBackgroundResource(oFun.isDarkTheme(this) ? R.drawable.ic_voice_dark : R.drawable.ic_voice);
		ViewUtil.setVisibility(etMessage, View.VISIBLE);
		ViewUtil.setVisibility(btnSend, View.VISIBLE);

        ViewUtil.setVisibility(btnHoldTalk, View.GONE);
    	if(bFocus)
    	{
    		etMessage.requestFocus();
    		AppUtil.showSoftInput(this, etMessage);
    	}
	}
	/**
	 * Runs on a worker thread for the file picker result. The size is checked twice against
	 * MAX_UNZIP_MSG_LEN: first the length on disk, then the bytes actually read. On success,
	 * scrolling is posted to the main thread, and addMessageById dismisses the progress.
	 */
	void sendFileMessage(String sFilePath, String sName)
	{
		if(sFilePath == null)
			return;
		byte[] sFilePathAnb = DataUtils.toBytes(sFilePath);
		byte[] sNameAnb = DataUtils.toBytes(sName);
		long fileLen = JNIOCommon.hgetfilelen64(sFilePathAnb);
		if(fileLen < 0L)
		{
			oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
			dismissProgress();
			return;
		}
		if(fileLen >= JNIODef.MAX_UNZIP_MSG_LEN())
		{
			String hint = LangUtil.fillPlaceholders(LangUtil.translate("\u4e0d\u80fd\u8d85\u8fc7%1"), JNIOCommon.hfmtbytes(JNIODef.MAX_UNZIP_MSG_LEN()));
			oFun.showToast(this, LangUtil.format("%s, %s", LangUtil.translate("\u6587\u4ef6\u592a\u5927"), hint));
			dismissProgress();
			return;
		}
		byte[] bb = JNIOCommon.hreadfile(sFilePathAnb);
		if(bb == null)
		{
			oFun.showToast(this, LangUtil.translate("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25"));
			dismissProgress();
			return;
		}
		if(bb.length == 0)
		{
			oFun.showToast(this, LangUtil.translate("\u6587\u4ef6\u5185\u5bb9\u4e3a\u7a7a"));
			dismissProgress();
			return;
		}
		if(bb.length >= JNIODef.MAX_UNZIP_MSG_LEN())
		{
			oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("\u4e0d\u80fd\u8d85\u8fc7%1"), JNIOCommon.hfmtbytes(JNIODef.MAX_UNZIP_MSG_LEN())));
			dismissProgress();
			return;
		}
		long idMsg = JNIOMapSrv.NewFndMsg();
		// The attachment is stored as entry type 23. A zero result means it was not added, so the
		// handle is freed and nothing is sent.
		if(JNIOMapSrv.AddFndMsg(idMsg, 23, bb) == 0)
		{
			JNIOMapSrv.FreeSrvMsg(idMsg, 1);
			return;
		}

		boolean bSend = sendMessageData(idMsg, JNIOCommon.FmtFileFndMsgTxt(1, sNameAnb));
		JNIOMapSrv.FreeSrvMsg(idMsg, 1);	//释放消息
		if(!bSend)
			return;
		ThreadUtil.runOnMain(()->lvMessages.setSelection(items.size() - 1));
	}
	/**
	 * Sends picture bytes as type 22 along with their pixel size, which buildMessageItem later
	 * uses for placeholders.
	 */
	void sendImageMessage(byte[] bImg, String sName, int wImg, int hImg)
	{
		if(bImg == null)
			return;
		if(bImg.length >= JNIODef.MAX_UNZIP_MSG_LEN())
		{
			String hint = LangUtil.fillPlaceholders(LangUtil.translate("\u4e0d\u80fd\u8d85\u8fc7%1"), JNIOCommon.hfmtbytes(JNIODef.MAX_UNZIP_MSG_LEN()));
			oFun.showToast(this, LangUtil.format("%s, %s", LangUtil.translate("\u6587\u4ef6\u592a\u5927"), hint));
			return;
		}

		long idMsg = JNIOMapSrv.NewFndMsg();
		if(JNIOMapSrv.AddFndMsg(idMsg, 22, bImg) == 0)
		{
			JNIOMapSrv.FreeSrvMsg(idMsg, 1);
			return;
		}
		boolean bSend = sendMessageData(idMsg, JNIOCommon.FmtImgFndMsgTxt(1, wImg, hImg, DataUtils.toBytes(sName)));
		JNIOMapSrv.FreeSrvMsg(idMsg, 1);	//释放消息
		if(!bSend)
			return;
		lvMessages.setSelection(items.size() - 1);
	}
	/**
	 * Lets worker threads show a toast. Before the handler exists, the message is dropped.
	 */
	void postToast(String sTxt)
	{
		Message msg = Message.obtain();
		msg.what = msgToast;
		msg.obj = sTxt;
		if(handler == null)
			return;
		handler.sendMessage(msg);
	}
	void postVoiceData(byte[] bb, int nSec)
	{
		Message msg = Message.obtain();
		msg.what = msgVoice;
		msg.obj = bb;
		msg.arg1 = nSec;
		if(handler == null)
			return;
		handler.sendMessage(msg);
	}
	/**
	 * Sends encoded voice as type 29 with a generated ".spx" name and the duration in seconds.
	 * Empty or oversized data is refused with a toast before any message handle is created.
	 */
	void sendVoiceMessage(byte[] bb, int nSec)
	{
		long len;
		if(bb != null)
			len = bb.length;
		else
			len = 0L;
		if(len <= 0L)
		{
			oFun.showToast(this, LangUtil.translate("\u5185\u5bb9\u4e3a\u7a7a"));
			return;
		}
		if(len >= JNIODef.MAX_UNZIP_MSG_LEN())
		{
			String hint = LangUtil.fillPlaceholders(LangUtil.translate("\u4e0d\u80fd\u8d85\u8fc7%1"), JNIOCommon.hfmtbytes(JNIODef.MAX_UNZIP_MSG_LEN()));
			oFun.showToast(this, LangUtil.format("%s, %s", LangUtil.translate("\u6d88\u606f\u5185\u5bb9\u592a\u5927"), hint));
			return;
		}
		byte[] sNameAnb = DataUtils.toBytes(LangUtil.format("%s.spx", JNIOCommon.FmtMapSaName(null, 3)));
		long idMsg = JNIOMapSrv.NewFndMsg();
		if(JNIOMapSrv.AddFndMsg(idMsg, 29, bb) == 0)
		{
			JNIOMapSrv.FreeSrvMsg(idMsg, 1);
			return;
		}
		boolean bSend = sendMessageData(idMsg, JNIOCommon.FmtSpxFndMsgTxt(1, sNameAnb, nSec));
		JNIOMapSrv.FreeSrvMsg(idMsg, 1);	//释放消息
		if(!bSend)
			return;
		lvMessages.setSelection(items.size() - 1);
	}
	/**
	 * Each timer is tested separately by identity, so either timer only runs its own update.
	 */
	@Override
	public void onTick(Timer2 timer)
	{
		if(timer == recordTimer)
		{
			updateRecordTimer();
		}
		if(timer == refreshTimer)
		{
			refreshList();
		}
	}
	/**
	 * Single send path for all content. idMsg 0 means text only. A broadcast (idFnd 0) sends to
	 * each fndItems entry and stops at the first negative result. Results: -2 is a generic error,
	 * -1 means the text is over MAX_FND_MSG_TXT, another negative value is the whole message size
	 * in bytes (-300000 reports 300000), and a positive value is the new log id. It returns true
	 * only for a positive result, and the row is appended on the main thread only for single
	 * chats.
	 */
	public boolean sendMessageData(long idMsg, byte[] bText)
    {
        if(idFnd < 0L)
        {
            oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
            dismissProgress();
            return false;
        }
        int len = DataUtils.textLength(bText);
        long l = 0L;
        if(idFnd == 0L)	//群发
        {
            for (sDataObject fnd : fndItems) {
            	l = JNIOmClient.SendFndMsg(fnd.lData, idMsg, bText, isCompany);
            	if(l < 0L)
            		break;
			}
        }
        else
            l = JNIOmClient.SendFndMsg(idFnd, idMsg, bText, isCompany);
		if(l == -2L)
        {
            oFun.showMessage(this, null, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
            dismissProgress();
        }
		else if(l == -1L)
        {
			oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u5f53\u524d\u6587\u672c\u5df2\u8fbe\u5230%1, \u5df2\u8d85\u51fa\u7cfb\u7edf\u9650\u5236\uff08%2)\uff0c\u8bf7\u51cf\u5c0f\u6587\u672c\u5185\u5bb9\u3002")
					, JNIOCommon.hfmtbytes(len), JNIOCommon.hfmtbytes(JNIODef.MAX_FND_MSG_TXT())));
            dismissProgress();
        }
        else if(l < 0L)
        {
            oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u5f53\u524d\u6d88\u606f\u5df2\u8fbe\u5230%1\uff0c\u5df2\u8d85\u51fa\u7cfb\u7edf\u9650\u5236\uff08%2)\uff0c\u8bf7\u51cf\u5c0f\u6d88\u606f\u5185\u5bb9\u3002")
            		, JNIOCommon.hfmtbytes(-l), JNIOCommon.hfmtbytes(JNIODef.MAX_FNDMSG_LEN())));
            dismissProgress();
        }
        else if(l > 0L)
        {
        	msgSent = true;
        	if(idFnd != 0L)
        	{
        		long idSent = l;
            	ThreadUtil.runOnMain(()->addMessageById(idSent));
        	}
        }
        return l > 0L;
    }
    /**
     * Resets the frame counter so each new clip starts its animation on the first frame.
     */
    void setPlayingState(long idLog, int pos) {
    	synchronized (this) {
    		playingLogId = idLog;
    		playingPos = pos;
    		playFrame = 0;
		}
    }
    /**
     * Builds the configuration menu from parallel name and flag lists, so a tap is looked up by
     * flag, not by position. When GEE is not allowed, its entry is missing and later entries shift
     * up one place. Most flags open a selection screen whose result code has its own send branch
     * in onActivityResult.
     */
    public void showConfigMenu()
    {
    	boolean bGeeAllow = JNIOmClient.IsGeeAllow(false);
    	String sCaption = LangUtil.translate("\u914d\u7f6e");
    	ArrayList<String> arrName = new ArrayList<>();
    	ArrayList<Integer> arrFlag = new ArrayList<>();

		arrName.add(LangUtil.translate("\u5907\u6ce8\u6a21\u677f"));
		arrFlag.add(1);
		arrName.add(LangUtil.translate("\u81ea\u5b9a\u4e49\u5730\u56fe"));
		arrFlag.add(2);
		arrName.add(LangUtil.translateWithArg("\u590d\u6570", "\u5173\u8054\u70b9"));
		arrFlag.add(3);
		arrName.add(LangUtil.translateWithArg("\u590d\u6570", "\u5173\u8054\u70b9\u65b9\u6848"));
		arrFlag.add(4);
		arrName.add(LangUtil.translate("\u6a2a\u8f74\u58a8\u5361\u6258\u6295\u5f71\u5750\u6807"));
		arrFlag.add(5);
		arrName.add(LangUtil.translateWithArg("\u590d\u6570", LangUtil.translate("\u81ea\u5b9a\u4e49\u56fe\u6848[\u56fe\u7247]")));
		arrFlag.add(6);
		arrName.add(LangUtil.translateWithArg("\u590d\u6570", LangUtil.translate("\u81ea\u5b9a\u4e49\u56fe\u6848[CAD]")));
		arrFlag.add(7);
		arrName.add(LangUtil.translate("\u7f51\u9875\u63d2\u4ef6"));
		arrFlag.add(8);
        if(bGeeAllow)
        {
        	arrName.add(LangUtil.translate("GEE\u534f\u8bae\u670d\u52a1"));
    		arrFlag.add(9);
        }
    	arrName.add(LangUtil.translate("\u8f68\u8ff9\u6269\u5c55\u5c5e\u6027"));
		arrFlag.add(10);
    	String[] sNameArr = arrName.toArray(new String[0]);
    	Integer[] iflag = arrFlag.toArray(new Integer[0]);

    	oFun.showListDialog(this, sCaption, sNameArr, (dlg, nIndex) ->
		{
			if(nIndex < 0 || nIndex >= iflag.length)
				return;
			int iTp = iflag[nIndex];
			if(iTp == 1)
			{
				Bundle bd = new Bundle();
            	bd.putInt("iSelectTemp", 2);
            	ViewUtil.startActivityForResult(this, CommentTempMgrActivity.class, 21107, bd);
			}
			else if(iTp == 2)
			{
				oFun.runWithStorage(this, ()->{
					Bundle bd = new Bundle();
					bd.putInt("iSltType", 2);
					ViewUtil.startActivityForResult(this, CusMapMgrActivity.class, 21108, bd);
            	});
			}
			else if(iTp == 3)
			{
				Bundle bd = new Bundle();
    			bd.putInt("iSltType", 3);
            	ViewUtil.startActivityForResult(this, RelatePointMgrActivity.class, 21109, bd);
			}
			else if(iTp == 4)
			{
				Bundle bd = new Bundle();
            	bd.putInt("iSltType", 2);
            	ViewUtil.startActivityForResult(this, RelateProjMgrActivity.class, 21110, bd);
			}
			else if(iTp == 5)
			{
				Bundle bd = new Bundle();
    			bd.putInt("iSltType", 2);
				ViewUtil.startActivityForResult(this, MerCoordMgrActivity.class, 21111, bd);
			}
			else if(iTp == 6)
			{
				Bundle bd = new Bundle();
    			bd.putInt("iSltType", 2);
    			bd.putBoolean("bCadPattern", false);
            	ViewUtil.startActivityForResult(this, FillPatMgrActivity.class, 21112, bd);
			}
			else if(iTp == 7)
			{
				Bundle bd = new Bundle();
    			bd.putInt("iSltType", 2);
    			bd.putBoolean("bCadPattern", true);
            	ViewUtil.startActivityForResult(this, FillPatMgrActivity.class, 21112, bd);
			}
			else if(iTp == 8)
			{
				Bundle bd = new Bundle();
    			bd.putBoolean("bDirPatten", true);
            	ViewUtil.startActivityForResult(this, FileSelectActivity.class, 101, bd);
			}
			else if(iTp == 9)
			{
				shareGeeConfig();
			}
			else if(iTp == 10)
			{
				shareTrackAdvAttr();
			}
		});
    }
	void setRecordIcon(int iLvl)
	{
		int iId = getVolumeIconRes(iLvl);
		ivVolume.setImageResource(iId);
	}
    /**
     * Fetches only the messages newer than lastLogTm and lastLogId for a real chat (idFnd > 0) and
     * appends them. For groups it also grows loadCount by the number fetched, so a later full
     * reload still includes them. The friend list is refreshed first so its unread display
     * updates.
     */
    public void reloadMessages() {
        if(idFnd > 0L)
        {
        	FndListTabActivity fndListAct = ActivityHolder.fndListTabActivity;
        	if (fndListAct != null)
        		fndListAct.refreshMsgList();

        	int [] nCount = new int[1];
        	long idMsgList = JNIOMapSrv.DbGetSrvMsgNew(idFnd, lastLogTm, 0, lastLogId, 0L, 0, nCount, isCompany);
        	if(nCount[0] > 0)
        	{
        		for(int i = 0; i < nCount[0]; i++) {
        			RichTextBuilder item = buildMessageItem(JNIOMapSrv.GetSubSrvMsg(idMsgList, i));
        			if(item != null)
        				items.add(item);
        		}
        		if(JNIODef.IS_QUN_ID(idFnd))
        			loadCount += nCount[0];
        		updateLastLog(idMsgList, nCount[0]);
        		JNIOMapSrv.FreeSrvMsg(idMsgList, nCount[0]);
        		adapter.notifyDataSetChanged();
        		lvMessages.setSelection(items.size() - 1);
        	}
        }
    }
    /**
     * Reads the chat target from the launch extras. With no extras, the activity finishes and
     * onCreate stops early.
     */
    boolean readIntentData()
    {
    	Bundle bd = getIntent().getExtras();
    	if (bd == null) {
            LogUtil.error(this, "InitBundleData bundle == null");
            finish();
    		return false;
    	}
    	idFnd = bd.getLong("lValud_idFnd");
    	isHistory = bd.getBoolean("bHistory");
    	isCompany = bd.getBoolean("bCompany");
		userName = bd.getString("strUserName");
    	fndItems = DataUtils.castTo(OvSerializableArray.gettSerializableArray(bd, "saFndItem"), sDataObject[].class);
    	return true;
    }

    /**
     * Handles every returned result. A pending custom map selection is started first, and shared
     * results handled by ViewUtil end processing. Camera and album codes are handled whatever the
     * result code, and request 4 likewise. All other requests need RESULT_OK (-1) and a non-null
     * result bundle. index gives the configuration sends numbering from 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Bundle bd = ViewUtil.getResultBundle(resultCode, data);
    	int index = 0;
    	if(Globals.pendingCusMapSel)
    	{
    		ViewUtil.startActivityTop(this, CusMapSelActivity.class, null);
    		Globals.pendingCusMapSel = false;
    	}
    	if (ViewUtil.handleCommonResult(this, requestCode, resultCode, data) >= 0)
    		return;
		if(requestCode == 21004 || requestCode == 21003) // 从相册或相机返回的数据
		{
			// A cancelled pick resets the shared picker state so the next pick starts fresh.
			if (resultCode != -1) {
				AppSettings.lastPickTime = System.currentTimeMillis();
				AppSettings.cameraResult = null;
				return;
			}
			byte[] bImg;
			String fileName;
			String sPath;
			if(requestCode == 21004)
			{
				if(bd == null)
					return;
				sPath = bd.getString("sImagePath");
				bImg = JNIOCommon.hreadfile(DataUtils.toBytes(sPath));
				fileName = oFun.getFileName(sPath);
			}
			else
			{
				AppSettings.lastPickTime = System.currentTimeMillis();
				String[] outPutPath = new String[1];
        		int[] dwLen = new int[1];
        		bImg = oFun.readPickedImage(this, requestCode, resultCode, data, null, outPutPath, aldadorMapActivity.imgMaxSize, dwLen, true);

        		// A fallback path keeps the file name and extension checks working when the picker
        		// did not report one.
        		if(outPutPath[0] == null)
        			outPutPath[0] = "/aaa.jpg";
        		sPath = outPutPath[0];
        		fileName = oFun.getFileName(sPath);
        		// HEIC pictures are sent as plain files instead of images.
        		if("heic".equals(LangUtil.toLower(JNIOCommon.GetPathNameExt(fileName)))) //不支持的图片格式，直接作为文件发
        		{
        			sendFileMessage(outPutPath[0], fileName);
        			return;
        		}
			}
			// inJustDecodeBounds reads only the pixel size from the file, without decoding the
			// picture.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, opts);

    		sendImageMessage(bImg, fileName, opts.outWidth, opts.outHeight);
    		return;
		}
		if(requestCode == 4)
		{
			// After the group or team info screen closes, the title is refreshed. If the group can
			// no longer be read while logged in, the chat is marked unusable (-100).
			if (JNIODef.IS_QUN_ID(idFnd) || JNIODef.IS_TEAM_ID(idFnd)) {
				VcUserQunDetail detail = JNIOmClient.GetQunDetail(isCompany, true, idFnd);
				if(detail != null && detail.uqi != null)
				{
					userName = DataUtils.toStr(detail.uqi.strName);
				}
				else if(JNIOmClient.IsLogin())
				{
					boolean bTeam = JNIODef.IS_TEAM_ID(idFnd);
					idFnd = -100L;
					oFun.showToast(this, LangUtil.translate(bTeam ? "\u65e0\u6548\u7684\u961f\u4f0d" : "\u65e0\u6548\u7684\u7fa4"));
					return;
				}
				ViewUtil.setText(tvTitle, userName);
				return;
			}
		}
    	else if (resultCode == -1) //RESULT_OK
        {
    		if(requestCode == REQ_HISTORY)
        	{
    			loadRecentMessages(false);
    			return;
        	}
    		// The request codes below all read their data from the result bundle, so they need
    		// both the intent and the bundle.
    		if (data != null && bd != null) {
    			if (requestCode == 21101) //文件选择
                {
    				String fileName = bd.getString("strName");
    				String filePath = bd.getString("strPath");

    				showProgress(LangUtil.translate("\u6b63\u5728\u8bfb\u53d6\u6587\u4ef6"));
    				ThreadUtil.runOnThread(()->sendFileMessage(filePath, fileName));
    				return;
                }
    			else if (requestCode == 21104) //收藏夹
                {
    				// The selection comes back through static fields, not through the bundle.
    				// sendMapObjects and onDestroy clear them.
    				int[] idArray = MapObjSelActivity.selectedIds;
    				int[] idTree = MapObjSelActivity.resultIds;

                  	if(idArray != null && idArray.length != 0)
                   	{
                		showProgress(LangUtil.translate("\u6b63\u5728\u53d1\u9001"));
            			attaSize = 0L;
                		// The related attachments and models are counted on a worker thread. With
                		// none, the objects are sent with attachments enabled. Otherwise a
                		// three-way choice is posted: send with related data (refused above the
                		// attachment size limit), send without it, or cancel.
                		ThreadUtil.runOnThread(()->{
                			errText = null;
                			int[] idOvtem = new int[1];
                    		VcAttaSetInfo info = new VcAttaSetInfo();
                    		JNIOCommon.GetMapObjListRelateObj(idArray, new boolean[1], idOvtem, info);
                    		if(info.nTotalAttaCnt <= 0 && info.nTotalModelCnt <= 0) {
                    			sendMapObjects(idArray, idTree, true);
                    			return;
                    		}
                			String sHint1 = LangUtil.translate("\u5bf9\u8c61\u5173\u8054");
                			if(info.nTotalAttaCnt > 0) {
                				sHint1 += LangUtil.format("\n%s", LangUtil.translate("\u9644\u4ef6"));
                				if(info.nExistAttaCnt > 0)
                				{
                					attaSize += info.nExistAttaSize;
                					sHint1 += LangUtil.format("\n %s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u672c\u5730\u9644\u4ef6: %1\u4e2a/%2", info.nExistAttaCnt), info.nExistAttaCnt, JNIOCommon.hfmtbytes(info.nExistAttaSize)));
                				}
                				if(info.nMissAttaCnt > 0) {
                					sHint1 += LangUtil.format("\n %s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u4e91\u7aef[\u6216\u4e22\u5931]\u9644\u4ef6: %1\u4e2a", info.nMissAttaCnt), info.nMissAttaCnt));
                				}
                			}
                			if(info.nTotalModelCnt > 0) {
                				sHint1 += LangUtil.format("\n%s", LangUtil.translate("\u6a21\u578b"));
                				if(info.nExistModelCnt > 0){
                					attaSize += info.nExistModelSize;
                					sHint1 += LangUtil.format("\n %s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u672c\u5730\u6a21\u578b: %1\u4e2a/%2", info.nExistModelCnt), info.nExistModelCnt, JNIOCommon.hfmtbytes(info.nExistModelSize)));
                				}
                				if(info.nMissModelCnt > 0) {
                					sHint1 += LangUtil.format("\n %s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u4e22\u5931\u6a21\u578b: %1\u4e2a", info.nMissModelCnt), info.nMissModelCnt));
                				}
                			}
                			String sHint = sHint1 + LangUtil.format("\n\n%s", LangUtil.translate("\u662f\u5426\u8981\u4e00\u8d77\u53d1\u9001\uff1f"));

                			DialogInterface.OnClickListener sendRltListener = (dialog_1, whichButton) -> {
                				if(attaSize > JNIODef.MAX_SEND_ATTA_BYTE_SIZE){
									oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u4e0d\u652f\u6301\u53d1\u9001\u8d85\u8fc7%1\u5927\u5c0f\u7684\u9644\u4ef6"), JNIOCommon.hfmtbytes(JNIODef.MAX_SEND_ATTA_BYTE_SIZE)));
									dismissProgress();
									return;
                    			}
                				sendMapObjects(idArray, idTree, true);
                			};
                			DialogInterface.OnClickListener canelSendListener = (dialog_1, whichButton) -> sendMapObjects(idArray, idTree, false);
                			DialogInterface.OnClickListener cancelListener = (dialog_1, whichButton) -> dismissProgress();
                			ThreadUtil.runOnMain(()->
                    			oFun.showChoice3(this, LangUtil.translate("\u6e29\u99a8\u63d0\u793a"), sHint
			                            , sendRltListener, LangUtil.translate("\u53d1\u9001\u5173\u8054")
			                            , canelSendListener, LangUtil.translate("\u4e0d\u53d1\u9001\u5173\u8054")
			                            , cancelListener, LangUtil.translate("\u53d6\u6d88\u53d1\u9001")));
                		});
                		return;
                   	}
                }
    			else if(requestCode == 21107)	//备注模板
    			{
        			// Each selected template becomes a native object of type 43 and gets the next
        			// number. Its native copy is freed as soon as its text line is written.
        			ArrayList<String> sTmpList = bd.getStringArrayList("saTempNameList");
        			if(sTmpList != null && !sTmpList.isEmpty())
        			{
        				long idMsg = JNIOMapSrv.NewFndMsg();
        				StringBuilder sBuf = new StringBuilder();
        				for(String sTmpName : sTmpList)
        				{
        					VcCommentTemplate tPl = JNIOMapSrv.DbGetCommentTemplateData(sTmpName);
        					if(tPl == null)
        						continue;

        					long idTpl = JNIOCommon.NewCommentTemplateP(tPl);
        					JNIOmShare.AddFndMsgSignObj(idMsg, idTpl, 43);
        					index++;
        					sBuf.append(JNIOCommon.FmtObjBufMsgTxt(idTpl, 43, index));
        					JNIOmShare.FreeCommentTemplate(idTpl, 1, true);
        				}
        				boolean bSend = sendMessageData(idMsg, DataUtils.toBytes(sBuf.toString()));
        				JNIOmShare.FreeSrvMsg(idMsg, 1, true);
        				if(bSend)
        					lvMessages.setSelection(items.size() - 1);
        			}
    			}
        		else if(requestCode == 21108)	//自定义地图
        		{
        			// Custom maps are added from their existing native config objects, which are
        			// not freed here.
        			ArrayList<Integer> idMapList = bd.getIntegerArrayList("IntArrayListIdMap");
        			if(idMapList != null && !idMapList.isEmpty())
        			{
        				long idMsg = JNIOMapSrv.NewFndMsg();
        				StringBuilder sBuf = new StringBuilder();
        				for(Integer idMap : idMapList)
        				{
        					VcCustomMap tPl = JNIOMapSrv.GetCustomMapCfg(idMap);
        					if(tPl == null)
        						continue;

        					JNIOmShare.AddFndMsgSignObj(idMsg, tPl.lpThis, 37);
        					long idTpl = tPl.lpThis;
        					index++;
        					sBuf.append(JNIOCommon.FmtObjBufMsgTxt(idTpl, 37, index));
        				}
        				boolean bSend = sendMessageData(idMsg, DataUtils.toBytes(sBuf.toString()));
        				JNIOmShare.FreeSrvMsg(idMsg, 1, true);
        				if(bSend)
        					lvMessages.setSelection(items.size() - 1);
        			}
    			}
    			else if (requestCode == 21109) //关联点
                {
    				// Related points, related projects and Mercator settings follow the same
    				// pattern, with types 36, 42 and 35. Each entry is copied into a new native
    				// object, added and numbered, and that object is freed right after.
    				VcCadCoordAdj []tArr = DataUtils.castTo(OvSerializableArray.gettSerializableArray(bd, "oarrOvRelSel"), VcCadCoordAdj[].class);
             		if(tArr != null && tArr.length > 0)
             		{
             			long idMsg = JNIOMapSrv.NewFndMsg();
    	        		StringBuilder sBuf = new StringBuilder();
             			for(VcCadCoordAdj vrp : tArr)
             			{
             				long lpStp = JNIOCommon.NewOvRelatePtP(vrp);
             				JNIOmShare.AddFndMsgSignObj(idMsg, lpStp, 36);
             				index++;
             				sBuf.append(JNIOCommon.FmtObjBufMsgTxt(lpStp, 36, index));
             				JNIOmShare.FreeMapObjItem(lpStp, 36, 1);
             			}

             			boolean bSend = sendMessageData(idMsg, DataUtils.toBytes(sBuf.toString()));
             			JNIOmShare.FreeSrvMsg(idMsg, 1, true);
             			if(bSend)
             				lvMessages.setSelection(items.size() - 1);
             		}
                }
                else if (requestCode == 21110) //关联方案
                {
                	VcOvRelateProj[] tArr = DataUtils.castTo(OvSerializableArray.gettSerializableArray(bd, "ovProjSel"), VcOvRelateProj[].class);
             		if(tArr != null && tArr.length > 0)
             		{
             			long idMsg = JNIOMapSrv.NewFndMsg();
    	        		StringBuilder sBuf = new StringBuilder();
             			for(VcOvRelateProj vrp : tArr)
             			{
             				long lpStp = JNIOCommon.NewOvRelateProjP(vrp);
             				JNIOmShare.AddFndMsgSignObj(idMsg, lpStp, 42);
             				index++;
             				sBuf.append(JNIOCommon.FmtObjBufMsgTxt(lpStp, 42, index));
             				JNIOmShare.FreeMapObjItem(lpStp, 42, 1);
             			}

             			boolean bSend = sendMessageData(idMsg, DataUtils.toBytes(sBuf.toString()));
             			JNIOmShare.FreeSrvMsg(idMsg, 1, true);
             			if(bSend)
             				lvMessages.setSelection(items.size() - 1);
             		}
                }
                else if (requestCode == 21111) //墨卡托扩展属性
                {
                    VcMercatorArgvExt []tArr = DataUtils.castTo(OvSerializableArray.gettSerializableArray(bd, "oListMerExtSel"), VcMercatorArgvExt[].class);
             		if(tArr != null && tArr.length > 0)
             		{
             			long idMsg = JNIOMapSrv.NewFndMsg();
    	        		StringBuilder sBuf = new StringBuilder();
             			for(VcMercatorArgvExt vrp : tArr)
             			{
             				long lpStp = JNIOCommon.NewMercatorArgvExtP(vrp);
             				JNIOmShare.AddFndMsgSignObj(idMsg, lpStp, 35);
             				index++;
             				sBuf.append(JNIOCommon.FmtObjBufMsgTxt(lpStp, 35, index));
             				JNIOmShare.FreeMapObjItem(lpStp, 35, 1);
             			}

             			boolean bSend = sendMessageData(idMsg, DataUtils.toBytes(sBuf.toString()));
             			JNIOmShare.FreeSrvMsg(idMsg, 1, true);
             			if(bSend)
             				lvMessages.setSelection(items.size() - 1);
             		}
                }
                else if (requestCode == 21112) //填充图案
                {
                	ArrayList<Integer> idArr = bd.getIntegerArrayList("IntArrayListIdPat");
                	if(idArr != null && !idArr.isEmpty())
                	{
                		// The pattern kind follows the bundle flag: CAD patterns are type 45 and
                		// picture patterns 44. Each entry is numbered with index + 1 before index
                		// is incremented, so numbering starts at 1.
                		int type = bd.getBoolean("bCadPattern") ? 45 : 44;
                		long idMsg = JNIOMapSrv.NewFndMsg();
                		StringBuilder sBuf = new StringBuilder();
                		for(Integer idPatObj : idArr)
                		{
                			int idPat = idPatObj;
                			if(type == 45)
                			{
                				VcShapeFillCadPattern tPl = JNIOMapSrvFunc.FindShapeFillCadPatternById(idPat, null);
                				if(tPl == null)
                					continue;
                				JNIOmShare.AddFndMsgSignObj(idMsg, tPl.lpThis, type);
                				sBuf.append(JNIOCommon.FmtObjBufMsgTxt(tPl.lpThis, type, index + 1));
                			}
                			else
                			{
                				VcShapeFillInfo tPl = JNIOMapSrv.FindShapeFillPatternInfo(idPat);
                				if(tPl == null)
                					continue;
                				JNIOmShare.AddFndMsgSignObj(idMsg, tPl.lpThis, type);
                				sBuf.append(JNIOCommon.FmtObjBufMsgTxt(tPl.lpThis, type, index + 1));
                			}
                			index++;
                		}

                		boolean bSend = sendMessageData(idMsg, DataUtils.toBytes(sBuf.toString()));
                		JNIOmShare.FreeSrvMsg(idMsg, 1, true);
                		if(bSend)
                			lvMessages.setSelection(items.size() - 1);
                	}
                }
                else if(requestCode == 2)	//录音
                {
                    // A clip recorded by the separate recorder screen is converted from wav to
                    // spx. The wav is deleted whether conversion works or not, and the clip is
                    // sent with the reported seconds.
                    String path = bd.getString("strPath");
                    int iSec = bd.getInt("iSec");
            		byte[] buf = SignAttachMgrActivity.convertWavToSpx(this, path, null);
            		FileUtil.deleteFile(path);
        			if(buf != null)
        			{
        				sendVoiceMessage(buf, iSec);
        				return;
        			}
                }
                else if (requestCode == 3)	//转发给群或多个好友
                {
                	// Forwarding resends the message to each chosen user on a worker thread. Only
                	// a copy sent to the current chat is added to this list.
                	long idLog = bd.getLong("idLog");
                	long []idArray = bd.getLongArray("idUsers");
                	if(idLog != 0L && idArray != null)
                	{
                		showProgress(LangUtil.translate("\u6b63\u5728\u8bfb\u53d6\u6587\u4ef6"));
                		ThreadUtil.runOnThread(()->{
                			for(long idUser : idArray)
                			{
                				long lResend = JNIOmClient.ResendFndMsg(idUser, loginUserId, idLog, isCompany);
                				if(lResend >= 0L && idUser == idFnd)	//需要更新
                					ThreadUtil.runOnMain(()->addMessageById(lResend));
                			}
                			dismissProgress();
                		});
                		return;
                	}
                }
                else if(requestCode == 10002)
                {
                	// The chosen group and the original message reference come back here from
                	// showObjectMenu's favourites choice. Group 0 means nothing was chosen.
                	Bundle bdIn = bd.getBundle("oBundleData");
                	int idGroupSel = bd.getInt("idGroupSel");
                	if(bdIn != null && idGroupSel != 0)
                	{
                		long idLog = bdIn.getLong("lLongData");
                		int idObj = bdIn.getInt("iIntData");
                		if(idLog != 0L)
                		{
                			loadMsgObjects(this, idLog, idObj, idGroupSel, isCompany, JNIODef.IS_QUN_ID(idFnd), null);
                			return;
                		}
                	}
                }
                else if(requestCode == 101)	//网页插件
                {
                	//检测插件合法性
    				byte[] sPathAnb = DataUtils.toBytes(bd.getString("strPath"));
    				// The chosen directory is checked as a web plugin. A negative code stops the
    				// send, and -111 gets its own message that names plugin.html.
    				int[] iRet = new int[1];
    				VcWebPlugin webPlugin = JNIOCommon.GetWebPluginFromDir(sPathAnb, iRet);
    				int iErr = iRet[0];
    				if(iErr < 0) {
    					if(iErr == -111)
    		    		{
    		    			oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("\u6307\u5b9a\u7684\u76ee\u5f55\u4e0d\u5b58\u5728[%1]\u63d2\u4ef6\u6587\u4ef6"), "plugin.html"));
    		    			return;
    		    		}
    					oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
    					return;
    				}

        			long idMsg = JNIOMapSrv.NewFndMsg();
            		JNIOmShare.AddFndMsgSignObj(idMsg, webPlugin.lpThis, 50);
        			boolean bSend = sendMessageData(idMsg, DataUtils.toBytes("" + JNIOCommon.FmtObjBufMsgTxt(webPlugin.lpThis, 50, 1)));
        			JNIOmShare.FreeSrvMsg(idMsg, 1, true);
        			if(bSend)
        			{
        				lvMessages.setSelection(items.size() - 1);
        				return;
        			}
                }
                else if (requestCode == 5)
                {
                	// The member management screen can ask this chat to close, for example after
                	// the user left the group.
                	if(bd.getBoolean("bClose", false))
                	{
                		finish();
                		return;
                	}
                }
                else if (requestCode == 21114)	//消息搜索
                {
                	// The search result is placed by its 1-based position in the store. For
                	// example, position 45 is page (45 - 1) / 20 = 2 and row 44 % 20 = 4. The
                	// selection is posted so it applies after showPage redraws the list.
                	long idMsg = bd.getLong("lValud_idMsg", 0L);
                	if(idMsg != 0L)
                	{
                		int iPos = JNIOMapSrv.DbLocateSrvMsg(idMsg, idFnd, 0L, 0L, 0, 0, isCompany);
                		if(iPos > 0)
                		{
                			int iPage = (iPos - 1) / 20;
                			if(iPage != curPage)
                			{
                				curPage = iPage;
                				showPage();
                			}
                			int iSel = Math.max(0, (iPos - 1) % 20);
                			lvMessages.post(()->lvMessages.setSelection(iSel));
                			return;
                		}
                	}
                }
            }
        }
    }
	@Override
	public void onClick(View v)
	{
		// Any click stops voice playback first.
		stopPlayback(true);
		// An unusable chat ignores all clicks. A muted user can't use the send, attach or voice
		// toggle buttons.
		if(idFnd == -100L	//异常退出
				|| ((v == btnSend || v == btnAttach || v == btnVoiceToggle) && oFun.isMuted(this)))	//判断当前用户是否被禁言
			return;
		if(v == btnSend) { //文本发送
			if(checkQunLimit())
			{
				// Company chats send at once. Other chats first send the text to the word filter,
				// and the result in onResult (652) calls sendTextMessage, which reads the input
				// again at that moment.
				if(isCompany) {
					sendTextMessage();
					return;
				}
				String sBak = ViewUtil.getText(etMessage);
				if(!sBak.isEmpty())
				{
					//敏感词检测, 结果在 onResult 中处理
					JNIOmClient.SendWordFilterCheck(DataUtils.toBytes(oFun.prepareFilterText(sBak)));
				}
			}
		}
		else if(v == btnAttach) {
			if(checkQunLimit())
				showSendObjectMenu();
		}
		else if(v == btnMenu) {
			// In a live chat the menu button opens the friend, team or group menu. In history mode
			// it offers to clear the log instead.
			if(!isHistory)
			{
				if(!JNIODef.IS_QUN_ID(idFnd) && !JNIODef.IS_TEAM_ID(idFnd))
					showFriendMenu();
				else if(JNIODef.IS_TEAM_ID(idFnd))
					showTeamMenu();
				else
					showQunMenu();
				return;
			}

			if(!oFun.isMuted(this)) {
				oFun.showConfirm(this, null, LangUtil.translate("\u60a8\u786e\u5b9a\u8981\u6e05\u7a7a\u6d88\u606f\u5417\uff1f"), (dialog, which) -> clearChatLog());
			}
		}
		else if(v == btnFirstPage || v == btnPrevPage || v == btnNextPage || v == btnLastPage) {
			// Page targets are clamped to 0..pageCount-1, and the page reloads only when the
			// target changes. For example, with 5 pages on page 4, "next" gives 5, which is
			// clamped to 4, so nothing is reloaded.
			int plt;
			if(v == btnFirstPage)
				plt = 0;
			else if(v == btnPrevPage)
				plt = curPage - 1;
			else if(v == btnNextPage)
				plt = curPage + 1;
			else
				plt = pageCount - 1;

			plt = (plt >= 0 ? plt : 0);
			plt = (plt > pageCount - 1 ? pageCount - 1 : plt);
			if(plt != curPage)
			{
				curPage = plt;
				showPage();
			}
		}
    	else if(v == btnVoiceToggle) {//文本和语音切换
    		// voiceMode flips before the group limit check, but the input row changes only when
    		// the check passes.
    		voiceMode = !voiceMode;
    		if (checkQunLimit())
    			toggleInputMode(true);
    	}
    	else if(v == btnSearch)
        {
    		Bundle bd = new Bundle();
    		bd.putLong("lValud_idFnd", idFnd);
    		bd.putBoolean("bCompany", isCompany);
    		ViewUtil.startActivityForResult(this, MsgSrhActivity.class, 21114, bd);
        }
	}
	/**
	 * Only the current player is stopped, so a player that was already replaced cannot clear the
	 * new clip's state.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer) {
        	stopPlayback(true);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
		// The row position indexes items directly. Forward (51) asks for confirmation when the
		// attachment data is missing, and copy (52) copies the row's plain text built without a
		// listener.
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            LogUtil.debug(this, "onContextItemSelected, pos:" + pos);
            int iCtl = item.getItemId();
            RichTextBuilder msgItem = items.get(pos);
            if(iCtl == 51)	//转发
        	{
        		if(oFun.isMuted(this))
					return true;
        		if(!msgItem.extDataOk)
            	{
	            	oFun.showConfirm(this, null, LangUtil.translate("\u9644\u4ef6\u4e0d\u5b58\u5728\uff0c\u662f\u5426\u7ee7\u7eed\u8f6c\u53d1\uff1f")
			            		, (dlg, nWhich) -> forwardMessage(msgItem.idLog));
            		return true;
            	}
        		forwardMessage(msgItem.idLog);
        		return true;
        	}
        	if(iCtl == 52)	//复制
        	{
        		oFun.copyText(this, msgItem.buildText(null).toString(), LangUtil.translate("\u64cd\u4f5c\u6210\u529f"));
        		return true;
        	}
        }
        return false;
    }
    @Override
    public void onContextMenuClosed(Menu menu) {
    	contextMenuShown = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Without intent data the activity is already finishing, so the rest of setup is skipped.
    	if(!readIntentData())
    		return;
    	Globals.chatOpenFlag = 0;
    	setContentView(R.layout.chat);
    	toolbar = (StatusBarToolbar) findViewById(R.id.toolbar);
    	tvTitle = (TextView) findViewById(R.id.tv_title);
    	btnMenu = (TextView) findViewById(R.id.btn_menu);
    	tvRecordMask = (TextView) findViewById(R.id.tv_record_mask);
        lvMessages = (ListView) findViewById(R.id.lv_messages);
        layoutInput = (RelativeLayout) findViewById(R.id.layout_input);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnAttach = (Button) findViewById(R.id.btn_attach);
        etMessage = (EditText) findViewById(R.id.et_message);
        btnVoiceToggle = (Button) findViewById(R.id.btn_voice_toggle);
        btnHoldTalk = (TouchButton) findViewById(R.id.btn_hold_talk);
        layoutRecording = (LinearLayout) findViewById(R.id.layout_recording);
        ivVolume = (ImageView) findViewById(R.id.iv_volume);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        tvRecordHint = (TextView) findViewById(R.id.tv_record_hint);
        tvRecordHint2 = (TextView) findViewById(R.id.tv_record_hint2);
        layoutPager = (LinearLayout) findViewById(R.id.layout_pager);

        btnFirstPage = (Button) findViewById(R.id.btn_first_page);
        btnPrevPage = (Button) findViewById(R.id.btn_prev_page);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnNextPage = (Button) findViewById(R.id.btn_next_page);
        btnLastPage = (Button) findViewById(R.id.btn_last_page);
        initHintTexts();
        ViewUtil.setVisibility(layoutRecording, View.GONE);
        // The handler must exist before any recording can start, because recording results come
        // back through it.
        initHandler();
        btnMenu.setBackgroundResource(oFun.isDarkTheme(this) ? R.drawable.ic_menu_dark : R.drawable.ic_menu);
        btnMenu.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
      	etMessage.setOnEditorActionListener(this);
    	btnSend.setOnClickListener(this);
    	btnAttach.setOnClickListener(this);
    	btnVoiceToggle.setOnClickListener(this);
    	btnFirstPage.setOnClickListener(this);
    	btnPrevPage.setOnClickListener(this);
    	btnSearch.setOnClickListener(this);
    	btnNextPage.setOnClickListener(this);
    	btnLastPage.setOnClickListener(this);

        // The adapter shares the items list, so changes to items show after notifyDataSetChanged.
        adapter = new MessageAdapter(this, items, this);
        lvMessages.setAdapter(adapter);

        toolbar.setNavigationOnClickListener((view) -> finish());
        toggleInputMode(false);

        long id = idFnd;
        // A zero id is only valid as a company broadcast with recipients. That case shows the
        // recipient list as a single row and skips the pager and callbacks. Any other zero-id
        // start marks the chat unusable.
        if(id == 0L)
        {
        	if(fndItems != null && fndItems.length != 0 && isCompany)	//群发
        	{
        		ViewUtil.setVisibility(btnMenu, View.GONE);
    			ViewUtil.setText(tvTitle, LangUtil.translate("\u7fa4\u53d1"));
    			StringBuilder info = new StringBuilder();
    			for(sDataObject fnd : fndItems)
    			{
    				info.append(LangUtil.format("%s(%d)\n", fnd.sData, Long.valueOf(fnd.lData)));
    			}

    			RichTextBuilder rd = new RichTextBuilder(this, "");
                rd.addTextItem(info.toString());
                items.add(rd);

        		ViewUtil.setVisibility(layoutPager, View.GONE);
        		initTouchButton();
        		AppUtil.setAdjustResize(this);
        		refreshTimer.start(500L, 500L);
        		return;
        	}
        	idFnd = -100L;
			oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
			return;
        }

        boolean bQun = JNIODef.IS_QUN_ID(id);
       	// Groups load 50 messages per step, and everything else 20.
       	loadStep = bQun ? 50 : 20;

    	if (idFnd == SpecialIds.SUPER_ADMIN_ID) {//超管
    		userName = LangUtil.translate("\u8d85\u7ea7\u7ba1\u7406\u5458");
    	}
    	else if(bQun)
    	{
    		// A group whose details can't be read while logged in is marked unusable. Offline, the
    		// name stays as passed in the extras.
    		VcUserQunDetail detail = JNIOmClient.GetQunDetail(isCompany, true, idFnd);
			if(detail != null && detail.uqi != null)
			{
				userName = DataUtils.toStr(detail.uqi.strName);
			}
			else if(JNIOmClient.IsLogin())
			{
				boolean bTeam = JNIODef.IS_TEAM_ID(idFnd);
				idFnd = -100L;
				oFun.showToast(this, LangUtil.translate(bTeam ? "\u65e0\u6548\u7684\u961f\u4f0d" : "\u65e0\u6548\u7684\u7fa4"));
				return;
			}
    		btnMenu.setBackgroundResource(oFun.isDarkTheme(this) ? R.drawable.ic_menu_dark : R.drawable.ic_menu);
    	}
        else if(JNIOmClient.IsLogin())
        {
    		// A one-to-one chat needs the other user on the friend list when logged in. Otherwise
    		// the chat is marked unusable and nothing loads.
    		FndList fnd = JNIOmClient.GetFndListItem(true, isCompany, idFnd);
            if(fnd == null)
            {
            	idFnd = -100L;
            	oFun.showMessage(this, null, LangUtil.translate("\u5bf9\u65b9\u4e0d\u662f\u60a8\u7684\u597d\u53cb\uff0c\u8bf7\u6dfb\u52a0\u5bf9\u65b9\u4e3a\u597d\u53cb\u540e\u518d\u9605\u8bfb\u6d88\u606f"));
            	return;
            }
            userName = DataUtils.toStr(fnd.strNick);
        }
        registerForContextMenu(lvMessages);

        ViewUtil.setVisibility(btnMenu, View.VISIBLE);

        //注册监听
        if(bQun)	//群聊
        	OmCmdCallback.SetCmdCallbackExt(556, true, 0, this, isCompany);
       	// These, with the group-only 556 registration above, route native results to onResult: 652
       	// word filter, 592 incoming messages, the per-friend callback (live chats only) and 264
       	// attachment downloads. onDestroy unregisters them, and the unread count is reset while
       	// the chat is open.
       	OmCmdCallback.SetCmdCallback(652, true, 0, this);
        OmCmdCallback.SetCmdCallbackExt(592, true, 0, this, isCompany);
        JNIOmClient.ResetUnreadMsgCount(isCompany, true, idFnd, true);
        if(!isHistory)
	        OmCmdCallback.SetFndMsgCallback(idFnd, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(264, true, 0, this, isCompany);

        if(isHistory)	//历史纪录
    	{
    		// History mode hides the input row and pages through the store. The page count is
    		// rounded up: 45 messages give 45 / 20 = 2 with a remainder, so 3 pages.
    		if(JNIODef.IS_QUN_ID(idFnd) || JNIODef.IS_TEAM_ID(idFnd)) {
    			btnMenu.setVisibility(View.GONE);
    		}
    		ViewUtil.setVisibility(layoutInput, View.GONE);

    		btnMenu.setBackgroundResource(oFun.isDarkTheme(this) ? R.drawable.ic_delete_dark : R.drawable.ic_delete);	//历史时清空

    		int nCount = JNIOMapSrv.DbGetSrvMsgNum(idFnd, 0, 0, 0, 0, 0, 0, isCompany);
    		pageCount = nCount / 20;
    		if(nCount % 20 != 0)
    			pageCount++;

    		ViewUtil.setText(tvTitle, LangUtil.format("0/0(%s)", userName));
    		showPage();
    	}
        else
        {
        	// A live chat hides the pager, enables hold-to-talk, colours the title by online
        	// status and loads the first step of recent messages.
        	btnMenu.setVisibility(View.VISIBLE);
        	ViewUtil.setVisibility(layoutPager, View.GONE);
	        initTouchButton();
	        ViewUtil.setText(tvTitle, userName);
	        updateOnlineStatus();
	        loadRecentMessages(true);
        }

        AppUtil.setAdjustResize(this);//软键盘不挡住edittext

        // The timer starts only after setup succeeds. The early returns above skip both the timer
        // and registering this activity.
        refreshTimer.start(500L, 500L);

        ActivityHolder.chatActivity = this;
    }
    /**
     * Rows whose transfer is still in progress get no menu. Forward is only offered outside
     * history.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
    	int position = ((AdapterView.AdapterContextMenuInfo) info).position;
    	if(!items.get(position).inProgress) {
    		super.onCreateContextMenu(menu, view, info);
    		if(view instanceof ListView && view == lvMessages) {
    			if(!isHistory)
    				menu.add(0, 51, 0, LangUtil.translate("\u8f6c\u53d1"));
    			menu.add(0, 52, 0, LangUtil.translate("\u590d\u5236"));
    			contextMenuShown = true;
    		}
    	}
    }
    /**
     * Timers stop and playback stops without notifying the adapter, then every native callback is
     * unregistered and the unread counter released. If anything was sent, the other screens
     * refresh. The static selection fields are cleared so they don't outlive this screen.
     */
    @Override
    protected void onDestroy() {
    	progressDialog = null;
    	refreshTimer.stop();
    	recordTimer.stop();
    	ActivityHolder.chatActivity = null;
    	stopPlayback(false);
    	OmCmdCallback.SetCmdCallback(652, false, 0, this);
    	OmCmdCallback.SetCmdCallbackExt(556, false, 0, this, isCompany);
    	OmCmdCallback.SetCmdCallbackExt(592, false, 0, this, isCompany);
    	OmCmdCallback.SetCmdCallbackExt(264, false, 0, this, isCompany);
  	    OmCmdCallback.SetFndMsgCallback(idFnd, false, 0, this, isCompany);
  	    JNIOmClient.ResetUnreadMsgCount(isCompany, true, idFnd, false);
  	    OmCmdCallback.SetCmdCallback(158, false, 0, this);
    	if(msgSent)
    	{
    		ActivityHolder.refreshAllActivities();
    	}
		if(MapObjSelActivity.selectedIds != null)
			MapObjSelActivity.selectedIds = null;
		if(MapObjSelActivity.resultIds != null)
			MapObjSelActivity.resultIds = null;
    	super.onDestroy();
    }
    /**
     * The keyboard's send action calls sendTextMessage directly. Returning false leaves the
     * editor's default handling in place.
     */
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == etMessage && actionId == EditorInfo.IME_ACTION_SEND) {
            sendTextMessage();
        }
        return false;
    }
	/**
	 * Returning false makes MediaPlayer also call onCompletion. By then mediaPlayer is null, so
	 * onCompletion's identity check stops a second stop.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mediaPlayer) {
        	stopPlayback(true);
        }
		return false;
	}
	/**
	 * Handles permission results. A grantResults value of 0 means granted. When permission is
	 * denied and the system will no longer show a rationale, the first denial only records a flag.
	 * A later denial, with that flag set, sends the user to the permission settings. A granted
	 * camera permission starts the camera right away.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(!oFun.checkPermissionResult(requestCode, permissions, grantResults))
			return;
		//自动关闭权限说明界面
		Dialog hintDialog = ActivityHolder.mainActivity.permissionHintDialog;
		if(hintDialog != null)
			hintDialog.dismiss();

		if(requestCode == 23001)	//相机
		{
			if(grantResults[0] == 0)
			{
				AppSettings.lastPickTime = 1L;
				AppSettings.cameraResult = oFun.startCamera(this, 0, false, 3, false, false);
				return;
			}
			oFun.showPermissionSetting(this, LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981[%1]\u6743\u9650"), LangUtil.translate("\u76f8\u673a"))
					, LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u626b\u4e00\u626b\u3001\u8bc6\u522b\u76f8\u518c\u4e8c\u7ef4\u7801\u3001\u6dfb\u52a0\u62cd\u7167\u9644\u4ef6\u3001\u53d1\u9001\u56fe\u50cf\u6d88\u606f\u7b49\u670d\u52a1"));
			return;
		}
		if(requestCode == 23002)	//录音
		{
			if(grantResults[0] != 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO"))
			{
		  		if(AppSettings.recordPermissionDenied)
	  			{
		  			oFun.showPermissionSetting(this, LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981[%1]\u6743\u9650"), LangUtil.translate("\u5f55\u97f3"))
					, LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u5f55\u97f3\u9644\u4ef6\u3001\u53d1\u9001\u8bed\u97f3\u6d88\u606f\u670d\u52a1"));
		  			return;
		  		}
				AppSettings.setRecordPermissionDenied(true);
			}
		}
		else if(requestCode == 23003)	//存储
		{
			if(grantResults[0] != 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				if(AppSettings.storagePermissionDenied)
				{
					oFun.showPermissionSetting(this, LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981[%1]\u6743\u9650"), LangUtil.translate("\u624b\u673a\u5b58\u50a8"))
					, LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u6587\u4ef6\u9644\u4ef6\u3001\u53d1\u9001\u6587\u4ef6\u3001\u5bfc\u5165\u6587\u4ef6\u7b49\u670d\u52a1"));
					return;
				}
				AppSettings.setStoragePermissionDenied(true);
			}
		}
		else if(requestCode == 23012 && grantResults[0] != 0
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_MEDIA_LOCATION"))	//图片媒体
		{
			if(AppSettings.mediaLocationPermissionDenied)
			{
				oFun.showPermissionSetting(this, LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981[%1]\u6743\u9650"), LangUtil.translate("\u624b\u673a\u56fe\u7247\u5a92\u4f53"))
				, LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u53d1\u9001\u56fe\u7247\u670d\u52a1"));
				return;
			}
			AppSettings.setMediaLocationPermissionDenied(true);
		}
	}
    /**
     * Sets the localized hint and pager button labels once, at creation.
     */
    void initHintTexts() {
        etMessage.setHint(LangUtil.translate("\u8f93\u5165\u6d88\u606f"));
        ViewUtil.setText(btnFirstPage, LangUtil.translate("\u7b2c\u4e00\u9875"));
        ViewUtil.setText(btnPrevPage, LangUtil.translate("\u524d\u4e00\u9875"));
        ViewUtil.setText(btnSearch, LangUtil.translate("\u641c\u7d22"));
        ViewUtil.setText(btnNextPage, LangUtil.translate("\u540e\u4e00\u9875"));
        ViewUtil.setText(btnLastPage, LangUtil.translate("\u6700\u540e\u9875"));
    }
    /**
     * Loads page curPage from the store (offset curPage × 20, up to 20 rows) into a fresh list and
     * frees the list handle. The title shows the page as 1-based, so page 0 of 3 is "1/3(name)".
     * Without pages, nothing changes.
     */
    void showPage() { //显示某页数据
    	if(pageCount == 0)
    		return;
    	items.clear();
    	int[] nCount = new int[1];
		long idMsgList = JNIOMapSrv.DbGetSrvMsg(idFnd, 0, 0, 0, curPage * 20, 20, 1, nCount, isCompany);
		for(int i = 0; i < nCount[0]; i++) {
            RichTextBuilder item = buildMessageItem(JNIOMapSrv.GetSubSrvMsg(idMsgList, i));
            if(item != null)
            {
                items.add(item);
            }
	    }
		JNIOMapSrv.FreeSrvMsg(idMsgList, nCount[0]);

		ViewUtil.setText(tvTitle, LangUtil.format("%d/%d(%s)", curPage + 1, pageCount, userName));
		adapter.notifyDataSetChanged();
	}
	/**
	 * Handles a tap on a row mark. Taps are ignored while recording, while the long-press menu is
	 * open or while touch is locked. Resend (21) does not return, so the same tap continues to the
	 * checks below. Links open a URL, and cancel (19) stops the send or receive depending on
	 * whether the row is the user's own.
	 */
	@Override
    public void onItemAction(View view, RichTextBuilder rd, MapMark mark) {
		if(ViewUtil.isVisible(tvRecordMask) || contextMenuShown || Globals.touchLocked) {
			return;
		}
		if(mark.style == 21)	//重发
		{
			resendMessage(rd.idLog);
		}
		int iComSta = mark.style;
		if(iComSta == 9){
			String sUrl = mark.remark;
			oFun.openUrl(this, sUrl.isEmpty() ? mark.name : sUrl);
			return;
		}

		if(iComSta == 19)	//取消
		{
			if(rd.flag)
			{
				JNIOmClient.CancelSendCmd(31, (int) rd.idLog, isCompany);
			}
			else
			{
				JNIOmClient.CancelRecvCmd(264, (int) rd.idLog, isCompany);
			}
			refreshMessage(rd.idLog, false);
			return;
		}

		boolean bFree = true;
        // For other marks the message is reopened from the store. Marks of a message whose
        // attachment has not arrived trigger a download or an expiry notice instead of their
        // action.
        long idMsg = JNIOMapSrv.DbGetSrvMsgByID(rd.idLog, isCompany, JNIODef.IS_QUN_ID(idFnd), true);
        if(idMsg == 0L)
        	return;
        VcSrvMessage tagMsg = JNIOMapSrv.GetSrvMessage(idMsg);
        if(tagMsg == null)
        {
        	JNIOMapSrv.FreeSrvMsg(idMsg, 1);
        	return;
        }

        if(tagMsg.iExtType != 0 && tagMsg.bExtDataOK == 0)	//附件数据没有接收完
        {
			if(tagMsg.iLogTm < JNIOmClient.GetSrvTime() - 604800)
			{
				JNIOMapSrv.FreeSrvMsg(idMsg, 1);
				oFun.showToast(this, LangUtil.translate("\u9644\u4ef6\u5df2\u8fc7\u671f"));
				return;
			}
        	JNIOMapSrv.FreeSrvMsg(idMsg, 1);
        	//没有正在下载时开始下载
       		if(!oFun.isMuted(this) && JNIOmClient.GetCmdRecvStatus(264, (int) rd.idLog, null, isCompany) < 0)
       		{
       			JNIOmClient.SendGetFndExtMsg(tagMsg.idLog, tagMsg.idExt, tagMsg.iExtLen, tagMsg.iExtType, idFnd, tagMsg.direction, isCompany);
       			refreshMessage(tagMsg.idLog, false);
       		}
        }
        else
        {
        	// A voice mark plays here. Anything else goes to handleMessageAction, whose false
        	// result means the handle has been passed on and must not be freed.
        	if(playVoiceMessage(this, rd, mark, idMsg) == -1)//不是语音消息
	        {
        		VoidCallback refreshCb = this::reopenChat;
		        bFree = handleMessageAction(this, rd, mark, idMsg, rd.idLog, refreshCb, isCompany, JNIODef.IS_QUN_ID(idFnd));
        	}
        	if(bFree)
        		JNIOMapSrv.FreeSrvMsg(idMsg, 1);
        }
    }
	/**
	 * Opens a second copy of this screen in history mode for the same chat.
	 */
	void openHistory()
	{
    	Bundle bd = new Bundle();
		bd.putLong("lValud_idFnd", idFnd);
		if(oFun.passUserName())
			bd.putString("strUserName", userName);
		bd.putBoolean("bHistory", true);
		bd.putBoolean("bCompany", isCompany);
		ViewUtil.startActivityForResult(this, ChatActivity.class, REQ_HISTORY, bd);
	}
    /**
     * Dispatches native results by group id. 34 updates online status, 32 confirms a sent message,
     * 24 reloads, and 264 refreshes a downloaded attachment. 556 and 592 are incoming messages,
     * 652 is the word-filter verdict, and 158 is the password check before leaving a group.
     */
    @Override
    public void onResult(NativeHandle ntvHandle)
    {
    	int idPlat = ntvHandle.group;
    	int iResult = ntvHandle.kind;
    	int iErrCode = ntvHandle.subKind;
    	long dd = ntvHandle.nativePtr;
    	int len = ntvHandle.slotCount;
    	if(idPlat == 34)
    	{
    		updateOnlineStatus();
    		return;
    	}
    	if(idPlat == 32)	//消息发送成功
    	{
    		long idLog;
    		// A successful send carries at least 12 bytes. Without extended ids and outside
    		// company mode, the log id is at offset 8. Otherwise the final id is at offset 16, and
    		// the temporary id at offset 8 is swapped for it in the list first.
    		if(iErrCode == 0 && len >= 12)
    		{
    			if(!oFun.useExtMsgId(true) && !isCompany)
    			{
    				idLog = JNIODeco.decodeLong(dd, len, 8);
    			}
    			else
    			{
    				idLog = JNIODeco.decodeLong(dd, len, 16);
    				replaceMsgIdInList(JNIODeco.decodeLong(dd, len, 8), idLog);
    			}
    		}
    		else
    			idLog = 0L;
    		if(idLog != 0L)
    			refreshMessage(idLog, true);
    		return;
    	}
    	if(idPlat == 24)
    	{
    		ActivityHolder.refreshAllActivities();
    		reloadMessages();
    		return;
    	}
    	if(idPlat == 264)
    	{
    		Object extra = ntvHandle.extra;
    		if(extra == null)
    		{
    			oFun.showMessage(this, null, LangUtil.translate("\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u4fe1\u606f\u5931\u8d25"));
    			return;
    		}
    		refreshMessage(((GetFndExtMsgReq) extra).idLog, false);
    		return;
    	}
    	if(idPlat == 556 || idPlat == 592)	//收到聊天消息
    	{
    		boolean bRefresh = true;
    		// A group batch only reloads when it belongs to this group. For 592, a result of 0 or
    		// less means nothing new.
    		if(idPlat == 556)
    		{
    			VcGetQunMsgGet gtMsg = JNIODeco.decodeGetQunMsgGet(dd, len);
    			if(gtMsg == null)
    				return;
    			bRefresh = gtMsg.idQun == idFnd;
    			if(bRefresh && !hasMoreMsg && gtMsg.tmTo != 0)
    				hasMoreMsg = true;
    		}
    		else if(iResult <= 0)
    			bRefresh = false;
    		if(bRefresh)
    			reloadMessages();
    		return;
    	}
    	if(idPlat == 652)	//敏感词检测结果
    	{
    		if(iResult == 0)
    			sendTextMessage();
    		else
    			oFun.showMessage(this, null, LangUtil.translate("\u60a8\u53d1\u9001\u7684\u6d88\u606f\u542b\u6709\u654f\u611f\u8bcd\u4e0d\u5408\u89c4"));
    		return;
    	}
    	if(idPlat == 158)
    	{
    		if(iResult != 0)
    		{
    			oFun.showToast(this, LangUtil.translate("\u5bc6\u7801\u9519\u8bef"));
    			return;
    		}
    		JNIOmClient.SendCmdLong(543, 0, quitQunId);
    		finish();
    	}
    }
	/**
	 * Rebuilds the list from the newest loadCount messages, and with bAdd the count grows by
	 * loadStep first. For groups, more messages are assumed to exist when the store filled the
	 * request: a request for 100 that returns 100 keeps the load-more entry, and 73 removes it.
	 */
	void loadRecentMessages(boolean bAdd)
	{
		if(loadCount >= 0)
		{
			if(bAdd)
				loadCount += loadStep;
			items.clear();
			int[] nCount = new int[1];
			long idMsgList = JNIOMapSrv.DbGetSrvMsgNew(idFnd, 0, 0, 0L, 0L, loadCount, nCount, isCompany);
			for(int i = 0; i < nCount[0]; i++) {
	            RichTextBuilder item = buildMessageItem(JNIOMapSrv.GetSubSrvMsg(idMsgList, i));
	            if(item != null)
	            {
                    items.add(item);
	            }
		    }
			updateLastLog(idMsgList, nCount[0]);
			JNIOMapSrv.FreeSrvMsg(idMsgList, nCount[0]);
			ActivityHolder.refreshAllActivities();
	        adapter.notifyDataSetChanged();
	        lvMessages.setSelection(items.size() - 1);

	        if(bAdd && JNIODef.IS_QUN_ID(idFnd))
	        	hasMoreMsg = nCount[0] >= loadCount;
		}
	}
	/**
	 * When more messages exist and the user is muted, no menu opens at all. Report is only offered
	 * for another user outside company mode.
	 */
	void showFriendMenu()
	{
		NamedCallbackList oMenu = new NamedCallbackList();
		if(hasMoreMsg)
		{
			if(oFun.isMuted(this))
				return;
			oMenu.addNamedCallback(LangUtil.translate("\u663e\u793a\u66f4\u591a\u6d88\u606f"), () -> loadRecentMessages(true));
		}
		oMenu.addNamedCallback(LangUtil.translate("\u663e\u793a\u5386\u53f2\u6d88\u606f"), this::openHistory);
		oMenu.addNamedCallback(LangUtil.translate("\u53d1\u9001\u5bf9\u8c61"), this::showSendObjectMenu);
		if(idFnd != loginUserId && !isCompany)
		{
			oMenu.addNamedCallback(LangUtil.translate("\u4e3e\u62a5"), () -> {
				if(oFun.isMuted(this))
					return;
	        	Bundle bd = new Bundle();
	        	String s = DataUtils.toStr(JNIOmClient.GetPageWebLink(oFun.PageId.ReportUser.ordinal()));
	        	bd.putString(WebActivity.EXTRA_URL, s + "&tousuid=" + idFnd);
	        	bd.putBoolean(WebActivity.EXTRA_SHOW_TITLE, true);
	        	ViewUtil.startActivity(this, WebActivity.class, bd);
			});
		}
		oFun.showMenu(this, LangUtil.translate("\u83dc\u5355"), oMenu);
	}
	/**
	 * Only live chats colour the title: a theme-dependent colour when the friend is online, and a
	 * fixed colour when offline.
	 */
	public void updateOnlineStatus()
	{
		if(isHistory)
			return;
		if(JNIOmClient.isFndOnline(idFnd, isCompany))
		{
			tvTitle.setTextColor(AppSettings.nightMode ? -4934476 : -16777216);
			return;
		}
		tvTitle.setTextColor(-2064256);
	}
	/**
	 * The lambdas capture the group id and company flag now, so later changes to idFnd don't
	 * affect them. For company or enterprise users an expired group limit stops the menu from
	 * opening. The leave entry records quitQunId, and onResult finishes the leave after the
	 * password check.
	 */
	void showQunMenu()
	{
		NamedCallbackList oMenu = new NamedCallbackList();
		final long idQun = idFnd;
		final boolean bCompany = isCompany;
		if(hasMoreMsg)
		{
			if(oFun.isMuted(this))
				return;
			oMenu.addNamedCallback(LangUtil.translate("\u663e\u793a\u66f4\u591a\u6d88\u606f"), () -> loadRecentMessages(true));
		}

		oMenu.addNamedCallback(LangUtil.translate("\u663e\u793a\u5386\u53f2\u6d88\u606f"), this::openHistory);

		oMenu.addNamedCallback(LangUtil.translate("\u67e5\u770b\u7fa4\u8d44\u6599"), () -> {
			if(oFun.isMuted(this))
				return;
			Bundle bd = new Bundle();
			bd.putLong("lValud_idQun", idQun);
			bd.putBoolean("bCompany", bCompany);
			ViewUtil.startActivityForResult(this, QunInfoActivity.class, 4, bd);
		});

		oMenu.addNamedCallback(LangUtil.translate("\u6210\u5458\u7ba1\u7406"), () -> {
			if(oFun.isMuted(this))
				return;
			Bundle bd = new Bundle();
			bd.putLong("lValud_idQun", idQun);
			bd.putBoolean("bCompany", bCompany);
			ViewUtil.startActivityForResult(this, QunMemMgrActivity.class, 5, bd);
		});

		oMenu.addNamedCallback(LangUtil.translate("\u7fa4\u8bbe\u7f6e"), () -> {
			if(oFun.isMuted(this))
				return;
			Bundle bd = new Bundle();
        	bd.putLong("lValud_idQun", idQun);
        	bd.putBoolean("bCompany", bCompany);
        	ViewUtil.startActivityTop(this, QunCfgActivity.class, bd);
		});
	    if(bCompany || oFun.isEnterprise())
	    {
	    	if(!checkQunLimit())
			    return;
	    	oMenu.addNamedCallback(LangUtil.translate("\u7fa4\u5bf9\u8c61\u7ba1\u7406"), () -> {
	        	Bundle bd = new Bundle();
	        	bd.putLong("lValud_idQun", idQun);
	        	bd.putBoolean("bCompany", bCompany);
	        	ViewUtil.startActivityTop(this, QunObjMgrActivity.class, bd);
	    	});
	    }

	    oMenu.addNamedCallback(LangUtil.translate("\u53d1\u9001\u5bf9\u8c61"), () -> {
	    	if(oFun.isMuted(this) || !checkQunLimit())
				return;
	    	showSendObjectMenu();
	    });

	    if(!isCompany)
	    {
	    	oMenu.addNamedCallback(LangUtil.translate(JNIOmClient.IsQunOwner(false, true, idQun) != 0 ? "\u89e3\u6563\u8be5\u7fa4" : "\u9000\u51fa\u8be5\u7fa4"), () -> {
	    		if(!oFun.isMuted(this) && oFun.quitQun(this, idQun, true))
	    			quitQunId = idQun;
	    	});

	    	oMenu.addNamedCallback(LangUtil.translate("\u4e3e\u62a5"), () -> {
	    		if(oFun.isMuted(this))
					return;
	        	Bundle bd = new Bundle();
	        	String s = DataUtils.toStr(JNIOmClient.GetPageWebLink(oFun.PageId.ReportUser.ordinal()));
	        	bd.putString(WebActivity.EXTRA_URL, s + "&tousuid=" + idQun);
	        	bd.putBoolean(WebActivity.EXTRA_SHOW_TITLE, true);
	        	ViewUtil.startActivity(this, WebActivity.class, bd);
	    	});
	    }
	    oFun.showMenu(this, LangUtil.translate("\u83dc\u5355"), oMenu);
	}
    /**
     * Builds and appends one row. A message that can't be built adds nothing and leaves the
     * adapter unchanged.
     */
    public void addMessage(long idMsg)
    {
        RichTextBuilder item = buildMessageItem(idMsg);
        if(item == null)
        	return;
        items.add(item);
        adapter.notifyDataSetChanged();
    }
	/**
	 * Builds the attach menu from parallel name and flag lists, so hiding the camera entries
	 * doesn't shift the actions. Device type 2 refuses camera and album. Picks come back through
	 * onActivityResult.
	 */
	void showSendObjectMenu()
	{
		if(oFun.isMuted(this)) {
			return;
		}
		ArrayList<String> sNameList = new ArrayList<>();
		ArrayList<Integer> sFlagList = new ArrayList<>();
		if(!AppSettings.cameraDisabled)
		{
			sNameList.add(LangUtil.translate("\u7167\u76f8"));
			sFlagList.add(1);
			sNameList.add(LangUtil.translate("\u76f8\u518c"));
			sFlagList.add(2);
		}
		sNameList.add(LangUtil.translate("\u6587\u4ef6"));
		sFlagList.add(3);
		sNameList.add(LangUtil.translate("\u6536\u85cf\u5939"));
		sFlagList.add(4);
		sNameList.add(LangUtil.translate("\u914d\u7f6e"));
		sFlagList.add(5);

		String[] sNames = sNameList.toArray(new String[0]);
		Integer[] arrFlag = sFlagList.toArray(new Integer[0]);

        oFun.showListDialog(this, LangUtil.translate("\u53d1\u9001\u5bf9\u8c61"), sNames, (dialog, which) -> {
        	if(which < 0 || which >= arrFlag.length)
				return;
        	switch(arrFlag[which])
			{
				case 1: //照相
				{
					if(AppSettings.deviceType == 2)
					{
						oFun.showToast(this, LangUtil.translate("\u6b64\u8bbe\u5907\u4e0d\u652f\u6301\u76f8\u673a\u529f\u80fd"));
						return;
					}
					AppSettings.lastPickTime = 1L;
					AppSettings.cameraMode = 0;
					AppSettings.cameraResult = oFun.startCamera(this, 0, true, 3, false, false);
					break;
				}
				case 2: //相册
				{
					if(AppSettings.deviceType == 2)
					{
						oFun.showToast(this, LangUtil.translate("\u6b64\u8bbe\u5907\u4e0d\u652f\u6301\u76f8\u518c\u529f\u80fd"));
						return;
					}
					AppSettings.lastPickTime = 1L;
					oFun.openAlbum(this, 0, true);
					break;
				}
				case 3:	//文件
					ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21101, null);
					break;
				case 4:	//收藏夹
				{
					Bundle bd = new Bundle();
                	bd.putBoolean("idObjSendAtta", false);
                	bd.putBoolean("bRelateSign", true);//关联附件
                	ViewUtil.startActivityForResult(this, MapObjSelActivity.class, 21104, bd);
					break;
				}
				case 5:	//配置
					showConfigMenu();
					break;
				default:
					break;
			}
        });
	}
    /**
     * Reads a message by id, appends it and frees the handle. It also dismisses the progress
     * dialog, which ends the file, forward and object sends that call it.
     */
    public void addMessageById(long idLog)
    {
    	long idMsg = JNIOMapSrv.DbGetSrvMsgByID(idLog, isCompany, JNIODef.IS_QUN_ID(idFnd), false);
    	if(idMsg == 0L)
    		return;

    	addMessage(idMsg);
    	JNIOMapSrv.FreeSrvMsg(idMsg, 1);
    	dismissProgress();
    }
	/**
	 * The current team is stored in a preference keyed by the logged-in user, and "set as current"
	 * only appears when it differs from this chat. Leaving works as in showQunMenu, with quitQunId
	 * recorded when quitTeam returns true.
	 */
	void showTeamMenu()
	{
		NamedCallbackList oMenu = new NamedCallbackList();
		final long idQun = idFnd;
		String key = "ID_L_NOW_TEAM" + JNIOmClient.GetLoginUserIdExt(false);
		if(Globals.getPrefLong(this, key, 0L) != idFnd)
		{
			oMenu.addNamedCallback(LangUtil.translate("\u8bbe\u4e3a\u5f53\u524d\u961f\u4f0d"), () -> {
				if(oFun.isMuted(this))
					return;
				Globals.setPrefLong(this, key, idFnd);
				aldadorMapActivity act = ActivityHolder.mainActivity;
				if(act != null)
					act.refreshTeam();
			});
		}

		oMenu.addNamedCallback(LangUtil.translate("\u663e\u793a\u5386\u53f2\u6d88\u606f"), this::openHistory);
		oMenu.addNamedCallback(LangUtil.translate("\u67e5\u770b\u961f\u4f0d\u8d44\u6599"), () -> {
			if(oFun.isMuted(this))
				return;
			Bundle bd = new Bundle();
			bd.putLong("lValud_idQun", idQun);
			ViewUtil.startActivityForResult(this, TeamSetActivity.class, 4, bd);
		});
		oMenu.addNamedCallback(LangUtil.translate("\u6210\u5458\u7ba1\u7406"), () -> {
			if(oFun.isMuted(this))
				return;
			Bundle bd = new Bundle();
			bd.putLong("lValud_idQun", idQun);
			ViewUtil.startActivityForResult(this, TeamMemMgrActivity.class, 5, bd);
		});
		oMenu.addNamedCallback(LangUtil.translate("\u961f\u4f0d\u8bbe\u7f6e"), () -> {
			if(oFun.isMuted(this))
				return;
			Bundle bd = new Bundle();
        	bd.putLong("lValud_idQun", idQun);
        	bd.putBoolean("bCompany", false);
        	ViewUtil.startActivityTop(this, QunCfgActivity.class, bd);
		});
		oMenu.addNamedCallback(LangUtil.translate("\u67e5\u770b\u5386\u53f2\u4f4d\u7f6e"), () -> {
			if(oFun.isMuted(this))
				return;
			Bundle bd = new Bundle();
			bd.putLong("lValud_idQun", idQun);
			ViewUtil.startActivityTop(this, TeamGpsHistoryActivity.class, bd);
		});
		oMenu.addNamedCallback(LangUtil.translate("\u53d1\u9001\u5bf9\u8c61"), () -> {
			if(oFun.isMuted(this) || !checkQunLimit())
				return;
		    showSendObjectMenu();
		});
	    oMenu.addNamedCallback(LangUtil.translate(JNIOmClient.IsQunOwner(isCompany, true, idQun) != 0 ? "\u89e3\u6563\u8be5\u961f\u4f0d" : "\u9000\u51fa\u8be5\u961f\u4f0d"), () -> {
	    	if(!oFun.isMuted(this) && oFun.quitTeam(this, idQun, true))
    			quitQunId = idQun;
	    });
	    if(!isCompany)
	    {
	    	oMenu.addNamedCallback(LangUtil.translate("\u4e3e\u62a5"), () -> {
	    		if(oFun.isMuted(this))
					return;
	        	Bundle bd = new Bundle();
	        	String s = DataUtils.toStr(JNIOmClient.GetPageWebLink(oFun.PageId.ReportUser.ordinal()));
	        	bd.putString(WebActivity.EXTRA_URL, s + "&tousuid=" + idQun);
	        	bd.putBoolean(WebActivity.EXTRA_SHOW_TITLE, true);
	        	ViewUtil.startActivity(this, WebActivity.class, bd);
	    	});
	    }
	    oFun.showMenu(this, LangUtil.translate("\u83dc\u5355"), oMenu);
	}
    /**
     * Updates each in-progress row from the client's command status: 0 waiting, 1 in progress with
     * a percentage. For example, 3 of 8 parts is 37.5%. The cancel label shows while the status is
     * 0 or more and empties otherwise. It returns true whenever any row is in progress, even if
     * nothing changed, so refreshList always redraws during transfers.
     */
    public boolean updateSendStatus() {
		boolean bUpdate = false;

		for(RichTextBuilder item : items) {
			if(!item.inProgress)
				continue;
			int[] iCmdCounts = new int[2];
			String sProBart = null;
			int iCmdStat;
			if(item.flag) {
				/*自己消息*/
				iCmdStat = JNIOmClient.GetCmdSendStatus(31, (int) item.idLog, iCmdCounts, isCompany);
				int nTotal = iCmdCounts[0];
				int nDone = iCmdCounts[1];
				if(iCmdStat == 0 || iCmdStat == 1) {
					if(iCmdStat == 0)
						sProBart = LangUtil.translate("\u7b49\u5f85\u53d1\u9001");
					else if(nTotal != 0)
						sProBart = LangUtil.format("%s %.1f%% ...", LangUtil.translate("\u6b63\u5728\u53d1\u9001"), nDone * 100.0 / nTotal);
				}
			}
			else {
				iCmdStat = JNIOmClient.GetCmdRecvStatus(264, (int) item.idLog, iCmdCounts, isCompany);
				int nTotal = iCmdCounts[0];
				int nDone = iCmdCounts[1];
				if(iCmdStat == 0 || iCmdStat == 1) {
					if(iCmdStat == 0)
						sProBart = LangUtil.translate("\u7b49\u5f85\u63a5\u6536");
					else if(nTotal != 0)
						sProBart = LangUtil.format("%s %.1f%% ...", LangUtil.translate("\u6b63\u5728\u63a5\u6536"), nDone * 100.0 / nTotal);
				}
			}
			String sCancelBart = iCmdStat >= 0 ? LangUtil.translate("\u53d6\u6d88") : "";

			MapMark mark = item.findItem(19);
			if(mark != null)
				mark.name = sCancelBart;
			if(sProBart != null) {
				MapMark markStatus = item.findItem(18);
				if(markStatus != null)
					markStatus.name = sProBart;
			}
			bUpdate = true;
		}
		return bUpdate;
	}
	/**
	 * Takes the last entry of a fetched list. The reference moves when that entry's time or id is
	 * not older than the current one.
	 */
	public void updateLastLog(long idMsgList, int iCt)
	{
		if(iCt > 0)
        {
        	VcSrvMessage tLast = JNIOMapSrv.GetSrvMessage(JNIOMapSrv.GetSubSrvMsg(idMsgList, iCt - 1));
            if(tLast != null && (tLast.iLogTm >= lastLogTm || tLast.idLog >= lastLogId))
            {
            	lastLogTm = tLast.iLogTm;
            	lastLogId = tLast.idLog;
            }
        }
	}
    /**
     * Cycles the playing clip's icon through three frames, 0, 1, 2, 0, on each call. With bIdle it
     * restores the static icon instead. It returns false when nothing is playing, the row isn't
     * loaded or the bitmap can't load, so the caller skips a redraw.
     */
    boolean updatePlayingIcon(boolean bIdle) {
    	// 播放时轮换语音图标, 停止时恢复静态图标
		synchronized (this) {
			long idLog = playingLogId;
			if(idLog != 0L)
			{
				MapMark mark = findVoiceMark(idLog, playingPos);
				if(mark == null)
					return false;
				int iStaticIcon = R.drawable.ic_voice_play;
				int iId = !bIdle ? (new int[]{R.drawable.ic_voice_play_1, R.drawable.ic_voice_play_2, R.drawable.ic_voice_play_3})[playFrame % 3] : iStaticIcon;
				Bitmap iCon = FileUtil.loadResBitmap(this, iId);
				if(iCon == null)
					return false;
				playFrame++;
				mark.icon = iCon;
				return true;
			}
		}
		return false;
    }
    /**
     * Called every 500 ms by refreshTimer. The adapter is notified only when the icon or a
     * transfer status was updated.
     */
    public void refreshList() {
    	boolean bIconChanged = updatePlayingIcon(false);
		boolean bStatusChanged = updateSendStatus();
		if(!bStatusChanged && !bIconChanged)
    		return;
    	adapter.notifyDataSetChanged();
    }
    /**
     * Only groups are checked. CheckQunLimit's first flag means the limit is reached, and the
     * second chooses which of two messages is shown. Any other chat always passes.
     */
    public boolean checkQunLimit() {
        if(JNIODef.IS_QUN_ID(idFnd)) {
        	boolean[] bVals = JNIOmClient.CheckQunLimit(false, true, idFnd, 1);
        	if(bVals[0])
        	{
        		oFun.showToast(this, LangUtil.translate(bVals[1] ? "\u6b64\u7fa4\u670d\u52a1\u6709\u6548\u671f\u5df2\u8fc7\uff0c\u8bf7\u5148\u7eed\u8d39\uff01" : "\u6b64\u7fa4\u670d\u52a1\u6709\u6548\u671f\u5df2\u8fc7\uff0c\u8bf7\u8054\u7cfb\u7fa4\u4e3b\u7eed\u8d39\uff01"));
        		return false;
        	}
        }
        return true;
    }
	/**
	 * Works in two modes. A call with two negative arguments reads and resets the average; any
	 * other call adds to the running sums. Recording threads add and the timer reads, hence
	 * synchronized. The average rms is clamped to 50..80 and scaled to 0..8: a sum of 288000 over
	 * 64 samples gives a mean of 4500, an rms of 67 and level (17 × 8) / 30 = 4.
	 */
	public synchronized int accumulateVolume(int volumeSquareSum, int count)
	{
		if(volumeSquareSum < 0 && count < 0)	//取平均音量级别
		{
			if(volumeCount == 0)
			{
				volumeSum = 0;
				return 0;
			}
			int rms = (int) Math.sqrt((double) volumeSum / volumeCount);
			rms = (rms < 50 ? 50 : rms);
			int volume = ((rms > 80 ? 80 : rms) - 50) * 8 / 30;
			volumeSum = 0;
			volumeCount = 0;
			return volume;
		}
		volumeSum += volumeSquareSum;
		volumeCount += count;
		return 0;
	}
	/**
	 * Writes a 44.1-style wav header built by WavRecorder from the raw length, 8000 Hz, one
	 * channel, the byte rate and 16 bits, then copies the raw data after it. The raw file is
	 * deleted only on success. The finally block closes both streams on every path.
	 */
	boolean convertRawToWav(String inFile, String outFile) {
        long byteRate = bytesPerSecond;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
        	File inrawFile = new File(inFile);
            in = new FileInputStream(inrawFile);
            File wavFile = new File(outFile);
            if (wavFile.exists()) {
				wavFile.delete();
			}
            out = new FileOutputStream(wavFile);

            byte[] data = new byte[bufferSize];
            out.write(WavRecorder.buildWavHeader(in.getChannel().size(), 8000L, 1, byteRate, 16));
	        while(true) {
	            int read = in.read(data);
	            if (read == -1) {
	                break;
	            }
	            out.write(data, 0, read);
	        }
	        in.close();
	        out.close();

			if (inrawFile.exists()) {
				inrawFile.delete();
			}
	        return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
    }
	/**
	 * Closes a stream and ignores close failures. A null argument is allowed, so callers can pass
	 * streams that were never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
	/**
	 * Syncs one loaded row with the current stored state of its message, including the forward
	 * flag. Image marks reload their bitmap once data has arrived, with a 500 × 500 placeholder if
	 * loading fails. The cancel mark is hidden (style 0) once the transfer is no longer running or
	 * is completing.
	 */
	public void updateMessageStatus(long idMsg)
	{
		VcSrvMessage tagMsg = JNIOMapSrv.GetSrvMessage(idMsg);

		boolean bExtDataOK = tagMsg.bExtDataOK != 0;

		RichTextBuilder item = findMessageItem(tagMsg.idLog);
		if(item == null)
			return;

		if(item.extDataOk != bExtDataOK)//是否能转发
			item.extDataOk = bExtDataOK;

		for(Object obj : item.items)
		{
			MapMark mark = (MapMark) obj;

			int iSubType = mark.style;
			if(iSubType == 13)	//图片
			{
				// The assignment stores the loaded bitmap directly in the mark, and only a failed
				// load falls through to the placeholder.
				if(!bExtDataOK || (mark.icon = FileUtil.loadMsgBitmap(this, idMsg, mark.posX)) != null)
					continue;
				mark.icon = FileUtil.placeholderBitmap(this, 500, 500);
				continue;
			}
			if(iSubType == 19)	//取消按钮
        	{
				int iLogS = JNIOMapSrv.GetSrvMsgDirType(idMsg, isCompany);
        		if(iLogS != JNIODef.SRV_MSG_DIR_ME_COMPLETING() && JNIODef.IS_DOING_SRV_MSG_DIR(iLogS))
        			continue;

        		mark.name = "";
        		mark.style = 0;	//隐藏按钮
        		item.inProgress = false;
        		continue;
        	}
			if(iSubType != 18 && iSubType != 17)
				continue;
    		int iLogS = JNIOMapSrv.GetSrvMsgDirType(idMsg, isCompany);
    		byte[] sIntroduce = JNIOCommon.GetFndMsgDirTxt(iLogS);

    		if(JNIODef.IS_DOING_SRV_MSG_DIR(iLogS))
    			item.inProgress = true;

    		// Status marks are relabeled from the current state: 17 when received without an
    		// attachment, 18 for other unfinished states, and 0 (hidden) when the transfer
    		// finished. That last case also clears inProgress.
    		int iExtBartChangeTo = 17;
    		if(iLogS != JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK())
    		{
    			if(iLogS != JNIODef.SRV_MSG_DIR_FND_EXT_OK() && iLogS != JNIODef.SRV_MSG_DIR_ME_OK())
    			{
    				iExtBartChangeTo = 18;
    			}
    			else
    			{
    				item.inProgress = false;
    				iExtBartChangeTo = 0;
    			}
    		}
    		mark.name = DataUtils.toStr(sIntroduce);
    		mark.style = iExtBartChangeTo;
		}
		adapter.notifyDataSetChanged();
	}
    /**
     * Adapter over the items list. c is the row layout, a the inflater, b the shared list and d
     * the action listener passed to RichTextBuilder so marks can be tapped.
     */
    private class MessageAdapter extends ArrayAdapter<RichTextBuilder> {
        int c = R.layout.chat_item;
        LayoutInflater a;
        List<RichTextBuilder> b;
        ItemActionListener2 d;

        public MessageAdapter(Context context, List<RichTextBuilder> objects, ItemActionListener2 listener) {
            super(context, R.layout.chat_item, objects);
            a = LayoutInflater.from(context);
            b = objects;
            d = listener;
        }

        /**
         * Recycles row views. Link movement is set only once, when a row is first inflated. Own
         * messages swap the two text views so their text shows in the right-hand one, and group
         * rows also align by sender. The chosen view is stored in the item, and the other one is
         * cleared and hidden.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	boolean initText = false;
    		if(convertView == null) {
        		convertView = a.inflate(c, null);
        		initText = true;
        	}
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_item_time);
            TextView tvNick = (TextView) convertView.findViewById(R.id.tv_item_nick);
        	LinearLayout llLeft = (LinearLayout) convertView.findViewById(R.id.layout_left);
        	LinearLayout llRow = (LinearLayout) convertView.findViewById(R.id.layout_row);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_msg_left);
            TextView tvOther = (TextView) convertView.findViewById(R.id.tv_msg_right);
            if(initText)
            {
            	//设置可以用超链接
            	tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            	tvOther.setMovementMethod(LinkMovementMethod.getInstance());
            }
            RichTextBuilder item = b.get(position);
            if("".equals(item.title)) {
                ViewUtil.setVisibility(tvTime, View.GONE);
            }else {
                ViewUtil.setText(tvTime, item.title);
                ViewUtil.setVisibility(tvTime, View.VISIBLE);
            }
            if("".equals(item.subtitle)) {
                ViewUtil.setVisibility(tvNick, View.GONE);
            }else {
                ViewUtil.setText(tvNick, item.subtitle);
                ViewUtil.setVisibility(tvNick, View.VISIBLE);
            }

            CharSequence charSequence = item.buildText(d);

            if(item.flag)
            {//自己消息显示在右侧
            	if(JNIODef.IS_QUN_ID(idFnd))
            		llRow.setGravity(Gravity.END);
            	TextView tv = tvOther;
            	tvOther = tvMessage;
            	tvMessage = tv;
            }
            else if(JNIODef.IS_QUN_ID(idFnd))
            {
            	llRow.setGravity(Gravity.START);
            }
            item.textView = tvMessage;

            tvMessage.setText(charSequence);
            ViewUtil.setVisibility(tvMessage, View.VISIBLE);
            ViewUtil.setText(tvOther, "");
            ViewUtil.setVisibility(tvOther, View.GONE);
            return convertView;
        }
    }
}
