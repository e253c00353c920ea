/*
 * Edits one attachment icon overlay passed in the launching intent and hands the result back to
 * SignAttaIconMgrActivity. loadArguments splits the overlay's colour word into an RGB colour and
 * an opacity percent and builds the icon-type picker node. buildItems then lays out a settings
 * list whose rows are told apart by their code fields. Row clicks open text input, an icon dialog,
 * a colour picker or a size chooser, each writing into editOverlay or the color and opacity fields
 * and then refreshing the adapter. OK builds a fresh overlay from these values and passes it to
 * the manager's addOverlay, closing only if that succeeds.
 */
package com.aldador.aldadorMap;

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
import com.aldador.aldadorLib.IntCallback;

import java.util.ArrayList;

public class SignAttaIconSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener
{
	boolean isNew;
	int index;
	VcSignAttaOverlay editOverlay;
	TreeNode iconTypeItem;
	int color, opacity;
	
	TextView titleView;
	Button cancelButton;
	Button okButton;
	ListView itemListView;

	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;

	void setButtonTexts()
	{
		UiHelper.setTextIfChanged(titleView,LangUtil.translate("附件图标设置"));
		UiHelper.setTextIfChanged(okButton,LangUtil.translate("确定"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Fails, so onCreate finishes, when the extras or the overlay are missing or any icon image
	 * cannot be decoded. dwClr holds RGB in its low 24 bits and alpha in its top byte: 0x80FF0000
	 * gives color 0xFF0000 and alpha 0x80, which VALUE_BYTE_TO_PERCENT turns into the opacity
	 * value.
	 */
	boolean loadArguments(){
		Bundle extras = getIntent().getExtras();
		if(extras==null)
		{
			DebugLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		editOverlay=DataUtils.castObject(extras.getSerializable("oLayer"),VcSignAttaOverlay.class);
		if(editOverlay==null)
		{
			DebugLog.logDetail(this, "InitBundleData sao == 0");
			return false;
		}
		this.isNew=extras.getBoolean("bNew");
		this.index=extras.getInt("nIndex");
		this.color=editOverlay.dwClr & 0xFFFFFF;
		long alpha=editOverlay.dwClr >> 24 & 0xFF;
		this.opacity=JNIODef.VALUE_BYTE_TO_PERCENT((int)alpha, 0);

		iconTypeItem =buildIconTypes(editOverlay.iType);
		if(iconTypeItem==null)
		{
			DebugLog.logDetail(this, "InitBundleData mObjItemIconType == 0");
			return false;
		}
		return true;
	}

	/**
	 * Builds one bitmap per icon type, so an overlay's iType indexes this list. Entries 0 and 1
	 * are rendered text labels sized from 16 dp, and the rest come from GetSignAttaOverlayImg(i).
	 * A single undecodable image makes the whole node null.
	 */
	public TreeNode buildIconTypes(int value)
	{
		int size=AppUtil.dpToPx(this, 16.0f);
		ArrayList bmps=new ArrayList();
		for(int i=0,imax= JNIODef.SIGN_ATTA_OVERLAY_PNG_MAX()+2;i<imax;i++)
		{
			byte[] bS=null;
			if(i==0 || i==1){
				String text="";
				if(i==0){
					text=LangUtil.translate("无");
				}else if(i==1){
					text=LangUtil.translate("圆点");
				}
				bS = JNIOCommon.MakeTextAlphaImage(text,
						0,
						size);
			}else{
				bS=JNIOCommon.GetSignAttaOverlayImg(i);
			}
			Bitmap bmp= DataUtils.decodeBitmap(bS, null);
			if(bmp==null) return null;
			bmps.add(bmp);
		}
		TreeNode item=new TreeNode(LangUtil.translate("图标类型"));
		item.valueIndex=value;
		item.objectValues=bmps;
		return item;
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(!loadArguments()) {
			finish();
			return;
		}
		setContentView(LayoutIds.signAttaIconSet);
		
		titleView=(TextView)findViewById(ViewIds.titleText);
		cancelButton=(Button)findViewById(ViewIds.titleLeftButton);
		okButton=(Button)findViewById(ViewIds.titleRightButton);
		itemListView = (ListView)findViewById(ViewIds.listView);

		setButtonTexts();
		UiHelper.setVisibilityIfChanged(okButton,View.VISIBLE);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		itemListView.setOnItemClickListener(this);

		adapter = new ItemListAdapter4(this, items);

		itemListView.setAdapter(adapter);
		
		buildItems();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v==cancelButton)
		{
			finish();
		}else if(v==okButton)
		{
			// The result is applied through the manager's addOverlay, so OK fails here when the
			// manager is gone.
			if(SignAttaIconMgrActivity.instance == null)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			VcSignAttaOverlay sao = new VcSignAttaOverlay();
			sao.dwClr=color & 0xFFFFFF;
			// Repacks opacity as the alpha byte above the 24-bit colour, the reverse of
			// loadArguments.
			sao.dwClr |= JNIODef.VALUE_PERCENT_TO_BYTE(opacity, 0) << 24;
			sao.strExt=editOverlay.strExt;
			if (sao.strExt == null) {
				oFun.showMessage(this, LangUtil.translate("扩展名不能为空"));
				return;
			}
			sao.iSize=editOverlay.iSize;
			sao.iType=iconTypeItem.valueIndex;
			// An edit keeps the row's check state, which the manager reads from bRet.
			if(!isNew) sao.bRet = editOverlay.bRet;
			// addOverlay shows its own message on failure, so the editor stays open; on success
			// bNew and nIndex go back so the manager can scroll to the row.
			if(SignAttaIconMgrActivity.instance.addOverlay(this,sao,isNew, index))
			{
				Bundle extras = new Bundle();
				extras.putBoolean("bNew", isNew);
				extras.putInt("nIndex", index);
				UiHelper.finishOkWithExtras(this, extras);
			}
		}
		
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		BaseBundle b = UiHelper.getResultExtras(resultCode,data);
		if(b == null) return;
		// iData is the row position given to SingleCheckActivity and nSelect the chosen entry; the
		// row's code must match the request code before the result is used.
		int nSelect = b.getInt("nSelect");
		int iData = b.getInt("iData");
		TreeNode item = (TreeNode)items.get(iData);
		if(item == null || requestCode != item.code) return;

		switch(requestCode)
		{
		case sizeItemId:
			{
			item.valueIndex=nSelect;
			item.syncValue();
			// The chosen entry's int value becomes the icon size: 0 for default, or 8 to 16
			// pixels.
			editOverlay.iSize=item.getCurrentIntValue();
			adapter.notifyDataSetChanged();
		}
		break;
		}
	}

	/**
	 * Row codes; onItemClick and onActivityResult dispatch on them, and the hint row uses -1, so
	 * clicks on it do nothing.
	 */
	final int nameItemId=11;
	final int iconTypeItemId=12;
	final int colorItemId=13;
	final int opacityItemId=14;
	final int sizeItemId=15;
	
	public void buildItems()
	{
		items.clear();
		TreeNode item;
		item=new TreeNode(LangUtil.translate("扩展名"),nameItemId){
			@Override
			public void syncValue()
			{
				value= DataUtils.bytesToString(editOverlay.strExt);
			}
		};
		item.style=32768;
		item.syncValue();
		items.add(item);
		
		item=new TreeNode(LangUtil.translate("+代表备注，*代表所有附件"),-1);
		items.add(item);
		
		item=new TreeNode(LangUtil.translate("图标类型"),iconTypeItemId);
		item.style=262144;
		Bitmap bmp =DataUtils.castObject(iconTypeItem.getCurrentObject(),Bitmap.class);
		// A bitmap exactly 16 pixels wide is enlarged for the row thumbnail, 3x at density 1 or
		// below and 4x above; the icon-type callback repeats this.
		if(bmp.getWidth()==16){
			bmp= MapFunctions.scaleBitmap(bmp,AppSettings.density<=1?3.0f:4.0f);
		}
		item.thumbnail=bmp;
		items.add(item);
		item=new TreeNode(LangUtil.translate("颜色"),colorItemId);
		item.style=16;
		item.kind=DataUtils.withAlpha(color,true);
		// holder is this activity, the ItemActionListener whose onItemAction opens the colour
		// picker for the row.
		item.holder=this;
		items.add(item);

		item=new TreeNode(LangUtil.translate("不透明度"),opacityItemId){
			@Override
			public void syncValue()
			{
				value=LangUtil.format("%d %%", opacity);
			}
		};
		item.style=32768;
		item.syncValue();
		items.add(item);

		ArrayList<String> names=new ArrayList<String>();
		ArrayList<Integer> values=new ArrayList<Integer>();

		// Size choices are Default (0) followed by 8 through 16 pixels, ten entries whose
		// intValues match editOverlay.iSize.
		names.add(LangUtil.translate("默认"));values.add(0);
		for(int i=8;i<=16;i++){
			names.add(LangUtil.format("%d %s",i,LangUtil.translate("像素")));
			values.add(i);
		}
		item = new TreeNode(LangUtil.translate("大小"),sizeItemId);
		item.style=32768;
		item.names=names;
		item.intValues=values;
		item.selectIntValue(editOverlay.iSize, 0);
		item.syncValue();
		items.add(item);

		adapter.notifyDataSetChanged();

	}

	void pickColor(int requestCode)
	{
		if(requestCode==colorItemId) {
			oFun.showColorPicker(this,color, o -> {
				TreeNode item = TreeNode.findByCode(items, requestCode);
				if (item == null) return;
				// Only the RGB part changes here; opacity stays in its own field until OK combines
				// the two.
				color=(Integer) o;
				item.kind=DataUtils.withAlpha(color,true);
				adapter.notifyDataSetChanged();
			});
		}

	}
	@Override
	public void onItemAction(ArrayAdapter adapter,int index,View v,TreeNode item,Object obj)
	{
		pickColor(item.code);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if(parent == itemListView)
		{
			TreeNode item = (TreeNode)items.get(position);
			if(item == null) return;
			int id1=item.code;
			LangUtil.discard(id1);
			if(id1==nameItemId || id1==opacityItemId) {
				editItemText(item);
			}else if(id1==iconTypeItemId)
			{
				IntCallback callback = selected -> {
					iconTypeItem.valueIndex=selected;
					Bitmap bmp =DataUtils.castObject(iconTypeItem.getCurrentObject(),Bitmap.class);
					if(bmp.getWidth()==16){
						bmp= MapFunctions.scaleBitmap(bmp,AppSettings.density<=1?3.0f:4.0f);
					}
					item.thumbnail=bmp;
					adapter.notifyDataSetChanged();
				};
				IconDialogAdapter.showItemDialog(SignAttaIconSetActivity.this, iconTypeItem,callback);
			}
			else if(id1==colorItemId){
				pickColor(id1);
			}
			else if(id1==sizeItemId){
				SingleCheckActivity.launchFromItem(SignAttaIconSetActivity.this, position, item);
			}
		}
	}

	void editItemText(final TreeNode item){
		final int id=item.code;
		int inputType=0;
		String oldString=item.value;
		if(id==nameItemId)
		{
			oldString=DataUtils.bytesToString(editOverlay.strExt);
		}else if(id==opacityItemId){
			oldString=LangUtil.format("%d", opacity);
			inputType=1;
		}
		// Empty input is ignored, so a field cannot be cleared this way.
		StringCallback inputCallback = str -> {
			if(str.isEmpty()) {
				return;
			}
			byte[] newtext= DataUtils.utf8Bytes(str);
			if(id==nameItemId)
			{
				// Spaces and dots are stripped. Results over 10 bytes are cut to at most 10
				// bytes, ending on a whole character; exactly 10 bytes is kept.
				byte[] names= DataUtils.utf8Bytes(str.replace(" ","").replace(".",""));
				if (names.length > 10) {
					// Steps back over UTF-8 continuation bytes (10xxxxxx). With four 3-byte
					// characters (12 bytes), names[10] is a continuation byte, so n becomes 9 and
					// three whole characters are kept.
					int n=10;
					while(n>0 && (names[n] & 0xC0)==0x80) n--;
					byte[] names2=new byte[n];
					System.arraycopy(names,0,names2,0,n);
					names=names2;
				}
				editOverlay.strExt=names;
			}else if(id==opacityItemId){
				// The parsed number is clamped to 0 through 100, so 150 becomes 100.
				int val= JNIOCommon.batoi(newtext);
				if(val<0) val=0;
				if(val>100) val=100;
				opacity=val;
			}
			item.syncValue();
			adapter.notifyDataSetChanged();
		};
		DialogUtils.showSimpleInputDialog(this,inputCallback,item.title
				,LangUtil.format("%s:",LangUtil.translate("请输入")),oldString,null,null,inputType);
	}

}
