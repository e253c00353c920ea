/*
 * Edits one relate point, a VcCadCoordAdj that pairs a latitude, longitude and altitude with a CAD
 * dx/dy pair, and returns it to the caller as a result bundle. onCreate reads the intent extras,
 * then fills the form with zeros for an add (negative index) or with the passed point's values,
 * and creates an empty point when none was passed. Picking a map sign fills the form from that
 * sign in onActivityResult. Saving parses and checks the input, then finishes with "nIndex" and
 * the point. Deleting finishes with the index and a null point.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

public class RelatePointSetActivity extends ImmersiveBaseActivity implements View.OnClickListener{
	TextView m_idTitle;
	Button m_idCancel;
	Button m_idOk;
	TextView m_idLabelPtName;
	TextView m_idPtName;
	EditText m_idEditName;
	TextView m_idLatLabel;
	TextView m_idLatUnit;
	EditText m_idEditLat;
	TextView m_idLngLabel;
	EditText m_idEditLng;
	TextView m_idLabelAltitude;
	EditText m_idEditAltitude;
	LinearLayout m_idLayoutBaseHid;
	TextView m_idTextGCJ;
	SlipButton m_idSwitchOffset;
	Button m_idBtnPickTag;
	TextView m_idTextCadTitle;
	TextView m_idTextCadUnit;
	EditText m_idEditCadDx;
	TextView m_idTextCadUnit2;
	EditText m_idEditCadDy;	
	Button m_idBtnEdit;
	Button m_idBtnDel;
	/**
	 * A negative value means a new point is being added; otherwise it is the caller's index and is
	 * returned unchanged in every result bundle.
	 */
	int m_iIdx = 0;
	/**
	 * When true, saving may keep a name that already exists, provided it equals the point's
	 * current name.
	 */
	boolean m_bChange = false;
	/**
	 * Set to a new instance in onCreate when no point was passed, so the click and save handlers
	 * can use it without a null check.
	 */
	VcCadCoordAdj m_ovRelatePt = null;

	/**
	 * Reads the point, index and change flag from the extras. getInt and getBoolean give 0 and
	 * false when a key is absent. finish() only schedules closing, so onCreate still runs to its
	 * end after these early returns.
	 */
	void InitBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if( null == bundle )
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			this.finish();
			return;
		}
		m_ovRelatePt = (VcCadCoordAdj) bundle.getSerializable( "ovRelatePt" );
		m_iIdx = bundle.getInt( "nIndex" );
		m_bChange = bundle.getBoolean( "bchange" );
		
		if( null == m_ovRelatePt ) // = null时则是添加一个新的
		{
			// A missing point is accepted only in add mode, where the index is negative.
			if( m_iIdx >= 0 )
			{
				AppLog.logDetail(this, "InitBundleData data wrong");
				this.finish();
				return;
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		InitBundleData();
		
		setContentView( LayoutIds.relate_point_set );
		
		m_idTitle = (TextView)findViewById(ViewIds.textView_title);
		m_idCancel = (Button)findViewById(ViewIds.btn_cancel);
		m_idOk = (Button)findViewById(ViewIds.btn_ok);
		m_idLabelPtName = (TextView)findViewById(ViewIds.textView_nameLabel);
		m_idPtName = (TextView)findViewById(ViewIds.textView_name);
		m_idEditName = (EditText)findViewById(ViewIds.edit_name);
		m_idLatLabel = (TextView)findViewById(ViewIds.textView_latLngLabel);
		m_idLatUnit = (TextView)findViewById(ViewIds.textView_latLabel);
		m_idEditLat = (EditText)findViewById(ViewIds.edit_lat);
		m_idLngLabel = (TextView)findViewById(ViewIds.textView_lngLabel);
		m_idEditLng = (EditText)findViewById(ViewIds.edit_lng);
		m_idLabelAltitude = (TextView)findViewById(ViewIds.textView_altitudeLabel);
		m_idEditAltitude = (EditText)findViewById(ViewIds.edit_altitude);
		m_idLayoutBaseHid = (LinearLayout)findViewById(ViewIds.linearLayout_baseHid);
		m_idTextGCJ = (TextView)findViewById(ViewIds.textView_gcj);
		m_idSwitchOffset = (SlipButton)findViewById(ViewIds.slipButton_offset);
		m_idBtnPickTag = (Button)findViewById(ViewIds.btn_pickTag);
		m_idTextCadTitle = (TextView)findViewById(ViewIds.textView_cadTitle);
		m_idTextCadUnit = (TextView)findViewById(ViewIds.textView_cadUnit);
		m_idEditCadDx = (EditText)findViewById(ViewIds.edit_cadDx);
		m_idTextCadUnit2 = (TextView)findViewById(ViewIds.textView_cadUnit2);
		m_idEditCadDy = (EditText)findViewById(ViewIds.edit_cadDy);
		m_idBtnEdit = (Button)findViewById(ViewIds.btn_edit);
		m_idBtnDel = (Button)findViewById(ViewIds.btn_del);
		
		// Labels are set before the add/edit branch because that branch overwrites the edit
		// button's text in add mode.
		setLabels();
		m_idCancel.setOnClickListener( this );
		m_idOk.setOnClickListener( this );
		m_idSwitchOffset.setCheck( false );
		m_idBtnPickTag.setOnClickListener( this );
		m_idBtnEdit.setOnClickListener(this);
		m_idBtnDel.setOnClickListener(this);

		// Add mode leaves the name empty, so saving is refused until a name is typed, and zeros
		// the numeric fields so they parse.
		if( m_iIdx < 0 )
		{//添加
			UiHelper.setTextIfChanged(m_idBtnEdit, LangUtil.translate("添加"));
			UiHelper.setVisibilityIfChanged(m_idBtnDel, View.GONE);
			UiHelper.setTextIfChanged(m_idEditLat, "0");
			UiHelper.setTextIfChanged(m_idEditLng, "0");
			UiHelper.setTextIfChanged(m_idEditAltitude, "0");
			UiHelper.setTextIfChanged(m_idEditCadDx, "0");
			UiHelper.setTextIfChanged(m_idEditCadDy, "0");
		}
		else if( null != m_ovRelatePt )
		{
			UiHelper.setTextIfChanged(m_idEditName, DataUtils.bytesToString(m_ovRelatePt.strName));
			// Coordinates are shown with seven decimals, e.g. 31.2 appears as "31.2000000".
			UiHelper.setTextIfChanged(m_idEditLat, LangUtil.format("%.7f", m_ovRelatePt.latAldador));
			UiHelper.setTextIfChanged(m_idEditLng, LangUtil.format("%.7f", m_ovRelatePt.lngAldador));
			UiHelper.setTextIfChanged(m_idEditAltitude, LangUtil.format("%s", JNIOMapSrv.GetAltiValueString(m_ovRelatePt.altiAldador)));
			UiHelper.setTextIfChanged(m_idEditCadDx, LangUtil.format("%.7f", m_ovRelatePt.dxCad));
			UiHelper.setTextIfChanged(m_idEditCadDy, LangUtil.format("%.7f", m_ovRelatePt.dyCad));
			
		}
		if(null == m_ovRelatePt)
		{
			m_ovRelatePt = new VcCadCoordAdj( );
		}
		// A non-zero bOffset shows the switch as on; a new point keeps whatever default the
		// constructor gives.
		m_idSwitchOffset.setCheck( 0 == m_ovRelatePt.bOffset ? false : true);
		UiHelper.setVisibilityIfChanged(m_idLayoutBaseHid, View.GONE);
		
	}

	@Override
	protected void onDestroy()
	{
		// selectedIds is a static shared with the selection screen. Clearing it here stops a later
		// screen from reading this screen's selection.
		if( null != MapObjSelActivity.selectedIds )
		{
			MapObjSelActivity.selectedIds = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// UiHelper handles some results first; a non-negative return means the result was used
		// there.
		if( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
		{
			return;
		}
		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if( null == bundle )
		{
			return;
		}
		VcMapSign ovPtSign = null;
		// Only this request code produces a sign. Any other code leaves ovPtSign null and returns
		// below.
		if (21104 == requestCode)
		{// result of picking a map sign
			// Exactly one selected object is required; an empty or multiple selection is ignored.
			if ( null == MapObjSelActivity.selectedIds || MapObjSelActivity.selectedIds.length != 1 )
				return;
			ovPtSign = JNIOMapSrv.GetObjMapSign(MapObjSelActivity.selectedIds[0], true);
		}
		if ( null == ovPtSign )
		{
			return;
		}
		// The sign's name is copied only when the name field is empty, so a name the user typed is
		// kept.
		if ( UiHelper.getEditTextText(m_idEditName).isEmpty() )
			UiHelper.setTextIfChanged(m_idEditName, DataUtils.bytesToString(ovPtSign.strName));
		UiHelper.setTextIfChanged(m_idEditLat, LangUtil.format("%.7f", ovPtSign.mp.lat));
		UiHelper.setTextIfChanged(m_idEditLng, LangUtil.format("%.7f", ovPtSign.mp.lng));
		UiHelper.setTextIfChanged(m_idEditAltitude, LangUtil.format("%.2f", JNIOMapSrv.GetAltiValueFloat(ovPtSign.iAltitude)));
		// The mapping is inverted here: bRealLl == 0 turns the switch on, and any other value
		// turns it off.
		m_idSwitchOffset.setCheck( 0 == ovPtSign.bRealLl );
		// The sign's comment may hold an encoded CAD pair; when it decodes to null, the CAD fields
		// keep their current values.
		double[] dValue = JNIOCommon.DecodeTwoDouble( ovPtSign.pstrComment );
		if( null != dValue )
		{
			UiHelper.setTextIfChanged(m_idEditCadDx, LangUtil.format("%.7f", dValue[0]));
			UiHelper.setTextIfChanged(m_idEditCadDy, LangUtil.format("%.7f", dValue[1]));
		}
	
	}

	@Override
	public void onClick( View v )
	{
		if( v == m_idCancel )
		{
			finish();
		}
		else if( v == m_idBtnPickTag )
		{
			// The picked object's ids come back through MapObjSelActivity.selectedIds and are read
			// in onActivityResult.
			MapObjSelActivity.launch(this, 0);
		}
		else if( v == m_idBtnEdit || v == m_idOk )
		{
			// OK and edit both save with the latitude/longitude range check enabled.
			SaveChanged( true );
		}
		else if( v == m_idBtnDel )
		{
			// A point with non-zero bSysUse cannot be deleted; the alert is shown and the screen
			// stays open.
			if( 0 != m_ovRelatePt.bSysUse )
			{
				oFun.showAlert(this, null, LangUtil.translate("该关联点已用于系统坐标, 不能删除"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt( "nIndex", m_iIdx ); 
			// A null point with the index tells the caller to delete the entry at that index.
			bundle.putSerializable( "ovRelatePt", null );
			UiHelper.finishOkWithExtras(this, bundle);
		}
	}
	
	/**
	 * bNeedLlCheck is false only when the user has already confirmed out-of-range coordinates;
	 * every other check still runs again.
	 */
	void SaveChanged( boolean bNeedLlCheck )
	{
		String strName = UiHelper.getEditTextText(m_idEditName);
		if( strName.isEmpty() )
		{
			oFun.showMessage(this, LangUtil.translate("名称不能为空"));
			return;
		}
		
		String strLat = UiHelper.getEditTextText(m_idEditLat);
		String strLng = UiHelper.getEditTextText(m_idEditLng);
		String strAltitude = UiHelper.getEditTextText(m_idEditAltitude);
		String strCadDx = UiHelper.getEditTextText(m_idEditCadDx);
		String strCadDy = UiHelper.getEditTextText(m_idEditCadDy);
		// Only a blank altitude defaults to 0. A blank latitude, longitude or CAD field fails to
		// parse and shows the invalid-coordinate message.
		if( strAltitude.trim().isEmpty() )
		{
			strAltitude = "0";
		}
		
		try {
			// Fields are assigned in order, so a parse failure partway leaves the earlier fields
			// of m_ovRelatePt already updated, although no result is returned.
			m_ovRelatePt.latAldador = Double.parseDouble( strLat );
			m_ovRelatePt.lngAldador = Double.parseDouble( strLng );
			// The cast truncates toward zero, e.g. "12.9" gives 12 and "-3.7" gives -3.
			m_ovRelatePt.altiAldador = (int)Double.parseDouble( strAltitude );
			m_ovRelatePt.dxCad = Double.parseDouble( strCadDx );
			m_ovRelatePt.dyCad = Double.parseDouble( strCadDy );
		} catch (Exception e) {
			oFun.showMessage(this, LangUtil.translate("请输入有效的坐标"));
			return;
		}
		
		if( bNeedLlCheck )
		{//需要经纬度检查时
			// When the values are out of range, the dialog's confirm runs SaveChanged(false),
			// which skips only this check.
			if ( JNIOCommon.IsLlInRange( m_ovRelatePt.latAldador, m_ovRelatePt.lngAldador ) == false )
			{
				String sMsg = LangUtil.format("%s\n%s",
						LangUtil.translate("输入的经纬度超出范围(经度[-180,180], 纬度[-85, 85])"), 
						LangUtil.translate("确定要继续吗？")
				);
				oFun.showConfirm(this, null, sMsg, (d, w) -> SaveChanged(false));
				return;
			}
		}
		
		boolean bSameName = RelatePointMgrActivity.containsName( DataUtils.utf8Bytes(strName) );
		// In add mode any existing name is rejected. In change mode the name is rejected only if
		// it differs from the point's stored name, e.g. editing "A" and keeping "A" passes, but
		// renaming it to an existing "B" fails.
		if ( bSameName && (m_bChange == false || !(strName.equals( DataUtils.bytesToString(m_ovRelatePt.strName)) ) ))
		{
			oFun.showMessage(this, LangUtil.format("%s[%s]", LangUtil.translate("已存在相同的名称"), strName));
			return;
		}
		
		// The name and offset flag are written only after every check has passed.
		m_ovRelatePt.strName = DataUtils.utf8Bytes(strName);
		m_ovRelatePt.bOffset = m_idSwitchOffset.getChecked() ? 1 : 0;
			
		Bundle bundle = new Bundle();
		bundle.putInt("nIndex", m_iIdx); 
		bundle.putSerializable("ovRelatePt", m_ovRelatePt);
		UiHelper.finishOkWithExtras(this, bundle);
	}
	
	/**
	 * All visible texts go through LangUtil so they follow the app's language; the hints mark
	 * fields the user is expected to fill.
	 */
	void setLabels()
	{
		UiHelper.setTextIfChanged(m_idTitle, LangUtil.translateWithArg("单数","关联点"));
		
		UiHelper.setTextIfChanged(m_idOk, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(m_idLabelPtName, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(m_idPtName, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(m_idLatLabel, LangUtil.translate("经纬度"));
		UiHelper.setTextIfChanged(m_idLatUnit, LangUtil.translate("纬度"));
		UiHelper.setTextIfChanged(m_idLngLabel, LangUtil.translate("经度"));
		UiHelper.setTextIfChanged(m_idLabelAltitude, LangUtil.translate("海拔"));
		UiHelper.setTextIfChanged(m_idTextGCJ, LangUtil.translate("GCJ-02坐标"));
		UiHelper.setTextIfChanged(m_idBtnPickTag, LangUtil.translate("选择标签"));
		UiHelper.setTextIfChanged(m_idTextCadTitle, LangUtil.format("CAD %s", LangUtil.translate("坐标")));
		
		UiHelper.setTextIfChanged(m_idBtnEdit, LangUtil.translate("修改"));
		UiHelper.setTextIfChanged(m_idBtnDel, LangUtil.translate("删除"));
		UiHelper.setHintIfChanged(m_idEditAltitude, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(m_idEditCadDx, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(m_idEditCadDy, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(m_idEditLat, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(m_idEditName, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(m_idEditLng, LangUtil.translate("请输入"));	
	}
}
