/*
 * Lets the user edit a VcGeHisSet settings object received as the "oMyGeHisSet" extra, and returns
 * it under the same key when confirmed. buildItems turns geHisSet into a list of TreeNode rows,
 * and each row's code decides what a tap does. Choice rows open SingleCheckActivity and are
 * updated in onActivityResult. Date rows open a date picker, and the loop row is a switch handled
 * by onSlipChanged. initBundleData must succeed and the adapter must exist before buildItems runs,
 * because the rows read geHisSet and the adapter's row-type constants.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class GoogleHisSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener{
	
	TopBarViews actionBar;
	ListView listView;

	VcGeHisSet geHisSet = null;
	/**
	 * TreeNode rows in display order. A list position indexes this list directly, both on click
	 * and when "iData" comes back.
	 */
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;
	/**
	 * Satellite filter edited locally; it is pushed to the native side only when the user confirms
	 * in onClick.
	 */
	int			cresdaSateFilter = 0;

	/**
	 * These codes are the switch keys for clicks and results, and onActivityResult also matches
	 * them against the request code.
	 */
	final int  idDate = 21;
	final int  idSate = 22;
	final int  idDhType = 31;
	final int  idDhInterval = 32;
	final int  idDhSpeed = 33;
	final int  idPlayStart = 34;
	final int  idPlayEnd = 35;
	final int  idLoop = 36;

	@Override
	public void onSlipChanged(View v, boolean enabled)
	{
		TreeNode node = TreeNode.fromSwitchView(v);
		if (node == null)
		{
			return;
		}

		int code = node.code;
		LangUtil.consumeInt(code);
		// Only the loop code writes back into geHisSet; any other switch row just keeps its
		// selected flag.
		node.selected = enabled;
		switch (code)
		{
		case idLoop:
			geHisSet.bDhLoop = enabled;
			break;
		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns false when there are no extras or the serialized object is missing or of the wrong
	 * type, and onCreate then finishes at once.
	 */
	boolean initBundleData(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		geHisSet = DataUtils.castObject(bundle.getSerializable("oMyGeHisSet"), VcGeHisSet.class);
		if(geHisSet == null) {
			AppLog.logDetail(this, "InitBundleData data = null");
			return false;
		}
		
		return true;
	}

	void initTitles(){
		UiHelper.setTextIfChanged(this.actionBar.titleText, LangUtil.translate("历史影像设置"));
		UiHelper.setTextIfChanged(this.actionBar.rightButton, LangUtil.translate("确定"));
	}

	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The helper sees the result first; a non-negative return means it consumed it.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0){
			return;
		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if(bundle == null){
			return;
		}

		switch(requestCode){
			case idSate:
			case idDhType:
			case idDhInterval:
			case idDhSpeed:
			{
				// "nSelect" is the chosen index into the row's name list, and "iData" is the row's
				// position in items.
				int name = bundle.getInt("nSelect");
				int index = bundle.getInt("iData");
				TreeNode node = (TreeNode)this.items.get(index);
				if(node == null){
					return;
				}

				node.valueIndex = name;
				// The satellite, interval and speed rows store the value mapped to the chosen
				// index. The type row stores the index itself, since its names were added without
				// values, giving 0, 1 or 2.
				if(requestCode == idSate){
					this.cresdaSateFilter = node.getCurrentIntValue();
				}else if(requestCode == idDhType){
					this.geHisSet.iDhType = name;
					// Changing the type changes which rows exist, so the list is rebuilt and
					// positions shift. Interval appears only for type 2, and speed, dates and loop
					// appear for any nonzero type. Returning here skips syncing the node from the
					// old list.
					this.buildItems();
					return;
				}else if(requestCode == idDhInterval){
					this.geHisSet.iDhInterval = node.getCurrentIntValue();
				}else{
					this.geHisSet.iDhSpeed = node.getCurrentIntValue();
				}

				node.syncValue();
				this.adapter.notifyDataSetChanged();
			}break;
		}
	}

	@Override	
	public void onClick(View v) 
	{
		if(v == this.actionBar.leftButton){
			this.finish();
		}else if(v == this.actionBar.rightButton){
			// The filter reaches the native side only in this mode; otherwise the local value is
			// dropped.
			if(this.geHisSet.bIsCresdaCall){
				JNIOMapSrv.SetCresdaSateFilter(this.cresdaSateFilter);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMyGeHisSet", this.geHisSet);
			UiHelper.finishOkWithExtras(this, bundle);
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
		// Must come first, since the layout setup and buildItems both read geHisSet.
		if(!this.initBundleData()) {
			finish();
			return;
		}

		this.setContentView(ResourceIds3.listTitleLayout);
		this.listView = (ListView) this.findViewById(ViewIds.listViewMain);
		this.actionBar = new TopBarViews(this);
		this.initTitles();

		this.listView.setOnItemClickListener(this);
		this.actionBar.setClickListeners(this,true);

		this.adapter = new ToggleListAdapter(this,this.items);
		this.listView.setAdapter(this.adapter);

		if(this.geHisSet.bIsCresdaCall){
			// The value returned by this call with -1 seeds the local filter, and onClick writes
			// the edited value back through the same function.
			this.cresdaSateFilter = JNIOMapSrv.SetCresdaSateFilter(-1);
		}
		this.buildItems();
	}

	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) 
	{
		if(paramAdapterView == this.listView){
			TreeNode node = (TreeNode)this.items.get(paramInt);
			if(node == null){
				return;
			}

			// Tapping a switch row flips it through the same listener the switch itself uses.
			if(node.index == this.adapter.baseTypeSlipper){
				node.slipListener.onSlipChanged(node.switchButton, !node.selected);
			}
			int code = node.code;
			LangUtil.consumeInt(code);
			switch(code){
				case idSate:
				case idDhType:
				case idDhInterval:
				case idDhSpeed:{
					SingleCheckActivity.launchFromItem(this, paramInt, node);
				}break;
				case idDate:
				case idPlayStart:
				case idPlayEnd:{
					// Picks which of the three timestamps the picker edits and starts from.
					long tTime = code == this.idDate ? this.geHisSet.tDate : (code == this.idPlayStart ? this.geHisSet.tStart : this.geHisSet.tEnd);
					int[] date = JNIOCommon.GetTimeDateInfo(tTime);
					if(date != null){
						// The last two picker arguments bound the selectable range in seconds. The
						// lower bound depends on the map type and the upper bound is the current
						// time.
						oFun.showDatePicker(this, date, date1 -> {
							DateEntity d = (DateEntity)date1;
							// The time of day is zeroed, so the stored value is midnight of the
							// picked day.
							int tDateTime = JNIOCommon.MakeDateTime(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);

							if(code == idDate){
								this.geHisSet.tDate = tDateTime;
							}else if(code == idPlayStart){
								// For example, if tEnd is day D and the user picks D+1 as the
								// start, a message is shown, tStart keeps its value and the row is
								// not refreshed. The end branch below rejects a day before tStart
								// in the same way.
								if(tDateTime > this.geHisSet.tEnd){
									oFun.showMessage(this, null, LangUtil.translate("播放开始时间不能大于播放结束时间"));
									return;
								}

								this.geHisSet.tStart = tDateTime;
							}else{
								if(tDateTime < this.geHisSet.tStart){
									oFun.showMessage(this, null, LangUtil.translate("播放开始时间不能大于播放结束时间"));
									return;
								}

								this.geHisSet.tEnd = tDateTime;
							}

							node.syncValue();
							this.adapter.notifyDataSetChanged();

						},AppUtils.mainActivity.getMapType() == 23 ? 1514736000L : 0L, System.currentTimeMillis() / 1000L);
					}
				}break;
				default:break;
			}
		}
	}

	/**
	 * Rebuilds every row from current state. nm is reset before each choice list is filled, so no
	 * row picks up another row's names.
	 */
	public void buildItems(){
		this.items.clear();
		NameList nm = new NameList();

		// Overriding syncValue makes the row text always read the current geHisSet field, so
		// calling syncValue again after an edit refreshes it.
		TreeNode node = new TreeNode(LangUtil.translate("影像查找时间"), this.idDate) {
			@Override
			public void syncValue()
			{
				value = MapUtils.formatDateTime(geHisSet.tDate, "yyyy-mm-dd");
			}
		};
		node.index = this.adapter.baseTypeText;
		node.syncValue();
		this.items.add(node);

		// Only in this mode is there a satellite row: value 0 for the first entry, then one entry
		// per native satellite, labelled with its name and level and valued by iSateId.
		if(this.geHisSet.bIsCresdaCall){
			nm.reset();
			nm.addNamedValue(LangUtil.translate("所有"),0);
			VcCresdaSateItem[] item = JNIOCommon.GetSateName();
			if(item != null){
				for(VcCresdaSateItem p : item){
					String str = DataUtils.bytesToString(p.strSate) + "(" + p.iLevel + ")";
					nm.addNamedValue(str ,p.iSateId);
				}
			}

			node = new TreeNode(LangUtil.translate("卫星类型"),this.idSate);
			node.index = this.adapter.baseTypeText;
			node.bindIntNameData(nm);
			node.selectIntValue(this.cresdaSateFilter, 0);
			node.syncValue();
			this.items.add(node);
		}

		// Code -1 with no row type set acts as a heading; a click on it falls to the default case.
		node = new TreeNode(LangUtil.translate("动画设置"),-1);
		this.items.add(node);

		nm.reset();
		nm.addName(LangUtil.translate("不播放"));
		nm.addName(LangUtil.translate("按版本播放"));
		nm.addName(LangUtil.translate("按时间播放"));

		node = new TreeNode(LangUtil.translate("动画设置"),idDhType);
		node.index = this.adapter.baseTypeText;
		node.bindIntNameData(nm);
		node.valueIndex = this.geHisSet.iDhType;
		node.syncValue();
		this.items.add(node);

		if(this.geHisSet.iDhType == 2){
			nm.reset();
			nm.addNamedValue(LangUtil.translate("一年"), IntConstants.INTERVAL_YEAR);
			nm.addNamedValue(LangUtil.translate("半年"), IntConstants.INTERVAL_HALF_YEAR);
			nm.addNamedValue(LangUtil.translate("一个季度"), IntConstants.INTERVAL_QUARTER);
			nm.addNamedValue(LangUtil.translate("一个月"), IntConstants.INTERVAL_MONTH);

			node = new TreeNode(LangUtil.translate("播放间隔"), idDhInterval);
			node.index = this.adapter.baseTypeText;
			node.bindIntNameData(nm);
			node.selectIntValue(this.geHisSet.iDhInterval, 0);
			node.syncValue();
			this.items.add(node);
		}

		if(this.geHisSet.iDhType != 0){
			// The speed list has 13 entries: value 0 first, labelled with the text for 5, then one
			// entry per value in tT.
			int[] tT = {1, 2, 3, 5, 10, 20, 30, 60, 120, 180, 300, 600};
			nm.reset();
			nm.addNamedValue(LangUtil.format("%s(%s)", LangUtil.translate("默认"), JNIOCommon.GetPlayIntervText(5)), 0);

			// The bound 12 matches the length of tT.
			for(int i = 0; i < 12; i++){
				int val = tT[i];
				nm.addNamedValue(JNIOCommon.GetPlayIntervText(val), val);
			}

			node = new TreeNode(LangUtil.translate("播放速度"), idDhSpeed);
			node.index = this.adapter.baseTypeText;
			node.bindIntNameData(nm);
			node.selectIntValue(this.geHisSet.iDhSpeed, 0);
			node.syncValue();
			this.items.add(node);

			node = new TreeNode(LangUtil.translate("播放开始时间"), this.idPlayStart){
				@Override
				public void syncValue()
				{
					value = MapUtils.formatDateTime(geHisSet.tStart, "yyyy-mm-dd");
				}
			};
			node.index = this.adapter.baseTypeText;
			node.syncValue();
			this.items.add(node);

			node = new TreeNode(LangUtil.translate("播放结束时间"), this.idPlayEnd){
				@Override
				public void syncValue()
				{
					value = MapUtils.formatDateTime(geHisSet.tEnd, "yyyy-mm-dd");
				}
			};
			node.index = this.adapter.baseTypeText;
			node.syncValue();
			this.items.add(node);

			// The loop switch starts from bDhLoop, and onSlipChanged writes changes back to it.
			node = new TreeNode(LangUtil.translate("循环播放"), this.idLoop);
			node.index = this.adapter.baseTypeMoreSlipper;
			node.slipListener = this;
			node.selected = this.geHisSet.bDhLoop;
			this.items.add(node);
		}

		this.adapter.notifyDataSetChanged();
		
	}


}
