/*
 * Edits how a map sign's attached image is displayed, using a serialized VcMapSignExtInfo passed
 * in the launching intent under "mapSignExt" along with the image's pixel width and height.
 * onCreate reads those extras, forces map scaling for images 256 pixels or more on a side, and
 * calls buildItems to fill a list of TreeNode rows shown through ToggleListAdapter. Toggle rows
 * report through onSlipChanged, level, alpha and thumbnail rows open SingleCheckActivity and
 * return through onActivityResult, and rotation and scale rows open a text input dialog. Every
 * edit is written straight into signExtInfo, which Save checks and hands back under the same key.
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

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SignAttachShowSetActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
		SlipButton.OnSlipChangedListener
{
	ListView listView;

	Button saveButton;
	Button cancelButton;
	TextView titleView;

    int imgWidth;
    int imgHeight;
    /**
     * These codes tag each row through TreeNode.code, and onActivityResult compares the returned
     * requestCode against the same values.
     */
    final int typeMapZoom=1;
	final int typeNoHotEvent=2;
	final int typeBindLevel=3;
	final int typeMinLevel=4;
    final int typeMaxLevel=5;
    final int typeAlpha=6;
	final int typeRotate=7;
	final int typeXScale=8;
	final int typeYScale=9;
    final int typeThumb=21;

    @Override
    public void onSlipChanged(View v, boolean checkState)
	{
		// A null result means the view does not belong to any row's switch, so the event is
		// dropped.
		TreeNode node=TreeNode.fromSwitchView(v);
		if(node==null)return ;

		int t=node.code;

		// The row's state is set before branching so the redraw shows the new position; the
		// no-hot-event branch may set it back.
		node.selected=checkState;
		if(t==typeMapZoom)
		{
			signExtInfo.bExtMapZoom=checkState?1:0;

			// Switching map zoom shows or hides the bind-level and no-hot-event rows, using the
			// same visibility rules buildItems applies when it creates them.
			TreeNode node2=TreeNode.findByCode(items, typeBindLevel);
			if(node2!=null)
			{
				node2.visible=signExtInfo.bExtMapZoom!=0;
				adapter.notifyDataSetChanged();
			}

			node2=TreeNode.findByCode(items, typeNoHotEvent);
			if(node2!=null)
            {
                node2.visible=checkState;
                adapter.notifyDataSetChanged();
            }
		}
		else if(t==typeNoHotEvent)
		{
			// the option only applies while the image scales with the map
			if(signExtInfo.bExtMapZoom!=1)
			{
				// Puts the switch back to the stored value so the row and signExtInfo stay in
				// agreement.
				node.selected=signExtInfo.bNoHotMapEvent==1;
				adapter.notifyDataSetChanged();
				return ;
			}
			
			signExtInfo.bNoHotMapEvent=checkState?1:0;
		}

		adapter.notifyDataSetChanged();
	}

    VcMapSignExtInfo signExtInfo=null;

	ArrayList<TreeNode> items=new ArrayList<TreeNode>();
	ToggleListAdapter adapter=null;
	
	/**
	 * Returns false after calling finish when the extras or the sign info are missing, and
	 * onCreate must stop at that point. A missing width or height reads as 0 from Bundle.getInt,
	 * which passes the 256-pixel checks.
	 */
	boolean initBundleData()
	{
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null)
        {
        	DebugLog.logDetail(this, "InitBundleData bundle == null");
            finish();
            return false;
        }
        
        this.signExtInfo=(VcMapSignExtInfo) bundle.getSerializable("mapSignExt");
        if(this.signExtInfo==null)
        {
        	DebugLog.logDetail(this, "InitBundleData mapSignExt == null");
        	finish();
        	return false;
        }

        this.imgWidth=bundle.getInt("iImgWidth");
        this.imgHeight=bundle.getInt("iImgHeight");

        return true;
	}
	
	void initTexts()
	{
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("标签附件显示设置"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0)
        {
            Bundle bundle = UiHelper.getResultExtras(resultCode, data);
            if (bundle == null)
            {
                return;
            }

            // Only the picker rows produce results here; any other request code is ignored.
            if (requestCode == typeBindLevel
                    || requestCode == typeMinLevel
                    || requestCode == typeMaxLevel
                    || requestCode == typeAlpha
                    || requestCode == typeThumb)
            {
                int select = bundle.getInt("nSelect");
                int iData = bundle.getInt("iData");
                // iData is the row position given to SingleCheckActivity.launchFromItem in
                // onItemClick, so it points back to the tapped row.
                TreeNode node = items.get(iData);
                if (node != null)
                {
                    if (requestCode == typeBindLevel)
                    {
                        signExtInfo.nExtMapBindLevel = select;
                    }
                    else if (requestCode == typeMinLevel)
                    {
                        // select is an index into the level names, where 0 is the no-limit entry
                        // and index i is level i. With a maximum of 10, choosing a minimum of 12
                        // is rejected, while a maximum of 0 accepts any minimum. Returning early
                        // also leaves node.valueIndex at its previous choice.
                        if (signExtInfo.nExtMapMaxLevel != 0 && select != 0 && select > signExtInfo.nExtMapMaxLevel)
                        {
                            oFun.showMessageDialog(this, null, LangUtil.translate("最小级别不能大于最大级别"));
                            return;
                        }

                        signExtInfo.nExtMapMinLevel = select;
                    }
                    else if (requestCode == typeMaxLevel)
                    {
                        if (signExtInfo.nExtMapMinLevel != 0 && select != 0 && select < signExtInfo.nExtMapMinLevel)
                        {
                            oFun.showMessageDialog(this, null, LangUtil.translate("最大显示级别不能小于最小显示级别"));
                            return;
                        }

                        signExtInfo.nExtMapMaxLevel = select;
                    }
                    else if (requestCode == typeAlpha)
                    {
                        // Alpha rows are listed in steps of 5 percent, so index 3 is stored as 15
                        // and shown as "15%"; buildItems divides by 5 to find the index again.
                        signExtInfo.nExtMapAlpha = select * 5;
                    }

                    node.valueIndex = select;
                    // The thumbnail index maps through the size list, for example index 1 to 16
                    // and index 3 to 24. Thumbnail 0 and nonzero show different sets of rows, so
                    // the whole list is rebuilt from signExtInfo rather than redrawing one row.
                    if (requestCode == typeThumb)
                    {
                        signExtInfo.bExtMapThumb = node.getCurrentIntValue();
                        buildItems();
                    }
                    else
                    {
                        node.syncValue();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v)
	{
		if(v==cancelButton)
		{
			finish();
		}
		else if(v==saveButton)
		{
		    // These checks run only when no thumbnail is set; with a thumbnail the settings are
		    // returned unchecked.
		    if( signExtInfo.bExtMapThumb==0 )
            {
                // Both 0 and 360 are accepted because the comparisons are strict.
                if (signExtInfo.fMapRotateAngle<0 || signExtInfo.fMapRotateAngle>360.0f)
                {
                    String sMess = LangUtil.fillPlaceholders(LangUtil.translate("旋转角度必须在%1-%2之间"),
                            0, 360);
                    oFun.showMessageDialog(this, null, sMess);
                    return;
                }

                // onCreate already turns zoom on for large images, but the zoom switch can be
                // turned off again before saving, so the rule is checked again.
                if (signExtInfo.bExtMapZoom == 0 && (imgWidth >= 256 || imgHeight >= 256))
                {
                    oFun.showMessageDialog(this, null, LangUtil.translate("图片的长度或宽度超过了256像素，必须设置成随地图缩放"));
                    return;
                }

                if (signExtInfo.nExtMapMinLevel != 0 && signExtInfo.nExtMapMaxLevel != 0)
                {
                    if (signExtInfo.nExtMapMinLevel > signExtInfo.nExtMapMaxLevel)
                    {
                        oFun.showMessageDialog(this, null, LangUtil.translate("最小显示级别不能大于最大显示级别"));
                        return;
                    }
                }

                // A bind level of 0 is the no-limit entry, which cannot be used once the image
                // scales with the map.
                if (signExtInfo.bExtMapZoom != 0 && signExtInfo.nExtMapBindLevel == 0)
                {
                    oFun.showMessageDialog(this, null, LangUtil.translate("当将自定义标签图片设为随地图缩放时，必须设置绑定级别"));
                    return;
                }
            }

			Bundle bundle=new Bundle();
			bundle.putSerializable("mapSignExt", signExtInfo);
            UiHelper.finishOkWithExtras(this, bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        if (!initBundleData())
        {
        	return ;
        }

		setContentView(ResourceIds3.signAttachShowSetLayout);
		
		titleView=(TextView)findViewById(ViewIds.titleText);
		cancelButton=(Button)findViewById(ViewIds.cancelButton);
		saveButton=(Button)findViewById(ViewIds.saveButton);
		listView=(ListView)findViewById(ViewIds.listView);
		
		initTexts();

        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
		// buildItems reads the row kinds from the adapter and calls notifyDataSetChanged, so the
		// adapter must be created before buildItems runs.
		adapter=new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);

        // large images must scale with the map
        if(signExtInfo.bExtMapZoom!=1 && (imgWidth>=256 || imgHeight>=256))
        {
            signExtInfo.bExtMapZoom=1;
        }

		buildItems();
	 }

	 
	@Override	
	protected void onDestroy()
	{
		super.onDestroy();
	 }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		if(parent==listView)
		{				
			TreeNode node=items.get(position);
			if(node!=null)
			{
				// Tapping anywhere on a toggle row acts like flipping its switch, so it passes the
				// inverse of the current state.
				if(node.index==adapter.typeNormalToggle)
				{
					node.slipListener.onSlipChanged(node.switchButton, !node.selected);							
				}

				int t=node.code;
				if(t==typeRotate||t==typeXScale||t==typeYScale)
                {
                    showInputDialog(node);
                }
                else if(t==typeBindLevel
                    || t==typeMinLevel
                    || t==typeMaxLevel
                    || t==typeAlpha
                    || t==typeThumb)
                {
                    SingleCheckActivity.launchFromItem(this, position, node);
                }
			}
		}
	 }

    /**
     * Rebuilds every row from signExtInfo. The thumbnail row always comes first, and the remaining
     * rows appear only while the thumbnail is 0. Rows with code -1 and an empty title act as
     * spacers.
     */
    public void buildItems()
    {
        items.clear();

        NameList skinList=new NameList();
        skinList.addNamedValue(LangUtil.translate("无"), 0);
        // Produces 15 sizes from 16 to 72 in steps of 4, which with the "none" entry at index 0
        // gives 16 choices.
        for(int i=16; i<=72; i+=4)
        {
            skinList.addNamedValue(LangUtil.format("%dx%d", i,i), i);
        }

        TreeNode node=new TreeNode(LangUtil.translate("显示缩略图"), typeThumb);
        node.index=adapter.typeCommon;
        node.bindIntNameData(skinList);
        node.selectIntValue(signExtInfo.bExtMapThumb, -1);
        node.syncValue();
        items.add(node);

        if( signExtInfo.bExtMapThumb==0 )
        {
            node=new TreeNode("", -1);
            items.add(node);

            node = new TreeNode(LangUtil.translate("图片随地图缩放"), typeMapZoom);
            node.index = adapter.typeNormalToggle;
            node.slipListener = this;
            node.selected = signExtInfo.bExtMapZoom != 0;
            items.add(node);

            node = new TreeNode(LangUtil.translate("不响应点击事件"), typeNoHotEvent);
            node.index = adapter.typeNormalToggle;
            node.slipListener = this;
            node.visible = signExtInfo.bExtMapZoom != 0;
            node.selected = signExtInfo.bNoHotMapEvent != 0;
            items.add(node);

            node = new TreeNode("", -1);
            items.add(node);

            ArrayList<String> names = new ArrayList<String>();
            names.add(LangUtil.translate("不限定"));
            // Index 0 is the no-limit entry, so index i in this list matches level i, the same way
            // onActivityResult stores it.
            for (int i = 1; i <= JNIODef.MAX_SIGN_IMG_LEVEL(); ++i)
            {
                names.add(LangUtil.format("%d", i));
            }

            node = new TreeNode(LangUtil.translate("绑定地图级别"), typeBindLevel);
            node.index = adapter.typeCommon;
            node.setNameValues(signExtInfo.nExtMapBindLevel, names, true);
            node.visible = signExtInfo.bExtMapZoom != 0;
            items.add(node);

            node = new TreeNode(LangUtil.translate("最小显示级别"), typeMinLevel);
            node.index = adapter.typeCommon;
            node.setNameValues(signExtInfo.nExtMapMinLevel, names, true);
            items.add(node);

            node = new TreeNode(LangUtil.translate("最大显示级别"), typeMaxLevel);
            node.index = adapter.typeCommon;
            node.setNameValues(signExtInfo.nExtMapMaxLevel, names, true);
            items.add(node);

            names = new ArrayList<String>();
            names.add(LangUtil.translate("不透明"));
            // Indexes 1 to 19 give 5% to 95%, and index 0 is labelled opaque, so stored alpha
            // values run from 0 to 95.
            for (int i = 1; i < 20; ++i)
            {
                names.add(LangUtil.format("%d%%", i * 5));
            }

            node = new TreeNode(LangUtil.translate("透明度"), typeAlpha);
            node.index = adapter.typeCommon;
            node.setNameValues(signExtInfo.nExtMapAlpha / 5, names, true);
            items.add(node);

            node = new TreeNode("", -1);
            items.add(node);

            // syncValue is overridden so the label is always read from signExtInfo;
            // showInputDialog calls it after each edit.
            node = new TreeNode(LangUtil.translate("旋转角度"), typeRotate) {
                @Override
                public void syncValue() {
                    this.value = LangUtil.format("%.2f%s", signExtInfo.fMapRotateAngle, "°");
                }
            };
            node.index = adapter.typeCommon;
            node.syncValue();
            items.add(node);

            node = new TreeNode(LangUtil.translate("横向缩放比例"), typeXScale) {
                @Override
                public void syncValue() {
                    // A scale of zero or below is changed to 100 in signExtInfo itself while the
                    // label is built, so entering 0 saves as 100.
                    if (signExtInfo.fXScale <= 0.0f) {
                        signExtInfo.fXScale = 100.0f;
                    }

                    this.value = LangUtil.format("%.2f%%", signExtInfo.fXScale);
                }
            };
            node.index = adapter.typeCommon;
            node.syncValue();
            items.add(node);

            node = new TreeNode(LangUtil.translate("纵向缩放比例"), typeYScale) {
                @Override
                public void syncValue() {
                    if (signExtInfo.fYScale <= 0.0f) {
                        signExtInfo.fYScale = 100.0f;
                    }

                    this.value = LangUtil.format("%.2f%%", signExtInfo.fYScale);
                }
            };
            node.index = adapter.typeCommon;
            node.syncValue();
            items.add(node);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Prefills the dialog with the current value to two decimals; a node that is not a rotation or
     * scale row opens nothing.
     */
    void showInputDialog(TreeNode node)
    {
        String sTitle=node.title;
        int t=node.code;
        String sVal=null;

        if(t==typeRotate)
        {
            sVal=LangUtil.format("%.2f", signExtInfo.fMapRotateAngle);
        }
        else if(t==typeXScale)
        {
            sVal=LangUtil.format("%.2f", signExtInfo.fXScale);
        }
        else if(t==typeYScale)
        {
            sVal=LangUtil.format("%.2f", signExtInfo.fYScale);
        }
        else { return; }
        final String fsVal=sVal;
        InputDialogHelper.showSimpleInputDialog(this, str->{
            // Empty input leaves the stored value unchanged.
            if(str.isEmpty()) return;

            // The text is parsed by the native batof on its UTF-8 bytes, and the double result is
            // narrowed to float.
            float fVal = (float) JNIOCommon.batof(DataUtils.utf8Bytes(str));
            if(t==typeRotate)
            {
                signExtInfo.fMapRotateAngle=fVal;
            }
            else if(t==typeXScale)
            {
                signExtInfo.fXScale=fVal;
            }
            else
            {
                signExtInfo.fYScale=fVal;
            }

            node.syncValue();
            adapter.notifyDataSetChanged();
        }, sTitle, LangUtil.format("%s:", LangUtil.translate("请输入")), fsVal,
                null, null, 2);
    }
}
