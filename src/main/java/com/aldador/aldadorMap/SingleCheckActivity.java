/*
 * Shows a single-choice list of strings and returns the chosen position to the calling activity.
 * The static launch helpers pack the options, the preselected index and a caller value ("iData")
 * into extras. onCreate reads those extras, builds the title bar and list, and calls populateList
 * to turn each string into a row. A tap on a row finishes with "nSelect" set to the row's code,
 * which is its position in contentList. The close button finishes with -1, and Back finishes
 * without setting a result. A scroll listener shows the fast-scroll thumb while the list moves,
 * and onTick hides it again after the list goes idle.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class SingleCheckActivity extends ImmersiveBaseActivity implements 
AdapterView.OnItemClickListener, View.OnClickListener, Timer2.TimerListener {
    TextView titleView;
    Button backButton;
    Button closeButton;
    ListView listView;

    /**
     * Rows that back the adapter, rebuilt by populateList. An optional header row with code -1
     * comes first, then one row per contentList entry.
     */
    ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    OptionListAdapter adapter = null;
    /**
     * The launch extras, kept so that a tap on a row can return them with "nSelect" overwritten.
     * This sends "iData" and every other incoming key back to the caller.
     */
    Bundle resultExtras = null;
    String title = null; // 窗口标题
    String header = null; // 列表标题, 为空表示不需要标题
    ArrayList<String> contentList = null;
    /**
     * Index into contentList of the row marked as already selected; -1 or any out-of-range value
     * marks no row.
     */
    int selectedIndex = -1;
    /**
     * When false, a tap on the already-selected row closes the screen without returning a result.
     */
    boolean allowSelectAny = false;
    /**
     * When non-null, replaces the close button's label and makes the button visible.
     */
    String buttonText = null;
    /**
     * Scroll state shared by the scroll listener and onTick. The idle flag and idleScrollCount are
     * set when scrolling stops, scrollCount grows on every onScroll callback, and updateCount
     * counts timer ticks.
     */
    boolean idle = false;
    int scrollCount = 0;
    int idleScrollCount = 0;
    int updateCount = 0;
    Timer2 fastScrollHelper = new Timer2(this);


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
        // requestCode comes back in the caller's onActivityResult, together with the extras that
        // onItemClick or onClick return.
        UiHelper.startActivityForResultWithExtras(activity, SingleCheckActivity.class, requestCode, bundle);
    }
    static public void launchWithValues( Activity activity, int requestCode, String title, ArrayList<String> contentList, int selectedIndex, ArrayList<String> valueList, String buttonText, int dataIndex)
    {
       Bundle bundle = new Bundle();
       bundle.putString("strTitle", title );
       bundle.putInt("nSelect", selectedIndex);
       bundle.putStringArrayList("strContentList", contentList);
       // "strValueList" is written only for a non-null list. No "bAllowSelAny" is written, so
       // onCreate reads it as false.
       if( valueList != null ) bundle.putStringArrayList("strValueList", valueList);
   	   bundle.putString("strBtnTxt", buttonText );
       bundle.putInt("iData", dataIndex);
       UiHelper.startActivityForResultWithExtras(activity, SingleCheckActivity.class, requestCode, bundle);
    }
    static public void launchWithIntValues( Activity activity, int requestCode, String title, ArrayList<String> contentList, int[] valueList, int nValue, int iData)
    {
       Bundle bundle = new Bundle();
       bundle.putString("strTitle", title );
   	   bundle.putInt("iData", iData );

	   bundle.putStringArrayList("strContentList", contentList);
       if( valueList != null )
       {
           bundle.putIntArray("iValueList", valueList);

           // Preselects the first position whose value equals nValue. For example, valueList {5,
           // 10, 20} with nValue 10 gives nSelect 1, while nValue 7 or a null valueList gives -1.
           int nSelect = -1;
           for( int i = 0; i < valueList.length; i++ )
           {
               if( valueList[i] == nValue )
               {
                   nSelect = i;
                   break;
               }
           }
           if( nSelect != -1 )
           {
               bundle.putInt("nSelect", nSelect);
               UiHelper.startActivityForResultWithExtras(activity, SingleCheckActivity.class, requestCode, bundle);
               // Return here so that the -1 fallback below does not overwrite the match.
               return;
           }
       }
       bundle.putInt("nSelect", -1);

       UiHelper.startActivityForResultWithExtras(activity, SingleCheckActivity.class, requestCode, bundle);
    }
    // data通过 dataIndex返回
    static public void launchFromItem( Activity activity, int dataIndex, TreeNode tn )
    {
    	// The node supplies everything the launch needs: tn.code as the request code, tn.names as
    	// the options and tn.valueIndex as the preselected index.
    	launch(activity, tn.code, tn.title, tn.names, tn.valueIndex, dataIndex);
    }
    static public void launchFromItemAllowAny( Activity activity, int dataIndex, TreeNode tn, boolean allowSelectAny )
    {
    	launchAllowAny(activity, tn.code, tn.title, tn.names, tn.valueIndex, dataIndex, allowSelectAny);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	super.onActivityResult(requestCode, resultCode, data);
        // Hands every result from activities started here to UiHelper.
        UiHelper.handleActivityResult(this, requestCode, resultCode, data);
    }
    // Turns the fast-scroll thumb off again once the list has stayed idle
    @Override
    public void onTick(Timer2 tm) {
    	updateCount++;
    	// Hides the thumb only when four things hold: the list is idle, this is every tenth tick,
    	// no onScroll has fired since idle was recorded, and the thumb is still shown. For
    	// example, if idle was recorded at scrollCount 42 and one more onScroll brings it to 43,
    	// the thumb stays.
    	if( idle && updateCount%10 == 0 && scrollCount == idleScrollCount && listView.isFastScrollEnabled() )
    	{
    		listView.setFastScrollEnabled(false);
    	}
    }

    void applyCloseLabel()
    {
        String closeStr = LangUtil.translate("关闭");
        UiHelper.setTextIfChanged(closeButton, closeStr);
    }
	/**
	 * Does nothing when contentList is null, which leaves the list empty. Each rebuild clears
	 * items first, so calling it again does not duplicate rows.
	 */
	public void populateList() {
        if (null == contentList)
            return;

		items.clear();

		// A header row shifts every option down one adapter position, but each option's code stays
		// its contentList index.
		if (null != header)
		{
			TreeNode rt = new TreeNode(header, -1);
			items.add(rt);
		}
		for (int i = 0; i < contentList.size(); i++) {
			TreeNode itemInfo = new TreeNode(contentList.get(i), i);
            itemInfo.kind = 1;

			// Row positions are unique, so at most one row is marked.
			if (i == selectedIndex)
			{
				itemInfo.selected = true;
			}

			items.add(itemInfo);
		}
		// The adapter wraps the same items list, so it must be told after the list changes.
		adapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(View view) {
        if( view == backButton ){
            // No result is set, so the caller gets the default cancelled result.
            finish();
        }else if( view == closeButton ){
            // A fresh bundle is used here, so "iData" is not returned when closing.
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
    
        // Missing keys fall back to null, -1 or false.
        Bundle extras = getIntent().getExtras();
        if( extras != null ){
            title = extras.getString("strTitle");
            contentList = extras.getStringArrayList("strContentList");
            selectedIndex = extras.getInt("nSelect", -1);
            allowSelectAny = extras.getBoolean("bAllowSelAny" );
            header = extras.getString("strHeader");
	        buttonText = extras.getString("strBtnTxt");
        }else{
        	// An empty bundle keeps resultExtras non-null for onItemClick.
        	extras = new Bundle();
        }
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

        // The adapter must exist before populateList, which calls notifyDataSetChanged on it.
        adapter = new OptionListAdapter(this, items);
        listView.setAdapter(adapter);
        populateList();
        // Scrolls only when selectedIndex falls within the list's row count.
        if (selectedIndex >= 0 && selectedIndex < listView.getCount())
        {
            listView.setSelection(selectedIndex);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Snapshots scrollCount when scrolling stops, so that onTick can tell whether the
				// list has moved since.
				if( scrollState == SCROLL_STATE_IDLE )
				{	//滑动停止
					idle = true;
					idleScrollCount = scrollCount;
				}else if( scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING )
				{	//滑动开始
					idle = false;
					// A touch drag or fling turns the thumb on, and it stays on until onTick turns
					// it off.
					if (!listView.isFastScrollEnabled())
					{
						listView.setFastScrollEnabled(true);
					}
				}
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollCount++;		
				
			}
		});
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
    		// A header row has code -1, so tapping it returns -1, the same value as the close
    		// button.
    		TreeNode itemInfo = items.get(pos);

    		if ( !allowSelectAny && itemInfo.selected)
        	{
    			finish();
        		return;
        	}

            int selected = itemInfo.code;
            Bundle b = resultExtras;
            // Writes into the original extras, so the caller receives its own keys plus the chosen
            // code.
            b.putInt("nSelect", selected);
	        UiHelper.finishOkWithExtras(this, b);
    	}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
	    case android.view.KeyEvent.KEYCODE_BACK:           
            // Consumes Back and finishes without a result; all other keys go to the default
            // handling.
            this.finish();
            return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
