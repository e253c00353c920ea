/*
 * A list-view tab that converts a value between units. It keeps a native converter object for the
 * selected unit type, writes the user's input into it for one source unit, and lists each unit of
 * that type with its converted value and a copy action. Rows are ordered as the type selector, the
 * input row, a blank spacer, then one copy row per unit. Choosing a type goes through
 * SingleCheckActivity and returns in onTabResult, which replaces the native object. Entering text
 * or tapping a unit row reapplies the input and rebuilds the rows, and finalize frees the native
 * object.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

@SuppressLint("ViewConstructor") public class TvUnitConv extends ListView implements AdapterView.OnItemClickListener, ItemActionListener, TabCallback
{
	int unitType;
	String inputValue;
	public Activity activity;
	ItemListAdapter4 adapter;
	
	ArrayList items=new ArrayList();
	TreeNode unitTypeItem;
	final int itemTypeUnit=101;
	final int itemTypeValue=102;
	final int itemTypeCopy=103;
	long ucObject;
	int defaultObjType;
	
	/**
	 * unitType is still 0 here, so the converter starts with type 0; the selector offers the names
	 * of types 0 to 3.
	 */
	public TvUnitConv(Activity parent)
	{
		super(parent);
		this.activity=parent;
		CompatHelper.setBackgroundCompat(this, null);
		ColorDrawable drawable= new ColorDrawable(Color.TRANSPARENT);
		this.setSelector(drawable);
		this.setCacheColorHint(Color.TRANSPARENT);
		this.setDivider(drawable);
		this.setOnItemClickListener(this);
		adapter=new ItemListAdapter4(parent, items);
		this.setAdapter(adapter);

		ArrayList units=new ArrayList();
		for(int i=0;i<=3;i++)
		{
			units.add(JNIOUnitConv.GetUcTypeName(i));
		}
		TreeNode qb;
		qb=new TreeNode(LangUtil.translate("类型"),itemTypeUnit);
		qb.names=units;
		qb.index=32768;
		qb.valueIndex=unitType;
		unitTypeItem=qb;

		ucObject=JNIOUnitConv.NewUcObject(unitType);
		defaultObjType=JNIOUnitConv.GetDefautUcObjType(unitType);
		refreshItems();
	}

	@Override
	public void onTabResult(int requestCode, int resultCode, Intent data) {
		// nSelect is the chosen index and iData is the row position to update. Only when the
		// request code equals itemTypeUnit is the converter rebuilt for the new type and the input
		// cleared.
		BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
		if (bd == null) {
			return;
		}
		int nID = bd.getInt("nSelect");
		int iData = bd.getInt("iData");
		
		TreeNode item=(TreeNode)items.get(iData);
		if (item==null)return;
		item.valueIndex=nID;
		if(requestCode==itemTypeUnit)
		{
			unitType=nID;
			// The old native object is freed before the new one is created, so only one is held at
			// a time.
			if(ucObject!=0)
			{
				JNIOUnitConv.DelUcObject(ucObject);
				ucObject=JNIOUnitConv.NewUcObject(unitType);
				defaultObjType=JNIOUnitConv.GetDefautUcObjType(unitType);
				inputValue=null;
			}
		}
		refreshItems();
	}
	@Override
	public void onTabVisibilityChanged(boolean isShowingUi) {
		if(isShowingUi)
		{
			activity.finish();
		}
	}
	
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View v, TreeNode item, Object holder)
	{
		// Copies the row's converted value to the clipboard, with a message that includes the
		// value.
		String strTmp=LangUtil.fillPlaceholders(LangUtil.translate("%1复制成功"), item.value);
		oFun.copyText(activity, item.value, strTmp);
	}
	
	/**
	 * Null or empty input leaves the converter unchanged. For type 0 the text is decoded by
	 * DecodeMixFmtLl and passed on as a %f string; other types are parsed as a number from the
	 * UTF-8 bytes. In both cases the value is set on the current source unit, defaultObjType.
	 */
	void applyInputValue()
	{
		if(inputValue==null || inputValue.isEmpty())return;
		
		if(unitType==0)
		{
			String str= LangUtil.format("%f",JNIOCommon.DecodeMixFmtLl(inputValue));
			JNIOUnitConv.SetUcValueS(ucObject, defaultObjType, str);
		}
		else
		{
			double v=JNIOCommon.batof(DataUtils.utf8Bytes(inputValue));
			JNIOUnitConv.SetUcValueF(ucObject, defaultObjType, v);
		}
	}
	/**
	 * The input row is titled with the source unit's name. Unit rows get index 65536 and no value
	 * while the input is empty, and index 32 with a value once there is input; each row's style
	 * holds its unit index.
	 */
	public void refreshItems()
	{
		items.clear();

		unitTypeItem.syncValue();
		items.add(unitTypeItem);

		String str=JNIOUnitConv.GetUcObjName(unitType, defaultObjType);
		TreeNode qb;
		qb=new TreeNode(str,itemTypeValue);
		qb.value=inputValue;
		qb.index=32768;
		items.add(qb);
		
		qb=new TreeNode("",-1);
		items.add(qb);

		int objCnt=JNIOUnitConv.GetUcObjCnt(unitType);
		for ( int i = 0; i < objCnt; i++ )
		{
			str=JNIOUnitConv.GetUcObjName(unitType, i);
			String strValue = null;
			int index=65536;
			if (inputValue != null && !inputValue.isEmpty())
			{
				if (unitType == 0) {
					strValue=JNIOUnitConv.GetUcValueS(ucObject, i);
				}
				else
				{
					double v = JNIOUnitConv.GetUcValueF(ucObject, i);
					strValue = JNIOCommon.FormatFloatTextD(v);
				}
				index=32;	
			}
			qb = new TreeNode(str, itemTypeCopy);
			qb.index = index;
			qb.value=strValue;
			qb.tip=LangUtil.translate("复制");
			qb.holder=this;
			qb.style=i;
			items.add(qb);
		}
		
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void finalize() throws Throwable
	{
		// Zeroing after the delete keeps the native object from being freed twice.
		if(ucObject!=0)
		{
			JNIOUnitConv.DelUcObject(ucObject);
			ucObject=0;
		}
		super.finalize();
	}

	@Override
	public TabInfo getOvTabInfo() {
		return new TabInfo(LangUtil.translate("单位换算"), LangUtil.translate("返回"),null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent==this)
		{
			final TreeNode item=(TreeNode)(items.get(position));
			if(item==null)return;
			int o=item.code;
			if(o==itemTypeUnit)
			{
				SingleCheckActivity.launchFromItem(this.activity,position,item);
				return;
			}
			if(o==itemTypeValue)
			{
				// The callback stores the entered text, pushes it into the converter and rebuilds
				// the rows; the lambda parameter shadows the field, hence the qualified
				// assignment.
				StringCallback callback = inputValue -> {
                    TvUnitConv.this.inputValue = inputValue;
                    applyInputValue();
                    refreshItems();
                };
				InputDialogHelper.showSimpleInputDialog(activity, callback,
						item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), item.value, null, null, 0);
				return;
			}
			if(o==itemTypeCopy)
			{
				// Tapping a unit row makes that unit the source, so the same text is read in the
				// new unit. For example, with 5 entered, tapping another unit row sets 5 of that
				// unit and recomputes all the others.
				defaultObjType=item.style;
				applyInputValue();
				refreshItems();
			}
		}
	}
	
}
