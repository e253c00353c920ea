/*
 * Lets the user insert labels or track points along the map track whose id arrives in the
 * launching intent's extras. onCreate reads the track's shape and length, then recomputeCount
 * fills the settings list through rebuildRows. Row taps route by row code to a single-choice
 * picker (answered in onActivityResult), a count dialog or a text editor. Each of these writes the
 * shared fields (selectMode, insertMode, interval, startDist, endDist, customIntervals,
 * pointCount, showHint) and then rebuilds the rows. The right toolbar button checks those fields
 * and calls the native creation routine, and showInsertResult reports the count and redraws the
 * map.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class MapTrackMkObjActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, SlipButton.OnSlipChangedListener
{
	ListView listView;
	//Title及按钮定义
	TopBarViews toolbar;
	/**
	 * Raw list of TreeNode rows shared with the adapter; it is cleared and refilled on every
	 * rebuildRows, so positions change with the mode.
	 */
	ArrayList rows = new ArrayList();
	ItemListAdapter4 adapter=null;
	/**
	 * Row codes identify rows in the click handlers; the picker rows also use them as request
	 * codes, since onActivityResult switches on requestCode with these same values.
	 */
	final int rowInsertType = 12;
	final int rowModeType = 13;
	final int rowIntervalType = 14;
	final int rowCountType = 15;
	final int rowNameType = 16;
	final int rowStartType = 17;
	final int rowEndType = 18;
	int idObj=0;
	boolean slipChecked;
	int showType;
	/**
	 * Set once in onCreate from the track's show type; it blocks switching to track-point
	 * insertion.
	 */
	boolean isFixedType;//是不是圆或椭圆
	/**
	 * Track length in kilometres as returned natively; the spacing checks in onClick compare
	 * interval/1000 against it.
	 */
	double trackLength;
	/**
	 * Same length in metres; the count dialog shows it.
	 */
	double totalLength;
	int selectMode = 0;
	int insertMode = 0;
	double interval = 1000.0;
	String customIntervals = "100;200";
	double startDist = 0.0;//起点距离 默认0
	/**
	 * Set to totalLength in onCreate, so the default range is the whole track in metres.
	 */
	double endDist = 0.0;//终点距离，默认trackLength*1000
	String countLabel = LangUtil.translate( "设置标签数");
	/**
	 * Number of inserted points excluding both ends, as worked out by recomputeCount; 0 hides the
	 * hint row.
	 */
	int pointCount = 0;
	boolean showHint = false;
	String hintText = LangUtil.translate( "多个自定义间距之间使用分号(;)隔开");
	
	void initToolbarText() {
		UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("在轨迹上插入标签或轨迹点"));
		UiHelper.setTextIfChanged( toolbar.rightButton, LangUtil.translate("生成"));
	}

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode node, Object holder) 
	{
		int code = node.code;
		switch (code) 
		{
		case rowCountType:
			showCountDialog();
			break;
		}
	}
	
	@Override
	public void onSlipChanged(View v, boolean checkState) 
	{
		SlipButton slipButton = (SlipButton) v;
		TreeNode node = (TreeNode) slipButton.tag;
		node.selected = checkState;
		slipChecked = checkState;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the shared helper already consumed this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle==null) 
			return;
		switch (requestCode) 
		{
		// Result of the insert-type picker; iData is the row index and nSelect is the chosen entry
		// (0 labels, 1 track points, in the order rebuildRows lists them).
		case rowInsertType:
		{	
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			
			TreeNode node = (TreeNode) rows.get(iData);
			if (node != null) 
			{
				selectMode = nSelect;
				// Circles and ellipses cannot take new track points, so the choice falls back to
				// labels.
				if (selectMode==1&&isFixedType) 
				{
					oFun.showMessageDialog(this, null, LangUtil.translate("圆和椭圆不支持插入轨迹点的操作"));
					selectMode = 0;//默认时插入标签
				}
				// Changing the insert type always resets the method to the equal-spacing variant
				// of that type.
				if (selectMode == 0) {
					insertMode = IntConstants.INSERT_SIGN_EQUAL;//默认等间距插入标签类型
				} else{
					insertMode = IntConstants.INSERT_POINT_EQUAL;//默认等间距插入轨迹点类型
				}
				if (insertMode==IntConstants.INSERT_HEAD_TAIL) {
					showHint = false;
				} else{
					// The count row's title follows the type so the prompt names labels or points.
					countLabel = (insertMode==IntConstants.INSERT_SIGN_EQUAL)?LangUtil.translate( "设置标签数"):LangUtil.translate( "设置轨迹点数");
				}
				recomputeCount(0);
				rebuildRows();
			}
		}
			break;
		case rowModeType:{
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode node = (TreeNode) rows.get(iData);
			if (node != null) {
				// getCurrentIntValue maps the chosen index to the INSERT_* constant bound in
				// rebuildRows.
				node.valueIndex = nSelect;
				insertMode = node.getCurrentIntValue();
				if (insertMode==IntConstants.INSERT_HEAD_TAIL) {
					showHint = false;
				} else if (insertMode==IntConstants.INSERT_SIGN_EQUAL||insertMode==IntConstants.INSERT_POINT_EQUAL) {
					countLabel = (insertMode==IntConstants.INSERT_SIGN_EQUAL)?LangUtil.translate( "设置标签数"):LangUtil.translate( "设置轨迹点数");
				} else {
					// Custom spacing modes show the separator hint row instead of a point count.
					showHint = true;
					hintText = LangUtil.translate( "多个自定义间距之间使用分号(;)隔开");
				}
				recomputeCount(0);
				rebuildRows();
			}
		}break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v==toolbar.leftButton) {
			finish();
		} else if (v==toolbar.rightButton) {
			String compareString = LangUtil.translate( "在轨迹上插入标签或轨迹点");
			// The feature is gated by the VIP check before any validation runs.
			if (!oFun.checkVipFeature(this, 
					LangUtil.fillPlaceholders(LangUtil.translate( "需要VIP用户才能支持'%1'功能"), compareString), 1)) {
				return;
			}
			
			int eInsertType = insertMode;
			boolean isSlip = false;
			if (insertMode==IntConstants.INSERT_SIGN_EQUAL||insertMode==IntConstants.INSERT_SIGN_CUSTOM
			|| insertMode==IntConstants.INSERT_HEAD_TAIL||insertMode==IntConstants.INSERT_SIGN_MIDDLE) {
				// The name switch applies only to label modes; point modes always send false.
				isSlip =slipChecked;
			}
			if (insertMode==IntConstants.INSERT_POINT_EQUAL||insertMode==IntConstants.INSERT_POINT_CUSTOM) {
				// Track points cannot be added to a track that carries a signature.
				if (JNIOMapSrv.IsObjMapTrackSignature(idObj)) {
					oFun.showMessageDialog(this, null,  LangUtil.translate( "请先删除签名再进行编辑"));
					return;
				}
			}
			
			if (insertMode==IntConstants.INSERT_SIGN_EQUAL||insertMode==IntConstants.INSERT_POINT_EQUAL
					||insertMode==IntConstants.INSERT_HEAD_TAIL||insertMode==IntConstants.INSERT_SIGN_MIDDLE
					||insertMode==IntConstants.INSERT_POINT_MIDDLE) {
				//等间距插入标签或轨迹点; 制定范围或点数插入标签或轨迹点;首尾插入标签或轨迹点
				double dblInterval = 0;
				double dblStart = startDist, dblEnd = endDist;
				if (insertMode==IntConstants.INSERT_SIGN_EQUAL||insertMode==IntConstants.INSERT_POINT_EQUAL) {
					// Minimum spacing converted to whole metres for the message text.
					final int kVal = (int)(JNIODef.MIN_TRACK_SIGN_INTERVAL_KM*1000);
					// interval is in metres; dividing by 1000 makes it comparable with the
					// kilometre limits.
					dblInterval = interval/1000;
					if (dblInterval < JNIODef.MIN_TRACK_SIGN_INTERVAL_KM) {
						oFun.showAlert(this, 
								LangUtil.fillPlaceholders(LangUtil.translatePlural( "标签间距不能小于%1米", kVal),kVal));
						return;
					} 
					if (dblInterval > trackLength) {
						String outStr;
						if (selectMode==0) {
							outStr = LangUtil.translate( "标签间距不能大于轨迹总长度");
						} else{
							outStr = LangUtil.translate( "轨迹点间距不能大于轨迹总长度");
						}
						oFun.showAlert(this, outStr);
						return;
					}
					int iStartDist = (int)(startDist);
					// The start must fall inside the track: for a 5.0 km track, 0 to 4999 metres
					// is accepted and 5000 is rejected.
					if (iStartDist < 0 || iStartDist >= trackLength*1000) {
						oFun.showAlert(this, 
								LangUtil.fillPlaceholders(LangUtil.translatePlural( "轨迹范围的起点必须在0-%1之间", (int)(trackLength*1000)),(int)(trackLength*1000)));
						return;
					}
					int iEndDist = (int)(endDist);
					// The end may equal the track length but must lie strictly after the start.
					if (iEndDist < 0 || iEndDist > trackLength*1000 || iEndDist <= iStartDist) {
						oFun.showAlert(this, 
								LangUtil.fillPlaceholders(LangUtil.translatePlural( "轨迹范围的终点必须在0-%1之间,且大于起点", (int)(trackLength*1000)),(int)(trackLength*1000)));
						return;
					}
					
					// A range covering the whole track is sent as start 0 and end 0; for a 5.0 km
					// track, 0 to 5000 metres becomes 0, 0.
					if ((iStartDist==0 && (iEndDist==((int)(trackLength*1000)))) ) {
					      //1.插入标签或轨迹点；
					      dblStart = 0;
					      dblEnd = 0;
					}
				} else if (insertMode==IntConstants.INSERT_HEAD_TAIL) {
					//2.首尾插入标签
					dblInterval = 0;
					dblStart = 0;
					// Head-and-tail mode ignores the edited range and always spans the full length
					// in metres.
					dblEnd = trackLength*1000;
				} else if (insertMode==IntConstants.INSERT_SIGN_MIDDLE||insertMode==IntConstants.INSERT_POINT_MIDDLE) {
					dblInterval = 0;
					dblStart = 0;
					dblEnd = 0;
				}
				// The return value is passed to showInsertResult, which treats a negative value as
				// failure and otherwise as the number inserted.
				int idNewObj = JNIOMapSrv.CreateObjMapTrackEqDstObj(idObj,dblInterval,dblStart,dblEnd,eInsertType,isSlip);
				showInsertResult(idNewObj);
			} else if (insertMode==IntConstants.INSERT_SIGN_CUSTOM||insertMode==IntConstants.INSERT_POINT_CUSTOM) {
				//4.自定义间距插入标签和轨迹点
				customIntervals = customIntervals.trim();
				// Spaces, commas, colons, pipes and enumeration marks are all turned into
				// semicolons before splitting; for example "100，200、300" becomes "100;200;300" and
				// gives 3 entries.
				customIntervals = customIntervals.replace(" ", ";");
				customIntervals = customIntervals.replace("：", ";");
				customIntervals = customIntervals.replace("；", ";");
				customIntervals = customIntervals.replace("|", ";");
				customIntervals = customIntervals.replace("、", ";");
				customIntervals = customIntervals.replace(",", ";");
				customIntervals = customIntervals.replace("，", ";");
				String[] strings = customIntervals.split(";");
				int nLen = strings.length;
				
				final int eInsertTypeF = eInsertType;
				final boolean isSlipF = isSlip;
				// Confirmation states how many spacings were found; the native call gets the
				// normalised string stored back in customIntervals.
				oFun.showConfirmDialog(this, null, 
						LangUtil.format("%s,%s",
							LangUtil.fillPlaceholders(LangUtil.translatePlural("检测到您输入了%1个间距", nLen), nLen),
							LangUtil.translate("确定要继续吗？")),
						new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int idNewObj = JNIOMapSrv.CreateObjMapTrackCusDstObj(idObj,customIntervals,eInsertTypeF,isSlipF);
								showInsertResult(idNewObj);
							}
						});
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without a valid track id the activity closes before any layout is set.
		if (!initBundleData()) 
		{
			finish();
			return;
		}
		setContentView(ResourceIds3.mapTrackMkObjLayout);
		listView = (ListView) findViewById(ViewIds.listViewContent);
		
		//获取控件
		toolbar = new TopBarViews(this);
		initToolbarText();
		//OnItemClickListener初始化
		listView.setOnItemClickListener(this);
		//设置监听器
		toolbar.setClickListeners(this, true);
		// The adapter must exist before recomputeCount, because rebuildRows reads its row-kind
		// indexes.
		adapter = new ItemListAdapter4(this, rows);
		listView.setAdapter(adapter);
		int iShowType = JNIOMapSrv.GetObjMapTrack(idObj, true).mtd.iShowType;
		this.showType = iShowType;
		if (this.showType==IntConstants.SHOW_TYPE_CIRCLE ||this.showType==IntConstants.SHOW_TYPE_ELLIPSE) 
		{
			isFixedType = true;
		}
		trackLength = JNIOMapSrv.GetMapTrackDistance(idObj);
		totalLength = trackLength*1000;
		endDist = totalLength;
		// Builds the first row set; with default values, 1000 m spacing over a 5 km track gives 4
		// points.
		recomputeCount(0);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		return;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if (parent == listView) 
		{
			TreeNode node = (TreeNode) rows.get(position);
			if (node != null) 
			{
				// Tapping anywhere on a switch row flips the switch by calling its listener with
				// the opposite state.
				if (node.index == adapter.idxSlip) {
					node.slipListener.onSlipChanged(node.switchButton, !node.selected);
				}
				int code = node.code;
				LangUtil.discard(code);
				if(!AppUtils.checkAppReady(this)) return;
				switch (code) 
				{
				case rowModeType:
				case rowInsertType:{
					// Opens the single-choice picker for this row; its answer returns through
					// onActivityResult.
					SingleCheckActivity.launchFromItem(this, position, node);
				}break;
				case rowCountType:
					showCountDialog();
					break;
				case rowIntervalType:
				case rowEndType:
				case rowStartType:
					editRow(node);//自定义间距和范围起点终点弹出文本编辑框
					break;
				default:
					break;
				}
			}
		}
	}
	
	public void showInsertResult(int result){
		// Non-negative results count the inserted items; negative means the native call failed.
		boolean isSuccess = result>=0?true:false;
		String outStr = LangUtil.translate( isSuccess?"操作成功":"操作失败");
		if (isSuccess) {
			if (insertMode==IntConstants.INSERT_SIGN_EQUAL||insertMode==IntConstants.INSERT_HEAD_TAIL
				||insertMode==IntConstants.INSERT_SIGN_CUSTOM||insertMode==IntConstants.INSERT_SIGN_MIDDLE) {
				outStr = LangUtil.format("%s\n%s", outStr,
					LangUtil.fillPlaceholders(LangUtil.translate( "在当前轨迹上新插入%1个标签"), result));
			} else {
				outStr = LangUtil.format("%s\n%s", outStr,
					LangUtil.fillPlaceholders(LangUtil.translate( "在当前轨迹上新插入%1个轨迹点"), result));
			}
		}
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After a success, closing the dialog also closes this screen with a cancelled
				// result.
				UiHelper.finishCancelled(MapTrackMkObjActivity.this);
			}
		};
		// On failure no listener is given, so the screen stays open for another attempt.
		if (!isSuccess) onClickListener = null;
		JNIOmClient.RedrawAllMap();
		oFun.showResultDialog(this, outStr, onClickListener, true);
	}

	boolean initBundleData() 
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) 
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		idObj = bundle.getInt("idObj");
		// getInt yields 0 when the key is absent, so 0 counts as missing data.
		if (idObj==0) 
		{
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;
	}
	
	public void rebuildRows() 
	{
		rows.clear();
		NameList list = new NameList();
		list.addName(LangUtil.translate( "标签"));
		list.addName(LangUtil.translate( "轨迹点"));
		
		TreeNode node = new TreeNode(LangUtil.translate( "插入类型"), rowInsertType);
		// node.index selects which row layout the adapter uses.
		node.index = adapter.idxBindIntName;
		node.bindIntNameData(list);
		node.valueIndex = selectMode;
		node.syncValue();
		rows.add(node);
		list = new NameList();
		if (selectMode==0) {
			list.addNamedValue(LangUtil.translate( "等间距插入标签"), IntConstants.INSERT_SIGN_EQUAL);
			list.addNamedValue(LangUtil.translate( "自定义间距插入标签"), IntConstants.INSERT_SIGN_CUSTOM);
			list.addNamedValue(LangUtil.translate( "线段中间插入标签"), IntConstants.INSERT_SIGN_MIDDLE);
			list.addNamedValue(LangUtil.translate( "首尾插入标签"), IntConstants.INSERT_HEAD_TAIL);
		} else{
			list.addNamedValue(LangUtil.translate( "等间距插入轨迹点"), IntConstants.INSERT_POINT_EQUAL);
			list.addNamedValue(LangUtil.translate( "自定义间距插入轨迹点"), IntConstants.INSERT_POINT_CUSTOM);
			list.addNamedValue(LangUtil.translate( "线段中间插入轨迹点"), IntConstants.INSERT_POINT_MIDDLE);
		}
		node = new TreeNode(LangUtil.translate( "插入方式"), rowModeType);
		node.index = adapter.idxBindIntName;
		node.bindIntNameData(list);
		node.selectIntValue(insertMode, 0);
		node.syncValue();
		rows.add(node);
		// The "show name" switch row appears only in label modes.
		if (insertMode==IntConstants.INSERT_SIGN_EQUAL||insertMode==IntConstants.INSERT_SIGN_CUSTOM
		||insertMode==IntConstants.INSERT_HEAD_TAIL||insertMode==IntConstants.INSERT_SIGN_MIDDLE) {
			node = new TreeNode(LangUtil.translate( "显示名称"), rowNameType);
			node.index = adapter.idxSlip;
			node.selected = slipChecked;
			node.slipListener = this;
			rows.add(node);
		}
		// Custom modes show only the spacing text row; equal modes also show the count, start and
		// end rows; middle and head-tail modes show none of these.
		if (insertMode!=IntConstants.INSERT_HEAD_TAIL&&insertMode!=IntConstants.INSERT_SIGN_MIDDLE
			&&insertMode!=IntConstants.INSERT_POINT_MIDDLE) {
			if (insertMode==IntConstants.INSERT_SIGN_CUSTOM||insertMode==IntConstants.INSERT_POINT_CUSTOM) {
				TreeNode rowIntervalStr = new TreeNode(LangUtil.translate( "间距"), rowIntervalType) {
					@Override
					public void syncValue() {
						// These anonymous rows rebuild their display text from the current fields,
						// so calling syncValue after an edit refreshes them.
						value = LangUtil.format("%s m", customIntervals);
					}
				};
				node = rowIntervalStr;
				node.index = adapter.idxBindIntName;
				node.syncValue();
				rows.add(node);
			} else {
				TreeNode rowIntervalDouble = new TreeNode(LangUtil.translate( "间距"), rowIntervalType) {
					@Override
					public void syncValue() {
						value = LangUtil.format("%s m", JNIOCommon.FormatFloatTextD(interval));
					}
				};
				node = rowIntervalDouble;
				node.index = adapter.idxBindIntName;
				node.syncValue();
				rows.add(node);
				node = new TreeNode(countLabel, rowCountType);
				node.index = adapter.idxShowPopupWindow;
				node.tip = node.title;
				node.holder = this;
				rows.add(node);
				node = new TreeNode( LangUtil.format("%s(%s)",LangUtil.translate( "轨迹范围"),LangUtil.translate( "起点")), rowStartType) {
					@Override
					public void syncValue() {
						this.value = LangUtil.format("%.2f m", startDist);
					}
				};
				node.index = adapter.idxBindIntName;
				node.syncValue();
				rows.add(node);
				node = new TreeNode( LangUtil.format("%s(%s)",LangUtil.translate( "轨迹范围"),LangUtil.translate( "终点")), rowEndType) {
					@Override
					public void syncValue() {
						this.value = LangUtil.format("%.2f m", endDist);
					}
				};
				node.index = adapter.idxBindIntName;
				node.syncValue();
				rows.add(node);
			}
			// The hint row has code -1, so a tap on it matches no action.
			if (showHint) {
				TreeNode rowIntervalHint = new TreeNode(hintText, -1);
				rows.add(rowIntervalHint);
			}
		}
		adapter.notifyDataSetChanged();
	}
	//获取插入点或者标签的数量
	void recomputeCount(int input) 
	{
		if (insertMode==IntConstants.INSERT_POINT_CUSTOM||insertMode==IntConstants.INSERT_SIGN_CUSTOM
				||insertMode==IntConstants.INSERT_HEAD_TAIL) {
			//自定义间距插入轨迹点,自定义间距插入标签,首尾插入标签
			return;
		}
		pointCount = 0;
		// An invalid range clears the count and hides the hint.
		if (startDist < 0 || (int)endDist > (int)(trackLength*1000) || startDist >= endDist) {
			showHint = false;
			rebuildRows();
		} else{
			if (input==0) {
				if (interval!=0 && (endDist - startDist)>0) {
					double dblShift = (endDist - startDist)/interval;
					pointCount = (int)dblShift;
					// A quotient at or within 0.01 above a whole number means the last point lands
					// on the end point, which is not counted; 5000 m at 1000 m gives 5 and then 4.
					if ((dblShift - pointCount) >= 0 && (dblShift - pointCount)<0.01 && pointCount>0) {
						pointCount -= 1;
					}
				} else{
					pointCount = 0;
				}
			} else if(input>0) {
				if (((endDist - startDist)>0)) {
					// The range is split into input+1 equal gaps; 4 points over 0 to 5000 m gives
					// 1000 m spacing.
					interval = ((endDist - startDist)/(input+1));
					rebuildRows();
					pointCount = input;
				}
			}
			if (pointCount > 0) {
				hintText = LangUtil.fillPlaceholders(
						LangUtil.translate( "插入的点数:%1(不包括首尾点)"), pointCount);
			}
			showHint = (pointCount > 0)?true:false;
			rebuildRows();
		}
	}
	
	void showCountDialog() 
	{
		String message = LangUtil.format("%s: %dm", LangUtil.translate( "总距离"),
				(int) totalLength);
		// The current range is added to the message only when it differs from the full track.
		if ((int) endDist != (int) totalLength || startDist != 0) {
			message += LangUtil.fillPlaceholders( LangUtil.translate( "(当前范围:%1-%2)"),
					(int) startDist, (int) endDist);
		}
		String title = LangUtil.translate( "请输入你想要插入的点数(不包括首尾点)");
		int iVal;
		if (pointCount == 0) {
			// With no current count the dialog suggests 100.
			iVal = 100;
		} else{
			iVal = pointCount;
		}
		String newCore = LangUtil.format("%d", iVal);
		DialogUtils.showSimpleInputDialog(this, new StringCallback() {
			@Override
			public void onResult(String input) {
				int iVal = JNIOCommon.atoi(input);
				// atoi result must be positive; zero or negative input is refused with an alert.
				if (iVal <= 0) {
					oFun.showAlert(MapTrackMkObjActivity.this, 
							 LangUtil.fillPlaceholders(LangUtil.translate( "点数量必须大于%1"), 0));
					return;
				}
				recomputeCount(iVal);
			}
		}, message, title, newCore, null, null, 1);
	}
	
	void editRow(final TreeNode node) 
	{
		final int code = node.code;
		String text = node.value;
		String hint = node.title;
		String message = LangUtil.format("%s:", LangUtil.translate( "请输入"));
		int type = 0;
		// The custom modes edit the raw spacing list as text (type 0), while every other field
		// uses type 2 with a numeric string.
		if (code == rowIntervalType) 
		{
			//默认间距
			if(insertMode==IntConstants.INSERT_POINT_CUSTOM||insertMode==IntConstants.INSERT_SIGN_CUSTOM) {
				type = 0;
				text = customIntervals;
			} else{
				type = 2;
				text = JNIOCommon.FormatFloatTextD(interval);
			}
		} else if (code == rowStartType) {
			type = 2;
			text = LangUtil.format("%.2f",startDist);
		} else if (code == rowEndType) {
			type = 2;
			text  = LangUtil.format("%.2f", endDist);
		}
		DialogUtils.showSimpleInputDialog(this, new StringCallback() {
			@Override
			public void onResult(String input) {
				// Empty input leaves every value unchanged.
				if (input.isEmpty()) 
				{
					return;
				}
				if (code == rowIntervalType) 
				{
					if (insertMode==IntConstants.INSERT_POINT_EQUAL||insertMode==IntConstants.INSERT_SIGN_EQUAL) {
						interval = JNIOCommon.atof(input);
					}
					// The text is stored as the custom list in every mode; in equal modes it is
					// also parsed into interval.
					customIntervals = input;
				} else if (code == rowStartType) {	
					startDist = JNIOCommon.atof(input);
				} else if (code == rowEndType) {
					endDist = JNIOCommon.atof(input);
				}
				node.syncValue();
				adapter.notifyDataSetChanged();
				// Recounting after each edit keeps the count, hint and spacing rows matched to the
				// new values.
				recomputeCount(0);
			}
		}, hint, message, text, null, null, type);
	}
	
}
