/*
 * Shows a settings list for camera and album behaviour and writes each change to one of two
 * stores: JNIOMapSrv config values or AppSettings. loadItems rebuilds every row from those stores,
 * so each change handler saves its value first and then refreshes the list. Switch rows are
 * handled by onSlipChanged, whether the slider itself is flipped or the row is tapped. Choice rows
 * open SingleCheckActivity, and its answer returns through onActivityResult. The row codes serve
 * three purposes: row identifiers, request codes and switch keys.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

//相机与相册设置
public class SetCameraAlbumActivity extends ImmersiveBaseActivity implements   View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener  {

    TopBarViews views;

	ListView listView;	


	final int idWatermarkDetail = 1003;		/*水印详细设置*/




	/**
	 * The rows the adapter shows, in display order. onActivityResult uses a row's position in this
	 * list to find it again, so rows must not be reordered while a chooser is open.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;
	/**
	 * Starts as true and is replaced by the bOnlySet extra when one is passed; onCreate hands it
	 * to setClickListeners.
	 */
	boolean onlySet = true;
	
	
	
    /**
     * The codes below, together with idWatermarkDetail, are matched in onSlipChanged, onItemClick
     * and onActivityResult, so each must stay unique; separator rows use -1 so that no case
     * matches them.
     */
    final int idSaveToAlbum = 11;			//照片存储
	final int idPixel	   = 12;		//图片分辨率
    final int idQuality = 13;//录像质量
    final int idTakeWatermark = 21;	//是否在照片上生成奥维水印
    final int idPreviewWatermark = 22;	//拍照预览界面是否显示水印
    final int idTagByAddress  = 23;		//用地址信息，作为标签名称
    final int idTagByAttribute  = 24;		//以归属图形命名标签
    final int idTagPosition = 25;//标签位置
    final int idTagName = 26;    //以标签名称命名附件
    final int idNameDialog = 27;    //名称编辑弹窗
    final int idPreviewInfo = 28;//预览层显示相机信息到水印
    final int idUnused31 = 31;
    final int idQuickShot = 32;    //快速拍照
    final int idAttribute = 33;    //设置拍照标签属性
    /**
     * Finds the row behind the toggled switch by its view and saves the new state to the store for
     * that row's code. It then rebuilds the list so that dependent rows follow the change.
     */
    @Override
    public void onSlipChanged(View View, boolean checkState) {
        TreeNode item = TreeNode.fromSwitchView(View);
        if (item == null) return;
        if (item.code == idTakeWatermark) {
            JNIOMapSrv.DbCfgSetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, checkState ? 1 : 0);
        } else if (item.code == idPreviewInfo) {
            AppSettings.setCameraPreviewWaterInfo(checkState);
        } else if (item.code == idPreviewWatermark) {
            JNIOMapSrv.DbCfgSetInnerInt(JNIODef.CFG_INNTER_PREVIEW_WATER, checkState ? 1 : 0);
        } else if (item.code == idTagByAddress) {
            // Naming tags by address and naming them by shape exclude each other, so turning one
            // on turns the other off. Turning one off leaves the other as it was.
            AppSettings.setTagNameByAddress(checkState);
            if (checkState && AppSettings.tagNameByShape)
                AppSettings.setTagNameByShape(false);
        }  else if (item.code == idTagName) {
            AppSettings.setAttaNameByTagName(checkState);
        } else if (item.code == idNameDialog) {
            AppSettings.setNameEditPopup(checkState);
        }else if (item.code == idQuickShot) {
          AppSettings.setQuickSinglePhoto(checkState);
        } else if (item.code == idTagByAttribute) {
            AppSettings.setTagNameByShape(checkState);
            if (checkState && AppSettings.tagNameByAddress)
                AppSettings.setTagNameByAddress(false);
        }
        // The rebuild makes the watermark detail rows appear or disappear with the photo watermark
        // switch, and shows the other naming switch as off after an exclusive toggle.
        loadItems();
    }

    void initTitles()
	{
		UiHelper.setText(views.titleText, LangUtil.translate("\u76f8\u673a\u4e0e\u76f8\u518c\u8bbe\u7f6e"));
		UiHelper.setText(views.rightButton, LangUtil.translate("\u5173\u95ed"));
	}
	
	/**
	 * Clears the list and re-adds every row from the current stored values, then notifies the
	 * adapter. adapter must already exist when this runs.
	 */
	public void loadItems()
	{
		items.clear();
		
		NameList nl = new NameList();
	

		nl.addName(LangUtil.translate("\u4e0d\u4fdd\u5b58\u5230\u76f8\u518c"));
		nl.addName(LangUtil.translate("\u4fdd\u5b58\u539f\u56fe\u5230\u76f8\u518c"));
		nl.addName(LangUtil.translate("\u4fdd\u5b58\u5965\u7ef4\u56fe\u7247\u5230\u76f8\u518c"));
		TreeNode item = new TreeNode(LangUtil.translate("\u7167\u7247\u5b58\u50a8"), idSaveToAlbum);
		// An unset value falls back to 0, which selects the first name in the list.
		item.valueIndex = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0);
		item.index = 32768;
		item.bindIntNameData(nl);
		item.syncValue();
		items.add(item);


        // The resolution choices pair a label with a stored value, and the position in the list
        // differs from the value. The order is original (0), 12, 10, then 8 down to 1, which makes
        // 11 entries.
        nl.reset();
        nl.addNamedValue(LangUtil.translate("\u539f\u59cb\u5206\u8fa8\u7387"), 0);
        nl.addNamedValue(LangUtil.fillPlaceholders(LangUtil.translate("%1\u4e07\u50cf\u7d20"),1200), 12);
        nl.addNamedValue(LangUtil.fillPlaceholders(LangUtil.translate("%1\u4e07\u50cf\u7d20"),1000), 10);
        // Each label is filled with i * 100, so i = 8 shows 800 and stores 8.
        for (int i = 8; i >= 1; --i)
            nl.addNamedValue(LangUtil.fillPlaceholders(LangUtil.translate("%1\u4e07\u50cf\u7d20"),i * 100), i);
		int pixel =  JNIOMapSrv.DbCfgGetAttaImgPixel();
		item = new TreeNode(LangUtil.translate("\u56fe\u7247\u5206\u8fa8\u7387"), idPixel);
        item.index = 32768;
        item.bindIntNameData(nl);
        // The row is selected by the stored value rather than by position, because the two differ.
        item.selectIntValue(pixel, -1);
        item.syncValue();
        items.add(item);

		

		// A blank row with code -1 acts as a group break and matches no handler.
		item = new TreeNode("",-1);
		items.add(item);

        nl = new NameList();
        nl.addName(LangUtil.translate("\u4f4e\u753b\u8d28"));
        nl.addName(LangUtil.translate("\u9ad8\u753b\u8d28"));
        item = new TreeNode(LangUtil.translate(  "\u5f55\u50cf\u8d28\u91cf"), idQuality);
        item.valueIndex = AppSettings.videoQuality;
        item.index = 32768;
        item.bindIntNameData(nl);
        item.syncValue();
        items.add(item);

        item = new TreeNode("",-1);
        items.add(item);

        nl.reset();
		nl.addName(LangUtil.translate("\u901a\u8fc7\u83dc\u5355\u9009\u62e9"));
        nl.addName(LangUtil.translate("\u62cd\u7167"));
        nl.addName(LangUtil.translate("\u5f55\u50cf"));

        item = new TreeNode(LangUtil.translate("\u9884\u89c8\u5965\u7ef4\u7b7e\u540d"), idPreviewWatermark);
		item.index = 2;
        // Preview watermark defaults to on (1) when unset, while the photo watermark below
        // defaults to off (0).
        item.selected = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_PREVIEW_WATER, 1) != 0;
		item.slipListener = this;
		items.add(item);
		
		 item = new TreeNode(LangUtil.translate("\u62cd\u7167\u6c34\u5370"), idTakeWatermark);
	  	 item.index = 2;
		 item.selected = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0;  
		 item.slipListener = this;
		 items.add(item);
			
		// The preview info row and the detail row are added only while the photo watermark is on.
		// The preview info row also needs device support.
		if (JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0) {
            if (oFun.isCameraPreviewWaterSupported()) {
                item = new TreeNode(LangUtil.translate("\u76f8\u673a\u9875\u9762\u9884\u89c8\u6c34\u5370\u4fe1\u606f"), idPreviewInfo);
                item.index = 2;
                item.selected = AppSettings.cameraPreviewWaterInfo;
                item.slipListener = this;
                items.add(item);//预览层显示相机信息到水印
            }
			item = new TreeNode(LangUtil.translate("\u62cd\u7167\u6c34\u5370\u8be6\u7ec6\u8bbe\u7f6e"), idWatermarkDetail);
			item.index = 32768;
			items.add(item);
		}

        item = new TreeNode("", -1);
        items.add(item);



        NameList attNl = new NameList();
        attNl.addName(LangUtil.translate("\u6211\u7684\u4f4d\u7f6e"));
        attNl.addName(LangUtil.translate("\u5c4f\u5e55\u4e2d\u5fc3\u6821\u51c6\u5341\u5b57\u67b6"));
        item = new TreeNode(LangUtil.translate("\u6807\u7b7e\u4f4d\u7f6e"), idTagPosition);
        item.valueIndex = AppSettings.tagPosition;
        item.index = 32768;
        item.bindIntNameData(attNl);
        item.syncValue();
        items.add(item);




        item = new TreeNode(LangUtil.translate("\u4ee5\u5730\u5740\u547d\u540d\u6807\u7b7e"), idTagByAddress);
        item.index = 2;
        item.selected = AppSettings.tagNameByAddress;
        item.slipListener = this;
        items.add(item);


        item = new TreeNode(LangUtil.translate("\u4ee5\u5f52\u5c5e\u56fe\u5f62\u547d\u540d\u6807\u7b7e"), idTagByAttribute);
        item.index = 2;
        item.selected = AppSettings.tagNameByShape;
        item.slipListener = this;
        items.add(item);

        item = new TreeNode(LangUtil.translate("\u4ee5\u6807\u7b7e\u540d\u79f0\u547d\u540d\u9644\u4ef6"), idTagName);
        item.index = 2;
        item.selected = AppSettings.attaNameByTagName;
        item.slipListener = this;
        items.add(item);

        item = new TreeNode(LangUtil.translate("\u540d\u79f0\u7f16\u8f91\u5f39\u7a97"), idNameDialog);
        item.index = 2;
        item.selected = AppSettings.nameEditPopup;
        item.slipListener = this;
        items.add(item);

        item = new TreeNode(LangUtil.translate("\u5feb\u901f\u5355\u5f20\u62cd\u7167"), idQuickShot);
        item.index = 2;
        item.selected = AppSettings.quickSinglePhoto;
        item.slipListener = this;
        items.add(item);




        item = new TreeNode("",-1);
        items.add(item);

        item = new TreeNode(LangUtil.translate(  "\u7167\u76f8\u6807\u7b7e\u5c5e\u6027\u8bbe\u7f6e"), idAttribute);
        item.index = 32768;
        items.add(item);

		// Rows have been replaced in place, so the adapter that holds items only needs a refresh.
		adapter.notifyDataSetChanged();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means the shared helper already consumed this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bd = UiHelper.getResultExtras( resultCode, data);
		if (bd == null)
			return;
		
		switch (requestCode) {
		 case idSaveToAlbum:
         case idPixel:
         case idQuality:
             case idTagPosition:
			{
				// iData is taken as the row's position in items and nSelect as the chosen index.
				// Example: choosing the third entry for idSaveToAlbum gives nSelect 2, which is
				// stored as 2.
				int selectIndex = bd.getInt("nSelect");
				int iData = bd.getInt("iData");
				TreeNode item = items.get(iData);
				if (item == null)
					break;
				item.valueIndex = selectIndex;
				if (requestCode == idSaveToAlbum) {
					JNIOMapSrv.DbCfgSetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, selectIndex);
                } else if (requestCode == idPixel) {
                    // For resolution the mapped value is stored, not the index. Picking position 2
                    // stores 10 (the 1000 label), not 2.
                    JNIOMapSrv.DbCfgSetAttaImgPixel(item.getCurrentIntValue());
                }
				else if (requestCode == idQuality) {
                    AppSettings.setVideoQuality(selectIndex);
                }


                else {
                    AppSettings.setTagPosition(selectIndex);
                }



				// Refreshes the row's shown value from valueIndex before the list is redrawn.
				item.syncValue();
				adapter.notifyDataSetChanged();
			}
				break;
			default:
				break;
		}
	}
	
	/**
	 * The left button closes with no result; the right button closes with an OK result and no
	 * extras.
	 */
	@Override
    public void onClick(View v) {
        if(v == views.leftButton)
        {
        	finish();
        }
        else if(v == views.rightButton)
        {
        	UiHelper.finishWithOkExtras(this, null);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    /**
     * Sets up the views and the adapter before calling loadItems, because loadItems calls
     * notifyDataSetChanged on the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourceIds3.activityListTitle);
        
        Bundle data = getIntent().getExtras();
        if(data != null)
        {
        	onlySet = data.getBoolean("bOnlySet");
        }
        
        listView = (ListView)findViewById(ViewIds.listView);

        views = new TopBarViews(this);

        initTitles();
        
        
        listView.setOnItemClickListener(this);
        views.setClickListeners(this, onlySet);

        adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
        loadItems();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    

	/**
	 * Handles row taps. A tap on a switch row flips the switch as if the slider itself were moved;
	 * choice and navigation rows open their screens only after AppUtils.checkAppReady passes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView)
		{
			TreeNode item = items.get(position);
			if(item == null)
				return;
			// Passes the inverted current state, so a tap toggles the switch. onSlipChanged then
			// reloads the list.
			if(item.index == 2)
			{
				//点右边的滑动开关
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			}
			LangUtil.markUsed(item.code);
			if(!AppUtils.checkAppReady(this))
				return;
			switch(item.code)
			{
			case idSaveToAlbum:
			case idPixel:
            case idQuality:
			case idTagPosition:
				// The position is passed along so the result can find this row again through
				// iData.
				SingleCheckActivity.launchFromItem(this, position, item);
				break;
            case idWatermarkDetail:
                // The detail screen opens only when the VIP check passes; otherwise the check
                // shows its own tip.
                if (oFun.checkVipWithTip(this, LangUtil.fillPlaceholders(LangUtil.translate("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301%1"), LangUtil.translate("\u62cd\u7167\u6c34\u5370\u8be6\u7ec6\u8bbe\u7f6e"))))
                    UiHelper.startActivityForResultWithExtras( this, SetPhotoWaterMarkActivity.class, item.code, null);
                break;
            case idAttribute:
                UiHelper.startActivityForDefaultResult(this, SetPhotoMarkAttributeActivity.class, null);
                break;
			default:
				break;
			}
		}
	}
    
}
