/*
 * Shows a data-reset screen whose switch rows set four boolean fields, and on confirmation deletes
 * the chosen data through native calls. Switch changes arrive in onSlipChanged, either from the
 * switch itself or from onItemClick on a toggle row. The confirm button reads the four fields; so
 * does the listener of the confirmation dialog it builds. If only the boot-screen option could
 * have changed, the new value is saved without the dialog. Otherwise the chosen deletions run and
 * the screen ends through either the restart dialog or the exit prompt. onCreate must create the
 * adapter before loadItems, which reads adapter.typeToggle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class DataInitActivity extends ImmersiveBaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener{
	TextView titleView;
	Button backButton,confirmButton;
	ListView listView;
	/**
	 * Raw list shared with the adapter; it holds TreeNode rows, and rows with code -1 are plain
	 * text that no handler matches.
	 */
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;

	/**
	 * Row codes compared against TreeNode.code in onSlipChanged; they only need to differ from
	 * each other and from -1.
	 */
	final int bootBtnId = 10;
	final int delConfigId = 11;
	final int delMapId = 12;
	final int clearFavId = 13;

	/**
	 * Only bootDelChecked starts from a stored setting (read in onCreate); the three deletion
	 * flags start false on every visit.
	 */
	boolean bootDelChecked;
	boolean deleteConfigChecked;
	boolean deleteMapChecked;
	boolean clearFavChecked;

	@Override
	public void onSlipChanged(View v, boolean result) {
		// Maps the switch view back to its row; if there is none the change is ignored, and an
		// unmatched code only updates the row's selected state.
		TreeNode node = TreeNode.fromSwitchView(v);
		if(null == node){ return ;}
		int code = node.code;
		LangUtil.discard(code);
		if(code == bootBtnId)
		{
			bootDelChecked = result;
		}
		else if(code == delConfigId)
		{
			deleteConfigChecked = result;
		}
		else if(code == delMapId)
		{
			deleteMapChecked = result;
		}
		else if(code == clearFavId)
		{	
			clearFavChecked = result;
		}
		// The row mirrors the field so the redrawn list shows the same state that onClick will
		// read.
		node.selected = result;
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		if(v == backButton)
		{
			finish();
		}
		else if(v == confirmButton)
		{
			// Deleting config or local maps needs an app restart; the value is captured by the
			// dialog listener below.
			boolean bRestart = deleteConfigChecked || deleteMapChecked;
			// Only the boot-screen option can differ here: stored false and switch on saves true
			// and offers exit; equal values just show a message.
			if(!deleteConfigChecked && !deleteMapChecked && !clearFavChecked)
			{
				final boolean old = AppSettings.getBoolean(this,"KEY_SHOW_BOOT_DEL_BTN", false);
				final boolean n = bootDelChecked;
				if(old == n)
				{oFun.showMessage(this, LangUtil.translate("没有任何修改"));return;}
				AppSettings.putBoolean(this, "KEY_SHOW_BOOT_DEL_BTN", n);
				if(bootDelChecked){ showExitDialog(); }
				else{ UiHelper.finishCancelled(this); }
				return;
			}
			String s;
			if(deleteConfigChecked && deleteMapChecked && clearFavChecked)
			{s = LangUtil.translate("确定要删除所有数据吗？");}
			else
			{
				// i advances only for checked items, so config plus favourites gives lines "1."
				// and "2." with no gap.
				int i = 1;
				s = LangUtil.translate("您确定要执行以下操作吗？");
				if(deleteConfigChecked)
				{s += LangUtil.format("\n%d. %s",i++,LangUtil.translate("删除系统配置"));}
				if(deleteMapChecked)
				{s += LangUtil.format("\n%d. %s",i++,LangUtil.translate("删除本地地图"));}
				if(clearFavChecked)
				{s += LangUtil.format("\n%d. %s",i++,LangUtil.translate("清空收藏夹"));}
			}
			String sa = "";
			if(bRestart || clearFavChecked)
			{
				// ss adds the ", " separator only when the restart note precedes the favourites
				// note.
				String ss = "";
				if(bRestart){sa = LangUtil.translate("需要重启应用");ss = ", ";}
				if(clearFavChecked){sa += LangUtil.format("%s%s", ss, LangUtil.translate("清空收藏夹后将不可恢复"));}
				s += LangUtil.format("\n%s: %s", LangUtil.translate("注意"), sa);
			}
			oFun.showConfirmDialog(this,null, s, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Called before any deletion, and only when a restart follows and favourites
					// are kept.
					if(!clearFavChecked && bRestart)
					{JNIOMapSrv.DbSaveCfg(true,false);}
					if(deleteConfigChecked)
					{
						// Without the main activity the listener stops here: nothing is deleted,
						// the boot option is not saved and no dialog follows.
						if(AppUtils.mainActivity == null){ return ;}
						AppUtils.deleteFileOrDir(AppUtils.mainActivity.appDataDir,false);
						AppSettings.clearConfig(DataInitActivity.this);
						// Passing clearFavChecked lets this call also clear favourites, which is
						// why the else-if below runs only when config is kept.
						JNIOMapSrv.DbDelAllConfig(clearFavChecked);						
					}
					else if(clearFavChecked){
						JNIOMapSrv.DbCleanAllObj();
					}	
					if(deleteMapChecked)
					{
						JNIOMapSrv.DbDelAllMap();
						
					}
					// Saved after the deletions so a cleared config does not remove the new value.
					AppSettings.putBoolean(DataInitActivity.this, "KEY_SHOW_BOOT_DEL_BTN", bootDelChecked);
					// After config or map deletion the restart dialog replaces the exit prompt.
					if(bRestart)
					{showRestartDialog();}
					else
					{
						if(bootDelChecked){ showExitDialog(); }
						else{ UiHelper.finishCancelled(DataInitActivity.this); }
					}
				}
				
			});
		}
	}
	
	void showExitDialog() {
		android.content.DialogInterface.OnClickListener l = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 20011: result code asking the main activity to exit the app
				UiHelper.finishWithResult(DataInitActivity.this, 20011, null);
			}
		};
		// Any other button finishes as cancelled without exiting.
		android.content.DialogInterface.OnClickListener cancel = new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UiHelper.finishCancelled(DataInitActivity.this);
			}
		};
		oFun.showChoiceDialog(this, null,
				LangUtil.translate("是否要现在退出程序"),
				l, null, cancel, null);
	}
	
	void showRestartDialog(){
		android.content.DialogInterface.OnClickListener l = new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 20011: result code asking the main activity to exit the app
				UiHelper.finishWithResult(DataInitActivity.this, 20011, null);
			}
		};
		String sMsg = LangUtil.translate("操作成功，按确定关闭程序，然后手动重新运行本程序");
		// Only one button, so after a restart-needing deletion the screen always ends with the
		// exit result.
		oFun.showOkDialog(this,null, sMsg, l);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.layoutTitleList);
		titleView = (TextView) findViewById(ViewIds.textTitle);
		backButton = (Button) findViewById(ViewIds.btnBack);
		confirmButton = (Button) findViewById(ViewIds.btnOk);
		listView = (ListView) findViewById(ViewIds.listView);

		initTexts();
		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The adapter must exist before loadItems, and bootDelChecked must be loaded first so the
		// switch starts at the stored value.
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);
		bootDelChecked = AppSettings.getBoolean(this,"KEY_SHOW_BOOT_DEL_BTN", false);
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == listView)	
		{
			TreeNode item = (TreeNode) items.get(position);
			if(item == null){return ;}
			// A tap on a toggle row goes through the same listener as sliding the switch, passing
			// the inverted state; text rows do nothing.
			if(item.index == adapter.typeToggle)
			{item.slipListener.onSlipChanged(item.switchButton, !item.selected);}
			
			int code = item.code;
			LangUtil.discard(code);
		}
	}
	void initTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("数据初始化"));
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
	}

	/**
	 * Rebuilds the six rows from the current fields, so calling it again keeps the switch states.
	 */
	public void loadItems() {
		items.clear();
		TreeNode node = new TreeNode(LangUtil.translate("启动画面显示删除数据按钮"), bootBtnId);
		node.index = adapter.typeToggle;
		node.selected = bootDelChecked;
		node.slipListener = this;
		items.add(node);
		node = new TreeNode(LangUtil.translate("下一次程序启动时, 在启动画面右下角显示删除数据按钮, 用于删除异常数据"), -1);
		items.add(node);
		node = new TreeNode(LangUtil.translate("删除系统配置"), delConfigId);
		node.index = adapter.typeToggle;
		node.selected = deleteConfigChecked;
		node.slipListener = this;
		items.add(node);
		node = new TreeNode(LangUtil.translate("删除本地地图"), delMapId);
		node.index = adapter.typeToggle;
		node.selected = deleteMapChecked;
		node.slipListener = this;
		items.add(node);
		node = new TreeNode(LangUtil.translate("清空收藏夹"), clearFavId);
		node.index = adapter.typeToggle;
		node.selected = clearFavChecked;
		node.slipListener = this;
		items.add(node);
		String s = LangUtil.format("%s, %s", LangUtil.translate("说明: 删除系统配置与本地地图需重新启动应用程序"),LangUtil.translate("清空收藏夹后将不可恢复"));
		node = new TreeNode(s, -1);
		items.add(node);
		adapter.notifyDataSetChanged();
	}

}
