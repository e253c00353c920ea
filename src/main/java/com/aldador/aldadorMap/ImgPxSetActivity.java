/*
 * Lets the user pick an image resolution. Choosing one row stores it as the next photo's
 * resolution and closes the screen, while the item action saves it to the database config.
 * refreshList rebuilds the shared items list from the stored setting and must run after onCreate
 * has created the adapter, because it calls notifyDataSetChanged on it. Each pixel row carries its
 * choice in sortOrder, and the holder field routes the row's action back to onItemAction.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

//图片分辨率设置
public class ImgPxSetActivity extends ImmersiveBaseActivity
implements View.OnClickListener,//点击事件
		AdapterView.OnItemClickListener, ItemActionListener
{
	TextView titleText;
	Button backButton;
	Button okButton;
	ListView listView;
	
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;

	/**
	 * Rows that can be selected use this type; the closing hint row uses -1 instead.
	 */
	final int itemType = 1;

	@Override
	public void onItemAction(ArrayAdapter va, int position, View v, TreeNode n, Object obj) {
		JNIOMapSrv.DbCfgSetAttaImgPixel(n.sortOrder);
		refreshList();
	}
	
    //设置语言
	void setLanguage()
	{
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("图片分辨率设置"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
	}
	
	/**
	 * Builds twelve rows. First comes original resolution (sortOrder 0), then ten pixel rows, then
	 * a hint row. The row whose sortOrder equals the stored value gets the default suffix added to
	 * its title.
	 */
	public void refreshList() {
		String str;
		items.clear();
		int iRes = JNIOMapSrv.DbCfgGetAttaImgPixel();
		str = LangUtil.translate("原始分辨率");
		TreeNode node = new TreeNode(str, itemType);
		node.index = 32;
		node.tip = LangUtil.translate("默认");
		node.holder = this;
		node.sortOrder = 0;
		if (iRes == 0) {
			node.title += LangUtil.format("[%s]", LangUtil.translate("默认"));
		}
		items.add(node);
		// 1200万、1000万, 然后800万到100万
        for (int i = 12; i >= 1; i = (i > 8 ? i - 2 : i - 1)) {
        	str = LangUtil.fillPlaceholders(LangUtil.translate("%1万像素"), i * 100);
			TreeNode pixelNode = new TreeNode(str, itemType);
			pixelNode.index = 32;
			pixelNode.tip = LangUtil.translate("默认");
			pixelNode.holder = this;
			pixelNode.sortOrder = i;
			if (iRes == i) {
				pixelNode.title += LangUtil.format("[%s]", LangUtil.translate("默认"));
			}
			items.add(pixelNode);
		}
		str = LangUtil.translate("更低的分辨率可节省内存, 软件将会根据您的设置对图片进行相应的缩放");
		TreeNode tipNode = new TreeNode(str, -1);
		items.add(tipNode);
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Finishes without a result only when the back button is the source; other clicks have no
	 * effect here.
	 */
	public void onClick(View v) {

		if (v == backButton) {
			finish();
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.imgPxSetLayout);
		
		titleText = (TextView) findViewById(ViewIds.titleText);
		backButton = (Button) findViewById(ViewIds.backButton);
		okButton = (Button) findViewById(ViewIds.okButton);
		listView = (ListView) findViewById(ViewIds.listView);
		
		setLanguage();
		
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);
        // The list is filled only after the adapter is attached, because refreshList notifies that
        // adapter.
        refreshList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onItemClick(AdapterView par, View v, int position, long id) {
		
		if (par == listView) {
			TreeNode item = (TreeNode) items.get(position);
			if (item != null) {
				// A click returns the row's sortOrder through attaImgPixel, the next photo's
				// one-shot resolution, and closes with RESULT_OK.
				aldadorMapActivity.attaImgPixel = item.sortOrder;
				Bundle b = new Bundle();
    			UiHelper.finishActivityWithResult(ImgPxSetActivity.this, RESULT_OK, b, false);
    			return;
			}
		}
		
	}
	
}
