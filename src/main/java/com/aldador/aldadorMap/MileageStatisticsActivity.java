/*
 * Runs a mileage statistics screen for one device or for all devices over a chosen date range.
 * onCreate reads the device id from the intent, builds the device choice list from the unit list
 * and registers this activity with OmCmdCallback for command 516. The query button sends a GPS
 * count request, and the reply comes back through onResult, which converts the native records and
 * passes them to showGpsCounts to fill the list. Export works only after a reply with a positive
 * record count, because it writes the stored g_listGpsDevCount array.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringPairCallback;

import java.util.ArrayList;

public class MileageStatisticsActivity extends ImmersiveBaseActivity
		implements View.OnClickListener, ResultCallback
{
	TextView			titleView;
	Button			backButton;
	Button			resetButton;
	Button			queryButton;
	Button			exportButton;
	LinearLayout	startRow;
	LinearLayout	endRow;
	TextView			startLabel;
	TextView			startValue;
	TextView			endLabel;
	TextView			endValue;
	TextView			deviceLabel;
	Button			deviceButton;
	ListView			listView;
	
	/**
	 * Entry 0 is the "all devices" label, and entry i+1 is the name of g_unitList[i].
	 */
	String[] deviceNames;
	/**
	 * Index into deviceNames, so 0 means all devices and any value n greater than 0 selects
	 * g_unitList[n-1].
	 */
	int selectedDevice;
	
	/**
	 * Record count from the last onResult, and exportCsvFile is only reached while it is above
	 * zero.
	 */
	int recordCount = 0;
	long startTime = JNIOmClient.GetSrvTime();
	long endTime = startTime;
	{
		startTime -= 86400*7;  //当前7天
	}
	
	/**
	 * Set to 0 when the start row is clicked and 1 for the end row, and read later by the date
	 * picker callback.
	 */
	int pickingEnd = 0;
	
	VcGpsDevCount[] g_listGpsDevCount;
	VcUnitList[]  g_unitList;
	
	final int itemType = 51;
	
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
		
	long deviceId;   //父页面传过来的设备id
	/**
	 * Returns false when there are no extras or idDev is 0, and onCreate then finishes before any
	 * layout is set.
	 */
	boolean readIntentDevice()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) { LogUtil.logDetail(this, "InitBundleData bundle == null"); return false; }
		deviceId = bundle.getLong("idDev");
		if (deviceId == 0) { LogUtil.logDetail(this, "InitBundleData data == 0"); return false; }
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(!readIntentDevice())
		{
			finish();
			return;
		}
		
		setContentView(ResourceIds3.layoutMileageStatistics);
		titleView = findViewById(ViewIds.textTitle);
		backButton = findViewById(ViewIds.btnBack);
		resetButton = findViewById(ViewIds.btnReset);
		queryButton = findViewById(ViewIds.btnQuery);
		exportButton = findViewById(ViewIds.btnExport);
		startLabel = findViewById(ViewIds.textStartLabel);
		startValue = findViewById(ViewIds.textStartValue);
		deviceLabel = findViewById(ViewIds.textDeviceLabel);
		endLabel = findViewById(ViewIds.textEndLabel);
		endValue = findViewById(ViewIds.textEndValue);
		startRow = findViewById(ViewIds.layoutStart);
		endRow = findViewById(ViewIds.layoutEnd);
		deviceButton = findViewById(ViewIds.btnDevice);
		listView = findViewById(ViewIds.listView);
		
		// Sets the device button to the "all devices" label, which is replaced at the end of
		// onCreate by deviceNames[selectedDevice].
		setLabelTexts();
		
		backButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		startRow.setOnClickListener(this);
		endRow.setOnClickListener(this);
		deviceButton.setOnClickListener(this);
		// Registers for command 516 results, and onDestroy removes the same registration.
		OmCmdCallback.SetCmdCallback(516, true, 0, this);
		
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		
		refreshTimeLabels();
		g_unitList = JNIOmClient.GetUnitList(false);
		
		ArrayList deviceList = new ArrayList();
		deviceList.add(LangUtil.loadStringResource("所有设备"));
		for(int i=0; g_unitList != null && i<g_unitList.length; ++i)
		{
			deviceList.add(DataUtils.bytesToString(g_unitList[i].strUname));
			// If no unit matches, selectedDevice stays 0 (all devices). If several match, the last
			// one wins.
			if(deviceId == g_unitList[i].idUnit)
			{
				selectedDevice = i + 1;
			}
		}
		
		deviceNames = (String[])deviceList.toArray(new String[0]);
		UiHelper.setTextIfChanged(deviceButton, deviceNames[selectedDevice]);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OmCmdCallback.SetCmdCallback(516, false, 0, this);
	}
	

	@Override
	public void onClick(View v) {
		if(v == backButton)
		{
			finish();
		}
		else if(v == startRow || v == endRow)
		{
			pickingEnd = 0;
			long startDate = startTime;
			if(v == endRow)
			{
				pickingEnd = 1;
				startDate = endTime;
			}
			
			int[] dateInfo = JNIOCommon.GetTimeDateInfo(startDate);
			if(dateInfo == null) return;
			
			oFun.showDatePicker(this, dateInfo, (Object dateValue) -> {
				DateEntity dEntity = (DateEntity)dateValue;
				long  startTimeOld = startTime;
				long  endTimeOld= endTime;
				// The chosen date becomes the start of its day. An end date is pushed to the day's
				// last second, so for a start day at time T the end is T + 86399.
				int iDateSel = (int)JNIOCommon.MakeDateLongTime(dEntity.getYear(), dEntity.getMonth(), dEntity.getDay(), 0, 0, 0);
				long nTm = JNIOCommon.GetDayBeginTime(iDateSel);
				if(pickingEnd == 0)
				{
					startTime = nTm;
				}	
				else
				{
					endTime = nTm + 86400 - 1;
				}
				
				// On an inverted range only the field just changed is restored. For example, an
				// end date before the start brings back endTimeOld. The labels are then left
				// unchanged.
				if(startTime > endTime)
				{
					if(startTimeOld < startTime)
						startTime = startTimeOld;
					if(endTimeOld > endTime)
						endTime = endTimeOld;
					
					oFun.showMessage(this, LangUtil.loadStringResource("起始时间不能大于终止时间"));
				}
				else		
				{	
					refreshTimeLabels();
				}
				
			}, 0, System.currentTimeMillis() / 1000L);
		
		}
		else if(v == deviceButton)
		{
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				selectedDevice = which;
				UiHelper.setTextIfChanged(deviceButton, deviceNames[which]);
				dialog.dismiss();
			};
			
			oFun.showChoiceDialog(this, deviceNames, LangUtil.loadStringResource("设备名称"), selectedDevice, listener);
		}
		else if(v == queryButton)
		{
			if(g_unitList != null)
			{
				// The list is cleared before the request is sent, so old rows disappear even if
				// the reply has no records.
				adapter.clear();
				long idUnit = 0;
				if(selectedDevice > 0)
					idUnit = g_unitList[selectedDevice-1].idUnit;
				long iStartDay, iEndDay;
				iStartDay = startTime;
				iEndDay = endTime; 			
				
				// The day count uses integer division. A range from the start of day 0 to the end
				// of day 366 gives 366 and is still allowed, while 367 is rejected.
				if(((iEndDay - iStartDay) / 86400) > 366)
				{
					oFun.showMessage(this, LangUtil.loadStringResource("查询范围不能超过1年"));
					return;
				}
				// Timestamps are sent as int seconds, and idUnit 0 stands for the all devices
				// choice.
				JNIOmClient.SendGetGpsCount((int)iStartDay, (int)iEndDay, idUnit);
			}
		}
		else if(v == exportButton)
		{
			if(recordCount <= 0)
			{
				oFun.showMessage(this, LangUtil.loadStringResource("没有任何条目"));
				return;
			}
			
			String funcName = LangUtil.loadStringResource("导出为CSV");
			String needVipStr = LangUtil.loadStringResource("需要VIP用户才能支持'%1'功能");
			needVipStr = LangUtil.fillPlaceholders(needVipStr, funcName);
			// The export stops if the confirm dialog returns false.
			if(!oFun.showConfirmDialog(this, needVipStr, 1))
				return;
			exportCsvFile();
		}
	}

	void setLabelTexts()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.loadStringResource("里程统计"));
		UiHelper.setTextIfChanged(startLabel, LangUtil.loadStringResource("起始时间"));
		UiHelper.setTextIfChanged(endLabel, LangUtil.loadStringResource("终止时间"));
		UiHelper.setTextIfChanged(deviceLabel, LangUtil.loadStringResource("设备名称"));
		UiHelper.setTextIfChanged(deviceButton, LangUtil.loadStringResource("所有设备"));
		UiHelper.setTextIfChanged(queryButton, LangUtil.loadStringResource("查询"));
		UiHelper.setTextIfChanged(exportButton, LangUtil.loadStringResource("导出"));
	}
	
	@Override
	public void onResult(NativeHandle cmdResult)
	{
		// The reply's kind field carries the record count, and nativePtr points to the records
		// that MyGetGpsDevCount converts.
		recordCount = cmdResult.kind;
		long pData = cmdResult.nativePtr;
		if(recordCount > 0)
		{
			g_listGpsDevCount = JNIOConvObj.MyGetGpsDevCount(pData, recordCount);
			showGpsCounts(g_listGpsDevCount);
		}
		else
		{
			oFun.showMessage(this, LangUtil.loadStringResource("没有任何条目"));
		}
	}
	
	void exportCsvFile()
	{
		// Runs once the save dialog returns a path, and encodes the records stored by the last
		// successful onResult.
		StringPairCallback savecbDownload = (String filePath, String filename) -> {
			if(JNIOCommon.GpsDevCountCsvEncode(filePath, IntConstants.csvEncodeFlag, g_listGpsDevCount))
			{  // 导出为Csv
				oFun.showMessage(this, LangUtil.loadStringResource("操作成功"));

			}
			else
			{
				oFun.showMessage(this, LangUtil.loadStringResource("保存文件失败"));
			}
		};
		
		String deviceName = UiHelper.getButtonText(deviceButton);
		String fileName;
		// The file name is the current device button text joined by an underscore to the localized
		// title, for example "<device>_<title>".
		fileName = LangUtil.format("%s_%s", deviceName, LangUtil.loadStringResource("里程统计")); //设备     里程统计
		DialogUtils.showSaveFileDialog(this, fileName, "csv", savecbDownload);
	}
	
	void refreshTimeLabels()
	{
		String timeText = MapUtils.formatDateTime(startTime, "yyyy-mm-dd");
        UiHelper.setTextIfChanged(startValue, timeText);
        timeText = MapUtils.formatDateTime(endTime, "yyyy-mm-dd");
        UiHelper.setTextIfChanged(endValue, timeText);
	}
	
	public void showGpsCounts(VcGpsDevCount[] gpsDevCounts) 
	{
		if (gpsDevCounts == null) {
			return;
		}
		items.clear();

		for (int i = 0; i < gpsDevCounts.length; ++i) {
			String str;
			// 设备
			int iUnitIdx = JNIOmClient.GetUnitIndex(gpsDevCounts[i].idDev);
			String uName;
			if (iUnitIdx >= 0) {
				uName = JNIOmClient.GetUname(iUnitIdx);
				JNIOmClient.UnLockFndList(true, false);
			} else {
				uName = LangUtil.format("%ld", gpsDevCounts[i].idDev);
			}
			str = LangUtil.format("%s: %s", LangUtil.loadStringResource("设备"), uName);
			// 日期
			long tmU = (long) gpsDevCounts[i].iGpsDay * 24 * 3600 - JNIOmClient.GetTimeZoneOffset();
			str += LangUtil.format("\n%s: %s", LangUtil.loadStringResource("日期"), MapUtils.formatDateTime(tmU, "yyyy-mm-dd"));
			// 总里程
			str += LangUtil.format("\n%s: %s", LangUtil.loadStringResource("总里程(公里)"),
					LangUtil.format("%f", gpsDevCounts[i].dMileage));
			// 行驶时间
			str += LangUtil.format("\n%s: %s", LangUtil.loadStringResource("行驶时间"),
					AppUtils.formatTimeSpan(gpsDevCounts[i].nSecond));

			// Start and end clock times are added only when positive, and the total time only when
			// the end is after the start.
			if (gpsDevCounts[i].tmStart > 0) {
				str += LangUtil.format("\n%s: %s", LangUtil.loadStringResource("起始时间"),
						MapUtils.formatDateTime(gpsDevCounts[i].tmStart, "hh:mi"));
			}
			if (gpsDevCounts[i].tmEnd > 0) {
				str += LangUtil.format("\n%s: %s", LangUtil.loadStringResource("终止时间"),
						MapUtils.formatDateTime(gpsDevCounts[i].tmEnd, "hh:mi"));
			}

			if (gpsDevCounts[i].tmStart > 0 && gpsDevCounts[i].tmEnd > gpsDevCounts[i].tmStart) {
				str += LangUtil.format("\n%s: %s", LangUtil.loadStringResource("总时间"),
						MapUtils.formatDuration(gpsDevCounts[i].tmEnd - gpsDevCounts[i].tmStart));
			}
			// Each row keeps the raw record in userData, and sortOrder keeps the order the server
			// sent.
			final TreeNode tNode = new TreeNode(str, itemType);
			tNode.index = 4096;
			tNode.sortOrder = i;
			tNode.userData = gpsDevCounts[i];
			items.add(tNode);
		}

		// The adapter shares the items list given in onCreate, so this notify is what shows the
		// rebuilt rows.
		adapter.notifyDataSetChanged();
	}
}
