/*
 * Shows the stored compass images as a selectable list, lets the user add a PNG from a file,
 * delete custom compasses in edit mode, and open a list of compasses offered by the server.
 * loadCompassList fills the parallel names, ids and bitmaps lists from the native store, and
 * rebuildItems turns them into TreeNode rows for the adapter; icons arrive later from a background
 * thread. The three lists must stay index-aligned, since additions append to each list and
 * deletions remove the same index from each. The interactive flag, set through setControlsEnabled,
 * gates list clicks and the back gesture while icons are still loading.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class CompassPngSelActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallback, ItemActionListener {
	/**
	 * Request code for the server compass list; a result with extras under this code triggers a
	 * full reload in onActivityResult.
	 */
	static public int requestCodeCmp = 1001;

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
	 * Index of the last icon decoded by the background loader; it is written from that thread.
	 */
	int currentIndex = 0;
	boolean interactive = false;
	/**
	 * True while rows are being marked for deletion rather than chosen.
	 */
	boolean editMode = false;
	/**
	 * Compass id that was selected when edit mode began, restored when edit mode ends.
	 */
	int selectedId = 0;
	final int itemType = 11;
	/**
	 * Whether the smaller of the local and server id sets is contained in the larger one; set from
	 * server replies.
	 */
	boolean idsMatch = false;

	/**
	 * The parameter works in reverse: true disables the four buttons and clears interactive, false
	 * enables them and sets interactive.
	 */
	private void setControlsEnabled(boolean disabled) {
		topBar.rightButton.setEnabled(!disabled);
		topBar.leftButton.setEnabled(!disabled);
		bottomBar.buttonBack.setEnabled(!disabled);
		bottomBar.buttonOk.setEnabled(!disabled);
		interactive = !disabled;
	}
	
	/**
	 * Reloads everything from the native store, with names and ids read at once and icons read
	 * afterwards in the background. Controls stay disabled from here until the last icon has been
	 * posted back, so the user can't edit or leave during the load.
	 */
	private void loadCompassList() {
		bitmaps = null;
		int desiredSize = AppUtil.dpToPx(this, 48.0F);

		infos = JNIOMapSrv.GetCompassPngList();
		
		// With no stored compasses the list is emptied and the controls are enabled.
		if(infos == null || infos.length == 0) {
			names = new ArrayList();
			ids = new ArrayList();
			bitmaps = new ArrayList();
			rebuildItems();
			setControlsEnabled(false);
			return;
		}
		
		ArrayList iconBmps = new ArrayList();
		ArrayList nameList = new ArrayList();
		ArrayList idList = new ArrayList();
		for(VcCompassPngInfo compassInfo : infos) {
			String name = DataUtils.bytesToString(compassInfo.strName);
			nameList.add(name);
			idList.add(compassInfo.id);
		}
		names = nameList;
		ids = idList;
		rebuildItems();
		// Passing true disables the controls until the final icon callback enables them again.
		setControlsEnabled(true);

		ArrayList iconBmpsFinal = iconBmps;
        int sizeFinal = desiredSize;
        // icons are decoded in the background and attached to the list entries on the UI thread
        ThreadUtil.runOnThread(() -> {
            for (int i = 0; i < infos.length; i++) {
                // Fetches each full PNG by id and shrinks it to icon size; a null buffer reaches
                // decodeBitmap as null, and a null icon leaves that row without one.
                byte[] pngData = JNIOMapSrv.GetCompassPngBufById(infos[i].id, 1, true);
                if (pngData != null) {
                    pngData = JNIOCommon.KeepRatioScaleImg1(pngData, sizeFinal, true);
                }
                Bitmap iconBmp = DataUtils.decodeBitmap(pngData, null);
                iconBmpsFinal.add(iconBmp);
                currentIndex = i;
                int idx = i;
                Bitmap finalIconBmp = iconBmp;
                ThreadUtil.runOnMain(() -> {
                    // Guards against rows that were emptied before this posted update runs.
                    if (items == null || items.isEmpty()) return;
                    Bitmap bmp = finalIconBmp == null ? null : DataUtils.castObject(finalIconBmp, Bitmap.class);
                    ((TreeNode) items.get(idx)).icon = bmp;
                    // Only rows with a decoded icon get the holder and the loaded flag.
                    if (finalIconBmp != null) {
                        ((TreeNode) items.get(idx)).holder = CompassPngSelActivity.this;
                        ((TreeNode) items.get(idx)).loaded = true;
                    }
                    adapter.notifyDataSetChanged();
                    // The last index enables the controls again, which ends the load.
                    if (idx == infos.length - 1) {
                        setControlsEnabled(false);
                    }
                });
            }
            // bitmaps is replaced only after every icon is decoded; until then it stays null from
            // the start of loadCompassList, and rebuildItems adds no icons.
            bitmaps = iconBmpsFinal;
        });
	}
	
	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode node, Object signal) {
		if(node == null || node.code != 11) return;
		
		byte[] img = JNIOMapSrv.GetCompassPngBufById(node.rootKind, 1, true);
		
		if(img == null)return;
		
		VcMemData memData = JNIOCommon.ByteArrayToMemData(img);
		memData.sData = node.title.isEmpty() ? null : LangUtil.format("%s%s", node.title, ".png");
		
		Bundle extras = new Bundle();
		extras.putSerializable("oMemData", memData);
		extras.putBoolean("qr", true);
		UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, extras);
	}
	
	@Override
	protected void onActivityResult(int callerCode, int resultCode, Intent data) {
		super.onActivityResult(callerCode, resultCode, data);

		// A non-negative return from handleActivityResult means that helper consumed the result;
		// results without extras are then ignored for both request codes.
		if(UiHelper.handleActivityResult(this, callerCode, resultCode, data) >=0)return;
		
		BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
		if(extras == null)
			return;

		if(callerCode == requestCodeCmp) {
			// Reloads after the server list closes, since that screen may have saved new
			// compasses.
			loadCompassList();
		}
		
		// 21101 is the request code of the file picker launched from the add button.
		if(callerCode == 21101) { 
			String filePath = extras.getString("strPath");
			byte[] imgData = JNIOCommon.hreadfile(DataUtils.utf8Bytes(filePath));
			
			if(imgData == null) {
				oFun.showToast(this, LangUtil.translate("读取文件失败"));
				return;
			}
			
			DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The full image is bounded by the shorter screen side, e.g. 1080 on a 1080x1920
            // display, and the list icon is then scaled down from that copy.
            int px = Math.min(metrics.widthPixels, metrics.heightPixels);
			int iconSize = AppUtil.dpToPx(this, 48.0F);
			byte[] scaledImage = JNIOCommon.KeepRatioScaleImg1(imgData, px, true);
            byte[] scaledIcon = JNIOCommon.KeepRatioScaleImg1(scaledImage, iconSize, true);
			
			if(scaledImage == null) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}
			
			Bitmap decoded = DataUtils.decodeBitmap(scaledImage, null);
			Bitmap icon = DataUtils.decodeBitmap(scaledIcon, null);
			if(decoded == null) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}
			
			String fileName = JNIOCommon.GetPathFileName(filePath);
			
			int savedId = JNIOMapSrv.SaveCompassPng(DataUtils.utf8Bytes(fileName), scaledImage, 0);
			
			// A positive return is the new compass id; -1 selects the already-added message, and
			// any other non-positive value selects the message about the 100-entry limit.
			if(savedId <= 0) {
				String formattedMsg;
				if(savedId == -1)
					formattedMsg = LangUtil.translate("已经添加过该罗盘");
				else
					formattedMsg = LangUtil.fillPlaceholders(LangUtil.translateWithLong("最多只能添加%1个%2", 100L), Integer.valueOf(100), LangUtil.translate("自定义罗盘"));
					
				oFun.showMessageDialog(this, null, formattedMsg);
				return;
			}
			
			// The new compass becomes the current one, so rebuildItems marks its row selected
			// unless edit mode is on.
			AppSettings.setSelectedCompassId(savedId);
			
			AppUtil.setBitmapDensity(this, icon);
			// Appending to all three lists keeps them index-aligned.
			bitmaps.add(icon);
			names.add(fileName);
			ids.add(savedId);
			
			rebuildItems();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == topBar.leftButton) {
            returnResult();
        } else if(v == topBar.rightButton) {
            // Toggling edit mode relabels the title and buttons and changes what the row selection
            // flag means.
            editMode = !editMode;
            UiHelper.setTextIfChanged(topBar.titleText, editMode ? LangUtil.format("%s[%s]", LangUtil.translate("罗盘列表"), LangUtil.translate("编辑")) : LangUtil.translate("罗盘列表"));
            UiHelper.setTextIfChanged(topBar.rightButton, editMode ? LangUtil.translate("完成") : LangUtil.translate("编辑"));
            UiHelper.setTextIfChanged(bottomBar.buttonOk, editMode ? LangUtil.translate("删除") : LangUtil.translate("官网"));

            // Entering edit mode remembers the selected id and clears all marks, so marks now mean
            // deletion; leaving it clears the deletion marks and re-selects the remembered id.
            if(editMode) {
                for(Object node : new ArrayList<>(items)) {
                    if(((TreeNode)node).selected) {
                        selectedId = ((TreeNode)node).rootKind;
                    }
                    ((TreeNode)node).selected = false;
                }
            } else {
                for(Object node : new ArrayList<>(items)) {
                    ((TreeNode)node).selected = false;
                }
                boolean found = false;
                for(Object node : new ArrayList<>(items)) {
                    if(((TreeNode)node).rootKind == selectedId) {
                        ((TreeNode)node).selected = true;
                        found = true;
                        break;
                    }
                }

                // fall back to the first entry when the remembered compass is gone
                if(!found && !items.isEmpty()) {
                    ((TreeNode)items.get(0)).selected = true;
                }
            }

            adapter.notifyDataSetChanged();
        } else if(v == bottomBar.buttonBack) {
            String customLabel = LangUtil.translate("自定义罗盘");
            String vipMsg = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), customLabel);
            // Adding requires the VIP check to pass; a hint dialog then leads to a PNG-only file
            // picker whose result comes back under 21101.
            if(!oFun.checkVipFeature(this, vipMsg)) return;

            String tipText = LangUtil.format("1. %s\n2. %s", LangUtil.translate("请提供一张正方形的带透明图片"), LangUtil.translate("图片方位为'上北下南左西右东'"));
            oFun.showOptionDialog(this, null, tipText, (dlg, which) -> {
                String[] pattern = new String[]{"png"};
                Bundle args = new Bundle();
                args.putStringArray("strPatten", pattern);
                UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, args);
            }, LangUtil.translate("确定"));
        } else if(v == bottomBar.buttonOk) {
            if(editMode) {
                String customLabel = LangUtil.translate("自定义罗盘");
                if(!oFun.checkVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), customLabel))) return;

                // Deletion also needs the VIP check and at least one marked row, as counted by
                // countShown.
                int selectedCount = TreeNode.countShown(items);
                if(selectedCount == 0) {
                    oFun.showToast(this, LangUtil.translate("请至少选择1个条目"));
                    return;
                }

                oFun.showConfirmDialog(this, null, LangUtil.translate("确定要删除选中的自定义罗盘吗？"), (dlg, which) -> {
                    for(Object node : new ArrayList<>(items)) {
                        TreeNode treeNode = (TreeNode)node;
                        if(!treeNode.selected) continue;

                        int id = treeNode.rootKind;
                        // Ids up to MAX_COMPASS_BUILTIN_ID are built in and are skipped, so they
                        // can't be deleted.
                        if(id <= JNIODef.MAX_COMPASS_BUILTIN_ID) continue;

                        for(int i = 0; i < ids.size(); i++) {
                            if(id == (int)ids.get(i)) {
                                JNIOMapSrv.DelCompassPng(id);
                                // Deleting the current compass resets the setting to id 1.
                                if(id == AppSettings.selectedCompassId) {
                                    AppSettings.setSelectedCompassId(1);
                                }
                                // The same index is removed from all three lists to keep them
                                // aligned, and the inner loop stops at the first match.
                                ids.remove(i);
                                bitmaps.remove(i);
                                names.remove(i);
                                break;
                            }
                        }
                    }

                    rebuildItems();
                });
            } else {
                // Outside edit mode this button requests the server list and stays disabled until
                // the 674 reply reaches onResult.
                JNIOmClient.SendGetCompassInfo(0);
                bottomBar.buttonOk.setEnabled(false);
            }
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and the adapter are built before loadCompassList, because that method fills items
		// and notifies the adapter. Callbacks 673 and 674 are registered here and removed in
		// onDestroy.
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceIds3.resLp1);

		listView = (ListView) findViewById(ViewIds.listView);
		topBar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);
		setLabels();

		listView.setOnItemClickListener(this);

		topBar.setClickListeners(this, true);
		bottomBar.setClickListener(this);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		
		bottomBar.layoutShare.setVisibility(View.GONE);
		bottomBar.layoutShareDevice.setVisibility(View.GONE);
		bottomBar.layoutExtra.setVisibility(View.GONE);
		
		loadCompassList();
		
		OmCmdCallback.SetCmdCallback(673, true, 0, this);
		OmCmdCallback.SetCmdCallback(674, true, 0, this);
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back returns a result only while the controls are enabled.
                if(interactive) returnResult();
            }
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		OmCmdCallback.SetCmdCallback(673, false, 0, this);
		OmCmdCallback.SetCmdCallback(674, false, 0, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView) {
			// Clicks are ignored while icons are loading.
			if(!interactive) return;

			TreeNode node = (TreeNode) items.get(position);
			if(node == null)
				return;

			int nodeCode = node.code;
			LangUtil.discard(nodeCode);
			// In edit mode a tap toggles a deletion mark; otherwise the tapped id is returned to
			// the caller under iCompassIdSel and the activity finishes.
			if(nodeCode == 11) {
				if(editMode) {
					node.selected = !node.selected;
					adapter.notifyDataSetChanged();
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("iCompassIdSel", node.rootKind);
					UiHelper.finishOkWithExtras(this, bundle);
				}
			}
		}
	}
	
	void setLabels() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("罗盘列表"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("编辑"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("官网"));
	}
	
	@Override
	public void onResult(NativeHandle result) {
		// Handles reply 674 to the server list request: it enables the button again, drops ids 3
		// and 4, records idsMatch, and opens CompassPngSelCmpActivity with the remaining entries.
		int cmd = result.group;
		int subCmd = result.kind;
		int sessionId = result.subKind;
		int dataSize = result.slotCount;
		long dataPtr = result.nativePtr;
		LangUtil.discard(cmd, subCmd, sessionId, dataPtr, dataSize);
		if(cmd == 674) {
			bottomBar.buttonOk.setEnabled(true);
			VcCompassPngInfo[] allInfos = JNIOMapSrv.GetCompassPngListByReply(dataPtr, dataSize);
			if(allInfos == null || allInfos.length == 0) return;


			ArrayList compassInfoList = new ArrayList();
			ArrayList idList = new ArrayList();
			for(VcCompassPngInfo info : allInfos) {
				int compassId = info.id;
				if(compassId == 3 || compassId == 4) continue;

				idList.add(compassId);
				compassInfoList.add(info);
			}

			// The longer id list becomes the set and the shorter must be contained in it, e.g.
			// local [1,2] against server [1,2,5] matches, while local [1,7] against [1,2,5] does
			// not.
			Integer[] idsArray = idList.size() > ids.size() ? (Integer[])idList.toArray(new Integer[0]) : (Integer[])ids.toArray(new Integer[0]);
			Integer[] otherArray = idList.size() > ids.size() ? (Integer[])ids.toArray(new Integer[0]) : (Integer[])idList.toArray(new Integer[0]);
			idsMatch = new HashSet<>(Arrays.asList(idsArray)).containsAll(Arrays.asList(otherArray));
			Bundle extras = new Bundle();
			extras.putSerializable("oComapassPngInfo", compassInfoList.toArray(new VcCompassPngInfo[0]));
			UiHelper.startActivityForResultWithExtras(this, CompassPngSelCmpActivity.class, requestCodeCmp, extras);

		}
	}
	
	public void returnResult() {
		// Finishes with an OK result and an empty bundle, unlike an item tap, which carries the
		// chosen id.
		Bundle resultData = new Bundle();
		UiHelper.finishOkWithExtras(this, resultData);
	}

	public void rebuildItems() {
		// Recreates every row from names, ids and bitmaps at the same index. A row is selected
		// only outside edit mode and when its id equals AppSettings.selectedCompassId, and it gets
		// an icon only when bitmaps holds a Bitmap at that index.
		items.clear();
		if(names == null || ids == null) return;

		for(int i = 0; i < names.size(); i++) {
			String name = (String)names.get(i);

			TreeNode node = new TreeNode(name, 11);

			node.index = 1052672;
			node.rootKind = (int)ids.get(i);
			node.selected = !editMode && AppSettings.selectedCompassId == node.rootKind;

			if(bitmaps != null && bitmaps.get(i) != null && bitmaps.get(i) instanceof Bitmap) {
				node.icon = DataUtils.castObject(bitmaps.get(i), Bitmap.class);
			}

			items.add(node);
		}

		adapter.notifyDataSetChanged();
	}

}
