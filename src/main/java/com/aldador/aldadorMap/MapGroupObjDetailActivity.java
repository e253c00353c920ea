/*
 * Shows the contents of one folder object from the map object tree as a list of text rows, built
 * from a native report chosen by objType (sign icon counts, track report, shape report or
 * attachment ids), and can export the held report as CSV. onCreate reads the intent extras, wires
 * the views, opens a progress dialog and calls startLoading, which runs loadItems on a worker
 * thread and then appends its rows to items and dismisses the dialog on the main thread. The track
 * and shape reports are native handles kept in fields. They are freed either by onDestroy or by
 * the worker, decided by the loading and destroyed flags under the activity's monitor. Export runs
 * in two steps: onClick builds the column list and opens SetExportItemActivity, then
 * onActivityResult encodes the CSV from the report still held by this activity.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.sDataObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity registers itself as the click listener for both buttons, the item-click listener
 * for the list and the listener for its own Timer2.
 */
public class MapGroupObjDetailActivity extends ImmersiveBaseActivity implements View.OnClickListener, OnItemClickListener, Timer2.TimerListener
 {
	TextView titleView;
	Button closeButton;
	Button exportButton;
	ListView listView;

	/**
	 * Passed to startActivityForResultWithExtras when opening the export screen and matched again
	 * in onActivityResult to recognise its result.
	 */
	public final int REQUEST_CODE_EXPORT = 1001;

	/**
	 * Both come from the intent extras. objType picks the branch in loadItems (7, 8, 13, 28),
	 * onClick (7, 8, 13) and onActivityResult (7, 8, 13); any other value matches none of them.
	 */
	int objId = 0, objType = 0;
	/**
	 * Only used by initBundleData to choose a default objId when the extra is 0.
	 */
	boolean isCompany = false;

	/**
	 * Raw list shared with the adapter; it is only changed inside the runOnMain callback in
	 * startLoading, and onItemClick casts its entries to TreeNode.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter2 adapter = null;

	/**
	 * trackReport and shapeReport own native memory reached through lpThis and released by
	 * freeReports. They stay alive after loading because onActivityResult encodes the CSV from
	 * them.
	 */
	VcGroupTrackReport trackReport = null;
	VcGroupShapeReport shapeReport = null;
	VcGroupSignIconDetail signIconDetail = null;

	/**
	 * onScroll bumps scrollCount on each callback; entering the idle state copies it into
	 * scrollCountOnIdle, and onTick compares the two to tell whether the list has stayed still.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int scrollCountOnIdle = 0;
	int tickCount = 0;

	/**
	 * Started in onCreate with start(100, 100) and stopped in onDestroy; onTick ignores ticks from
	 * any other timer.
	 */
	Timer2 timer = new Timer2(this);

	/**
	 * Non-null while the loading dialog is shown; showProgress does nothing while it is set, and
	 * the load callback dismisses it and sets it back to null.
	 */
	CommandProgressDialog progressDialog = null;

	/**
	 * Both are read and written only inside synchronized blocks on this activity. With the single
	 * load started in onCreate, whichever of onDestroy and the worker takes the lock second sees
	 * the other's flag, so exactly one of them calls freeReports.
	 */
	boolean loading = false;
	boolean destroyed = false;

	/**
	 * View type given to every report row's TreeNode; the VIP notice rows use -1 instead.
	 */
	final int itemViewType = 11;

	@Override
	public void onTick(Timer2 timer)
	{
		if (timer == this.timer) {
			tickCount++;
			// Checks only on every tenth tick while the list is idle. If no onScroll arrived since
			// idle began, the fast-scroll bar is turned off. Example: idle recorded scrollCount 40
			// and it is still 40 at tick 30, so the bar is disabled. If a late onScroll made it
			// 41, the bar stays on until the next touch or fling is followed by a new idle state.
			if (scrollIdle && tickCount % 10 == 0) {
				if (scrollCount == scrollCountOnIdle && listView.isFastScrollEnabled()) {
					listView.setFastScrollEnabled(false);
				}
			}
		}
	}

	/**
	 * Returns false when there are no extras, or when objType is 0 while objId is set. A missing
	 * int extra reads as 0. When idObj is 0 it substitutes 209 (company) or 1 and returns true
	 * even if objType is also 0. In that case loadItems matches no type branch and yields an empty
	 * list.
	 */
	boolean initBundleData()
	{
		Bundle extra = this.getIntent().getExtras();
		if(extra == null){
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		this.objId = extra.getInt("idObj");
		this.objType = extra.getInt("iObjType");
		this.isCompany = extra.getBoolean("bCompany");
		if (this.objId == 0 || this.objType == 0) {
			if (this.objId == 0) {
				this.objId = this.isCompany ? 209 : 1;
				return true;
			}
			AppLog.logDetail(this, "InitBundleData data arg == 0");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return from the shared helper means the result was handled there, so
        // nothing below runs for it.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
        	return;

		Bundle bs = UiHelper.getResultExtras(resultCode, data);
		if (bs == null)
			return;
		// The export screen returns a target path and the chosen column ids; the column ids are
		// handed unchanged to the native encoder for the current objType.
		if (requestCode == REQUEST_CODE_EXPORT) {

			String pathName = bs.getString("strPathName");
			int[] columns = bs.getIntArray("iValueList");
			if (pathName == null || columns == null) {
		        oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			boolean r = false;
			// The do/while(false) body runs once. Each branch returns early with a message if its
			// report is missing. For an objType with no branch, such as 28, r stays false and the
			// failure message is shown.
			do {
				if (objType == 8) { // track
					// The advanced-attribute pointer is fetched again at export time; a 0 pointer,
					// or a track report already released to 0, aborts with a message.
					long advAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
					if (advAttr == 0 || trackReport == null || trackReport.lpThis == 0) {
				        oFun.showMessage(this, LangUtil.translate("未知错误"));
						return;
					}
					r = JNIOCommon.TrackReportCsvEncode(pathName, IntConstants.csvEncodeType, trackReport.lpThis, advAttr, columns);
				} else if (objType == 13) { // shape
					if (shapeReport == null || shapeReport.lpThis == 0) {
				        oFun.showMessage(this, LangUtil.translate("未知错误"));
						return;
					}
					r = JNIOCommon.ShapeReportCsvEncode(pathName, IntConstants.csvEncodeType, shapeReport.lpThis, columns);
				} else if (objType == 7) { // sign icon
					if (signIconDetail == null) {
				        oFun.showMessage(this, LangUtil.translate("未知错误"));
						return;
					}
					r = JNIOCommon.SignIconDetailReportCsvEncode(pathName, IntConstants.csvEncodeType, signIconDetail, columns);
				}
			} while (false);

			if (!r) {
		        oFun.showMessage(this, LangUtil.translate("操作失败"));
				return;
			}
	        oFun.showMessage(this, LangUtil.translate("导出csv格式文件成功"));
			return;
		}
	}

	@Override
	public void onClick(View v)
	{
		// The export branch first passes through the VIP check and stops if checkVipFeature
		// returns false.
		if (v == closeButton)
			finish();
		else if (v == exportButton) {
			String title = LangUtil.translate("输出CSV");
			String info = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), title);
			if (!oFun.checkVipFeature(this, info, 1))
				return;
			ArrayList arrayList = new ArrayList();
			ArrayList<sDataObject> itemList = new ArrayList();
			// Track columns are the five fixed ones, then each optional column whose flag in the
			// advanced attributes is non-zero, then the tail column. Example: only bUseStyle1 and
			// bUsePtInt set gives name, start, end, length, duration, style1, ptInt, tail, which
			// is eight entries.
			if (objType == 8) {
				long advAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
				VcMapTrackAdvAttr pAdvAttr = JNIOConvObj.GetMapTrackAdvAttrObj(advAttr);
				if (pAdvAttr == null)
					return;
				arrayList.add(IntConstants.trackColName);
				arrayList.add(IntConstants.trackColStartTime);
				arrayList.add(IntConstants.trackColEndTime);
				arrayList.add(IntConstants.trackColLength);
				arrayList.add(IntConstants.trackColDuration);
				if (pAdvAttr.bUseStyle1 != 0)
					arrayList.add(IntConstants.trackColStyle1);
				if (pAdvAttr.bUseStyle2 != 0)
					arrayList.add(IntConstants.trackColStyle2);
				if (pAdvAttr.bUseStyle3 != 0)
					arrayList.add(IntConstants.trackColStyle3);
				if (pAdvAttr.bUseStyle4 != 0)
					arrayList.add(IntConstants.trackColStyle4);
				if (pAdvAttr.bTypeData1 != 0)
					arrayList.add(IntConstants.trackColTypeData1);
				if (pAdvAttr.bTypeData2 != 0)
					arrayList.add(IntConstants.trackColTypeData2);
				if (pAdvAttr.bUsePtInt != 0)
					arrayList.add(IntConstants.trackColPtInt);
				if (pAdvAttr.bUsePtDouble != 0)
					arrayList.add(IntConstants.trackColPtDouble);
				arrayList.add(IntConstants.trackColTail);

				// Each column id becomes an sDataObject carrying the native header text in sData,
				// the id in iData and bData set to true; the same pattern repeats for shapes and
				// sign icons.
				for (Iterator iterator = arrayList.iterator(); iterator.hasNext();) {
					int i;
					sDataObject data = new sDataObject();
					i = (int) iterator.next();
					String str = JNIOCommon.GetTrackReportHeaderTxt(i, advAttr);
					data.sData = str;
					data.iData = i;
					data.bData = true;
					itemList.add(data);
				}
			} else if (objType == 13) {
				// Shape export always offers the same six columns, with no dependence on advanced
				// attributes.
				arrayList.add(IntConstants.shapeColName);
				arrayList.add(IntConstants.shapeColLength);
				arrayList.add(IntConstants.shapeColArea);
				arrayList.add(IntConstants.shapeColHectare);
				arrayList.add(IntConstants.shapeColMu);
				arrayList.add(IntConstants.shapeColTail);

				for (Iterator iterator = arrayList.iterator(); iterator.hasNext();) {
					int i;
					sDataObject data = new sDataObject();
					i = (int) iterator.next();
					String str = JNIOCommon.GetShapeReportHeaderTxt(i);
					data.sData = str;
					data.iData = i;
					data.bData = true;
					itemList.add(data);
				}
			} else if (objType == 7) {
				arrayList.add(IntConstants.signIconColId);
				arrayList.add(IntConstants.signIconColCount);

				for (Iterator iterator = arrayList.iterator(); iterator.hasNext();) {
					int i;
					sDataObject data = new sDataObject();
					i = (int) iterator.next();
					String str = JNIOCommon.GetSignIconDetailReportHeaderTxt(i);
					data.sData = str;
					data.iData = i;
					data.bData = true;
					itemList.add(data);
				}
			} else
				return;

			// The export screen receives the column entries, the csv extension, bGetFile and the
			// current title text as the suggested file name.
			Bundle bs = new Bundle();
			OvSerializableArray.putSerializableArray(bs, "saExportItem", itemList.toArray(new sDataObject[0]));
			bs.putString("sExportExt", "csv");
			bs.putBoolean("bGetFile", true);
			bs.putString("sFileName", titleView.getText().toString());
			UiHelper.startActivityForResultWithExtras(this, SetExportItemActivity.class, REQUEST_CODE_EXPORT, bs);
			return;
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
		// Extras are checked before any layout is inflated, so bad input finishes the activity
		// without touching the views.
		if (!initBundleData()) {
			this.finish();
			return;
		}
        setContentView(ResourceIds5.listDetailLayout);

		this.titleView = (TextView) this.findViewById(ViewIds.titleView);
		this.closeButton = (Button) this.findViewById(ViewIds.closeButton);
		this.exportButton = (Button) this.findViewById(ViewIds.exportButton);
		this.listView = (ListView) this.findViewById(ViewIds.listView);
		// refreshLabels writes to titleView and exportButton, so it must follow the findViewById
		// calls.
		refreshLabels();

		this.closeButton.setOnClickListener(this);
		this.exportButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);

		// The adapter wraps the same items list that the load callback fills, so
		// notifyDataSetChanged after addAll is enough to show the rows.
		adapter = new ItemListAdapter2(this, this.items);
		adapter.headerMode = true;
		this.listView.setAdapter(adapter);
		// A touch or fling turns the fast-scroll bar on and clears scrollIdle; the idle state
		// records the count that onTick later compares against.
		this.listView.setOnScrollListener(new OnScrollListener() {
			// 滚动中
		    @Override
		    public void onScroll(AbsListView view, int i, int i1, int i2) {
		        scrollCount++;
		    }

		    //滚动状态改变时调用
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        switch (scrollState) {
		        case OnScrollListener.SCROLL_STATE_FLING:
		        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://点击滚动时
		            scrollIdle = false;
		            if (!listView.isFastScrollEnabled()) //是否设置快速滚动条
		            	listView.setFastScrollEnabled(true);
		            break;
		        case OnScrollListener.SCROLL_STATE_IDLE://滚动停止时
		            scrollIdle = true;
		            scrollCountOnIdle = scrollCount;
		            break;
		        default:
		            break;
		        }
		    }
		});

		// The dialog is opened before the worker starts, so the worker's main-thread callback
		// always finds something to dismiss.
		showProgress(LangUtil.translate("正在加载数据"));

		startLoading();

		this.timer.start(100, 100);
	}

	@Override
	protected void onDestroy()
	{
		// The native reports are released through their lpThis handles. This happens before the
		// timer stops and the base class tears down, unless a load is still running, in which
		// case the worker releases them when it ends.
		synchronized (this) {
			destroyed = true;
			if (!loading)
				freeReports();
		}
		this.timer.stop();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
	{
		if (adapterView == listView) {
			// Only reads the tapped node and passes its code to LangUtil.discard; no other action
			// follows a tap.
			TreeNode oItem = (TreeNode) this.items.get(position);
			if(oItem == null)
				return;
			LangUtil.discard(oItem.code);
			return;
		}
	}

	/**
	 * Frees whichever of the track and shape reports exist, passing 1 as the second argument. The
	 * fields are left pointing at the old handles, so this must run only once, which the
	 * loading/destroyed handshake ensures.
	 */
	private void freeReports()
	{
		if (trackReport != null)
			JNIOMapSrvFunc.FreeGroupTrackReport(trackReport.lpThis, 1);
		if (shapeReport != null)
			JNIOMapSrvFunc.FreeGroupShapeReport(shapeReport.lpThis, 1);
	}

	void refreshLabels()
	{
		// Builds the title as the translated caption followed by the object type name in square
		// brackets.
		String title = LangUtil.format("%s[%s]", LangUtil.translateWithArg("奥维对象", "文件夹详情"), MapUtils.getSignObjTypeName(objType));
		UiHelper.setTextIfChanged(this.titleView, title);

		String text = LangUtil.translate("输出CSV");
		UiHelper.setTextIfChanged(this.exportButton, text);

	}

	/**
	 * Runs on the worker thread from startLoading and returns the rows, or null on failure. The
	 * object tree is locked first, and every return path, the failure branches included, calls
	 * UnLockObj(true) before leaving. Only a tree item of type 30 with a non-zero object buffer is
	 * accepted.
	 */
	ArrayList loadItems() {
		ArrayList retItems = new ArrayList();
		JNIOMapSrv.LockObj(true);
        VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(objId, false);
        // only folder items (type 30) with an object buffer are handled
        if (objItem == null || objItem.iType != 30 || objItem.lpObjBuf == 0) {
        	JNIOMapSrv.UnLockObj(true);
	        oFun.showMessage(this, LangUtil.translate("未知错误"));
	        return null;
        }
        // Sign icons: one row per icon count entry, showing a 1-based sequence number, the icon id
        // and the count, with its icon looked up through cacheLinks. cacheLinks is shared by all
        // rows of this load.
        if (objType == 7) {
        	signIconDetail = JNIOMapSrvFunc.GetObjItemTreeSignIconDetail(objItem.lpThis, false);
        	if (signIconDetail == null) {
        		JNIOMapSrv.UnLockObj(true);
        		oFun.showMessage(this, LangUtil.translate("未知错误"));
        		return null;
        	}
        	LongSparseArray cacheLinks = new LongSparseArray<>();
        	VcSignIconCnt[] pIconCnt = signIconDetail.pIconCnt;
			int count = DataUtils.arrayLength(pIconCnt);
			for (int i = 0; i < count; i++) {
				VcSignIconCnt oIconCnt = pIconCnt[i];
				String title = LangUtil.translate("序号")
						+ ": " + (i + 1) + "\n"
						+ LangUtil.translate("图标ID")
						+ ": " + oIconCnt.iSignPic + "\n"
						+ LangUtil.translate("数量")
						+ ": " + oIconCnt.iCnt;
				TreeNode item = new TreeNode(title, itemViewType);
				item.icon = oFun.getObjTypeIcon(cacheLinks, objType, 0, oIconCnt.iSignPic, -1);
				item.index = 2;
				retItems.add(item);
			}
			// Icons that could not be matched are summed in nUnknownCnt and shown as one extra row
			// using icon id 0, added only when that count is non-zero.
			if (signIconDetail.nUnknownCnt != 0) {
				String title = LangUtil.translate("图标ID")
						+ ": " + LangUtil.translate("未知") + "\n"
						+ LangUtil.translate("数量")
						+ ": " + signIconDetail.nUnknownCnt;
				TreeNode item = new TreeNode(title, itemViewType);
				item.icon = oFun.getObjTypeIcon(cacheLinks, objType, 0, 0, -1);
				item.index = 2;
				retItems.add(item);
			}
        	UiHelper.setVisibilityIfChanged(exportButton, View.VISIBLE);
		} else if (objType == 8) {
			// With no advanced-attribute pointer, a freshly constructed VcMapTrackAdvAttr stands
			// in for formatting item text, and non-VIP users get a notice row at the top. The
			// header lookups still receive the 0 pointer.
			long advAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
			VcMapTrackAdvAttr pAdvAttr = null;
			if (advAttr == 0) {
				if (!JNIOMapSrv.IsVip()) {
					String title = LangUtil.translate("输出CSV");
					String info = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), title);
					retItems.add(new TreeNode(info, -1));
				}
				pAdvAttr = new VcMapTrackAdvAttr();
			} else
				pAdvAttr = JNIOConvObj.GetMapTrackAdvAttrObj(advAttr);
			// Any report from an earlier load is freed before being replaced, so at most one
			// native track report is held at a time.
			if (trackReport != null)
				JNIOMapSrvFunc.FreeGroupTrackReport(trackReport.lpThis, 1);
        	trackReport = JNIOMapSrvFunc.GetObjItemTreeTrackReport(objItem.lpThis, false, 0);
        	if (null == trackReport) {
        		JNIOMapSrv.UnLockObj(true);
        		oFun.showMessage(this, LangUtil.translate("未知错误"));
        		return null;
        	}
        	// Walks iCurCnt native items, summing point counts and dKmDist for the summary row.
        	// Lengths are formatted from dKmDist * 1000 with 3 decimals; for example, 1.5 is
        	// passed as 1500.
        	int iCurCnt = trackReport.iCurCnt;
        	double dTotalKm = 0;
        	int iPtTotalCnt = 0;
        	for (int i = 0; i < iCurCnt; i++) {
        		VcGroupTrackReportItem oTrackItem = JNIOConvObj.GetGroupTrackReportItemObj(trackReport.pItem, i);
        		iPtTotalCnt += oTrackItem.iPtCnt;
        		dTotalKm += oTrackItem.dKmDist;
        		String strTrackName = DataUtils.bytesToString(oTrackItem.strName);

				StringBuilder oSb = new StringBuilder();
	    		oSb.append(LangUtil.translate("序号") + ": " + (i + 1) + "\n");
				oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColName, advAttr) 
						+ ": " + strTrackName + "\n"); //名称
				oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColStartTime, advAttr) 
						+ ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColStartTime, false) + "\n");
				oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColEndTime, advAttr) 
						+ ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColEndTime, false) + "\n");

				String strTotalLength = JNIOCommon.FmtDottedDecimal(oTrackItem.dKmDist * 1000, null, 3);
				oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColLength, advAttr) + ": " + strTotalLength + "\n" +
						JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColDuration, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColDuration, false));

				// Each optional field is appended on its own line only when its flag is non-zero,
				// which is the same rule onClick uses to offer export columns.
				if (pAdvAttr.bUseStyle1 != 0) {
					oSb.append("\n");
					oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColStyle1, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColStyle1, false));
				}
				if (pAdvAttr.bUseStyle2 != 0) {
					oSb.append("\n");
					oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColStyle2, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColStyle2, false));
				}
				if (pAdvAttr.bUseStyle3 != 0) {
					oSb.append("\n");
					oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColStyle3, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColStyle3, false));
				}
				if (pAdvAttr.bUseStyle4 != 0) {
					oSb.append("\n");
					oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColStyle4, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColStyle4, false));
				}
				if (pAdvAttr.bTypeData1 != 0) {
					oSb.append("\n");
					oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColTypeData1, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColTypeData1, false));
				}
				if (pAdvAttr.bTypeData2 != 0) {
					oSb.append("\n");
					oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColTypeData2, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColTypeData2, false));
				}
				if (pAdvAttr.bUsePtInt != 0) {
					oSb.append("\n");
					oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColPtInt, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColPtInt, false));
				}
				if (pAdvAttr.bUsePtDouble != 0) {
					oSb.append("\n");
					oSb.append(JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColPtDouble, advAttr) + ": " + JNIOCommon.GetTrackReportItemTxt(oTrackItem.lpThis, pAdvAttr, IntConstants.trackColPtDouble, false));
				}

				TreeNode item = new TreeNode(oSb.toString(), itemViewType);
				item.index = 4;
				retItems.add(item);
        	}
        	// The summary row (total points and total length) is appended only when the list
        	// already holds at least one row.
        	if (!retItems.isEmpty()) {
				StringBuilder oSb = new StringBuilder(LangUtil.translate("汇总")); //汇总
				String strTotalLength = JNIOCommon.FmtDottedDecimal(dTotalKm * 1000, null, 3);
				oSb.append("\n" + LangUtil.translate("轨迹点数量") + ": " + iPtTotalCnt + "\n" +
					JNIOCommon.GetTrackReportHeaderTxt(IntConstants.trackColLength, advAttr) + ": " + strTotalLength);
				TreeNode item = new TreeNode(oSb.toString(), itemViewType);
				item.index = 4;
				retItems.add(item);
        	}
        	UiHelper.setVisibilityIfChanged(exportButton, View.VISIBLE);
		} else if (objType == 13) {
			// Shapes show the VIP notice row for non-VIP users whenever the report is built; there
			// is no advanced-attribute check here.
			if (!JNIOMapSrv.IsVip()) {
				String title = LangUtil.translate("输出CSV");
				String info = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), title);
				retItems.add(new TreeNode(info, -1));
			}

			if (shapeReport != null)
				JNIOMapSrvFunc.FreeGroupShapeReport(shapeReport.lpThis, 1);
        	shapeReport = JNIOMapSrvFunc.GetObjItemTreeShapeReport(objItem.lpThis, false);
        	if (null == shapeReport) {
        		JNIOMapSrv.UnLockObj(true);
        		oFun.showMessage(this, LangUtil.translate("未知错误"));
        		return null;
        	}
        	// Sums dAreaSize and dAreaLen across items. Each row shows the length times 1000, the
        	// area as stored, and the area converted to hectare and mu by the JNIODef helpers. All
        	// are formatted to 3 decimals.
        	int iCurCnt = shapeReport.iCurCnt;
        	double dTotalArea = 0, dTotalLenth = 0;
        	for (int i = 0; i < iCurCnt; i++) {
        		VcGroupShapeReportItem oShapeItem = JNIOConvObj.GetGroupShapeReportItemObj(shapeReport.pItem, i);
        		dTotalArea += oShapeItem.dAreaSize;
        		dTotalLenth += oShapeItem.dAreaLen;
        		String strTrackName = DataUtils.bytesToString(oShapeItem.strName);
				StringBuilder oSb = new StringBuilder();
    			String str1 = LangUtil.translate("序号") + ": " + (i + 1); //得到字符串"序号："
    			oSb.append(str1);
				oSb.append("\n");
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColName) + ": " + strTrackName); //名称

				String strTotalLength = JNIOCommon.FmtDottedDecimal(oShapeItem.dAreaLen * 1000, null, 3);
				String strTotalArea = JNIOCommon.FmtDottedDecimal(oShapeItem.dAreaSize, null, 3);
				String strHectare = JNIOCommon.FmtDottedDecimal(JNIODef.AREASIZE_SQM_TO_HECTARE(oShapeItem.dAreaSize), null, 3);
				String strMu = JNIOCommon.FmtDottedDecimal(JNIODef.AREASIZE_SQM_TO_MU(oShapeItem.dAreaSize), null, 3);
				oSb.append("\n");
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColLength) + ": " + strTotalLength); //总长度
				oSb.append("\n");
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColArea) + ": " + strTotalArea); //总面积
				oSb.append("\n");
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColHectare) + ": " + strHectare); //公顷
				oSb.append("\n");
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColMu) + ": " + strMu); //亩

				TreeNode item = new TreeNode(oSb.toString(), itemViewType);
				item.index = 4;
				retItems.add(item);
        	}
        	if (!retItems.isEmpty()) {
				StringBuilder oSb = new StringBuilder(LangUtil.translate("汇总")); //汇总
				oSb.append("\n");
				String strTotalLength = JNIOCommon.FmtDottedDecimal(dTotalLenth * 1000, null, 3);
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColLength) + ": " + strTotalLength); //总长度

				String strTotalArea = JNIOCommon.FmtDottedDecimal(dTotalArea, null, 3);
				String strHectare = JNIOCommon.FmtDottedDecimal(JNIODef.AREASIZE_SQM_TO_HECTARE(dTotalArea), null, 3);
				String strMu = JNIOCommon.FmtDottedDecimal(JNIODef.AREASIZE_SQM_TO_MU(dTotalArea), null, 3);
				oSb.append("\n");
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColArea) + ": " + strTotalArea); //总面积
				oSb.append("\n");
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColHectare) + ": " + strHectare); //公顷
				oSb.append("\n");
				oSb.append(JNIOCommon.GetShapeReportHeaderTxt(IntConstants.shapeColMu) + ": " + strMu); //亩

				TreeNode item = new TreeNode(oSb.toString(), itemViewType);
				item.index = 4;
				retItems.add(item);
        	}
        	UiHelper.setVisibilityIfChanged(exportButton, View.VISIBLE);
        } else if (objType == 28) { // attachments
        	// The attachment ids come from the folder's object buffer, while their names come from
        	// a full attachment list read from the database.
        	long[] objIdList = JNIOMapSrvFunc.GetObjSignAttachMentIdList(objItem.lpObjBuf, false);
        	if (objIdList == null) {
        		JNIOMapSrv.UnLockObj(true);
        		oFun.showMessage(this, LangUtil.translate("未知错误"));
        		return null;
        	}
			VcMapSignAttachment[] attachmentList = JNIOMapSrv.DbGetMapSaList(0, 0, false, -1, false, null, null, null);
			// A null attachment list returns null without a message, unlike the other failure
			// paths here.
			if (attachmentList == null) {
				JNIOMapSrv.UnLockObj(true);
				return null;
			}
			// Each id is matched against the full list by linear search, so the work grows with
			// ids times attachments. The labelled break stops at the first match, and an id with
			// no match keeps an empty name.
			for (int i = 0; i < objIdList.length; i++) {
				String strAttachmentName = "";
				found1: for (VcMapSignAttachment item : attachmentList) {
					if (item.idAtta == objIdList[i]) {
						String strName = DataUtils.bytesToString(item.strName);
						String strExtTypeName = DataUtils.bytesToString(item.strExtTypeName);
						strAttachmentName = JNIOCommon.CkAddFileNameExt(strName, strExtTypeName);
						break found1;
					}
				}
				String title = LangUtil.translate("序号")
						+ ": " + (i + 1) + "\n"
							+ LangUtil.translate("附件ID")
							+ ": " + objIdList[i] + "\n"
							+ LangUtil.translate("名称")
							+ ": " + strAttachmentName;
				TreeNode item = new TreeNode(title, itemViewType);
				item.index = 4;
				retItems.add(item);
			}
		}
        JNIOMapSrv.UnLockObj(true);
        return retItems;
	}

	public void startLoading() {
		// loading is set under the lock before the thread is started, so an onDestroy arriving
		// before the worker runs already sees a load in flight and leaves freeing to the worker.
		synchronized (this) {
			loading = true;
		}
		ThreadUtil.runOnThread(() -> {
			ArrayList retItems = loadItems();
			// The handshake runs after loadItems returns, whether it returned rows or null, so the
			// reports are released even when loading failed.
			synchronized (MapGroupObjDetailActivity.this) {
				loading = false;
				if (destroyed)
					freeReports();
			}
			// Rows are appended on the main thread only, keeping the adapter's list unchanged on
			// the worker; the dialog is dismissed whether or not rows arrived.
			ThreadUtil.runOnMain(() -> {
				if (retItems != null) {
					items.addAll(retItems);
					adapter.notifyDataSetChanged();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			});
		});
	}

	void showProgress(String caption) {
		if (progressDialog != null)
			return;
		// The message text is the caption, a comma and a translated suffix followed by three dots.
		String text = LangUtil.format("%s, %s ...", caption, LangUtil.translate("请稍候"));
		progressDialog = oFun.showProgressDialog(this, text, null);
	}
}
