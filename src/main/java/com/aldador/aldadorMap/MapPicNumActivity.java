/*
 * Lets the user edit the number label of a map sign picture: its X and Y offset, colour and size.
 * A VcSignPic arrives in the launch extras under "oPicInfo", and buildItems turns its four fields
 * into rows of the shared items list. Offset and size rows open SingleCheckActivity, whose result
 * is written back in onActivityResult, while the colour row opens an in-place dialog. OK returns
 * the edited object under the same key, and Back finishes without returning it.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapPicNumActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener
{
	TextView titleText;
	Button btnBack, btnOk;
	ListView listNumbers;

	/**
	 * The object being edited; every handler writes straight into it, and OK hands it back to the
	 * caller.
	 */
	VcSignPic signPic;

	/**
	 * The caller reads the edited VcSignPic from the result extras under "oPicInfo" when
	 * requestCode comes back.
	 */
	public static void start(Activity fromActivity, int requestCode, VcSignPic signPic) {
		Bundle extras = new Bundle();
		extras.putSerializable("oPicInfo", signPic);
		UiHelper.startActivityForResultWithExtras(fromActivity, MapPicNumActivity.class, requestCode, extras);
	}

	/**
	 * Only the colour row reacts to an item action; the other row codes are ignored here.
	 */
	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode item, Object value) {
		if (item.code == REQ_COLOR) {
			showColorPicker(item);
		}
	}

	/**
	 * TreeNode rows shared by the adapter and the click and result handlers, so a list position is
	 * also an index into this list.
	 */
	ArrayList items = new ArrayList();
	ItemAdapter2 adapter = null;

	/**
	 * Returns false when there are no extras or "oPicInfo" does not cast to VcSignPic, and
	 * onCreate then finishes before any layout is set.
	 */
	boolean readBundleData() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		signPic = DataUtils.castObject(extras.getSerializable("oPicInfo"), VcSignPic.class);
		if (signPic == null) {
			AppLog.logDetail(this, "InitBundleData mSignPic == null");
			return false;
		}
		return true;
	}
	/**
	 * Row codes, which double as request codes, so a result can be matched to the row that asked
	 * for it.
	 */
	static final int REQ_OFFSET_X = 11;
	static final int REQ_OFFSET_Y = 12;
	static final int REQ_COLOR = 13;
	static final int REQ_SIZE = 14;

	/**
	 * Lists -63 to 63 in display order, but a negative entry stores 64 plus its magnitude, so "-1"
	 * stores 65, "-63" stores 127 and "5" stores 5.
	 */
	void fillOffsetChoices(NameList names) {
		names.reset();
		for (int i = -63; i < 0; i++) {
			names.addNamedValue(String.valueOf(i), -i + 64);
		}
		names.addNamedValue(LangUtil.format("0(%s)", LangUtil.translate("默认")), 0);
		for (int i = 1; i < 64; i++) {
			names.addNamedValue(String.valueOf(i), i);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result already consumed by UiHelper stops here; otherwise only offset and size results
		// with extras are applied.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return; {
			BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
			if( extras == null) return;

			switch (requestCode) {
				case REQ_OFFSET_X:
				case REQ_OFFSET_Y:
				case REQ_SIZE: {
					int nSelect = extras.getInt("nSelect");
					int index = extras.getInt("iData");
					// iData is read back as the row position; the code check drops a result whose
					// row does not match its request.
					TreeNode item = (TreeNode)items.get(index);
					if (item == null || requestCode != item.code) {
						return;
					}
					// The chosen index is stored first, so getCurrentIntValue yields the encoded
					// value from the row's choices.
					item.valueIndex = nSelect;
					if (requestCode == REQ_OFFSET_X) {
						signPic.iSignPicNumOffx = item.getCurrentIntValue();
					} else if (requestCode == REQ_OFFSET_Y) {
						signPic.iSignPicNumOffy = item.getCurrentIntValue();
					} else {
						signPic.iSignPicNumSize = item.getCurrentIntValue();
					}
					item.syncValue();
					adapter.notifyDataSetChanged();
					break;
				}
				default:
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnOk) {
			Bundle extras = new Bundle();
			extras.putSerializable("oPicInfo", signPic);
			UiHelper.finishOkWithExtras(this, extras);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a VcSignPic there is nothing to edit, so the activity closes before building its
		// views.
		if (!readBundleData()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.layout_map_pic_num);

		titleText = (TextView) findViewById(ViewIds.textView_title);
		btnBack = (Button) findViewById(ViewIds.btn_back);
		btnOk = (Button) findViewById(ViewIds.btn_ok);
		listNumbers = (ListView) findViewById(ViewIds.listView_items);

		setupTexts();
		UiHelper.setVisibilityIfChanged(btnOk, View.VISIBLE);

		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		listNumbers.setOnItemClickListener(this);

		// The adapter must exist before buildItems, which calls notifyDataSetChanged on it.
		adapter = new ItemAdapter2(this, items);
		listNumbers.setAdapter(adapter);

		buildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listNumbers) {
			TreeNode item = (TreeNode) items.get(position);
			if (item == null) {
				return;
			}
			LangUtil.markUsed(item.code);
			switch (item.code) {
				case REQ_OFFSET_X:
				case REQ_OFFSET_Y:
				case REQ_SIZE: {
					SingleCheckActivity.launchFromItem(this, position, item);
					break;
				}
				case REQ_COLOR:
					showColorPicker(item);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Same encoding as the offsets, but over -16 to 16, so "-16" stores 80.
	 */
	void fillSizeChoices(NameList names) {
		names.reset();
		for (int i = -16; i < 0; i++) {
			names.addNamedValue(String.valueOf(i), -i + 64);
		}
		names.addNamedValue(LangUtil.format("0(%s)", LangUtil.translate("默认")), 0);
		for (int i = 1; i <= 16; i++) {
			names.addNamedValue(String.valueOf(i), i);
		}
	}
	void setupTexts() {
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("图标数字属性"));
		UiHelper.setTextIfChanged(btnOk, LangUtil.translate("确定"));
	}
	public void buildItems()
	{
		items.clear();

		// One NameList is shared by the rows; each fill method resets it before refilling.
		NameList names = new NameList();
		TreeNode node;

		fillOffsetChoices(names);
		node = new TreeNode(LangUtil.translate("X偏移"), REQ_OFFSET_X);
		node.index = 32768;
		node.bindIntNameData(names);
		node.selectIntValue(signPic.iSignPicNumOffx, -1);
		node.syncValue();
		items.add(node);

		fillOffsetChoices(names);
		node = new TreeNode(LangUtil.translate("Y偏移"), REQ_OFFSET_Y);
		node.index = 32768;
		node.bindIntNameData(names);
		node.selectIntValue(signPic.iSignPicNumOffy, -1);
		node.syncValue();
		items.add(node);

		node = new TreeNode(LangUtil.translate("颜色"), REQ_COLOR);
		node.index = 32768;
		// A colour of 0 is shown as the "默认" text, and any other value as a swatch of the colour
		// that JNIOMapSrvFunc returns for it.
		if (signPic.iSignPicNumClr == 0) {
			node.valueIndex = signPic.iSignPicNumClr;
			node.value = LangUtil.translate("默认");
		} else {
			int signPicNumClr = JNIOMapSrvFunc.GetMapSignNumberColor(signPic.iSignPicNumClr);
			node.valueIndex = signPic.iSignPicNumClr;
			// 以颜色块显示
			node.index |= 0x10;
			node.kind = DataUtils.withAlpha(signPicNumClr, true);
			node.holder = this;
		}
		items.add(node);

		fillSizeChoices(names);
		node = new TreeNode(LangUtil.translate("大小"), REQ_SIZE);
		node.index = 32768;
		node.bindIntNameData(names);
		node.selectIntValue(signPic.iSignPicNumSize, -1);
		node.syncValue();
		items.add(node);
		adapter.notifyDataSetChanged();
	}


	void showColorPicker(TreeNode node) {
		// Entry 0 is the default text and entries 1 to 8 are swatches, so a dialog index equals
		// the iSignPicNumClr value to store.
		ArrayList colorImages = new ArrayList();
		colorImages.add(LangUtil.translate("默认"));

		int bmpWidth = 160;
		int bmpHeight = 12;
		for (int i = 1; i <= 8; i++) {
			int signPicNumClr = JNIOMapSrvFunc.GetMapSignNumberColor(i);
			byte[] colorImg = JNIOCommon.CreateColorImage(bmpWidth, bmpHeight, signPicNumClr);
			Bitmap bitmap = DataUtils.decodeBitmap(colorImg, null);
			// If any swatch fails to decode, an error is shown and no dialog opens.
			if (bitmap == null) {
				oFun.showErrorMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			AppUtil.setBitmapDensity(this, bitmap);
			colorImages.add(bitmap);
		}

		TreeNode colorItem = new TreeNode();
		colorItem.title = node.title;
		colorItem.valueIndex = node.valueIndex;
		colorItem.objectValues = colorImages;

		// The chosen index is saved, and every row is then rebuilt so the colour row shows its new
		// text or swatch.
		IconDialogAdapter.showItemDialog(this, colorItem, colorIndex -> {
			signPic.iSignPicNumClr = colorIndex;
			buildItems();
		});
	}
}
