package com.aldador.aldadorMap;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.AnimationImageView;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;
import java.util.HashMap;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener,ResultCallback,ClickHandler,  CommandListener
		,IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener,
		SeekBar.OnSeekBarChangeListener{

	public static long lastTouchTime;
	public static VcObjItem selectedObjItem;
	public static double dMapScale;
	public static int pendingAction = 0;
	static int bottomInset = 0;
	public static boolean bPendingDialog = false;

	// Views
	TextView cityTextView;
	RelativeLayout bottomBar;
	MediaPlayer mediaPlayer;
	LinearLayout bottomPanel2;
	Button actionButton;
	double currentSpeed;
	TextView historyTimeText;
	private float fAlpha;

	// Constants
	final int contentHeight;
	final int baseHeight;
	final int defaultHeight;
	final int defaultPixelSize;

	int hotObjIndex;
	public long lLastTime2;
	public boolean bPaused;
	public int currentLevel;
	public boolean bIsRunning;
	public final int actionNone;
	public final int actionPointDelete;
	public final int actionCresdaOrder;
	public final int actionExtra;
	String pendingTitle;
	String pendingText;
	boolean bSyncing;
	boolean bAutoLogin;
	MapView mapView;
	LinearLayout layerLayout;
	LinearLayout toolbarLayout2;
	AnimationImageView aivLoading;
	ImageView imgToolB;
	ImageView imgToolE;
	TextView infoText6;
	TextView labelH;
	TextView bottomLabel;
	TextView distanceTextView;
	ImageView compassIconView;
	ImageView gpsIcon2;
	ImageView compassIcon2;
	ImageView imgIconE;
	ImageView clearImage;
	ImageView closeImage;
	ImageView arrowImage2;
	ImageView arrowImage5;
	ImageView historyIcon;
	ImageView historyNextIcon;
	public int eventCountdown;
	ActivityHelper helper;
	long dialogTimestamp;
	public volatile double dLatitude;
	public volatile double currentScale;
	int iNetState;
	int currentMapName;
	LinearLayout llMsgArea;

	// Others
	CommandProgressDialog cmdDialog1;
	CommandProgressDialog cmdDialog2;
	public FndDirectSendActivity directSendActivity;
	public PtpObjSyncActivity ptpSyncActivity;

	// Message Processing
	MessageDialog dataSource;
	String lastSelectedName;
	HashMap extraMap;

	@Override
	public void onResult(NativeHandle result) {

		int iParam1 = result.group;
		int iParam2 = result.kind;
		int iParam3 = result.slotCount;
		long objExtra = result.nativePtr;

		// Open progress dialogs see every result first and are dropped once they report they
		// handled it; the second also clears dialogTimestamp.
		if (cmdDialog1 != null && cmdDialog1.processResult(iParam1, this)) {
			cmdDialog1 = null;
		}

		if (cmdDialog2 != null && cmdDialog2.processResult(iParam1, this)) {
			cmdDialog2 = null;
			dialogTimestamp = 0L;
		}

		if (iParam1 == 14) {

			if (iParam2 == -2011) {

				oFun.showAlert(this, null, LangUtil.translate("程序版本太低, 需要升级到新版本才能使用"), (dialog, which) -> directExit(), null);
				return;

			} else if (iParam2 < 0) {
				// The error code decides whether the user is also logged out; the message is shown
				// either way.
				boolean bLoginNeedOut = JNIODef.IS_ERR_LOGIN_NEED_OUT(iParam2);
				String errorMessage = JNIOMultiLang.GetLoginErrTxt(iParam2);
				oFun.showMessage(this, null, errorMessage);
				if (bLoginNeedOut) {
					logout(true);
				}

			} else if (iParam2 > 0) {
				if (mapView != null) {
					mapView.L();
				}
			}
			// Reached for every result in this group except the version error, which exits above.
			refreshLoginStatus(false);
			if (AppSettings.bgKeepLive) {
				postHandlerMessage(707);
			}
			return;

		} else if (iParam1 == 180 || iParam1 == 182) {

			long idTdf;

			// The push id is only decoded when iParam2 is 1; otherwise it is -1, which is also the
			// "none" value held in lastTouchTime.
			if (iParam2 == 1) {
				idTdf = JNIOCommon.GetIdWithPushInfo(objExtra, iParam3);
			} else idTdf = -1;

			if (iParam1 == 180) {

				if (iParam2 == 0) {
					if (lastTouchTime != -1) {
						oFun.refreshPushInfo();
					}
				} else if (iParam2 == 1) {
					// With nothing current the whole push list is refreshed; an item equal to the
					// current one is not shown again.
					if (lastTouchTime == -1) {
						oFun.refreshPushInfo();
					} else if (lastTouchTime != idTdf) {
						AppSettings.showPushItem(idTdf, false);
					}
				}

			} else {
				if (lastTouchTime != idTdf) {
					AppSettings.showPushItem(idTdf, false);
				}
			}

		} else if (iParam1 == 590) {

			AppUtils.refreshAllActivities();

		} else if (iParam1 == 676) {
			// The decoded request is handed over through a static field; when decoding yields null
			// no activity is started.
			DevAddReqActivity.pendingReq = JNIODeco.decodeReqBindDev(objExtra, iParam3);
			if (DevAddReqActivity.pendingReq == null) {
				return;
			}
			UiHelper.startActivityForDefaultResult(this, DevAddReqActivity.class, null);

		} else if (iParam1 == 44 || iParam1 == 48) {
			// An open friend view or list tab takes the result; the map reacts itself only when
			// neither exists.
			if (ViewFndInfoActivity.activeCallback != null) {
				ViewFndInfoActivity.activeCallback.onResult(result);
			} else if (AppUtils.fndListTabActivity != null) {
				AppUtils.fndListTabActivity.onResult(result);
			} else {
				FndLatLngDf pFnd = (FndLatLngDf) result.extra;
				// Only group 44 with kind 0 or 1 and a positive llTime moves the map; kind 1 also
				// needs audio on and the listed flags clear.
				if ((iParam1 == 44) && (iParam2 < 2) && (pFnd.llTime > 0)) {
					if (iParam2 == 0) {
						oFun.moveMapTo(pFnd.lng, pFnd.lat, 0, false);
					} else if ((iParam2 == 1) && (!AppSettings.flagO) && (AppUtils.audioEnabled)) {
						boolean bJumpPos = !AppUtils.areBothFlagsSet() && (!AppSettings.flagN) && (!AppSettings.flagP);
						if (bJumpPos) {
							zoomToFollowTarget();
						}
					}
				}
			}

		} else if (iParam1 == 64) {
			UnitStatus unit = (UnitStatus) result.extra;
			if (unit != null && AppUtils.audioEnabled && !AppSettings.flagO && !AppUtils.areBothFlagsSet()) {
				oFun.moveMapTo(unit.lng, unit.lat, 0, false);
			}

		} else if (iParam1 == 24 || iParam1 == 556) {

			AppUtils.refreshAllActivities();

			if (iParam1 == 24) {
				AppUtils.alertWithVibrationOrAudio(200);

				if (AppSettings.flagS0) {
					// pnRet receives how many messages were read; only the case of exactly one is
					// handled.
					int[] pnRet = new int[1];
					long idLog = JNIOMapSrv.DbGetSrvMsg(0, 0, 0, 0, -1, 1, 0, pnRet, false);
					if (pnRet[0] == 1) {
						VcSrvMessage pMsg = JNIOMapSrv.GetSrvMessage(idLog);
						if (pMsg != null && JNIODef.IS_SYSTEM_MSG_TYPE(pMsg.type)) {
							String title = JNIOCommon.FmtSrvMsgTitle(idLog, 0);
							String msg = JNIOCommon.FmtSrvMsgInfo(idLog, null);

							// Types 111 and 112 get an accept or deny dialog, and only while the
							// message is still unread.
							if (pMsg.type == 112 || pMsg.type == 111) {
								if (pMsg.iReadFlag == 0) {
									oFun.showRequestDialog(this, title, msg,
											(dialog, which) -> {
												if (oFun.isBusy(this)) return;
												JNIOMapSrv.DbSetSrvMsgUnread(pMsg.idLog);
												AppUtils.refreshAllActivities();

												long[] idFndArray = new long[1];
												long[] idQunArray = new long[1];
												if (!JNIOCommon.ParseSrvMsgQunInfo(pMsg.pInfo, idFndArray, idQunArray)) {
													oFun.showTip(this, LangUtil.translate("未知错误"));
													return;
												}

												// A negative result is an error code shown in the
												// tip; zero means the member limit would be
												// exceeded.
												int iRet = JNIOmClient.CanAddQunMember(false, true, idQunArray[0], 1);
												if (iRet <= 0) {
													String szErr = LangUtil.format("%s, %s",
															LangUtil.translate("无法添加成员"),
															LangUtil.translate("将超出人数限制"));
													oFun.showTip(this, iRet < 0 ? LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), iRet) : szErr);
													return;
												}

												// Type 112 is sent as 4, type 111 as 2.
												int iType = (pMsg.type == 112) ? 4 : 2;
												JNIOmClient.SendAddQunMember(false, iType, idQunArray[0], idFndArray, null);
											},
											LangUtil.translate("同意"),
											(dialog, which) -> {
												if (oFun.isBusy(this)) return;
												JNIOMapSrv.DbSetSrvMsgUnread(pMsg.idLog);
												AppUtils.refreshAllActivities();

												long[] idFndArray = new long[1];
												long[] idQunArray = new long[1];
												if (!JNIOCommon.ParseSrvMsgQunInfo(pMsg.pInfo, idFndArray, idQunArray)) {
													oFun.showTip(this, LangUtil.translate("未知错误"));
													return;
												}

												JNIOmClient.SendDenyAddQunMember(pMsg.idFrom, idQunArray[0]);
											},
											LangUtil.translate("拒绝"));
								}
							} else {
								// Messages arriving while the dialog is open are appended to it
								if (dataSource == null) {
									// Message text is also the key in extraMap, so the same text
									// is never appended twice; a repeat returns without replacing
									// the open dialog.
									lastSelectedName = msg;
									extraMap = new HashMap();
									extraMap.put(msg, 1);
								} else {
									if (extraMap.get(msg) != null) {
										return;
									}
									lastSelectedName += "\n" + msg;
									extraMap.put(msg, 1);
									// The open dialog is cancelled and reopened with the whole
									// accumulated text.
									dataSource.cancel();
								}

								dataSource = oFun.showChoiceDialog(this, title, lastSelectedName,
										(dialog, which) -> {
											UiHelper.startActivityForDefaultResult(this, SystemMsgListActivity.class, null);
											// Both buttons reset dataSource, the text and the set,
											// so the next message starts a fresh dialog.
											dataSource = null;
											lastSelectedName = "";
											extraMap = null;
										},
										LangUtil.translate("查看"),
										(dialog, which) -> {
											dataSource = null;
											lastSelectedName = "";
											extraMap = null;
										},
										LangUtil.translate("取消"));
							}
						}
					}
				}
			}

		} else if (iParam1 == 308) {

			setMapType(-1);

		} else if (iParam1 == 314) {
			checkAdvertUnread();
			return;

		} else if (iParam1 == 350) {

			int iValue = result.value;
			// The value is read now, and the prompt is decided only when the queued action runs,
			// using the login state at that time.
			queueBlockDialog(() -> {
				if (iValue == 0 && JNIOmClient.IsLogin()) {
					oFun.showLoginPrompt(this);
				}
			});
			return;

		} else if (iParam1 == 478) {
			queueBlockDialog(() -> oFun.showTip(this, LangUtil.translate("您的VIP已绑定到当前设备上")));
			return;

		} else if (iParam1 == 138) {
			JNIOMapSrv.IsVip();

		} else if (iParam1 == 220) {

			String szMsg;
			if (iParam2 == -101) {
				szMsg = LangUtil.translate("您的VIP已过期, 无法与本机绑定");
			} else if (iParam2 == -105) {
				szMsg = LangUtil.format("%s%s", JNIOCommon.GetVipTypeName(3, -2, false),
						LangUtil.asSuffix(LangUtil.translate("无法与本机绑定")));
			} else if (iParam2 == -104) {
				szMsg = LangUtil.format("%s%s", JNIOCommon.GetVipTypeName(2, -2, false),
						LangUtil.asSuffix(LangUtil.translate("无法与本机绑定")));
			} else if (iParam2 == -103) {
				szMsg = LangUtil.translate("VIP用户默认只能与5台设备绑定，当前绑定数量达到限制，若想绑定本机，请到VIP管理中解除其他设备的绑定");
			} else if (iParam2 == -106) {
				szMsg = LangUtil.translate("世纪空间会员只能与5台设备绑定，当前绑定数量达到限制，若想绑定本机，请到VIP管理中解除其他设备的绑定");
			} else {
				szMsg = null;
			}

			// -101 goes through a no-remind dialog gated by a config value keyed on the translated
			// text, defaulting to 1 so it shows until suppressed; unmatched codes show nothing.
			if (iParam2 != -101) {
				if (szMsg != null) {
					oFun.showMessage(this, null, szMsg);
				}
			} else {
				String szKey = LangUtil.translate("无法与本机绑定");
				if (JNIOMapSrv.DbGetCfgInt(DataUtils.stringToBytes(szKey), 1) == 1) {
					oFun.showNoRemindDialog(this, LangUtil.translate("重要提示"), szMsg, szKey,
							LangUtil.translate("不再提示"), true);
				}
			}

		} else if (iParam1 == 6) {

			AppUtils.alertWithVibrationOrAudio(600);
			logout(false);
			sendFinishBroadcast();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					oFun.showTip(aldadorMapActivity.this, LangUtil.translate("用户已经在其他地方登录"));
				}
			}, 250);

		} else if (iParam1 == 704) {
			JNIOmCompany.Logout();
			sendFinishBroadcast();

			new Handler().postDelayed(new Runnable() {

				public void run() {
					oFun.showTip(aldadorMapActivity.this, LangUtil.translate("此VIP用户已在其他设备上登录企业服务器"));
				}
			}, 250);
			refreshLoginStatus(true);
			if (AppSettings.bgKeepLive) {
				postHandlerMessage(707);
			}

		} else if (iParam1 == 702 || iParam1 == 740) {
			if (iParam1 == 740) {
				JNIOmCompany.DisConnect();
				oFun.showMessage(this, null, LangUtil.translate("企业服务器管理员断开了您的连接"));
			}
			refreshLoginStatus(true);
			if (AppSettings.bgKeepLive) {
				postHandlerMessage(707);
			}

		} else if (iParam1 == 714) {

			VcOmapService omService = JNIOmCompany.MyGetOmapService();
			if (omService != null) {
				// The info page opens only when local alerts are on and the page is not already
				// open; otherwise the layer thread starts and layers refresh 250 ms later.
				if (omService.bLocalNotAlert == 0 && CompSrvInfoActivity.current == null) {
					if (JNIOmCompany.GetCompSrvServiceTimes() > 0) {
						JNIOmCompany.SetCompSrvServiceTimes(-1);
						Bundle bundle = new Bundle();
						bundle.putBoolean("bSendMsg", true);
						UiHelper.startActivityForDefaultResult(this, CompSrvInfoActivity.class, bundle);

					} else {
						JNICompOsData.StartLayerThread();

						new Handler().postDelayed(new Runnable() {

							public void run() {
								oFun.updateCompLayers(aldadorMapActivity.this, true);
							}
						}, 250);
					}

				} else {
					JNICompOsData.StartLayerThread();
					bindOmapService(omService);
					new Handler().postDelayed(new Runnable() {

						public void run() {
							oFun.updateCompLayers(aldadorMapActivity.this, true);
						}
					}, 250);
				}

			}
		} else if (iParam1 == 734) {
			VcMapPoint pt = JNIODeco.decodeCompMapStaChange(objExtra, iParam3);
			if (pt != null) {
				VcLatLngExt llPt = JNIOMapSrv.MapPixelToCoordTypeLngLat(pt.mapx, pt.mapy, pt.iLevel, pt.iMapType);
				if (llPt != null) {
					// The map type is switched before locating, so the coordinates apply to the
					// map they were converted for.
					if (pt.iMapType != getMapType()) {
						setMapType(pt.iMapType);
						oFun.locateOnMap(llPt.lng, llPt.lat, pt.iLevel, llPt.bRealLl != 0, false);
					} else {
						oFun.moveMapTo(llPt.lng, llPt.lat, pt.iLevel, llPt.bRealLl != 0);
					}

				}
			}
			return;

		} else if (iParam1 == 58) {
			// The static flag limits centring to the first such result; the expiry tip below shows
			// again only when the logged-in user id changes.
			if (!OmCmdCallback.bUnitGoOne) {
				OmCmdCallback.bUnitGoOne = true;
				VcLatLngLv pos = JNIOMapLib.GetFndUnitCenter(false);
				if (pos.iLevel > 0) {
					if (mapView != null) {
						oFun.moveMapTo(pos.lng, pos.lat, pos.iLevel, false);
					}
				}

			}
			long idUser = JNIOmClient.GetLoginUserId();
			if (OmCmdCallback.iPrevUnitUser != idUser) {
				OmCmdCallback.iPrevUnitUser = idUser;
				String szText = JNIOCommon.GetLocDevExpiredTxt();
				if (szText != null) {
					oFun.showTip(this, szText);
				}

			}
		} else if (iParam1 == 70) {
			VcLatLngLv pos = JNIOMapLib.GetFndUnitCenter(true);
			if (pos.iLevel > 0) {
				if (mapView != null) {
					oFun.moveMapTo(pos.lng, pos.lat, pos.iLevel, false);
					return;
				}

			}
		} else if (iParam1 == 52) {

			VersionInfo verInfo = (VersionInfo) (((Object) result.extra));

			// The update offer is skipped when the version is zero, when displayMode is already at
			// or above it, or when it equals the installed versionCode.
			if (verInfo.iVersion == 0) {
				return;
			} else if (AppUtils.displayMode >= verInfo.iVersion) {
				return;
			} else if (verInfo.iVersion == AppSettings.versionCode) {
				return;
			}

			// Three digits are split into dotted parts, e.g. 523 becomes 5.2.3; a version of 1000
			// or more puts two digits in the first part.
			String title = LangUtil.format("%s%d.%d.%d",
					LangUtil.translate("发现新版本"), verInfo.iVersion / 100, verInfo.iVersion % 100 / 10, verInfo.iVersion % 10);

			oFun.showChoiceDialog(this, title,
					LangUtil.translate("请到应用市场中升级新版本"),
					(dialog, which) -> {
						try {
							String szUrl = LangUtil.format("%s%s", "market://details?id=", "com.aldador.aldadorMap");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(szUrl));
							startActivity(intent);
						} catch (Exception e) {
							// If no app can handle the store link, the handler falls back to
							// opening a direct download address built from the same version
							// number.
							e.printStackTrace();
							String szUrl = LangUtil.format("%s%s%s", "https://downloads.example/pub/appAndroidV", verInfo.iVersion, ".apk");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(szUrl));
							startActivity(intent);
						}
					},
					LangUtil.translate("升级"),
					(dialog, which) -> AppSettings.ignoreVersion(verInfo.iVersion),
					LangUtil.translate("忽略此版本"));

		} else if (iParam1 == 603) {

			VcReqDirectConnFnd req = JNIODeco.decodeReqDirectConnFnd(objExtra, iParam3);

			// A request of the same type as an already open session is answered at once with reply
			// code 3.
			if (((req.bReqType == 0) && (ptpSyncActivity != null)) || ((req.bReqType == 1) && (directSendActivity != null))) {
				long ost = JNIOMapLib.NewOst();
				JNIOMapLib.ReqToFnd(req.idFnd, req.iFndFlag, 3, req.bReqType, ost);

			} else if ((req.bReqType != 0) && (req.bReqType != 1)) {
				oFun.showTip(this, LangUtil.translate("不支持的请求类型"));
				return;
			} else {
				String title = "";
				// The friend list is unlocked after reading the detail, and only when a detail was
				// returned.
				FndList fnd = JNIOmClient.GetFndDetail(req.idFnd, true);
				if (fnd != null) {
					title = LangUtil.format("%d - %s", fnd.idFnd, DataUtils.bytesToString(fnd.strNick));
					JNIOmClient.UnLockFndList(true, false);
				}

				if (req.bReqType == 0) {

					DialogInterface.OnClickListener listener0 = (dialog, which) -> {
						req.ret[0] =1;
						Bundle extra = new Bundle();
						extra.putSerializable("KEY_DIRECT_CONN_FND", req);
						extra.putLong("lValud_idFnd", req.idFnd);
						// Setting this field makes later type 0 requests go to onNewRequest
						// instead of asking again.
						directSendActivity = new FndDirectSendActivity();
						UiHelper.startActivityForResultWithExtras(this, FndDirectSendActivity.class, 12, extra);
					};

					DialogInterface.OnClickListener listener1 = (dialog, which) -> {
						req.ret[0] =2;
						FndDirectSendActivity.rejectRequest(req);
					};

					if (directSendActivity == null) {
						Intent intent = new Intent();
						intent.setAction("com.aldador.aldadorMap");
						intent.putExtra("key", "p2p");
						intent.putExtra("fndName",title);
						sendBroadcast(intent);

						if (oFun.isForeground(this)) {

							// A request from the logged-in user's own id is accepted without
							// asking.
							if (req.idFnd == JNIOmClient.GetLoginUserId()) {
								req.ret[0] = 1;
								Bundle extra = new Bundle();
								extra.putSerializable("KEY_DIRECT_CONN_FND", req);
								extra.putLong("lValud_idFnd", req.idFnd);
								directSendActivity = new FndDirectSendActivity();
								UiHelper.startActivityForResultWithExtras(this, FndDirectSendActivity.class,
										12, extra);
								return;
							}
							oFun.showChoiceDialog(this,
									LangUtil.translate("系统消息"),
									LangUtil.fillPlaceholders(LangUtil.translate("收到来自[%1]的点对点传输请求，是否同意？"), title),
									listener0,
									LangUtil.translate("同意"),
									listener1,
									LangUtil.translate("拒绝"));

						} else {
							// Outside the foreground no dialog is shown; reply code 3 is sent and
							// the handle is freed.
							long ost = JNIOMapLib.NewOst();
							JNIOMapLib.ReqToFnd(req.idFnd, req.iFndFlag, 3, req.bReqType, ost);
							JNIOMapLib.FreeOst(ost);
						}

					} else {
						FndDirectSendActivity.onNewRequest(req);
						return;
					}

					// bReqType=1, 对象同步请求
				} else if (req.bReqType == 1) {

					boolean bOwner = (req.idFnd == JNIOmClient.GetLoginUserId()) ? true : false;

					DialogInterface.OnClickListener listener0 = (dialog, which) -> {
						req.ret[0] =  1;
						Bundle extra = new Bundle();
						extra.putSerializable("KEY_DIRECT_CONN_FND", req);
						extra.putLong("lValud_idFnd", req.idFnd);
						// Setting this field routes later type 1 requests to onReqResponse.
						ptpSyncActivity = new PtpObjSyncActivity();
						UiHelper.startActivityForResultWithExtras(this, PtpObjSyncActivity.class, 12, extra);
					};

					DialogInterface.OnClickListener listener1 = (dialog, which) -> {
						req.ret[0] = 2;
						PtpObjSyncActivity.sendReqToFnd(req.idFnd, req.iFndFlag, 2, req.iReqFlag);
					};

					if (ptpSyncActivity == null) {
						Intent intent = new Intent();
						intent.setAction("com.aldador.aldadorMap");
						intent.putExtra("key", "p2p2");
						intent.putExtra("fndName", title);
						sendBroadcast(intent);

						if (oFun.isForeground(this)) {

							if (bOwner) {
								req.ret[0] =  1;
								// The accept handler is invoked directly, with no dialog, for the
								// owner.
								listener0.onClick(null, 0);
								return;
							} else {

								oFun.showChoiceDialog(this,
										LangUtil.translate("系统消息"),
										LangUtil.fillPlaceholders(LangUtil.translate("收到来自[%1]的点对点同步请求，是否同意？"), title),
										listener0, LangUtil.translate("同意"), listener1, LangUtil.translate("拒绝"));
							}

						} else {
							long ost = JNIOMapLib.NewOst();
							JNIOMapLib.ReqToFnd(req.idFnd, req.iFndFlag, 3, req.bReqType, ost);
							JNIOMapLib.FreeOst(ost);
						}

					} else {
						PtpObjSyncActivity.onReqResponse(req);
						return;
					}
				}
			}
		}
	}

}
