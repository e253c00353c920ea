/*
 * Browses sign images stored on a server page by page, for the signed-in user or one of their
 * friends, and saves chosen ones to the local map database. onCreate builds the user chooser and
 * registers for command 374 replies before sending the first request. Each request goes out
 * through refreshPage, and the asynchronous reply arrives in onResult, which rebuilds the list
 * through setItems. Picking another user in the chooser row resets paging and sends a new request,
 * and the save button stores checked or all icons through a confirm dialog.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapPicCloudGetActivity extends ImmersiveBaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener, ResultCallback {

	TextView titleText;
	Button backButton;
	Button saveButton;
	ListView itemListView;
	LinearLayout userPanel;
	LinearLayout pageBarPanel;
	LinearLayout pageNavPanel;
	LinearLayout toolPanel;
	LinearLayout bottomPanel;
	Button firstPageButton;
	Button prevPageButton;
	Button hiddenButton;
	Button nextPageButton;
	Button lastPageButton;
	TextView pageInfoText;
	ArrayList items = new ArrayList();
	ListItemAdapter adapter = null;
	/**
	 * Chooser row that always sits at position 0 of items; its current long value is the user id
	 * whose images are requested.
	 */
	TreeNode userRootItem = null;
	/**
	 * Filled in onCreate from the chooser's first entry, the signed-in user, and changed only when
	 * the chooser result comes back.
	 */
	long userId = 0;
	int currentPage = 0;
	/**
	 * Holds the iTotal of the latest reply; it stays -1 until the first reply, which keeps the
	 * page label empty.
	 */
	int totalPages = -1;
	final int pageSize = 10;
	public final int typeFolder = 1;
	public final int typeIcon = 2;

	void setLabelTexts() {
		UiHelper.setTextIfChanged(this.titleText, LangUtil.translate("下载云图标"));
		UiHelper.setTextIfChanged(this.saveButton, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(this.firstPageButton, LangUtil.translate("第一页"));
		UiHelper.setTextIfChanged(this.prevPageButton, LangUtil.translate("前一页"));
		UiHelper.setTextIfChanged(this.nextPageButton, LangUtil.translate("后一页"));
		UiHelper.setTextIfChanged(this.lastPageButton, LangUtil.translate("最后页"));
		UiHelper.setTextIfChanged(this.pageInfoText, "");
	}

	/**
	 * Rebuilds the row title from the server record, so it must be called again after iExist
	 * changes for the status line to follow.
	 */
	void fillItemText(TreeNode item) {
		if (item == null) {
			return;
		}
		VcSignImgSrvInfo info = (VcSignImgSrvInfo) item.userData;
		VcSignImgSrvHdr hdr = info.imgHdr;
		String name = DataUtils.bytesToString(hdr.strName);
		item.title = LangUtil.format("%s: %d\n%s: %s\n%s: %s\n%s: %s", LangUtil.translate("图标ID"), hdr.iSignIdx,
				LangUtil.translate("名称"), name, LangUtil.translate("修改时间"), DateUtil.formatDateTime(hdr.tmModify, null),
				LangUtil.translate("状态"), JNIOMultiLang.GetSrvPicExistTxt(info.iExist));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that the shared helper does not claim, reported by a negative return, are
		// handled here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
			BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
			if (extras != null) {
				// Request code 1 carries the chosen index as nSelect and the list position of the
				// chooser row as iData.
				if (requestCode == 1) {
					int nData = extras.getInt("nSelect");
					int iData = extras.getInt("iData");
					TreeNode folderItem = (TreeNode) this.items.get(iData);
					if (folderItem != null) {
						folderItem.valueIndex = nData;
						folderItem.syncValue();
						// Switching user restarts at page 0 and empties the list at once, so rows
						// of the previous user are not shown while the new reply is pending.
						this.userId = this.userRootItem.getCurrentLongValue();
						this.currentPage = 0;
						this.setItems(null);
						this.refreshPage(true);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.backButton) {
			finish();
		} else if (v == this.saveButton) {
			// items holds the chooser row, plus a separator when icons exist, so a size of 2 or
			// less means no icon rows are listed.
			if (this.items.size() <= 2) {
				oFun.showMessage(this, LangUtil.translate("没有可保存的图标"));
			} else {
				int iCount = 0;
				for (Object itemObj : this.items) {
					TreeNode item = (TreeNode) itemObj;
					if (item.code != this.typeIcon || (item.checked == false)) {
						continue;
					}
					iCount++;
				}
				// With no row checked, the dialog offers to save every listed icon rather than
				// doing nothing.
				boolean bSaveAll = iCount == 0;
				final String message = bSaveAll ? LangUtil.translate("您没有选择任何条目, 是否要保存全部云图标？") 
						: LangUtil.translate("确定要保存选中的云图标吗？");
				final MapPicCloudGetActivity self = this;
				oFun.showConfirm(this, null, message, (dialog, which) -> {
					for (Object itemObj : self.items) {
						TreeNode item = (TreeNode) itemObj;
						// The separator's code is -1 and the chooser's is typeFolder, so only icon
						// rows reach the save step.
						if (item.code != self.typeIcon || (bSaveAll == false && item.checked == false)) {
							continue;
						}
						VcSignImgSrvInfo info = (VcSignImgSrvInfo) item.userData;
						// Records already marked 2 are skipped and each saved one is set to 2, so
						// pressing save again does not store the same image twice.
						if (info.iExist == 2) {
							continue;
						}
						info.iExist = 2;
						VcSignImgSrvHdr hdr = info.imgHdr;
						JNIOMapSrv.DbSetMapSignImg(hdr.iSignIdx, hdr.strName, info.baImgBig, info.baImgLittle,
								hdr.tmModify);
						self.fillItemText(item);
					}
					self.adapter.notifyDataSetChanged();
					oFun.showMessage(self, LangUtil.translate("保存成功"));
				});
			}
		} else if (v == this.firstPageButton || v == this.prevPageButton ||
				v == this.nextPageButton || v == this.lastPageButton) {
			// Uses the same page count as the label in refreshPage, so buttons and label agree;
			// first and last jump directly, previous and next stop at the ends.
			int pageCount = JNIOCommon.GetItemPageCnt(this.totalPages, this.pageSize);
			if (pageCount <= 0)
				return;
			if (v == this.firstPageButton)
				this.currentPage = 0;
			else if (v == this.prevPageButton) {
				if (this.currentPage <= 0)
					return;
				this.currentPage--;
			} else if (v == this.nextPageButton) {
				if (this.currentPage >= pageCount - 1)
					return;
				this.currentPage++;
			} else if (v == this.lastPageButton) this.currentPage = pageCount - 1;
			this.refreshPage(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_lp_1);
		this.titleText = (TextView) findViewById(R.id.textView_title);
		this.backButton = (Button) findViewById(R.id.button_back);
		this.saveButton = (Button) findViewById(R.id.button_save);
		this.itemListView = (ListView) findViewById(R.id.listView_item);
		this.userPanel = (LinearLayout) findViewById(R.id.linearLayout_user);
		this.pageBarPanel = (LinearLayout) findViewById(R.id.linearLayout_pageBar);
		this.pageNavPanel = (LinearLayout) findViewById(R.id.linearLayout_pageNav);
		this.toolPanel = (LinearLayout) findViewById(R.id.linearLayout_tool);
		this.bottomPanel = (LinearLayout) findViewById(R.id.linearLayout_bottom);
		this.firstPageButton = (Button) findViewById(R.id.button_firstPage);
		this.prevPageButton = (Button) findViewById(R.id.button_prevPage);
		this.hiddenButton = (Button) findViewById(R.id.button_hiddenButton);
		this.nextPageButton = (Button) findViewById(R.id.button_nextPage);
		this.lastPageButton = (Button) findViewById(R.id.button_lastPage);
		this.pageInfoText = (TextView) findViewById(R.id.textView_pageInfo);

		setLabelTexts();

		UiHelper.setVisibilityIfChanged(this.saveButton, View.VISIBLE);
		this.backButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);
		this.itemListView.setOnItemClickListener(this);
		UiHelper.setVisibilityIfChanged(this.hiddenButton, View.GONE);
		UiHelper.setVisibilityIfChanged(this.pageInfoText, View.VISIBLE);
		this.firstPageButton.setOnClickListener(this);
		this.prevPageButton.setOnClickListener(this);
		this.nextPageButton.setOnClickListener(this);
		this.lastPageButton.setOnClickListener(this);

		this.adapter = new ListItemAdapter(this, this.items);
		this.itemListView.setAdapter(this.adapter);

		// names and longValues are parallel lists: entry i of names labels the user id at entry i
		// of longValues.
		ArrayList names = new ArrayList();
		ArrayList longValues = new ArrayList();

		UserInfo userInfo = JNIOmClient.GetUserInfo(false);
		String sName = DataUtils.bytesToString(userInfo.strUser);
		names.add(LangUtil.format("%d[%s]", userInfo.id, sName));
		longValues.add(userInfo.id);

		FndList[] fnds = JNIOmClient.GetFndList(true, false);
		// A null friend list is treated as empty, so the chooser still holds the signed-in user.
		if (fnds == null) {
			fnds = new FndList[0];
		}
		for (FndList fnd : fnds) {
			sName = DataUtils.bytesToString(fnd.strNick);
			names.add(LangUtil.format("%d[%s]", fnd.idFnd, sName));
			longValues.add(fnd.idFnd);
		}
		TreeNode folderItem = new TreeNode(LangUtil.translate("用户"), this.typeFolder);
		folderItem.index = 1;
		folderItem.names = names;
		folderItem.longValues = longValues;
		// Index 0 selects the signed-in user, added first above.
		folderItem.valueIndex = 0;
		folderItem.syncValue();
		this.userRootItem = folderItem;
		this.userId = folderItem.getCurrentLongValue();

		// 374: reply to the sign image search
		OmCmdCallback.SetCmdCallback(374, true, 0, this);

		this.adapter.showIcons = true;
		this.setItems(null);
		this.refreshPage(true);
	}

	@Override
	protected void onDestroy() {
		// Unregisters with the same command and arguments used in onCreate, so no reply reaches
		// this activity after it is gone.
		OmCmdCallback.SetCmdCallback(374, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == this.itemListView) {
			TreeNode item = (TreeNode) this.items.get(position);
			if (item != null) {
				int code = item.code;
				LangUtil.discard(code);
				// The code field decides the action: the chooser row opens a single-choice screen,
				// icon rows toggle their check mark, and the separator does nothing.
				if (code == this.typeFolder) {
					SingleCheckActivity.launchFromItem(this, position, item);
				} else if (code == this.typeIcon) {
					item.checked = !item.checked;
					this.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Updates the page label and, when bSend is true, asks the server for the current page of
	 * userId; the answer comes later through onResult.
	 */
	public void refreshPage(boolean bSend) {
		String pageInfoText = "";
		// Label is "current/count" with the page shown one-based, for example page index 2 of 5
		// shows "3/5"; it reads "0/0" when the count is not positive.
		if (this.totalPages >= 0) {
			int pageCount = JNIOCommon.GetItemPageCnt(this.totalPages, this.pageSize);
			pageInfoText = pageCount <= 0 ? "0/0" 
					: LangUtil.format("%d/%d", this.currentPage + 1, pageCount);
		}
		UiHelper.setTextIfChanged(this.pageInfoText, pageInfoText);
		if (bSend == false) {
			return;
		}
		JNIOmClient.SendSrhSignImg(this.userId, this.currentPage, this.pageSize);
	}

	/**
	 * Resets the list to the chooser row and, only when infos is non-empty, adds a separator
	 * followed by one row per record; null or empty leaves just the chooser.
	 */
	public void setItems(VcSignImgSrvInfo[] infos) {
		this.items.clear();
		this.items.add(this.userRootItem);
		if (infos != null && infos.length > 0) {
			TreeNode lineItem = new TreeNode("", -1);
			lineItem.index = 2;
			this.items.add(lineItem);

			for (VcSignImgSrvInfo info : infos) {
				Bitmap icon = null;
				Bitmap thumbnail = null;
				if (info.baImgBig != null) {
					Bitmap bm = BitmapFactory.decodeByteArray(info.baImgBig, 0, info.baImgBig.length);
					// Images are enlarged by 1.5 when AppSettings.counterK is above 1, otherwise
					// kept at their decoded size.
					thumbnail = MapFunctions.scaleBitmap(bm, AppSettings.counterK <= 1 ? 1.0f : 1.5f);
				}
				if (info.baImgLittle != null) {
					Bitmap bm = BitmapFactory.decodeByteArray(info.baImgLittle, 0, info.baImgLittle.length);
					icon = MapFunctions.scaleBitmap(bm, AppSettings.counterK <= 1 ? 1.0f : 1.5f);
				}
				TreeNode item = new TreeNode();
				item.code = this.typeIcon;
				item.icon = icon;
				item.thumbnail = thumbnail;
				item.userData = info;
				this.fillItemText(item);
				this.items.add(item);
			}
		}
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onResult(NativeHandle m) {
		int nCmd = m.group;
		int nFlag = m.kind;
		int nLen = m.subKind;
		long lpData = m.nativePtr;
		int nParam = m.slotCount;
		LangUtil.discard(nCmd, nFlag, nLen, lpData, nParam);

		if (nCmd == 374) {
			VcSrhSignImgHdr hdr = JNIODeco.decodeSrhSignImgHdr(lpData, nParam);
			// A reply for a page or user other than the current one is dropped, for example when
			// next was pressed again before the earlier reply arrived.
			if (hdr.iPageNo != this.currentPage || hdr.idUser != this.userId) {
				return;
			}
			VcSignImgSrvInfo[] infos = JNIOmClient.DecodeSrhSignImgInfoCk(lpData, nParam, nFlag);
			this.setItems(infos);
			// Stored only after the page matched, so the label counts the accepted reply.
			this.totalPages = hdr.iTotal;
			// false only redraws the label; sending here would request the same page again and
			// loop on every reply.
			this.refreshPage(false);
		}
	}
}
