/*
 * Shows a single-choice list of strings and returns the chosen position to the calling activity,
 * without the fast-scroll handling of the vertical variant. The static launch helpers pack the
 * title, options, preselected index, "iData" and the allowSelectAny flag into extras. onCreate
 * reads the extras, sets up the title bar and list, and calls populateList to build one row per
 * string. A tap returns the row's code under "nSelect" inside the original extras. The close
 * button returns -1, and Back finishes without a result.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

//选择列表界面
public class SingleCheckHorizontalActivity extends ImmersiveBaseActivity implements 
AdapterView.OnItemClickListener, View.OnClickListener {
    TextView titleView;
    Button backButton;
    Button closeButton;
    ListView listView;

    /**
     * Backing rows for the adapter. An optional header row with code -1 comes first, followed by
     * one row per contentList entry whose code is its index.
     */
    ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    OptionListAdapter adapter = null;
    /**
     * The launch extras, returned with "nSelect" overwritten so that "iData" goes back to the
     * caller.
     */
    Bundle resultExtras = null;
    String title = null; // 窗口标题
    String header = null; // 列表标题, 为空表示不需要标题
    ArrayList<String> contentList = null;
    /**
     * The contentList index of the preselected row; -1 or any out-of-range value marks none.
     */
    int selectedIndex = -1;
    /**
     * When false, a tap on the preselected row is ignored.
     */
    boolean allowSelectAny = false;
    /**
     * When non-null, relabels the close button and makes it visible.
     */
    String buttonText = null;


    public static void launch( Activity activity, int requestCode, String title, ArrayList<String> contentList, int selectedIndex, int dataIndex)
    {
    	// Same as launchAllowAny with allowSelectAny set to false.
    	launchAllowAny(activity, requestCode, title, contentList, selectedIndex, dataIndex, false);
    }
    public static void launchAllowAny( Activity activity, int requestCode, String title, ArrayList<String> contentList, int selectedIndex, int dataIndex, boolean allowSelectAny)
    {
        Bundle bundle = new Bundle();
        bundle.putString("strTitle", title );
        bundle.putStringArrayList("strContentList", contentList);
        bundle.putInt("nSelect", selectedIndex);
        bundle.putInt("iData", dataIndex);
        bundle.putBoolean("bAllowSelAny", allowSelectAny);
        UiHelper.startActivityForResultWithExtras(activity, SingleCheckHorizontalActivity.class, requestCode, bundle);
    }
    // data通过 dataIndex返回
    static public void launchFromItem( Activity activity, int dataIndex, TreeNode tn )
    {
    	// Uses tn.code as the request code, tn.names as the options and tn.valueIndex as the
    	// preselected index.
    	launch(activity, tn.code, tn.title, tn.names, tn.valueIndex, dataIndex);
    }

    void applyCloseLabel()
    {
        String closeStr = LangUtil.translate("关闭");
        UiHelper.setTextIfChanged(closeButton, closeStr);
    }
	public void populateList() {
        // A null contentList leaves the list empty; otherwise items is cleared first, so repeated
        // calls do not duplicate rows.
        if (null == contentList)
            return;

		items.clear();

		if (null != header)
		{
			TreeNode rt = new TreeNode(header, -1);
			items.add(rt);
		}
		for (int i = 0; i < contentList.size(); i++) {
			TreeNode itemInfo = new TreeNode(contentList.get(i), i);
            itemInfo.kind = 1;

			if (i == selectedIndex)
			{
				itemInfo.selected = true;
			}

			items.add(itemInfo);
		}
		// Must run after items changes, because the adapter reads the same list.
		adapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(View view) {
        if( view == backButton ){
            // Finishes with the default cancelled result.
            finish();
        }else if( view == closeButton ){
            // A fresh bundle, so "iData" is not returned when closing.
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
            contentList = extras.getStringArrayList("strContentList");
            selectedIndex = extras.getInt("nSelect", -1);
            allowSelectAny = extras.getBoolean("bAllowSelAny" );
            header = extras.getString("strHeader");
	        buttonText = extras.getString("strBtnTxt");
        }else{
        	extras = new Bundle();
        }
        // An empty bundle stands in when no extras were passed, so onItemClick can always write
        // into it.
        resultExtras = extras;
        
        setContentView(ResourceIds3.list_title_bar);
        this.titleView     = (TextView) findViewById(ViewIds.textView_title);
        this.backButton = (Button) findViewById(ViewIds.btn_back);
        closeButton = (Button)findViewById(ViewIds.btn_right);
        this.listView = (ListView) findViewById(ViewIds.listView_content);

        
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

        // Created before populateList, which notifies this adapter.
        adapter = new OptionListAdapter(this, items);
        listView.setAdapter(adapter);
        populateList();
        // Scrolls only when selectedIndex is within the list's row count.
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
    		TreeNode itemInfo = items.get(pos);

    		// Unlike the vertical variant, a tap on the preselected row leaves the screen open
    		// when allowSelectAny is false. A header row returns -1.
    		if ( allowSelectAny || !itemInfo.selected)
        	{
	            int selected = itemInfo.code;
	            Bundle b = resultExtras;
	            b.putInt("nSelect", selected);
		        UiHelper.finishOkWithExtras(this, b);
        	}
    	}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
	    case android.view.KeyEvent.KEYCODE_BACK:           
            // Consumes Back and finishes without a result.
            this.finish();
            return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
