package com.aldador.aldadorMap;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;
import java.util.ArrayList;
import java.util.List;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener
	,oCallback,StateListener, DialogHandler, IntentReceiver, ZoomListener, ShakeCallback 
	,PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener
{	
	public static VcObjItem selectedObjItem;
	public static String geocodeName = "";
	public static boolean isMapLoaded;
	public static boolean is3DFullActive;
	public static boolean is3DActive;
	public static int editMode = 0;
	static int bottomInset=0;
	public static boolean dataLoaded = false;
	static boolean isFirstLaunch = true;
	public static int mapLayerType=0;
	public static boolean bPendingDialog = false;

	FrameLayout mapContainer;
	TextView infoText,coordinateTextView,bottomLabel;
	int advertMsgId;
	LinearLayout toolbarLayout2;

	final int msgRefreshMap;
	final int msgUpdateStatus;
	final int msgUpdateLocation;
	final int msgUpdateCompass;
	final int msgUpdateScale;
	final int msgShowTip;
	final int msgCheckTimer;
	boolean isPaused;
	int cacheVersion;
	public long lastUpdateTime3;
	public boolean isLocating;
	public int locateMode;
	public double[] lastLocation;
	public boolean isTouching;
	public int[] touchPoints;
	public int clipTrackObjId;
	public final int reqCodeSearch;
	public final int reqCodeLayer;
	public final int reqCodeSetting;
	public final int reqCodeFavorite;
	public final int reqCodeTrack;
	public final int reqCodeShape;
	public final int reqCodeSign;
	String lastTipText;
	String lastStatusText;

	RelativeLayout bottomLayout2;
	ImageView btnMapLayer;
	TextView tvAreaInfo;
	ImageView compassIcon3, locateIcon, deleteIcon, backIcon, closeImage,
	compassIconView, compassBtn, bookmarkImage, historyToggleIcon;
	GeHisToolView geHisToolView;
	ImageView imgAdvertBadge;

	// ---------- Main UI ----------
	public Handler uiHandler;
	public MapToolHelper axTool;
	public MapStateController mapStateController;
	public BottomBarHelper bottomBarHelper;
	public AudioRecorder audioRecorder;

	int touchCount;
	long lastUpdateTime2;
	int hotObjIndex;
	VcMapPoint lastTapPoint;
	int mapMode;         // 当前地图模式

	LinearLayout llMsgArea,extraLayout;
	ImageView imgZoomTop;
	ImageView compassIconImage;
	View.OnClickListener zoomClickListener;

	byte[][] receivedBlocks;
	int blockCount;
	
	/**
	 * Returns true when the tap is consumed (including while the blocking view is shown) and false
	 * when nothing usable was hit. The editPointHit flag is cleared first so a value from the
	 * previous tap never survives a miss.
	 */
	public boolean checkMapHotEvent(long x, long y, int iLevel, int iMapType, int vecType, int vechidx) {
		AppSettings.editPointHit = false;

		// if the blocking view is visible, skip the hit-test
		if (AppSettings.blockMapHotCheck && UiHelper.isVisible(mapContainer)) {
			// Reporting true here makes the tap count as consumed even though no hit-test ran.
			return true;
		}

		// query hot id via JNI
		int hotId = JNIOMapSrv.GetHotPointID(x, y, iLevel, iMapType, vecType, vechidx);
		AppLog.logInfoObject(this, "CheckMapHotEvent x=%d, y=%d l=%d HotId=[0x%x]", x, y, iLevel, hotId);
		// A hotId of 0 means nothing on the map is under the tap.
		if (hotId == 0) {
			return false;
		}

		// decode hotId
		int iHotType = JNIODef.GET_HOTID_OBJECT_TYPE();
		int iHotIndex = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
		int hotObjId = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
		int innerIndex = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();

		boolean isHitPoint = JNIODef.HOTID_IS_HIT_POINT();
		boolean isCtrlPoint = JNIODef.HOTID_IS_HIT_CTRL_PT();
		boolean isEditable = JNIODef.HOTID_IS_EDITABLE();
		boolean isDirStart = JNIODef.HOTID_IS_DIR_START();
		boolean isDirEnd = JNIODef.HOTID_IS_DIR_END();
		boolean isDirVia = JNIODef.HOTID_IS_DIR_VIA();

		// lastTapPoint is updated for every non-zero hit, before any branch can return false.
		VcLatLng latLng = JNIOMapSrv.MapPixelToLngLat(x, y, iLevel, iMapType);
		lastTapPoint.lat = latLng.lat;
		lastTapPoint.lng = latLng.lng;
		lastTapPoint.mapx = x;
		lastTapPoint.mapy = y;
		lastTapPoint.iLevel = iLevel;
		lastTapPoint.iMapType = iMapType;

		hotObjIndex = hotObjId;

		// external device
		if (iHotType == JNIODef.HOTID_EXT_DEVICE()) {
			int idExtDev = iHotIndex;
			int devIndex = innerIndex;

			VcExtDevice extDevice = JNIOmExtDev.GetExtDeviceByIndex(idExtDev, true);
			if (extDevice == null) {
				return false;
			}

			Bundle b = new Bundle();
			String devName = DataUtils.bytesToString(extDevice.strName);

			// A devIndex of 0 or below selects the device itself. A positive value is 1-based and
			// is decremented before lookup, e.g. 1 becomes index 0.
			if (devIndex <= 0) {
				JNIOmExtDev.UnLock();
				b.putString("sDevName", devName);
				UiHelper.startActivityForDefaultResult(this, ExtDevSetActivity.class, b);
			} else {
				devIndex--;
				VcExtDeviceFnd pExtDevFnd = JNIOmExtDev.GetExtDeviceFndByIndex(extDevice.lpThis, devIndex);
				// UnLock runs before the null check so the early return below does not skip it.
				JNIOmExtDev.UnLock();
				if (pExtDevFnd == null) {
					return false;
				}
				b.putString("sDevName", devName);
				b.putLong("lFndId", pExtDevFnd.id);
				UiHelper.startActivityForDefaultResult(this, ExtDevFndActivity.class, b);
			}

		// map tile manager
		} else if (iHotType == JNIODef.HOTID_MAP_TILE_MGR()) {
			Bundle b = new Bundle();
			b.putInt("xindex", JNIODef.GET_HOTED_TILE_INDEX_X());
			b.putInt("yindex", JNIODef.GET_HOTED_TILE_INDEX_Y());
			b.putInt("iLevel", iLevel);
			b.putInt("iMapType", iMapType);
			UiHelper.startActivityForDefaultResult(this, TileMgrActivity.class, b);

		// track point edit
		} else if (iHotType == JNIODef.HOTID_TRACK_OBJECT() &&
				(isHitPoint || isCtrlPoint) &&
				isEditable) {

			// A positive parent id means this object cannot be edited. The tip is shown and the
			// tap is reported as unhandled.
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(hotObjId, true)) {
				int idParentObj = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{hotObjId});
				if (idParentObj > 0) {
					oFun.showCannotOptObjTip(this, idParentObj, false);
					return false;
				}
			}

			VcPoint64 point;
			if (isCtrlPoint) {
				point = JNIOMapSrv.GetObjMapTrackCtrlPoint(hotObjId, innerIndex, iLevel, iMapType);
			} else {
				point = JNIOCommon.GetObjMapTrackPoint(hotObjId, innerIndex, iLevel);
			}
			if (point == null) {
				return false;
			}

			AppSettings.editPointHit = true;
			// Stores the int hotId, widened to long, for the point being edited.
			lastUpdateTime2 = hotId;

			placeBubbleAt(point.x, point.y);

		// shape point edit
		} else if (iHotType == JNIODef.HOTID_SHAPE_OBJECT() &&
				isHitPoint &&
				isEditable) {

			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(hotObjId, true)) {
				int idParentObj = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{hotObjId});
				if (idParentObj > 0) {
					oFun.showCannotOptObjTip(this, idParentObj, false);
					return false;
				}
			}

			VcPoint64 point = JNIOCommon.GetObjMapShapePoint(hotObjId, innerIndex, iLevel);
			if (point == null) {
				return false;
			}

			AppSettings.editPointHit = true;
			lastUpdateTime2 = hotId;

			placeBubbleAt(point.x, point.y);

		// unit list
		} else if (iHotType == JNIODef.HOTID_UNIT()) {
			VcUnitList[] unitList = JNIOmClient.GetUnitList(true);
			// Guards against a list that changed since the hit was computed. Only the upper bound
			// is checked.
			if (iHotIndex >= unitList.length) {
				return false;
			}

			long idUnit = unitList[iHotIndex].idUnit;
			// A result of 1 means this unit is hidden, so the tap is ignored.
			if (JNIOmClient.IsHideFnd(idUnit, 3, false) == 1) {
				return false;
			}
			if (oFun.isLoginRequired(this)) {
				return false;
			}

			FndListTabActivity.showUnitFnds(this, idUnit);

		// friend list
		} else if (iHotType == JNIODef.HOTID_FND()) {
			FndList[] fndList = JNIOmClient.GetFndList(true, false);
			if (iHotIndex >= fndList.length) {
				return false;
			}

			FndList fndItem = fndList[iHotIndex];
			long idFnd = fndItem.idFnd;
			boolean isOnline = (fndItem.bOnLine != 0);

			// The friend is skipped if hidden under either flag 2 or flag 1.
			if ((JNIOmClient.IsHideFnd(idFnd, 2, false) == 1) ||
					(JNIOmClient.IsHideFnd(idFnd, 1, false) == 1)) {
				return false;
			}

			if (oFun.isLoginRequired(this)) {
				return false;
			}

			FndListTabActivity.showFndInfo(this, idFnd, null, isOnline);

		// group member
		} else if (iHotType == JNIODef.HOTID_QUN_FND()) {
			VcQunStaData unitSta = JNIOmClient.GetQunStaDataByIndex(false, false, iHotIndex);
			if (unitSta == null) {
				return false;
			}

			List<IconMenuItem> menuItems = new ArrayList<>();
			String title = LangUtil.translate("菜单");

			// send message
			menuItems.add(new IconMenuItem(LangUtil.translate("发送消息"), 10));
			// iconType is set on the item just added, the last in the list.
			menuItems.get(menuItems.size() - 1).iconType = 4;

			// save track
			if (unitSta.iShowStaFlag == 2 && unitSta.nMtp > 1) {
				menuItems.add(new IconMenuItem(LangUtil.translate("保存轨迹"), 11));
			}

			// follow on map
			menuItems.add(new IconMenuItem(LangUtil.translate("地图跟随"), 12));
			if (unitSta.bFollowFndSta != 0) {
				// iconType 1 is used when bFollowFndSta is non-zero.
				menuItems.get(menuItems.size() - 1).iconType = 1;
			}

			// show dialog and handle selection
			IconDialogAdapter.showAlertDialog(this, title, menuItems, position -> {
				IconMenuItem item = menuItems.get(position);
				if (item == null) {
					return;
				}

				if (item.itemId == 10) {
					Bundle b = new Bundle();
					b.putLong("lValud_idFnd", unitSta.idQun);
					UiHelper.startActivityForDefaultResult(this, ChatActivity.class, b);

				} else if (item.itemId == 11) {
					if (oFun.isLoginRequired(this)) {
						return;
					}
					FndListTabActivity.saveQunFndTrack(this, unitSta);

				} else if (item.itemId == 12) {
					if (oFun.isLoginRequired(this)) {
						return;
					}
					AppUtils.audioEnabled = JNIOmClient.SetMapFollowFnd(unitSta.idFnd, unitSta.idQun);
					oFun.updateFollowState();
					moveToFollowPosition();
				}
			});

		// route start, end and via points
		} else if (isDirStart || isDirEnd || isDirVia) {

			// Only via points set editPointHit. Start and end points still record hotId and place
			// the bubble.
			if (isDirVia) {
				AppSettings.editPointHit = true;
			}

			lastUpdateTime2 = hotId;

			placeBubbleAt(x, y);

		// fallback: dispatch to the generic tap handler
		} else {
			VcMapPoint tap = new VcMapPoint();
			tap.mapx = x;
			tap.mapy = y;
			tap.iLevel = iLevel;
			tap.iMapType = iMapType;
			tap.lat = latLng.lat;
			tap.lng = latLng.lng;

			// purchase entries
			if (hotObjId == 246) {
				UiHelper.startActivityForDefaultResult(this, CresdaBuyActivity.class, null);
				return true;
			}
			if (hotObjId == 248) {
				UiHelper.startActivityForDefaultResult(this, CgBuyActivity.class, null);
				return true;
			}

			boolean isCompObj = JNIODef.HOTID_IS_COMP_OBJ();
			boolean handled = handleMapTap(iHotIndex, iHotType, tap, isCompObj, vecType, vechidx, innerIndex, x, y);
			if (!handled) {
				AppLog.logErrorObject(this, "no deal iHotID=%d iHotType=%d", hotId, iHotType);
			}
			return handled;
		}

		// Every branch that does not return early counts as handled.
		return true;
	}

	/**
	 * Returns 0 when no edit mode is active and 1 when ending failed or the mode was reset.
	 * Returns 2 once the end step has run, even if clipping showed a message.
	 */
	public int finishMapEdit(boolean isRight) {
		if (this.mapMode == IntConstants.EDIT_NONE) return 0;
		
		// Computed before the end calls change any state. Only design modes can keep drawing after
		// finishing.
		boolean continueDraw = (this.mapMode == IntConstants.EDIT_DESIGN_SIGN 	|| this.mapMode== IntConstants.EDIT_DESIGN_LINE) 		|| mapMode == IntConstants.EDIT_DESIGN_TRACK|| mapMode == IntConstants.EDIT_DESIGN_SHAPE|| mapMode == IntConstants.EDIT_DESIGN_TRACK_EX	;
		
		
	  	if(continueDraw) {
	    	VcObjItem objItem = selectedObjItem;
		    	if(objItem!=null) {
		    		// With no selected object the design mode keeps continueDraw true.
		    		continueDraw = JNIODef.GET_DESIGN_ATTR_CONTINUE_DRAW(objItem.idSrv);
		    	}
	  	}
	
		 if (JNIODef.IS_MAP_EDIT_TRACK(this.mapMode) || this.mapMode == IntConstants.EDIT_DESIGN_TRACK_EX) {
		        int[] bAreaBack = new int[1];
		        // A result of 0 is treated as too few points. bAreaBack[0] is an output value that
		        // decides whether the mode may be reset instead.
		        int r = JNIOMapSrv.EndTmpMapTrack(bAreaBack, true);
		        if (r == 0) { // error
		            if (bAreaBack[0] == 0) {
		                if (this.mapMode == IntConstants.EDIT_DESIGN_TRACK_EX || this.mapMode == IntConstants.EDIT_TRACK_FIXED) {
		                    oFun.showMessage(this, LangUtil.translate("轨迹至少需要2个点"));
		                    return 1;
		                }
		                // A right-side finish in measure mode, or any finish in temporary track
		                // mode, leaves edit mode instead of showing a message.
		                boolean reset = (isRight && this.mapMode == IntConstants.EDIT_TRACK_MEASURE)
		                        || this.mapMode == IntConstants.EDIT_TRACK_TMP;
		                if (reset) {
		                    applyEditMode(IntConstants.EDIT_NONE);
		                    return 1;
		                }
		            }
		            oFun.showMessage(this, LangUtil.translate("轨迹至少需要2个点"));
		            return 1;
		        }
		        // success
		        if (this.mapMode == IntConstants.EDIT_DESIGN_TRACK || this.mapMode == IntConstants.EDIT_DESIGN_TRACK_EX) {
		            if (selectedObjItem != null) {
		            		JNIOMapSrv.SaveTmpDesignObject(true);
		            		JNIOMapSrv.CkDirectSaveCfg(true);
		            }
		        } else if (r > 0 && this.mapMode == IntConstants.EDIT_TRACK_ANALYSE) {
		            oFun.openTrackAnalysis(this, r, true);
		        } else if (r > 0 && this.mapMode == IntConstants.EDIT_TRACK_PROFILE) {
		            Bundle b = new Bundle();
		            b.putInt("idObj", r);
		            UiHelper.startActivityForDefaultResult(this, MapTrackProfileActivity.class, b);
		        } else if (r > 0 && this.mapMode != IntConstants.EDIT_TRACK_MEASURE) {
		            oFun.openObjSetting(this, 8, r);
		        }
		    } else if (this.mapMode == IntConstants.EDIT_CLIP_TRACK) {
		        if (!JNIOMapSrv.EndSltShapePoint(true)) {
		            oFun.showMessage(this, LangUtil.translate("轨迹至少需要2个点"));
		        } else if (this.mapMode == IntConstants.EDIT_CLIP_TRACK) {
		            JNIOMapSrv.ClipTrackByShape(clipTrackObjId, 218, true, false);
		            JNIOMapSrv.ResetSltShapePoint(true);
		        }
		    } else if (JNIODef.IS_MAP_EDIT_SHAPE(this.mapMode)) {
		        int ret = JNIOMapSrv.EndTmpMapShape();
		        if (ret == 0) {
		            // Mirrors the track case: measure with isRight or temporary shape leaves edit
		            // mode. Every other failure shows the message and stays.
		            if ((isRight && this.mapMode == IntConstants.EDIT_SHAPE_MEASURE) || this.mapMode == IntConstants.EDIT_SHAPE_TMP) {
		                applyEditMode(IntConstants.EDIT_NONE);
		            } else {
		                oFun.showMessage(this, LangUtil.translate("图形至少需要2个点"));
		            }
		            return 1;
		        }
		        if (this.mapMode == IntConstants.EDIT_DESIGN_SHAPE) { 
		            if (selectedObjItem != null) {
		            		JNIOMapSrv.SaveTmpDesignObject(true);
		            		JNIOMapSrv.CkDirectSaveCfg(true);
		            }
		        } else if (ret > 0 && this.mapMode == IntConstants.EDIT_SHAPE_MODEL_CAL) {
		            Bundle b = new Bundle();
		            b.putInt("idObj", ret);
		            b.putBoolean("bTmpObj", true);
		            UiHelper.startActivityForResult(this, ModelCalActivity.class, b);
		        } else if (ret > 0 && this.mapMode != IntConstants.EDIT_SHAPE_MEASURE) {
		            oFun.openObjSetting(this, 13, ret);
		        }
		    } else if (this.mapMode == IntConstants.EDIT_CRESDA_RECT
		            || this.mapMode == IntConstants.EDIT_CRESDA_POLY
		            || this.mapMode == IntConstants.EDIT_CG_RECT
		            || this.mapMode == IntConstants.EDIT_CG_POLY) {
		        // The rectangle variants pass cut as true and the polygon variants pass false.
		        boolean cut = (this.mapMode == IntConstants.EDIT_CRESDA_RECT)
		                || (this.mapMode == IntConstants.EDIT_CG_RECT);
		        int ret = JNIOMapSrv.EndCresdaOrderShapePoint(true, cut);
		        if (ret == 0) {
		            oFun.showMessage(this, LangUtil.translate("图形至少需要2个点"));
		        } else {
		        	if(mapMode==IntConstants.EDIT_CG_RECT||mapMode==IntConstants.EDIT_CG_POLY) {
		        		if(oFun.checkCgBuyReady(this)) {
		        			UiHelper.startActivityForDefaultResult(this, CgBuyActivity.class, null);
		        		}
		        	}else {
			            UiHelper.startActivityForDefaultResult(this, CresdaBuyActivity.class, null);
		        	}
		        }
		    } else if (this.mapMode == IntConstants.EDIT_NONE) {
		        return 1;
		    }
		    // the clip mode stays active; other modes leave unless continuous drawing is on
		    boolean out = (this.mapMode != IntConstants.EDIT_CLIP_TRACK) && !continueDraw;
		    if (out) {
		        applyEditMode(IntConstants.EDIT_NONE);
		        // The bottom bar selection is restored only when edit mode is actually left.
		        bottomBarHelper.restoreSelection();
		    }
		    return 2;
	}

	public boolean hasZoomControls() {
		return llMsgArea!=null;
	}

	/**
	 * On an unread count above zero, a decodable badge bitmap and a non-zero id, the advert screen
	 * opens and the badge is left as is. Every other outcome clears advertMsgId and hides the
	 * badge.
	 */
	void checkAdvertUnread() {
		int[] advertMsgIds = new int[1];
		int unreadCount = JNIOMapSrv.DbGetOsrvAdvertUnreadCnt(advertMsgIds);
		if(unreadCount>0 ) {
			advertMsgId = advertMsgIds[0];
				// getWidth() is 0 until the badge has been laid out.
				if(DataUtils.decodeBitmap(JNIOCommon.MakeBlueBoxNumber(unreadCount, imgAdvertBadge.getWidth()), null)!=null) {
					if(advertMsgId==0) {
						return;
					}
					Bundle b = new Bundle();
					b.putInt("idMsg", advertMsgId);
					UiHelper.startActivityForDefaultResult(this, OSrvAdvertActivity.class, b);
					return;
				}
		}
		advertMsgId = 0;
		UiHelper.setVisibilityIfChanged(imgAdvertBadge,View.INVISIBLE);
	}

    /**
     * blockCount restarts at 0 whenever a new buffer array is supplied.
     */
    public void setTileBuffers(byte[][] buffers) {
    	blockCount = 0;
        receivedBlocks = buffers;        
    }

	/**
	 * Coalesces requests: while the same message is queued, further calls add nothing, so a burst
	 * yields one handler run.
	 */
	void sendMessageOnce(int msg) {
        if (uiHandler.hasMessages(msg)) return;
        uiHandler.sendEmptyMessage(msg);
    }


	void saveCameraSignInfo() {
					// A value of 0 means nothing is pending. It is reset to 0 below, so a second
					// call returns here.
					if(mapLayerType==0) {
						return;
					}
					// Only temporary object ids are tried. A result of 0 or less warns the user
					// that the object must be saved by hand.
					if( JNIODef.IS_TMP_OBJID(mapLayerType) && JNIOMapSrv.SetCameraSignInfo(mapLayerType)<=0 ) 
					{
						String sTemp = LangUtil.translate("建议您修改照相标签文件夹");
						oFun.showMessage(this,
								LangUtil.format("%s, %s, %s", 		
										LangUtil.translateWithArg("奥维对象", "无法添加到指定的文件夹"),
										LangUtil.translate("您需要手动保存对象"),
										sTemp
			    						)
								);
					}
					// The config is saved whether or not the camera sign info was set.
					JNIOMapSrv.DbSaveCfg(true, false);
					mapLayerType = 0;
					oFun.refreshMapObjects(this, true);
	}

	public boolean hasExtraLayout() {
		return extraLayout!=null;
	}

	public void updateSatelliteTextColor() {
		// White text on satellite imagery, near-black on other map types.
		if (JNIOMapSrv.IsSatelliteMap(this.getMapType()))
			bottomLabel.setTextColor(Color.WHITE);
		else bottomLabel.setTextColor(0xff080808);
	}

	/**
	 * Idempotent in both directions. Removing nulls the fields so hasZoomControls reports false
	 * afterwards.
	 */
	public void showZoomControls(boolean visible) {
		if (visible) {
			if (llMsgArea != null)return;

			llMsgArea = new LinearLayout(this);
			llMsgArea.setOrientation(LinearLayout.VERTICAL);
			// PercentRelativeLayout.LayoutParams extends RelativeLayout.LayoutParams, so the
			// assignment compiles and works with bottomLayout2.
			RelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			int pad = AppUtil.dpToPx(this, 6.0F);

			imgZoomTop = new ImageView(this);
			imgZoomTop.setImageResource(ResourceIds2.zoomTopIcon);
			imgZoomTop.setPadding(pad, pad, pad, pad);
			imgZoomTop.setAlpha(0.5f);

			compassIconImage = new ImageView(this);
			compassIconImage.setImageResource(ResourceIds2.zoomBottomIcon);
			compassIconImage.setPadding(pad, pad, pad, pad);
			compassIconImage.setAlpha(0.5f);

			ImageButton compassIconMiddle = new ImageButton(this);
			compassIconMiddle.setBackgroundResource(ResourceIds2.zoomMiddleBg);
			compassIconMiddle.setPadding(pad, pad, pad, pad);
			// The middle piece is decoration only. Just the top and bottom images receive
			// zoomClickListener.
			compassIconMiddle.setClickable(false);

			llMsgArea.addView(imgZoomTop);
			llMsgArea.addView(compassIconMiddle);
			llMsgArea.addView(compassIconImage);
			bottomLayout2.addView(llMsgArea, lp);
			imgZoomTop.setOnClickListener(zoomClickListener);
			compassIconImage.setOnClickListener(zoomClickListener);
			
			LayoutPositions.applyLayoutForElement(26);
		} else {
			if (llMsgArea == null) return;
			llMsgArea.removeAllViews();
			// removeViewInLayout does not request a layout pass or invalidate by itself.
			bottomLayout2.removeViewInLayout(llMsgArea);
			llMsgArea = null;
			imgZoomTop = null;
			compassIconImage = null;
		}
	}

}
