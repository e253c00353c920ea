package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.Wheel;

public class aldadorMapActivity extends DebounceActivity implements
			View.OnClickListener, View.OnTouchListener, ResultCallback, StateListener, DialogHandler, IntentReceiver, ZoomListener,
			ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener
{

	/**
	 * Returns true when the intent carries no EXIT extra; a null intent counts as none. Otherwise
	 * it exits, using exitProgram when called from creation and exitApp(false) otherwise, and
	 * returns false.
	 */
	boolean checkExitIntent(Intent data, boolean onCreate) {
		if(!(data != null ? data.getBooleanExtra("EXIT", false) : false)) {
			return true;
		} else {
			AppLog.logInfoObject(this, "checkIntentExitApp bCreate:" + onCreate);
			if(onCreate) {
				exitProgram();
			} else {
				exitApp(false);
			}

			return false;
		}
	}

	public void hideDirectionIcons() {
		UiHelper.setVisibilityIfChanged(this.backImage, 8);
		UiHelper.setVisibilityIfChanged(this.backIcon, 8);
	}

	void updateScreenRotation() {
		// Display.getRotation gives 0-3 for 0, 90, 180 and 270 degrees. compassIndex mirrors it,
		// with 4 for any other value.
		int orientation = this.getWindowManager().getDefaultDisplay().getRotation();
		if(orientation == 0) {
			this.compassIndex = 0;
		} else if(orientation == 1) {
			this.compassIndex = 1;
		} else if(orientation == 2) {
			this.compassIndex = 2;
		} else if(orientation == 3) {
			this.compassIndex = 3;
		} else {
			this.compassIndex = 4;
		}

	}

	/**
	 * Switches the map edit mode. It prepares the native temporary shape, track or sign for the
	 * new mode, then updates the edit toolbar icons, title text and waypoint button text. It
	 * always returns true.
	 */
	public boolean applyEditMode(int newMode) {
		int oldMode = this.mapMode;
		String statusText = null;
		String tipText = null;
		// Choosing add-waypoint while already in it toggles back to no edit mode.
		if(oldMode == newMode && newMode == MapEditDef.EDIT_ADD_WAYPOINT) {
			newMode = MapEditDef.EDIT_NONE;
		}

		// The waypoint button text is refreshed only when entering or leaving waypoint mode. It is
		// replaced at 233 if the resulting mode is waypoint.
		if(oldMode == MapEditDef.EDIT_ADD_WAYPOINT || newMode == MapEditDef.EDIT_ADD_WAYPOINT) {
			tipText = LangUtil.translate("添加途经点");
		}

		if(newMode != MapEditDef.EDIT_SIGN_ADD && newMode != MapEditDef.EDIT_SIGN_MOVE) {
			if(JNIODef.IS_MAP_EDIT_SHAPE(newMode)) {
				int shapeType = MapEditDef.SHAPE_TYPE_NORMAL;
				if(newMode == MapEditDef.EDIT_SHAPE_ZONE) {
					shapeType = MapEditDef.SHAPE_TYPE_ZONE;
				} else if(newMode == MapEditDef.EDIT_SHAPE_DOWNLOAD) {
					shapeType = MapEditDef.SHAPE_TYPE_DOWNLOAD;
				} else if(newMode == MapEditDef.EDIT_SHAPE_REGION) {
					shapeType = MapEditDef.SHAPE_TYPE_REGION;
				}

				if(newMode == MapEditDef.EDIT_SHAPE_DOWNLOAD) {
					// Download shapes reset the temporary points before the shape type is
					// initialised.
					JNIOMapSrv.ResetTmpShapePoint(true, true);
				}

				// Modify keeps the existing temporary shape instead of reinitialising it.
				if(newMode != MapEditDef.EDIT_SHAPE_MODIFY) {
					JNIOMapSrv.InitTmpMapShapeType(shapeType, this.getMapType(), false, true);
				}

				if(newMode == MapEditDef.EDIT_SHAPE_DOWNLOAD) {
					statusText = LangUtil.translate("\u5728\u5730\u56fe\u4e0a\u81ea\u5b9a\u4e49\u56fe\u5f62\uff0c\u53ef\u7528\u4e8e\u4e0b\u8f7d\u5730\u56fe.\n\u63d0\u793a:\u70b9\u51fb\u5c4f\u5e55\u6216\u4e0b\u65b9\u5706\u5fc3\u6309\u94ae\u7ed8\u5236");
				}
			} else if(JNIODef.IS_MAP_EDIT_TRACK(newMode)) {
				int trackType = MapEditDef.TRACK_TYPE_NORMAL;
				if(newMode == MapEditDef.EDIT_TRACK_GUIDE) {
					trackType = MapEditDef.TRACK_TYPE_GUIDE;
				} else if(newMode == MapEditDef.EDIT_TRACK_PATH) {
					trackType = MapEditDef.TRACK_TYPE_PATH;
				} else if(newMode == MapEditDef.EDIT_TRACK_LINE) {
					trackType = MapEditDef.TRACK_TYPE_LINE;
				} else if(newMode == MapEditDef.EDIT_TRACK_DIR) {
					trackType = MapEditDef.TRACK_TYPE_DIR;
				} else if(newMode == MapEditDef.EDIT_TRACK_AREA) {
					trackType = MapEditDef.TRACK_TYPE_AREA;
				}

				if(newMode == MapEditDef.EDIT_TRACK_DIR) {
					JNIOMapSrv.ClearTmpObjMapTrackDir(true);
				}

				// Modify and continue keep the existing temporary track and its points.
				if(newMode != MapEditDef.EDIT_TRACK_MODIFY && newMode != MapEditDef.EDIT_TRACK_CONTINUE) {
					JNIOMapSrv.InitTmpMapTrackType(trackType, this.getMapType(), false, true);
				}

				if(newMode == MapEditDef.EDIT_TRACK_DRAW || newMode == MapEditDef.EDIT_TRACK_GUIDE || newMode == MapEditDef.EDIT_TRACK_CONTINUE) {
					JNIOMapSrv.SetTmpObjMapTrackDirEdit(false);
				}

				if(newMode == MapEditDef.EDIT_TRACK_GUIDE) {
					statusText = LangUtil.translate("\u5728\u5730\u56fe\u4e0a\u81ea\u5b9a\u4e49\u7ebf\u8def\uff0c\u53ef\u7528\u4e8e\u597d\u53cb\u95f4\u6307\u8def.\n\u63d0\u793a:\u70b9\u51fb\u5c4f\u5e55\u6216\u4e0b\u65b9\u5706\u5fc3\u6309\u94ae\u7ed8\u5236");
				}

				if(newMode == MapEditDef.EDIT_CUT_LINE) {
					statusText = LangUtil.format("%s\n%s",
							LangUtil.translate("\u8de8\u8d8a\u56fe\u5f62\u533a\u57df\u753b\u7ebf\uff0c\u53ef\u7528\u4e8e\u5207\u5272\u56fe\u5f62"),
							LangUtil.translate("\u70b9\u51fb\u5c4f\u5e55\u6216\u4e0b\u65b9\u5706\u5fc3\u6309\u94ae\u7ed8\u5236"));
				}
			} else if(newMode == MapEditDef.EDIT_CRESDA_ORDER_ADD0 || newMode == MapEditDef.EDIT_CRESDA_ORDER_ADD1 || newMode == MapEditDef.EDIT_CRESDA_ORDER_SHAPE || newMode == MapEditDef.EDIT_CRESDA_ORDER_TRACK) {
				JNIOMapSrv.ResetCresdaOrderShapePoint(true);
			}
		} else {
			// Sign add and move back up the temporary sign attributes before clearing the
			// temporary sign.
			JNIOMapSrv.BakTmpObjMapSignAttr(true);
			JNIOMapSrv.ClearTmpObjMapSign(true);
		}

		// iconResA is reused. It first holds a visibility (GONE only for no edit mode), then an
		// icon resource, then the aux icon visibility.
		int iconResA;
		if(newMode == MapEditDef.EDIT_NONE) {
			iconResA = 8;
		} else {
			iconResA = 0;
		}

		UiHelper.setVisibilityIfChanged(this.bottomPanel3, iconResA);

		{
			int resIdA = JNIOMapSrv.IsTmpMapTrack3dMode() ?
					ResourceIds.icon3dOn : ResourceIds.icon3dOff;
			this.track3dIcon.setImageResource(resIdA);
		}

		if(newMode != MapEditDef.EDIT_TRACK_DRAW && newMode != MapEditDef.EDIT_TRACK_CONTINUE) {
			this.compassIcon3.setVisibility(View.VISIBLE);
			if(newMode != MapEditDef.EDIT_TRACK_GUIDE && newMode != MapEditDef.EDIT_TRACK_PATH && newMode != MapEditDef.EDIT_TRACK_MODIFY) {
				this.deleteIcon.setVisibility(View.GONE);
			} else if(newMode == MapEditDef.EDIT_TRACK_MODIFY) {
				// In track modify, the delete icon changes only when the selected item is of type
				// 8 and a design track exists. Otherwise it keeps its previous visibility.
				VcObjItem objItem = aldadorMapActivity.selectedObjItem;
				if(objItem != null && objItem.iType == 8) {
					VcMapTrack track = JNIOMapSrv.GetObjMapBufDesign(8);
					if(track != null) {
						int iShowType = track.mtd.iShowType;
						if(iShowType != MapEditDef.TRACK_TYPE_PLAIN && iShowType != MapEditDef.TRACK_TYPE_PATH && iShowType != MapEditDef.TRACK_TYPE_ARROW
								&& iShowType != MapEditDef.TRACK_TYPE_CURVE && iShowType != MapEditDef.TRACK_TYPE_ROAD && iShowType != MapEditDef.TRACK_TYPE_NORMAL
								&& iShowType != MapEditDef.TRACK_TYPE_GUIDE) {
							this.deleteIcon.setVisibility(View.GONE);
						} else {
							this.deleteIcon.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				this.deleteIcon.setVisibility(View.VISIBLE);
			}
		} else {
			this.compassIcon3.setVisibility(View.GONE);
			this.deleteIcon.setVisibility(View.GONE);
		}

		if(iconResA == 0) {
			UiHelper.setVisibilityIfChanged(this.editIcon, 0);
			UiHelper.setVisibilityIfChanged(this.auxEditIcon, View.VISIBLE);
			iconResA = ResourceIds.iconEditNormal;
			if(newMode == MapEditDef.EDIT_OPER || newMode == MapEditDef.EDIT_ROAM || newMode == MapEditDef.EDIT_SHAPE_ZONE || newMode == MapEditDef.EDIT_TRACK_DIR || newMode == MapEditDef.EDIT_ADD_WAYPOINT || newMode == MapEditDef.EDIT_TRACK_AREA || newMode == MapEditDef.EDIT_SHAPE_REGION) {
				iconResA = ResourceIds.iconEditActive;
			}

			this.editIcon.setImageResource(iconResA);
			this.track3dIcon.setVisibility((newMode != MapEditDef.EDIT_TRACK_AREA && newMode != MapEditDef.EDIT_TRACK_GUIDE && newMode != MapEditDef.EDIT_SHAPE_DOWNLOAD && newMode != MapEditDef.EDIT_SHAPE_REGION && newMode != MapEditDef.EDIT_TRACK_DIR && newMode != MapEditDef.EDIT_TRACK_PATH && newMode != MapEditDef.EDIT_TRACK_DRAW || !JNIOMapSrv.Is3DFullMode()) ? View.GONE : View.VISIBLE);
			{
				int resIdA = JNIOMapSrv.IsTmpMapTrack3dMode() ?
						ResourceIds.icon3dOn : ResourceIds.icon3dOff;
				this.track3dIcon.setImageResource(resIdA);
			}

			iconResA = newMode != MapEditDef.EDIT_OPER && newMode != MapEditDef.EDIT_ROAM ? View.VISIBLE : View.GONE;
			UiHelper.setVisibilityIfChanged(this.auxEditIcon, iconResA);
			if(iconResA == View.VISIBLE) {
				int iconResW;
				if(newMode == MapEditDef.EDIT_ADD_WAYPOINT) {
					iconResW = ResourceIds.iconEditNormal;
				} else {
					iconResW = ResourceIds.iconEditDefault;
				}

				if(newMode == MapEditDef.EDIT_FRND_TRACK_RECORD) {
					iconResW = ResourceIds.iconEditActive;
				}

				this.auxEditIcon.setImageResource(iconResW);
			}

			if(newMode == MapEditDef.EDIT_RULE || newMode == MapEditDef.EDIT_SIGN_MOVE || newMode == MapEditDef.EDIT_TRACK_MODIFY || newMode == MapEditDef.EDIT_SHAPE_MODIFY || newMode == MapEditDef.EDIT_CRESDA_ORDER_ADD0 || newMode == MapEditDef.EDIT_CRESDA_ORDER_ADD1 || newMode == MapEditDef.EDIT_CRESDA_ORDER_SHAPE || newMode == MapEditDef.EDIT_CRESDA_ORDER_TRACK || newMode == MapEditDef.EDIT_FRND_TRACK_RECORD) {
				this.updateToolVisibility(newMode);
			}
		}

		// View-only runs after the general branch, so it overrides any visibility set there.
		if(newMode == MapEditDef.EDIT_VIEW_ONLY) {
			UiHelper.setVisibilityIfChanged(this.editIcon, 8);
			UiHelper.setVisibilityIfChanged(this.auxEditIcon, 8);
			UiHelper.setVisibilityIfChanged(this.compassIcon3, 8);
			UiHelper.setVisibilityIfChanged(this.deleteIcon, 8);
		}

		this.setTitleText(statusText);

		// Assigned before updateCompassVisibility and editBar.updateSelection, so any read of
		// mapMode in them gets the new mode.
		this.mapMode = newMode;
		if(oldMode == MapEditDef.EDIT_ADD_WAYPOINT || newMode == MapEditDef.EDIT_ADD_WAYPOINT) {
			this.updateCompassVisibility();
		}

		this.editBar.updateSelection();
		if(this.mapMode == MapEditDef.EDIT_ADD_WAYPOINT) {
			tipText = LangUtil.translate("取消");
		}

		if(tipText != null) {
			UiHelper.setTextIfChanged(this.routeSearch.addWaypointText, tipText);
		}

		return true;
	}

	// Builds the status text from the items enabled in AppConfig.statusInfoFlags and shows it
	// in one text panel or split over two
	public void showRouteInfo(double lng, double lat, double altitude, double speed)
	{
		if (!AppConfig.bShowStatusInfo)
			return;

		if (!UiHelper.isVisible(this.scaleTextView) && !AppConfig.bHideStatusInfo)
			UiHelper.setVisibilityIfChanged(this.scaleTextView, 0);

		// Only hides and returns when the panel is currently visible.
		if (AppConfig.bHideStatusInfo && UiHelper.isVisible(this.scaleTextView)) {
			UiHelper.setVisibilityIfChanged(this.scaleTextView, 8);
			return;
		}

		// Any speed below 1 km/h, including the 0 passed when the fix has no speed, is replaced by
		// the station speed.
		if (speed < 1.0)
			speed = JNIOMapSrv.GetStaSpeedKh();

		String szCoordInfo;
		String szLine;
		// Bits 1, 2, 4, 8, 16, 32, 64 and 65536 show their entry when clear. Bits 256, 512, 1024,
		// 16384, 131072, 262144, 524288 and the 14336 group show their entry when set. szLine
		// stays empty until the first entry is written, so the text has no leading newline unless
		// an entry adds one.
		if ((AppConfig.statusInfoFlags & 1) == 0) {
			szCoordInfo = "" + LangUtil.format("%s,%s", MapUtils.formatLatLngDefault(lat), MapUtils.formatLatLngDefault(lng));
			szLine = "\n";
		} else {
			szCoordInfo = "";
			szLine = "";
		}

		String szNone;
		if ((AppConfig.statusInfoFlags & 65536) == 0) {
			szNone = LangUtil.translate("不支持");
			LocationProvider mProvider = AppConfig.locationProvider;
			if(mProvider != null) {
				szNone = LangUtil.format("%d", mProvider.getStatus());
			}

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("卫星"), szNone);
			szLine = "\n";
		}

		String szValue;
		if ((AppConfig.statusInfoFlags & 2) == 0) {
			szNone = LangUtil.translate("无");
			szValue = szNone;
			// An altitude within 1e-6 of zero counts as missing. Negative altitudes are still
			// shown.
			if (Math.abs(altitude) > 1e-6)
				szValue = JNIOCommon.MyFmtAltitudeTxt(altitude, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("海拔"), szValue);
			szLine = "\n";
		}

		if ((AppConfig.statusInfoFlags & 4) == 0) {
			szNone = LangUtil.translate("无");
			szValue = szNone;
			if (speed > 1e-6)
				szValue = JNIOCommon.MyFmtSpeedTxt(speed, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("速度"), szValue);
			szLine = "\n";
		}

		String szLineNext;
		if ((AppConfig.statusInfoFlags & 8) == 0) {
			szNone = LangUtil.translate("无");
			szLineNext = szNone;
			double dStaBeelineLen;
			// Beeline distances are multiplied by 1000 before formatting. The track distance at
			// 345 is passed unscaled, so the two arrive in different units.
			if ((dStaBeelineLen = JNIOMapSrv.GetBeelineEndDist()) > 1e-6)
				szLineNext = JNIOCommon.MyFmtLengthTxt(dStaBeelineLen * 1000.0D, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("直距"), szLineNext);
			szLine = "\n";
		}

		if ((AppConfig.statusInfoFlags & 64) == 0) {
			szNone = LangUtil.translate("无");
			szLineNext = szNone;
			double dStaBeelineTotalLen;
			if ((dStaBeelineTotalLen = JNIOMapSrv.GetBeelineEndTotalDist()) > 1e-6)
				szLineNext = JNIOCommon.MyFmtLengthTxt(dStaBeelineTotalLen * 1000.0D, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("总距"), szLineNext);
			szLine = "\n";
		}

		if ((AppConfig.statusInfoFlags & 131072) != 0) {
			szNone = LangUtil.translate("无");
			szLineNext = szNone;
			double dBeeLineReallyDist;
			if ((dBeeLineReallyDist = JNIOMapSrv.GetBeelineStartNextDist()) > 1e-6)
				szLineNext = JNIOCommon.MyFmtLengthTxt(dBeeLineReallyDist * 1000.0D, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("间距"), szLineNext);
			szLine = "\n";
		}

		if ((AppConfig.statusInfoFlags & 16) == 0) {
			szNone = LangUtil.translate("无");
			szLineNext = szNone;
			double dStaTrackLen;
			if ((dStaTrackLen = JNIOMapSrv.GetMyTrackDist()) > 1e-6)
				szLineNext = JNIOCommon.MyFmtLengthTxt(dStaTrackLen, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("轨距"), szLineNext);
			szLine = "\n";
		}

		if ((AppConfig.statusInfoFlags & 32) == 0) {
			if (JNIOMapSrv.GetMapCoordShowFlag() != 2 || oFun.isDebugMode()) {
				szNone = LangUtil.translate("无");
				szLineNext = szNone;
				VcLatLng stTLBR = JNIOMapSrv.MapPixelToLngLat(this.getMapX(), this.getMapY(), this.getMapLevel(), this.getMapType());
				String lpSignTip;
				if ((lpSignTip = JNIOCommon.GetMapCoordCompassInfo(stTLBR.lat, stTLBR.lng)) != null)
					szLineNext = lpSignTip;

				szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("中点"), szLineNext);
				szLine = "\n";
				if (oFun.isDebugMode()) {
					double dSpeedMs = JNIOMapSrv.GetStaSpeedMs();
					szCoordInfo += LangUtil.format("%s%s : %f", szLine, LangUtil.translate("秒速度"), dSpeedMs);
					double dSpeedKh = dSpeedMs * 3.6D;
					szCoordInfo += LangUtil.format("%s%s : %f", szLine, LangUtil.translate("时速度"), dSpeedKh);
					// Debug-only look-ahead distances. At 56 km/h: (56 - 20) / 3.6 * 3 = 30, which
					// shows 50m and 140m.
					double dDistM = (dSpeedKh - 20.0D) / 3.6D * 3.0D;
					szCoordInfo += LangUtil.format("%s%s : %fm", szLine, LangUtil.translate("前方档"), 20.0D + dDistM);
					szCoordInfo += LangUtil.format("%s%s : %fm", szLine, LangUtil.translate("100米档"), dDistM + 110.0D);
				}

			}
		}
		if ((AppConfig.statusInfoFlags & 256) != 0) {
			szNone = LangUtil.translate("无");
			double[] pArrDegree = new double[1];
			if (JNIOMapSrv.GetRecordTrackDegree(pArrDegree))
				szNone = LangUtil.format("%.1f°", pArrDegree[0]);

			szCoordInfo += LangUtil.format("%s%s1: %s", szLine, LangUtil.translate("航向"), szNone);
			szLine = "\n";
		}

		if ((AppConfig.statusInfoFlags & 512) != 0) {
			szNone = LangUtil.translate("无");
			double[] pArrDegree = new double[1];
			if (JNIOMapSrv.GetBeelineExpectDegree(pArrDegree))
				szNone = LangUtil.format("%.1f°", pArrDegree[0]);

			szCoordInfo += LangUtil.format("%s%s2: %s", szLine, LangUtil.translate("航向"), szNone);
			szLine = "\n";
		}

		if ((AppConfig.statusInfoFlags & 16384) != 0) {
			szNone = LangUtil.translate("无");
			double[] pArrDegree1 = new double[1];
			// This return value is ignored. If it fails, pArrDegree1[0] stays 0 and the offset
			// equals the expected heading.
			JNIOMapSrv.GetRecordTrackDegree(pArrDegree1);
			double[] pArrDegree2 = new double[1];
			if (JNIOMapSrv.GetBeelineExpectDegree(pArrDegree2))
				szNone = LangUtil.format("%.1f°", pArrDegree2[0] - pArrDegree1[0]);

			szCoordInfo += LangUtil.format("%s%s: %s", szLine, LangUtil.translate("偏移"), szNone);
			szLine = "\n";
		}

		if ((AppConfig.statusInfoFlags & 1024) != 0) {
			szNone = LangUtil.translate("无");
			double[] pArrDistance = new double[1];
			if (JNIOMapSrv.GetBeelineExpectDeviation(pArrDistance))
				szNone = JNIOCommon.MyFmtLengthTxt(pArrDistance[0] * 1000.0D, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("偏距"), szNone);
			szLine = "\n";
		}

		StringBuilder szArrivalInfo;
		// 14336 is 2048 | 4096 | 8192. Any of the three arrival modes enables this block.
		if ((AppConfig.statusInfoFlags & 14336) != 0) {
			szArrivalInfo = new StringBuilder();

			if (speed > 1e-6) {
				int j = 10;
				double[] arrStaBeelineDistDoub = JNIOMapSrv.GetBeelineEndDistExt(j);
				int iPointCnt = JNIOMapSrv.GetBeeLinePointCnt();
				if (arrStaBeelineDistDoub != null && arrStaBeelineDistDoub.length > 0) {
					double dSrvTime = JNIOmClient.GetSrvTime();
					boolean bGetEnd = (AppConfig.statusInfoFlags & 4096) != 0;
					int iLen;
					String szName;
					// Bit 8192 lists one arrival time for each returned distance. It takes
					// precedence over the 2048/4096 first-and-end form.
					if ((AppConfig.statusInfoFlags & 8192) != 0) {
						iLen = 0;

						while(iLen < arrStaBeelineDistDoub.length) {
							// Arrival time is the server time plus distance over speed in hours,
							// turned into seconds. For example, 12 at 60 km/h adds 12 / 60 * 3600
							// = 720. This assumes the beeline distances are in kilometres, which
							// matches the * 1000 scaling used before the length formatting above.
							int iArrivalTime = (int)(dSrvTime + arrStaBeelineDistDoub[iLen] / speed * 3600.0D);
							BeelineInfo stBeeLine;
							szName = "";
							if ((stBeeLine = JNIOMapSrv.GetBeelineInfo(iLen)) != null)
								szName = DataUtils.bytesToString(stBeeLine.strName);

							String info = LangUtil.format("%d", ++iLen);
							// The last entry is labelled "n" and takes the name of the final
							// beeline point, iPointCnt - 1, rather than the point at its own
							// index.
							if(iLen == arrStaBeelineDistDoub.length) {
								if((stBeeLine = JNIOMapSrv.GetBeelineInfo(iPointCnt - 1)) != null)
									szName = DataUtils.bytesToString(stBeeLine.strName);
								info = "n";
							}

							szArrivalInfo.append(
									LangUtil.format("%s%s%s: %s %s",
											szLine, LangUtil.translate("预达"), info, MapUtils.formatDateTime(iArrivalTime, "dd hh:mi"), szName));
							szLine = "\n";
						}
					} else {
						if ((AppConfig.statusInfoFlags & 2048) != 0) {
							int iArrivalTime = (int)(dSrvTime + arrStaBeelineDistDoub[0] / speed * 3600.0D);
							BeelineInfo stBeeLine;
							szName = "";
							if ((stBeeLine = JNIOMapSrv.GetBeelineInfo(0)) != null)
								szName = DataUtils.bytesToString(stBeeLine.strName);

							szArrivalInfo.append(
									LangUtil.format("%s%s : %s %s",
											szLine, LangUtil.translate("预达"), MapUtils.formatDateTime(iArrivalTime, "dd hh:mi"), szName));
							// With only one distance, the first and the end arrival would be the
							// same entry, so the end line is suppressed.
							if(arrStaBeelineDistDoub.length == 1)
								bGetEnd = false;
						}

						if(bGetEnd) {
							int iArrivalTime = (int)(dSrvTime + arrStaBeelineDistDoub[arrStaBeelineDistDoub.length - 1] / speed * 3600.0D);
							BeelineInfo stBeeLine;
							szName = "";
							if ((stBeeLine = JNIOMapSrv.GetBeelineInfo(iPointCnt - 1)) != null)
								szName = DataUtils.bytesToString(stBeeLine.strName);

							szArrivalInfo.append(LangUtil.format("%s%s : %s %s",
									szLine, LangUtil.translate("终达"), MapUtils.formatDateTime(iArrivalTime, "dd hh:mi"), szName));
						}
					}
				}
			}

			// Speed at or below 1e-6, a null or empty distance array, or no enabled sub-mode all
			// fall back to a single placeholder line.
			if(szArrivalInfo.length() == 0) {
				szArrivalInfo = new StringBuilder(LangUtil.format("%s%s : %s", szLine,
						LangUtil.translate("预达"),
						LangUtil.translate("无")));
			}

			szCoordInfo += szArrivalInfo.toString();
		}

		if (JNIOMapSrv.Is3DFullMode() && (AppConfig.statusInfoFlags & 262144) != 0) {
			double dVal = JNIOm3d.GetRotateAngleX();
			szCoordInfo += LangUtil.format("%s%s : %.1f", "\n", LangUtil.translate("方位角"), dVal);
		}

		if (JNIOMapSrv.Is3DFullMode() && (AppConfig.statusInfoFlags & 524288) != 0) {
			double dVal = JNIOm3d.GetRotateAngleZ();
			szCoordInfo += LangUtil.format("%s%s : %.1f", "\n", LangUtil.translate("仰角"), dVal);
		}

		// One panel is used when in portrait without split, when both line limits are 0, or when
		// splitting is off.
		if (aldadorMapActivity.bPortrait && !AppConfig.bSplitInPortrait
				|| AppConfig.firstPanelLines == 0 && AppConfig.secondPanelLines == 0
				|| !AppConfig.bSplitPanels) {
			UiHelper.setVisibilityIfChanged(this.coordinateTextView, 8);
			UiHelper.setTextIfChanged(this.scaleTextView, szCoordInfo);
			UiHelper.setVisibilityIfChanged(this.scaleTextView, 0);
			return;
		}

		if (AppConfig.firstPanelLines >= 1) {
			int iLineCnt = countOccurrences(szCoordInfo, "\n") + 1;
			if (iLineCnt >= AppConfig.firstPanelLines) {
				if (AppConfig.secondPanelLines != 0) {
					int iSplit = indexOfNth(szCoordInfo, "\n", AppConfig.firstPanelLines);
					UiHelper.setTextIfChanged(this.scaleTextView, szCoordInfo.substring(0, iSplit));
					UiHelper.setVisibilityIfChanged(this.coordinateTextView, 8);
					if (szCoordInfo.length() > iSplit) {
						if (iLineCnt - AppConfig.firstPanelLines >= AppConfig.secondPanelLines) {
							int iLineE = AppConfig.firstPanelLines + AppConfig.secondPanelLines;
							int iIndexE = indexOfNth(szCoordInfo, "\n", iLineE);
							UiHelper.setTextIfChanged(this.coordinateTextView, szCoordInfo.substring(iSplit + 1, iIndexE));
						} else
							UiHelper.setTextIfChanged(this.coordinateTextView, szCoordInfo.substring(iSplit + 1));

						UiHelper.setVisibilityIfChanged(this.coordinateTextView, 0);
					}
				} else {
					UiHelper.setVisibilityIfChanged(this.coordinateTextView, 8);
					UiHelper.setTextIfChanged(this.scaleTextView, szCoordInfo);
				}
			} else {
				UiHelper.setVisibilityIfChanged(this.coordinateTextView, 8);
				UiHelper.setTextIfChanged(this.scaleTextView, szCoordInfo);
			}
		} else {
			UiHelper.setTextIfChanged(this.coordinateTextView, szCoordInfo);
			UiHelper.setVisibilityIfChanged(this.coordinateTextView, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(this.scaleTextView, View.GONE);
		}

		// A zero second-panel limit always ends with the second panel hidden, whichever branch ran
		// above.
		if (AppConfig.secondPanelLines == 0) {
			UiHelper.setVisibilityIfChanged(this.coordinateTextView, View.GONE);
		}
	}

	public static String geocodeName = "";
	public static boolean bPortrait = true;

	/**
	 * 根据定位结果更新状态信息
	 * 
	 * @param geoPoint
	 *            定位结果
	 */
	public void onLocationUpdate(GeoPoint geoPoint) {
		if (AppConfig.bShowStatusInfo) {
			if (geoPoint != null) {
				double dAltitude = 0.0; // 海拔高度
				double dSpeed = 0.0; // 速度

				// Missing altitude or speed stays 0. showRouteInfo then shows altitude as absent
				// and substitutes the station speed.
				if (geoPoint.hasAltitude) {
					dAltitude = geoPoint.altitude;
				}
				if (geoPoint.hasSpeed) {
					dSpeed = geoPoint.speed * 3.6; // 转换为km/h
				}

				showRouteInfo(geoPoint.lng, geoPoint.lat, dAltitude, dSpeed);
			}
		}
	}

	@Override
	public void onPickerChanged(Timer2 picker) {

	}

	public static VcObjItem selectedObjItem;
	public boolean bAutoLogin;
	public int[] colorLevels;
	ImageView compassIcon2;
	public SvSearchRoute routeSearch;
	int pendingAction;
	public final int actionPointMove;
	double currentSpeed;
	public final int currentLevel;
	public boolean bIsRunning;
	public final int actionPointAdd;
	public int iNetState;
	public long lLastTime2;
	TextView infoTextView;
	Wheel wheelView;
	public MapEditBar editBar;
	public int compassIndex;
	ImageView backImage;
	ImageView backIcon;
	public static String appRootPath = "";
	public double[] coordBuffer;
	boolean bLayoutDone;
	public final int contentHeight;
	WebView webView;
	public final int defaultMargin;
	int cacheVersion;
	public final int colCount;
	String basePath;
	boolean bCompactBar;
	public final int rowLimit;
	public static boolean bRecording = false;
	public final int actionShapeEdit;
	public final int actionTrackEdit;
	public final int actionDesignSave;
	public final int actionCresdaOrder;
	Timer2 downloadDialog;
	String historyTimeText;
	String extraPath;
	String cachePath;

	boolean bPaused;
	String command3dTo2d;
	ProgressDialog progressDialog;
	boolean bStarted;
	boolean bRefreshNeeded;
	boolean bSyncing;
	public boolean bMapReady;
	int mapMode;
	ImageView compassIcon3;
	ImageView compassIconView;
	public static int cmdFlags;
	public static int toolIconRes;
	public float compassAngle;
	private float lastRotation;
	public static double compassOffset;
	ImageView deleteIcon;
	ImageView editIcon;
	ImageView track3dIcon;
	ImageView historyIcon;
	public int markerIndex;
	public static boolean isCompassOn2;
	TextView distanceTextView;
	TextView coordinateTextView;
	TextView coordText;
	int mapType;
	public static double dMapScale;
	final int defaultPixelSize;
	final int defaultHeight;
	final int dirLeft;
	ImageView auxEditIcon;
	final int baseDpi;
	final int baseHeight;
	final int baseWidth;
	final int dirRight;
	TextView scaleTextView;
	Button btnCompass;
	Button btnAction;
	LinearLayout toolbarLayout2;
	LinearLayout bottomPanel3;
	ImageButton btnCenter;
	static long lastUpdateTime = 0L; // 上次更新时间（ms）

	ImageView closeImage;
	ImageView layerIcon;

}
