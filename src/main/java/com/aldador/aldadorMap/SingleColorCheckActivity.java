/*
 * Shows a single-choice list of named colors and returns the chosen row's code to the caller under
 * "nSelect". launchColor packs the caller's options into extras. onCreate reads them, switches to
 * the color-only name and value lists when bOnlyColor is set, wires the buttons and fills the list
 * through populateList. A row tap, from either onItemClick or onItemAction, writes the row code
 * into the received extras and finishes with OK. The close button returns -1, and back just
 * finishes.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SingleColorCheckActivity extends ImmersiveBaseActivity implements 
AdapterView.OnItemClickListener, View.OnClickListener, ItemActionListener {
    TextView titleView;
    Button backButton;
    Button closeButton;
    ListView listView;

    ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    ItemListAdapter4 adapter = null;
    Bundle resultExtras = null;
    String title = null; // 窗口标题
    String header = null; // 列表标题, 为空表示不需要标题
    /**
     * Field initializers run before onCreate, so these hold the default lists; populateList reads
     * colorVals[i] by the same position as contentList, so both must line up.
     */
    ArrayList<String> contentList = MapFunctions.getColorNameList(false);
    int[] colorVals = oFun.toPrimitiveIntArray( MapFunctions.getColorValues(false).toArray(new Integer[0]) );
    int selectedIndex = -1;
    int dataIndex = -1;
    boolean allowSelectAny = false;
    String buttonText = null;
    boolean bOnlyColor=false;
    int idGroup = 0;

    /**
     * The keys here must match those read in onCreate; "strHeader", "strBtnTxt" and "bAllowSelAny"
     * are not set, so no header row is added and the close button keeps its translated label.
     */
    public static void launchColor( Activity activity, int requestCode, String title, int selectedIndex, int dataIndex, int idGroup, boolean bOnlyColor)
    {
        Bundle bundle = new Bundle();
        bundle.putString("strTitle", title );
        bundle.putInt("nSelect", selectedIndex);
        bundle.putInt("iData", dataIndex);
        bundle.putInt("idGroup", idGroup);
        bundle.putBoolean("bOnlyColor", bOnlyColor);
        UiHelper.startActivityForResultWithExtras(activity, SingleColorCheckActivity.class, requestCode, bundle);
    }

    
    @Override
    public void onItemAction(ArrayAdapter adapter, int pos, View view, TreeNode item, Object subItem)
    {
        // The code is the row's position from populateList, or -1 for the header row.
        int selected = item.code;
        // This is the incoming extras bundle, so the caller gets back its own keys with "nSelect"
        // overwritten.
        Bundle b = resultExtras;
        b.putInt("nSelect", selected);
        UiHelper.finishOkWithExtras(this, b);
    }
    
    void applyCloseLabel()
    {
        String closeStr = LangUtil.translate("关闭");
        UiHelper.setTextIfChanged(closeButton, closeStr);
    }
	/**
	 * This must run after the adapter exists, because it ends with notifyDataSetChanged on it.
	 */
	public void populateList() {
        if (null == contentList)
            return;

		items.clear();

		if (null != header)
		{
			// The header row carries code -1, so tapping it returns -1 like the close button.
			TreeNode rt = new TreeNode(header, -1);
			items.add(rt);
		}
		for (int i = 0; i < contentList.size(); i++) {
			TreeNode itemInfo = new TreeNode(contentList.get(i), i);

	        itemInfo.index = 2097152;

			// In color-only mode every row but the last takes its color from colorVals, and the
			// last row uses dataIndex as its color unless dataIndex is -1.
			if( bOnlyColor )
	        {
	        	if( i < contentList.size()-1  )	
	        	{
	            	itemInfo.kind = DataUtils.withAlpha(colorVals[i], true);
	        	}else if( i  == contentList.size()-1  )	
	        	{
		            if(dataIndex != -1) itemInfo.kind = DataUtils.withAlpha(dataIndex, true);
	        	}
	        }else
	        {	
	        	// Otherwise rows from 2 up to the next-to-last use colorVals. The last row uses
	        	// dataIndex. Rows 0 and 1 use the group and system colors from the map service.
	        	// With five names and dataIndex -1, row 4 falls to the else branch and gets the
	        	// system color.
	        	if( i >= 2 && i < contentList.size()-1  )	
		        {
		        	itemInfo.kind = DataUtils.withAlpha(colorVals[i], true);
		        }else if( i  == contentList.size()-1 && dataIndex != -1 )	
		        {
		            itemInfo.kind = DataUtils.withAlpha(dataIndex, true);
		        }else{
		        	if( i == 0 )
		        		itemInfo.kind = DataUtils.withAlpha(JNIOMapSrv.GetMapGroupClr( idGroup , false), true);
		        	else
		        		itemInfo.kind = DataUtils.withAlpha(JNIOMapSrv.GetMapSystemClr(), true);
		        }
	        }
			
			// This is matched against the name position i, not the list position, so a header row
			// does not shift which row is checked.
			if (i == selectedIndex)
			{
				itemInfo.textRes = DataUtils.withAlpha(JNIOCommon.GetRgb(0,0,255), true);
				itemInfo.checked = true;
			}
			itemInfo.holder = this;
			items.add(itemInfo);
		}
		adapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(View view) {
        // Back finishes without setting a result bundle, while close returns a new bundle holding
        // only -1.
        if( view == backButton ){
            finish();
        }else if( view == closeButton ){
            Bundle b=new Bundle(); 
            b.putInt("nSelect", -1);
	        UiHelper.finishOkWithExtras(this, b);
        }
    }
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
           super.onConfigurationChanged(newConfig);
    }  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        Bundle extras = getIntent().getExtras();
        if( extras != null ){
            title = extras.getString("strTitle");
            // The default of -1 means no row is checked.
            selectedIndex = extras.getInt("nSelect", -1);
            allowSelectAny = extras.getBoolean("bAllowSelAny" );
            bOnlyColor = extras.getBoolean("bOnlyColor" );
            // A missing key yields 0 here, not -1, so the last row then takes a color from the
            // value 0.
            dataIndex = extras.getInt("iData");
            header = extras.getString("strHeader");
	        buttonText = extras.getString("strBtnTxt");
	        idGroup = extras.getInt("idGroup");
        }else{
        	extras = new Bundle();
        }
        resultExtras = extras;
        
        setContentView(ResourceIds3.list_title_bar);
        this.titleView     = (TextView) findViewById(ViewIds.textView_title);
        this.backButton = (Button) findViewById(ViewIds.btn_back);
        closeButton = (Button)findViewById(ViewIds.btn_right);
        this.listView = (ListView) findViewById(ViewIds.listView_content);

        // This must precede populateList so that rows are built from the color-only names and
        // values.
        if( bOnlyColor )
        {
        	contentList = MapFunctions.getColorNameList(true);
            colorVals = oFun.toPrimitiveIntArray( MapFunctions.getColorValues(true).toArray(new Integer[0]) );
        }
        
        applyCloseLabel();
        if( title == null ) title = "";
        UiHelper.setTextIfChanged(titleView, title);
        if( buttonText != null )
        {
        	UiHelper.setTextIfChanged(closeButton, buttonText);
        	UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
        }
		closeButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);

        this.listView.setOnItemClickListener(this);

        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);
        populateList();
        // setSelection runs only for an index within the adapter's count, so out-of-range values
        // are ignored.
        if (selectedIndex >= 0 && selectedIndex < listView.getCount())
        {
            listView.setSelection(selectedIndex);
        }
    }

    @Override
     protected void onDestroy()
     {
         super.onDestroy();
 
     }
    
    @Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
    	
    	if (parent == listView)
    	{
    		// pos indexes items directly, so a header row at position 0 is included.
    		TreeNode itemInfo = items.get(pos);

            int selected = itemInfo.code;
            Bundle b = resultExtras;
            b.putInt("nSelect", selected);
	        UiHelper.finishOkWithExtras(this, b);
    	}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
	    // The key is consumed here and the activity finishes with no result set.
	    case android.view.KeyEvent.KEYCODE_BACK:           
            this.finish();
            return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
