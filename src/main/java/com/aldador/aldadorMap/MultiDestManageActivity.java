/*
 * Shows and edits the ordered list of multi-destination end points held by the native map service.
 * destItems is only a mirror: reloadDests rebuilds it from the native point count and names after
 * every change, and the move and remove paths compare both counts first so positions stay aligned.
 * Adding or editing goes through three pickers; editIndex, set before a picker opens, tells
 * onActivityResult whether to append a new end point or replace the one at that index. Another
 * menu action turns the stored points into a track placed in a folder whose id is kept in the
 * "NavigationTrack" config value.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MultiDestManageActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragListView.DragListener {

	/**
	 * Request codes for the coordinate entry screen and the multi-select object picker;
	 * onActivityResult dispatches on them.
	 */
	final int requestLatLng = 102;
	final int requestMapObj = 104;
	
	TextView titleView;
    Button backButton;
	Button actionButton;
    DragListView listView;
	
	/**
	 * TreeNode rows whose positions match the native end point indexes; shared with destAdapter.
	 */
	ArrayList destItems = new ArrayList();
	DragListAdapter destAdapter = null;
	/**
	 * Negative means append (the main menu passes -2), zero or more means replace the end point at
	 * that index; set in showAddOrEditMenu and read when a picker returns.
	 */
	int editIndex = 0;

	@Override
	public boolean canDrag(DragListView dlv, ListAdapter a, int position) {
		return false;
	}

	@Override
	public void onDragStart(DragListView dlv, ListAdapter a, int position) {
		// Starting a drag on a row opens that row's modify/delete menu for the same position.
		showItemMenu(position);
	}

	@Override
	public void onDragPrepare() {
		
	}

	@Override
	public int getTargetViewId(DragListView dlv) {
		return 0;
	}

	@Override
	public int getHandleViewId(DragListView dlv) {
		return ViewIds.dragHandle;
	}

	@Override
	public boolean canStartDrag(DragListView dlv) {
		// Drag gestures are allowed only while the adapter is locked, which the main menu's first
		// item turns on.
		return destAdapter.locked;
	}
	
	@Override
	public void onDragSelectionChanged(DragListView dlv, ListAdapter a, int position,
			boolean selected) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle b = UiHelper.getResultExtras(resultCode, data);
		if(b == null)
		{
			return;
		}

		double lat = 0, lng = 0;
		byte[] name = null;

		do {
			// 21104 results come from the single-object picker: exactly one id is read from the
			// static MapObjSelActivity.selectedIds.
			if(requestCode == 21104)
			{
				int[] oiObj_id = MapObjSelActivity.selectedIds;
				if(oiObj_id == null || oiObj_id.length != 1)
				{
					return;
				}
				int id = oiObj_id[0];
				name = DataUtils.utf8Bytes(oFun.getObjName(id));
				VcMapSign sign = JNIOMapSrv.GetObjMapSign(id, true);
				if(sign == null)
				{
					return;
				}
				// A position of exactly 0,0 is treated as missing and aborts with a message.
				if(sign.mp.lat == 0 && sign.mp.lng == 0)
				{
					oFun.showMessage(this, LangUtil.translate("获取不到位置信息"));
					return;
				}
				VcLatLng ll2 = new VcLatLng(sign.mp.lat, sign.mp.lng);
				// Coordinates with bRealLl set are converted in place with RealLlToGoogleL before
				// use.
				if(sign.bRealLl != 0)
				{
					JNIOCommon.RealLlToGoogleL(ll2);
				}
				lat = ll2.lat;
				lng = ll2.lng;
			}else if(requestCode == requestMapObj)
			{

				// The multi-select picker may return several ids; when appending, each is added
				// inside the loop, while when editing only the last id's coordinates remain in
				// lat/lng for the replace step below.
				int[] oiObj_id = MapObjSelActivity.resultIds;
				if(oiObj_id == null || oiObj_id.length == 0)
				{
					return;
				}
				for(int id : oiObj_id)
				{
					VcMapSign sign = JNIOMapSrv.GetObjMapSign(id, true);
					if(sign == null)
					{
						return;
					}
					name = sign.strName;
					// An empty name is passed on as null.
					if(name == null || name.length <= 0)
					{
						name = null;
					}
					VcLatLng ll2 = new VcLatLng(sign.mp.lat, sign.mp.lng);
					if(sign.bRealLl != 0)
					{
						JNIOCommon.RealLlToGoogleL(ll2);
					}
					lat = ll2.lat;
					lng = ll2.lng;
					if(editIndex < 0)
					{
						JNIOMapSrv.AddMultiBeelineEnd(lat, lng, name);
					}
				}
			}else if(requestCode == requestLatLng)
			{
				VcLatLng ll = new VcLatLng();
				ll.lat = b.getDouble("lat");
				ll.lng = b.getDouble("lng");
				boolean bOffset = b.getBoolean("bOffset");
				
				// The entry screen reports through bOffset whether the coordinates are already
				// converted; if not, they are converted here.
				if(!bOffset)
				{
					JNIOCommon.RealLlToGoogleL(ll);
				}
				lat = ll.lat;
				lng = ll.lng;
			}else
			{
				// Any other request code skips the update and refresh.
				break;
			}
			if(editIndex < 0)
			{
				// Multi-select results were already appended in the loop, so skipping them here
				// keeps the last one from being added twice.
				if(requestCode != requestMapObj)
				{
					JNIOMapSrv.AddMultiBeelineEnd(lat, lng, name);
				}
				// Appending reports RESULT_OK to the caller; replacing an existing index does not
				// set a result.
				setResult(Activity.RESULT_OK);
			}else
			{
				JNIOMapSrv.SetMultiBeelineEnd(editIndex, lat, lng, name);
			}

			// After either change the main map is redrawn and the list rebuilt from native data.
			ActivityHolder.mainActivity.refreshMapView();
			reloadDests();
		}while(false);
	}

	@Override
	public void onClick(View v) {
		if(v == backButton)
		{
			finish();
		}else if(v == actionButton)
		{
			// While locked, the button leaves edit mode; otherwise it opens the main menu.
			if(destAdapter.locked)
			{
				destAdapter.locked = false;
                UiHelper.setTextIfChanged(actionButton, LangUtil.translate("操作"));
				destAdapter.notifyDataSetChanged();
			}else
			{
				showMainMenu();
			}
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceIds3.multiDestManageLayout);

        titleView = (TextView)findViewById(ViewIds.titleText);
        backButton = (Button)findViewById(ViewIds.backButton);
		actionButton = (Button)findViewById(ViewIds.actionButton);
		listView = (DragListView) findViewById(ViewIds.dragList);

		initTexts();

		UiHelper.setVisibilityIfChanged(actionButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
	    listView.setDraglvListener(this);
	    
	    destAdapter = new DragListAdapter(this, destItems, listView);
	    listView.setAdapter(destAdapter);

	    reloadDests();
	}

	@Override
	protected void onDestroy() {
		// Picker ids live in static fields, so they are cleared here to keep a later screen from
		// reading this screen's selection.
		if(MapObjSelActivity.selectedIds != null)
		{
			MapObjSelActivity.selectedIds = null;
		}
		if(MapObjSelActivity.resultIds != null)
		{
			MapObjSelActivity.resultIds = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDragEnd(DragListView dlv, ListAdapter a, int position) {
		// Ending a drag removes the end point at that position.
		removeDest(position);
	}
	
	@Override
	public void onDragMoved(DragListView dlv, ListAdapter a, int fpos, int tpos,
			boolean after) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onItemMoved(DragListView dlv, ListAdapter a, int fpos, int tpos) {
		do {
			// If the mirrored count differs from the native count, positions cannot be trusted, so
			// the list is reloaded instead of moving anything.
			if(destItems.size() != JNIOMapSrv.GetBeeLinePointCnt())
			{
				setResult(Activity.RESULT_OK);
				oFun.showMessage(this, LangUtil.translate("数据不同步"));
				reloadDests();
				break;
			}
			JNIOMapSrv.MoveBeelineEndToIndex(fpos, tpos);
			reloadDests();
		} while(false);
	}

	@Override
	public void onDragStopped() {
		
	}

    void initTexts()
    {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("多目的地管理"));
        UiHelper.setTextIfChanged(actionButton, LangUtil.translate("操作"));
    }

    /**
     * index < 0 adds and is refused once IsBeeLineMax reports the limit; index >= 0 edits that end
     * point.
     */
    void showAddOrEditMenu(final int index)
    {
    	String title = null;
    	if(index < 0)
    	{
    		if(JNIOMapSrv.IsBeeLineMax())
    		{
    			oFun.showMessage(this, LangUtil.translate("目的地个数已达最大数量"));
    			return;
    		}
    		title = LangUtil.translate("添加多目的地");
    	}else {
    		title = LangUtil.translate("修改目的地");
    	}
        String[] items = {
            LangUtil.translate("选择标签"), LangUtil.translate("输入经纬度"), LangUtil.translate("在地图上选择"),
        };

        // Stored before the dialog, because the dialog callback and the later onActivityResult
        // both read the field.
        editIndex = index;

        DialogUtils.showItemsDialog(this, title, items, (dialog, which) -> {
            if (which == 0) {
                // Editing any index uses this path. Adding opens the multi-select picker under
                // requestMapObj.
                if (editIndex >= 0) {
                    MapObjSelActivity.launch(this, 0);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("idObjType", 7);
                    b.putBoolean("bSignOnGroup", true);
                    b.putBoolean("bSelMore", true);
                    b.putBoolean("bGetSignId", true);
                    UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, requestMapObj, b);
                }
            } else if (which == 1) {
                UiHelper.startActivityForResultWithExtras(this, GetLatLngActivity.class, requestLatLng, null);
            } else if (which == 2) {
                // Picking on the map leaves this screen: the main activity gets this class as
                // pending target, this activity finishes with result code 20001, and the index is
                // stored in AppSettings.
                dialog.dismiss();
                ActivityHolder.mainActivity.setPendingTarget(this.getClass(), null, null);

                UiHelper.finishWithResult(this, 20001, null);
                AppSettings.setEditDestIndex(index);

                // The hint is chosen from AppSettings.editDestIndex as read right after it is set.
                String message = AppSettings.editDestIndex < 0
                    ? LangUtil.translate("长按屏幕或点击标签对象添加目的地")
                    : LangUtil.translate("长按屏幕或点击标签对象修改目的地");
                oFun.showMessage(ActivityHolder.mainActivity, message);
            }
        });
    }
    
    public void removeDest(int idx)
    {
    	// RESULT_OK is set up front, before the count check.
    	setResult(Activity.RESULT_OK);
    	do {
    		// Same count check as onItemMoved: on mismatch the list is reloaded and the index is
    		// not used.
    		if(destItems.size() != JNIOMapSrv.GetBeeLinePointCnt())
    		{
    			oFun.showMessage(this, LangUtil.translate("数据不同步"));
    			reloadDests();
    			break;
    		}
    		JNIOMapSrv.RemoveBeelineEnd(idx);
    		reloadDests();
    	} while(false);
    }
    
    public void reloadDests()
    {
		// The title shows the count once any exist, so 3 points give the translated title followed
		// by (3).
		int iCnt = JNIOMapSrv.GetBeeLinePointCnt();
		String strTitle;
		destItems.clear();
		if(iCnt == 0)
		{
            strTitle = LangUtil.translate("多目的地管理");
		}else
		{
            strTitle = LangUtil.format("%s(%d)", LangUtil.translate("多目的地管理"), iCnt);
		}
        UiHelper.setTextIfChanged(titleView, strTitle);
		for(int i = 0; i < iCnt; ++i)
		{
			BeelineInfo beeline = JNIOMapSrv.GetBeelineInfo(i);
			// A missing info record still yields a row with an empty name, so row positions stay
			// equal to native indexes.
			String name = "";
			if(beeline != null)
			{
				name = DataUtils.bytesToString(beeline.strName);
			}
			TreeNode node = new TreeNode(name, i);
			destItems.add(node);
		}
		destAdapter.notifyDataSetChanged();
    }

	public void confirmClearDests()
	{
		if(JNIOMapSrv.IsBeeLineZero())
		{
			oFun.showMessage(this, LangUtil.translate("当前没有已设置的目的地"));
			return;
		}
		oFun.showConfirmDialog(this, null, LangUtil.translate("您确定要清除所有目的地吗？"),
                (dialog, which) -> {
                    // RESULT_OK and the reload happen whether or not the clear succeeded; only the
                    // message differs.
                    boolean isClear = JNIOMapSrv.ClearBeelineEnd();
                    setResult(Activity.RESULT_OK);
                    reloadDests();
                    oFun.showMessage(this,
                        isClear ? LangUtil.translate("操作成功") : LangUtil.translate("操作失败"));
                });
	}

  	void showItemMenu(final int position)
  	{
  		final String[] items = {
            LangUtil.translate("修改此目的地"),
            LangUtil.translate("删除此目的地"),
  		};
  		DialogUtils.showItemsDialog(this, LangUtil.translate("目的地"), items, (dialog, which) -> {
            if (which == 0) {
                showAddOrEditMenu(position);
            } else if (which == 1) {
                removeDest(position);
            }
        });
  	}

	void showMainMenu()
	{
		final String[] items = {
				LangUtil.translate("编辑"),
				LangUtil.translate("添加目的地"),
				LangUtil.translate("生成轨迹"),
				LangUtil.translate("清除所有目的地"),
		};
		DialogUtils.showItemsDialog(this, LangUtil.translate("操作"), items, (dialog, which) -> {
            if (which == 0) {
                // Edit mode: locking the adapter lets canStartDrag allow drags, and the action
                // button text changes until it is pressed again, which unlocks.
                destAdapter.locked = true;
                UiHelper.setTextIfChanged(actionButton, LangUtil.translate("完成"));
                destAdapter.notifyDataSetChanged();
            } else if (which == 1) {
                // -2 selects the append path.
                showAddOrEditMenu(-2);
            } else if (which == 2) {
                generateTrack();
            } else if (which == 3) {
                confirmClearDests();
            }
        });
	}

    public void generateTrack()
    {
        if(JNIOMapSrv.IsBeeLineZero())
        {
            oFun.showMessage(this, LangUtil.translate("当前没有已设置的目的地"));
            return;
        }

        int iCnt = JNIOMapSrv.GetBeeLinePointCnt();
        // A track needs at least two points, so a single point stops here with a message.
        if (iCnt < 2) {
            oFun.showMessage(this, LangUtil.translate("轨迹至少需要2个点"));
            return;
        }
        // The folder group for generated tracks is remembered in config; an id of 0 or a deleted
        // group causes a new group to be created and its id saved back.
        int idGT = JNIOMapSrv.DbGetCfgInt(DataUtils.utf8Bytes("NavigationTrack"), 0);
        boolean[] bDel = new boolean[1];
        MapObjHelper.queryObjDeleted(idGT, bDel);
        if(idGT == 0 || bDel[0])
        {
            idGT = JNIOMapSrv.NewGroupToTree(1, 0, LangUtil.translate("导航轨迹"));
            JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes("NavigationTrack"), idGT);

            JNIOCommon.SetMapObjTmpShowState(idGT, 2, true);
            VcObjItem itemFolder = JNIOMapSrv.GetObjItemFromTree(idGT, true);
            if(itemFolder == null)
            {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }
            // The folder's show state is set from its object buffer, then UnLockObj is called once
            // the item has been read.
            JNIOMapSrvFunc.SetMapObjBufShowState(itemFolder.lpObjBuf, itemFolder.iType, -1);
            JNIOMapSrv.UnLockObj(true);
        }

        VcMapTrackPoint[] points = new VcMapTrackPoint[iCnt];
        // One track point per end point, in list order.
        for(int i = 0; i < iCnt; ++i)
        {
            BeelineInfo beeline = JNIOMapSrv.GetBeelineInfo(i);
            if(beeline == null)
            {
                continue;
            }
            points[i] = new VcMapTrackPoint();
            points[i].mp = new VcMapPoint();
            points[i].mp = beeline.mp;
        }
        int[] oiObjId = new int[1];
        // SetPointGenTrack returns the new object's id, and 0 is treated as failure.
        oiObjId[0] = JNIOMapSrv.SetPointGenTrack(points, iCnt, null, null);
        // The folder id is read again from config before the move.
        idGT = JNIOMapSrv.DbGetCfgInt(DataUtils.utf8Bytes("NavigationTrack"), 0);
        if(oiObjId[0] != 0)
        {
            // The new track is selected in the tree and then moved or copied into the folder; the
            // boolean result picks the message shown.
            JNIOMapSrv.SelectObjItemInTree(oiObjId, true, 0);
            boolean bRet = JNIOMapSrv.MoveOrCopySelectedObjItemInTree(idGT, 0, false);
            oFun.showMessage(this, bRet ? LangUtil.translate("操作成功") : LangUtil.translate("操作失败"));
        }else
        {
            oFun.showMessage(this, LangUtil.translate("操作失败"));
        }
    }
}
