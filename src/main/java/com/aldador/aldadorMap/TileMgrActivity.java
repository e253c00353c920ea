/*
 * Shows storage details for one map tile, given by x/y index, level and map type in the intent
 * extras, and lets the user download, manage or delete its files. refreshList builds the rows in
 * this order: a summary row (code -1), level rows (levelItemType), a header for related files,
 * then one row per file (fileItemType). Tapping a file row toggles its selection. Delete gathers
 * the selected file rows, asks for confirmation, passes their paths to the native delete call and
 * rebuilds the list. Download and Manage create a temporary shape for the tile and open the
 * matching activity with its id.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class TileMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	
	int xIndex=0;
	int yIndex=0;
	int level=0;
	int mapType=0;	
	
	/**
	 * Returns false when the intent has no extras. The map type read from the extras is replaced
	 * by the native real-type mapping before any other call uses it.
	 */
	boolean readIntentData()
	{
		Intent it=getIntent();
		Bundle bd = it.getExtras();
		if (bd == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		xIndex = bd.getInt("xindex");
		yIndex = bd.getInt("yindex");
		level = bd.getInt("iLevel");
		mapType = bd.getInt("iMapType");
		mapType = JNIOMapSrv.GetMapRealType(mapType, -1);
		return true;
	}

	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layout4;
	LinearLayout layout5;
	TextView titleView;
	Button btnBack;
	Button btnRefresh;
	Button btnDownload;
	Button btnManage;
	Button btnDelete;
	Button btnExtra1;
	Button btnExtra2;
	
	ListView listView;
	ArrayList items=new ArrayList();
	OptionListAdapter adapter=null;	
	
	void setButtonTexts()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("图块管理"));
		UiHelper.setTextIfChanged(btnRefresh, LangUtil.translate("刷新"));
		UiHelper.setTextIfChanged(btnDownload, LangUtil.translate("下载"));
		UiHelper.setTextIfChanged(btnManage, LangUtil.translate("管理"));
		UiHelper.setTextIfChanged(btnDelete, LangUtil.translate("删除文件"));
		
	}
	
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnRefresh) {
			refreshList();
		} else if (v == btnDownload || v == btnManage) {
			// A zero id means the temporary tile shape could not be made, so only a non-zero id is
			// passed on as idObjInit.
			int idTmp = JNIOMapSrv.MakeTileTmpMapShape(xIndex, yIndex, level, mapType);
			if(idTmp==0)oFun.showMessage(this, LangUtil.translate("未知错误"));
			else
			{
				Bundle bd=new Bundle();
				bd.putInt("idObjInit", idTmp);
				if(v==btnDownload)
				{
					Class<?> classToStart=DownloadMapActivity.class;
					UiHelper.startActivityForDefaultResult( this, classToStart, bd);
				}
				else if(v==btnManage)
				{
					Class<?> classToStart=MapManagerActivity.class;
					UiHelper.startActivityForDefaultResult( this, classToStart, bd);
				}
			}
			return;
		} else if (v == btnDelete) {
			ArrayList list = new ArrayList();
			boolean bNeedWarn = false;
			// Only selected file rows count; a pinned row, whose file is shared with other tiles,
			// adds a warning line to the confirmation text.
			for (Object obj : items) {
				final TreeNode item = (TreeNode) (obj);
				if (item.code == fileItemType && item.selected) {
					if (item.pinned)bNeedWarn = true;
					list.add(item);
				}
			}
			if (list.isEmpty()) {
				oFun.showMessage(this,
						LangUtil.translate("请至少选择一个文件"));
				return;
			}
			String strTmp = LangUtil.translate("确定要删除选中的文件吗？");
			String strWarn = null;
			if (bNeedWarn) {
				strWarn = LangUtil.format("%s: %s", LangUtil.translate("注意"),
						LangUtil.translate("您所选择的文件中含有被其他图块所共用的文件"));
				strTmp += "\n" + strWarn;
			}
			final TileMgrActivity pThis = this;

			// Deletion runs only from the confirm callback. The paths come from each row's
			// description, which refreshList sets to the full file path rather than the relative
			// path shown.
			oFun.showConfirm(this, null, strTmp, (dialog, which) -> {
                int nCnt = list.size();
                String[] file_lst = new String[nCnt];
                for (int i = 0; i < nCnt; i++) {
                    TreeNode item_t = (TreeNode) (list.get(i));
                    file_lst[i] = item_t.description;
                }
                JNIOMapSrv.DelMapTileFile(pThis.mapType, file_lst, false);
                refreshList();
            });
			return;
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
		// Without extras the activity closes before any view is bound.
		if(!readIntentData())
		{
			finish();
			return;
		}
		setContentView(LayoutIds.list_title_bottom);
		titleView = (TextView) findViewById(ViewIds.textView_title);
		btnBack=(Button)findViewById(ViewIds.btn_titleLeft);
		btnRefresh=(Button)findViewById(ViewIds.btn_titleRight);
		listView=(ListView)findViewById(ViewIds.listView_l);
		
		layout1=(LinearLayout)findViewById(ViewIds.linearLayout_bottom1);
		layout2=(LinearLayout)findViewById(ViewIds.linearLayout_bottom2);
		layout3=(LinearLayout)findViewById(ViewIds.linearLayout_bottom3);
		layout4=(LinearLayout)findViewById(ViewIds.linearLayout_bottom4);
		layout5=(LinearLayout)findViewById(ViewIds.linearLayout_bottom5);
		btnDownload=(Button)findViewById(ViewIds.btn_bottom1);
		btnManage=(Button)findViewById(ViewIds.btn_bottom2);
		btnDelete=(Button)findViewById(ViewIds.btn_bottom3);
		btnExtra1=(Button)findViewById(ViewIds.btn_bottom4);
		btnExtra2=(Button)findViewById(ViewIds.btn_bottom5);
		
		setButtonTexts();
		UiHelper.setVisibilityIfChanged(btnRefresh, View.VISIBLE);
		
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		// Only the first three bottom buttons stay visible; the fourth and fifth layouts are
		// hidden, although their buttons still get listeners.
		UiHelper.setVisibilityIfChanged(layout4, View.GONE);
		UiHelper.setVisibilityIfChanged(layout5, View.GONE);
		
		btnDownload.setOnClickListener(this);
		btnManage.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnExtra1.setOnClickListener(this);
		btnExtra2.setOnClickListener(this);
		
		adapter=new OptionListAdapter(this, items);
		listView.setAdapter(adapter);
		refreshList();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only file rows toggle selection; the summary, header and level rows ignore taps.
		if (parent == listView) {
			final TreeNode item = (TreeNode) (items.get(position));
			if (item == null)
				return;
			int o = item.code;
			LangUtil.discard(o);
			if (o == fileItemType) {
				item.selected = !item.selected;
				adapter.notifyDataSetChanged();
			}
		}
	}
	public void refreshList()
	{
		items.clear();	
		
		final int MAX_LEVEL=JNIODef.MAX_LEVEL;
		VcMapDbSumary mpDbSumary = JNIOMapSrv.GetMapSumary(xIndex, yIndex, level, mapType);
		String strSumary = LangUtil.format("%s: %02d-%04d-%04d\n%s=%d\n%s=%s",
				LangUtil.translate("图块ID"), level, xIndex, yIndex, 
				LangUtil.translate("图块总数"),mpDbSumary.iTotalLevelRec[0], 
				LangUtil.translate("图块占用空间"),JNIOCommon.hfmtbytes(mpDbSumary.iTotalLevelLen[0]));
		ArrayList lvList = new ArrayList();
		ArrayList lvList2 = new ArrayList();
		long idx = 1;
		long ulTotal = 0;
		// idx is the tile count of level i and ulTotal is the running sum from the starting level.
		// Levels below 8 produce no row of their own and only add to ulTotal. From level 8 on,
		// each level adds one row.
		for(int i=level;i<=MAX_LEVEL;i++)
		{			
			ulTotal += idx;
			if (i < 8)
				idx = idx << 2;
			else
			{
				int iLevel = i;
				long nTile = idx;
				String strLevel = LangUtil.format("%d", iLevel);
				// levels up to 8 are shown together as one entry
				if (i == 8) {
					// The combined row reads summary slot 1 and shows the tile sum from the
					// starting level through 8. For a start at level 6: 1 + 4 + 16 = 21 tiles,
					// labelled "6-8". For a start at level 8, the row shows 1 tile labelled "8".
					nTile = ulTotal;
					iLevel = 1;
					if (level < 8)
						strLevel = LangUtil.format("%d-8", level);
				}
				String strItem = LangUtil.format("%s: %s",LangUtil.translate("级别"), strLevel);
				
				strItem += LangUtil.format("\n%s: %d", LangUtil.translate("总图块"), nTile);
				strItem += LangUtil.format("\n%s: %d",LangUtil.translate("已下载的图块"), mpDbSumary.iTotalLevelRec[iLevel]);
				strItem += LangUtil.format("\n%s: %s", LangUtil.translate("占用空间"),JNIOCommon.hfmtbytes(mpDbSumary.iTotalLevelLen[iLevel]));
				TreeNode qb=new TreeNode(strItem,levelItemType);
				qb.index=1;
				// Empty levels above 16 are held back in lvList2 and added only when a later level
				// has data, so a run of empty levels at the end is left out, while empty gaps
				// before a filled level are kept.
				if(i>16 && mpDbSumary.iTotalLevelRec[iLevel]==0 && mpDbSumary.iTotalLevelLen[iLevel]==0)
				{
					lvList2.add(qb);
				}
				else
				{
					if(!lvList2.isEmpty())
					{
						lvList.addAll(lvList2);
						lvList2.clear();
					}
					lvList.add(qb);
				}
				// Shifting by two multiplies by four: each level has four times the tiles of the
				// previous one.
				idx = idx<<2;
			}
		}
		// The summary row reports how many level rows were kept.
		strSumary += LangUtil.format("\n\n%s: %d", LangUtil.translate("图块详情"), lvList.size());
		TreeNode qb=new TreeNode(strSumary,-1);
		items.add(qb);
		items.addAll(lvList);
		lvList.clear();
		
		VcMapTileFileRelate relateInfo = JNIOMapSrv.GetMapTileFile(xIndex, yIndex, level, mapType);
		strSumary = LangUtil.fillPlaceholders(LangUtil.translateWithLong("关联的文件(%1个), 红色字体文件表示被其它图块所共用", relateInfo.nRelateFile),relateInfo.nRelateFile);
		qb=new TreeNode(strSumary,-1);
		items.add(qb);

		String strPathNoFile = JNIOMapSrv.GetMapPath();
		for(int i=0;i<relateInfo.nRelateFile;i++) {

			// The shown path is relative to the map directory when hGetRelativePath returns one,
			// and the full path otherwise; the full path is always stored in description for
			// deletion.
			String strFile=DataUtils.bytesToText(relateInfo.pFnList[i]);
			String strTmp = JNIOCommon.hGetRelativePath(strFile, strPathNoFile);
			if (strTmp == null)
				strTmp = strFile;
			
			long size64=JNIOCommon.hgetfilelen64(relateInfo.pFnList[i]);
			strSumary=LangUtil.format("%s: %s", LangUtil.translate("大小"),JNIOCommon.hfmtbytes(size64));
			strSumary+=LangUtil.format("\n%s: %s", LangUtil.translate("路径"),strTmp);
			
			qb=new TreeNode(strSumary,fileItemType);
			qb.index=1;
			qb.description=strFile;
					
			// The assignment inside the condition records the shared flag in pinned, and shared
			// files also get style override 11.
			if(qb.pinned=relateInfo.bFlagShare[i])
			{
				qb.styleOverride=11;
			}
			items.add(qb);
		}
		
		adapter.notifyDataSetChanged();
	}
	/**
	 * Item codes that tell level rows from file rows in onItemClick and in the delete pass.
	 */
	final int levelItemType=11;
	final int fileItemType=12;
	
}
