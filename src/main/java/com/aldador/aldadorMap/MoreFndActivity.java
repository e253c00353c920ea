/*
 * Shows a titled screen with back and OK buttons above a list whose rows are dispatched by their
 * code; a row with code 1 opens FndListTabActivity for a result. refreshList clears the list and
 * notifies the adapter, and onCreate calls it once after wiring. onClick only acts on the back
 * button, which closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MoreFndActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener
{
    TextView	titleView;
    Button		backButton;
    Button		okButton;
    ListView	listView;

    ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    ItemListAdapter4 adapter = null;

    final int itemViewType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.moreFndLayout);

        titleView = findViewById(ViewIds.titleText);
        backButton = findViewById(ViewIds.backButton);
        okButton = findViewById(ViewIds.okButton);
        listView		= (ListView)findViewById(ViewIds.itemList);

        initTexts();

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Must exist before refreshList runs, since refreshList notifies this adapter.
        adapter = new ItemListAdapter4(this, items);

        listView.setOnItemClickListener(this);

        listView.setAdapter(adapter);

        refreshList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    void initTexts() {
        UiHelper.setTextIfChanged(titleView, StringRes.translate("好友"));
        UiHelper.setTextIfChanged(okButton, StringRes.translate("确定"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view)
    {
        if ( view == backButton )
        {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,
                            int position, long subposition)
    {
        if ( parent == listView )
        {
            TreeNode node = items.get(position);
            if ( node == null ) return;
            // The row's code selects the action; codes other than 1 do nothing.
            int code = node.code;
            StringRes.markUsed(code);
            switch ( code )
            {
                case 1:
                    UiHelper.startActivityForDefaultResult(this, FndListTabActivity.class, null);
                    break;
            }
        }
    }

    /**
     * Empties the shared items list and tells the adapter so the ListView redraws with no rows.
     */
    public void refreshList(){
        items.clear();
        adapter.notifyDataSetChanged();
    }

}
