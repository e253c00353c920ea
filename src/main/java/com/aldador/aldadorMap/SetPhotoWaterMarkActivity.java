/*
 * Shows the photo watermark settings as a list of switch rows and drill-in rows, each a TreeNode
 * whose code is one of the type constants below. rebuildItems derives the rows from AppSettings
 * and shows dependent rows only while their parent switch is on. onSlipChanged writes a flipped
 * value back to AppSettings and rebuilds when the set of visible rows changes. onItemClick makes a
 * tap on a switch row act like flipping it, and opens a sub-screen or dialog for the other rows;
 * onActivityResult rebuilds the list after a sub-screen returns.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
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

public class SetPhotoWaterMarkActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SlipButton.OnSlipChangedListener {
	TextView titleView;
	Button dismissButton, finishButton;
	ListView listView;

	/**
	 * Row codes are stored in TreeNode.code and matched in onSlipChanged, onItemClick and
	 * showInputDialog, so each value must stay distinct; row order comes from rebuildItems, not
	 * from these numbers.
	 */
	public final int userNameType = 0;
	public final int timeType = 1;
	public final int latLonType = 2;
	public final int addressType = 3;
	public final int remarkType = 4;
	public final int watermarkColorType = 5;
	public final int watermarkImageType = 6;
	public final int watermarkObjectType = 7;
	public final int autoAreaType = 8;
	public final int headingType = 9;
	public final int titleType = 10;
	public final int customItemType = 11;
	public final int setCustomItemType = 12;
	public final int timeFormatType = 13;
	public final int tagNameType = 14;
	public final int machineCodeType = 15;
	public final int setTitleType = 16;
	public final int setRemarkType = 17;
	public final int altitudeType = 18;
	public final int editPopupType = 19;
	public final int titleUnderlineType = 20;
	public final int planeCoordType = 21;
	public final int qrCodeType = 22;

	ToggleListAdapter adapter = null;
	/**
	 * Rows in display order. onItemClick looks rows up by list position, so this list must match
	 * what the adapter draws; rebuildItems keeps that by refilling this same list and then
	 * notifying the adapter.
	 */
	ArrayList items = new ArrayList();
	/**
	 * True when title, remark and custom item are all off; rebuildItems then leaves out the edit
	 * popup row.
	 */
	boolean noEditPopup = false;

	@Override
	public void onSlipChanged(View v, boolean checkState) {
		TreeNode node = TreeNode.fromSwitchView(v);
		if (node == null) {
			return;
		}
		int type = node.code;
		node.selected = checkState;

		if (type == timeType) {
			AppSettings.setTimeEnabled(checkState);

			// Turning time on while date, clock and weekday are all off would give an empty
			// timestamp, so date and clock are switched on. The time format screen does the
			// reverse and turns time off when all three go off.
			if (checkState) {
				if (!AppSettings.dateOn && !AppSettings.timeOn && !AppSettings.weekdayOn) {
					AppSettings.setDateOn(true);
					AppSettings.setTimeOn(true);
				}
			}

			// The time format row exists only while time is on, so the rows must be rebuilt, not
			// just redrawn.
			rebuildItems();
			return;
		} else if (type == latLonType) {
			AppSettings.setLatLonOn(checkState);
		} else if (type == planeCoordType) {
			AppSettings.setPlaneCoordOn(checkState);
		} else if (type == addressType) {
			AppSettings.setAddressOn(checkState);
		} else if (type == remarkType) {
			AppSettings.setRemarkOn(checkState);
			// Title, remark and custom item each add or remove a child row and also decide whether
			// the edit popup row shows, so the flag is recomputed before rebuilding.
			updateEditPopupFlag();
			rebuildItems();
			return;
		} else if (type == qrCodeType) {
			AppSettings.setQrCodeOn(checkState);
		} else if (type == watermarkImageType) {
			AppSettings.setWatermarkImageOn(checkState);
			// Rebuilds to show or hide the area, object and QR code rows nested under the
			// watermark image row.
			rebuildItems();
		} else if (type == watermarkObjectType) {
			AppSettings.setObjectOn(checkState);
		} else if (type == autoAreaType) {
			AppSettings.setAutoAreaOn(checkState);
		} else if (type == altitudeType) {
			AppSettings.setAltitudeOn(checkState);
		} else if (type == headingType) {
			AppSettings.setHeadingOn(checkState);
		} else if (type == userNameType) {
			AppSettings.setUserNameOn(checkState);
		} else if (type == machineCodeType) {
			AppSettings.setMachineCodeOn(checkState);
		} else if (type == titleType) {
			AppSettings.setTitleOn(checkState);
			updateEditPopupFlag();
			rebuildItems();
			return;
		} else if (type == customItemType) {
			AppSettings.setCustomItemOn(checkState);
			updateEditPopupFlag();
			rebuildItems();
			return;
		} else if (type == tagNameType) {
			AppSettings.setTagNameOn(checkState);
		} else if (type == editPopupType) {
			AppSettings.setEditPopupOn(checkState);
		} else if (type == titleUnderlineType) {
			AppSettings.setTitleUnderlineOn(checkState);
		}

		// Switches that add or remove no rows only need the existing rows redrawn.
		adapter.notifyDataSetChanged();
	}

	void refreshTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("拍照水印详细设置"));
		UiHelper.setTextIfChanged(dismissButton, LangUtil.translate("关闭"));
	}

	/**
	 * Must run after title, remark or custom item changes and before rebuildItems, which reads the
	 * result.
	 */
	public void updateEditPopupFlag() {
		noEditPopup = !AppSettings.titleOn && !AppSettings.remarkOn && !AppSettings.customItemOn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative value means UiHelper.handleActivityResult consumed the result. Otherwise
		// the rows are rebuilt, so a change made in the time format screen, such as turning time
		// off, shows up here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		rebuildItems();
	}

	@Override
	public void onClick(View view) {
		if (view == finishButton) {
			finish();
		} else if (view == dismissButton) {
			UiHelper.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.settingsListLayout);

		titleView = (TextView) findViewById(ViewIds.titleView);
		finishButton = (Button) findViewById(ViewIds.finishButton);
		dismissButton = (Button) findViewById(ViewIds.dismissButton);
		listView = (ListView) findViewById(ViewIds.listView);

		refreshTexts();

		UiHelper.setVisibilityIfChanged(dismissButton, View.VISIBLE);
		dismissButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The adapter must exist before rebuildItems runs, because rebuildItems reads its TYPE_
		// constants and calls notifyDataSetChanged on it.
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);

		updateEditPopupFlag();
		rebuildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent != listView) {
			return;
		}

		TreeNode node = (TreeNode) items.get(position);
		if (node == null) {
			return;
		}

		// Tapping anywhere on a switch row flips it by calling the row's listener with the
		// opposite of its current state, the same path as touching the switch.
		if (node.index == adapter.TYPE_SWITCH) {
			node.slipListener.onSlipChanged(node.switchButton, !node.selected);
		}
		// No switch row's code matches the branches below, so a tap either flips a switch or opens
		// something, never both.
		int type = node.code;

		if (type == watermarkColorType) {
			UiHelper.startActivityForDefaultResult(this, SetWatermarkPositionActivity.class, null);
		} else if (type == setCustomItemType) {
			CustomInfoDialog dlg = new CustomInfoDialog(this, false, null, null);
			dlg.show();
		} else if (type == timeFormatType) {
			UiHelper.startActivityForDefaultResult(this, SetPhotoWaterMarkTimeFormatActivity.class, null);
		} else if (type == setTitleType || type == setRemarkType) {
			showInputDialog(node);
		}
	}

	/**
	 * Clears and refills items in screen order from AppSettings. Each switch row gets TYPE_SWITCH,
	 * this activity as its listener and its saved state; each drill-in row gets TYPE_DOTS. For
	 * example, with title on, remark off and time on, the title row is followed by its text and
	 * underline rows, the time row is followed by its format row, and no remark text row appears.
	 */
	public void rebuildItems() {
		items.clear();
		TreeNode node = null;

		// 标题
		node = new TreeNode(LangUtil.translate("标题"), titleType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.titleOn;
		items.add(node);

		if (AppSettings.titleOn) {
			// This row is an anonymous subclass so that syncValue reloads the current title text.
			// It is called here to fill value, and again by showInputDialog after a confirm.
			node = new TreeNode(LangUtil.translate("设置标题"), setTitleType) {
				@Override
				public void syncValue() {
					this.value = AppSettings.titleText;
				}
			};
			node.syncValue();
			node.index = adapter.TYPE_DOTS;
			items.add(node);

			node = new TreeNode(LangUtil.translate("标题显示下划线并支持换行"), titleUnderlineType);
			node.index = adapter.TYPE_SWITCH;
			node.slipListener = this;
			node.selected = AppSettings.titleUnderlineOn;
			items.add(node);
		}

		// 标签
		node = new TreeNode(LangUtil.translate("通过标签拍照时显示标签名称"), tagNameType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.tagNameOn;
		items.add(node);

		// 用户名
		node = new TreeNode(LangUtil.translate("用户名"), userNameType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.userNameOn;
		items.add(node);

		// 机器码
		node = new TreeNode(LangUtil.translate("机器码"), machineCodeType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.machineCodeOn;
		items.add(node);

		// 时间
		node = new TreeNode(LangUtil.translate("时间"), timeType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.timeEnabled;
		items.add(node);

		if (AppSettings.timeEnabled) {
			node = new TreeNode(LangUtil.translate("时间格式设置"), timeFormatType);
			node.index = adapter.TYPE_DOTS;
			items.add(node);
		}

		// 经纬度
		node = new TreeNode(LangUtil.translate("经纬度"), latLonType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.latLonOn;
		items.add(node);

		// The plane coordinate row is left out when JNIOMapSrv.GetMapCoordShowFlag() returns 2 and
		// shown for any other value.
		if (JNIOMapSrv.GetMapCoordShowFlag() != 2) {
			// 平面坐标
			node = new TreeNode(LangUtil.translate("平面坐标"), planeCoordType);
			node.index = adapter.TYPE_SWITCH;
			node.slipListener = this;
			node.selected = AppSettings.planeCoordOn;
			items.add(node);
		}

		// 地址
		node = new TreeNode(LangUtil.translate("地址"), addressType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.addressOn;
		items.add(node);

		// 备注
		node = new TreeNode(LangUtil.translate("备注"), remarkType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.remarkOn;
		items.add(node);

		if (AppSettings.remarkOn) {
			node = new TreeNode(LangUtil.translate("设置备注"), setRemarkType) {
				@Override
				public void syncValue() {
					this.value = AppSettings.noteText;
				}
			};
			node.syncValue();
			node.index = adapter.TYPE_DOTS;
			items.add(node);
		}

		// 水印图片
		node = new TreeNode(LangUtil.translate("水印图片"), watermarkImageType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.watermarkImageOn;
		items.add(node);

		if (AppSettings.watermarkImageOn) {
			// 自动识别区域
			node = new TreeNode(LangUtil.translate("自动识别区域"), autoAreaType);
			node.index = adapter.TYPE_SWITCH;
			node.slipListener = this;
			node.selected = AppSettings.autoAreaOn;
			items.add(node);

			// 水印图片包含对象
			node = new TreeNode(LangUtil.translate("水印图片包含对象"), watermarkObjectType);
			node.index = adapter.TYPE_SWITCH;
			node.slipListener = this;
			node.selected = AppSettings.objectOn;
			items.add(node);

			// 二维码
			node = new TreeNode(LangUtil.translate("二维码"), qrCodeType);
			node.index = adapter.TYPE_SWITCH;
			node.slipListener = this;
			node.selected = AppSettings.qrCodeOn;
			items.add(node);
		}

		// 海拔
		node = new TreeNode(LangUtil.translate("海拔"), altitudeType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.altitudeOn;
		items.add(node);

		// 手机朝向
		node = new TreeNode(LangUtil.translate("手机朝向"), headingType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.headingOn;
		items.add(node);

		// 自定义条目
		node = new TreeNode(LangUtil.translate("自定义条目"), customItemType);
		node.index = adapter.TYPE_SWITCH;
		node.slipListener = this;
		node.selected = AppSettings.customItemOn;
		items.add(node);

		if (AppSettings.customItemOn) {
			node = new TreeNode(LangUtil.translate("设置自定义条目"), setCustomItemType);
			node.index = adapter.TYPE_DOTS;
			items.add(node);
		}

		// 水印颜色及位置设置
		node = new TreeNode(LangUtil.translate("水印颜色及位置设置"), watermarkColorType);
		node.index = adapter.TYPE_DOTS;
		items.add(node);

		// Depends on noEditPopup, so updateEditPopupFlag must already have run for the current
		// settings.
		if (!noEditPopup) {
			// 编辑弹窗
			node = new TreeNode(LangUtil.translate("显示编辑弹窗"), editPopupType);
			node.index = adapter.TYPE_SWITCH;
			node.slipListener = this;
			node.selected = AppSettings.editPopupOn;
			items.add(node);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens a text input titled with the row title and filled with the row's current value. On
	 * confirm, the captured code decides whether the text is saved as the title or as the remark.
	 * The row then reloads its value through syncValue and the list is redrawn.
	 */
	void showInputDialog(TreeNode node) {
		final int code = node.code;
		final String originalValue = node.value;

		InputDialogHelper.InputDialogCallback cb = new InputDialogHelper.InputDialogCallback() {
			@Override
			public void onConfirm(String value) {
				if (code == setTitleType) {
					AppSettings.setTitleText(value);
				} else if (code == setRemarkType) {
					AppSettings.setRemarkText(value);
				}

				node.syncValue();
				adapter.notifyDataSetChanged();
			}
		};
		InputDialogHelper.showSimpleInputDialog(this, cb, node.title, LangUtil.format("%s:", LangUtil.translate("请输入")),
				originalValue, null, null, 0);
	}
}
