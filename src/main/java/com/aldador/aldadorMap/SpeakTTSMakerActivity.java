/*
 * Collects text-to-speech settings (language, voice, emotion, pitch, volume, rate) for SSML text
 * passed in the launch extras, lets the user preview the synthesized audio through JNIOMapSrv, and
 * returns the regenerated SSML with an OK result. onCreate parses the incoming SSML into native
 * state, builds the voice and emotion tables, derives the language list and loads the native
 * settings into the widgets. The pickers cascade: choosing a language rebuilds the voice list and
 * choosing a voice rebuilds the emotion list, each resetting the lower index to 0. prepareSsmlText
 * writes the widget values back to native code and regenerates m_strPopText before either preview
 * or confirm. Audio readiness is detected by onResult for command 680 or by the timer timeout;
 * both go through checkPreviewMarkAudio, which finishes the activity when a confirm is waiting.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * TTS（Text-To-Speech）语音合成配置 activity。
 *
 * 配置语言、音色、情绪、音调、音量、语速，并试听合成效果；确定后把结果（m_make_tts_file 标志 + SSML 文本）通过 extras 传回调用方。
 */
public class SpeakTTSMakerActivity extends ImmersiveBaseActivity
		implements View.OnClickListener, ResultCallback, SeekBar.OnSeekBarChangeListener, DialogHandler {
	/**
	 * One selectable voice: name is the label shown in the voice picker, language is the
	 * translated label used to group voices into languages, and id is the key sent to SetVoice and
	 * looked up in emoMap. The constructor takes name first, then language, then id, which is not
	 * the order the fields are assigned in.
	 */
	static class VoiceEntry {
		public VoiceEntry(String n, String l, String i) {
			language = l;
			name = n;
			id = i;
		}

		public String language;
		public String name;
		public String id;
	}

	/**
	 * Static, but onCreate replaces these maps and the vector before InitData fills them, so
	 * relaunching the activity does not append a second copy of the table. The order of
	 * voiceEntries decides the order of languages and which voice comes first for each language.
	 */
	static Vector voiceEntries = new Vector();
	/**
	 * Maps a voice id to its emotion keys; a voice with no entry here gets a disabled, blank
	 * emotion picker. Insertion order is kept, so each array's first key becomes that voice's
	 * default emotion.
	 */
	static Map emoMap = new LinkedHashMap();
	/**
	 * Maps an emotion key to its translated label; keys with no label are shown raw by
	 * getEmoLabel.
	 */
	static Map emoLabels = new LinkedHashMap();
	/**
	 * Static handle shared by every path that dismisses it: onResult, onDestroy, handleDialog and
	 * the length-check failure in prepareSsmlText all clear it back to null.
	 */
	static CommandProgressDialog progressDialog;

	TitleBar titleBar;

	/**
	 * Distinct language labels in first-appearance order. voiceNames and voiceIds run in parallel
	 * for the current language, and emoNames and emoIds run in parallel for the current voice, so
	 * one index selects from both lists of a pair.
	 */
	ArrayList languageNames = new ArrayList();
	ArrayList voiceNames = new ArrayList();
	ArrayList voiceIds = new ArrayList();
	ArrayList emoNames = new ArrayList();
	ArrayList emoIds = new ArrayList();

	/**
	 * Read from the extras and returned unchanged; when true, confirming waits until audio for the
	 * SSML has been synthesized.
	 */
	public boolean m_make_tts_file = false;
	/**
	 * Set only while a confirm is waiting for audio; when it is set, checkPreviewMarkAudio
	 * finishes the activity as soon as audio is ready. Preview clears it so that a preview result
	 * cannot close the page.
	 */
	public boolean m_wait_preview = false;
	/**
	 * Current selections as indices into languageNames, voiceNames/voiceIds and emoNames/emoIds
	 * respectively.
	 */
	int nLanguage = 0;
	int nVoice = 0;
	int nEmo = 0;
	/**
	 * Audio id of the SSML last previewed; preview compares against it to decide whether a
	 * progress dialog is needed.
	 */
	long mMarkAudioIdPreview = 0L;
	/**
	 * Passed through from the extras and returned only when nonzero.
	 */
	int nMarkPreviewObjId = 0;
	/**
	 * Current SSML text; prepareSsmlText replaces it with the regenerated string.
	 */
	String m_strPopText;

	TextView title_label_language;
	TextView title_label_voice;
	TextView title_label_emo;
	TextView label_pitch;
	TextView label_volume;
	TextView label_rate;
	TextView value_pitch;
	TextView value_volume;
	TextView value_rate;
	Button btn_language;
	Button btn_voice;
	Button btn_emo;
	Button btn_default;
	Button btn_preview;
	SeekBar seekbar_pitch;
	SeekBar seekbar_volume;
	SeekBar seekbar_rate;
	EditText edit_ssml;

	/**
	 * The timer drives onTimerLoop, which stops the timer itself and so acts as a synthesis
	 * timeout.
	 */
	Timer2.TimerListener timerListener = tt -> this.onTimerLoop();

	Timer2 timer = new Timer2(timerListener);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras there is nothing to configure, so the activity closes before any view is
		// inflated.
		if (!InitBundleData()) {
			finish();
			return;
		}
		setContentView(R.layout.x3);

		titleBar = new TitleBar(this);
		title_label_language = (TextView) findViewById(R.id.GF);
		title_label_voice = (TextView) findViewById(R.id.cO);
		title_label_emo = (TextView) findViewById(R.id.pD);
		label_pitch = (TextView) findViewById(R.id.HH);
		label_volume = (TextView) findViewById(R.id.dO);
		label_rate = (TextView) findViewById(R.id.EI);
		value_pitch = (TextView) findViewById(R.id.IH);
		value_volume = (TextView) findViewById(R.id.eO);
		value_rate = (TextView) findViewById(R.id.FI);
		btn_language = (Button) findViewById(R.id.w3);
		btn_voice = (Button) findViewById(R.id.D8);
		btn_emo = (Button) findViewById(R.id.p2);
		btn_default = (Button) findViewById(R.id.G1);
		btn_preview = (Button) findViewById(R.id.x0);
		seekbar_pitch = (SeekBar) findViewById(R.id.Yx);
		seekbar_volume = (SeekBar) findViewById(R.id.gy);
		seekbar_rate = (SeekBar) findViewById(R.id.cy);
		edit_ssml = (EditText) findViewById(R.id.Ub);
		btn_language.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
		btn_emo.setOnClickListener(this);
		btn_default.setOnClickListener(this);
		btn_preview.setOnClickListener(this);

		// Fresh containers must exist before InitData adds to them.
		voiceEntries = new Vector();
		emoMap = new LinkedHashMap();
		emoLabels = new LinkedHashMap();
		// InitData also sets widget texts, so it must run after the findViewById calls above.
		InitData();

		titleBar.setClickListeners(this, true);

		// Needs voiceEntries filled; it builds languageNames and cascades into the voice and
		// emotion lists.
		InitLanuage();

		// Fills the editor from the native state that InitBundleData parsed.
		UiHelper.setTextIfChanged(edit_ssml, JNIOMapSrv.GetHumanReadableText(true));
		// Must come after InitLanuage, because selectVoice looks up languageNames and voiceIds.
		LoadTTSPrefs();

		// If audio for the incoming SSML already exists, the preview button shows its duration;
		// m_wait_preview is still false here, so the activity is not finished.
		checkPreviewMarkAudio();

		// Registers this activity for command 680 so that onResult runs; onDestroy undoes the
		// registration.
		OmCmdCallback.SetCmdCallback(680, true, 0, this);

		// These listeners are attached after LoadTTSPrefs has already set the progress values and
		// their labels.
		seekbar_pitch.setOnSeekBarChangeListener(this);
		seekbar_volume.setOnSeekBarChangeListener(this);
		seekbar_rate.setOnSeekBarChangeListener(this);

		// Baseline audio id, so the first preview of unchanged text skips the progress dialog.
		this.mMarkAudioIdPreview = JNIOMapSrv.MakeTextAudioId(DataUtils.utf8Bytes(m_strPopText));

		// 系统返回键：走 closeActivity 关闭页面。
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				closeActivity();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Teardown stops the timeout, unregisters command 680, stops any playing preview and drops
		// the shared progress dialog.
		timer.stop();
		OmCmdCallback.SetCmdCallback(680, false, 0, this);
		JNIOMapSrv.StopTmpTextAudio();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResult(NativeHandle rs) {
		// Every result dismisses the progress dialog; only command 680 triggers the audio check,
		// which may finish the activity if a confirm is waiting.
		int nCmd = rs.group;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (nCmd == 680) {
			checkPreviewMarkAudio();
		}
	}


	boolean InitBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (null == bundle) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		// Missing keys fall back to false, an empty string and 0; the same keys are written back
		// when the result is returned.
		m_make_tts_file = bundle.getBoolean("m_make_tts_file", false);
		m_strPopText = bundle.getString("strPopText", "");
		nMarkPreviewObjId = bundle.getInt("strMarkPreviewObjId", 0);

		// Loads the SSML into native state; the later Get* calls and GetHumanReadableText use the
		// same leading true flag.
		JNIOMapSrv.ParseSSMLString(true, m_strPopText, false);

		return true;
	}

	void InitData() {
		// The first entry has an empty id and serves as the fallback in selectVoice. Languages are
		// compared by their translated labels, which stays consistent because every entry goes
		// through translateString.
		voiceEntries.add(new VoiceEntry(StringRes.translateString("默认"), StringRes.translateString("普通话"), ""));
		voiceEntries.add(new VoiceEntry("知小白", StringRes.translateString("普通话"), "zhixiaobai"));
		voiceEntries.add(new VoiceEntry("知小夏", StringRes.translateString("普通话"), "zhixiaoxia"));
		voiceEntries.add(new VoiceEntry("知小妹", StringRes.translateString("普通话"), "zhixiaomei"));
		voiceEntries.add(new VoiceEntry("知柜", StringRes.translateString("普通话"), "zhigui"));
		voiceEntries.add(new VoiceEntry("知硕", StringRes.translateString("普通话"), "zhishuo"));
		voiceEntries.add(new VoiceEntry("艾夏", StringRes.translateString("普通话"), "aixia"));
		voiceEntries.add(new VoiceEntry("Cally", StringRes.translateString("英语"), "cally"));
		voiceEntries.add(new VoiceEntry("知锋_多情感", StringRes.translateString("普通话"), "zhifeng_emo"));
		voiceEntries.add(new VoiceEntry("知冰_多情感", StringRes.translateString("普通话"), "zhibing_emo"));
		voiceEntries.add(new VoiceEntry("知妙_多情感", StringRes.translateString("普通话"), "zhimiao_emo"));
		voiceEntries.add(new VoiceEntry("知米_多情感", StringRes.translateString("普通话"), "zhimi_emo"));
		voiceEntries.add(new VoiceEntry("知燕_多情感", StringRes.translateString("普通话"), "zhiyan_emo"));
		voiceEntries.add(new VoiceEntry("知贝_多情感", StringRes.translateString("普通话"), "zhibei_emo"));
		voiceEntries.add(new VoiceEntry("知甜_多情感", StringRes.translateString("普通话"), "zhitian_emo"));
		voiceEntries.add(new VoiceEntry("小云", StringRes.translateString("普通话"), "xiaoyun"));
		voiceEntries.add(new VoiceEntry("小刚", StringRes.translateString("普通话"), "xiaogang"));
		voiceEntries.add(new VoiceEntry("若兮", StringRes.translateString("普通话"), "ruoxi"));
		voiceEntries.add(new VoiceEntry("思琪", StringRes.translateString("普通话"), "siqi"));
		voiceEntries.add(new VoiceEntry("思佳", StringRes.translateString("普通话"), "sijia"));
		voiceEntries.add(new VoiceEntry("思诚", StringRes.translateString("普通话"), "sicheng"));
		voiceEntries.add(new VoiceEntry("艾琪", StringRes.translateString("普通话"), "aiqi"));
		voiceEntries.add(new VoiceEntry("艾佳", StringRes.translateString("普通话"), "aijia"));
		voiceEntries.add(new VoiceEntry("艾诚", StringRes.translateString("普通话"), "aicheng"));
		voiceEntries.add(new VoiceEntry("艾达", StringRes.translateString("普通话"), "aida"));
		voiceEntries.add(new VoiceEntry("宁儿", StringRes.translateString("普通话"), "ninger"));
		voiceEntries.add(new VoiceEntry("瑞琳", StringRes.translateString("普通话"), "ruilin"));
		voiceEntries.add(new VoiceEntry("思悦", StringRes.translateString("普通话"), "siyue"));
		voiceEntries.add(new VoiceEntry("艾雅", StringRes.translateString("普通话"), "aiya"));
		voiceEntries.add(new VoiceEntry("艾夏", StringRes.translateString("普通话"), "aixia"));
		voiceEntries.add(new VoiceEntry("艾美", StringRes.translateString("普通话"), "aimei"));
		voiceEntries.add(new VoiceEntry("艾雨", StringRes.translateString("普通话"), "aiyu"));
		voiceEntries.add(new VoiceEntry("艾悦", StringRes.translateString("普通话"), "aiyue"));
		voiceEntries.add(new VoiceEntry("艾婧", StringRes.translateString("普通话"), "aijing"));
		voiceEntries.add(new VoiceEntry("小美", StringRes.translateString("普通话"), "xiaomei"));
		voiceEntries.add(new VoiceEntry("艾娜", StringRes.translateString("普通话"), "aina"));
		voiceEntries.add(new VoiceEntry("伊娜", StringRes.translateString("普通话"), "yina"));
		voiceEntries.add(new VoiceEntry("思婧", StringRes.translateString("普通话"), "sijing"));
		voiceEntries.add(new VoiceEntry("思彤", StringRes.translateString("普通话"), "sitong"));
		voiceEntries.add(new VoiceEntry("小北", StringRes.translateString("普通话"), "xiaobei"));
		voiceEntries.add(new VoiceEntry("艾彤", StringRes.translateString("普通话"), "aitong"));
		voiceEntries.add(new VoiceEntry("艾薇", StringRes.translateString("普通话"), "aiwei"));
		voiceEntries.add(new VoiceEntry("艾宝", StringRes.translateString("普通话"), "aibao"));
		voiceEntries.add(new VoiceEntry("Harry", StringRes.translateString("英语"), "harry"));
		voiceEntries.add(new VoiceEntry("Abby", StringRes.translateString("英语"), "abby"));
		voiceEntries.add(new VoiceEntry("Andy", StringRes.translateString("英语"), "andy"));
		voiceEntries.add(new VoiceEntry("Eric", StringRes.translateString("英语"), "eric"));
		voiceEntries.add(new VoiceEntry("Emily", StringRes.translateString("英语"), "emily"));
		voiceEntries.add(new VoiceEntry("Luna", StringRes.translateString("英语"), "luna"));
		voiceEntries.add(new VoiceEntry("Luca", StringRes.translateString("英语"), "luca"));
		voiceEntries.add(new VoiceEntry("Wendy", StringRes.translateString("英语"), "wendy"));
		voiceEntries.add(new VoiceEntry("William", StringRes.translateString("英语"), "william"));
		voiceEntries.add(new VoiceEntry("Olivia", StringRes.translateString("英语"), "olivia"));
		voiceEntries.add(new VoiceEntry("姗姗", StringRes.translateString("粤语"), "shanshan"));
		voiceEntries.add(new VoiceEntry("小玥", StringRes.translateString("普通话"), "chuangirl"));
		voiceEntries.add(new VoiceEntry("Lydia", StringRes.translateString("英语"), "lydia"));
		voiceEntries.add(new VoiceEntry("艾硕", StringRes.translateString("普通话"), "aishuo"));
		voiceEntries.add(new VoiceEntry("青青", StringRes.translateString("普通话"), "qingqing"));
		voiceEntries.add(new VoiceEntry("翠姐", StringRes.translateString("普通话"), "cuijie"));
		voiceEntries.add(new VoiceEntry("小泽", StringRes.translateString("普通话"), "xiaoze"));
		voiceEntries.add(new VoiceEntry("智香", StringRes.translateString("日语"), "tomoka"));
		voiceEntries.add(new VoiceEntry("智也", StringRes.translateString("日语"), "tomoya"));
		voiceEntries.add(new VoiceEntry("Annie", StringRes.translateString("英语"), "annie"));
		voiceEntries.add(new VoiceEntry("佳佳", StringRes.translateString("粤语"), "jiajia"));
		voiceEntries.add(new VoiceEntry("Indah", StringRes.translateString("印尼语"), "indah"));
		voiceEntries.add(new VoiceEntry("桃子", StringRes.translateString("粤语"), "taozi"));
		voiceEntries.add(new VoiceEntry("柜姐", StringRes.translateString("普通话"), "guijie"));
		voiceEntries.add(new VoiceEntry("Stella", StringRes.translateString("普通话"), "stella"));
		voiceEntries.add(new VoiceEntry("Stanley", StringRes.translateString("普通话"), "stanley"));
		voiceEntries.add(new VoiceEntry("Kenny", StringRes.translateString("普通话"), "kenny"));
		voiceEntries.add(new VoiceEntry("Rosa", StringRes.translateString("普通话"), "rosa"));
		voiceEntries.add(new VoiceEntry("Farah", StringRes.translateString("马来语"), "farah"));
		voiceEntries.add(new VoiceEntry("马树", StringRes.translateString("普通话"), "mashu"));
		voiceEntries.add(new VoiceEntry("小仙", StringRes.translateString("普通话"), "xiaoxian"));
		voiceEntries.add(new VoiceEntry("悦儿", StringRes.translateString("普通话"), "yuer"));
		voiceEntries.add(new VoiceEntry("猫小美", StringRes.translateString("普通话"), "maoxiaomei"));
		voiceEntries.add(new VoiceEntry("艾飞", StringRes.translateString("普通话"), "aifei"));
		voiceEntries.add(new VoiceEntry("亚群", StringRes.translateString("普通话"), "yaqun"));
		voiceEntries.add(new VoiceEntry("巧薇", StringRes.translateString("普通话"), "qiaowei"));
		voiceEntries.add(new VoiceEntry("大虎", StringRes.translateString("普通话"), "dahu"));
		voiceEntries.add(new VoiceEntry("ava", StringRes.translateString("英语"), "ava"));
		voiceEntries.add(new VoiceEntry("艾伦", StringRes.translateString("普通话"), "ailun"));
		voiceEntries.add(new VoiceEntry("杰力豆", StringRes.translateString("普通话"), "jielidou"));
		voiceEntries.add(new VoiceEntry("老铁", StringRes.translateString("普通话"), "laotie"));
		voiceEntries.add(new VoiceEntry("老妹", StringRes.translateString("普通话"), "laomei"));
		voiceEntries.add(new VoiceEntry("艾侃", StringRes.translateString("普通话"), "aikan"));
		voiceEntries.add(new VoiceEntry("Tala", StringRes.translateString("菲律宾语"), "tala"));
		voiceEntries.add(new VoiceEntry("Tien", StringRes.translateString("越南语"), "tien"));
		voiceEntries.add(new VoiceEntry("Becca", StringRes.translateString("英语"), "becca"));
		voiceEntries.add(new VoiceEntry("Kyong", StringRes.translateString("韩语"), "kyong"));
		voiceEntries.add(new VoiceEntry("masha", StringRes.translateString("俄语"), "masha"));
		voiceEntries.add(new VoiceEntry("camila", StringRes.translateString("西班牙语"), "camila"));
		voiceEntries.add(new VoiceEntry("perla", StringRes.translateString("意大利语"), "perla"));
		voiceEntries.add(new VoiceEntry("知猫", StringRes.translateString("普通话"), "zhimao"));
		voiceEntries.add(new VoiceEntry("知媛", StringRes.translateString("普通话"), "zhiyuan"));
		voiceEntries.add(new VoiceEntry("知柜", StringRes.translateString("普通话"), "zhigui"));
		voiceEntries.add(new VoiceEntry("知雅", StringRes.translateString("普通话"), "zhiya"));
		voiceEntries.add(new VoiceEntry("知悦", StringRes.translateString("普通话"), "zhiyue"));
		voiceEntries.add(new VoiceEntry("知硕", StringRes.translateString("普通话"), "zhishuo"));
		voiceEntries.add(new VoiceEntry("知达", StringRes.translateString("普通话"), "zhida"));
		voiceEntries.add(new VoiceEntry("知莎", StringRes.translateString("普通话"), "zhistella"));
		voiceEntries.add(new VoiceEntry("Kelly", StringRes.translateString("粤语"), "kelly"));
		voiceEntries.add(new VoiceEntry("clara", StringRes.translateString("法语"), "clara"));
		voiceEntries.add(new VoiceEntry("hanna", StringRes.translateString("德语"), "hanna"));
		voiceEntries.add(new VoiceEntry("waan", StringRes.translateString("泰语"), "waan"));
		voiceEntries.add(new VoiceEntry("betty", StringRes.translateString("英语"), "betty"));
		voiceEntries.add(new VoiceEntry("beth", StringRes.translateString("英语"), "beth"));
		voiceEntries.add(new VoiceEntry("cindy", StringRes.translateString("英语"), "cindy"));
		voiceEntries.add(new VoiceEntry("cally", StringRes.translateString("英语"), "cally"));
		voiceEntries.add(new VoiceEntry("donna", StringRes.translateString("英语"), "donna"));
		voiceEntries.add(new VoiceEntry("eva", StringRes.translateString("英语"), "eva"));
		voiceEntries.add(new VoiceEntry("brian", StringRes.translateString("英语"), "brian"));

		// Each voice's first emotion becomes its default, because refreshEmoList resets nEmo to 0.
		emoMap.put("zhifeng_emo", new String[]{"neutral", "happy", "angry", "sad", "fear", "surprise"});
		emoMap.put("zhibing_emo", new String[]{"neutral", "happy", "angry", "sad", "fear", "surprise"});
		emoMap.put("zhimiao_emo", new String[]{
				"neutral", "happy", "angry", "sad", "fear", "surprise",
				"serious", "disgust", "jealousy", "embarrassed", "frustrated",
				"affectionate", "gentle", "living", "story", "customer-service", "newscast"
		});
		emoMap.put("zhimi_emo", new String[]{"neutral", "happy", "angry", "sad", "fear", "surprise"});
		emoMap.put("zhiyan_emo", new String[]{"neutral", "happy", "angry", "sad", "fear", "hate", "surprise", "arousal"});
		emoMap.put("zhibei_emo", new String[]{"neutral", "happy", "angry", "sad", "fear", "hate", "surprise"});
		emoMap.put("zhitian_emo", new String[]{"neutral", "happy", "angry", "sad", "fear", "hate", "surprise"});

		emoLabels.put("neutral", StringRes.translateString("中性"));
		emoLabels.put("happy", StringRes.translateString("开心"));
		emoLabels.put("angry", StringRes.translateString("生气"));
		emoLabels.put("sad", StringRes.translateString("悲伤"));
		emoLabels.put("fear", StringRes.translateString("害怕"));
		emoLabels.put("surprise", StringRes.translateString("惊讶"));
		emoLabels.put("serious", StringRes.translateString("严肃"));
		emoLabels.put("disgust", StringRes.translateString("厌恶"));
		emoLabels.put("jealousy", StringRes.translateString("嫉妒"));
		emoLabels.put("embarrassed", StringRes.translateString("尴尬"));
		emoLabels.put("frustrated", StringRes.translateString("沮丧"));
		emoLabels.put("affectionate", StringRes.translateString("深情"));
		emoLabels.put("gentle", StringRes.translateString("温柔"));
		emoLabels.put("living", StringRes.translateString("直播"));
		emoLabels.put("story", StringRes.translateString("小说"));
		emoLabels.put("customer-service", StringRes.translateString("客服"));
		emoLabels.put("newscast", StringRes.translateString("播报"));
		emoLabels.put("hate", StringRes.translateString("憎恨"));
		emoLabels.put("arousal", StringRes.translateString("激动"));

		// Title bar and label texts; this uses titleBar, which onCreate creates before calling
		// InitData.
		UiHelper.setTextIfChanged(titleBar.titleText, StringRes.translateString("语音合成配置"));
		UiHelper.setTextIfChanged(titleBar.rightButton, StringRes.translateString("确定"));
		UiHelper.setTextIfChanged(btn_default, StringRes.translateString("默认"));
		UiHelper.setTextIfChanged(btn_preview, StringRes.translateString("试听"));
		UiHelper.setHintIfChanged(edit_ssml, StringRes.translateString("请输入"));
		UiHelper.setTextIfChanged(title_label_language, StringRes.translateString("语言"));
		UiHelper.setTextIfChanged(title_label_voice, StringRes.translateString("语音"));
		UiHelper.setTextIfChanged(title_label_emo, StringRes.translateString("情感"));
		UiHelper.setTextIfChanged(label_pitch, StringRes.translateString("音调"));
		UiHelper.setTextIfChanged(label_rate, StringRes.translateString("语速"));
		UiHelper.setTextIfChanged(label_volume, StringRes.translateString("音量"));
	}

	void InitLanuage() {
		// Collects each language once, in table order; with this table index 0 is the language of
		// the default entry.
		Iterator it = voiceEntries.iterator();

		while (it.hasNext()) {
			VoiceEntry entry = (VoiceEntry) it.next();
			if (!languageNames.contains(entry.language)) {
				languageNames.add(entry.language);
			}
		}

		// refreshVoiceDetails then selects the first voice of this language, and refreshEmoList
		// selects that voice's first emotion.
		nLanguage = 0;
		refreshVoiceDetails();
		if (!languageNames.isEmpty()) {
			UiHelper.setTextIfChanged(btn_language, (String) languageNames.get(nLanguage));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			closeActivity();
		} else if (v == titleBar.rightButton) {
			// Settings and text are pushed to native code and the length is checked first; if the
			// check fails a message has already been shown and nothing is returned.
			if (!prepareSsmlText()) {
				return;
			}

			// checkPreviewMarkAudio is evaluated first on every confirm, even when m_make_tts_file
			// is false. A result is returned at once unless a file must be made and no audio
			// exists yet; in that case the button is disabled and the flag is set, so the next
			// successful check finishes the activity.
			if (!checkPreviewMarkAudio() && m_make_tts_file) {
				// 等待试听音频合成完成后再返回
				timer.start(2500L, 2500L);
				titleBar.rightButton.setEnabled(false);
				m_wait_preview = true;
			} else {
				// Uses the same keys InitBundleData reads, so the caller receives a result shaped
				// like its request.
				Bundle bundle = new Bundle();
				bundle.putBoolean("m_make_tts_file", m_make_tts_file);
				bundle.putString("strPopText", m_strPopText);
				if (nMarkPreviewObjId != 0)
					bundle.putInt("strMarkPreviewObjId", nMarkPreviewObjId);
				UiHelper.finishOkWithExtras(this, bundle);
			}
		} else if (v == btn_language) {
			if (languageNames == null || languageNames.isEmpty()) {
				return;
			}
			// The items are captured when the dialog opens; picking a language rebuilds the voices
			// and emotions and resets both to their first entries.
			final String[] items = (String[]) languageNames.toArray(new String[0]);
			DialogInterface.OnClickListener langChoiceListener = (dialog, which) -> {
				nLanguage = which;
				UiHelper.setTextIfChanged(btn_language, items[which]);
				refreshVoiceDetails();
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, items, StringRes.translateString("语言"), nLanguage, langChoiceListener);
		} else if (v == btn_voice) {
			if (voiceNames == null || voiceNames.isEmpty()) {
				return;
			}
			// Picking a voice rebuilds only the emotion list, which resets the emotion to the
			// voice's first key.
			final String[] items = (String[]) voiceNames.toArray(new String[0]);
			DialogInterface.OnClickListener voiceChoiceListener = (dialog, which) -> {
				nVoice = which;
				UiHelper.setTextIfChanged(btn_voice, items[which]);
				refreshEmoList();
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, items, StringRes.translateString("语音"), nVoice, voiceChoiceListener);
		} else if (v == btn_emo) {
			if (emoNames == null || emoNames.isEmpty()) {
				return;
			}
			final String[] items = (String[]) emoNames.toArray(new String[0]);
			DialogInterface.OnClickListener emoChoiceListener = (dialog, which) -> {
				nEmo = which;
				UiHelper.setTextIfChanged(btn_emo, items[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, items, StringRes.translateString("情感"), nEmo, emoChoiceListener);
		} else if (v == btn_default) {
			JNIOMapSrv.ResetDefaultParams(true);
			LoadTTSPrefs();
		} else if (v == btn_preview) {
			// Cleared first so that audio arriving for this preview only updates the button and
			// does not close the page.
			m_wait_preview = false;
			if (!prepareSsmlText()) {
				return;
			}
			// The dialog appears only when the text differs from the last preview; for example,
			// pressing preview twice on unchanged text shows it only the first time, or never if
			// the opening text is unchanged.
			long MarkID = JNIOMapSrv.MakeTextAudioId(DataUtils.utf8Bytes(m_strPopText));
			if (MarkID != mMarkAudioIdPreview) {
				progressDialog = oFun.showProgressDialog(this, 680, null, false);
			}
			mMarkAudioIdPreview = MarkID;

			// Starts the timeout, and preview stays disabled until onTimerLoop or
			// checkPreviewMarkAudio re-enables it.
			timer.start(2500L, 2500L);
			btn_preview.setEnabled(false);

			// Stops any running preview before playing the new SSML.
			JNIOMapSrv.StopTmpTextAudio();

			JNIOMapSrv.PlayTmpTextAudio(DataUtils.utf8Bytes(m_strPopText));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UiHelper handles the result first, and a value of 0 or more means it was consumed.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		UiHelper.handleResultData(resultCode, data);
	}

	@Override
	public boolean handleDialog(AlertDialog dialog) {
		// Drops the static reference when the dialog being handled is the progress dialog, so no
		// later path dismisses it a second time.
		if (progressDialog == dialog) {
			progressDialog = null;
			return true;
		}
		return false;
	}

	/**
	 * Timeout handler: a play length of 0 or less means no audio was produced in time. In
	 * make-file mode the confirm button is re-enabled only after the user dismisses the message.
	 */
	public void onTimerLoop() {
		btn_preview.setEnabled(true);

		int msPlay = JNIOMapSrv.GetTextAudioPlayMs(DataUtils.utf8Bytes(m_strPopText));

		if (m_make_tts_file) {
			if (msPlay <= 0) {
				DialogInterface.OnClickListener onListener = (dlg, whichButton) -> {
					titleBar.rightButton.setEnabled(true);
				};
				oFun.showMessageDialogWithListener(this, null, StringRes.translateString("音频合成超时，请确认合成配置选项或网络连接是否正常"), onListener);
			}
		} else if (msPlay <= 0) {
			oFun.showMessageDialog(this, null, StringRes.translateString("音频合成超时，请确认网络连接是否正常"));
		}

		m_wait_preview = false;
		timer.stop();
	}

	boolean prepareSsmlText() {
		// The order matters: voice and slider values are written, then the edited text, then the
		// length is verified, and only on success is the SSML regenerated.
		SetTTSPrefs();

		JNIOMapSrv.SetHumanReadableText(true, UiHelper.getEditTextText(edit_ssml));
		// One-element arrays act as out parameters for the limit and the current length.
		int[] nLimitLen = new int[1];
		int[] nLen = new int[1];
		if (!JNIOMapSrv.VerifySSMLStringLen(true, nLimitLen, nLen)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// For example, with a limit of 300 and 320 characters entered, %1 becomes 300 and %2
			// becomes 320; m_strPopText keeps its previous value.
			String s = StringRes.fillPlaceholders(
					StringRes.translateWithLong("用于语音合成的内容长度不能超过%1个字符，当前已输入%2字符", nLimitLen[0]),
					nLimitLen[0],
					nLen[0]);
			oFun.showMessageDialog(this, null, s);
			return false;
		}

		m_strPopText = JNIOMapSrv.GetSSMLString(true);
		return true;
	}

	/**
	 * Returns true when audio exists for the current SSML. If a confirm is waiting, the activity
	 * returns its result at once, with m_make_tts_file forced to true because only make-file
	 * confirms set the wait flag.
	 */
	boolean checkPreviewMarkAudio() {
		int msPlay = JNIOMapSrv.GetTextAudioPlayMs(DataUtils.utf8Bytes(m_strPopText));
		if (msPlay > 0 && m_wait_preview) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("m_make_tts_file", true);
			bundle.putString("strPopText", m_strPopText);
			if (nMarkPreviewObjId != 0)
				bundle.putInt("strMarkPreviewObjId", nMarkPreviewObjId);
			UiHelper.finishOkWithExtras(this, bundle);
			return true;
		}

		// Otherwise the button shows the duration, for example a translated label plus "[1800 ms]"
		// for 1800, both buttons are re-enabled and the timeout is cancelled.
		if (msPlay > 0) {
			String s = StringRes.format("%s[%d ms]", StringRes.translateString("试听"), msPlay);
			UiHelper.setTextIfChanged(btn_preview, s);
			btn_preview.setEnabled(true);
			titleBar.rightButton.setEnabled(true);
			timer.stop();
			return true;
		}

		return false;
	}

	void closeActivity() {
		// Closes with no result extras, by the back key or the left title button.
		finish();
	}

	void refreshVoiceDetails() {
		// Returns early while no language exists, leaving the voice lists as they are.
		if (languageNames == null || languageNames.isEmpty() || languageNames.size() < nLanguage) {
			return;
		}
		String strLanguage = (String) languageNames.get(nLanguage);
		voiceNames.clear();
		voiceIds.clear();
		Iterator it = voiceEntries.iterator();
		while (it.hasNext()) {
			VoiceEntry e = (VoiceEntry) it.next();
			// Exact label match; voices keep their table order inside each language.
			if (!e.language.equals(strLanguage)) {
				continue;
			}
			voiceNames.add(e.name);
			voiceIds.add(e.id);

		}
		// A language change always resets the voice to the first one and cascades into the emotion
		// list.
		nVoice = 0;
		refreshEmoList();
		if (!voiceNames.isEmpty()) {
			UiHelper.setTextIfChanged(btn_voice, (String) voiceNames.get(nVoice));
		}
	}

	void refreshEmoList() {
		if (languageNames == null || languageNames.isEmpty() || languageNames.size() < nLanguage) {
			return;
		}
		// Requires voiceIds to be non-empty with nVoice in range, which holds after
		// refreshVoiceDetails filled it for an existing language.
		String voiceId = (String) voiceIds.get(nVoice);
		emoNames.clear();
		emoIds.clear();
		// With no emotions the lists stay empty, so SetTTSPrefs sends an empty emotion to native
		// code.
		if (emoMap.get(voiceId) == null) {
			title_label_emo.setEnabled(false);
			btn_emo.setEnabled(false);
			UiHelper.setTextIfChanged(btn_emo, "");
			return;
		}
		btn_emo.setEnabled(true);
		title_label_emo.setEnabled(true);

		String[] emos = (String[]) emoMap.get(voiceId);
		if (emos != null) {
			for (String emoKey : emos) {
				emoNames.add(getEmoLabel(emoKey));
				emoIds.add(emoKey);
			}
		}
		nEmo = 0;
		if (!emoNames.isEmpty()) {
			UiHelper.setTextIfChanged(btn_emo, (String) emoNames.get(nEmo));
		}
	}

	/**
	 * Falls back to the raw key, so an unlabeled emotion is still shown.
	 */
	static String getEmoLabel(String emo) {
		String label = (String) emoLabels.get(emo);
		return label != null ? label : emo;
	}

	/**
	 * Also used by the default button after ResetDefaultParams. The value labels are set
	 * explicitly because the seekbar listeners are not yet attached during onCreate.
	 */
	void LoadTTSPrefs() {
		int pitch = JNIOMapSrv.GetPitch();
		int volume = JNIOMapSrv.GetVolume();
		int rate = JNIOMapSrv.GetRate();

		seekbar_pitch.setProgress(pitch);
		seekbar_volume.setProgress(volume);
		seekbar_rate.setProgress(rate);

		UiHelper.setTextIfChanged(value_pitch, "" + pitch);
		UiHelper.setTextIfChanged(value_volume, "" + volume);
		UiHelper.setTextIfChanged(value_rate, "" + rate);

		// The voice is selected before the emotion because selectVoice rebuilds the emotion list
		// and resets nEmo.
		selectVoice(JNIOMapSrv.GetVoice());
		selectEmo(JNIOMapSrv.GetEmo());
	}

	void SetTTSPrefs() {
		// The voice is written only when nVoice indexes the list; otherwise the native voice is
		// left unchanged.
		if (!voiceIds.isEmpty() && voiceIds.size() > nVoice) {
			JNIOMapSrv.SetVoice((String) voiceIds.get(nVoice));
		}
		int pitch = seekbar_pitch.getProgress();
		int volume = seekbar_volume.getProgress();
		int rate = seekbar_rate.getProgress();

		JNIOMapSrv.SetPitch(pitch);
		JNIOMapSrv.SetVolume(volume);
		JNIOMapSrv.SetRate(rate);

		// A voice with emotions sends its selected key and skips empty keys; a voice without
		// emotions clears the native emotion with an empty string.
		if (!emoIds.isEmpty() && emoIds.size() > nEmo) {
			String emo = (String) emoIds.get(nEmo);
			if (emo != null && !emo.isEmpty()) {
				JNIOMapSrv.SetEmo(emo);
			}
		} else {
			JNIOMapSrv.SetEmo("");
		}
	}

	/**
	 * Finds the first entry with this id, or the default first entry when the id is unknown, and
	 * switches the language only if it differs. For example, an unknown id resolves to the default
	 * entry's language, indexOf returns -1 and Math.max turns it into voice 0.
	 */
	void selectVoice(String voiceId) {
		VoiceEntry matched = null;
		Iterator it = voiceEntries.iterator();
		while (it.hasNext()) {
			VoiceEntry e = (VoiceEntry) it.next();
			if (e.id.equals(voiceId)) {
				matched = e;
				break;
			}
		}
		if (matched == null) {
			matched = (VoiceEntry) voiceEntries.get(0);
		}
		int langIdx = 0;
		for (int i = 0; i < languageNames.size(); i++) {
			String lang = (String) languageNames.get(i);
			if (lang != null && lang.equals(matched.language)) {
				langIdx = i;
				break;
			}
		}
		if (langIdx != nLanguage) {
			nLanguage = langIdx;
			UiHelper.setTextIfChanged(btn_language, (String) languageNames.get(nLanguage));
			refreshVoiceDetails();
		}
		// Searches only the current language's voice list, so nVoice always indexes voiceNames.
		int voiceIdx = Math.max(0, voiceIds.indexOf(voiceId));
		nVoice = voiceIdx;
		UiHelper.setTextIfChanged(btn_voice, (String) voiceNames.get(nVoice));
		// Always rebuilds the emotions, which is why LoadTTSPrefs must call selectEmo after this.
		refreshEmoList();
	}

	void selectEmo(String emoId) {
		// When no key matches, nEmo keeps the 0 set by refreshEmoList.
		for (int i = 0; i < emoIds.size(); i++) {
			String id = (String) emoIds.get(i);
			if (id != null && id.equals(emoId)) {
				nEmo = i;
				UiHelper.setTextIfChanged(btn_emo, (String) emoNames.get(nEmo));
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == seekbar_pitch) {
			UiHelper.setTextIfChanged(value_pitch, "" + progress);
		} else if (seekBar == seekbar_volume) {
			UiHelper.setTextIfChanged(value_volume, "" + progress);
		} else if (seekBar == seekbar_rate) {
			UiHelper.setTextIfChanged(value_rate, "" + progress);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
