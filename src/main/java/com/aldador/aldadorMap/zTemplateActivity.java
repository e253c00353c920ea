/*
 * Screen skeleton: onCreate binds a title, cancel and confirm buttons, a list and a paging panel,
 * sets translated labels and routes clicks to this activity. Confirm opens SingleCheckActivity
 * with three translated choices and request code 1, and the reply comes back through
 * onActivityResult, which looks up the int value for the chosen position. Native command results
 * arrive in onResult, which first lets the tracked progress dialog consume its command and then
 * reports a timeout or a failure for group 218. currentDialog is shared by onResult and
 * handleDialog, and each clears it once the dialog is finished.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class zTemplateActivity extends ImmersiveBaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallback, DialogHandler
{
	Button cancelButton;
	Button confirmButton;
	TextView titleView;
	ListView listView;

	LinearLayout panelLayout;
	TextView infoText;
	Button prevPageButton;
	Button nextPageButton;
	final int mode = 1;

	ArrayList items = new ArrayList();
	ListItemAdapter2 listAdapter = null;
	CommandProgressDialog currentDialog = null;

	void initLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("标题"));
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(prevPageButton, LangUtil.translate("前一页"));
		UiHelper.setTextIfChanged(nextPageButton, LangUtil.translate("后一页"));
	}

	@Override
	public boolean handleDialog(AlertDialog dlg) {
		// Only the dialog this screen tracks is claimed; returning false leaves any other dialog
		// to other handlers.
		if (currentDialog == dlg) {
			currentDialog = null;
			return true;
		}
		return false;
	}

	/**
	 * @brief Handle ActivityResult messages.
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means UiHelper has already consumed the result, so the
		// request-code switch is skipped.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		switch(requestCode){
		case 1:
			if(extras==null)
				break;
			// nSelect is a position into iValueList; with the confirm button's list {3,2,1},
			// nSelect 0 gives 3 and nSelect 2 gives 1.
			int index=extras.getInt("nSelect");
			final int iValueList[]= extras.getIntArray("iValueList");
			int iValue = iValueList[index];
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == cancelButton) {
			finish();
		} else if (view == confirmButton) {
			ArrayList items=new ArrayList();
			// Values match the labels by position: the i-th label added below maps to
			// iValueList[i].
			final int iValueList[]={3,2,1};
			items.add(LangUtil.translate("奥维币"));
			items.add(LangUtil.translate("奥维币"));
			items.add(LangUtil.translate("奥维币"));
			// Request code 1 ties the chosen entry back to case 1 of onActivityResult.
			SingleCheckActivity.launchWithIntValues(this,1,LangUtil.translate("类型"), items, iValueList,3,0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.templateLayout);
		
		titleView = (TextView) findViewById(ViewIds.titleText);
		cancelButton = (Button) findViewById(ViewIds.cancelButton);
		confirmButton = (Button) findViewById(ViewIds.confirmButton);
		listView = (ListView) findViewById(ViewIds.listView);

		panelLayout = (LinearLayout) findViewById(ViewIds.panelLayout);
		infoText = (TextView) findViewById(ViewIds.infoText);
		prevPageButton = (Button) findViewById(ViewIds.prevPageButton);
		nextPageButton = (Button) findViewById(ViewIds.nextPageButton);

		initLabels();
		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		UiHelper.setVisibilityIfChanged(nextPageButton, View.VISIBLE);
		prevPageButton.setOnClickListener(this);
		nextPageButton.setOnClickListener(this);
		// The adapter is built over the items field, so list contents change by editing items and
		// then notifying the adapter.
		listAdapter = new ListItemAdapter2(this, items);
		listView.setAdapter(listAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		return;
	}

	@Override
	public void onResult(NativeHandle result)
	{
		int group = result.group;
		int sub = result.subKind;
		// When finishCommand returns true the tracked dialog is dropped, so later results no
		// longer reach it.
		if (currentDialog != null && currentDialog.finishCommand(group, this))
			currentDialog = null;

		switch(group)
		{
        case 218:
            // A nonzero subKind is reported as a timeout before extra is checked; subKind 0 with a
            // null extra is reported as a failure, and any other group is ignored.
            if(sub!=0)
            {
                oFun.showMessage(this, null,LangUtil.translate("从服务器获取信息超时"));
                break;
            }
            if(result.extra==null)
            {
                oFun.showMessage(this, null,LangUtil.translate("从服务器获取信息失败"));
                break;
            }
            break;
		}
	}

}
