/*
 * Lists the phone numbers passed to launch under a header row and, on a tap, asks for confirmation
 * before dialing the tapped entry. readIntentData fills the rows before the layout is set, so the
 * activity finishes without showing anything when extras are missing or the array is empty. Only
 * the back button is handled in onClick.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class TelListActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	TextView titleView;
	Button backButton,confirmButton;
    ListView listView;
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter=null;
    final int requestCode =1;

    /**
     * Packs the numbers under the key that readIntentData reads back.
     */
    public static void launch(Activity activity, String[] aTel) {
        Bundle bundle=new Bundle();
        bundle.putStringArray("listTel",aTel);
        UiHelper.startActivityWithExtras(activity, TelListActivity.class, bundle);

    }
	boolean readIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		String[] listTel = bundle.getStringArray("listTel");
		if(listTel == null || listTel.length == 0)
		{
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}

		// The header row uses code -1 and each number a row with code 1, with the number stored as
		// the row title.
		TreeNode r = new TreeNode(LangUtil.translate("以下内容可能是电话号码"), -1);
		items.add(r);

		for(String tel:listTel)
		{
			r = new TreeNode(tel,1);
			items.add(r);
		}

		return true;
	}
    void setTexts()
    {
 	   UiHelper.setTextIfChanged(titleView, LangUtil.translate("电话"));
	   UiHelper.setTextIfChanged(confirmButton,LangUtil.translate("确定"));
    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(!readIntentData())
        {
        	finish();
        	return;
        }

        setContentView(ResourceIds3.telListLayout);

        titleView = (TextView)findViewById(ViewIds.textTitle);
        backButton = (Button)findViewById(ViewIds.btnBack);
        confirmButton = (Button)findViewById(ViewIds.btnOk);
        listView = (ListView)findViewById(ViewIds.listContent);

		setTexts();

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        adapter = new ToggleListAdapter(this,items);
		listView.setAdapter(adapter);

    }

	@Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
    	if(v == backButton)
    	{
    		finish();
    		return;
    	}
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if(arg0 == listView)
    	{
    		onListItem(arg2);
    	}
    }

	/**
	 * The row title is used as the number. Dialing happens only when the confirm dialog's listener
	 * fires.
	 */
	void onListItem(int it)
	{
		TreeNode r = (TreeNode)items.get(it);
		if(r == null) return;
		final String tel=r.title;
		DialogInterface.OnClickListener listener=(dialog, which) -> {
			oFun.dialPhone(TelListActivity.this,tel);
		};
		oFun.showConfirmDialogWithButton(this,null,
				LangUtil.fillPlaceholders(LangUtil.translate("确定要拨打号码'%1'吗？"), tel),
				listener,LangUtil.translate("呼叫"));
	}

}
