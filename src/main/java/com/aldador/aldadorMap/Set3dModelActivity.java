/*
 * Screen for creating or editing a 3D model object on the map. It gathers position, altitude mode,
 * rotation, scale, display distances and flags, loads or decodes a model file, and writes the
 * result back through JNIOMapSrv native calls. onCreate reads the intent extras, binds the views,
 * loads a stored object when idObj is positive, then calls startDecoding, which starts one of
 * three worker threads chosen by file type. The workers fill shared fields such as mapModel,
 * decodeState and the *Text strings and post refreshViews to the UI thread. Meanwhile,
 * progressTask ticks run updateDecodeProgress, which polls the native decode flag, updates the
 * progress dialog and re-enables editing once a temporary model exists. Saving runs
 * checkTriangleLimit, saveModelInfo and writeModelInfo in that order, while cancelling sets the
 * native exit flag and waits for the worker to stop.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

/**
 * Acts as its own click, check-change, focus, item-selection and timer listener, so view events
 * arrive in onClick, onCheckedChanged and onFocusChange, and every progressTask tick arrives in
 * onTick.
 */
public class Set3dModelActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, Timer2.TimerListener, View.OnFocusChangeListener, 
CompoundButton.OnCheckedChangeListener
{
	/**
	 * Bundle keys exchanged with Set3dModelDetailActivity (model data, free flag, model path) and
	 * with ModelNetListActivity (KEY_RELATE_PATH).
	 */
	public static String KEY_MODEL_DATA="VcMapModelData";
	public static String KEY_NEED_FREE="bNeedFree";
	public static String KEY_MODEL_PATH="sStrModPath";
	public static String KEY_RELATE_PATH="sStrRelate";
	
	/**
	 * Static, so this tick counter and the state it belongs to outlive one instance of the
	 * activity. updateDecodeProgress resets progressTicks to 0 whenever decodeState differs from
	 * lastProgressState and adds one per tick otherwise.
	 */
	static int progressTicks;
	static int lastProgressState;
	
	final int maxProgressTicks=20;
	/**
	 * Request codes passed to UiHelper.startActivityForResult and matched in onActivityResult;
	 * pickModelFile uses the literal 21101 for the file picker.
	 */
	public final int reqModelDetail=1;
	public final int reqFavorite=99;
	public final int reqMapGroup=101;
	public final int reqCommentTemplate=104;
	public final int reqWeb=105;
	public final int reqCoordOpt=106;
	public final int reqDecodeMode=100;
	public final int reqView3d=108;
	public final int reqModelNet=109;
	public final int reqDistScale=110;
	
	/**
	 * Set when the chosen path ends in 3ds; updateDecodeProgress and the reqCoordOpt result use it
	 * to take the 3ds-specific steps.
	 */
	boolean isFile3ds=false;

	LinearLayout layoutRoot;
	StatusBarToolbar toolbar;
	
	TextView tvTitle;
	TextView tvHiddenStatus;
	Button btnCenterView;
	Button btnBrowseModel;
	Button btnSave;
	Button btnEditModel;
	Button btnCancel;
	
	EditText etLng;
	EditText etLat;
	EditText etAlt;
	
	EditText etRotateX;
	EditText etRotateY;
	EditText etRotateZ;
	EditText etScale;
	EditText etXyzScale;
	Button btnDistScale;
	Button btnRotateType;
	Button btn3dViewSettings;
	Button btnMoveOnMap;
	Button btnShare;
	Button btnDelete;
	Button btnRenderMode;
	ImageView ivCommentEdit;
	ImageView btnCommentTemplate;
	ImageView ivTelList;
	ImageView ivClearName;
	ImageView ivSelectModel;
	
	TextView tvSaveAction;
	TextView tvGroupName;
	EditText etName;
	EditText etComment;
	EditText etModelPath;
	EditText etMinDist;
	EditText etMaxDist;
	TextView tvFileInfo;
	TextView tvGroundObj;
	CheckBox chkShow2dRect;
	CheckBox chkEditable;
	CheckBox chkNoClickEvent;
	CheckBox chkHidden;
	CheckBox chkResident;
	CheckBox chkGcj02;
	
	TextView tvTilt;
	TextView tvFlip;
	TextView tvRotate;
	
	TextView tvPosLabel;
	TextView tvLng;
	TextView tvLat;
	TextView tvAlt;
	TextView tvOrientationLabel;
	TextView tvModelScale;
	TextView tvTotalScale;
	TextView tvXyzScale;
	TextView tvDetailScale;

	TextView tvBasicInfoHeader;
	TextView tvNameLabel;
	TextView tvCommentLabel;
	TextView tvFolderLabel;
	TextView tvRelatedModelLabel;
	TextView tvStartDistLabel;
	TextView tvEndDistLabel;
	
	/**
	 * Progress dialog currently shown, or null; showProgressDialog creates at most one and
	 * dismissProgress nulls it, so updateDecodeProgress checks it before writing text.
	 */
	CustomAlertDialog pd=null;
	
	/**
	 * Every start site passes 250L, 250L, and each completion, error and cancel path stops it so
	 * ticks do not keep polling.
	 */
	Timer2 progressTask=new Timer2();
	
	/**
	 * Working position handed to every native decode call; fillViewCenter sets it from the map,
	 * and a model carrying its own coordinates overwrites it.
	 */
	double lat,lng;
	/**
	 * Copy of the model's bDnLatlng; nonzero means the model has its own position, which locks
	 * position, orientation and scale in updateEnabledState.
	 */
	byte downloadLatlng;
	byte decode3dsFlag;
	/**
	 * Coordinate flag sent to native calls as a byte; chkGcj02 shows it inverted (checked when 0),
	 * and onCheckedChanged writes 0 for checked and 1 for unchecked.
	 */
	int realLlFlag;
	double alt;
	/**
	 * Altitude mode; rotateTypeIndex is altType / 2, so 0 and 1 map to index 0, 2 and 3 to 1, 4
	 * and 5 to 2, and btnRotateType stores index * 2 back.
	 */
	int altType;
	/**
	 * While true, updateDecodeProgress skips polling the native flag and progress, so decodeState
	 * keeps its field value; set for .ovmod files and network models, cleared when a load
	 * completes.
	 */
	boolean isOvModFile=false;
	float scaleX,scaleY,scaleZ;
	/**
	 * Detail scale shown on btnDistScale; a stored 0 is displayed as 1.00, and saveModelInfo
	 * accepts only values from about 0.01 to 100.
	 */
	float distScale;
	
	/**
	 * Three altitude mode labels indexed by rotateTypeIndex; index 0 disables etAlt wherever the
	 * index changes.
	 */
	String []rotateTypeNames={LangUtil.getString("贴近地面"),LangUtil.getString("相对于地面"),LangUtil.getString("绝对高度")};
	int rotateTypeIndex=0;
	/**
	 * Built by refreshViews or by onCreate for a new model; renderModeIndex is saved as a byte by
	 * writeModelInfo.
	 */
	String []renderModeNames=null;
	int renderModeIndex=0;

	/**
	 * Phone numbers found in the comment text; ivTelList opens TelListActivity only when this is
	 * non-empty.
	 */
	String [] telNumbers=null;

	//修改项
	String lngText,latText,altText;
	/**
	 * Text snapshots written by the load paths and onCreate. refreshViews reads the name, file
	 * name and distance strings, while position and rotation are redrawn from the numeric fields
	 * and mapModel.
	 */
	String rotateXText,rotateYText,rotateZText;
	String scaleText,xyzScaleText;
	String modelName;
	byte []nameBytes;
	String modelComment;
	byte []commentBytes;
	String minDistText,maxDistText;
	String modelPathText;
	String modelFileName;
	
	/**
	 * Triangle count of the loaded model; checkTriangleLimit passes it to GetModelTriangleLimit
	 * and takes the returned value back.
	 */
	int triangleCount;
	/**
	 * Ticks since decoding began; texts show elapsedTicks / 4 followed by s, so 40 ticks read as
	 * 10s. It is reset to 0 when a load completes.
	 */
	int elapsedTicks=0;
	/**
	 * Coordinate type read by decode3dsFile; 0 is treated as a failed parse, and 3 sends the user
	 * to MerCusOptActivity to choose a system.
	 */
	int coordType=0;
	double progress;
	String filePath;
	String modelFullPath;
	/**
	 * True when saving came from btnSave and false from tvSaveAction; writeModelInfo then finishes
	 * with a result or only sets one.
	 */
	boolean saveAndClose=false;
	/**
	 * Holds SaveModel's result; once true, cancelDecode stops deleting the generated slpk output.
	 */
	boolean modelSaved=false;
	/**
	 * State shared by the worker threads, the native decode flag and updateDecodeProgress. 1 and 2
	 * are loading stages, 3 is optimizing and 4 is writing materials. 100 plus a count means
	 * triangles read so far (1100 means 1000), 0 means idle or done, and negatives are errors.
	 */
	int decodeState;
	String fileType;
	
	/**
	 * Checkbox mirrors held as 0 or 1. onCreate fills them from a stored object, refreshViews
	 * pushes them into the checkboxes, and saveModelInfo reads the checkboxes back before writing.
	 */
	int hideLevelFlag;
	int showRectFlag=1;
	int noClickFlag;
	int editModeFlag=0;
	int keepInMemoryFlag=0;
	/**
	 * 3D view settings sent to and returned from Set3dViewActivity and passed to SetMapModelInfo
	 * on save.
	 */
	VcMapObj3DView view3d=new VcMapObj3DView();
	/**
	 * Model being edited, replaced by whichever path loaded last: stored object, decoded file or
	 * network model. While it is null, refreshViews does nothing.
	 */
	VcMapModel mapModel=null;
	/**
	 * Projection arguments passed to DecodeOsgb; replaced by the one returned from the coordinate
	 * picker.
	 */
	VcMercatorArgv mercatorArgv=new VcMercatorArgv();
	
	//网络模型使用
	boolean isNetTileModel=false;
	/**
	 * Filled by deleteModelCache from the stored model before clearing its network data.
	 */
	long netModelId=0;
	int isNetCache=0;
	/**
	 * Copied from mapModel.bNetType and passed to SetMapModelInfo; openNetModelList sends whether
	 * it equals 2.
	 */
	int netType=0;
	
	/**
	 * Model data returned by Set3dModelDetailActivity.
	 */
	VcMapModelData modelData=null;
	/**
	 * Becomes 1 in cancelDecode and is mirrored to the native exit flag; btnDelete on a new object
	 * treats a positive value as a decode to cancel.
	 */
	int decodeExitFlag = 0;
	
	/**
	 * False while decoding; updateEnabledState applies it to the controls, and the toolbar back
	 * arrow ignores taps while it is false.
	 */
	boolean editable=true;
	boolean createModel=false;

	int groupId = 1;
	/**
	 * 0 for a new model; several paths substitute 244 before calling native code when it is still
	 * 0.
	 */
	int objId;
	boolean returnSaveId=false;
	boolean returnDelId=false;
	boolean showHtml=false;
	int simpleMode=0;
	
	/**
	 * 0 when no model file needs saving. It becomes 1 in onCreate when the picked path has no show
	 * name, and 2 when a loaded model reports bNeedSaveFlag; 2 makes writeModelInfo save under
	 * 244.
	 */
	int saveFlag = 0;
	
	/**
	 * Acts only when the model carries its own position. It clears read-only on the position,
	 * rotation and scale fields and makes the model path read-only; updateEnabledState, when it
	 * runs afterwards, locks them again.
	 */
	private void lockEditForDownload(){
		if(downloadLatlng > 0){
			UiHelper.setReadOnly(etLat, false);
			UiHelper.setReadOnly(etLng, false);
			btnCenterView.setEnabled(true);
			btnRotateType.setEnabled(true);
			ivSelectModel.setEnabled(true);
			UiHelper.setReadOnly(etModelPath, true);
			UiHelper.setReadOnly(etRotateX, false);
			UiHelper.setReadOnly(etRotateY, false);
			UiHelper.setReadOnly(etRotateZ, false); 
			UiHelper.setReadOnly(etScale, false);
			UiHelper.setReadOnly(etXyzScale, false);
		}
	}
	
	/**
	 * Asks native code for the osgb set's coordinate type through a one-element out array and
	 * returns true only when decoding can start at once. Types 0 and 2 replace filePath with the
	 * returned XML path. Type 1 shows a yes/no dialog and returns false. Any other value, such as
	 * -1, resets the decode state and shows an alert that closes the screen.
	 */
	public boolean checkCoordSystem(){
		int []pCoordType = new int[1];
		if(filePath == null || filePath.isEmpty()){
			return false;
		}
		byte []strSysXmlPath = JNIOMapSrv.GetXmlPath(DataUtils.strToBytes(filePath), pCoordType);
		int iCoordType = pCoordType[0];
		boolean bFound = iCoordType == 0 || iCoordType == 2;
		if(iCoordType == 1){
			filePath = DataUtils.bytesToStr(strSysXmlPath);
			// [是] lets the user pick a coordinate system, [否] decodes at the current position
			DialogInterface.OnClickListener ok_cb = (dialog, which) -> {
				// The picker's reply comes back as reqCoordOpt, and onActivityResult then starts
				// OsgbDecodeThread with the chosen projection and starts the timer.
				Bundle b = new Bundle();
				b.putInt("iIntData", 4);
				b.putBoolean("bIgnorWsg", true);
				b.putBoolean("bShowType", true);
				UiHelper.startActivityForResult(this, MerCusOptActivity.class, reqCoordOpt, b);
			};
			DialogInterface.OnClickListener cancel_cb = (dialog, which) -> {
				// startDecoding returned early and started neither the thread nor the timer, so
				// both start here after native code is told to use its default osgb coordinates.
				JNIOMapSrv.SetLibOsgbCoord();
				filePath = DataUtils.bytesToStr(strSysXmlPath);
				Thread th = new OsgbDecodeThread();
				th.start();
				progressTask.setListener(this);
				progressTask.start(250L, 250L);
			};
			oFun.showYesNoDialog(this, null, LangUtil.getString("系统检测到当前文件的坐标类型为未知的平面坐标，是否设置坐标系？\r\n点[否]，模型将添加到当前位置"), ok_cb, LangUtil.getString("是"), cancel_cb, LangUtil.getString("否"));

			return false;
		}
		if(bFound){
			filePath = DataUtils.bytesToStr(strSysXmlPath);
			return true;
		}
		// Clears the decode state before the alert so no tick reports a decode that never started.
		decodeState = 0;
		JNIOMapSrv.SetDecodeFlag(0);
		DialogInterface.OnClickListener ok_cb = (dialog, id) -> {
			dismissProgress();
			this.finish();
		};
		oFun.showAlertDialog(this, null, LangUtil.getString(iCoordType == -1 ? "获取坐标系失败" : "找不到osgb文件，请选择有效的xml/osgb文件或文件夹"), ok_cb);
		return false;
	}
	
	/**
	 * Returns false and finishes when the activity was started without extras, and onCreate stops
	 * there. Missing keys fall back to Bundle defaults (false, 0, null), and idGroup defaults to
	 * 1.
	 */
	boolean initBundleData(){
		Bundle bundle=getIntent().getExtras();
		if(bundle==null){
			AppLog.logDetail(this, "InitBundleData bundle == null");
			finish();
			return false;
		}

		createModel = bundle.getBoolean("bCreateModel", false);
		objId = bundle.getInt("idObj");
		returnSaveId=bundle.getBoolean("bReturnSaveId");
		returnDelId=bundle.getBoolean("bReturnDelId");
		showHtml=bundle.getBoolean("bShowHtml");
		simpleMode = bundle.getInt("isimplity");
		filePath = bundle.getString("strPath");
		fileType = bundle.getString("strFileType");
		groupId = bundle.getInt("idGroup" , 1);
		return true;
	}
	
	/**
	 * Sets localized labels and default field values. objId must already be read, because 0
	 * switches the title and save label to the new-model wording and disables model browsing.
	 */
	void initLabels(){
		// Basic Info
		UiHelper.setText(tvBasicInfoHeader, LangUtil.getString("基础信息"));
		UiHelper.setText(tvNameLabel, LangUtil.getString("名称"));
		UiHelper.setText(tvFolderLabel, LangUtil.getJoinedString("奥维对象","文件夹"));
		UiHelper.setText(tvCommentLabel, LangUtil.getString("备注"));
		UiHelper.setText(tvRelatedModelLabel, LangUtil.getString("关联模型"));
		UiHelper.setText(tvStartDistLabel, LangUtil.getString("起始距离"));
		UiHelper.setText(tvEndDistLabel, LangUtil.getString("终止距离"));
		UiHelper.setText(tvGroundObj, LangUtil.getString("贴地对象"));
		UiHelper.setText(chkShow2dRect, LangUtil.getString("2D下显示矩形框"));	
		UiHelper.setText(chkEditable, LangUtil.getString("可编辑状态"));
		UiHelper.setText(chkNoClickEvent, LangUtil.getString("不响应点击事件"));
		UiHelper.setText(chkHidden, LangUtil.getString("隐藏"));
		UiHelper.setText(chkGcj02, LangUtil.getString("GCJ-02坐标"));
		UiHelper.setText(chkResident, LangUtil.getString("常驻内存"));
		
		// Title & Buttons
		String title = LangUtil.getString("3D模型设置");
		String saveLabel = LangUtil.getString("保存");
		{
			if (objId == 0){
				title = LangUtil.getString("新建模型");
				saveLabel = LangUtil.getString("添加到收藏夹");
				UiHelper.setEnabled(btnBrowseModel, false);
			}else if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)){
				title += LangUtil.format("[%s]", LangUtil.getString("企业云收藏夹"));
			}
		}
		UiHelper.setText(tvTitle, title);
		UiHelper.setText(btnSave, saveLabel);
		UiHelper.setText(tvSaveAction, saveLabel);
		UiHelper.setVisibility(tvSaveAction, View.VISIBLE);
		
		UiHelper.setText(btnShare, LangUtil.getString("分享"));
		UiHelper.setText(btn3dViewSettings, LangUtil.getString("3D视图设置"));
		// Position & orientation & scales
		UiHelper.setText(tvPosLabel, LangUtil.getString("模型位置"));
		UiHelper.setText(tvLng, LangUtil.getString("经度"));
		UiHelper.setText(tvLat, LangUtil.getString("纬度"));
		UiHelper.setText(tvAlt, LangUtil.getString("海拔"));
		UiHelper.setText(tvOrientationLabel, LangUtil.getString("模型方位"));
		UiHelper.setText(tvTilt, LangUtil.getString("倾斜"));
		UiHelper.setText(tvFlip, LangUtil.getString("翻转"));
		UiHelper.setText(tvRotate, LangUtil.getString("旋转"));
		UiHelper.setText(tvModelScale, LangUtil.getString("模型比例"));
		UiHelper.setText(tvTotalScale, LangUtil.getString("总比例"));
		UiHelper.setText(tvXyzScale, LangUtil.getString("XYZ比例"));
		UiHelper.setText(tvDetailScale, LangUtil.getString("模型精细度比例"));
		UiHelper.setText(btnCenterView, LangUtil.getString("当前视图中心位置"));	
		UiHelper.setText(btnBrowseModel, LangUtil.getString(AppSettings.modelBrowsing ? "退出模型浏览" : "模型浏览"));
		UiHelper.setText(btnEditModel, LangUtil.getString("模型编辑"));
		UiHelper.setVisibility(btnEditModel, View.GONE);	
		UiHelper.setText(btnDelete, LangUtil.getString("删除"));
		UiHelper.setText(btnCancel, LangUtil.getString("取消"));
		
		// Neutral defaults (no rotation, scale 1.0, 1:1:1) that refreshViews overwrites once a
		// model is loaded.
		UiHelper.setText(etRotateX, "0.0");
		UiHelper.setText(etRotateY, "0.0");
		UiHelper.setText(etRotateZ, "0.0");
		UiHelper.setText(etScale, "1.0");
		UiHelper.setText(etXyzScale, "1:1:1");
		UiHelper.setText(btnMoveOnMap, LangUtil.getString("在地图上移动对象"));
		etName.setHint(LangUtil.getString("请输入"));
		etComment.setHint(LangUtil.getString("请输入"));
		etAlt.setHint(LangUtil.getString("请输入"));
		
		UiHelper.setVisibility(chkGcj02, View.GONE);
	}

	/**
	 * Runs on CoordTypeThread and reads the 3ds file's coordinate type. Without an exit request,
	 * state becomes 2, or -1 when the type is 0, and updateDecodeProgress turns that into the next
	 * step; after a cancel it becomes 0. The state is published to the native flag so the timer
	 * sees it.
	 */
	public void decode3dsFile()
    {
		coordType=JNIOMapLib.LoadAndGet3dsFileCoordType(DataUtils.strToBytes(filePath));
		if(JNIOMapSrv.GetDecodeExit() == 0) {
			decodeState = 2;
			if(coordType == 0){
				decodeState = -1;
			}
		} else {
			decodeState = 0;
		}
		JNIOMapSrv.SetDecodeFlag(decodeState);
    }
	
	/**
	 * Thin Thread wrappers so each decoder runs off the UI thread; results come back through
	 * fields and ThreadUtil.runOnUiThread.
	 */
	class LoadModelThread extends Thread
    {
		@Override
		public void run() {
			// Clears the 3ds marker so the timer uses the generic progress branch.
			isFile3ds = false;
			loadModelFile();
		}
	}
	
	class OsgbDecodeThread extends Thread
    {
		@Override
		public void run() {
			decodeOsgbFile();
		}
	}
	
	class Decode3dsThread extends Thread
    {
		@Override
		public void run() {
			decode3dsModel();
		}
	}
	
	class CoordTypeThread extends Thread
    {
		@Override
		public void run() {
			decode3dsFile();
		}
	}
	
	/**
	 * Runs on OsgbDecodeThread and decodes the osgb set at the working position with the current
	 * mercatorArgv. On success it copies the path, file name, distances and, for a new object, the
	 * name into fields. Unless filePath is empty, it ends by clearing decodeState and posting
	 * refreshViews to the UI thread.
	 */
	public void decodeOsgbFile(){
		if(filePath == null || filePath.isEmpty()){
			return ;
		}
		byte[] bfilePath = DataUtils.strToBytes(filePath);
		progress = 0;
		mapModel = JNIOMapSrv.DecodeOsgb(bfilePath,lng,lat,alt,(byte)realLlFlag,altType,0,0,0,1,1,1,1,mercatorArgv);
		if (mapModel != null && filePath != null && !filePath.isEmpty()){
			// true when the model carries no position of its own
			boolean noPosition = false;
			// A model carrying its own position is made non-clickable by default.
			if(mapModel.bDnLatlng != 0){
				noClickFlag = 1;
			}else if(mapModel.dLat == 0 && mapModel.dLng == 0){
				noPosition = true;
			}
			// In simple mode the full path is the model root plus the model's relative path; with
			// bNeedSaveFlag 2 the model path itself is used instead.
			if (simpleMode == 1){
				modelFullPath = JNIOMapSrv.GetModelRootPath(0);
				modelFullPath += DataUtils.bytesToStr(mapModel.strModPath);
			}
			if(mapModel.bNeedSaveFlag == 2){
				modelFullPath = DataUtils.bytesToStr(mapModel.strModPath);
			}
			// Any nonzero bNeedSaveFlag makes saveFlag 2, so writeModelInfo will call SaveModel
			// under 244.
			if(mapModel.bNeedSaveFlag != 0){
				saveFlag = 2;
			}
			if(mapModel.bNeedSaveFlag == 2){
				modelFileName = JNIOMapSrv.GetModelFileNameByPath(mapModel.strModPath);
				// A leading temp/ is dropped from the shown name, e.g. temp/house.ovmod becomes
				// house.ovmod.
				if(modelFileName.indexOf("temp/") == 0){
					modelFileName = modelFileName.substring("temp/".length());
				}
			}else{
				// With saveFlag still 0 the raw model path is shown; otherwise only the file name
				// taken from it.
				modelFileName = saveFlag > 0 ? JNIOMapSrv.GetModelFileNameByPath(mapModel.strModPath) : DataUtils.bytesToStr(mapModel.strModPath);
			}
			if(modelFileName.contains(".ovmod")){
				isOvModFile = true;
			}
			modelPathText = DataUtils.bytesToStr(mapModel.strModPath);
			triangleCount = mapModel.nTotalVector;
			scaleText = "1.0";
			rotateZText = "0.0";
			rotateYText = "0.0";
			rotateXText = "0.0";
			xyzScaleText = "1:1:1";
			
			minDistText = LangUtil.format("%.1f", mapModel.fMinDistShow);
			// A nonpositive maximum leaves maxDistText as it was, null if never set.
			if(mapModel.fMaxDistShow > 0){
				maxDistText = LangUtil.format("%.1f", mapModel.fMaxDistShow);
			}
			if(objId == 0){
				modelName = DataUtils.bytesToStr(mapModel.ms2d.strName);
			}
			// Unlike loadModelFile and decode3dsModel, a model without bDnLatlng still moves the
			// working position when its lat or lng is nonzero.
			if((downloadLatlng = mapModel.bDnLatlng) > 0 || !noPosition){
				lng = mapModel.dLng;
				lat = mapModel.dLat;
				alt = mapModel.dAlt;
				realLlFlag = mapModel.bRealLl;	
				latText = MapUtils.formatCoord(lat, 0);
				lngText = MapUtils.formatCoord(lng, 0);
				altText = LangUtil.format("%.2f", alt);
			}
		}
		decodeState = 0;
		JNIOMapSrv.SetDecodeFlag(decodeState);
		ThreadUtil.runOnUiThread(this::refreshViews);
	}
	
	/**
	 * Fills the working position from the current view and writes it into the coordinate fields.
	 * realLlFlag starts at 0 and is replaced by the flag of whichever source is used.
	 */
	public void fillViewCenter(){
		realLlFlag = 0;
		VcMapObj3DView curView3d = new VcMapObj3DView();
		if(JNIOMapSrv.Is3DFullMode()){
			curView3d = JNIOm3d.GetScreenMid3DView();
		}
		// Without a usable 3D view center (outside 3D full mode, or a zero lat and lng), the map
		// center pixel is converted instead, with altitude mode 5 and altitude 1.
		if (curView3d.dViewLat == 0 && curView3d.dViewLng == 0 && ActivityHolder.mainActivity != null){
			VcLatLngExt LatLng = JNIOMapSrv.MapPixelToCoordTypeLngLat(ActivityHolder.mainActivity.getMapX(),
					ActivityHolder.mainActivity.getMapY(), ActivityHolder.mainActivity.getMapLevel(), ActivityHolder.mainActivity.getMapType());
			lng = LatLng.lng;
			lat = LatLng.lat;
			altType = 5;
			alt = 1;
			realLlFlag = LatLng.bRealLl;
			// When the last map type uses real coordinates, the flag is forced to 1 whatever the
			// conversion reported.
			if(JNIODef.IS_REAL_LL_COORD_TYPE(JNIOMapSrv.GetMapCoordTypeFast(JNIOMapSrv.GetLastMapType()))){
				realLlFlag = 1;
			}
		}else{
			lat = curView3d.dViewLat;
			lng = curView3d.dViewLng;
			realLlFlag = curView3d.bRealLl;
			double fLng = lng,fLat = lat;
			// Real coordinates are converted first, because GetAltValue is given the converted
			// pair; the fields still show the unconverted values.
			if(realLlFlag == 1){
				double[] latLng = new double[2];
				latLng[0] = fLng; latLng[1] = fLat;
				JNIOCommon.RealLlToGoogle(latLng);
				fLng = latLng[0]; fLat = latLng[1];
			}
			float g_Alt = JNIOm3d.GetAltValue(fLng, fLat);
			// Places the model 5 above the ground height at that point, e.g. ground 120 gives 125,
			// with altitude mode 4.
			alt = g_Alt + 5;
			altType = 4;
		}
		UiHelper.setText(etLng,MapUtils.formatCoord(lng, 0));
		UiHelper.setText(etLat,MapUtils.formatCoord(lat, 0));
		UiHelper.setText(etAlt,oFun.trimTrailingZeros(LangUtil.format("%.5f", alt)));
	}
	
	/**
	 * Fetches the stored model and its tree item for objId and returns null when the lookup fails;
	 * groupId is taken from the item's idObj field.
	 */
	public VcMapModel loadObjModel(){
		VcMapModel mapModel = new VcMapModel();
		VcObjItem item = new VcObjItem();
		if(!JNIOMapSrv.GetObjMapModel(objId, mapModel, item)){
			return null;
		}
		groupId = item.idObj;
		return mapModel;
	}
	
	/**
	 * With a file path, it disables editing, shows the progress dialog, starts a worker chosen by
	 * file type and starts the timer. Without one, for an existing object it only fills tvFileInfo
	 * with the stored model file's size and triangle count.
	 */
	public void startDecoding(){
		if(filePath != null && !filePath.isEmpty()){
			editable = false;
			updateEnabledState();
			// Uses the last three characters, lowercased: Model.3DS gives 3ds, while house.ovmod
			// gives mod and so goes to LoadModelThread unless the intent's fileType is osgb.
			String tmpFileType = filePath.substring(filePath.length() - 3).toLowerCase();
			showProgressDialog(LangUtil.getString("解析文件"), LangUtil.format("%s ... ", LangUtil.getString("正在解析文件")));
			if(tmpFileType.equals("3ds")){
				isFile3ds = true;
	    		Thread th = new CoordTypeThread();
	    		th.start();
			}else{
				if((fileType != null && fileType.equals("osgb"))){
					isFile3ds = false;
					// On false, checkCoordSystem has already shown a dialog, and that dialog's
					// buttons start decoding and the timer, so both are skipped here.
					if(!checkCoordSystem()){
						return;
					}
					Thread th = new OsgbDecodeThread();
	        		th.start();
				}else{
					isFile3ds = false;
					Thread th = new LoadModelThread();
					th.start();
				}
			}
			progressTask.setListener(this);
			progressTask.start(250L, 250L);
		}else {
			if(objId > 0 && mapModel != null){
				byte []bfilePath = DataUtils.strToBytes(JNIOMapSrv.GetModelRootPath(0) + DataUtils.bytesToStr(mapModel.strModPath));
				long i64ModelSize = JNIOCommon.hgetfilelen64(bfilePath);
				if(i64ModelSize > 0){
					// Bytes to MB, switching to GB at 1024 MB; 3221225472 bytes is 3072 MB, shown
					// as 3.00GB.
					double fSize = i64ModelSize / 1048576.0;
					String strSizeUnit = "MB";
					if(fSize >= 1024.0){
						fSize /= 1024.0;
						strSizeUnit = "GB";
					}
					String strFileInfo = LangUtil.formatIndexed(LangUtil.getString("文件大小:%1%2"), LangUtil.format("%.02f", fSize), strSizeUnit);
					if(mapModel.lpModelData != 0){
						int nTotalDv = JNIOMapSrv.GetMapModelDatanTotalDv(mapModel.lpModelData);
						if(nTotalDv > 0){
							chkGcj02.setChecked(realLlFlag == 0);
							// A total of Integer.MAX_VALUE is treated as an overflowed count and
							// shown with the over-2.1-billion message instead of a number.
							if(nTotalDv == Integer.MAX_VALUE){
								strFileInfo += LangUtil.getString("此模型超过21亿个三角形");
							}else{
								strFileInfo += LangUtil.formatIndexed(LangUtil.getPluralString("此模型共[%1]个三角形", nTotalDv), nTotalDv);
							}
						}
					}
					UiHelper.setVisibility(tvFileInfo, View.VISIBLE);
					UiHelper.setText(tvFileInfo, strFileInfo);
				}
			}
		}
	}
	
	/**
	 * Runs on LoadModelThread for paths that are neither 3ds nor osgb, and fills fields the way
	 * decodeOsgbFile does. A failed load with error code -2 becomes decodeState -100, which
	 * updateDecodeProgress reports as a model format too new to load.
	 */
	public void loadModelFile(){
		if(filePath == null || filePath.isEmpty()){
			return ;
		}

		decodeState = 1;
		// This call's result is not used; GetErrCode is read again after a failed load.
		JNIOMapSrv.GetErrCode();
		mapModel = JNIOMapSrv.LoadMapModelFromFile(DataUtils.strToBytes(filePath),lng,lat,alt, (byte)realLlFlag,altType,0,0,0,1,1,1,1, simpleMode);
		if (mapModel != null && filePath != null && !filePath.isEmpty()){
			if (mapModel.bDnLatlng != 0){
				noClickFlag = 1;
			}
			if (simpleMode == 1){
				modelFullPath = JNIOMapSrv.GetModelRootPath(0);
				modelFullPath += DataUtils.bytesToStr(mapModel.strModPath);
			}
			if (mapModel.bNeedSaveFlag == 2){
				modelFullPath = DataUtils.bytesToStr(mapModel.strModPath);
			}
			if (mapModel.bNeedSaveFlag != 0){
				saveFlag = 2;
			}
			if (mapModel.bNeedSaveFlag == 2){
				modelFileName = JNIOMapSrv.GetModelFileNameByPath(mapModel.strModPath);
				if (modelFileName.indexOf("temp/") == 0){
					modelFileName = modelFileName.substring("temp/".length());
				}
			}
			else{
				modelFileName = saveFlag > 0 ? JNIOMapSrv.GetModelFileNameByPath(mapModel.strModPath) : DataUtils.bytesToStr(mapModel.strModPath);
			}
			if(modelFileName.contains(".ovmod")){
				isOvModFile = true;
			}
			modelPathText = DataUtils.bytesToStr(mapModel.strModPath);
			triangleCount = mapModel.nTotalVector;
			scaleText = "1.0";
			rotateZText = "0.0";
			rotateYText = "0.0";
			rotateXText = "0.0";
			xyzScaleText = "1:1:1";
			
			minDistText = LangUtil.format("%.1f", mapModel.fMinDistShow);
			if (mapModel.fMaxDistShow > 0){
				maxDistText = LangUtil.format("%.1f", mapModel.fMaxDistShow);
			}
			if(objId == 0){
				modelName = DataUtils.bytesToStr(mapModel.ms2d.strName);
			}
			// Only a model with bDnLatlng replaces the working position here.
			if ((downloadLatlng = mapModel.bDnLatlng) > 0){
				lng = mapModel.dLng;
				lat = mapModel.dLat;
				alt = mapModel.dAlt;
				realLlFlag = mapModel.bRealLl;
				latText = MapUtils.formatCoord(lat, 0);
				lngText = MapUtils.formatCoord(lng, 0);
				altText = LangUtil.format("%.5f", alt);
			}
		}else if(JNIOMapSrv.GetErrCode() == -2){
			decodeState = -100;
			JNIOMapSrv.SetDecodeFlag(decodeState);
		}
		// A native flag of -10 or lower is kept so the timer can still report it, e.g. -100 stays
		// while -1 becomes 0.
		int iDecodeFlag = JNIOMapSrv.GetDecodeFlag();
		if(iDecodeFlag > -10) {
			decodeState = 0;
			JNIOMapSrv.SetDecodeFlag(decodeState);
		}
		// Publishes decodeExitFlag to native code before the views refresh.
		JNIOMapSrv.SetDecodeExit(decodeExitFlag);
		ThreadUtil.runOnUiThread(this::refreshViews);
	}
	
	/**
	 * Runs on Decode3dsThread once the coordinate type is known or chosen, and decodes the 3ds
	 * file loaded by decode3dsFile at the working position. It clears decodeState and posts
	 * refreshViews only when a model was produced.
	 */
	public void decode3dsModel(){
		progress = 0;
		decode3dsFlag = 0;
		mapModel = JNIOMapLib.Decode3dsFileProc(lng,lat,alt,(byte)realLlFlag,altType,0,0,0,1,1,1,1);
		if (mapModel != null){
			// The file name is chosen with saveFlag as it stood before this model's bNeedSaveFlag
			// is applied below.
			modelFileName = saveFlag > 0 ? JNIOMapSrv.GetModelFileNameByPath(mapModel.strModPath):DataUtils.bytesToStr(mapModel.strModPath);
			if(mapModel.bNeedSaveFlag != 0){
				saveFlag = 2;
			}
			triangleCount = mapModel.nTotalVector;
			scaleText = "1.0";
			rotateZText = "0.0";
			rotateYText = "0.0";
			rotateXText = "0.0";
			xyzScaleText = "1:1:1";
			
			minDistText = LangUtil.format("%.1f", mapModel.fMinDistShow);
			if (mapModel.fMaxDistShow > 0){
				maxDistText = LangUtil.format("%.1f", mapModel.fMaxDistShow);
			}
			if(objId == 0){
				modelName = DataUtils.bytesToStr(mapModel.ms2d.strName);
			}
			if ((downloadLatlng = mapModel.bDnLatlng) > 0){
				lng = mapModel.dLng;
				lat = mapModel.dLat;
				alt = mapModel.dAlt;
				realLlFlag = mapModel.bRealLl;
				latText = MapUtils.formatCoord(lat, 0);
				lngText = MapUtils.formatCoord(lng, 0);
				altText = LangUtil.format("%.5f", alt);
			}
			decodeState = 0;
			JNIOMapSrv.SetDecodeFlag(decodeState);
			ThreadUtil.runOnUiThread(this::refreshViews);
		}
	}
	
	/**
	 * Copies the loaded state into the views on the UI thread; does nothing while mapModel is
	 * null.
	 */
	public void refreshViews(){
		if (mapModel != null){
			// Maps altitude mode to the selector index, e.g. altType 4 gives index 2; index 0
			// disables etAlt.
			rotateTypeIndex = altType / 2;
			UiHelper.setText(etName,modelName);
			UiHelper.setText(etModelPath,modelFileName);
			UiHelper.setText(etMinDist,minDistText);
			UiHelper.setText(etMaxDist,maxDistText);
			UiHelper.setText(etLng, MapUtils.formatCoord(lng, 0));
			UiHelper.setText(etLat, MapUtils.formatCoord(lat, 0));
			UiHelper.setText(etAlt,oFun.trimTrailingZeros(LangUtil.format("%.5f", alt)));
			etAlt.setEnabled(rotateTypeIndex != 0);
			UiHelper.setText(etScale, LangUtil.format("%.2f", mapModel.fScale));
			UiHelper.setText(etRotateX, LangUtil.format("%.1f", mapModel.fRotateX));
			UiHelper.setText(etRotateY, LangUtil.format("%.1f", mapModel.fRotateY));
			UiHelper.setText(etRotateZ, LangUtil.format("%.1f", mapModel.fRotateZ));
			{
				UiHelper.setText(etXyzScale, LangUtil.format("%.1f:%.1f:%.1f", mapModel.fScaleX, mapModel.fScaleY, mapModel.fScaleZ));
			}
			// A detail scale of 0 is displayed as 1.00 and stays 0 in distScale.
			if ((distScale=mapModel.fDistScale) == 0.0f)
				UiHelper.setText(btnDistScale, "1.00");
			else
				UiHelper.setText(btnDistScale, LangUtil.format("%.2f", Float.valueOf(distScale)));
			UiHelper.setText(btnRotateType, rotateTypeNames[altType / 2]);
	
			chkShow2dRect.setChecked(showRectFlag==1);
			chkHidden.setChecked(hideLevelFlag==1);
			chkNoClickEvent.setChecked(noClickFlag==1);
			chkEditable.setChecked(editModeFlag==1);
			chkResident.setChecked(keepInMemoryFlag==1);
			
			MapFunctions.showGroupName(tvGroupName, groupId);
			// From here on a new model is addressed as 244, so later saves and edits use that id.
			if(objId == 0){
				objId = 244;
			}

			String imgMode=LangUtil.getString("默认");
			// The default entry carries the model's own photo setting in brackets when
			// bInclinePhoto is positive: 1 picks the render label, any other positive value the
			// no-render label.
			imgMode = mapModel.bInclinePhoto > 0 ?
					LangUtil.format("%s(%s)",imgMode, LangUtil.getString(mapModel.bInclinePhoto == 1?"渲染" : "不渲染")) : imgMode;
			String[] renderList = {imgMode, LangUtil.getString("渲染在模型上"), LangUtil.getString("不在模型上渲染")};
			renderModeNames = renderList;
			renderModeIndex = mapModel.bDrawObj;
			// An out-of-range bDrawObj falls back to the default entry, e.g. 5 becomes 0.
			if (renderModeIndex >= renderModeNames.length){
				renderModeIndex = 0;
			}
			UiHelper.setText(btnRenderMode, renderModeNames[renderModeIndex]);
			isNetTileModel = JNIODef.IsNet3dTileModel(mapModel.strModPath);
		}
	}
	
	/**
	 * Shows the final scale, coordinate checkbox and a triangle-count line with elapsed time once
	 * a decode has finished; does nothing without a model.
	 */
	public void updateTriangleText(){
		if(mapModel == null){
			return;
		}
		UiHelper.setText(etScale, LangUtil.format("%f", mapModel.fScale));
		chkGcj02.setChecked(realLlFlag == 0);
		int nTotalVector = mapModel.nTotalVector;
		String triText = nTotalVector > 0 ?
				LangUtil.formatIndexed(LangUtil.getPluralString("此模型共[%1]个三角形", nTotalVector), Integer.valueOf(mapModel.nTotalVector)) : "";
		String info = (mapModel.nTotalVector == Integer.MAX_VALUE ? LangUtil.getString("此模型超过21亿个三角形") : triText)
				+ LangUtil.format("...%s:%ds", LangUtil.getString("耗时"), elapsedTicks / 4);
		UiHelper.setText(tvFileInfo, info);
		UiHelper.setVisibility(tvFileInfo, View.VISIBLE);
	}
	
	/**
	 * Applies editable to the buttons, checkboxes and text fields. When the model carries its own
	 * position, position, orientation, scale and the coordinate checkbox stay locked whatever
	 * editable is.
	 */
	public void updateEnabledState(){
		btnSave.setEnabled(editable);
		tvSaveAction.setEnabled(editable);
		btnCenterView.setEnabled(editable);
		btnCancel.setEnabled(editable);
		btnEditModel.setEnabled(editable);
		btnDelete.setEnabled(editable);
		btn3dViewSettings.setEnabled(editable);
		btnCommentTemplate.setEnabled(editable);
		ivCommentEdit.setEnabled(editable);
		ivTelList.setEnabled(editable);
		tvGroupName.setEnabled(editable);
		etModelPath.setEnabled(editable);
		ivSelectModel.setEnabled(editable);
		chkShow2dRect.setEnabled(editable);
		chkGcj02.setEnabled(editable);
		chkNoClickEvent.setEnabled(editable);
		chkHidden.setEnabled(editable);
		chkResident.setEnabled(editable);
		UiHelper.setReadOnly(etName, !editable);
		UiHelper.setReadOnly(etComment, !editable);
		UiHelper.setReadOnly(etMinDist, !editable);
		UiHelper.setReadOnly(etMaxDist, !editable);
		UiHelper.setReadOnly(etAlt, !editable);
		UiHelper.setReadOnly(etRotateX, !editable);
		UiHelper.setReadOnly(etRotateY, !editable);
		UiHelper.setReadOnly(etRotateZ, !editable);
		UiHelper.setReadOnly(etScale, !editable);
		UiHelper.setReadOnly(etXyzScale, !editable);
		// Models without their own position let the altitude selector and the view-center button
		// follow editable.
		if(downloadLatlng == 0){
			btnRotateType.setEnabled(editable);
			btnCenterView.setEnabled(editable);
			return;
		}
		// the model carries its own position, so position and orientation stay locked
		btnRotateType.setEnabled(false);
		btnCenterView.setEnabled(false);
		etLat.setEnabled(false);
		etLng.setEnabled(false);
		chkGcj02.setEnabled(false);
		UiHelper.setReadOnly(etRotateX, true);
		UiHelper.setReadOnly(etRotateY, true);
		UiHelper.setReadOnly(etRotateZ, true);
		UiHelper.setReadOnly(etScale, true);
		UiHelper.setReadOnly(etXyzScale, true);
	}
	
	/**
	 * Runs on every timer tick and turns the decode state into dialog text. When a temporary model
	 * is ready it finishes the load: it refreshes the info text, stops the timer, re-enables
	 * editing and closes the dialog. Errors stop the timer and reset the native flag.
	 */
	public void updateDecodeProgress(){
		// Network and ovmod loads skip polling, so the state set by their own code is used.
		if(!isOvModFile){
			decodeState = JNIOMapSrv.GetDecodeFlag();
			progress = JNIOMapSrv.GetProcess();
		}
		elapsedTicks += 1;
		String text=LangUtil.getString("正在读取文件");
		// 3ds files get their own steps first; unless one of them returns, control continues into
		// the chain below, which recomputes the text from the same decodeState.
		if(isFile3ds){
			if(decodeState == 1){
				if(lastProgressState != decodeState){
					lastProgressState = decodeState;
					progressTicks = 0;
				}else{
					progressTicks++;
				}
				text = LangUtil.format("%s%s", LangUtil.formatIndexed(LangUtil.getString("正在加载[%1]文件"), filePath), LangUtil.format("...%d", progressTicks / 10), LangUtil.getString("耗时"), elapsedTicks / 10);
			}else if(decodeState == 2){
				// A coordinate type of 0 after parsing is shown as a failed parse and the timer
				// stops.
				if(coordType == 0){
					text = LangUtil.getString("解析失败");
					JNIOMapSrv.SetDecodeFlag(1);
					progressTask.stop();
				}
				else if(coordType == 3){
					progressTask.stop();
					JNIOMapLib.DeleteDxf();
					dismissProgress();
					Bundle b = new Bundle();
					b.putBoolean("bShowType", true);
					UiHelper.startActivityForResult(this, MerCusOptActivity.class, reqCoordOpt, b);
					return;
				}
				Thread th = new Decode3dsThread();
				th.start();
			}else if(decodeState >= 100){
				if(decodeState == Integer.MAX_VALUE){
					text = LangUtil.getString("正在读取模型数据：已读取大于21亿个三角形");
				}else{
					text = LangUtil.formatIndexed(LangUtil.getPluralString("正在读取模型数据：已读取%1个三角形", decodeState - 100), Integer.valueOf(decodeState - 100));
				}
				if(progress > 0.0){
					text += LangUtil.format("(%.2f%%)...%s%ds", progress * 100, LangUtil.getString("耗时"), elapsedTicks / 4);
				}
			}else if(decodeState < 0){
				progressTask.stop();
				// -2 reports a wrong coordinate system; when the type is 3, confirming reopens the
				// picker.
				if(decodeState == -2){
					DialogInterface.OnClickListener ok_cb = (dialog, which) -> {
						if(coordType == 3){
							JNIOMapLib.DeleteDxf();
							dismissProgress();
							Bundle b = new Bundle();
							b.putBoolean("bShowType", true);
							UiHelper.startActivityForResult(this, MerCusOptActivity.class, reqCoordOpt, b);
						}
					};
					oFun.showAlertWithButton(this, null, LangUtil.format("%s%s", LangUtil.getString("您选择的坐标系有误"), filePath), ok_cb, LangUtil.getString("确定"));
					return;
				}
				text = LangUtil.formatIndexed(LangUtil.getString("加载[%1]文件出错"), filePath);
				JNIOMapSrv.SetDecodeFlag(0);
			}else if(JNIOMapSrv.GetTmpMapModel() != null){
				chkGcj02.setChecked(realLlFlag == 0);
				String tri_str = LangUtil.formatIndexed(LangUtil.getPluralString("此模型共[%1]个三角形", triangleCount), triangleCount);
				if(pd != null){
					pd.setMessage(tri_str);
					pd.refresh();
				}
				if(saveFlag > 0){
					UiHelper.setReadOnly(etModelPath, false);
				}
				// Coordinate types 2 and 3 reopen the position and orientation fields before
				// updateEnabledState runs below.
				if(coordType == 3 || coordType == 2){
					lockEditForDownload();
				}
				updateTriangleText();
				elapsedTicks = 0;
				progressTask.stop();
				editable = true;
				updateEnabledState();
				isOvModFile = false;
				dismissProgress();
				return;
			}
		}
		if(fileType != null && fileType.equals("osgb")){
			// Counts ticks spent in the same state, e.g. ten ticks in state 1 show ...1.
			if(lastProgressState != decodeState){
				lastProgressState = decodeState;
				progressTicks = 0;
			}else{
				progressTicks++;
			}
			if(decodeState == 1){
				// In simple mode the percentage is capped at 99.99% until the state changes.
				if(simpleMode == 1) {	
					if(progress > 0.9999) {
						progress = 0.9999;
					}
					text = LangUtil.format("%s%s", LangUtil.formatIndexed(LangUtil.getString("正在加载[%1]文件"), filePath), LangUtil.format("...%d[%.2f%%]", progressTicks / 10, progress * 100));
				} else {
					text = LangUtil.format("%s...%d", LangUtil.formatIndexed(LangUtil.getString("正在加载[%1]文件"), filePath), progressTicks / 10);
				}
			}
			else if(decodeState == 2)
				text = LangUtil.format("%s...%d", LangUtil.formatIndexed(LangUtil.getString("正在加载[%1]文件"), filePath), progressTicks / 10);
			else if(decodeState == 3)
				text = LangUtil.getString("正在优化模型数据");
			else if(decodeState == 4){
				text = LangUtil.formatIndexed(LangUtil.getString("正在写入材质[%1%%]"), LangUtil.format("%.2f", progress * 100)) + LangUtil.format("...%s%ds", LangUtil.getString("耗时"), elapsedTicks / 4);
			}
			else if(decodeState < 0){
				text = LangUtil.formatIndexed(LangUtil.getString("加载[%1]文件出错"), filePath);
				progressTask.stop();
				JNIOMapSrv.SetDecodeFlag(0);
			}
			else if(decodeState >= 100){
				if(decodeState == Integer.MAX_VALUE){
					text = LangUtil.getString("正在读取模型数据：已读取大于21亿个三角形");
				}else{
					text = LangUtil.formatIndexed(LangUtil.getPluralString("正在读取模型数据：已读取%1个三角形", decodeState - 100), Integer.valueOf(decodeState - 100));
				}
				if(progress > 0.0){
					text += LangUtil.format("(%.2f%%)...%s%ds", progress * 100, LangUtil.getString("耗时"), elapsedTicks / 4);
				}
			}else if(JNIOMapSrv.GetTmpMapModel() != null){
				updateTriangleText();
				progressTask.stop();
				editable = true;
				updateEnabledState();
				isOvModFile = false;
				elapsedTicks = 0;
				if(saveFlag > 0){
					UiHelper.setReadOnly(etModelPath, false);
				}
				dismissProgress();
				return;
			}
			// Without a dialog the text has nowhere to go.
			if (pd == null) {
				return;
			}
		}else{
			if(lastProgressState != decodeState){
				lastProgressState = decodeState;
				progressTicks = 0;
			}else{
				progressTicks++;
			}
			// Non-osgb files, and 3ds files that reach this point, use the same stage messages as
			// osgb, plus elapsed time while triangles are read.
			if (decodeState == 1){
				if(simpleMode == 1) {	
					if(progress > 0.9999) {
						progress = 0.9999;
					}
					text = LangUtil.format("%s%s", LangUtil.formatIndexed(LangUtil.getString("正在加载[%1]文件"), filePath), LangUtil.format("...%d[%.2f%%]", progressTicks / 10, progress * 100));
				} else {
					text = LangUtil.format("%s...%d", LangUtil.formatIndexed(LangUtil.getString("正在加载[%1]文件"), filePath), progressTicks / 10);
				}
			}
			else if(decodeState == 2)
				text = LangUtil.format("%s...%d", LangUtil.formatIndexed(LangUtil.getString("正在加载[%1]文件"), filePath), progressTicks / 10);
			else if(decodeState == 3){
				text = (LangUtil.getString("正在优化模型数据"));
			}
			else if (decodeState == 4)
				text = LangUtil.formatIndexed(LangUtil.getString("正在写入材质[%1%%]"), LangUtil.format("%.2f", progress * 100));
			else if(decodeState >= 100){
				if(decodeState == Integer.MAX_VALUE){
					text = LangUtil.getString("正在读取模型数据：已读取大于21亿个三角形");
				}else{
					text = LangUtil.formatIndexed(LangUtil.getPluralString("正在读取模型数据：已读取%1个三角形", decodeState - 100), Integer.valueOf(decodeState - 100));
				}
				if(progress > 0.0){
					text += LangUtil.format("(%.2f%%)...%s%ds", progress * 100, LangUtil.getString("耗时"), elapsedTicks / 4);
				}else if(progress == 0.0){
					text += LangUtil.format("...%s%ds", LangUtil.getString("耗时"), elapsedTicks / 4);
				}
			}
			else if(decodeState < 0){
				// -100 comes from loadModelFile and adds the too-new-format message to the load
				// error.
				if(decodeState == -100){
					text = LangUtil.formatIndexed(LangUtil.getString("加载[%1]文件出错"), filePath)+ LangUtil.format("\n%s", LangUtil.getString("模型加载失败！当前版本太低，无法加载新的模型格式，请升级版本"));
				} else {
					// Codes between -299 and -201, e.g. -250, are shown as numbered error codes
					// with a pointer to the log.
					if(decodeState > -300 && decodeState < -200) {
						text = LangUtil.formatIndexed(LangUtil.getString("发生错误，错误代码为:%1。"), decodeState);
						text += "(";
						text += LangUtil.getString("更多信息请查看日志");
						text += ")";
					}else {
						text = LangUtil.formatIndexed(LangUtil.getString("加载[%1]文件出错"), filePath);
					}
				}
				progressTask.stop();
				JNIOMapSrv.SetDecodeFlag(0);
			}else {
				// State 0 with a temporary model present means the load has finished.
				if(JNIOMapSrv.GetTmpMapModel() != null){
					updateTriangleText();
					progressTask.stop();
					editable = true;
					updateEnabledState();
					elapsedTicks = 0;
					isOvModFile = false;
					if(saveFlag > 0){
						UiHelper.setReadOnly(etModelPath, false);
					}
					dismissProgress();
					return;
				}
			}
			if (pd == null) {
				return;
			}
		}
		// Only a dialog still on screen gets the new text.
		if (pd.isShowing()){
			pd.setMessage(text);
			pd.refresh();
		}
	}
	
	/**
	 * Timer callback driven by progressTask; all progress handling is in updateDecodeProgress.
	 */
	@Override
	public void onTick(Timer2 task) {
		updateDecodeProgress();
	}
	
	/**
	 * Results come back in request-code order of the branches below. Many of them restart a
	 * decode, and those restart the timer as well.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results that UiHelper handles itself stop here.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >=0 )
			return;
		
		Bundle bundle=UiHelper.getResultExtras(resultCode, data);
		// No result extras: for the coordinate picker this counts as cancelling, so the decode is
		// marked failed, and confirming the alert stops the timer and cancels.
		if(bundle==null){
			if(requestCode == reqCoordOpt){
				decodeState = -1;
				JNIOMapSrv.SetDecodeFlag(decodeState);
				DialogInterface.OnClickListener ok_cb = (dialog, id) -> {
					progressTask.stop();
					cancelDecode();
				};
				oFun.showAlertDialog(this, null, LangUtil.getString("取消操作"), ok_cb);
			}
			return;
		}
		
		if(requestCode==reqModelDetail){
			modelData = (VcMapModelData)bundle.getSerializable(KEY_MODEL_DATA);
		}else if(requestCode==reqCommentTemplate){
			// Applies the chosen template to the current comment and opens it in the web editor,
			// whose reply comes back as reqWeb.
			String tempName=bundle.getString("sTempName");
			if(tempName!=null){
				String newComment=JNIOMapSrvFunc.ChangeCommentTemplateName(UiHelper.getText(etComment), tempName);
				openCommentWeb(newComment);
			}
		}
		else if(requestCode == reqWeb){
			// The edited comment replaces etComment, and the comment and phone icons are
			// recomputed from it.
			String html = bundle.getString(WebActivity.KEY_CONTENT);
			if(html!=null){
				UiHelper.setText(etComment, html);
			}
			MapFunctions.updateCommentIcon(ivCommentEdit, etComment);
			telNumbers=MapFunctions.updateTelIcon(ivTelList, etComment);
		}else if(requestCode == reqMapGroup){
			int idGroupSel = bundle.getInt("idGroupSel");
			// A selection of 0 keeps the current folder.
			if(idGroupSel != 0){
				groupId = idGroupSel;
				MapFunctions.showGroupName(tvGroupName, groupId);
			}
		}else if(requestCode==reqView3d){
			view3d=(VcMapObj3DView)bundle.getSerializable(Set3dViewActivity.mov3dKey);
		}else if(requestCode == reqModelNet){
			// Takes the model the network list stored natively. A model without its own position
			// is moved to the working position; otherwise the temporary model is filled from the
			// network one.
			VcMapModel net_mapModel = new VcMapModel();
			if(JNIOMapSrv.GetNetMapModel(net_mapModel)){
				mapModel = net_mapModel;
				if(mapModel.bDnLatlng == 0){
					JNIOMapSrv.SetMapModelInfoExt1(lng,lat,alt,(byte)realLlFlag,altType,0,0,0,1,1,1,1);
				}else{
					noClickFlag = 1;
					JNIOMapSrv.SetTmpMapModelByNet();
				}
				modelFileName = DataUtils.bytesToStr(mapModel.strModPath);
				triangleCount = mapModel.nTotalVector;
				scaleText = "1.0";
				rotateZText = "0.0";
				rotateYText = "0.0";
				rotateXText = "0.0";
				xyzScaleText = "1:1:1";
				
				minDistText = LangUtil.format("%.1f", mapModel.fMinDistShow);
				if (mapModel.fMaxDistShow > 0){
					maxDistText = LangUtil.format("%.1f", mapModel.fMaxDistShow);
				}
				if(objId == 0){
					modelName = DataUtils.bytesToStr( mapModel.ms2d.strName);
				}
				if ((downloadLatlng = mapModel.bDnLatlng) > 0){
					lng = mapModel.dLng;
					lat = mapModel.dLat;
					alt = mapModel.dAlt;
					realLlFlag = mapModel.bRealLl;
					// Own-position network models use altitude mode 4; others use mode 2 with an
					// altitude text of 5.
					altType = 4;
					lngText = MapUtils.formatCoord(lng, 0);
					latText = MapUtils.formatCoord(lat, 0);
					altText = LangUtil.format("%.1f", alt);
				}else {
					altType = 2;
					altText = "5";
				}
				mapModel.fScaleX = 1;
				mapModel.fScaleY = 1;
				mapModel.fScaleZ = 1;
				// State 0 plus isOvModFile means the next tick skips polling and finishes through
				// the temporary-model check.
				decodeState = 0;
				refreshViews();
				
				isOvModFile = true;
				progressTask.setListener(this);
				progressTask.start(250L, 250L);	
				netType = mapModel.bNetType;
			}else{
				oFun.showMessage(this, null, LangUtil.getString("无法加载此网络模型"));
			}
		}else if(requestCode == 21101){
			// Reply from pickModelFile; it follows the same dispatch as startDecoding, still using
			// the fileType from the intent.
			filePath = bundle.getString("strPath");
			editable = false;
			updateEnabledState();
			if(filePath != null && !filePath.isEmpty()){
				showProgressDialog(LangUtil.getString("解析文件"), LangUtil.format("%s ... ", LangUtil.getString("正在解析文件")));
				String tmpFileType = filePath.substring(filePath.length() - 3).toLowerCase();
				if(tmpFileType.equals("3ds")){
					isFile3ds = true;
		    		Thread th = new CoordTypeThread();
		    		th.start();
				}else{
					if((fileType != null && fileType.equals("osgb"))){
						isFile3ds = false;
						if(!checkCoordSystem()){
							return;
						}
						Thread th = new OsgbDecodeThread();
		        		th.start();
					}else{
						isFile3ds = false;
						Thread th = new LoadModelThread();
						th.start();
					}
				}
				progressTask.setListener(this);
				progressTask.start(250L, 250L);
			}
		}else if(requestCode == reqCoordOpt){
			// Reply from the coordinate picker. 3ds decoding reinitialises its native data, sets
			// the chosen projection and reopens the dialog, which was closed before the picker
			// opened. osgb keeps the projection in mercatorArgv for decodeOsgbFile.
			VcShpPrj vcShpPrj=(VcShpPrj)bundle.getSerializable("oShpPrj");
			VcMercatorArgv vcMerArgv=(VcMercatorArgv)bundle.getSerializable("oMerArgv");
			if(vcMerArgv != null){
				if(isFile3ds){
					JNIOMapLib.InitDxf();
					JNIOMapLib.SetMercatorCoordType(vcShpPrj, vcMerArgv);
					showProgressDialog(LangUtil.getString("解析文件"), LangUtil.format("%s ... ", LangUtil.getString("正在解析文件")));
					Thread th = new Decode3dsThread();
	        		th.start();
				}else{
					mercatorArgv = vcMerArgv;
					Thread th = new OsgbDecodeThread();
	        		th.start();
				}
			}
			// The timer restarts even when no projection came back.
			progressTask.setListener(this);
			progressTask.start(250L, 250L);
		}else if(requestCode == reqDistScale){
			// The new detail scale arrives as a double and is shown with two decimals.
			distScale = (float)bundle.getDouble("dDistscale");
			UiHelper.setText(btnDistScale, LangUtil.format("%.2f", distScale));
		}
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means realLlFlag 0, unchecked means 1.
		if(buttonView == chkGcj02){
			realLlFlag = isChecked ? 0 : 1;
		}else if(buttonView == chkEditable){
			// Turning on edit mode also clears the no-click flag and its checkbox.
			if(isChecked){
				if(chkNoClickEvent.isChecked() || noClickFlag == 1){
					noClickFlag = 0;
					chkNoClickEvent.setChecked(false);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Share permission is checked before any other handling; a refusal ends the click.
		if(v == btnShare && !oFun.checkShareAllowed(this, objId, true)){
			return;
		}
		if(v==btnSave || v == tvSaveAction){
			// Both save controls run the same chain; only btnSave finishes the screen afterwards.
			saveAndClose=v==btnSave;
			checkTriangleLimit();
			JNIOMapSrv.DbSaveCfg(true, true);
			JNIOMapSrv.DbMapCommit();
			oFun.refreshFavorites();
		}else if(v==btnCenterView){
			// Refills the position from the current view and brings the checkbox, altitude
			// selector and etAlt state in line with the new altType.
			fillViewCenter();
			chkGcj02.setChecked(realLlFlag == 0);
			rotateTypeIndex = altType / 2;
			etAlt.setEnabled(rotateTypeIndex != 0);
			UiHelper.setText(btnRotateType, rotateTypeNames[altType / 2]);
		}else if(v == btnBrowseModel){
			// An object already in sight just returns to the map; otherwise the object becomes
			// current and the map moves to it.
			if(JNIOMapSrv.IsMapObjInSight(objId)){
				oFun.returnToMap(this, true);
			}else{
				JNIOMapSrv.SetCurrentObjItem(objId, true);
				VcLatLngLv pLatLgLv = new VcLatLngLv();
				boolean bFlag = JNIOMapSrv.IsMapTypeIsReal();
				if(JNIOMapSrv.GetObjItemLlGo(objId, pLatLgLv, bFlag) > 0){
					VcMapObj3DView pView3D = JNIOm3d.GetObjItemMap3dView(objId, null);
					// The current slide value is kept, divided by 1000 and multiplied back, and
					// replaced by 100 in 3D full mode for the move.
					float lastSlideUs = JNIOMapSrv.GetOm3dMoverSlideUs() / 1000.0f;
					if(JNIOMapSrv.Is3DFullMode()){
						JNIOMapSrv.SetOm3dMoverSlideUs(100);
					}
					oFun.moveMapTo(pLatLgLv, pView3D, bFlag);
					oFun.returnToMap(this, true);
					// The saved slide value is restored 300 ms later, after the move has started.
					new Handler().postDelayed(() -> {
						JNIOMapSrv.SetOm3dMoverSlideUs((int)(lastSlideUs * 1000.0f));
					}, 300L);
				}
			}
		}
		else if(v==btnEditModel){
			modelFileName = UiHelper.getText(etModelPath);
			byte []bModelFile = DataUtils.strToBytes(modelFileName);
			// A model file that still needs saving and already exists must be saved before
			// editing.
			if(saveFlag > 0 && JNIOMapSrv.IsModelFileExist(bModelFile)){
				oFun.showTip(this, LangUtil.getString("请先保存模型后再编辑"));
				return;
			}
			if (objId == 0)
				objId = 244;
			VcMapModelData lpModelData = new VcMapModelData();
			JNIOMapSrv.GetMapModelData(objId, lpModelData, true);
			boolean bNeedFree = false;
			// Tells the detail screen that native model data had to be fetched for this request.
			if(mapModel.lpModelData == 0){
				bNeedFree = true;
			}
			Bundle b = new Bundle();
			b.putSerializable(KEY_MODEL_DATA, lpModelData);
			b.putBoolean(KEY_NEED_FREE, bNeedFree);
			b.putString(KEY_MODEL_PATH, modelFileName);
			UiHelper.startActivityForResult(this, Set3dModelDetailActivity.class, reqModelDetail, b);
		}
		else if (v == btnRotateType)
		{
			// Picking an entry stores altType as index * 2, e.g. index 2 gives mode 4, and
			// disables etAlt for index 0.
			DialogInterface.OnClickListener sel_cb = (dialog, which) -> {
				rotateTypeIndex = which;
				etAlt.setEnabled(which != 0);
				altType = (byte) (rotateTypeIndex * 2);

				UiHelper.setText(btnRotateType, rotateTypeNames[rotateTypeIndex]);
				
				dialog.dismiss();
			};
			
			oFun.showSingleChoiceDialog(this, rotateTypeNames, null, Gravity.CENTER, rotateTypeIndex, sel_cb, null);
		}
		else if(v == btnCancel){
			progressTask.stop();
			finish();
		}
		else if(v == btnCommentTemplate){
			Bundle intent = new Bundle();
			intent.putInt("iSelectTemp", 1);
			UiHelper.startActivityForResult(this, CommentTempMgrActivity.class, reqCommentTemplate, intent);
		}
		else if(v==ivCommentEdit){
			openCommentWeb(UiHelper.getText(etComment));
		}
		else if(v == ivTelList){
			// Opens the number list only when the comment contained numbers.
			if(telNumbers!=null && telNumbers.length != 0){
				TelListActivity.launch(this, telNumbers);
			}
		}
		else if(v == tvGroupName){
			Bundle b = new Bundle();
			b.putInt("idGroupSel", groupId);
			b.putInt("iCompFav", 2);
			UiHelper.startActivityForResult(this, MapGroupSelActivity.class, reqMapGroup, b);
		}
		else if(v == btnShare){
			// Temporary objects are not shared.
			if(!JNIODef.IS_TMP_OBJID(objId)){
				boolean isCompFav = JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true);
				oFun.shareObject(this, objId, reqFavorite, true, isCompFav);
			}
		}
		else if(v == btn3dViewSettings){
			Bundle b = new Bundle();
			// An existing model sends its id; a new one sends object type 20 instead.
			if (!createModel)
				b.putInt("idObj", objId);
			else
				b.putInt("iObjType", 20);
			b.putSerializable(Set3dViewActivity.mov3dKey, view3d);
			b.putString(Set3dViewActivity.typeKey, "model");
			UiHelper.startActivityForResult(this, Set3dViewActivity.class, reqView3d, b);
		}else if(v == btnDelete){
			// For a new model with a decode running or failed, delete cancels the decode and
			// closes instead of deleting.
			if(objId == 0 && (decodeExitFlag > 0 || JNIOMapSrv.GetDecodeFlag() == -1)){
				cancelDecode();
				return;
			}
			// Stored objects must pass the delete-permission check before the confirmation
			// appears.
			if(objId > 0){
				boolean deleteFlag = oFun.confirmDeleteAllowed(this, objId, groupId, false, true, 0);
				if(!deleteFlag){
					return;
				}
			}
			String sName=LangUtil.formatIndexed(LangUtil.getString("确定要删除此%1吗？"), DataUtils.bytesToStr(JNIOCommon.GetSignObjTypeName(20)));
			// On confirmation the permission is checked again, the object of type 20 is removed
			// from the tree, the map redrawn and the screen finished with a result.
			DialogInterface.OnClickListener ok_cb = (dialog, which) -> {
				if (!oFun.checkDeleteAllowed(this, objId)) 
					return;
				JNIOMapSrv.DelObjItemInTree(objId, 20);
				JNIOmClient.RedrawAllMap();
				oFun.refreshFavorites();
				UiHelper.finishWithResult(this, null);
			};
			oFun.showConfirmDialog(this, null, sName, ok_cb);
		}
		else if(v == etModelPath || v == ivSelectModel){
			String selections[] = {LangUtil.getString("选择本地模型"), LangUtil.getString("从网络中选择模型")};
			// A third option to clear the network cache appears only for a stored object whose
			// model has a server id.
			if(objId > 0){
				VcMapModel lp = new VcMapModel();
				if(JNIOMapSrv.GetObjMapModel(objId, lp, null) && lp.idInSrv > 0){
					selections = new String[]{LangUtil.getString("选择本地模型"), LangUtil.getString("从网络中选择模型"), LangUtil.getString("清除此模型网络缓存")};
				}
			}
			DialogInterface.OnClickListener item_cb = (dialog, which) -> {
				switch(which){
				case 0:
					pickModelFile();
					break;
				case 1:
					openNetModelList();
					break;
				case 2:
					deleteModelCache();
					break;
				default:
					break;
				}
				dialog.dismiss();
			};
			
			oFun.showSingleChoiceDialog(this, selections, null, Gravity.CENTER, -1, item_cb, null);
		}
		else if(v == btnMoveOnMap){
			// Objects from the company-cloud favorites cannot be moved on the map.
			if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)){
				oFun.showMessage(this, null, LangUtil.getString("企业云收藏夹对象无法执行此操作"));
				return ;
			}
			int iType[] = {objId};
			oFun.moveObjectsOnMap(this, iType, false);
		}else if(v == ivClearName){
			oFun.showNameInput(this, etName);
		}else if(v  == btnRenderMode){
			// Only updates the selection; it is saved with the rest by writeModelInfo.
			DialogInterface.OnClickListener sel_cb=(dialog, which) -> {
				renderModeIndex = which;
				UiHelper.setText(btnRenderMode, renderModeNames[renderModeIndex]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, renderModeNames, null, Gravity.CENTER, renderModeIndex, sel_cb, null);
		}else if(v == btnDistScale){
			// The current scale is sent so SetDistScaleActivity starts from it; the reply is
			// reqDistScale.
			Bundle bundle = new Bundle();
			bundle.putDouble("dDistscale", distScale);
			UiHelper.startActivityForResult(this, SetDistScaleActivity.class, reqDistScale, bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the extras, binds views and labels, resets native decode state and the working
	 * position, loads a stored object or sets new-model defaults, then starts decoding. The order
	 * matters: initLabels needs objId, and the checkbox listeners are attached last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!initBundleData()){
			finish();
			return;
		}

		setContentView(LayoutIds.activitySet3dModel);
		elapsedTicks = 0;

		layoutRoot = findViewById(ViewIds.layoutRoot);
		tvTitle = findViewById(ViewIds.tvTitle);
		toolbar = findViewById(ViewIds.toolbar);
		tvSaveAction = findViewById(ViewIds.tvSaveAction);
		tvHiddenStatus = findViewById(ViewIds.tvHiddenStatus);
		btnCenterView = findViewById(ViewIds.btnCenterView);
		btnBrowseModel = findViewById(ViewIds.btnBrowseModel);
		btnSave = findViewById(ViewIds.btnSave);
		btnEditModel = findViewById(ViewIds.btnEditModel);
		btnCancel = findViewById(ViewIds.btnCancel);

        etLng = findViewById(ViewIds.etLng);
        etLat = findViewById(ViewIds.etLat);
        etAlt = findViewById(ViewIds.etAlt);
        etRotateX= findViewById(ViewIds.etRotateX);
        etRotateY= findViewById(ViewIds.etRotateY);
        etRotateZ= findViewById(ViewIds.etRotateZ);
        etScale = findViewById(ViewIds.etScale);
        etXyzScale = findViewById(ViewIds.etXyzScale);
        btnDistScale = findViewById(ViewIds.btnDistScale);
        btnRotateType = findViewById(ViewIds.btnRotateType);
        btn3dViewSettings = findViewById(ViewIds.btn3dViewSettings);
        btnMoveOnMap = findViewById(ViewIds.btnMoveOnMap);
        ivClearName = findViewById(ViewIds.ivClearName);
        btnShare = findViewById(ViewIds.btnShare);
        btnDelete = findViewById(ViewIds.btnDelete);

		tvBasicInfoHeader = findViewById(ViewIds.tvBasicInfoHeader);
		tvNameLabel = findViewById(ViewIds.tvNameLabel);
		tvCommentLabel = findViewById(ViewIds.tvCommentLabel);
		tvFolderLabel = findViewById(ViewIds.tvFolderLabel);
		tvRelatedModelLabel = findViewById(ViewIds.tvRelatedModelLabel);
		tvStartDistLabel = findViewById(ViewIds.tvStartDistLabel);
		tvEndDistLabel = findViewById(ViewIds.tvEndDistLabel);
        etName = findViewById(ViewIds.etName);
        etComment = findViewById(ViewIds.etComment);
		tvGroupName = findViewById(ViewIds.tvGroupName);
        etModelPath = findViewById(ViewIds.etModelPath);
		ivSelectModel = findViewById(ViewIds.ivSelectModel);
		etMinDist = findViewById(ViewIds.etMinDist);
		etMaxDist = findViewById(ViewIds.etMaxDist);
		tvPosLabel = findViewById(ViewIds.tvPosLabel);
		tvLng = findViewById(ViewIds.tvLng);
		tvLat = findViewById(ViewIds.tvLat);
		tvAlt = findViewById(ViewIds.tvAlt);
		tvOrientationLabel = findViewById(ViewIds.tvOrientationLabel);
		tvTilt = findViewById(ViewIds.tvTilt);
		tvFlip = findViewById(ViewIds.tvFlip);
		tvRotate = findViewById(ViewIds.tvRotate);
		tvModelScale = findViewById(ViewIds.tvModelScale);
		tvTotalScale = findViewById(ViewIds.tvTotalScale);
		tvXyzScale = findViewById(ViewIds.tvXyzScale);
		tvDetailScale = findViewById(ViewIds.tvDetailScale);
		tvFileInfo = findViewById(ViewIds.tvFileInfo);
		tvGroundObj = findViewById(ViewIds.tvGroundObj);
		btnRenderMode = findViewById(ViewIds.btnRenderMode);
		chkShow2dRect = findViewById(ViewIds.chkShow2dRect);
		chkEditable = findViewById(ViewIds.chkEditable);
		chkHidden = findViewById(ViewIds.chkHidden);
		chkNoClickEvent = findViewById(ViewIds.chkNoClickEvent);
		chkGcj02 = findViewById(ViewIds.chkGcj02);
		chkResident = findViewById(ViewIds.chkResident);
		ivCommentEdit = findViewById(ViewIds.ivCommentEdit);
		btnCommentTemplate = findViewById(ViewIds.ivCommentTemplate);
		ivTelList = findViewById(ViewIds.ivTelList);
		ivClearName = findViewById(ViewIds.ivClearName);
		
		initLabels();
		
		// The back arrow is ignored while a decode has editing disabled.
		toolbar.setNavigationOnClickListener(v -> {
			if (editable) {
				progressTask.stop();
				finish();
			}
		});
		btnSave.setOnClickListener(this);
		tvSaveAction.setOnClickListener(this);
		btnRotateType.setOnClickListener(this);
		btnCenterView.setOnClickListener(this);
		btnBrowseModel.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnEditModel.setOnClickListener(this);
		btn3dViewSettings.setOnClickListener(this);
		btnMoveOnMap.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		ivClearName.setOnClickListener(this);
		btnRenderMode.setOnClickListener(this);
		btnDistScale.setOnClickListener(this);
		
		UiHelper.setText(btnRotateType, rotateTypeNames[rotateTypeIndex]);

		if(!JNIOMapSrv.Is3DFullMode()){
			UiHelper.setVisibility(btnBrowseModel, View.GONE);
		}

		MapFunctions.showGroupName(tvGroupName, groupId);
		btnCommentTemplate.setOnClickListener(this);
		ivCommentEdit.setOnClickListener(this);
		ivTelList.setOnClickListener(this);
		tvGroupName.setOnClickListener(this);
		// The model path field opens the model chooser only for stored objects or explicit
		// creation; the side icon always does.
		if (objId != 0 || createModel) {
			etModelPath.setOnClickListener(this);
		}
		ivSelectModel.setOnClickListener(this);
		UiHelper.setReadOnly(etModelPath, true);
		ivSelectModel.setEnabled(true);
		triangleCount = 0;
		alt = 0;
		lat = 0;
		lng = 0;
		chkShow2dRect.setChecked(true);
		// Starts from the current view center, so a model without its own position lands there.
		fillViewCenter();
		// Drops any temporary model from a previous screen and clears the exit flag before
		// anything decodes.
		JNIOMapSrv.ReleaseTmpMapModel();
		JNIOMapSrv.SetDecodeExit(decodeExitFlag);
		saveFlag = 0;
		// A picked path without a show name is marked as needing a save.
		if(filePath != null && !filePath.isEmpty() && !JNIOMapSrv.GetModelShowNameByPath(DataUtils.strToBytes(filePath),null)){
			saveFlag = 1;
		}
		decodeExitFlag = 0;
		decodeState = 0;
		JNIOMapSrv.SetDecodeExit(0);
		JNIOMapSrv.SetDecodeFlag(decodeState);
		if(objId > 0){
			UiHelper.setVisibility(tvFileInfo, View.GONE);
			mapModel=loadObjModel();
			if (mapModel != null)
			{
				downloadLatlng = mapModel.bDnLatlng;
				modelName = DataUtils.bytesToStr(mapModel.ms2d.strName);
				modelComment = DataUtils.bytesToStr(mapModel.ms2d.pstrComment);
					
				// Buffer for the native comment lookup; a non-empty result replaces the stored
				// comment.
				byte []byBuf = new byte[1024];
				String str = JNIOMapSrv.GetModelSelectComment(mapModel, byBuf);
				if (str != null && !str.isEmpty()){
					modelComment = str;
				}
				isNetTileModel = JNIODef.IsNet3dTileModel(mapModel.strModPath);
				lng = mapModel.dLng;
				lat = mapModel.dLat;
				alt = mapModel.dAlt;
				altType = mapModel.bAltType;
				realLlFlag = mapModel.bRealLl;
				rotateXText = LangUtil.format("%.1f", mapModel.fRotateX);
				rotateYText = LangUtil.format("%.1f", mapModel.fRotateY);
				rotateZText = LangUtil.format("%.1f", mapModel.fRotateZ);
				scaleText = LangUtil.format("%.1f", mapModel.fScale);
				xyzScaleText = LangUtil.format("%.1f:%.1f:%.1f", mapModel.fScaleX, mapModel.fScaleY, mapModel.fScaleZ);
				lngText = MapUtils.formatCoord(lng, 0);
				latText = MapUtils.formatCoord(lat, 0);
				altText = LangUtil.format("%.5f", alt);
				minDistText = LangUtil.format("%.1f", mapModel.fMinDistShow);
				// Here a maximum distance of 0 is also shown, while the decode paths skip values
				// that are not positive.
				if (mapModel.fMaxDistShow >= 0)
					maxDistText = LangUtil.format("%.1f", mapModel.fMaxDistShow);
				triangleCount = mapModel.nTotalVector;
				modelFileName = modelPathText = DataUtils.bytesToStr(mapModel.strModPath);
				
				// Hidden and 2D-rectangle states are stored as show levels; OBJ_HIDE_LEVEL maps to
				// hidden or no rectangle.
				hideLevelFlag = mapModel.iShowLevel == JNIODef.OBJ_HIDE_LEVEL ? 1 : 0;
				chkShow2dRect.setChecked(mapModel.ms2d.iShowLevel == JNIODef.OBJ_HIDE_LEVEL ? false : true);
				showRectFlag = mapModel.ms2d.iShowLevel == JNIODef.OBJ_HIDE_LEVEL ? 0 : 1;
				noClickFlag = mapModel.bNoClickEvent;
				editModeFlag = mapModel.ms2d.bEditMode;
				keepInMemoryFlag = mapModel.bKeepInMemory;
				view3d = mapModel.ms2d.mov3d;
				{
					UiHelper.setText(etComment, modelComment);
					oFun.setupCommentEdit(etComment);
					etComment.setOnFocusChangeListener(this);
				}
				// The comment text is dropped from the model once it has been copied into
				// etComment.
				mapModel.ms2d.pstrComment = null;
				telNumbers=MapFunctions.updateTelIcon(ivTelList, etComment);
				AppUtil.hideSoftInput(this);
				MapFunctions.updateCommentIcon(ivCommentEdit, etComment); 
				// With bShowHtml set, the comment opens straight in the web editor.
				if(showHtml)
					onClick(ivCommentEdit);
				// A negative load error code is shown as a tip, with native text when available
				// and the raw code otherwise.
				if(mapModel.iLoadErrCode < 0){
					String error_string = LangUtil.getString("模型加载失败！");
					String message_tmp = JNIOMapSrv.GetOvModErrTxt(mapModel.iLoadErrCode);
					String message = (message_tmp != null && !message_tmp.isEmpty()) ?
							error_string + LangUtil.format("%s", message_tmp): 
							LangUtil.format("%s Error code:%d",error_string, Integer.valueOf(mapModel.iLoadErrCode));
					oFun.showTip(this, message);
				}
			}
			decodeExitFlag = 0;
			decodeState = 0;
			JNIOMapSrv.SetDecodeExit(0);
			JNIOMapSrv.SetDecodeFlag(decodeState);
			byte[] hidden = new byte[1];
			// The out byte flags an explicit hide; otherwise a non-null reason string is shown in
			// brackets.
			String hide_str = MapFunctions.getHiddenReason(objId, hidden);
			if(hidden[0] != 0){
				tvHiddenStatus.setVisibility(View.VISIBLE);
				UiHelper.setText(tvHiddenStatus, LangUtil.getString("此对象处于隐藏状态"));
			}else{
				if(hide_str != null){
					tvHiddenStatus.setVisibility(View.VISIBLE);
					UiHelper.setText(tvHiddenStatus, LangUtil.format("%s[%s]", LangUtil.getString("此对象处于隐藏状态"), hide_str));
				}
			}
			if(mapModel != null){
				netType = mapModel.bNetType;
			}
			refreshViews();
		}else if(createModel){
			String [] renderModeAddNames = {LangUtil.getString("默认"), LangUtil.getString("渲染在模型上"), LangUtil.getString("不在模型上渲染")};
			renderModeNames = renderModeAddNames;
			UiHelper.setText(btnRenderMode, renderModeAddNames[renderModeIndex]);
			altType = 2;
			alt = 5;
			rotateTypeIndex = 1;
			UiHelper.setText(etAlt, oFun.trimTrailingZeros(LangUtil.format("%.5f", 5.0)));
			UiHelper.setText(btnRotateType, rotateTypeNames[altType / 2]);
		}
		lockEditForDownload();
		if(objId == 0){
			UiHelper.setClickable(btnShare, false);
		}
		startDecoding();
		// For new models, startDecoding handles the enabled state.
		if(objId > 0){
			updateEnabledState();
		}
		chkGcj02.setChecked(realLlFlag == 0);
		// Attached only now, so the setChecked calls above do not fire onCheckedChanged and
		// rewrite realLlFlag.
		chkGcj02.setOnCheckedChangeListener(this);
		chkEditable.setOnCheckedChangeListener(this);
	}

	/**
	 * Stops the timer and releases native 3ds data when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		progressTask.stop();
		JNIOMapLib.DeleteDxf();
		super.onDestroy();
	}

	/**
	 * On leaving the comment field, the comment icon and phone-number list are recomputed, and
	 * ivTelList shows only when numbers were found.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v==etComment && !hasFocus){
			MapFunctions.updateCommentIcon(ivCommentEdit, etComment);
			telNumbers=JNIOCommon.FindTxtTel(DataUtils.strToBytes(UiHelper.getText(etComment)));
			UiHelper.setVisibility(ivTelList, telNumbers!=null && telNumbers.length != 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Required by the interface; selection events have no effect here.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
	
	/**
	 * Stops a running decode and closes the screen; without a file path it only releases the
	 * temporary model and finishes.
	 */
	public void cancelDecode() {
		if(filePath != null && !filePath.isEmpty()){
			// For a slpk file, the generated model file is deleted on cancel only when the model
			// was never saved and a full model path was set.
			if(filePath.contains("slpk") && !modelSaved && modelFullPath != null) {
				JNIOSysDep.HDeleteFile(modelFullPath);
			}
			decodeExitFlag = 1;
			JNIOMapSrv.SetDecodeExit(1);
			// wait until the decoding thread has stopped
			do{
				JNIOCommon.USLEEP(50);
			}while((decodeState = JNIOMapSrv.GetDecodeFlag()) > 0);
		}
		JNIOMapSrv.ReleaseTmpMapModel();
		finish();
	}
	
	/**
	 * Asks native code for the triangle limit, passing triangleCount in and taking it back. When
	 * the result is positive and exceeded, e.g. a limit of 1000000 against 1500000 triangles, a
	 * yes/no dialog guards saveModelInfo; otherwise it saves directly. The wording depends on
	 * whether a stored object is being saved or a new one added.
	 */
	public void checkTriangleLimit() {
		int []ppLimitKind = {0};
		int []pLimitDv = {triangleCount};
		int res = JNIOMapSrvFunc.GetModelTriangleLimit(pLimitDv, ppLimitKind);
		triangleCount = pLimitDv[0];
		if(res > 0 && triangleCount > res){
			String encTip;
			if(objId > 0 && !createModel) {
				encTip = LangUtil.formatIndexed(LangUtil.getPluralString("此模型三角形数量超过了%1个，需要VIP才能查看。是否保存？", res), Integer.valueOf(res));
			} else {
				encTip = LangUtil.formatIndexed(LangUtil.getPluralString("此模型三角形数量超过了%1个，需要VIP才能查看。是否添加到收藏夹？", res), Integer.valueOf(res));
			}
			DialogInterface.OnClickListener ok_cb = (dialog, which) -> {
				saveModelInfo();
			};
			DialogInterface.OnClickListener cancel_cb = (dialog, which) -> {};
			oFun.showYesNoDialog(this, null, encTip, ok_cb, LangUtil.getString("是"), cancel_cb, LangUtil.getString("否"));
		}else{
			saveModelInfo();
		}
	}
	
	/**
	 * Clears the server data of a stored model's network copy. The temporary cache is used when
	 * bNetType is 2 and the local one otherwise. Nothing happens without a positive server id.
	 */
	void deleteModelCache() {
		netModelId = 0;
		isNetCache = 0;
		if(objId > 0){
			VcMapModel tmp_lp = new VcMapModel();
			boolean bRet = JNIOMapSrv.GetObjMapModel(objId, tmp_lp, null);
			if(bRet){
				netModelId = tmp_lp.idInSrv;
				isNetCache = tmp_lp.bNetType == 2 ? 1 : 0;
			}
		}
		if(netModelId <= 0){
			return;
		}
		String encTip = isNetCache != 0 ? LangUtil.getString("确定要在临时缓存库中删除此模型的所有数据吗？") : LangUtil.getString("确定要在本地缓存库中删除此模型的所有数据吗？");
		DialogInterface.OnClickListener ok_cb = (dialog, which) -> {
			JNIOMapSrv.ClearModelNetData(netModelId, isNetCache);
			// After clearing the temporary cache, native code may ask for a database cleanup,
			// which runs only if the partition has room.
			if(isNetCache != 0 && JNIOMapSrv.IsModelNetDbNeedClean()){
				DialogInterface.OnClickListener ok_cb2 = (dialog2, which2) -> {
					boolean res = JNIOMapSrv.CheckModelDbCleanSpace(oFun.toPathBytes(JNIOMapSrv.GetCfgPath()), 14, 0);
					if(!res){
						oFun.showMessage(this, null, LangUtil.getString("您网络模型缓存文件所在的分区剩余空间不足, 无法进行整理"));
					}else{
						UiHelper.startActivity(this, DbCleanCommonActivity.class, null);
					}
				};
				oFun.showConfirmDialog(this, null, LangUtil.getString("清除成功！\n你要执行数据库整理以释放磁盘空间吗？"), ok_cb2);
			}else{
				oFun.showMessage(this, null, LangUtil.getString("清除成功"));
			}
		};
		oFun.showConfirmDialog(this, null, encTip, ok_cb);
	}
	
	/**
	 * Clears the busy state, stops the timer and closes the dialog; a no-op when none is showing.
	 */
	void dismissProgress() {
		if(pd == null){
			return;
		}
		oFun.setBusy(AppSettings.mainContext, false);
		progressTask.stop();
		pd.dismiss();
		pd = null;
	}
	
	/**
	 * Reads and checks the form and then calls writeModelInfo, directly or after an overwrite
	 * confirmation. Failed checks show a message and return without saving.
	 */
	public void saveModelInfo(){
		modelName = UiHelper.getText(etName);
		modelComment = UiHelper.getText(etComment);
		modelFileName = UiHelper.getText(etModelPath);
		// A model file name is required.
		if(modelFileName.isEmpty()){
			oFun.showMessage(this, null, LangUtil.getString("请选择关联模型"));
			return;
		}
		nameBytes = DataUtils.strToBytes(modelName);
		commentBytes = DataUtils.strToBytes(modelComment);
		byte [] bModelFileNamePath = DataUtils.strToBytes(modelFileName);
		// The name must encode to fewer than 100 bytes, so 99 passes and 100 is rejected; the
		// comment has its own native limit.
		if(nameBytes != null && nameBytes.length >= 100){
			MapFunctions.showTooLongTip(this, LangUtil.getString("名称"), 100, nameBytes.length);
			return;
		}
		if(commentBytes != null && commentBytes.length >= JNIODef.MAX_COMMENT_LEN()){
			MapFunctions.showTooLongTip(this, LangUtil.getString("备注"), JNIODef.MAX_COMMENT_LEN(), commentBytes.length);
			return;
		}
		hideLevelFlag = chkHidden.isChecked() ? 1 : 0;
		noClickFlag = chkNoClickEvent.isChecked() ? 1 : 0;
		editModeFlag = chkEditable.isChecked() ? 1 : 0;
		showRectFlag = chkShow2dRect.isChecked() ? 1 : 0;
		keepInMemoryFlag = chkResident.isChecked() ? 1 : 0;
		float fMinDist = (float) JNIOCommon.atof(UiHelper.getText(etMinDist));
		float fMaxDist = (float) JNIOCommon.atof(UiHelper.getText(etMaxDist));
		double posLng = JNIOCommon.atof(UiHelper.getText(etLng));
		double posLat = JNIOCommon.atof(UiHelper.getText(etLat));
		double posAlt = JNIOCommon.atof(UiHelper.getText(etAlt));
		// Altitude mode comes from the selector, e.g. index 1 saves mode 2.
		int iAltType = rotateTypeIndex * 2;
		float fRotateX = (float) JNIOCommon.atof(UiHelper.getText(etRotateX));
		float fRotateY = (float) JNIOCommon.atof(UiHelper.getText(etRotateY));
		float fRotateZ = (float) JNIOCommon.atof(UiHelper.getText(etRotateZ));
		float fScale = (float) JNIOCommon.atof(UiHelper.getText(etScale));
		scaleZ = 0;
		scaleY = 0;
		scaleX = 0;
		// The XYZ field must split into three parts on colons, e.g. 2:1:0.5 gives 2, 1 and 0.5;
		// any other shape leaves all three at 0.
		String[] xyzScale = UiHelper.getText(etXyzScale).split(":");
		if(xyzScale.length == 3){
			scaleX = (float) JNIOCommon.atof(xyzScale[0]);
			scaleY = (float) JNIOCommon.atof(xyzScale[1]);
			scaleZ = (float) JNIOCommon.atof(xyzScale[2]);
		}
		distScale = (float) JNIOCommon.atof(UiHelper.getButtonText(btnDistScale));
		// Accepts distScale from about 0.00999 up to 100, e.g. 1.0 passes while 0.005 and 150 are
		// rejected.
		if(!(distScale <= 0.0f) && !(distScale > 100.0f) && (!(distScale > 0.0f) || !(distScale < 0.00999))){
			JNIOMapSrv.GetTmpMapModel();
			// A model that needs saving and whose file already exists is refused while it is being
			// drawn, and otherwise needs confirmation to overwrite.
			if(saveFlag > 0 && JNIOMapSrv.IsModelFileExist(bModelFileNamePath)){
				if(JNIOMapSrv.CheckModelIsDrawingByFilename(bModelFileNamePath)){
					oFun.showMessage(this, null, LangUtil.formatIndexed(LangUtil.getString("[%1]模型正在使用中，不能覆盖，请更改模型文件名"), modelFileName));
					return;
				}
				DialogInterface.OnClickListener ok_cb = (dialog, which) -> writeModelInfo(bModelFileNamePath, posLng, posLat, posAlt, iAltType, fRotateX, fRotateY, fRotateZ, fScale, fMinDist, fMaxDist);
				oFun.showConfirmDialogWithText(this, LangUtil.getString("温馨提示"),
						LangUtil.formatIndexed(LangUtil.getString("模型[%1]已存在, 确定要覆盖吗？"), modelFileName), ok_cb, LangUtil.getString("确定"));
				return;
			}
			writeModelInfo(bModelFileNamePath, posLng, posLat, posAlt, iAltType, fRotateX, fRotateY, fRotateZ, fScale, fMinDist, fMaxDist);
			return;
		}
		oFun.showMessage(this, null, LangUtil.getString("模型精细度比例必须在0.01-100之间"));
	}
	
	/**
	 * Saves the model file when saveFlag asks for it, writes position, orientation, scale and the
	 * other settings through two native setters, returns a result, releases the temporary model
	 * and redraws the map. A failed SaveModel stops before anything else is written.
	 */
	public void writeModelInfo(byte[] bModelFile, double posLng, double posLat, double posAlt, int iAltType, float fRotateX, float fRotateY, float fRotateZ, float fScale, float fMinDist, float fMaxDist){
		if(objId == 0){
			objId = 244;
		}
		// saveFlag 1 saves under objId and 2 under 244; the outcome is kept in modelSaved for
		// cancelDecode.
		if(saveFlag > 0 && !(modelSaved = JNIOMapSrv.SaveModel(saveFlag != 2 ? objId : 244, bModelFile))){
			return;
		}
		JNIOMapSrv.SetMapModelInfoExt2(objId, posLng, posLat, posAlt, (byte)realLlFlag, iAltType, fRotateX, fRotateY, fRotateZ, fScale, scaleX, scaleY, scaleZ);
		JNIOMapSrv.SetMapModelInfo(objId, nameBytes, groupId, bModelFile, netType, commentBytes, (byte)hideLevelFlag, (byte)showRectFlag, (byte)noClickFlag, (byte)editModeFlag, (byte)keepInMemoryFlag, fMinDist,
				fMaxDist, distScale, view3d, (byte)renderModeIndex, true);
		// btnSave finishes with the result; tvSaveAction only sets it and stays open.
		if(saveAndClose){
			UiHelper.finishWithResult(this, null);
		}else{
			UiHelper.returnResult(this, null);
		}
		JNIOMapSrv.ReleaseTmpMapModel();
		JNIOmClient.RedrawAllMap();
	}
	
	/**
	 * Creates the dialog only if none exists and marks the app busy; its cancel button closes it
	 * and cancels the decode.
	 */
	void showProgressDialog(String title, String message)
	{
		if (pd != null)
			return;
		oFun.setBusy(AppSettings.mainContext, true);
		pd=oFun.createProgressDialog(this, title, message, (dialog, which) -> {
			dismissProgress();
			cancelDecode();
		}, LangUtil.getString("取消"));
	}
	
	/**
	 * Opens the web editor on the given comment with the object's image data; the edited text
	 * returns as reqWeb.
	 */
	void openCommentWeb(String comment){
		String imgList=JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
		
		Bundle b=new Bundle();
		b.putString(WebActivity.KEY_CONTENT, comment);
		b.putString(WebActivity.KEY_INIT_JSON, imgList);
		b.putInt("idObj", objId);
		UiHelper.startActivityForResult(this, WebActivity.class, reqWeb, b);
	}
	
	/**
	 * Opens the file picker in the data model folder, filtered to these extensions; the reply
	 * comes back as 21101.
	 */
	void pickModelFile(){
		final String patton[]={"dae","ovmod","slpk","obj", "3ds"};

		Bundle itent = new Bundle();
		String dir = LangUtil.format("%s%s", oFun.getDataRootDir(null), "/data/model");
		itent.putString("strDirPath", dir);
		itent.putStringArray("strPatten", patton);
		UiHelper.startActivityForResult(this, FileSelectActivity.class, 21101, itent);
	}
	
	/**
	 * Sends the current file name, whether the model is a network type 2, and whether a model is
	 * being created; the reply comes back as reqModelNet.
	 */
	void openNetModelList(){
		Bundle tBundle = new Bundle();
		tBundle.putString(KEY_RELATE_PATH, modelFileName);
		tBundle.putBoolean("bNetModel", netType == 2);
		tBundle.putBoolean("bCreateModel", createModel);
		UiHelper.startActivityForResult(this, ModelNetListActivity.class, reqModelNet, tBundle);
	}

}
