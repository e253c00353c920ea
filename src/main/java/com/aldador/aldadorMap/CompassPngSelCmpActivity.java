/*
 * Lists the compasses offered by the server, as passed in by CompassPngSelActivity, and saves the
 * chosen ones into the local compass store. onCreate reads the entries from the intent, and
 * loadItems builds one row per entry, flags rows whose id already exists locally as removable, and
 * sends one image request per row. Each 673 reply in onResult fills the next row in order, counted
 * by downloadIndex, with the full image and an icon; controls stay disabled until the last reply.
 * goBack reports through bDown whether anything was saved.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CompassPngSelCmpActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallback, ItemActionListener {
	ListView listView;
	TopBarViews topBar;
	TrackSetViews bottomBar;
	VcCompassPngInfo[] infos;
	public ArrayList bitmaps = null;
	public ArrayList names = null;
	public ArrayList ids = null;
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * Row that the next 673 reply belongs to; replies are matched to rows only by their arrival
	 * order.
	 */
	int downloadIndex = 0;
	boolean interactive = false;
	boolean selectable = true;
	/**
	 * Set once any compass is saved, and it decides which result goBack sends.
	 */
	boolean hasDownloaded = false;
	final int itemType = 11;
	ArrayList loadedBitmaps = new ArrayList();

	/**
	 * true disables the six buttons and clears interactive; false enables them and sets
	 * interactive.
	 */
	private void setControlsEnabled(boolean disabled) {
		topBar.rightButton.setEnabled(!disabled);
		topBar.leftButton.setEnabled(!disabled);
		bottomBar.buttonBack.setEnabled(!disabled);
		bottomBar.buttonOk.setEnabled(!disabled);
		bottomBar.buttonShareA.setEnabled(!disabled);
		bottomBar.buttonShareC.setEnabled(!disabled);
		interactive = !disabled;
	}
	
	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode node, Object signal) {
		if (node == null || node.code != 11)
			return;

		if(node.data == null)
			return;

		VcMemData memData = JNIOCommon.ByteArrayToMemData(node.data);
		memData.sData = node.title.isEmpty() ? null : LangUtil.format("%s%s", node.title, ".png");

		Bundle extras = new Bundle();
		extras.putSerializable("oMemData", memData);
		extras.putBoolean("qr", true);
		UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, extras);
	}

	boolean loadInfosFromIntent() {

		Bundle extras = getIntent().getExtras();
		if(extras == null)
		{
			return false;
		}

		// CompassPngSelActivity.onResult stores the array under this key.
		infos = (VcCompassPngInfo[]) extras.getSerializable("oComapassPngInfo");

		return true;
	}
	
	void applyLabels() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("官网罗盘列表"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("完成"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("下载"));
	}

	@Override
	public void onClick(View v) {
		if(v == topBar.leftButton) {
            goBack();
        } else if(v == bottomBar.buttonBack) {
            // Saving needs at least one selected row, and no selected row may be removable, that
            // is, already present in the local store.
            int selectedCount = TreeNode.countShown(items);
            ArrayList selectedNodes = TreeNode.listShown(items);
            if(selectedCount == 0) {
                oFun.showToast(this, LangUtil.translate("请至少选择1个条目"));
                return;
            }

            for(int i = 0; i < selectedNodes.size(); i++) {
                TreeNode node = (TreeNode)selectedNodes.get(i);
                if(node.removable) {
                    String errMsg = LangUtil.translate("请选择未下载对象");
                    oFun.showMessageDialog(this, null, errMsg);
                    return;
                }
            }

            oFun.showConfirmDialog(this, null, LangUtil.translate("确定要下载选中的罗盘吗？"), (dlg, which) -> {
                for(Object nodeObj : new ArrayList(items)) {
                    TreeNode node = (TreeNode)nodeObj;
                    // Only selected rows that are not yet stored locally and not built in are
                    // saved.
                    if(!node.selected || node.removable) continue;

                    int id = node.rootKind;
                    if(id <= JNIODef.MAX_COMPASS_BUILTIN_ID) continue;

                    for(int j = 0; j < ids.size(); j++) {
                        int idItem = (int)ids.get(j);
                        if(id != idItem) continue;

                        byte[] imgData = node.data;
                        // Rows with no image data are skipped; items and ids are built at the same
                        // indices, so j also finds the row to flag as downloaded.
                        if(imgData == null) break;
                        // The compass is saved under the server's id with the row title as its
                        // name.
                        JNIOMapSrv.SaveCompassPng(DataUtils.utf8Bytes(node.title), imgData, idItem);
                        TreeNode updatedNode = (TreeNode)items.get(j);
                        updatedNode.removable = true;
                        hasDownloaded = true;
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
            });
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!loadInfosFromIntent()) {
			finish();
		}

		setContentView(ResourceIds3.resLp1);

		listView = (ListView) findViewById(ViewIds.listView);
		topBar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);
		applyLabels();

		listView.setOnItemClickListener(this);

		topBar.setClickListeners(this, true);
		bottomBar.setClickListener(this);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		
		bottomBar.layoutTrackInterval.setVisibility(View.GONE);
		bottomBar.layoutShare.setVisibility(View.GONE);
		bottomBar.layoutShareDevice.setVisibility(View.GONE);
		bottomBar.layoutExtra.setVisibility(View.GONE);
		
		// With no entries, no requests are sent and the 673 callback is not registered.
		if(infos == null || infos.length == 0) return;
		
		ArrayList nameList = new ArrayList();
		ArrayList idList = new ArrayList();

		for(VcCompassPngInfo info : infos) {
			String name = DataUtils.bytesToString(info.strName);
			nameList.add(name);
			idList.add(info.id);
		}

		downloadIndex = 0;
		names = nameList;
		ids = idList;
		loadItems(true);

		// Passing true disables input until the last image reply arrives.
		setControlsEnabled(true);
		
		OmCmdCallback.SetCmdCallback(673, true, 0, this);
		topBar.rightButton.setVisibility(View.INVISIBLE);
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(interactive) goBack();
            }
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OmCmdCallback.SetCmdCallback(673, false, 0, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView) {
			TreeNode node = (TreeNode) items.get(position);
			if(node == null)
				return;

			int nodeCode = node.code;
			LangUtil.discard(nodeCode);
			if(nodeCode == 11) {
				// selectable starts true and is never changed in this class, so a tap always
				// toggles selection.
				if(selectable) {
					node.selected = !node.selected;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void goBack() {
		// After any save the activity finishes OK with bDown true; otherwise it finishes without
		// setting a result.
		if(hasDownloaded) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("bDown", true);
			UiHelper.finishOkWithExtras(this, bundle);
		} else {
			finish();
		}
	}
	
	@Override
	public void onResult(NativeHandle result) {
		int cmd = result.group;
		int subCmd = result.kind;
		int sessionId = result.subKind;
		int dataSize = result.slotCount;
		long dataPtr = result.nativePtr;
		LangUtil.discard(cmd, subCmd, sessionId, dataPtr, dataSize);
		if(cmd == 673) {
			// replies arrive in request order, one per list entry
			byte[] imgData = JNIOMapSrv.GetCompassPngByMsg(dataPtr, dataSize);
			// The unscaled image is kept on the row for saving and viewing, and only the icon copy
			// is scaled to 48dp. A failed reply still advances downloadIndex and leaves its row
			// without data or icon.
			if(imgData != null) {
				((TreeNode) items.get(downloadIndex)).data = imgData;
				int iconSize = AppUtil.dpToPx(this, 48.0F);
				imgData = JNIOCommon.KeepRatioScaleImg1(imgData, iconSize, true);
			}

			Bitmap iconBmp = DataUtils.decodeBitmap(imgData, null);
			loadedBitmaps.add(iconBmp);
			
			TreeNode node = (TreeNode) items.get(downloadIndex);
			node.icon = iconBmp == null ? null : DataUtils.castObject(iconBmp, Bitmap.class);
			if(iconBmp != null) {
				node.holder = this;
				node.loaded = true;
			}
			adapter.notifyDataSetChanged();

			// At the last row the icons are published to bitmaps and the controls are enabled;
			// downloadIndex is reset before the increment below.
			if(downloadIndex == infos.length - 1) {
				bitmaps = loadedBitmaps;
				setControlsEnabled(false);
				downloadIndex = 0;
			}

			downloadIndex++;
		}
	}

	public void loadItems(boolean fetchFromServer) {
		// Rows are rebuilt from names and ids, and each id is checked against the local store to
		// set removable. With fetchFromServer each row sends one request in list order, which is
		// the order onResult relies on.
		items.clear();

		if(names == null || ids == null) return;

		VcCompassPngInfo[] localList = JNIOMapSrv.GetCompassPngList();
		for(int i = 0; i < names.size(); i++) {
			String name = (String)names.get(i);
			TreeNode node = new TreeNode(name, 11);
			node.index = 1052672;
			node.rootKind = (int)ids.get(i);
			for(VcCompassPngInfo local : localList) {
				if(node.rootKind == local.id) {
					node.removable = true;
					break;
				}
			}

			if(fetchFromServer) {
				JNIOmClient.SendGetCompassInfo(node.rootKind);
			}

			// A row gets an icon only when bitmaps holds a Bitmap at the same index; on the first
			// build bitmaps is null.
			if(bitmaps == null || bitmaps.get(i) == null || !(bitmaps.get(i) instanceof Bitmap)) {
				items.add(node);
				continue;
			}

			node.icon = DataUtils.castObject(bitmaps.get(i), Bitmap.class);

			items.add(node);
		}

		adapter.notifyDataSetChanged();
	}

}
