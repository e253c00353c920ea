/*
 * Lists the parcelable entries passed in the launch extras and opens the activity class stored in
 * the tapped entry. onCreate reads the title and the list, binds the views, attaches
 * ItemListAdapter2 over entries and calls reloadEntries, which turns each parcelable into a
 * TreeNode. onItemClick uses one position to index both entries and parcelables, so the two must
 * stay aligned. Back just finishes, and close finishes with an OK result.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

//二级类
public class SubclassingActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
    /**
     * Shared with the adapter; reloadEntries changes it in place and then notifies the adapter.
     */
    ArrayList entries = new ArrayList();
    ItemListAdapter2 adapter = null;
    ListView listView;
    String title = "";
    ArrayList parcelables = null;
    
    //	按钮
    Button backButton;
    Button closeButton;
    TextView	titleView;
    
    void initTexts()
    {
    	UiHelper.setTextIfChanged(titleView, "spa");
    	UiHelper.setTextIfChanged(closeButton, LangUtil.translate("\u5173\u95ed"));
    }   
    /**
     * Code for entries that have a title; entries without one get -1 and ignore clicks.
     */
    final int kind=1;
    
    public void reloadEntries() {
        entries.clear();
        
		if (parcelables != null) {
			for	(final Object element : parcelables) {
				final String strTitle = ((SubclassingParcelable) element).strTitle;
				// A null title shows as empty text and makes the row inert.
				TreeNode node = new TreeNode(strTitle != null ? strTitle : "", strTitle != null ? kind : -1);			
				entries.add(node);
			}
		}
        // Must run after adapter is created in onCreate.
        adapter.notifyDataSetChanged();
        return;
    }
    
	@Override
	public void onClick(View v) {
		if( v == backButton){
			finish();
		}else if (v == closeButton){
			UiHelper.finishWithOkExtras(this, null);
		} 	
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Bundle	bundle = getIntent().getExtras();
		// Without extras, title stays empty and parcelables stays null, so the list is empty.
		if (bundle != null) {	
			title =  bundle.getString("strTitle");
			parcelables = bundle.getParcelableArrayList("spa");
		}
		setContentView(LayoutIds.subclassingList);
		titleView = findViewById(ViewIds.textTitleBar);
		backButton = findViewById(ViewIds.btnBack);
		closeButton = findViewById(ViewIds.btnClose);
		listView = findViewById(ViewIds.listViewItems);
		initTexts();
		UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
		if (title != null) {
            UiHelper.setTextIfChanged(titleView, title);
        }
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
        adapter = new ItemListAdapter2(this, entries);
        adapter.headerMode = true;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        reloadEntries();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode entry = (TreeNode) entries.get(position);
            if (entry == null || entry.code !=kind) {
                return;
            }
            // The same position works here because reloadEntries adds one node per parcelable, in
            // order.
            SubclassingParcelable spa = (SubclassingParcelable) parcelables.get(position);
            if (spa == null || spa.cls == null) {
                return;
            }
            Class<?> _cls = spa.cls;
            UiHelper.startActivityForDefaultResult(this, _cls, null);
        }
    }
}
