/*
 * Lets the user check, add, edit, delete and reorder map-sign attachment icons before writing the
 * list back. onCreate copies the overlays from JNIOMapSrv.GetMapSignAdvAttr into the in-memory
 * overlays list, and every action edits that list in place. Rows are checked by toggling each
 * overlay's bRet, and delete, move and edit act on the checked rows. Add and edit start
 * SignAttaIconSetActivity, which calls back into addOverlay through the static instance field, so
 * this activity must still be alive when that editor confirms. Nothing is written to the map
 * service until Save passes the whole list to SetMapSignAdvAttrLayer; Cancel simply finishes.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import java.util.Arrays;

public class SignAttaIconMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Set at the end of onCreate and cleared in onDestroy; SignAttaIconSetActivity reaches
	 * addOverlay through it and shows an error when it is null.
	 */
	public static SignAttaIconMgrActivity instance;
	/**
	 * Holds VcSignAttaOverlay objects in display order; the adapter reads this same list, so each
	 * change must be followed by refreshList.
	 */
	ArrayList overlays = new ArrayList();
	
	TextView titleView;
	Button cancelButton;
	Button saveButton;
	ListView iconListView;
	
	LinearLayout upperPanel;
	LinearLayout addPanel;
	LinearLayout editPanel;
	LinearLayout deletePanel;
	LinearLayout movePanel;
	Button addButton;
	Button editButton;
	Button deleteButton;
	Button moveUpButton;
	Button moveDownButton;

	/**
	 * Request code for SignAttaIconSetActivity; onActivityResult scrolls the list only for results
	 * carrying it.
	 */
	final int requestCode = 1001;
	
	SignAttaOverlayAdapter adapter = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void setButtonTexts()
	{
		UiHelper.setTextIfChanged(titleView,LangUtil.translate("附件图标设置"));
		UiHelper.setTextIfChanged(saveButton,LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(addButton,LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(editButton,LangUtil.translate("修改"));
		UiHelper.setTextIfChanged(deleteButton,LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(moveUpButton,LangUtil.translate("上移"));
		UiHelper.setTextIfChanged(moveDownButton,LangUtil.translate("下移"));
	}

	/**
	 * Inserts or replaces an overlay and returns whether it did; on failure a message has already
	 * been shown. The do/while(false) block is a breakable sequence that leaves nRet at 0 for
	 * success, -3 when the list is full, -4 for a bad edit index, or -5 for a duplicate extension.
	 */
	public boolean addOverlay(Context context,VcSignAttaOverlay overlay,boolean bNew,int nIndex)
	{
		if(context == null) context = SignAttaIconMgrActivity.this;
		if(overlay == null)
		{
			oFun.showMessage(context, LangUtil.translate("未知错误"));
			return false;
		}
		boolean ret=true;

		int nCount = overlays.size();
		int nRemoveTmpIndex = -1;
		int nRet = -1;
		
		do
		{
			if(bNew)
			{//增加
				if(nCount >= JNIODef.MAX_SIGN_ADV_ATTR_ATTA())
				{
					nRet = -3;break;
				}
			}
			else
			{//修改
				if(nIndex < 0 || nIndex > nCount)
				{
					nRet = -4;break;
				}
				// The row being replaced is skipped by the duplicate check, so saving an edit with
				// an unchanged extension is not reported as a clash.
				nRemoveTmpIndex = nIndex;
			}
			
			// An out-of-range insert index means append: with 3 overlays and nIndex -1, the new
			// overlay goes to index 3.
			if(nIndex < 0 || nIndex > nCount) 
			{
				nIndex = nCount;
			}

			nRet = 0;
			for(int i=0;i<nCount;++i)
			{
				if(i == nRemoveTmpIndex) continue;
				VcSignAttaOverlay d = (VcSignAttaOverlay)overlays.get(i);
				if(Arrays.equals(d.strExt,overlay.strExt))
				{
					nRet = -5; break;
				}
			}
			if(nRet < 0) break;
		}while(false);
		
		switch(nRet)
		{
		case 0:
			if(bNew)
				overlays.add(nIndex,overlay);
			else
				overlays.set(nIndex,overlay);
			refreshList();
			break;
		case -3:
		case -4: oFun.showMessage(context, LangUtil.translate("未知错误")); ret=false; break;
		case -5:
			{
				String strFmt = LangUtil.translate("扩展名[%1]已存在");
				oFun.showMessage(context, LangUtil.fillPlaceholders(strFmt, DataUtils.bytesToString(overlay.strExt)));
				ret=false;
			}
			break;
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		BaseBundle bundle = UiHelper.getResultExtras(resultCode,data);
		if(bundle == null) return;
		
		if(requestCode == this.requestCode)
		{
			boolean bNew = bundle.getBoolean("bNew");
			int nIndex = bundle.getInt("nIndex");
			// -1 together with bNew marks an append, so the list is scrolled to its end.
			if(nIndex == -1 && bNew) nIndex = overlays.size();
			iconListView.setSelection(nIndex);
		}
	}
	@Override
	public void onClick(View v) {
		if(v==cancelButton)
		{
			finish();
		}else if(v==saveButton)
		{
			// The list goes out in its current display order in one call, and the activity then
			// closes with a cancelled result.
			boolean bFilterEmptyExt=true;
			JNIOMapSrv.SetMapSignAdvAttrLayer(
					(VcSignAttaOverlay[]) overlays.toArray(new VcSignAttaOverlay[0])
					,bFilterEmptyExt);
			UiHelper.finishCancelled(this);
		}else if(v==addButton)
		{
			startEditIcon(true);
		}else if(v==editButton)
		{
			startEditIcon(false);
		}else if(v==deleteButton)
		{
			int nSel = 0;
			int cnt = overlays.size();
			for(int i=cnt-1;i>=0;--i)
			{
				VcSignAttaOverlay d = (VcSignAttaOverlay) overlays.get(i);
				if(d.bRet != 0) nSel++;
			}
			if(nSel<=0)
			{
				oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
				return;
			}

			// The removal loop runs from the end backward, so removing a row does not shift the
			// indices still to be visited.
			final int count = cnt;
			DialogInterface.OnClickListener okClick = (dialog, which) -> {
				for (int i = count - 1; i >= 0; --i) {
					VcSignAttaOverlay d = (VcSignAttaOverlay) overlays.get(i);
					if (d.bRet != 0) overlays.remove(i);
				}
				refreshList();
			};
			oFun.showConfirmDialog(SignAttaIconMgrActivity.this,
					null,LangUtil.translate("您确定要删除所有选择的条目吗？"),okClick);
		}else if(v==moveUpButton)
		{
			moveSelected(true);
		}else if(v==moveDownButton)
		{
			moveSelected(false);
		}
		
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without these settings there is nothing to edit, so the activity closes before any view
		// is set up.
		VcMapSignAdvAttr sa = JNIOMapSrv.GetMapSignAdvAttr();
		if(sa==null)
		{
			finish();
			return;
		}
		setContentView(LayoutIds.signAttaIconMgr);
		
		titleView=(TextView)findViewById(ViewIds.titleText);
		cancelButton=(Button)findViewById(ViewIds.titleLeftButton);
		saveButton=(Button)findViewById(ViewIds.titleRightButton);
		iconListView = (ListView)findViewById(ViewIds.listView);
		
		upperPanel=(LinearLayout)findViewById(ViewIds.upperPanel);
		addPanel=(LinearLayout)findViewById(ViewIds.addPanel);
		editPanel=(LinearLayout)findViewById(ViewIds.editPanel);
		deletePanel=(LinearLayout)findViewById(ViewIds.deletePanel);
		movePanel=(LinearLayout)findViewById(ViewIds.movePanel);
		addButton=(Button)findViewById(ViewIds.addButton);
		editButton=(Button)findViewById(ViewIds.editButton);
		deleteButton=(Button)findViewById(ViewIds.deleteButton);
		moveUpButton=(Button)findViewById(ViewIds.moveUpButton);
		moveDownButton=(Button)findViewById(ViewIds.moveDownButton);

		setButtonTexts();
		UiHelper.setVisibilityIfChanged(saveButton,View.VISIBLE);
		
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		iconListView.setOnItemClickListener(this);
		
		addButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		moveUpButton.setOnClickListener(this);
		moveDownButton.setOnClickListener(this);

		//初始化列表
		adapter = new SignAttaOverlayAdapter(this, overlays);
		iconListView.setAdapter(adapter);
		// sa.nCntLayer tells the converter how many layers to read; the copy then takes as many
		// objects as the converted array holds.
		VcSignAttaOverlay[] array = JNIOConvObj.GetSignAttaOverlayObjArr(sa.saLayer,sa.nCntLayer);
		int nCount = DataUtils.arrayLength(array);
		overlays.addAll(Arrays.asList(array).subList(0, nCount));	
		refreshList();
		instance=this;
	}
	@Override
	protected void onDestroy()
	{
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if(parent == iconListView)
		{
			VcSignAttaOverlay overlay = (VcSignAttaOverlay) (overlays.get(position));
			if(overlay == null) return;
			// bRet serves as the row's check mark, toggled between 0 and 1, and delete, move and
			// edit read it.
			overlay.bRet = (byte)(overlay.bRet == 0 ? 1 : 0);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Editing requires exactly one checked row. The editor receives a freshly initialised overlay,
	 * or the last checked row when any is checked, even when adding. The index sent is where the
	 * result lands: after the last checked row for an add (checked row 2 gives 3), -1 when nothing
	 * is checked (append), or the checked row itself for an edit.
	 */
	void startEditIcon(boolean bNew)
	{
		if(bNew)
		{
			int cnt = overlays.size();
			int max = JNIODef.MAX_SIGN_ADV_ATTR_ATTA();
			if(cnt >= max)
			{
				String strFmt = LangUtil.translateWithLong("最多只能添加%1个附件图标", max);
				oFun.showMessage(this, LangUtil.fillPlaceholders(strFmt, max));
				return;
			}
		}
		int[] refIndex = new int[] { -1 };
		int nSel = countChecked(refIndex);
		if(!bNew && nSel != 1)
		{
			oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
			return;
		}
		VcSignAttaOverlay sao = new VcSignAttaOverlay();
		JNIOCommon.InitSignAttaOverlay(sao);
		if(refIndex[0] >= 0)
			sao = (VcSignAttaOverlay) overlays.get(refIndex[0]);
		int nTmpIndex = bNew && refIndex[0] >= 0 ? refIndex[0] + 1 : refIndex[0];

		Bundle extras = new Bundle();
		extras.putBoolean("bNew", bNew);
		extras.putInt("nIndex", nTmpIndex);
		extras.putSerializable("oLayer", sao);
		UiHelper.startActivityForResultWithExtras(this, SignAttaIconSetActivity.class, requestCode, extras);
	}

	/**
	 * Shifts each checked row one place up or down in a single pass walking from the chosen end.
	 * Checked rows already packed against that end stay put until the first unchecked row is seen.
	 * Moving up [A, B*, C*]: A sets the flag, B moves to 0 giving [B, A, C], then C moves to 1
	 * giving [B, C, A].
	 */
	void moveSelected(boolean moveUp)
	{
		if(countChecked(null) <= 0)
		{
			oFun.showMessage(this,LangUtil.translate("请至少选择1个条目"));
			return;
		}
		
		boolean bFindFirst=false;
		int nCount=overlays.size();
		
		int tmpIndex1,tmpIndex2;
		if(!moveUp)//(i--)
		{
			tmpIndex1=nCount-1;
			tmpIndex2=-1;
		}
		else
		{//(i++)
			tmpIndex1=0;
			tmpIndex2=nCount;
		}
		for(int i=tmpIndex1;i!=tmpIndex2;)
		{
			VcSignAttaOverlay d = (VcSignAttaOverlay) overlays.get(i);
			if(d.bRet!=0)
			{
				if(bFindFirst)
				{
					VcSignAttaOverlay movedOverlay = (VcSignAttaOverlay) overlays.remove(i);
					// moveUp inserts at i-1, otherwise at i+1; the row swapped into i was already
					// visited, so the walk continues with the next unvisited row.
					overlays.add(i-(moveUp?1:-1), movedOverlay);
				}
			}
			else
			{
				bFindFirst=true;
			}
			if(!moveUp) i--; else i++;
		}
		refreshList();
	}

	/**
	 * Returns the number of checked rows and, if an array is given, stores the last checked index
	 * in its first slot, or -1 when none is checked.
	 */
	int countChecked(int[] modifiedValue)
	{
		int nSel = 0;
		int lastSelIndex = -1;
		int cnt = overlays.size();
		for (int i = 0; i < cnt; i++) {
			VcSignAttaOverlay d = (VcSignAttaOverlay) overlays.get(i);
			if (d.bRet != 0) {
				nSel++;
				lastSelIndex = i;
			}
		}
		if (modifiedValue != null && modifiedValue.length > 0)
			modifiedValue[0] = lastSelIndex;
		return nSel;
	}

	public void refreshList() 
	{
		adapter.notifyDataSetChanged();
	}

}
