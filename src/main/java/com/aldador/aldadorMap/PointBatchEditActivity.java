/*
 * Lets the user view and edit a list of map points as plain text, one point per line, in one of
 * two modes chosen by the launching intent. In the default mode the points come from the static
 * pendingTrackPoints array and native code renders them to text. On confirm, the parsed points are
 * written back to that same static array, and their count is returned in the result bundle. In
 * quick-import mode the user types coordinates, and confirm builds map objects directly through
 * native code using the static quickImportSign, which the design-mark screen can also edit. Every
 * text change reindexes newline positions in lineStarts, and those positions drive the first, last
 * and jump navigation buttons.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class PointBatchEditActivity extends ImmersiveBaseActivity implements View.OnClickListener {

	/**
	 * Request code used only when starting DesignMarkSetActivity from the design-mark button.
	 */
	public static int designMarkRequestCode = 1000001;
	
	/**
	 * Indexed by coordType; index 1 is passed to native code as the plane flag (bPlane, or the
	 * last argument of GetMapTrackPointQuickTxt).
	 */
	String[] coordTypeNames = {
			LangUtil.translate("\u7ecf\u7eac\u5ea6"),
			LangUtil.translate("\u5e73\u9762\u5750\u6807")
		};
	/**
	 * Indexed by objectType; in quick import, index 0, 1 and 2 map to native object types 7, 8 and
	 * 13 in onClick.
	 */
	String[] objectTypeNames = {
			LangUtil.translate("\u6807\u7b7e"),
			LangUtil.translate("\u8f68\u8ff9"),
			LangUtil.translate("\u56fe\u5f62")
	};
	int coordType = 0;
	int objectType = 1;//0标签，1轨迹，2图形
	/**
	 * Read from the intent only in the default mode; otherwise it stays false.
	 */
	boolean realLatLon = false;
	int pointCount = 0;
	/**
	 * Static so the launching screen and this one share the point array: it must be non-empty
	 * before launch in the default mode, and confirm replaces it with the edited points.
	 */
	public static VcMapTrackPoint[] pendingTrackPoints = null;
	/**
	 * Static flag set outside this class; in the default mode it only picks which too-few-points
	 * message is shown.
	 */
	public static boolean graphMode = false;
	boolean quickImport = false;
	/**
	 * Static so DesignMarkSetActivity can receive the same object through its sharedSign field; it
	 * is created in readIntentData for quick import and cleared in onDestroy.
	 */
	static VcMapSign quickImportSign=null;

	TopBarViews titleBar; 
	TrackSetViews bottomBar;
    MyEditText editText;
	TextView lineLabel;
	TextView statusLabel;
	TextView coordTypeLabel;
	LinearLayout quickImportLayout;
	LinearLayout planeLayout;
	LinearLayout coordLayout;
	Button coordTypeButton;
	Button objectTypeButton;
	Button designMarkButton;
	/**
	 * Character offsets of each '\n' in the edit text, rebuilt by updateLineStarts, so size() is
	 * the line count minus one.
	 */
	ArrayList lineStarts = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without valid extras the screen closes before any view is inflated.
		if( !readIntentData() )
		{
			finish();
			return;
		}
		setContentView(LayoutIds.activityPointBatchEdit);
		titleBar = new TopBarViews(this);
        bottomBar = new TrackSetViews(this);
        editText = (MyEditText)findViewById(ViewIds.editQuickText);
        lineLabel = (TextView)findViewById(ViewIds.textLine);
        statusLabel = (TextView)findViewById(ViewIds.textCoordTypeLabel);
        coordTypeLabel = (TextView)findViewById(ViewIds.textObjectTypeLabel);
        coordTypeButton = (Button)findViewById(ViewIds.buttonCoordType);
        objectTypeButton = (Button)findViewById(ViewIds.buttonObjectType);
        designMarkButton = (Button)findViewById(ViewIds.buttonDesignMark);
        applyButtonLabels();
        titleBar.setClickListeners(this, true);
        bottomBar.setClickListener(this);
        bottomBar.layoutShareDevice.setVisibility(quickImport ? View.GONE : View.VISIBLE);
        coordTypeButton.setOnClickListener(this);
        objectTypeButton.setOnClickListener(this);
        designMarkButton.setOnClickListener(this);
        UiHelper.setTextIfChanged(coordTypeButton, coordTypeNames[coordType]);
        UiHelper.setTextIfChanged(objectTypeButton, objectTypeNames[objectType]);
        coordLayout = (LinearLayout)findViewById(ViewIds.layoutCoordType);
        quickImportLayout = (LinearLayout)findViewById(ViewIds.layoutQuickImport);
        planeLayout = (LinearLayout)findViewById(ViewIds.layoutSignStyle);
        
        // The line label shows only while the editor has focus and holds more than one character;
        // getCaretLineNumber may return -1, so the label is clamped to at least 1.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus)
            {
            	if(hasFocus&&UiHelper.getEditTextText(editText).length()>1){
            		int line=getCaretLineNumber(editText);
        			UiHelper.setTextIfChanged(lineLabel, LangUtil.format("%s:%s", LangUtil.translate("\u884c") , Math.max(line, 1)));
            	}else{
            		UiHelper.setTextIfChanged(lineLabel, "");
            	}
            }
        });
        editText.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable arg0) {
				// Rebuilds the newline index after every edit, which also turns ';' separators
				// into line breaks.
				updateLineStarts();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}
			
		});
        // Publishes this instance so other code can reach it, for example to call
        // refreshLineLabel.
        ActivityHolder.pointBatchEditActivity = this;
    	int iFlag = JNIOMapSrv.GetMapCoordShowFlag();
		// The coordinate-type row is hidden only when the native show flag equals 2.
		UiHelper.setVisibilityIfChanged( coordLayout, ( iFlag!=2 ? View.VISIBLE : View.GONE ) );
        // Fills the editor and places the caret before the sign-style row visibility is set from
        // objectType.
        loadQuickText();
        UiHelper.setVisibilityIfChanged(planeLayout,objectType==0?View.VISIBLE:View.GONE);
        UiHelper.setVisibilityIfChanged(quickImportLayout,quickImport?View.VISIBLE:View.GONE);//快速创建才显示
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		quickImportSign=null;
	}

	/**
	 * Returns the 1-based visual line of the caret from the text layout, so wrapped lines count
	 * separately; it returns -1 when there is no selection or the layout has not been built yet.
	 */
	private int getCaretLineNumber(MyEditText editText) {
		Editable editable = editText.getText();
		int cursorPos = Selection.getSelectionStart(editable);
		Layout layout = editText.getLayout();

		if (cursorPos == -1 || layout == null) {

			return -1;

		}
		int line = layout.getLineForOffset(cursorPos);
		return line + 1;
	}
	
	/**
	 * Sends the whole text to native code and replaces the editor contents with the result; blank
	 * input only shows a message, and a null result leaves the text unchanged.
	 */
	private void convertCoordinateText() {
	    String srcText = UiHelper.getEditTextText(editText);
	    if (srcText.trim().isEmpty()) {
	        oFun.showMessage(this, LangUtil.translate("\u8bf7\u8f93\u5165\u5750\u6807"));
	        return;
	    }

	    byte[] inputBytes = DataUtils.utf8Bytes(srcText);
	    byte[] outputBytes = JNIOCommon.SwapMapTrackPointQuickTxtCoord(inputBytes);

	    if(outputBytes != null) {
	    	String srcText1 = DataUtils.bytesToString(outputBytes);
	        UiHelper.setTextIfChanged(editText, srcText1);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A helper result of zero or more means the result was handled, so the extras step is
		// skipped.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		UiHelper.getResultExtras(resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v==titleBar.leftButton){
			finish();
		}
		else if(v==titleBar.rightButton){
			// Quick import parses the text and creates map objects here, without returning any
			// points to the caller.
			if(quickImport){
				String textAll = UiHelper.getEditTextText(editText);
				if (textAll.trim().isEmpty()) {
					oFun.showMessage(this,LangUtil.translate("\u8bf7\u8f93\u5165\u5750\u6807"));
					return;
				}
				// For example, objectType 2 gives sType 13, which sets bGraphMode, while
				// objectType 0 gives 7 and sets neither mode flag.
				int sType=0;
				switch(objectType){
					case 0:sType = 7;break;
					case 1:sType = 8;break;
					case 2:sType = 13;break;
				}
				boolean bGraphMode = sType==13;
				boolean bTrackMode = sType==8;
				final VcPointQuickInfo info=new VcPointQuickInfo();
				// The parse may overwrite this field; any nonzero value left afterwards is passed
				// as true to MakeObjFromMapTrackPoint.
				info.iGetRealLl=-1;//-1表示还原默认
				info.bPlane = coordType == 1;
				JNIOCommon.AnalyseMapTrackPointQuickTxt(info, DataUtils.utf8Bytes(textAll),quickImport);
				final VcPointQuickInfo quickInfo=info;
				// The do/while(false) lets the invalid-line branch break out after showing its
				// confirm dialog, so the no-error path below runs only when no bad lines were
				// reported.
				do {
					
					if( quickInfo.nErrLine != 0 )
					{
						String sMsg="";
						// Lists at most 10 bad line numbers separated by ", "; with 12 bad lines,
						// the first ten are shown followed by ", ...".
						for(int i=0;i<quickInfo.nErrLine&&i<10;i++){
							sMsg+=LangUtil.format("%s%d",sMsg.isEmpty()?"":", ",quickInfo.piErrLine[i]);
						}
						if(quickInfo.nErrLine>10){
							sMsg+=LangUtil.format("%s...",sMsg.isEmpty()?"":", ");
						}
						sMsg=LangUtil.translate("\u5728\u4ee5\u4e0b\u884c\u68c0\u6d4b\u5230\u4e86\u65e0\u6548\u6570\u636e")+LangUtil.format("\r\n%s\r\n", sMsg);
						
						sMsg+=LangUtil.translate("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f");
						// The anonymous listener needs effectively final copies of these locals.
						final boolean bTrackModeTemp=bTrackMode;
						final boolean bGraphModeTemp = bGraphMode;
						final int sTypeTemp = sType;
						DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String msg=null;
								// Point-count checks repeat here because the user may confirm
								// despite invalid lines: zero points always fails, and one point
								// fails only in graph or track mode, so a single point still
								// passes for objectType 0.
								if(quickInfo.nMtp==0){
									msg=LangUtil.translate("\u8bf7\u81f3\u5c11\u8f93\u5165\u4e00\u4e2a\u6709\u6548\u70b9");
								}else if(quickInfo.nMtp==1){
									if(bGraphModeTemp){
										msg=LangUtil.translate("\u56fe\u5f62\u81f3\u5c11\u9700\u89812\u4e2a\u70b9");
									}else if(bTrackModeTemp){
										msg=LangUtil.translate("\u8f68\u8ff9\u81f3\u5c11\u9700\u89812\u4e2a\u70b9");
									}
								}
								if(msg!=null){
									oFun.showMessage(PointBatchEditActivity.this,msg);
									return;
								}
								int iNum=JNIOMapSrv.MakeObjFromMapTrackPoint(quickInfo.pMtp, quickInfo.iGetRealLl!=0, sTypeTemp, quickImportSign);
								String sResult=LangUtil.fillPlaceholders(LangUtil
										.translateWithLong("\u5bfc\u5165%1\u4e2a\u5bf9\u8c61", iNum), iNum);
								oFun.showInfoDialog(PointBatchEditActivity.this, null, sResult, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Closes with RESULT_OK and no extras once the user
										// dismisses the import summary.
										UiHelper.finishOkWithExtras(PointBatchEditActivity.this, null);
									}
								});
							}
						};
						
						oFun.showConfirmDialog( this, LangUtil.translate("\u6e29\u99a8\u63d0\u793a"), sMsg,listen,LangUtil.translate("\u786e\u5b9a") );
						break;
					}
					String msg=null;
					if(quickInfo.nMtp==0){
						msg=LangUtil.translate("\u8bf7\u81f3\u5c11\u8f93\u5165\u4e00\u4e2a\u6709\u6548\u70b9");
					}else if(quickInfo.nMtp==1){
						if(bGraphMode){
							msg=LangUtil.translate("\u56fe\u5f62\u81f3\u5c11\u9700\u89812\u4e2a\u70b9");
						}else if(bTrackMode){
							msg=LangUtil.translate("\u8f68\u8ff9\u81f3\u5c11\u9700\u89812\u4e2a\u70b9");
						}
					}
					if(msg!=null){
						oFun.showMessage(this,msg);
						return;
					}
					
					int iNum = JNIOMapSrv.MakeObjFromMapTrackPoint(quickInfo.pMtp, quickInfo.iGetRealLl != 0, sType, quickImportSign);
					String sMsg=LangUtil.fillPlaceholders(
							LangUtil.translateWithLong("\u5bfc\u5165%1\u4e2a\u5bf9\u8c61", iNum), iNum);
					oFun.showInfoDialog(this, null, sMsg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UiHelper.finishOkWithExtras(PointBatchEditActivity.this, null);
						}
					});
					
				}while(false);
			}else{
				// The default mode reparses the edited text and hands the points back through the
				// static array instead of creating objects.
				String textAll = UiHelper.getEditTextText(editText);
				final VcPointQuickInfo info=new VcPointQuickInfo();
				info.iGetRealLl=realLatLon?1:0;
				info.bPlane = coordType == 1;
				JNIOCommon.AnalyseMapTrackPointQuickTxt(info, DataUtils.utf8Bytes(textAll), quickImport);
				final VcPointQuickInfo quickInfo=info;
				do {
					if( quickInfo.nErrLine != 0 )
					{
						String sMsg="";
						for(int i=0;i<quickInfo.nErrLine&&i<10;i++){
							sMsg+=LangUtil.format("%s%d",sMsg.isEmpty()?"":", ",quickInfo.piErrLine[i]);
						}
						if(quickInfo.nErrLine>10){
							sMsg+=LangUtil.format("%s...",sMsg.isEmpty()?"":", ");
						}
						sMsg=LangUtil.translate("\u5728\u4ee5\u4e0b\u884c\u68c0\u6d4b\u5230\u4e86\u65e0\u6548\u6570\u636e")+LangUtil.format("\r\n%s\r\n", sMsg);
						
						sMsg+=LangUtil.translate("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f");
						DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(graphMode){
									// Both modes need at least 2 points; only the message differs.
									if(quickInfo.nMtp<=1){
										oFun.showMessage(PointBatchEditActivity.this,LangUtil.translate("\u56fe\u5f62\u81f3\u5c11\u9700\u89812\u4e2a\u70b9"));
										return;
									}
								}
								else{
									if(quickInfo.nMtp<=1){
										oFun.showMessage(PointBatchEditActivity.this,LangUtil.translate("\u8f68\u8ff9\u81f3\u5c11\u9700\u89812\u4e2a\u70b9"));	
										return;
									}
								}
								
								// The array is returned through the static field, and the bundle
								// carries only the count.
								pendingTrackPoints = quickInfo.pMtp;
								pointCount = quickInfo.nMtp;
								
								Bundle bundle = new Bundle();
								bundle.putSerializable("iNmtp", pointCount);
								UiHelper.finishOkWithExtras(PointBatchEditActivity.this, bundle);
							}
						};
						
						oFun.showConfirmDialog( this, LangUtil.translate("\u6e29\u99a8\u63d0\u793a"), sMsg,listen,LangUtil.translate("\u786e\u5b9a") );
						break;
					}
					if(graphMode){
						if(quickInfo.nMtp<=1){
							oFun.showMessage(this,LangUtil.translate("\u56fe\u5f62\u81f3\u5c11\u9700\u89812\u4e2a\u70b9"));
							return;
						}
					}
					else{
						if(quickInfo.nMtp<=1){
							oFun.showMessage(this,LangUtil.translate("\u8f68\u8ff9\u81f3\u5c11\u9700\u89812\u4e2a\u70b9"));	
							return;
						}
					}
					
					pendingTrackPoints = quickInfo.pMtp;
					pointCount = quickInfo.nMtp;
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("iNmtp", pointCount);
					UiHelper.finishOkWithExtras(PointBatchEditActivity.this, bundle);
				}while(false);
			}
		}else if(v==bottomBar.buttonBack){
			editText.requestFocus();
			if(lineStarts!=null&&!lineStarts.isEmpty()){
				editText.setSelection((Integer)lineStarts.get(0));
			}
			UiHelper.setTextIfChanged(lineLabel,LangUtil.translate("\u884c") + ":1");
		}
		else if(v==bottomBar.buttonOk){
			if(lineStarts!=null&&!lineStarts.isEmpty()){
				editText.requestFocus();
				int iLast = editText.getText().length();
				editText.setSelection(iLast);
				UiHelper.setTextIfChanged(lineLabel,LangUtil.translate("\u884c") + ":" + (lineStarts.size() + 1));
			}
		}
		else if(v==bottomBar.buttonShareA){//跳转
			if(lineStarts!=null&&!lineStarts.isEmpty()){
				InputDialogHelper.showSimpleInputDialog(this, input -> {
							// The typed number is made 0-based and used as an index into
							// lineStarts. For example, "3" gives index 2: with fewer than 3
							// newlines the caret goes to the end of the text, and otherwise it
							// goes to the third '\n'. Input of 1 or less uses the first '\n'.
							int goTo = JNIOCommon.atoi(input);
							goTo -= 1;
							int start = 0;
							if(goTo >= lineStarts.size()) {
								start = editText.getText().length();
							} else {
								if(goTo <= 0) {
									start = (Integer) lineStarts.get(0);
								} else {
									start = (Integer) lineStarts.get(goTo);
								}
							}
							editText.requestFocus();
							editText.setSelection(start);
					}, 
					LangUtil.translate("\u8df3\u8f6c"),
	                LangUtil.format("%s:", LangUtil.translate("\u8bf7\u8f93\u5165")),
	                null,
	                null,
	                null,
						1
				);			
			}
		}
		else if(v==bottomBar.buttonShareB){//默认
			// In quick import this only reindexes lines and moves the caret; in the default mode
			// it regenerates the text from the pending points and discards any edits.
			loadQuickText();
		}else if(v==bottomBar.buttonShareC){//坐标对调
			convertCoordinateText();
		}else if(v==coordTypeButton){
			  DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which)
	    			{
	    				// Changing the coordinate type reruns loadQuickText, so in the default
	    				// mode the text is regenerated in the new coordinate form.
	    				coordType = which;
	    				UiHelper.setTextIfChanged(coordTypeButton, coordTypeNames[which]);
						loadQuickText();	
	    				dialog.dismiss();
	    			}
	    		};
	    		oFun.showSingleChoiceDialog(this, coordTypeNames,
						LangUtil.translate("\u5750\u6807\u7c7b\u578b"), Gravity.CENTER,coordType,
						listen, null);
		}else if(v==objectTypeButton){
			 DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						objectType = which;
						UiHelper.setTextIfChanged(objectTypeButton, objectTypeNames[which]);
						// The sign-style row is shown only for objectType 0, matching the check in
						// onCreate.
						UiHelper.setVisibilityIfChanged(planeLayout, objectType==0?View.VISIBLE:View.GONE);
						loadQuickText();
						dialog.dismiss();
					}
				};
				
			oFun.showSingleChoiceDialog(this, objectTypeNames,
					LangUtil.translate("\u5bf9\u8c61\u7c7b\u578b"), Gravity.CENTER, objectType,
					listen, null);
		}else if(v==designMarkButton){
			Bundle bundle = new Bundle();
			// Shares the quick-import sign object with the design-mark screen before launching it.
			DesignMarkSetActivity.sharedSign=quickImportSign;
			bundle.putBoolean("bQuickImportPoint", true);
			bundle.putInt("iTagData", 1);
			UiHelper.startActivityForResultWithExtras(this, DesignMarkSetActivity.class, designMarkRequestCode, bundle);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	boolean readIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing extras bundle makes onCreate finish immediately.
		if(null == bundle){
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		quickImport = bundle.getBoolean("bQuickImportPoint",false);
		if(!quickImport){
			realLatLon = bundle.getBoolean("bRealLl");
			pointCount = bundle.getInt("iNmtp"); 
			// The default mode cannot run without points preset in the static array by the caller.
			if(pendingTrackPoints==null||pendingTrackPoints.length==0)
			{
				AppLog.logDetail(this, "InitBundleData data error");
				return false;
			}
		}else{
			// Quick import starts from a sign created by native code, with a fresh extension-info
			// object attached.
			quickImportSign=JNIOmShare.InitMapSign();
			quickImportSign.ei=new VcMapSignExtInfo();
		}
		return true;
	}
	
	void applyButtonLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate(quickImport ? "\u5feb\u901f\u5bfc\u5165\u5750\u6807"
				: "\u5750\u6807\u5feb\u901f\u7f16\u8f91"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("\u786e\u5b9a"));
        UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("\u7b2c\u4e00\u6761"));
        UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("\u6700\u540e\u4e00\u6761"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("\u8df3\u8f6c"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("\u9ed8\u8ba4"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("\u5750\u6807\u5bf9\u8c03"));
        UiHelper.setTextIfChanged(statusLabel, LangUtil.translate("\u5750\u6807\u7c7b\u578b"));
        UiHelper.setTextIfChanged(coordTypeLabel, LangUtil.translate("\u5bf9\u8c61\u7c7b\u578b"));
        UiHelper.setHintIfChanged(editText, LangUtil.translate("\u8bf7\u8f93\u5165"));
	}

	public void updateLineStarts() {
		// Cleared before scanning so no offsets survive from the previous text.
		lineStarts.clear();
    	String text = UiHelper.getEditTextText(editText);
		// Any ';' becomes "\r\n" and the editor text is replaced, so no ';' remains for a later
		// call. For example, "1,2;3,4" becomes "1,2\r\n3,4", and the scan below then records only
		// offset 4.
		if (text.contains(";")) {
		    text = text.replace(";", "\r\n");
		    UiHelper.setTextIfChanged(editText, text);
		    lineStarts.clear();
		}
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
            	lineStarts.add(i);
            }
        }
        // The first, last and jump buttons are enabled only when the text has at least one
        // newline.
        bottomBar.buttonBack.setEnabled(lineStarts !=null && !lineStarts.isEmpty() );
        bottomBar.buttonOk.setEnabled(lineStarts !=null && !lineStarts.isEmpty() );
        bottomBar.buttonShareA.setEnabled(lineStarts !=null && !lineStarts.isEmpty() );
	}
	
	public void loadQuickText() {
		String textAll="";
		if(!quickImport){
			// Clears the editor before setting the regenerated text built from pendingTrackPoints,
			// pointCount, realLatLon and the plane flag.
			UiHelper.setTextIfChanged(editText, "");
			textAll = DataUtils.bytesToString(JNIOCommon.GetMapTrackPointQuickTxt(realLatLon, 
					pendingTrackPoints, pointCount, coordType == 1));
			UiHelper.setTextIfChanged(editText, textAll);
		}
    	// Runs in both modes, so quick-import text keeps an up-to-date newline index without being
    	// regenerated.
    	updateLineStarts();
    	editText.requestFocus();
		if(lineStarts!=null&&!lineStarts.isEmpty()){
			editText.setSelection((Integer)lineStarts.get(0));
		}
	}
	public void refreshLineLabel(){
		if(editText!=null&&lineLabel!=null){
			int line=getCaretLineNumber(editText);
			UiHelper.setTextIfChanged(lineLabel, LangUtil.format("%s:%s", LangUtil.translate("\u884c") , Math.max(line, 1)));
		}
	}

}
