/*
 * Lets the user create or edit a coordinate system by typing WKT or Proj text, with optional
 * seven/four parameters that are accepted only for plane systems. onCreate reads the system, node
 * and create flag from the intent extras, then fills the editor with text chosen by the node's
 * type. Each mode keeps its own draft in wktText or projText, and switchSrcType and validateCrs
 * copy the editor into the active one. Saving validates through the native library, checks the
 * name, skips unchanged edits, then calls SetUserCrs and returns a result bundle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import com.aldador.aldadorLib.Lang;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorMap.eProjCrsType;
import com.aldador.aldadorMap.eProjSrcType;

public class PrjNewCoordActivity extends BaseActivity
	implements View.OnClickListener, SlipButton.OnSlipChangedListener
{

	/**
	 * Used when starting PrjSetParamActivity; onActivityResult matches the literal 10001, so both
	 * values must change together.
	 */
	final int		requestCode = 10001;

	TitleBar		titleBar;
	
	MyEditText	srcEdit;
	EditText	nameEdit;
	
	TextView	infoLabel;
	TextView	modeLabel;
	TextView	nameLabel;
	TextView	paramLabel;
	
	LinearLayout	fourParamLayout;
	LinearLayout	sevenParamLayout;
	
	Button		createModeButton;
	Button		paramButton;
	Button		verifyButton;
	Button		saveButton;
	
	SlipButton	sevenParamSwitch;
	
	/**
	 * Order matters: index 0 is WKT and index 1 is Proj, matching wktMode and projMode, so srcType
	 * indexes this array and is the dialog choice id.
	 */
	String		createModes[] =
	{
			Lang.get("WKT文本"),
			Lang.get("Proj字符串"),
	};
	
	boolean		createPrj = false;
	/**
	 * Set only by a successful validateCrs from the native out value; the initial -1 is below
	 * every enum ordinal, so it never equals eCrsPlane.
	 */
	int			crsType = -1;
	int			wktMode = 0;
	int			projMode = 1;
	String		crsName = "";
	String		wktText = "";
	/**
	 * wktRef and projRef keep the text as loaded in onCreate, and the edit path compares the saved
	 * text against them to detect changes.
	 */
	String		wktRef = "";
	String		projText = "";
	String		projRef = "";
	/**
	 * Also passed as the mode argument to CreateProjSys.
	 */
	int			srcType = 0;		// wktMode / projMode
	VcCrsNode	crsNode;
	VcSysCrs	sysCrs;
	
	@Override
	public void onSlipChanged(View view, boolean bUse) 
	{
		String[] err = new String[1];
		// Validates first so crsType reflects the current editor text; on failure crsType keeps
		// its previous value.
		validateCrs( err );

		if( crsType != eProjCrsType.eCrsPlane.ordinal() )
		{
			oFun.showMessage(this, null, Lang.get("平面坐标系才支持设置七/四参数！"));
			sevenParamSwitch.setCheck(false);
			return;
		}
		
		sysCrs.param.bUse = bUse;
		
		int vis = bUse ? View.VISIBLE : View.GONE;
		
		UiHelper.setVisibility( sevenParamLayout,  vis);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if( UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0 )
			return;

		Bundle extras = UiHelper.getResultExtras(resultCode, intent);
		if( extras == null )
			return;
		
		switch( requestCode )
		{
		case 10001:
		{
			// Replaces the whole parameter object with the one PrjSetParamActivity returns under
			// the key it was sent with.
			sysCrs.param = (VcCrsSevenParam)extras.getSerializable("oCrsSevenParam");
	
		}

		}
	}

	
	@Override
	public void onClick(View v) 
	{
		if( v == titleBar.leftButton )
		{
			finish();
		}
		else if (
				v == saveButton || v == titleBar.rightButton )
		{
			// The name is read before validation, so it is also current when validation fails.
			crsName = UiHelper.getText(nameEdit);
			
			String err[] = new String[1];
			// Besides checking, validateCrs copies the editor into wktText or projText, so strProj
			// below holds what is on screen.
			if( !validateCrs( err ) )
			{
				oFun.showMessage(this, null, Lang.get("坐标系验证不通过！"));
				return;
			}
			
			if( sevenParamSwitch.isChecked()
					&& crsType != eProjCrsType.eCrsPlane.ordinal() )
			{
				oFun.showMessage(this, null, Lang.get("平面坐标系才支持设置七/四参数！"));
				sevenParamSwitch.setCheck(false);
				return;
			}

			if( crsName.isEmpty() )
			{
				oFun.showMessage(this, null, Lang.get("坐标系名称不能为空！"));
				return;
			}
			
			// For example, srcType 1 (Proj mode) gives eProjSrcType.eProj.ordinal().
			int iSrcType = (srcType == wktMode ) ?  eProjSrcType.eWkt.ordinal() : eProjSrcType.eProj.ordinal();

			byte[] nameBuf = DataUtils.stringToBytes(crsName);
			
			// The limit applies to the byte length from DataUtils.stringToBytes, not to the
			// character count.
			if( nameBuf.length > 99 )
			{
				oFun.showMessage(this, null, Lang.get("坐标系名称长度过长！"));
				return;
			}
			
			String strProj = iSrcType == eProjSrcType.eWkt.ordinal() ? wktText : projText;
			String strRef = iSrcType == eProjSrcType.eWkt.ordinal() ? wktRef : projRef;

			sysCrs.iType = iSrcType;
			sysCrs.strProj = strProj;
			sysCrs.strName = crsName;
			sysCrs.param.bUse = sevenParamSwitch.isChecked();
			
			// 只有编辑的时候才需要判断几个参数是否完全一样
			if( !createPrj )
			{
				// When editing, the screen closes without a native call if type, name, text
				// against its loaded reference, the use flag and both parameter arrays all match
				// the node.
				boolean bNameChanged = !crsName.equals(crsNode.name);
				boolean bPrjChanged = !strProj.equals(strRef);
	
				if( iSrcType == crsNode.iProjType
						&& !bNameChanged
						&& !bPrjChanged
						&& sysCrs.param.bUse == crsNode.sevenParam.bUse
						&& Arrays.equals(sysCrs.param.dSevenParam, crsNode.sevenParam.dSevenParam)
						&& Arrays.equals(sysCrs.param.dFourParam, crsNode.sevenParam.dFourParam) )
				{
					// 什么参数都没改变
					finish();
					return;
				}
				sysCrs.strWkid = crsNode == null ? "" : crsNode.wkid;
			}

			// A null or empty error string means success; only then are the name, system and
			// create flag returned to the caller.
			byte[] bufErr =  JNIOMapLib.SetUserCrs( nameBuf, DataUtils.stringToBytes(strProj), sysCrs, crsNode, iSrcType );
			Bundle bl;
			String errMsg = DataUtils.bytesToString(bufErr);
			if( errMsg != null && !errMsg.isEmpty() )
			{
				oFun.showMessage(this, null, errMsg );
			}
			else
			{
				bl = new Bundle();
				bl.putString("mProjSysName", crsName);
				bl.putSerializable("oSysCrs", sysCrs);
				bl.putBoolean("bCreatePrj", createPrj);
				UiHelper.finishWithResult(this, bl);						
			}
		}
		else if( v == createModeButton )
		{
			DialogInterface.OnClickListener ls = new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					// id is the chosen index into createModes, so it is also the new mode value.
					UiHelper.setText(createModeButton, createModes[id]);
					switchSrcType( id );
					dialog.dismiss();
				}
				
			};
			// The current srcType is preselected in the dialog.
			oFun.showSingleChoice(this, createModes, Lang.get("创建方式"), Gravity.CENTER, srcType, ls, null);
		}
		else if( v == paramButton )
		{
			Bundle bl = new Bundle();
			bl.putSerializable("oCrsSevenParam", sysCrs.param);
			UiHelper.startForResult(this, PrjSetParamActivity.class, requestCode, bl );
		}
		else if( v == verifyButton )
		{
			String[] err = new String[1];
			boolean ret = validateCrs(err);
			String msg;
			
			if( ret )
			{
				msg = Lang.get("验证成功!");
			}
			else
			{
				msg = Lang.get("验证不通过!");
				// err[0] is set only when validation fails, so this reads it only on the failure
				// path.
				if( !err[0].isEmpty() )
				{
					msg+="\r\n"+err[0];
				}
			}
			oFun.showMessage(this, null, msg);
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
		// Without extras the activity closes before any layout is set.
		if (!readBundleData()) {finish();return;}
		setContentView(LayoutId.prj_new_coord);
		
		titleBar = new TitleBar( this );

		srcEdit = (MyEditText)findViewById(ResId.edit_prj_src);
		nameEdit = (EditText)findViewById(ResId.edit_prj_name);

		infoLabel = (TextView)findViewById(ResId.text_prj_info);
		modeLabel = (TextView)findViewById(ResId.text_create_mode);
		nameLabel = (TextView)findViewById(ResId.text_prj_name);
		paramLabel = (TextView)findViewById(ResId.text_seven_param);
		
		createModeButton = (Button)findViewById(ResId.btn_create_mode);
		paramButton = (Button)findViewById(ResId.btn_set_param);
		verifyButton = (Button)findViewById(ResId.btn_verify);
		saveButton = (Button)findViewById(ResId.btn_save);
		
		sevenParamSwitch = (SlipButton)findViewById(ResId.slip_seven_param);
		
		fourParamLayout = (LinearLayout)findViewById(ResId.layout_coord_four_param);
		sevenParamLayout = (LinearLayout)findViewById(ResId.layout_coord_seven_param);

		setLabels();
		titleBar.setListener(this, true);
		createModeButton.setOnClickListener(this);
		paramButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		sevenParamSwitch.setOnSlipChangedListener(this);
		
		// Shows the default mode label; it is set again after srcType is resolved below.
		UiHelper.setText( createModeButton, createModes[srcType] );
		
		if( crsNode != null )
		{
			crsName = crsNode.name;
			// The use flag is copied, but the arrays are shared by reference with crsNode, not
			// copied.
			sysCrs.param = new VcCrsSevenParam();
			sysCrs.param.bUse = crsNode.sevenParam.bUse;
			sysCrs.param.dSevenParam = crsNode.sevenParam.dSevenParam;
			// A zero at index 3 is written as 1.0 into the node's own array, so the unchanged
			// check at save compares against the adjusted value.
			if( crsNode.sevenParam.dFourParam[3] == 0.0 )
			{
				crsNode.sevenParam.dFourParam[3] = 1.0;
			}
			sysCrs.param.dFourParam = crsNode.sevenParam.dFourParam;
			UiHelper.setText( nameEdit, crsNode.name );
			sevenParamSwitch.setCheck( crsNode.sevenParam.bUse );
			if( crsNode.sevenParam.bUse )
			{
				UiHelper.setVisibility( sevenParamLayout, View.VISIBLE );
			}
		}
		
		if( createPrj )
		{
			// 如果是根据EPSG创建，则填入WKT格式内容
			if( crsNode != null )
			{
				// An EPSG node is exported to WKT from its wkid; creation always starts in WKT
				// mode.
				if( crsNode.iProjType == eProjSrcType.eEpsg.ordinal() )
				{
					byte[] bufWkt = JNIOMapLib.ExportWKTFromStr( DataUtils.stringToBytes(crsNode.wkid), crsNode.iProjType);
					wktText = normalizeNewlines( DataUtils.bytesToString(bufWkt) );
					wktRef = wktText;
				}
			}
			
			srcType = wktMode;
		}
		else
		{
			// 按传入坐标系的类型填入文本及对应的ref变量
			if( crsNode != null ) 
			{
				// For EPSG, crsNode.proj is exported to WKT. Each branch sets the reference equal
				// to the loaded text, so the unchanged check passes until the user edits it.
				if( sysCrs.iType == eProjSrcType.eEpsg.ordinal() )
				{
					byte[] bufWkt = JNIOMapLib.ExportWKTFromStr( DataUtils.stringToBytes(crsNode.proj), sysCrs.iType);
					wktText = normalizeNewlines( DataUtils.bytesToString(bufWkt) );
					wktRef = wktText;
					srcType = wktMode;
				}
				else if( sysCrs.iType == eProjSrcType.eWkt.ordinal() )
				{
					wktText = normalizeNewlines( crsNode.proj );
					wktRef	= wktText;
					srcType = wktMode;
				}
				else if( sysCrs.iType == eProjSrcType.eProj.ordinal() )
				{
					projText = normalizeNewlines( crsNode.proj );
					projRef	= projText;
					srcType = projMode;
				}
			}
		}
		UiHelper.setText( srcEdit, srcType == wktMode ? wktText : projText );
		UiHelper.setText( createModeButton, createModes[srcType] );
		// Reads the editor back into the same mode's field and writes it again, leaving the text
		// unchanged.
		switchSrcType( srcType );
	}

	void setLabels()
	{
		UiHelper.setText( titleBar.titleText, Lang.get(createPrj ? "新建坐标系" : "编辑坐标系") ); 
		UiHelper.setText( titleBar.rightButton, Lang.get("保存") ); 
		UiHelper.setText( saveButton, Lang.get("保存"));
		UiHelper.setText( modeLabel, Lang.get("创建方式"));
		UiHelper.setText( nameLabel, Lang.get("名称"));
		UiHelper.setText( paramLabel, Lang.get("七参数/四参数"));
		UiHelper.setHint( srcEdit, Lang.get("请输入"));
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	};
	
	boolean readBundleData()
	{
		Bundle extras = this.getIntent().getExtras();
		if( extras == null ) 
		{
			AppLog.log(this, "InitBundleData bundle == null");
			return false;
		}

		sysCrs = (VcSysCrs)extras.getSerializable("oSysCrs");
		crsNode = (VcCrsNode)extras.getSerializable("oCrsNode");
		createPrj = extras.getBoolean("bCreatePrj");
		
		return true;
	}
		
	/**
	 * Stores the editor text for the active mode and hands it to the native CreateProjSys. A null
	 * result means valid, and out[0] then becomes crsType; otherwise the returned bytes become
	 * err[0].
	 */
	boolean validateCrs( String[] err )
	{
		String txt = UiHelper.getText(srcEdit);
		
		if( srcType == wktMode )
		{
			wktText = txt;
		}
		else if( srcType == projMode )
		{
			projText = txt;
		}
		
		// 返回null表示验证通过，out[0]为坐标系类型
		int[] out = new int[1];
		byte[] buf = JNIOMapLib.CreateProjSys(srcType, DataUtils.stringToBytes(txt), out );
		boolean ret = buf == null;
		
		if( !ret )
		{
			err[0] = DataUtils.bytesToString(buf);
		}
		else
		{
			crsType = out[0];
		}
		
		return ret;
	}
	
	/**
	 * Turns every line break into \r\n: a \n becomes \r\n, and a \r followed by \r or \n is
	 * dropped. For example, "a\r\r\nb" becomes "a\r\nb", while "a\rb" keeps its lone \r.
	 */
	String normalizeNewlines( String text ) 
	{
	    StringBuilder result = new StringBuilder();
	    int len = text.length();
	    for( int i = 0; i < len; i++ ) {
	        char ch = text.charAt(i);
	        if (ch == '\n') {
	            // \n 统一替换为 \r\n
	            result.append("\r\n");
	        } else if (ch == '\r') {
	            if( i < len - 1 && ( text.charAt(i+1) == '\r' || text.charAt(i+1) == '\n' ) )
	            {
	                // 后面紧跟 \r 或 \n 的 \r 跳过，让 \n 在下一个循环处理
	                continue;
	            }
	            result.append(ch);
	        } else {
	            result.append(ch);
	        }
	    }
	    return result.toString();
	}

	public void switchSrcType(int newType) {
	    // The editor text is saved into the old mode's field before srcType changes, so each mode
	    // keeps its own draft when the user switches.
	    String currentText = UiHelper.getText(srcEdit);

	    if (srcType == wktMode) {
	        wktText = currentText;
	    } else if (srcType == projMode) {
	        projText = currentText;
	    }

	    srcType = newType;
	    UiHelper.setText(srcEdit, (srcType == wktMode) ? wktText : projText);
	}

}
