/*
 * Shows a menu of advanced operations for one map shape object, whose id comes from the launching
 * intent. Each tapped entry is sent to another screen, a native map-service call or a confirmation
 * dialog. Most entries only pass the object id on in a Bundle. The download-area entry waits for a
 * result from a scope-setting screen and then runs the native generation on a background thread.
 * That thread and the UI share taskState, resultCode and resultBuf; a Timer2 polls taskState
 * through onTick, and once it reads 1 it closes the progress dialog, stops itself and reports the
 * outcome.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class MapShapeAdvanceActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Timer2.TimerListener {
	TextView tvTitle;
	Button btnBack, btnConfirm;
	ListView listView;

	/**
	 * Used to start MapAreaScopeSetActivity and to recognise its result; onActivityResult's
	 * parameter has the same name, so the check there has to use this.requestCode.
	 */
	public final int requestCode = 1001;
	int resultCode = 0;
	/**
	 * Written by the worker thread and read in onTick, hence volatile; 0 means the native call is
	 * still running and 1 means it has returned.
	 */
	volatile int taskState = 0;
	/**
	 * One-element out array that the native call fills with a status code; onTick reads it only
	 * when resultCode is 0.
	 */
	int resultBuf[] = new int[1];
	Timer2 progressHelper = new Timer2(this);
	CommandProgressDialog progressDialog = null;

	int objId = 0;
	String objName = "";
	/**
	 * Shared with menuAdapter and indexed by the clicked position in onItemClick, so separator
	 * nodes take up positions too.
	 */
	ArrayList menuItems = new ArrayList();
	ToggleListAdapter menuAdapter = null;
	/**
	 * Codes stored in TreeNode.code by buildMenu and matched by the switch in onItemClick.
	 */
	final int ITEM_DETAIL = 11;
	final int ITEM_VIP_FILL = 12;
	final int ITEM_SWITCH_2D = 13;
	final int ITEM_ELEVATION = 14;
	final int ITEM_CONVERT_TRACK = 21;
	final int ITEM_SIMPLIFY = 22;
	final int ITEM_GEN_DOWNLOAD = 23;
	final int ITEM_EDIT_POINTS = 31;
	final int ITEM_MOVE_OBJ = 32;

	/**
	 * Returns false when there are no extras or when idObj is 0, which is also what getInt returns
	 * for a missing key; onCreate then finishes.
	 */
	boolean initBundleData() {
		Bundle BData = this.getIntent().getExtras();
		if(BData == null) {
			DebugLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		objId = BData.getInt("idObj");
		objName = BData.getString("strObjName");
		if(objId == 0) {
			DebugLog.logDetail(this, "InitBundleData error idObj == 0");
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checked before setContentView, so no views are looked up for an activity that is about
		// to close.
		if(!initBundleData()) {
			finish();
			return;
		}
		setContentView(ResourceIds.map_shape_advance);

		tvTitle = (TextView) findViewById(ViewIds.textView_title);
		btnBack = (Button) findViewById(ViewIds.btn_back);
		btnConfirm = (Button) findViewById(ViewIds.btn_ok);
		listView = (ListView) findViewById(ViewIds.listView_content);

		initTexts();
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		// The adapter is bound to the still-empty list; buildMenu fills that same list in place
		// and notifies, so it has to run after this.
		menuAdapter = new ToggleListAdapter(this, menuItems);
		listView.setAdapter(menuAdapter);
		buildMenu();
	}

	void initTexts() {
		UiHelper.setTextIfChanged(tvTitle, LangUtil.translate("\u56fe\u5f62\u9ad8\u7ea7\u529f\u80fd"));
		UiHelper.setTextIfChanged(btnConfirm, LangUtil.translate("\u786e\u5b9a"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling, so onTick does not run on a destroyed activity while a worker thread may
		// still be busy.
		progressHelper.stop();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the shared helper has already handled this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
		if (null == bd) {
			return;
		}

		// Only the scope screen's result starts generation; fScope and iStrategy are taken from
		// its extras.
		if (requestCode == this.requestCode) {
			final double fScope = bd.getDouble("fScope");
			final int iStrategy = bd.getInt("iStrategy");
			taskState = 0;
			// Polling starts before the thread does, so the completion is always picked up by a
			// later tick.
			progressHelper.start(100L, 500L);
			showProgress(LangUtil.translate("\u6b63\u5728\u751f\u6210"));

			// Runs the native call off the UI thread. resultCode and resultBuf are written before
			// taskState becomes 1, and because taskState is volatile, a tick that reads 1 also
			// sees those writes.
			new Thread() {
				@Override
				public void run() {
					taskState = 0;
					MapShapeAdvanceActivity.this.resultCode = JNIOMapSrv.MakeObjDownloadShape(objId, fScope, iStrategy, resultBuf);
					taskState = 1;
				}
			}.start();
		}
	}

	/**
	 * Reads the object's shape under the native object lock and releases the lock before any UI
	 * work. If a shape exists, it hides the main activity's map controller and refreshes its map
	 * view. For a two-point shape with a nonzero start or end angle, it converts the points to a
	 * lat/lng array and sets the second point's diff to 1.
	 */
	public void refreshShape() {
		JNIOMapSrv.LockObj(true);
		VcMapShape mapShape;
		mapShape = JNIOMapSrv.GetObjMapShape(objId, false, null, false);
		JNIOMapSrv.UnLockObj(true);

		if (null != mapShape) {

			aldadorMapActivity mapActivity;
			mapActivity = ActivityHolder.mainActivity;

			mapActivity.mapController.hide();
			mapActivity.refreshMapView();

			if(mapShape.nMtp == 2 && (mapShape.dStartAngle != 0 || mapShape.dEndAngle !=0))
			{
				VcMapTrackPoint pTrack[];
				pTrack = JNIOConvObj.MyGetLatLngPointArray(mapShape.pMtp, mapShape.nMtp);
				if (null == pTrack) {
					return;
				}
				VcMapTrackPoint ptAdd = pTrack[1];
				int diff = ptAdd.diff;
				ptAdd.diff = 1;
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is acted on; any other click is ignored.
		if(v == btnBack) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void showProgress(String infoString) {
		// Keeps to one dialog at a time; the shown text is the given message followed by a
		// translated suffix.
		if (null != progressDialog) return;
		progressDialog = oFun.showWaitDialog(this,
				LangUtil.format("%s, %s ...",
						infoString,
						LangUtil.translate("\u8bf7\u7a0d\u5019")),
				null);
	}

	@Override
	public void onTick(Timer2 timer) {
	
		// Ticks before completion do nothing, so polling continues until the worker sets taskState
		// to 1.
		if (taskState == 1) {
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressHelper.stop();

			// A nonzero resultCode counts as success. The whole map is redrawn, and if the user
			// confirms, the shape settings screen opens for resultCode and this activity finishes
			// with an OK result.
			if (0 != resultCode) {
				JNIOmClient.RedrawAllMap();
				oFun.showConfirmDialog(
						MapShapeAdvanceActivity.this,
						null,
						LangUtil.translate("\u64cd\u4f5c\u6210\u529f")
								+ LangUtil.format(
										"\n%s",
										LangUtil.translate("\u662f\u5426\u5173\u95ed\u672c\u7a97\u53e3\u5e76\u8df3\u8f6c\u5230\u56fe\u5f62\u8bbe\u7f6e\u7a97\u53e3\uff1f")),
						(dialog, which) -> {
							dialog.dismiss();
							// 13: shape object type
							oFun.openObjSettings(MapShapeAdvanceActivity.this, 13, resultCode);
							UiHelper.finishWithOkExtras(MapShapeAdvanceActivity.this, null);
							MapShapeAdvanceActivity.this.finish();

						});
				return;
			}

			// On failure, resultBuf[0] chooses the message. Any value >= 0 and the value -3 share
			// one text, -1 and -2 each have their own, and any other negative value, for example
			// -5, keeps the generic failure text.
			int addrA[] = resultBuf;
			String strMsg = LangUtil.translate("\u64cd\u4f5c\u5931\u8d25");
			if (addrA[0] >= 0) {
				strMsg = LangUtil.translate("\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u4fee\u6539[\u533a\u57df\u8303\u56f4]\u8fd9\u4e2a\u53c2\u6570");
			} else if (addrA[0] == -1) {
				strMsg = LangUtil.translate("\u4ea4\u9519\u7ec4\u5408\u56fe\u5f62\u4e0d\u652f\u6301\u8be5\u64cd\u4f5c");
			} else if (addrA[0] == -2) {
				strMsg = LangUtil.translate("\u4ea4\u9519\u56fe\u5f62\u5904\u7406\u5931\u8d25");
			} else if (addrA[0] == -3) {
				strMsg = LangUtil.translate("\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u4fee\u6539[\u533a\u57df\u8303\u56f4]\u8fd9\u4e2a\u53c2\u6570");
			}

			String text;
			text = strMsg;
			oFun.showMessage(this, text);
		}
	}

	/**
	 * Clears and refills menuItems, so repeated calls do not duplicate entries. The result is ten
	 * positions: three entries, a separator, three entries, a separator and two entries. Every
	 * real entry gets index 112.
	 */
	public void buildMenu() {
		TreeNode node;
		menuItems.clear();

		{
			node = new TreeNode(LangUtil.translate("\u8be6\u7ec6\u4fe1\u606f"), ITEM_DETAIL);
			node.index = 112;
			menuItems.add(node);
		}
		{
			node = new TreeNode(LangUtil.translate("\u83b7\u53d6\u6d77\u62d4\u6700\u9ad8/\u6700\u4f4e\u70b9"), ITEM_ELEVATION);
			node.index = 112;
			menuItems.add(node);
		}
		{
			node = new TreeNode(LangUtil.translate("\u586b\u6316\u65b9\u548c\u9762\u79ef"), ITEM_VIP_FILL);
			node.index = 112;
			menuItems.add(node);
		}

		{
			// A blank node with code -1 acts as a separator; tapping it falls through to the
			// default branch and does nothing.
			node = new TreeNode("", -1);
			menuItems.add(node);
		}
		{
			node = new TreeNode(LangUtil.translate("\u8f6c\u6362\u6210\u8f68\u8ff9"), ITEM_CONVERT_TRACK);
			node.index = 112;
			menuItems.add(node);
		}
		{
			node = new TreeNode(LangUtil.translate("\u751f\u6210\u4e0b\u8f7d\u533a\u57df"), ITEM_GEN_DOWNLOAD);
			node.index = 112;
			menuItems.add(node);
		}
		{
			node = new TreeNode(LangUtil.translate("\u56fe\u5f62\u7b80\u5316"), ITEM_SIMPLIFY);
			node.index = 112;
			menuItems.add(node);
		}
		{
			node = new TreeNode("", -1);
			menuItems.add(node);
		}

		{
			node = new TreeNode(LangUtil.translate("\u56fe\u5f62\u70b9\u7f16\u8f91"), ITEM_EDIT_POINTS);
			node.index = 112;
			menuItems.add(node);
		}
		{
			node = new TreeNode(LangUtil.translate("\u5728\u5730\u56fe\u4e0a\u79fb\u52a8\u5bf9\u8c61"), ITEM_MOVE_OBJ);
			node.index = 112;
			menuItems.add(node);
		}

		// Needed because the list bound to the adapter was changed in place.
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView) {
			TreeNode aNode = (TreeNode)menuItems.get(position);
			if(aNode == null) return;
			boolean bAccessAll = false;
			LangUtil.valueToString(aNode.code);

			switch (aNode.code)
			{
			case ITEM_DETAIL:
			{
				Bundle bd = new Bundle();
				bd.putInt("idObj", objId);
				bd.putString("strObjName", objName);
				UiHelper.startActivityForDefaultResult(this, MapShapeDetailActivity.class, bd);
			}
			break;
			case ITEM_ELEVATION:
			{
				Bundle bd = new Bundle();
				bd.putInt("idObj", objId);
				UiHelper.startActivityForDefaultResult(this, GetAreaHighestAltActivity.class, bd);
			}
			break;
			case ITEM_VIP_FILL:
			{
				// The fill entry needs IsVip to be true and GetI3DMode to return 1; if either
				// check fails, a message is shown and nothing is launched.
				if (!JNIOMapSrv.IsVip()) {
					oFun.showAlertDialog(this, null, LangUtil.translate("\u9700\u8981VIP\u4f1a\u5458\u624d\u652f\u6301\u6b64\u529f\u80fd"));
					return;
				}
				if (1 != JNIOMapSrv.GetI3DMode()) {
					oFun.showMessage(this, LangUtil.translate("2D\u6a21\u5f0f\u4e0b\u4e0d\u652f\u6301\u8be5\u64cd\u4f5c"));
					return;
				}
				Bundle bd = new Bundle();
				bd.putInt("idObj", objId);
				UiHelper.startActivityWithExtras(this, ModelCalActivity.class, bd);
			}
			break;
			case ITEM_SWITCH_2D:
			{
				// For a nonzero mode, the user is offered a switch. Confirming turns off 3D model
				// display if it is enabled, switches the main activity to mode 0, refreshes its
				// map view after 150 ms and then calls refreshShape.
				if (0 != JNIOMapSrv.GetI3DMode()) {
					DialogInterface.OnClickListener listener = (dlg, which) -> {
						oFun.setMapRefreshEnabled(false);
						oFun.setMapRefreshEnabled(true);

						if (AppSettings.is3dEnabled) {
							AppSettings.setIs3dEnabled(false);
							JNIOm3d.Set3dModelShowMode(false);
							UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.btn3dModel, View.GONE);
						}
						aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
						if (mapActivity != null) {
							mapActivity.switch3DMode(0);
							new Handler().postDelayed(() -> {
								ActivityHolder.mainActivity.refreshMapView();
							}, 150l);
						}

						refreshShape();
					};

					oFun.showChoiceDialog( this, null,
						LangUtil.translate("3D\u6a21\u5f0f\u4e0b\u4e0d\u652f\u6301\u8be5\u64cd\u4f5c"),
						listener,
						LangUtil.format("%s2D", LangUtil.translate("\u5207\u6362")),
						null,
						LangUtil.translate("\u53d6\u6d88")
					);
				}
				else {
					refreshShape();	
				}
			}
			break;

			case ITEM_EDIT_POINTS:
				// This entry, like convert, download and simplify, acts only when canAccessObj
				// returns false; here the VIP confirmation must also return true before the point
				// editor opens.
				bAccessAll = oFun.canAccessObj(this, objId);
				if (!bAccessAll)
				{
					String featureName = LangUtil.translate("\u56fe\u5f62\u70b9\u7f16\u8f91");
					if (oFun.confirmVipFeature(this,LangUtil.fillPlaceholders(LangUtil.translate("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301'%1'\u529f\u80fd"), featureName))) {
						Bundle bd = new Bundle();
						bd.putInt("idObj", objId);
						UiHelper.startActivityWithExtras(this, MapShapePointActivity.class, bd);
					}
				}
				break;
			case ITEM_CONVERT_TRACK:
				bAccessAll = oFun.canAccessObj(this, objId);
				if (!bAccessAll)
				{
					// 13: shape object type, 8: track object type
					int idNewObj = JNIOMapSrv.ConvertObjMapObjType(objId, 13, 8, false);
					if (idNewObj != 0) {
						oFun.showConfirmDialog(MapShapeAdvanceActivity.this, null,
								LangUtil.format("%s\n%s",
										LangUtil.translate("\u64cd\u4f5c\u6210\u529f"),
										LangUtil.translate("\u662f\u5426\u8df3\u8f6c\u5230\u8f68\u8ff9\u8bbe\u7f6e\u7a97\u53e3\uff1f")),
								(dialog2, which2) -> {
							oFun.openObjSettings(MapShapeAdvanceActivity.this, 8, idNewObj);
						});
						return;
					}
					oFun.showMessage(MapShapeAdvanceActivity.this, LangUtil.translate("\u64cd\u4f5c\u5931\u8d25"));
					return;
				}

				break;
			case ITEM_GEN_DOWNLOAD:
				bAccessAll = oFun.canAccessObj(this, objId);
				if (!bAccessAll)
				{
					Bundle bd = new Bundle();
					bd.putBoolean("bShape", true);
					// Started for a result with this activity's requestCode, so onActivityResult
					// receives fScope and iStrategy; only bShape=true is passed, not the object
					// id.
					UiHelper.startActivityForResultWithExtras(this, MapAreaScopeSetActivity.class, requestCode, bd);
				}
				break;
			case ITEM_SIMPLIFY:
				bAccessAll = oFun.canAccessObj(this, objId);
				if (!bAccessAll)
				{
					Bundle bd = new Bundle();
					bd.putInt("idObj", objId);
					UiHelper.startActivityForDefaultResult(this, ShapeSimplityActivity.class, bd);
				}
				break;
			case ITEM_MOVE_OBJ:
			{
				boolean canMove = false;
				int cannotOptId = 0;
				// For an object from the comp favorite tree, a positive id from
				// GetCannotOptFirstObjId blocks the move with a dialog before canMoveObj is asked.
				if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) 
				{
					int[] ids = {objId};
					cannotOptId = JNICompFavo.GetCannotOptFirstObjId(0,
							ids);
					if (cannotOptId > 0) {
						oFun.showCannotOptObj(this, cannotOptId, false);
						return;
					}
				}

				canMove = oFun.canMoveObj(this, objId, 0, false, true, 0);
				if (!canMove) break;

				// On confirmation, this activity finishes with an OK result and the main activity
				// begins moving objId on the map.
				DialogInterface.OnClickListener listener = (DialogInterface dialog, final int which) -> {
					UiHelper.finishWithOkExtras(this, null);
					ActivityHolder.mainActivity.startMoveObj(objId);
				}; 
				oFun.showConfirmDialog(this,
						null, LangUtil.translate("\u60a8\u786e\u5b9a\u8981\u5728\u5730\u56fe\u4e0a\u79fb\u52a8\u5bf9\u8c61\u5417\uff1f"),
						listener);
			}

			break;

		default:
			break;
		}


		}
	}

}
