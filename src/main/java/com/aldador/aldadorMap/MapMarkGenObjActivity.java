/*
 * Builds map objects around saved marks: the user gathers marks into a list, picks one of seven
 * object types and its size fields, and on confirmation one object per target mark is generated
 * into a new object group. The list holds the mark passed in the Intent plus marks returned from
 * MapObjSelActivity, loaded on a worker thread. markItems holds the marks and listItems holds the
 * display rows built from them. The two lists are matched by index, so row checkmarks decide which
 * marks are deleted or used as targets. A repeating timer turns the list's fast-scroll bar off
 * again once scrolling has stopped.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class MapMarkGenObjActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,Timer2.TimerListener{
	VcMapSign mapSign; //从Intent传入的标签
	TitleBar titleBar;
	TitleBarHelper bottomBar;
	ListView markListView;
	TextView noticeText;
	TextView objTypeTitle;
	TextView radiusTitle;
	TextView startAngleTitle;
	TextView endAngleTitle;
	TextView outerLenTitle;
	TextView outerWidthTitle;
	TextView xDirTitle;
	TextView gridLenTitle;
	TextView gridCountTitle;
	TextView yDirTitle;
	TextView innerLenTitle;
	TextView innerWidthTitle;

	LinearLayout radiusLl;
	LinearLayout outerLenLl;
	LinearLayout outerWidthLl;
	LinearLayout gridSizeLl;
	LinearLayout gridCountLl;
	LinearLayout xDirLl;
	LinearLayout yDirLl;
	LinearLayout startAngleLl;
	LinearLayout endAngleLl;
	LinearLayout gridLenLl;
	LinearLayout gridCountLl2;

	EditText radiusEt;
	EditText startAngleEt;
	EditText endAngleEt;
	EditText outerLenEt;
	EditText outerWidthEt;
	EditText gridSizeLenEt;
	EditText xGridCountEt;
	EditText gridSizeWidthEt;
	EditText yGridCountEt;

	Button objTypeBtn;
	Button xDirBtn;
	Button yDirBtn;

	/**
	 * Ids of every mark already loaded into markItems, used to load only the difference on later
	 * selections. It is null until the first load, and syncSelectedIds sets it back to null when
	 * the list empties.
	 */
	int[] omSelIds;
	/**
	 * Mark data (id, name, latitude/longitude, bRealLl, checked), in the same order as the rows in
	 * listItems. Every index-based lookup across the two lists depends on that shared order.
	 */
	ArrayList<TreeNode>	markItems = new ArrayList<>();
	/**
	 * Display rows handed to listAdapter. refreshList rebuilds them from markItems, and
	 * onItemClick toggles their checked flag.
	 */
	ArrayList<TreeNode> listItems = new ArrayList<>();
	DataDelAdapter listAdapter;
	/**
	 * Scroll bookkeeping shared by the scroll listener and onTick. bListScrollIdle starts false,
	 * so nothing is hidden before the first idle event. The event counters let onTick tell whether
	 * any onScroll call happened after the list last went idle.
	 */
	boolean bListScrollIdle;
	int listScrollEventCount;
	int lastListScrollEventCount;
	int timerTickCount;
	Timer2 timer = new Timer2(this);

	int objTypeIndex;
	/**
	 * Position in this array is the object type code. Indices 0–3 are track circle, sector,
	 * rectangle and grid, and 4–6 are shape circle, sector and rectangle. The same index drives
	 * field visibility, validation, the generator chosen, and the value passed to GenShapeObj and
	 * AddGenObjToTree.
	 */
	String[] objTypeStringArray = new String[] {LangUtil.translate("轨迹圆"), LangUtil.translate("轨迹扇形"), LangUtil.translate("轨迹矩形"), LangUtil.translate("轨迹网格"),
			LangUtil.translate("图形圆"), LangUtil.translate("图形扇形"), LangUtil.translate("图形矩形")};
	
	/**
	 * xDirIndex and yDirIndex index these arrays. They are passed unchanged to GenTrackGrid as the
	 * horizontal and vertical direction choices.
	 */
	String[] xDirStringArray = new String[] {LangUtil.translate("水平向右"), LangUtil.translate("水平向左"), LangUtil.translate("水平居中")};
	String[] yDirStringArray = new String[] {LangUtil.translate("垂直向上"), LangUtil.translate("垂直向下"), LangUtil.translate("垂直居中")};
	int xDirIndex;
	int yDirIndex;
	CommandProgressDialog cmdDlg;
	/**
	 * Row type passed to the TreeNode constructor for every display row built in refreshList.
	 */
	final int nTreeItemType = 11;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative result from the shared handler ends processing here. A missing result
		// bundle also means nothing was selected, so nothing is loaded.
		if (ViewUtils.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle extras = ViewUtils.getResultExtras(resultCode, data);
		if (extras == null)
			return;

		switch (requestCode) {
		// Request code used by the add-marks button. The ids are read from
		// MapObjSelActivity.resultIds on a worker thread while the wait dialog is shown.
		case 10001:
			showProgress(LangUtil.translate("正在加载数据"));
			ThreadUtil.runOnThread(this::LoadMarkItems);
			break;
		}
	}

	/**
	 * Kept in fields rather than locals because the confirm-dialog lambda reads them after onClick
	 * returns. When no row is checked, targets refers to markItems itself, not to a copy.
	 */
	int targetsCount = 0;
	ArrayList<TreeNode> targets;

	/**
	 * Runs on a worker thread, which is why every exit path calls dismissProgress: it posts the
	 * dialog dismissal to the main thread. New marks are appended to markItems here, and the list
	 * rebuild is posted to the main thread.
	 */
	private void LoadMarkItems(){
		int[] idObjs;
		// On the first load the whole selection is taken as the new ids. If resultIds is null, the
		// null check below ends the load.
		if (omSelIds == null){
			idObjs = MapObjSelActivity.resultIds;
			omSelIds = idObjs;
		}else {
			int[] newIds = MapObjSelActivity.resultIds;
			if (newIds == null) {
				dismissProgress();
				return;
			}
			// 只加载新选择的标签
			idObjs = oFun.toIntArray(oFun.difference(oFun.toIntegerArray(newIds), oFun.toIntegerArray(omSelIds)));
			// Nothing new was selected, or the selection came back empty, so no native lookup is
			// made.
			if (idObjs == null || idObjs.length == 0) {
				dismissProgress();
				return;
			}

			// The recorded id set grows by the newly loaded ids, so selecting them again later
			// loads nothing.
			omSelIds = oFun.toIntArray(oFun.union(oFun.toIntegerArray(omSelIds), oFun.toIntegerArray(idObjs)));
		}

		if (idObjs == null || omSelIds == null){
			dismissProgress();
			return;
		}

		// A null or empty result adds nothing, but the progress dialog is still dismissed below.
		VcMapSign[] VcSigns = JNIOMapSrv.GetMarksByIds(idObjs);
		if (VcSigns != null &&VcSigns.length > 0) {
			int length = VcSigns.length;
			TreeNode[] treeItems = new TreeNode[length];
			for (int i = 0; i < length; i++) {
				String resultSign = ByteUtil.bytesToString(VcSigns[i].strName);
				String VcName = resultSign;

				TreeNode item = new TreeNode("", -1);
				item.idObj = VcSigns[i].idObj;
				item.realMarkName = VcName;
				item.latitude = VcSigns[i].mp.lat;
				item.longitude = VcSigns[i].mp.lng;
				item.bRealLl = (VcSigns[i].bRealLl != 0);
				treeItems[i] = item;
			}
			// Marks are appended after the existing ones, so existing rows keep their indexes and
			// their checkmarks.
			ByteUtil.addNonNull(markItems, treeItems);
			ThreadUtil.runOnMain(this::refreshList);
		}
		dismissProgress();
	}
	
	/**
	 * Rebuilds the id set from markItems after a deletion, so deleted marks can be added again. An
	 * empty list gives null, and the next load then treats its selection as the first.
	 */
	public void syncSelectedIds()   //同步omSelIds
	{
		if (markItems.isEmpty())
			omSelIds = null;
		else {
			omSelIds = new int[markItems.size()];
			for (int i = 0; i < markItems.size(); i++)
				omSelIds[i] = markItems.get(i).idObj;
		}
	}
	
	/**
	 * Index 0 or 4 shows only the radius row. Index 1 or 5 shows the radius row plus outerLenLl
	 * and outerWidthLl. Index 2 or 6 shows gridSizeLl and gridCountLl. Index 3 shows the two
	 * direction rows, startAngleLl, endAngleLl, gridLenLl and gridCountLl2. For example, index 5
	 * leaves radiusLl, outerLenLl and outerWidthLl visible and sets every other layout to GONE. An
	 * index outside 0–6 hides all of them.
	 */
	public void updateShapeVisibility()   //响应对象类型
	{
		boolean bShowRadius = objTypeIndex == 0 || objTypeIndex == 4;
		boolean bShowRectSpec = objTypeIndex == 1 || objTypeIndex == 5;
		boolean bShowGridTrack = objTypeIndex == 2 || objTypeIndex == 6;
		boolean bShowGridSpec = objTypeIndex == 3;

		int gone = View.GONE;
		int radiusVisibility = gone;
		int angleVisibility = gone;
		int rectVisibility = gone;
		int gridVisibility = gone;

		if (bShowRadius || bShowRectSpec) {
			radiusVisibility = View.VISIBLE;
			if (bShowRectSpec)
				angleVisibility = View.VISIBLE;
		} else if (bShowGridTrack) {
			rectVisibility = View.VISIBLE;
		} else if (bShowGridSpec) {
			gridVisibility = View.VISIBLE;
		}

		ViewUtils.setVisibilityIfChanged(radiusLl, radiusVisibility);
		ViewUtils.setVisibilityIfChanged(outerLenLl, angleVisibility);
		ViewUtils.setVisibilityIfChanged(outerWidthLl, angleVisibility);
		ViewUtils.setVisibilityIfChanged(gridSizeLl, rectVisibility);
		ViewUtils.setVisibilityIfChanged(gridCountLl, rectVisibility);
		ViewUtils.setVisibilityIfChanged(xDirLl, gridVisibility);
		ViewUtils.setVisibilityIfChanged(yDirLl, gridVisibility);
		ViewUtils.setVisibilityIfChanged(startAngleLl, gridVisibility);
		ViewUtils.setVisibilityIfChanged(endAngleLl, gridVisibility);
		ViewUtils.setVisibilityIfChanged(gridLenLl, gridVisibility);
		ViewUtils.setVisibilityIfChanged(gridCountLl2, gridVisibility);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadSignFromIntent returns true in every case, so the activity continues even when the
		// Intent carries no mark.
		if(!loadSignFromIntent()){
			finish();
			return;
		}

		setContentView(LayoutIds.map_mark_gen_obj);
		titleBar = new TitleBar(this);
		bottomBar = new TitleBarHelper(this);
		markListView = (ListView) findViewById(ViewIds.list_marks);
		noticeText = (TextView) findViewById(ViewIds.text_notice);
		objTypeTitle = (TextView) findViewById(ViewIds.text_obj_type);
		radiusTitle = (TextView) findViewById(ViewIds.text_radius);
		startAngleTitle = (TextView) findViewById(ViewIds.text_start_angle);
		endAngleTitle = (TextView) findViewById(ViewIds.text_end_angle);
		outerLenTitle = (TextView) findViewById(ViewIds.text_outer_len);
		outerWidthTitle = (TextView) findViewById(ViewIds.text_outer_width);
		xDirTitle = (TextView) findViewById(ViewIds.text_x_dir);
		gridLenTitle = (TextView) findViewById(ViewIds.text_grid_len);
		gridCountTitle = (TextView) findViewById(ViewIds.text_grid_count);
		yDirTitle = (TextView) findViewById(ViewIds.text_y_dir);
		innerLenTitle = (TextView) findViewById(ViewIds.text_inner_len);
		innerWidthTitle = (TextView) findViewById(ViewIds.text_inner_width);
		radiusLl = (LinearLayout) findViewById(ViewIds.layout_radius);
		outerLenLl = (LinearLayout) findViewById(ViewIds.layout_outer_len);
		outerWidthLl = (LinearLayout) findViewById(ViewIds.layout_outer_width);
		gridSizeLl = (LinearLayout) findViewById(ViewIds.layout_grid_size);
		gridCountLl = (LinearLayout) findViewById(ViewIds.layout_grid_count);
		xDirLl = (LinearLayout) findViewById(ViewIds.layout_x_dir);
		yDirLl = (LinearLayout) findViewById(ViewIds.layout_y_dir);
		startAngleLl = (LinearLayout) findViewById(ViewIds.layout_start_angle);
		endAngleLl = (LinearLayout) findViewById(ViewIds.layout_end_angle);
		gridLenLl = (LinearLayout) findViewById(ViewIds.layout_grid_len);
		gridCountLl2 = (LinearLayout) findViewById(ViewIds.layout_grid_count2);
		radiusEt = (EditText) findViewById(ViewIds.edit_radius);
		startAngleEt = (EditText) findViewById(ViewIds.edit_start_angle);
		endAngleEt = (EditText) findViewById(ViewIds.edit_end_angle);
		outerLenEt = (EditText) findViewById(ViewIds.edit_outer_len);
		outerWidthEt = (EditText) findViewById(ViewIds.edit_outer_width);
		gridSizeLenEt = (EditText) findViewById(ViewIds.edit_grid_size_len);
		xGridCountEt = (EditText) findViewById(ViewIds.edit_x_grid_count);
		gridSizeWidthEt = (EditText) findViewById(ViewIds.edit_grid_size_width);
		yGridCountEt = (EditText) findViewById(ViewIds.edit_y_grid_count);
		objTypeBtn = (Button) findViewById(ViewIds.btn_obj_type);
		xDirBtn = (Button) findViewById(ViewIds.btn_x_dir);
		yDirBtn = (Button) findViewById(ViewIds.btn_y_dir);
		bottomBar.bindListeners(this,true);
		bottomBar.rightButton.setVisibility(View.VISIBLE);
		// Labels are set before the button texts below, so objTypeBtn ends up showing the entry
		// for the current objTypeIndex rather than the fixed label set in initLabels.
		initLabels();
		titleBar.bindClick(this,true);
		objTypeBtn.setOnClickListener(this);
		xDirBtn.setOnClickListener(this);
		yDirBtn.setOnClickListener(this);

		ViewUtils.setTextIfChanged(objTypeBtn, objTypeStringArray[objTypeIndex]);
		ViewUtils.setTextIfChanged(xDirBtn, xDirStringArray[xDirIndex]);
		ViewUtils.setTextIfChanged(yDirBtn, yDirStringArray[yDirIndex]);

		// 按对象类型刷新字段可见性
		updateShapeVisibility();
		
		// Default inputs fill the radius, angle and outer-size fields: radius 500, start angle
		// 150, end angle 210, length 500, width 150. The grid size and count fields start empty
		// and show only their hints.
		ViewUtils.setTextIfChanged(radiusEt, LangUtil.format("%d",500));
		ViewUtils.setTextIfChanged(startAngleEt, LangUtil.format("%d", 150));
		ViewUtils.setTextIfChanged(endAngleEt, LangUtil.format("%d", 210));
		ViewUtils.setTextIfChanged(outerLenEt, LangUtil.format("%d", 500));
		ViewUtils.setTextIfChanged(outerWidthEt, LangUtil.format("%d", 150));

		markListView.setOnItemClickListener(this);
		// Fast scrolling is switched on when a drag or fling starts. At idle the current onScroll
		// count is saved, so onTick can detect any scrolling that happens after that.
		markListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listScrollEventCount++;
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					bListScrollIdle = true;
					lastListScrollEventCount = listScrollEventCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					bListScrollIdle = false;
					if (!markListView.isFastScrollEnabled())
						markListView.setFastScrollEnabled(true);
					break;
				}
			}
		});

		titleBar.bindClick(this,true);

		// The adapter must exist before refreshList, which calls notifyDataSetChanged on it.
		listAdapter = new DataDelAdapter(this, listItems);
		markListView.setAdapter(listAdapter);
		// The mark from the Intent becomes the first entry, unchecked, using the same field
		// mapping as LoadMarkItems.
		if(mapSign!=null)
		{
			String resultSign = ByteUtil.bytesToString(mapSign.strName);
			String VcName = resultSign;

			int oMI = mapSign.idObj;
			TreeNode item = new TreeNode("", -1);
			item.idObj = oMI;
			item.realMarkName = VcName;
			item.latitude = mapSign.mp.lat;
			item.longitude = mapSign.mp.lng;
			item.bRealLl = (mapSign.bRealLl != 0);
			TreeNode[] treeItems = new TreeNode[1];
			treeItems[0] = item;
			ByteUtil.addNonNull(markItems, treeItems);
		}
		
		refreshList();

		// Starts the repeating ticks that onTick uses to hide the fast-scroll bar.
		timer.start(100L, 100L);
	}

	@Override
	public void onTick(Timer2 t) {
		if (timer != t)
			return;
		
		timerTickCount++;
		if (!bListScrollIdle)
			return;
		if (timerTickCount % 10 != 0)
			return;

		// 停止滚动后关闭快速滚动条
		if (listScrollEventCount == lastListScrollEventCount) {
			if (markListView.isFastScrollEnabled())
				markListView.setFastScrollEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			ViewUtils.finishWithOkExtras(this, null);
		} else if (v == bottomBar.leftButton) {
			Bundle extras = new Bundle();
			// Options for the selector: object type 7, mark groups, multiple selection, and ids
			// only. The chosen ids come back through MapObjSelActivity.resultIds, which
			// LoadMarkItems reads.
			extras.putInt("idObjType", 7);
			extras.putBoolean("bSignOnGroup", true);
			extras.putBoolean("bSelMore",true);		// 是否能多选
			extras.putBoolean("bGetSignId",true);	// 是否只获取标签id
			ViewUtils.startActivityForResultWithExtras(this,MapObjSelActivity.class,10001,extras);
		} else if (v == bottomBar.centerButton){   //删除标签
			if (countCheckedMarks() < 1) {
				oFun.showToast(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}
			// Walks backward so that removing index i does not shift the indexes still to be
			// visited. Row i in listItems decides whether mark i is removed, which relies on the
			// two lists being index-aligned.
			for (int i = listItems.size() - 1; i >= 0; i--) {
				if (listItems.get(i).checked) {
					markItems.remove(i);
				}
				
			}
			// Until refreshList rebuilds the rows, listItems still holds rows for the deleted
			// marks. The id set is resynced first so that later additions are compared against the
			// remaining marks.
			syncSelectedIds();
			refreshList();
		} else if (v == bottomBar.rightButton) {    //生成对象
			// A failed VIP check returns before any input is read.
			if (!oFun.checkVipPermission(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"),
					LangUtil.translate("标签生成对象")), 1))
				return;
			
			int totalCount = markItems.size();
			if (totalCount <= 0) {
				oFun.showToast(this, LangUtil.translate("请先添加标签"));
				return;
			}

			// Checked marks come back in reverse list order. With none checked, every mark is used
			// instead, in list order, and the confirm message changes to match.
			targets = collectCheckedMarks();
			targetsCount = targets.size();
			boolean targetAllSigns;
			if (targetsCount == 0) {
				targetAllSigns = true;
				targets = markItems;
				targetsCount = totalCount;
			} else {
				targetAllSigns = false;
			}
			
			int objType = objTypeIndex;
			boolean bShowRadius = objType == 0 || objType == 4;
			boolean bShowRectSpec = objType == 1 || objType == 5;
			boolean bShowGridTrack = objType == 2 || objType == 6;
			boolean bShowGridSpec = objType == 3;

			// All fields are parsed whatever the selected type. Only the fields belonging to that
			// type are validated below, and the unused values are still passed to the generators.
			double radius = JNIOCommon.atof(ViewUtils.getEditTextText(radiusEt));
			double startAngle = JNIOCommon.atof(ViewUtils.getEditTextText(startAngleEt));
			double endAngle = JNIOCommon.atof(ViewUtils.getEditTextText(endAngleEt));
			double rectLen = JNIOCommon.atof(ViewUtils.getEditTextText(outerLenEt));
			double rectWidth = JNIOCommon.atof(ViewUtils.getEditTextText(outerWidthEt));
			double gridLen = JNIOCommon.atof(ViewUtils.getEditTextText(gridSizeLenEt));
			double gridWidth = JNIOCommon.atof(ViewUtils.getEditTextText(gridSizeWidthEt));
			int yCount = JNIOCommon.atoi(ViewUtils.getEditTextText(yGridCountEt));
			int xCount = JNIOCommon.atoi(ViewUtils.getEditTextText(xGridCountEt));

			// Grid (index 3): cell sizes must be positive, each count must be between 1 and 30000,
			// and count times cell size in each direction must not exceed
			// IntConstants.maxTrackDesignLen. For example, 100 cells of 20 m give 2000 m, which is
			// compared against that limit.
			if (bShowGridSpec) {
				if (gridLen <= 0 || gridWidth <= 0) {
					oFun.showToast(this, LangUtil.translate("每小格长度必须大于0"));
					return;
				}
				if (xCount <= 0 || yCount <= 0) {
					oFun.showToast(this, LangUtil.translate("格子数量必须大于0"));
					return;
				}
				if (xCount > 30000 || yCount > 30000) {
					oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("单个方向的格数不能超过 %1"), 30000));
					return;
				}
				int maxLen = IntConstants.maxTrackDesignLen;
				if (xCount*gridLen > maxLen || yCount*gridWidth > maxLen) {
					String sRoadLenLimit = LangUtil.format("%d %s", maxLen, LangUtil.translateWithArg("m", "米"));
					oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("单个方向的总距离不能超过 %1"), sRoadLenLimit));
					return;
				}
			} else if (bShowRadius || bShowRectSpec) {
				if (radius <= 0) {
					oFun.showToast(this, LangUtil.translate("半径必须大于0"));
					return;
				}
				// Sector types (1 and 5): start must lie in 0–360, end in 0–720, start must be
				// less than end, and the span must be under 360. The defaults 150 and 210 pass
				// with a span of 60. Start 300 with end 650 also passes, but start 0 with end 360
				// is rejected.
				if (bShowRectSpec) {
					int kMaxDesignTrackAngle = 360;
					int kMaxSpectTrackHorizontalDir = 720;
					if (startAngle < 0  || startAngle > kMaxDesignTrackAngle) {
						oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("起始角度范围必须在(%1 - %2)之间"), 0, kMaxDesignTrackAngle));
						return;
					}
					if (endAngle < 0 || endAngle > kMaxSpectTrackHorizontalDir) {
						oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("终止角度范围必须在(%1 - %2)之间"), 0, kMaxSpectTrackHorizontalDir));
						return;
					}
					if (startAngle >= endAngle) {
						oFun.showMessage(this, null, LangUtil.translate("起始角度必须小于终止角度"));
						return;
					}
					if (endAngle - startAngle >= kMaxDesignTrackAngle) {
						oFun.showMessage(this, null, LangUtil.translate("扇形夹角必须小于360度"));
						return;
					}
				}
			} else if(bShowGridTrack){
				if (rectLen <= 0) {
					oFun.showToast(this, LangUtil.translate("长度必须大于0"));
					return;
				}
				if (rectWidth <= 0) {
					oFun.showToast(this, LangUtil.translate("宽度必须大于0"));
					return;
				}
			}
			
			// Object generation runs only if the user confirms. The cancel lambda does nothing.
			String sMsg = LangUtil.translate(targetAllSigns? "确定以所有标签为中心点生成指定对象吗？" : "确定以选定的标签为中心点生成指定对象吗？");
			int yCount2 = yCount;
			oFun.showConfirm(this, null, sMsg, (dlg, arg1) -> {
				// One new group collects every object generated for this confirmation.
				// AddGenObjToTree then receives that group together with the type index.
				long idObjGroup = JNIOmShare.NewObjGroup(null);
				for (int i = 0; i < targetsCount; i++)
				{
					VcLatLng targetPoint = new VcLatLng();
					targetPoint.lat = targets.get(i).latitude;
					targetPoint.lng = targets.get(i).longitude;

					VcLatLng gcj02Point = new VcLatLng();
					gcj02Point.lat = targetPoint.lat;
					gcj02Point.lng = targetPoint.lng;

					// Only one of the two copies is converted. With bRealLl set, targetPoint is
					// converted and gcj02Point keeps the stored coordinates; otherwise gcj02Point
					// is converted and targetPoint keeps them. The grid generator takes the cross
					// pair, and every other generator takes the render pair.
					if (targets.get(i).bRealLl) {
						JNIOCommon.RealLlToGoogleL(targetPoint);
					} else {
						JNIOCommon.GoogleLlToRealL(gcj02Point);
					}

					double renderLat = targetPoint.lat;
					double renderLng = targetPoint.lng;
					double crossLat = gcj02Point.lat;
					double crossLng = gcj02Point.lng;
					// The type is read from the field when the dialog is confirmed, so any change
					// made while the dialog was open is used. An index outside 0–6 generates
					// nothing for that mark.
					int curType = objTypeIndex;
					if (curType == 0)
						JNIOCommon.GenTrackCircle(idObjGroup, radius, renderLat, renderLng, ByteUtil.utf8Bytes(targets.get(i).realMarkName));   //生成圆形轨迹
					else if (curType == 1)
						JNIOCommon.GenTrackSector(idObjGroup, radius, renderLat, renderLng, startAngle, endAngle, ByteUtil.utf8Bytes(targets.get(i).realMarkName));   //生成扇形轨迹
					else if (curType == 3)
						JNIOCommon.GenTrackGrid(idObjGroup, radius, crossLat, crossLng, xDirIndex, yDirIndex, gridLen, gridWidth, xCount, yCount2, ByteUtil.utf8Bytes(targets.get(i).realMarkName));   //生成网格轨迹
					else if (curType == 2)
						JNIOCommon.GenTrackRect(idObjGroup, radius, renderLat, renderLng, rectLen, rectWidth, ByteUtil.utf8Bytes(targets.get(i).realMarkName));   //生成矩形轨迹
					else if(curType == 4 || curType == 5 || curType == 6)
						JNIOCommon.GenShapeObj(idObjGroup, radius, renderLat, renderLng, startAngle, endAngle, rectLen, rectWidth, curType, ByteUtil.utf8Bytes(targets.get(i).realMarkName));   //生成形矩形，扇形，圆形
				}
				JNIOCommon.AddGenObjToTree(idObjGroup, objTypeIndex);
				oFun.showToast(MapMarkGenObjActivity.this, LangUtil.translate("操作成功"));

			}, LangUtil.translate("确定"), (dlg, arg1) -> {
			}, LangUtil.translate("取消"));
		} else if (v == objTypeBtn) {
			// The chosen position becomes the new type index. Field visibility and the button text
			// are then refreshed before the dialog closes.
			DialogInterface.OnClickListener dlgListener = (dialog, which) -> {
				objTypeIndex = which;
				updateShapeVisibility();

				ViewUtils.setTextIfChanged(objTypeBtn, objTypeStringArray[objTypeIndex]);

				dialog.dismiss();
			};
			oFun.showSingleChoice(this, objTypeStringArray, LangUtil.translate("对象类型"),objTypeIndex, dlgListener);
		} else if (v==yDirBtn) {
			// Only the label changes here. updateShapeVisibility does not read yDirIndex, so
			// visibility stays the same.
			DialogInterface.OnClickListener dlgListener = (dialog, which) -> {
				yDirIndex = which;
				updateShapeVisibility();

				ViewUtils.setTextIfChanged(yDirBtn, yDirStringArray[yDirIndex]);

				dialog.dismiss();
			};
			oFun.showSingleChoiceWithGravity(this, yDirStringArray, LangUtil.translate("垂直方向"), Gravity.CENTER,yDirIndex, dlgListener, null);
		} else if (v==xDirBtn) {
			DialogInterface.OnClickListener dlgListener = (dialog, which) -> {
				xDirIndex = which;
				updateShapeVisibility();

				ViewUtils.setTextIfChanged(xDirBtn, xDirStringArray[xDirIndex]);

				dialog.dismiss();
			};
			oFun.showSingleChoiceWithGravity(this, xDirStringArray, LangUtil.translate("水平方向"), Gravity.CENTER,xDirIndex, dlgListener, null);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stops the ticks and clears the shared static selection result, so a later instance does not
	 * pick up these ids.
	 */
	@Override
	protected void onDestroy()
	{
		timer.stop();
		if(MapObjSelActivity.resultIds!=null)
		{
			MapObjSelActivity.resultIds=null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(arg0== markListView)
		{
			// The position maps to the same index in markItems, so both lists must already be the
			// same size. refreshList keeps them that way.
			TreeNode item = listItems.get(arg2);
			if (item != null) {
				LangUtil.touch(item.tag);
				// This toggles the display row and copies the flag to the mark at the same index so
				// refreshList keeps it. collectCheckedMarks and countCheckedMarks
				// read the flag from this row by the same index.
				item.checked = !item.checked;
				markItems.get(arg2).checked = item.checked;
			} else
				return;
			{
				// Reached only for a non-null row, so the adapter redraws the toggled checkmark.
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A missing bundle or key leaves mapSign null, and onCreate then starts with an empty list.
	 */
	boolean loadSignFromIntent() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mapSign = (VcMapSign)extras.getSerializable("oMapSign");
		}
		return true;
	}
	
	void initLabels() {
		ViewUtils.setTextIfChanged(titleBar.titleText, LangUtil.translate("标签生成对象"));
		ViewUtils.setTextIfChanged(titleBar.rightButton, LangUtil.translate("关闭"));
		ViewUtils.setTextIfChanged(objTypeTitle, LangUtil.translate("对象类型"));
		ViewUtils.setTextIfChanged(radiusTitle, LangUtil.format("%s[%s]", LangUtil.translate("半径"), LangUtil.translate("米")));
		ViewUtils.setTextIfChanged(startAngleTitle, LangUtil.translate("起始角度"));
		ViewUtils.setTextIfChanged(endAngleTitle, LangUtil.translate("终止角度"));
		ViewUtils.setTextIfChanged(outerLenTitle, LangUtil.format("%s[%s]", LangUtil.translate("长度"), LangUtil.translate("米")));
		ViewUtils.setTextIfChanged(outerWidthTitle, LangUtil.format("%s[%s]", LangUtil.translate("宽度"), LangUtil.translate("米")));
		ViewUtils.setTextIfChanged(objTypeBtn, LangUtil.translate("轨迹圆"));
		ViewUtils.setTextIfChanged(bottomBar.leftButton, LangUtil.translate("添加标签"));
		ViewUtils.setTextIfChanged(bottomBar.rightButton, LangUtil.translate("生成对象"));
		ViewUtils.setTextIfChanged(bottomBar.centerButton, LangUtil.translate("删除标签"));
		ViewUtils.setTextIfChanged(xDirTitle, LangUtil.translate("水平方向"));
		ViewUtils.setTextIfChanged(yDirTitle, LangUtil.translate("垂直方向"));
		ViewUtils.setTextIfChanged(gridLenTitle, LangUtil.translate("长度(米)"));
		ViewUtils.setTextIfChanged(gridCountTitle, LangUtil.translate("网格数量"));
		ViewUtils.setTextIfChanged(innerLenTitle, LangUtil.translate("长度(米)"));
		ViewUtils.setTextIfChanged(innerWidthTitle, LangUtil.translate("网格数量"));
		ViewUtils.setTextIfChanged(noticeText, LangUtil.translate("以标签为中心点生成指定类型的对象"));
		ViewUtils.setHintIfChanged(endAngleEt, LangUtil.translate("请输入"));
		ViewUtils.setHintIfChanged(outerWidthEt, LangUtil.translate("请输入"));
		ViewUtils.setHintIfChanged(radiusEt,LangUtil.translate("请输入"));
		ViewUtils.setHintIfChanged(gridSizeWidthEt, LangUtil.translate("请输入"));
		ViewUtils.setHintIfChanged(startAngleEt, LangUtil.translate("请输入"));
		ViewUtils.setHintIfChanged(xGridCountEt, LangUtil.translate("请输入"));
		ViewUtils.setHintIfChanged(outerLenEt, LangUtil.translate("请输入"));
		ViewUtils.setHintIfChanged(yGridCountEt, LangUtil.translate("请输入"));
		ViewUtils.setHintIfChanged(gridSizeLenEt, LangUtil.translate("请输入"));
	}

	/**
	 * Reads checkmarks from listItems but returns entries from markItems at the same index.
	 * Because it walks backward, the result is in reverse list order; with no checks it is empty.
	 */
	public ArrayList<TreeNode> collectCheckedMarks() {  //过滤总容器，返回应该删除/操作的项目
		ArrayList<TreeNode> targets = new ArrayList<>();
		for (int i = markItems.size() - 1; i >= 0; i--) {
			TreeNode itemOfmarkItems = markItems.get(i);
			TreeNode checkedItem = listItems.get(i);
			if (checkedItem.checked) {
				targets.add(itemOfmarkItems);
			}
		}
		return targets;
	}

	public int countCheckedMarks() {  // 计数被勾选的对象
		int selectedItemCount = 0;
		// Loops over the size of markItems while reading listItems, so it relies on the two lists
		// being the same length.
		for (int i = markItems.size() - 1; i >= 0; i--) {
			TreeNode checkedItem = listItems.get(i);
			if (checkedItem.checked) {
				selectedItemCount++;
			}
		}
		return selectedItemCount;
	}

	void showProgress(String message) {
		// Only one wait dialog is kept. A second call while one is showing changes nothing until
		// dismissProgress clears the field.
		if (cmdDlg != null)
			return;
		String waitTip = LangUtil.translate("请稍候");
		cmdDlg = oFun.showWaitDialog(this, LangUtil.format("%s, %s ...", message, waitTip), null);
	}
	public void dismissProgress() {
		// Posted to the main thread so that worker-thread callers such as LoadMarkItems can call
		// it directly.
		ThreadUtil.runOnMain(() -> {
			if (cmdDlg != null) {
				cmdDlg.dismiss();
				cmdDlg = null;
			}
		});
	}

	public void refreshList() {   // 根据标签列表重建显示列表
		// Each row shows its 1-based position and the mark name on two lines, for example "1" and
		// then the name.
		listItems.clear();
		int itemCount = markItems.size();
		for (int i = 0; i < itemCount; i++)
		{
			TreeNode itemOfmarkItems = markItems.get(i);
			String content = LangUtil.translate("序号") + ": " + (i + 1) + "\n" + LangUtil.translate("名称") + ": " + itemOfmarkItems.realMarkName;
			TreeNode listItem = new TreeNode(content, nTreeItemType);
			listItem.index = 1;   // 显示勾选框
			// Copying the flag from the mark keeps checkmarks through rebuilds after loads and
			// deletions.
			listItem.checked = itemOfmarkItems.checked;
			listItem.idObj = itemOfmarkItems.idObj;
			listItems.add(listItem);
		}
		listAdapter.notifyDataSetChanged();
	}
}
