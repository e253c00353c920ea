package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.StringCallback;
import com.aldador.aldadorLib.Timer2;

import java.io.File;

/**
 * Main map screen. It decides which tool panels are visible, handles deletion of the selected
 * ("hot") map object, and opens map links and shared files passed in from outside.
 */
public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener
{
	public static String geocodeName = "";
	public static double compassOffset = 0;
	public static boolean is3DActive = false;
	public static boolean is3DFullActive = false;
	public static int attachmentIndex=0;
	public static int compObjId = 0;
	static long lastActionTime = 0L;
	public static boolean pendingRestart = false;
	TextView titleText;
	TextView subtitleText;
	TextView scaleText;
	LinearLayout scaleLayout;
	Button menuButton;
	private float touchStartX;
	TextView statusText;
    private float lastRotation;
	final int requestCodeMain;
	final int requestCodeSub;
	int touchMode;
	public boolean isPaused;
	public final int minZoomLevel;
	public final int maxZoomLevel;
	String basePath;
	String cachePath;
	String tmpPath;
	public final int defaultZoomLevel;
	public boolean isFirstResume;
	boolean externalPending;
	ImageView batteryIcon;
	ImageView locateImage;
	ImageView compassImage;
	ImageView zoomInImage;
	ImageView zoomOutImage;
	ImageView layerImage;
	ImageView toolImage;
	ImageView rulerImage;
	LinearLayout topActionLayout;
	LinearLayout filterLayout;
	LinearLayout historyLayout;
	LinearLayout busLayout;
	LinearLayout downloadLayout;
	LinearLayout bottomSheetLayout;
	LinearLayout bottomToolLayout;
	LinearLayout flightAssistantLayout;
	StrokeTextView coordText;
	ImageView centerCrossImage;
	LinearLayout infoLayout;
	TextView infoText;
	ImageView recordImage;
	GeHisToolView geHisToolView;
	ImageView gpsStateImage;
	public int screenOrientation;
	public SvSearchRoute routeSearch;
	public BusSearchHelper busSearchHelper;
	public MapStateController mapStateController;
	public BottomBarHelper bottomBarHelper;
	public CameraController cameraController;
	public TelescopeControl telescopeControl;
	public AudioRecorder audioRecorder;
	int pendingRequestCode;
	Timer2 timer;
	ProgressDialog progressDialog;
	
	/**
	 * Deletes the current hot object, or one point of it, after the user confirms. If point
	 * editing is locked or deletion is off, it only shows the hint that the centre button can be
	 * dragged.
	 */
	void deleteSelectedObject() {
	    DialogInterface.OnClickListener clickListener =
	            (dialog, which) -> {
					deleteHotObject();
					resetIdObjState();
				};
	    String message;
	    int nObjIdTmp = JNIOMapSrv.GetIdObjShift();
	    int nPointIndex = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();
	    // A nonzero shifted object id means a whole object is selected. Zero means a single point
	    // is selected.
	    if (nObjIdTmp != 0)
	        message = LangUtil.translate("确定要删除此对象吗？");
	    else
	        message = LangUtil.translate("确定要删除该点吗？");

	    message += LangUtil.format("\n%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动"));
	    
	    // Only the shape, track and route via-point branches return early. Every other object type
	    // falls through to the plain confirm dialog below.
	    if(!AppSettings.pointEditLocked && (AppSettings.pointDeleteEnabled))
	    {
	        int nObjShift = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
	        int t = JNIODef.GET_HOTID_OBJECT_TYPE();
	        int it = JNIODef.GET_HOTID_OBJECT_INTERNAL_TYPE();
	        if (t == JNIODef.HOTID_SHAPE_OBJECT()) //多边形对象
			{
	            // If the shape cannot be fetched, the method returns without showing anything.
	            VcMapShape vcMapShape = JNIOMapSrv.GetObjMapShape(nObjShift, true, null, false);
	            if(vcMapShape != null){
		            // A shape with 3 or fewer points gets only the drag hint as a toast, and no
		            // point is removed.
		            if(vcMapShape.nMtp <= 3)
					{
		                message = LangUtil.format("%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动"));
			        	oFun.showToast(this, message);
			            return;
		       		}
	            }
				else
				{
	            	return;
	            }
	        }
			else if (t == JNIODef.HOTID_TRACK_OBJECT())
			{
        		DialogInterface.OnClickListener trackDialogListener;
        		boolean bSplitEnable = false;

	            // Selecting the arc control of a track point deletes its bulge, not the point, so
	            // it gets its own message and is never offered a split.
	            if (it == JNIODef.HOTID_ITYPE_TRACK_ARC_CTRL()) //轨迹点弧度
				{
                    message = LangUtil.translate("确认要删除该轨迹点凸度吗？");
                    message += LangUtil.format("\n%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动调整凸度"));
                }
	            else
	            {
	            	// Splitting is offered only when the track can split at this point, is not in
	            	// the comp favourite tree, and is not a temporary object.
	            	if(JNIOMapSrv.IsObjMapTrackCanSplit(nObjShift, nPointIndex, true) &&
	            		!JNIOMapSrv.IsObjItemFromCompFavoriteTree(nObjShift, true) && !JNIODef.IS_TMP_OBJID(nObjShift))
	            		bSplitEnable = true;
	            }

	            if(bSplitEnable)
	            {
	            	trackDialogListener = (dialog, id) -> {
						// The hot object index is read again when the button is pressed, not taken
						// from the value read above. A result of 0 or less counts as failure.
						int r = JNIOMapSrv.SplitObjMapTrackPoint(JNIODef.GET_HOTID_OBJECT_INDEX_NEW(), nPointIndex, true);
						if(r <= 0)
							oFun.showOperationFailed(this, null, null, false);
						else
						{
                    		if(JNIODef.IS_TMP_OBJID(compObjId))
                    			JNICompFavo.SetObjChange(compObjId, true);
	                	}
						resetIdObjState();
					};

					// Three-button dialog: the first button deletes the point through the shared
					// listener, the second splits the track.
					oFun.showThreeButtonDialog(this, null, LangUtil.translate("确认要删除或拆分该轨迹点吗？")+LangUtil.format("\n%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动")), clickListener, LangUtil.translate("删除轨迹点"), trackDialogListener, LangUtil.translate("拆分轨迹"), null, null);
	            	return;
	            }
	            
	    	}else if (t == JNIODef.HOTID_DIR_START_END()) //导航途经点
			{
	    		oFun.showTwoButtonDialog(this, null, LangUtil.translate("确认要删除该途径点吗？")+LangUtil.format("\n%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动")), (dialog, id) -> {
					// Removing a via point changes the route, so the route is searched again
					// before the selection is reset.
					JNIOMapLib.DelMapDirectionsVia(JNIODef.GET_HOTID_OBJECT_INDEX_NEW(), getStartIndex(), getMapType());
					searchRoute(false);	
					resetIdObjState();
				}, LangUtil.translate("删除途经点"), null, null);

	    		return;
	    	}
	    
	    	oFun.showConfirmDialog(this, null, message, clickListener);
	    	return;
	    }

	    oFun.showMessageDialog(this, null, LangUtil.format("%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动")));
	}
	
	/**
	 * Recomputes the visibility of the top bar, tool panels, flight assistant, battery icon and
	 * zoom controls from the domain flags and the settings.
	 */
	public void updateViewVisibility() {

	    int topActionVisibility;
	    if (AppSettings.forwardMode && (AppUtils.domainBitmask == 1 || AppUtils.areBothFlagsSet()))
	        topActionVisibility = View.GONE;
	    else
	        topActionVisibility = View.VISIBLE;

	    int domainBitmask = AppUtils.domainBitmask;
	    int historyVisibility = View.GONE;
	    int filterVisibility = View.GONE;
	    int downloadVisibility = View.GONE;
	    int cameraVisibility = View.GONE;
	    int telescopeVisibility = View.GONE;
	    int busVisibility = View.GONE;
	    int audioVisibility = View.GONE;
	    int bottomSheetVisibility = View.GONE;

	    // At most one tool panel is shown, chosen by the domain flags
	    if (domainBitmask > 65535) {
	        if (AppUtils.areBothFlagsSet()) {
	            historyVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x40000) != 0) {
	            busVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x80000) != 0) {
	            downloadVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x100000) != 0) {
	            // The bottom sheet takes the top bar's place, so the top bar is hidden.
	            bottomSheetVisibility = View.VISIBLE;
	            topActionVisibility = View.GONE;
	        } else if ((domainBitmask & 0x200000) != 0) {
	            cameraVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x800000) != 0) {
	            telescopeVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x1000000) != 0) {
	            audioVisibility = View.VISIBLE;
	        }
	    } else if ((domainBitmask & 6) != 0) {
	        filterVisibility = View.VISIBLE;
	    }

	    UiHelper.setVisibilityIfChanged(filterLayout, filterVisibility);

	    // When no panel is showing, the flight assistant follows the top bar. In forward mode, or
	    // with layout mode 1 shown, it stays visible instead.
	    if (filterVisibility != View.VISIBLE && downloadVisibility != View.VISIBLE && historyVisibility != View.VISIBLE
	            && cameraVisibility != View.VISIBLE && telescopeVisibility != View.VISIBLE
	            && busVisibility != View.VISIBLE && audioVisibility != View.VISIBLE) {
	        int flightAssistantVisibility = !AppSettings.forwardMode && (!AppSettings.showChangeLayoutView || AppSettings.layoutMode != 1)
	                ? topActionVisibility : View.VISIBLE;
	        UiHelper.setVisibilityIfChanged(flightAssistantLayout, JNIOMapSrv.IsVip() && AppSettings.showCompassTool && !AppSettings.toolbarHidden
	                && UiHelper.isShownOnScreen(bottomToolLayout) ? flightAssistantVisibility : View.INVISIBLE);
	    } else {
	        UiHelper.setVisibilityIfChanged(flightAssistantLayout, JNIOMapSrv.IsVip() && AppSettings.showCompassTool && !AppSettings.toolbarHidden
	                && UiHelper.isShownOnScreen(bottomToolLayout) ? View.GONE : View.INVISIBLE);
	        // Any visible panel also hides the top bar.
	        topActionVisibility = View.GONE;
	    }

	    LayoutPositions.applyLayoutForElement(24);

	    if (AppSettings.showChangeLayoutView && AppSettings.layoutMode == 1)
	        topActionVisibility = View.GONE;
	    // The layout-mode override must run before this call, or the top bar would be shown with
	    // layout mode 1.
	    UiHelper.setVisibilityIfChanged(topActionLayout, topActionVisibility);

	    routeSearch.updateTopMode();

	    UiHelper.setVisibilityIfChanged(historyLayout, historyVisibility);
	    if (historyVisibility == View.VISIBLE) {
	        busSearchHelper.updateLayoutForOrientation();
	    }
	    UiHelper.setVisibilityIfChanged(busLayout, busVisibility);
	    UiHelper.setVisibilityIfChanged(downloadLayout, downloadVisibility);
	    if (historyVisibility == View.VISIBLE) {
	        mapStateController.adjustLayout();
	    }
	    UiHelper.setVisibilityIfChanged(bottomSheetLayout, bottomSheetVisibility);
	    UiHelper.setVisibilityIfChanged(cameraController.panel, cameraVisibility);
	    UiHelper.setVisibilityIfChanged(telescopeControl.panelView, telescopeVisibility);
	    UiHelper.setVisibilityIfChanged(audioRecorder.contentLayout, audioVisibility);

	    // Check combined visibility states
	    boolean bTopVisible = UiHelper.isVisible(topActionLayout);
	    boolean bTelescopeVisible = UiHelper.isVisible(telescopeControl.panelView);
	    boolean bCameraVisible = UiHelper.isVisible(cameraController.panel);
	    boolean bBottomSheetVisible = UiHelper.isVisible(bottomSheetLayout);
	    boolean bDownloadVisible = UiHelper.isVisible(downloadLayout);
	    boolean bBusVisible = UiHelper.isVisible(busLayout);
	    boolean bFilterVisible = UiHelper.isVisible(filterLayout);
	    boolean bAudioVisible = UiHelper.isVisible(audioRecorder.contentLayout);
	    boolean bHistoryVisible = UiHelper.isVisible(historyLayout);

	    if (!AppSettings.canShowFullScreenButton) {
	        if (!bTopVisible && !bCameraVisible && !bBottomSheetVisible && !bDownloadVisible && !bBusVisible
	                && !bFilterVisible && !bTelescopeVisible && !bAudioVisible) {
	            if (!AppSettings.toolbarHidden) {
	                UiHelper.setVisibilityIfChanged(batteryIcon, View.VISIBLE);
	            }
	        } else if (!bCameraVisible && !bBottomSheetVisible && !bDownloadVisible && !bFilterVisible
	                && !bAudioVisible && !bTelescopeVisible) {
	            if (AppSettings.batteryIconAlwaysShown && !AppSettings.toolbarHidden) {
	                UiHelper.setVisibilityIfChanged(batteryIcon, View.VISIBLE);
	            }
	        } else {
	            UiHelper.setVisibilityIfChanged(batteryIcon, View.GONE);
	        }
	    }

	    // Update zoom controls visibility
	    if (topActionVisibility == View.GONE && (bCameraVisible || bTelescopeVisible || bHistoryVisible)) {
	        showZoomControls(false);
	        setZoomButtonsVisible(false);
	    } else {
	        showZoomControls(AppSettings.show3dPanelElev && JNIOMapSrv.Is3DFullMode());
	        setZoomButtonsVisible(AppSettings.show3dZoomButtons && JNIOMapSrv.Is3DMode());
	    }

	    bottomBarHelper.restoreSelection();
	}


	/**
	 * Returns true when the URI was consumed, including links it deliberately ignores. Returns
	 * false only for a null URI, a missing scheme or path, or an unhandled scheme.
	 */
	boolean handleExternalUri(Uri uri){
		if(uri == null)return false;
		
		// An empty URI string triggers the storage-permission flow instead of an import.
		if(uri.toString().isEmpty())
		{
			if(oFun.checkStoragePermission(this, null, true))
				return true;
			if(AppSettings.neverUseReadWrite)
			{
				
		    	String p1 = LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("读写手机存储"));
		    	oFun.showPermissionDeniedDialog(this, p1, LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
		    	return true;
	        }

	    	oFun.showTwoButtonDialog(this, null, LangUtil.translate("没有读写手机存储权限,请申请权限后再尝试导入"), null, LangUtil.translate("关闭"), (dialog, which) -> {
				// From Android 11 (API 30) on, the request button does nothing.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
					return;
				oFun.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 23003);				
			}, LangUtil.translate("申请"));
	    	
			return true;
		}

		String strProtocol = uri.getScheme();
		String strHost = uri.getHost();
		String strPath = uri.getPath();
		
		if(strProtocol == null)return false;
		// geo URIs are opaque, and Uri.getPath() returns null for them. That is why they are
		// handled before the null-path check.
		if(strProtocol.equals("geo")){
			String strUrl = uri.toString();
			VcLatLng pos = MapFunctions.parseGeoUri(strUrl);
			
			if(pos == null)return true;
			
			String strZoom = MapFunctions.getQueryParam(strUrl, "z");
			String strTxt = MapFunctions.getQueryParam(strUrl, "q");

			int zoom = (strZoom != null)?JNIOCommon.atoi(strZoom):0;
			// Zoom levels outside 0..23 fall back to 0. For example, z=25 or z=-1 both become 0.
			if(zoom < 0 || zoom > 23)zoom = 0;
			
			// With a q label, a temporary marker is placed and the map is moved to it. Without
			// one, the map just moves.
			if(strTxt != null && !strTxt.isEmpty()){
				JNIOMapSrv.SetTmpMapSignAndShowLL2(pos.lat, pos.lng, true, 0, -1, -1, strTxt, 1, "", true);
				oFun.moveMapToLatLng(pos.lng, pos.lat, zoom, true, false);
			}else {
				oFun.moveMapToLatLng(pos.lng, pos.lat, zoom, true, true);
			}
			
			
		}else if(strPath == null){
			return false;
		}else if(strProtocol.equals("http") || strProtocol.equals("gpsov")){
			// Links to any other host are swallowed, returning true without action.
			if(strHost == null || !strHost.equals("mapshare.example"))return true;
			if(strPath.equals("/mapsign") || strPath.equals("/sharemarker.asp")){
				String strLat = uri.getQueryParameter("lat");
				String strLng = uri.getQueryParameter("lng");
				String strRound = uri.getQueryParameter("r");
				String strM = uri.getQueryParameter("level");
				String strImgID = uri.getQueryParameter("img");
				String strName = uri.getQueryParameter("name");
				String strComment = uri.getQueryParameter("comment");
				
				if(strLat==null || strLat.isEmpty() ||
				strLng==null || strLng.isEmpty())
					return true;
				
				double lng = JNIOCommon.atof(strLng);
				double lat = JNIOCommon.atof(strLat);
				boolean bRound = false;
				int level = 0,nImgID = 0;
				if(strRound!=null && !strRound.isEmpty() && JNIOCommon.atoi(strRound) != 0)
					bRound = true;
				
				if(strM != null && !strM.isEmpty())
					level = JNIOCommon.atoi(strM);
				if(strImgID != null && !strImgID.isEmpty())
					nImgID = JNIOCommon.atoi(strImgID);
				// Name and comment arrive encoded for hbase64_decode_new. With no name, a label
				// built from the coordinates is used.
				if(strName != null)
					strName = JNIOCommon.hbase64_decode_new(strName);
				else strName = JNIOMapSrv.GetMapSignLlTxt(lat,lng,bRound);
				if(strComment != null)
					strComment = JNIOCommon.hbase64_decode_new(strComment);
				else strComment = null;
				
				// An img value of 0 or less uses the default marker icon.
				JNIOMapSrv.SetTmpMapSignAndShowLL2(lat, lng, bRound, 0, -1, nImgID > 0 ? nImgID : IntConstants.defaultMarkerIcon, strName, 1, strComment, true);
				oFun.moveMapToLatLng(lng, lat, level, bRound, false);
				

			}else if(strPath.equals("/maptrack") || strPath.equals("/sharepolyline.asp")){//map path
				
				String strPath2 = uri.getQueryParameter("path");
				if(strPath2 != null && !strPath2.isEmpty()){
    				int iStartIndex = getStartIndex();
                    int iMapType = getMapType();
    				// The temporary object is cleared before decoding. If nothing decodes, the
    				// method returns without moving the map.
    				JNIOMapLib.ResetTmpObject();
    				if(JNIOCommon.PolylineDecodeMapTrack(DataUtils.stringToBytes(strPath2),iMapType,iStartIndex)<=0)
    					return true;
                	boolean bIsRealMap = JNIOMapSrv.IsMapTypeIsReal();
                	VcLatLngLv v = new VcLatLngLv();
                	if(JNIOMapSrv.GetObjItemLlGo(213, v, bIsRealMap) > 0)
                		oFun.moveMapToLatLngLv(v, bIsRealMap);
    			}
				
			}
				
		}else if(strProtocol.equals("file") || strProtocol.equals("content")){
			String strFilePath;

			// content URIs must be resolved to a file path. If that fails, the link counts as
			// handled.
			if(strProtocol.equals("content"))
				strFilePath = DataUtils.resolveFilePath(this, uri);
			else
				strFilePath = strPath;
			
			if(strFilePath == null)return true;
			
			JNIOCommon.GetPathFileName(strFilePath);
			
            externalPending = true;

            // Item 0 imports the file, item 1 copies it into the app's folder
            DialogInterface.OnClickListener clickListener =
                    (dialog, which) -> {
						StringCallback cbSave = (path) -> {
							String strTmpPath = oFun.getAppFilePath(LangUtil.format("%s%s","incoming/",JNIOCommon.GetPathFileName(path)));
                    		// A file already stored at the target path under basePath is not
                    		// copied onto itself. Its location is only reported.
                    		if(path.equals(strTmpPath) && path.contains(basePath)){
                    			oFun.showMessageDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("文件已保存至%1"), strTmpPath));
                    			return;
                    		}
                            if(!oFun.copyFile(path, strTmpPath)){
                                oFun.showToast(this, LangUtil.translate("保存失败"));
                                return;
                            }
                            oFun.showMessageDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("文件已保存至%1"), strTmpPath));
                            // The temporary atmp folder is removed only after a successful copy.
                            oFun.deleteFileOrDir(new File(oFun.getStoragePath(this, "/omap/atmp")));
						};

						StringCallback cbOpen = (path) -> {
							Bundle b = new Bundle();

							b.putString("strFilePath", path);

							UiHelper.startActivityForDefaultResult(this, KmlExportActivity.class, b);
						};

						// The callback matching the choice is passed along. A null path means
						// nothing more happens here.
						String path = oFun.prepareImportFile(this, strFilePath, which == 1 ? cbSave : cbOpen);
						switch (which) {
							case 0:
								if(path != null)cbOpen.onResult(path);
								break;
							case 1:
								if(path != null)cbSave.onResult(path);
								break;
                        }

            		};

			String[] items = new String[] {LangUtil.translate("导入"), LangUtil.translate("保存到奥维目录")};

			oFun.showListDialog(this, items, null, 17, -1, clickListener, null);

		}else{
			return false;
		}
		
        return true;
	}

}
