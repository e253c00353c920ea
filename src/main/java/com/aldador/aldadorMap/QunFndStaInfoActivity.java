/*
 * Edits the display settings of one group friend's followed position, received as a VcQunStaShow
 * under "oQunStaShow", and sends them back to the native client. onCreate unpacks the packed fill
 * and circle words into working fields, using defaults for zero values, and buildItems turns those
 * fields into list rows. Every edit path (text dialogs, color picker, switch, sub-screens) updates
 * a field or staShow and then calls buildItems again. The nick, show flag and hide-nick switch are
 * written into staShow as they change, while line, alpha and icon values are validated and packed
 * back only when the save button is pressed. The screen listens for command 580 and closes when it
 * arrives.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class QunFndStaInfoActivity extends ImmersiveBaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener, ResultCallback, ItemActionListener, SlipButton.OnSlipChangedListener
{
	TopBarViews titleBar;
	ListView listView;
	VcQunStaShow staShow;
	boolean company;
	/**
	 * Request code for the picture picker; onActivityResult checks it first and treats
	 * typeShowFlag and typeFriendIcon as request codes too, so these values must stay distinct.
	 */
	final int requestPicCode = 1002;
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * 0 means a picture icon chosen by picIndex, 1 means a dot drawn with circleWidth and
	 * circleColor; this order matches the name list of the friend-icon row.
	 */
	int iconMode = 0;
	int picIndex = 0;
	int lineAlpha = 0;
	int lineWidth = 0;
	int lineColor = 0;
	int circleWidth = 0, circleColor = 0;
	
	/**
	 * Row type codes stored in TreeNode.code; the click, switch and result handlers branch on
	 * them, and header rows use -1.
	 */
	final int typeNick = 12;
	final int typeShowFlag = 13;

	final int typeHideNick = 21;
	final int typeLineWidth = 22;
	final int typeLineColor = 23;
	final int typeAlpha = 24;
	final int typeFriendIcon = 25;
	final int typeCircleWidth = 26;
	final int typeCircleColor = 27;
	final int typeIconPic = 28;

	@Override
	public void onItemAction(ArrayAdapter parent, int position, View v, TreeNode item, Object actionTag) {
		// Called for the line color row, whose holder is set to this in buildItems; pickLineColor
		// ignores any code other than typeLineColor.
		pickLineColor(item.code);
	}

	@Override
	public void onSlipChanged(View v, boolean bOnOrOff)
	{
		TreeNode item = TreeNode.fromSwitchView(v);
		
		if(item == null)return;
		final int typeCode = item.code;
		item.selected = bOnOrOff;
		switch(typeCode)
		{
		case typeHideNick:
			// The switch means "show nick" while the stored flag means "hide nick", so on stores 0
			// and off stores 1.
			staShow.bNotShowNick = (byte) (bOnOrOff ? 0 : 1);
			break;
		}
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Returns false, which makes onCreate finish at once, when there are no extras or
	 * "oQunStaShow" is not a VcQunStaShow.
	 */
	boolean loadIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		staShow = DataUtils.castObject(bundle.getSerializable("oQunStaShow"), VcQunStaShow.class);
		company = bundle.getBoolean("bCompany");
		if (staShow == null)
		{
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(!loadIntentData())
		{
			finish();return;
		}
		setContentView(LayoutIds.qunFndStaInfo);
		
		listView = (ListView)findViewById(ViewIds.listView);
		titleBar = new TopBarViews(this);
		setupButtons();

		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);
		
		adapter = new ItemListAdapter4(this, items);
		
		listView.setAdapter(adapter);
		
		lineAlpha = staShow.iShowAlpha;
		// The fill word keeps the line width in its top byte and the RGB color in the low 24 bits,
		// e.g. 0x03FF0000 gives width 3 and color 0xFF0000.
		lineWidth = (staShow.dwClrFill >> 24) & 0xFF;
		lineColor = staShow.dwClrFill & 0xFFFFFF;

		circleWidth = (staShow.dwClrCircle >> 24) & 0xFF;
		circleColor = staShow.dwClrCircle & 0xFFFFFF;
		// A zero word means nothing was stored, so both parts get defaults: width 3 and red.
		if(staShow.dwClrFill == 0)
		{
			lineWidth = 3;
			lineColor = 0xff0000;
		}
		if(staShow.iShowAlpha == 0)
		{
			lineAlpha = 50;
		}
		if(staShow.dwClrCircle == 0)
		{
			circleWidth = 5;
			circleColor = JNIOCommon.GetRgb(0, 0, 0);
		}
		iconMode = 1;
		picIndex = 1;

		// A zero circle width means the low bits hold a picture index
		if(circleWidth == 0)
		{
			// Example: dwClrCircle 0x00000007 has width 0, so picIndex becomes 7 and the dot
			// settings fall back to width 5 and black. A word of 0 never reaches here, since it
			// was already given width 5.
			iconMode = 0;
			picIndex = circleColor;
			circleWidth = 5;
			circleColor = JNIOCommon.GetRgb(0, 0, 0);
		}
		
		buildItems();
		// Registers for command 580, whose arrival in onResult closes the screen; onDestroy
		// removes the same registration.
		OmCmdCallback.SetCmdCallbackExt(580, true, 0, this, company);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        if (requestCode == requestPicCode) {
        	Bundle bundle = UiHelper.getResultExtras(resultCode, data);
    		if(bundle != null)
    		{
    			// Without extras the previous picIndex is kept, but the rows are still rebuilt.
    			picIndex = bundle.getInt("iPicSel");
    		}
    		// Loads a database sign image before buildItems asks oFun.getSignImage for the
    		// thumbnail.
    		if(JNIODef.IS_DB_SIGN_IMG(picIndex))JNIOMapSrv.DbLoadMapSignImg(picIndex, true);
    		buildItems();
    	return;
        }

        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if(bundle == null)return;
        switch (requestCode) {
            case typeShowFlag:
            case typeFriendIcon:
                break;
            default:
                return;
        }
		// iData is the row position passed to SingleCheckActivity and finds the row again; nSelect
		// is the chosen index in that row's name list.
		int nSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");
		TreeNode item = (TreeNode) items.get(iData);
		if(item == null)return;
		switch(requestCode)
		{
		case typeShowFlag:
			staShow.iShowFlag = (byte) nSelect;
			break;
		case typeFriendIcon:
			// Changing the mode changes which last row buildItems adds: the picture row for 0, the
			// circle width row for 1.
			iconMode = nSelect;
			break;
		}
		buildItems();
	}

	@Override
	public void onClick(View v)
	{
		if(v == titleBar.leftButton)
		{
			finish();
		}
		else if(v == titleBar.rightButton)
		{
			// Checked again here because loaded or default values never pass through the edit
			// dialog's range checks.
			if(lineWidth < 1 || lineWidth > 20)
			{
				oFun.showTip(QunFndStaInfoActivity.this, 
	    				LangUtil.fillPlaceholders(LangUtil.translate("线条宽度为%1-%2像素"), 1, 20));
	    		return;
			}
			if(lineAlpha < 1 || lineAlpha > 100)
			{
				oFun.showTip(QunFndStaInfoActivity.this, 
	    				LangUtil.fillPlaceholders(LangUtil.translate("线条不透明度为%1-%2"), 1, 100));
	    		return;
			}
			// Temporaries let picture mode pack the picture index while the dot settings in the
			// fields stay untouched.
			int tempCircleColor = circleColor, tempCircleWdith = circleWidth;
			if(iconMode == 0)
			{
				// A user without VIP status cannot save a picture index that counts as a VIP
				// image.
				if(!JNIOMapSrv.IsVip() 
					&& JNIODef.IS_VIP_USER_IMG_IDX(picIndex))
				{
					oFun.showAlert(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
		            return;
				}
				tempCircleColor = picIndex; //图片索引
				tempCircleWdith = 0;
			}
			else
			{
				if(circleWidth < 1 || circleWidth > 100)
				{
					oFun.showTip(QunFndStaInfoActivity.this, 
		    				LangUtil.fillPlaceholders(LangUtil.translate("圆点宽度为%1-%2像素"), 1, 100));
		    		return;
				}
			}

			staShow.iShowAlpha = (byte) lineAlpha;
			// Inverse of the unpacking in onCreate: width 3 and color 0xFF0000 give 0x03FF0000.
			staShow.dwClrFill = lineWidth << 24 | lineColor;

			// In picture mode the width byte is 0 and the low bits hold picIndex, which onCreate
			// reads back as picture mode.
			staShow.dwClrCircle = tempCircleWdith << 24 | tempCircleColor;
			
            // The save button stays disabled after sending; the 580 reply then closes the screen.
            UiHelper.setEnabledIfChanged(titleBar.rightButton, false);
			JNIOmClient.SendSetQunStaFnd(company, staShow);
		}
	}

	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallbackExt(580, false, 0, this, company);
		
		super.onDestroy();
	}
    
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) 
	{	
		if(l == listView)
		{
			final TreeNode item = (TreeNode) items.get(position);
			if(item == null)return;
			// Rows with index 2 are switch rows: tapping anywhere on the row flips the switch
			// through the same listener, before the ready check below.
			if(item.index == 2)
			{
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			}
			final int typeCode = item.code;
			LangUtil.discard(typeCode);
			if (!AppUtils.checkAppReady(this)) {
                return;
            }
			switch(typeCode)
			{
			case typeShowFlag:
			case typeFriendIcon:
				// The chosen entry comes back in onActivityResult, where typeShowFlag and
				// typeFriendIcon are handled as request codes.
				SingleCheckActivity.launchFromItem(this, position, item);
				break;
			case typeNick:
			case typeLineWidth:
			case typeAlpha:
			case typeCircleWidth:
				editItemText(item);break;
			case typeLineColor:
			case typeCircleColor:
				pickLineColor(typeCode);break;
			// Opens the picture selector with the current index; its result arrives under
			// requestPicCode. This case falls through into an empty default.
			case typeIconPic:
	        {
	        	Bundle bundle = new Bundle();
				bundle.putInt("iPicSel", picIndex);
	    		UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, requestPicCode, bundle);
	        }
		    default:;
			}
		}
	}
	
	void setupButtons()
	{
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("查看好友信息"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("保存"));
	}
	
	/**
	 * Rebuilds every row from staShow and the working fields, so each change only updates state
	 * and calls this; the adapter is notified at the end.
	 */
	public void buildItems()
	{
		items.clear();
		TreeNode item;
		item = new TreeNode(LangUtil.translate("群友信息"), -1);
		items.add(item);
		
		item = new TreeNode(LangUtil.translate("昵称"), typeNick);
		item.index = 32768;
		item.value = ((DataUtils.bytesToString(staShow.strNick)));
		items.add(item);
		
		NameList nameList = new NameList();
		nameList.addName(LangUtil.translate("不显示"));
		nameList.addName(LangUtil.translate("显示最后位置"));
		nameList.addName(LangUtil.translate("显示轨迹"));
		
		item = new TreeNode(LangUtil.translateWithArg("查看好友信息", "定位"), typeShowFlag);
		item.index = 32768;
		item.bindIntNameData(nameList); item.valueIndex = staShow.iShowFlag; item.syncValue();
		items.add(item);
		
		// 显示
		item = new TreeNode(LangUtil.translate("显示设置"), -1);
		items.add(item);
		
		item = new TreeNode(LangUtil.translate("显示昵称"), typeHideNick);
		item.index = 2;
		item.selected = (staShow.bNotShowNick == 0 ? true : false);
		item.slipListener = this;
		items.add(item);
		
		item = new TreeNode(LangUtil.translate("线条宽度"), typeLineWidth);
		item.index = 32768;
		item.value = (LangUtil.format("%d %s", lineWidth, LangUtil.translate("像素")));
		items.add(item);

		item = new TreeNode(LangUtil.translate("线条颜色"), typeLineColor);
		item.index = 16;
		item.kind = DataUtils.withAlpha(lineColor, true);
		item.holder = this;
		items.add(item);
		
		item = new TreeNode(LangUtil.translate("不透明度"), typeAlpha);
		item.index = 32768;
		item.value = (LangUtil.format("%d %%", lineAlpha));
		items.add(item);
		
		// The same NameList is cleared and reused; its order gives icon 0 and dot 1, matching
		// iconMode.
		nameList.reset();
		nameList.addName(LangUtil.translate("图标"));
		nameList.addName(LangUtil.translate("圆点"));
		item = new TreeNode(LangUtil.translate("好友图标"), typeFriendIcon);
		item.index = 32768;
		item.bindIntNameData(nameList);
		item.valueIndex = iconMode;
		item.syncValue();
		items.add(item);

		if(iconMode == 0)
		{
			String sTitle = LangUtil.format("%s(ID: %d)", LangUtil.translate("图标"), picIndex);
			item = new TreeNode(sTitle, typeIconPic);
			item.index = 256;
			item.thumbnail = oFun.getSignImage(picIndex);
		}
		else
		{
			item = new TreeNode(LangUtil.translate("圆点宽度"), typeCircleWidth);
			item.index = 32768;
			item.value = (LangUtil.format("%d %s", circleWidth, LangUtil.translate("像素")));
		}
		items.add(item);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResult(NativeHandle result) {
		final int msgType = result.group;
		final int iParamC = result.kind;
		final int iParamD = result.subKind;
		final int userData = result.slotCount;
		final long userData2 = result.nativePtr;
		LangUtil.discard(msgType, iParamC, iParamD, userData2, userData);
		if(msgType == 580)
		{
			UiHelper.finishCancelled(this);
		}
	}
	
	/**
	 * Shows a color picker seeded with lineColor; the chosen value replaces lineColor and the rows
	 * are rebuilt. Other color types open nothing.
	 */
	void pickLineColor(final int colorType)
	{
		if(colorType == typeLineColor)
		{
			oFun.showColorPicker(QunFndStaInfoActivity.this, lineColor, new ObjectCallback() {
				
				@Override
				public void onObject(Object value)
				{
					if(colorType == typeLineColor) lineColor = (Integer) value;
					buildItems();
				}
			});
		}
	}
	
	/**
	 * Shows a text input dialog for one row; the callback stores the input in the matching field,
	 * or for an out-of-range number shows a tip and returns without changing the value or
	 * rebuilding.
	 */
	void editItemText(TreeNode item)
	{
		final int itemData = item.code;
		String text = item.value;
		StringCallback callback = new StringCallback() {
			
			@Override
			public void onResult(String text)
			{
				int tempdata = 0;
				
				if(itemData == typeNick)
				{
					// The nick goes straight into staShow as UTF-8 bytes, with no length check.
					staShow.strNick = DataUtils.utf8Bytes(text);
				}
				else
				{
					// Ranges match the save check: line width 1-20, alpha 1-100, circle width
					// 1-100.
					tempdata = JNIOCommon.atoi(text);
					if(itemData == typeLineWidth)
					{
						if(tempdata < 1 || tempdata > 20)
						{
							oFun.showTip(QunFndStaInfoActivity.this, 
				    				LangUtil.fillPlaceholders(LangUtil.translate("线条宽度为%1-%2像素"), 1, 20));
				    		return;
						}
						lineWidth = tempdata;
					}
					else if(itemData == typeAlpha)
					{
						if(tempdata < 1 || tempdata > 100)
						{
							oFun.showTip(QunFndStaInfoActivity.this, 
				    				LangUtil.fillPlaceholders(LangUtil.translate("线条不透明度为%1-%2"), 1, 100));
				    		return;
						}
						lineAlpha = tempdata;
					}
					else if(itemData == typeCircleWidth)
					{
						if(tempdata < 1 || tempdata > 100)
						{
							oFun.showTip(QunFndStaInfoActivity.this, 
				    				LangUtil.fillPlaceholders(LangUtil.translate("圆点宽度为%1-%2像素"), 1, 100));
				    		return;
						}
						circleWidth = tempdata;
					}
				}
				buildItems();
			}
		};
		
		// Type 0 is used for the nick text and 1 for numeric rows, which are prefilled with the
		// bare number instead of the displayed text such as "3 像素".
		int inputType = 0;
		switch(itemData)
		{
		case typeNick: inputType = 0; break;
		case typeLineWidth: 
			inputType = 1;
			text = (LangUtil.format("%d", lineWidth));
			break;
		case typeAlpha:
			inputType = 1;
			text = (LangUtil.format("%d", lineAlpha));
			break;
		case typeCircleWidth:
			inputType = 1;
			text = (LangUtil.format("%d", circleWidth));
			break;
		}
		
		
		InputDialogHelper.showSimpleInputDialog(this, callback, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), text, null, null, inputType);
	}
}
