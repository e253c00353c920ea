/*
 * Lets the user edit the label font settings of a map sign (size, color, comment display, zoom
 * binding, level range, angles, transparency and background) passed in the launching intent under
 * "oMapSignExtInfo". onCreate reads that object into fontInfo, then RebuildSettingItem turns it
 * into a list of TreeNode rows shown by ItemAdapter2. Row clicks, switch changes, inline actions
 * and picker results write straight into fontInfo and then either refresh one row or rebuild the
 * whole list. The save button checks the values with ValidateSettings and returns fontInfo to the
 * caller under the same key.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class SignFontSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
,SlipButton.OnSlipChangedListener, ItemActionListener
{
	TextView titleView;
	Button closeButton;
	Button saveButton;
	ListView settingsList;
	ItemAdapter2 settingsAdapter	= null;
	/**
	 * Rows shown by settingsAdapter; RebuildSettingItem clears and refills it, so positions stored
	 * earlier can point at different rows after a rebuild.
	 */
	ArrayList settingItems	= new ArrayList();
	int groupId		= 0;

	public final int colorRequestCode		= 102;
	/**
	 * Parallel to colorValues by index; the last name has no fixed value and opens the free color
	 * picker instead.
	 */
	String[] colorNames						= MapFunctions.getColorNameList(false).toArray(new String[0]);
	int[] colorValues						= oFun.toIntArray(MapFunctions.getColorValues(false).toArray(new Integer[0]));

	/**
	 * Set by InitBundleData before any view is built; every handler below reads and writes it, so
	 * it is never null once onCreate passes that check.
	 */
	VcMapSignExtInfo fontInfo				= null;
	
	/**
	 * Row codes stored in TreeNode.code; the three list-picker handlers also compare them with
	 * request codes, so they must stay distinct from colorRequestCode (102).
	 */
	final int typeFontSize					= 1;
	final int typeFontColor					= 2;
	final int typeShowComment				= 6;
	final int typeCommentAlign				= 7;
	final int typeZoomWithMap				= 11;
	final int typeUnused12					= 12;
	final int typeBindLevel					= 21;
	final int typeMinLevel					= 22;
	final int typeMaxLevel					= 23;
	final int typeElevAngle					= 24;
	final int typeFontAlpha					= 25;
	final int typeRotateAngle				= 26;
	final int typeBkStyle					= 27;
	final int typeBkColor					= 28;
	final int typeSaveDefault				= 31;//保存为默认设置
	final int typeLoadDefault				= 32;//载入默认设置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent extras are read before the layout is inflated, so a missing bundle or font
		// object closes the screen without building any views.
		if( !InitBundleData() )
		{
			finish();
			return;
		}
		setContentView(LayoutIds.signFontSet);
		
		titleView = (TextView)findViewById(ViewIds.titleText);
		closeButton = (Button)findViewById(ViewIds.backButton);
		saveButton = (Button)findViewById(ViewIds.rightButton);
		settingsList = (ListView)findViewById(ViewIds.listView);
		ApplyLabels();
		
		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);		
		closeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		settingsList.setOnItemClickListener(this);

        // The adapter must exist before RebuildSettingItem, which calls notifyDataSetChanged on it
        // at the end.
        settingsAdapter = new ItemAdapter2(this, settingItems);
        settingsList.setAdapter(settingsAdapter);
        
		RebuildSettingItem();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Let the shared handler consume the result first
		if( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
			return;
		BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
		if( bd == null )
			return;
		// List-picker results carry the chosen index in nSelect and the row position in iData; the
		// row is looked up by that position to refresh its shown value.
		if( requestCode == typeBindLevel
		 || requestCode == typeMinLevel
		 || requestCode == typeMaxLevel
		 || requestCode == typeFontAlpha
		 || requestCode == typeBkStyle 
		 || requestCode == typeCommentAlign )
		{
			int nSelect		= bd.getInt("nSelect");
			int iData		= bd.getInt("iData");
			TreeNode qb	= (TreeNode)settingItems.get(iData);
			if( requestCode == typeBindLevel )
			{
				fontInfo.nFontBindLevel	= nSelect;
			} else if( requestCode == typeMinLevel )
			{
				fontInfo.nFontMinLevel	= nSelect;
			} else if( requestCode == typeMaxLevel )
			{
				fontInfo.nFontMaxLevel	= nSelect;
			} else if( requestCode == typeFontAlpha )
			{
				// The picker returns a position, so it is mapped to the stored transparency value;
				// for example nSelect 3 stores alphaArray[3].
				int[] alphaArray		= oFun.toIntArray(MapFunctions.getTransparencyValues(false));
				fontInfo.iFontAlpha		= alphaArray[nSelect];
			} else if( requestCode == typeBkStyle )
			{
				// The background color row exists only when the style is not 0, so the list is
				// rebuilt instead of just refreshing this row.
				fontInfo.bFontBkStyle	= nSelect;
				RebuildSettingItem();
				return;
			} else
			{
				fontInfo.bCommentAlign	= nSelect;
			}
			qb.valueIndex		= nSelect;
			qb.syncValue( );
			settingsAdapter.notifyDataSetChanged();				

		} else if( requestCode == colorRequestCode )
		{
			// -1 is the default when no selection came back, which leaves the color unchanged.
			int nSelect	= bd.getInt("nSelect", -1);
			if( nSelect != -1 )
			{
				// Choosing the last entry opens the free color picker, and the value is stored
				// only when that picker's callback runs.
				if( (colorNames.length-1) == nSelect )
				{					
					ObjectCallback callback	= o ->
					{
						fontInfo.dwFontClr = (Integer)o;
						RebuildSettingItem( );
					};
					oFun.showColorPicker( this, fontInfo.dwFontClr, callback);
				}
				else
				{
					fontInfo.dwFontClr = colorValues[nSelect];
					RebuildSettingItem( );
				}
			}
		}

	}
	@Override
	public void onClick(View arg0) {
		if( arg0==closeButton )
		{
			finish();
		}	else if( arg0==saveButton )
		{
			// Nothing is returned while any rule in ValidateSettings fails; the screen stays open
			// with the alert shown.
			if( false == ValidateSettings() )
				return;
			Bundle bundle	= new Bundle();
			bundle.putSerializable( "oMapSignExtInfo", fontInfo );
			UiHelper.finishOkWithExtras(this, bundle);
		}
	}

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode qb, Object data)
	{
		int d	= qb.code;
		// Inline action on a color row: the font color picker starts from the color resolved for
		// the row's palette position, while the background picker starts from the raw stored
		// value.
		if( d == typeFontColor || d == typeBkColor )
		{
			ObjectCallback callback	= o ->
			{
				if( qb.code == typeFontColor )
				{
					fontInfo.dwFontClr		= (Integer)o;
				} else if( qb.code == typeBkColor )
				{
					fontInfo.dwFontBkClr	= (Integer)o;
				}
				RebuildSettingItem( );
			};
			oFun.showColorPicker( this, qb.code == typeFontColor
					? oFun.resolveColor(groupId, qb.sortOrder, fontInfo.dwFontClr, false)
					: fontInfo.dwFontBkClr, callback);
			return;
		}
		// Saving as default uses the same checks as the save button, so invalid values are never
		// stored as defaults.
		if( d == typeSaveDefault )
		{
			if( false == ValidateSettings() )
				return;
			JNIOMapSrv.SaveDefaultFontInfo( fontInfo );
			oFun.showMessage(this,
					LangUtil.translate("操作成功"));

		} else if( d == typeLoadDefault )
		{
			// A null result means no default could be loaded; fontInfo is kept and the list is not
			// rebuilt.
			VcMapSignExtInfo mp	= JNIOMapSrv.LoadDefaultFontInfo();
			if( null == mp )
			{
				oFun.showMessage(this,
						LangUtil.translate("操作失败"));
				return;
			}
			oFun.showMessage(this,
					LangUtil.translate("操作成功"));
			// The loaded object replaces fontInfo entirely, and the rebuild shows every field from
			// it.
			fontInfo= mp;
			RebuildSettingItem( );
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
		if( arg0	== settingsList )
		{
			// Separator rows (code -1) fall through every branch below and do nothing.
			TreeNode qb	= (TreeNode)settingItems.get(arg2);
			// 2: row with a slip switch
			if( qb.index == 2 )
			{
				// A click anywhere on a switch row flips it through the same listener a direct
				// switch change uses.
				qb.slipListener.onSlipChanged(qb.switchButton, !qb.selected);
			}
			int d	= qb.code;
			if( d == typeFontSize
			 || d==typeRotateAngle
			 || d==typeElevAngle )
			{
				showEditSettingItemDlg(qb);
				
			}else if (d == typeBkColor) 
			{
				ObjectCallback callback	= o ->
				{
					fontInfo.dwFontBkClr	= (Integer)o;		
					RebuildSettingItem( );
				};
				oFun.showColorPicker( this, fontInfo.dwFontBkClr, callback);
			
			}else if( d==typeBindLevel
					|| d==typeMinLevel
					|| d==typeMaxLevel
				 	|| d==typeFontAlpha
				 	|| d == typeBkStyle
				 	|| d == typeCommentAlign )
			{
				SingleCheckActivity.launchFromItem(this, arg2, qb);
				
			}else if( d==typeFontColor )
			{
				SingleColorCheckActivity.launchColor(this, 
						colorRequestCode, LangUtil.translate("字体颜色"), qb.sortOrder,
						fontInfo.dwFontClr, groupId, false );				
			}
		}
	}
	/**
	 * Returns false when the extras or the serialized font object are missing; onCreate then
	 * finishes the activity.
	 */
	boolean InitBundleData()
	{
		Bundle bd	= getIntent().getExtras();
		if( null == bd )
		{
			AppLog.logDetail( this, "InitBundleData bundle == null" );
			return false;
		}
		
		// idGroup defaults to 0 when absent and is only used to resolve palette colors for
		// display.
		groupId	= bd.getInt("idGroup");
		fontInfo	= DataUtils.getSerializable(bd,"oMapSignExtInfo",VcMapSignExtInfo.class );
		if( null == fontInfo )
		{
			AppLog.logDetail( this, "InitBundleData Err mapSignExtInfo == null" );
			return false;
		}
		return true;
	}
	void ApplyLabels()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("标签字体设置"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
	}
	boolean ValidateSettings()
	{
		// Checks run in order and stop at the first failure, so only one message is shown per
		// attempt.
		if( fontInfo.iFontSize < 0 )
		{
			oFun.showMessage(this,
					LangUtil.translate("字体大小不能为负数"));
			return false;
		}
		if( fontInfo.fFontRotateAngle < 0 || fontInfo.fFontRotateAngle > 360 )
		{
			oFun.showAlert( this,	null, 
					LangUtil.fillPlaceholders(
							LangUtil.translate("旋转角度必须在%1-%2之间"),
							0, 360 ) );
			return false;
		}
				
		// A level of 0 is the first, non-numeric list entry and skips the comparison; for example
		// min 5 with max 3 fails, while min 5 with max 0 passes.
		if( fontInfo.nFontMinLevel != 0 && fontInfo.nFontMaxLevel != 0
		 && fontInfo.nFontMaxLevel < fontInfo.nFontMinLevel )
		{
			oFun.showAlert( this,	null, LangUtil.translate("最大显示级别不能小于最小显示级别" ) );
			return false;
		}
		// Zooming with the map needs both a non-zero font size and a non-zero bind level; size 12
		// with bind level 0 is rejected.
		if( fontInfo.bFontZoomWithMap != 0
		 && (fontInfo.iFontSize==0 || fontInfo.nFontBindLevel==0) )
		{
			oFun.showAlert( this,	null, LangUtil.translate("当您选择文字大小随地图缩放时，需要设置字体大小与绑定级别" ) );
			return false;
		}
		return true;
	}
	
	public void RebuildSettingItem( )
	{
		// Every row is recreated from fontInfo, so row objects and their positions from before
		// this call are not reused.
		settingItems.clear( );
		TreeNode qb;
		ArrayList<String> alTmp;
		//字体大小
		qb	= new TreeNode( LangUtil.translate("字体大小"), typeFontSize) {
			@Override
			public void syncValue() {
				if( fontInfo.iFontSize == 0 )
				{
					value	= LangUtil.translate("默认");
				}else
				{
					value	= LangUtil.format( "%d", fontInfo.iFontSize );
				}
			}
		};
		qb.index		= 32768;
		qb.syncValue();
		settingItems.add( qb );
		//字体颜色	
		int iPos		= 0;	
		ArrayList<String> valueList	= MapFunctions.getColorNameList(false);
		qb	= new TreeNode( LangUtil.translate("字体颜色"), typeFontColor);
		qb.index		= 2097152;		
		// The stored color is mapped to a palette position, which also becomes sortOrder for later
		// color-picker calls.
		iPos			= MapFunctions.colorToIndex( fontInfo.dwFontClr, false );
		qb.setNameValues(iPos, valueList, true);
		qb.kind			= DataUtils.withAlpha(
				oFun.resolveColor(groupId, iPos
						, fontInfo.dwFontClr, false), true);
		qb.sortOrder =  iPos;
		qb.holder		= this;
		settingItems.add( qb );
	
		// Rows with an empty title and code -1 act as separators.
		qb	= new TreeNode( "", -1 );
		settingItems.add( qb );

		qb	= new TreeNode( LangUtil.translate("将备注显示在地图上"), typeShowComment);
		qb.index		= 2;
		qb.selected		= fontInfo.bShowComment !=0;
		qb.slipListener		= this;
		settingItems.add( qb );
		// The alignment row exists only while comments are shown; toggling that switch rebuilds
		// the list to add or remove it.
		if( fontInfo.bShowComment != 0 )
		{
			alTmp			= new ArrayList();
			// Ten alignment texts, indexes 0 to 9, so bCommentAlign is used directly as the list
			// position.
			for( int i = 0; i <= 9; i++ )
			{
				alTmp.add( JNIOMultiLang.GetSignCommentAlignTxt(i) );
			}
			qb	= new TreeNode(LangUtil.translate("备注对齐方式"),typeCommentAlign);
			qb.index		= 32768;
			qb.setNameValues(fontInfo.bCommentAlign, alTmp, true);
			settingItems.add(qb);
		}
		
		qb	= new TreeNode( "", -1 );
		settingItems.add( qb );

		qb	= new TreeNode( LangUtil.translate("文字大小随地图缩放"), typeZoomWithMap);
		qb.index		= 2;
		qb.selected		= fontInfo.bFontZoomWithMap !=0;
		qb.slipListener		= this;
		settingItems.add( qb );

		qb	= new TreeNode( "", -1 );
		settingItems.add( qb );
				
		// One shared list for the bind, minimum and maximum level rows: position 0 is the first,
		// non-numeric entry, and position i stands for level i.
		alTmp				= new ArrayList();
		alTmp.add( LangUtil.translate("不限定") );
		for( int i = 1; i <= JNIODef.MAX_SIGN_IMG_LEVEL(); i++ )
		{
			alTmp.add( LangUtil.format("%d", i) );
		}
		//绑定地图级别
		qb	= new TreeNode(LangUtil.translate("绑定地图级别"),typeBindLevel);
		qb.index		= 32768;
		qb.setNameValues(fontInfo.nFontBindLevel, alTmp, true);
		// These rows stay in the list but are hidden while zoom is off, so onSlipChanged can
		// toggle them without a rebuild.
		qb.visible		= (fontInfo.bFontZoomWithMap!=0);
		settingItems.add(qb);

		//最小显示级别
		qb	= new TreeNode( LangUtil.translate("最小显示级别"),typeMinLevel);
		qb.index		= 32768;
		qb.setNameValues(fontInfo.nFontMinLevel, alTmp, true);
		settingItems.add(qb);

		//最大显示级别
		qb	= new TreeNode( LangUtil.translate("最大显示级别"),typeMaxLevel);
		qb.index		= 32768;
		qb.setNameValues(fontInfo.nFontMaxLevel, alTmp, true);
		settingItems.add(qb);

		//3D下仰角			
		qb	= new TreeNode( LangUtil.translate("3D下仰角"), typeElevAngle) {
			@Override
			public void syncValue() {
				value	= LangUtil.format( "%.2f%s"
						,fontInfo.fFont3dElevAngle,"°"
						);
			}
		};
		qb.index		= 32768;
		qb.visible		= (fontInfo.bFontZoomWithMap!=0);
		qb.syncValue();
		settingItems.add( qb );
		
		qb	= new TreeNode( "", -1 );
		settingItems.add( qb );

		//旋转角度				
		qb	= new TreeNode( LangUtil.translate("旋转角度"), typeRotateAngle) {
			@Override
			public void syncValue() {
				value	= LangUtil.format( "%.2f%s"
						,fontInfo.fFontRotateAngle,"°"
						);
			}
		};
		qb.index		= 32768;
		qb.syncValue();
		settingItems.add( qb );
		
		//透明度
		{
			alTmp			= MapFunctions.getTransparencyList(false);
			qb	= new TreeNode( LangUtil.translate("透明度"), typeFontAlpha);
			qb.index		= 32768;
			// The two special transparency values are shown at list positions 0 and 1; any other
			// value is looked up by transparencyToIndex.
			if( fontInfo.iFontAlpha  == JNIODef.LINE_BY_GROUP
			 || fontInfo.iFontAlpha  == JNIODef.LINE_BY_SYSTEM )
			{
				qb.setNameValues(
						( fontInfo.iFontAlpha  == JNIODef.LINE_BY_GROUP
								? 0 : 1 ), alTmp, true );
			} else
			{
				iPos	= MapFunctions.transparencyToIndex( fontInfo.iFontAlpha, false );
				qb.setNameValues(iPos, alTmp, true);
			}
			settingItems.add(qb);
		}

		alTmp			= new ArrayList();
		alTmp.add( LangUtil.translate("无背景色") );
		alTmp.add( LangUtil.translate("背景色") );
		alTmp.add( LangUtil.translate("背景加边框") );
		//标签背景风格
		qb	= new TreeNode( LangUtil.translate("背景风格"), typeBkStyle);
		qb.index		= 32768;
		qb.setNameValues(fontInfo.bFontBkStyle, alTmp, true);
		settingItems.add(qb);
		
		// A background color row is added only for style values other than 0.
		if( fontInfo.bFontBkStyle	!= 0 )
		{		
			qb	= new TreeNode( LangUtil.translate("背景颜色"), typeBkColor);
			qb.index		= 16;
			qb.kind			= DataUtils.withAlpha(fontInfo.dwFontBkClr, true);
			qb.holder		= this;
			settingItems.add( qb );
		}

		//存为默认设置
		qb	= new TreeNode( null, typeSaveDefault );		
		qb.index		= 64;
		qb.holder		= this;
		qb.tip			= LangUtil.translate("存为默认设置");
		settingItems.add( qb );
		//载入默认设置
		qb	= new TreeNode( null, typeLoadDefault );		
		qb.index		= 64;
		qb.holder		= this;
		qb.tip			= LangUtil.translate("载入默认设置");
		settingItems.add( qb );
		

		settingsAdapter.notifyDataSetChanged();
		
	}
	void showEditSettingItemDlg( TreeNode qb )
	{
		// Only size and the two angle rows open this dialog; other codes return before it is
		// shown.
		final int typeData		= qb.code;
		String reDefText		= null;
		if( typeData==typeRotateAngle )
		{
			reDefText			= LangUtil.format("%.2f", fontInfo.fFontRotateAngle);			
		}else if( typeData==typeFontSize )
		{
			reDefText			= LangUtil.format("%d", fontInfo.iFontSize);
		}else if( typeData==typeElevAngle )
		{
			reDefText			= LangUtil.format("%.2f", fontInfo.fFont3dElevAngle);	
		}else{
			return;
		}

		final TreeNode mQb	= qb;
		StringCallback callback	= s ->
		{	
			// An empty input leaves the value unchanged.
			if( s.isEmpty() )
				return;
			byte[] bsTmp	= DataUtils.utf8Bytes(s);
			if( typeData==typeRotateAngle )
			{
				fontInfo.fFontRotateAngle	= (float)JNIOCommon.batof( bsTmp );
			}else if( typeData==typeFontSize )
			{
				int iTmp	= JNIOCommon.batoi( bsTmp );
				// Sizes outside 0 to 500 are rejected with an alert and not stored; for example
				// 600 keeps the old size.
				if( iTmp < 0 || iTmp > 500 )
				{
					oFun.showAlert( this,	null, 
	        				LangUtil.fillPlaceholders(
	        				LangUtil.translate("字体大小范围必须在(%1 - %2)之间"),
	        						0, 500 ) );
					return;
				}
				fontInfo.iFontSize	= iTmp;
			} else if( typeData==typeElevAngle )
			{
				float fValue 	= (float)JNIOCommon.batof(bsTmp);
				fontInfo.fFont3dElevAngle	= fValue;	
			}
			// Only this row's text and the adapter are refreshed, so no list rebuild is needed.
			mQb.syncValue( );
			settingsAdapter.notifyDataSetChanged();		
		};
		// The font size uses input kind 1 and both angles use kind 2.
		int nInput	= typeData==typeFontSize ? 1
				: 2;
		DialogUtils.showSimpleInputDialog(this,
				callback, mQb.title, 
				LangUtil.format("%s:",LangUtil.translate( "请输入" )),
				reDefText, null, null, nInput );
	}
	@Override
		public void onSlipChanged(View view, boolean bNewChecked)
		{
			// The switch view leads back to its row; a view without a row is ignored.
			TreeNode qb = TreeNode.fromSwitchView(view);
			if( qb == null )
				return;
			int d		= qb.code;
			qb.selected	= bNewChecked;
			// Zoom only changes the visibility of the bind level and elevation rows, so the
			// existing rows are updated in place.
			if( d == typeZoomWithMap )
			{
				fontInfo.bFontZoomWithMap		= (bNewChecked ? 1 : 0);
				TreeNode mQb1		= TreeNode.findByCode(settingItems, typeBindLevel);
				TreeNode mQb2		= TreeNode.findByCode(settingItems, typeElevAngle);
				if( mQb1 != null )
				{
					mQb1.visible		= (fontInfo.bFontZoomWithMap != 0);
				}
				if( mQb2 != null )
				{
					mQb2.visible		= (fontInfo.bFontZoomWithMap != 0);
				}
				
			}else if( d == typeUnused12 )
			{
				
			}else if( d == typeShowComment )
			{
				fontInfo.bShowComment	= (bNewChecked ? 1 : 0);
				RebuildSettingItem( );
			}
			
			settingsAdapter.notifyDataSetChanged();
		}
	
}
