/*
 * Collects a name keyword and returns it as a search condition. onCreate sets the translated
 * title, button text and hint, and routes both buttons to onClick. The right button builds the
 * condition and finishes with an OK result; the back button finishes without one.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

/**
 * The attachment library's search form: a name keyword, returned to SignAttachMgrActivity
 * (request 118) as the VcSignAttaSrhCond under "oSignAttaSrhCond". No type or time limit is set.
 */
public class SearchSignAttaActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	Button backButton;
	Button okButton;
	EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_sign_atta);
		TextView title = (TextView) findViewById(ViewIds.textView_title);
		backButton = (Button) findViewById(ViewIds.btn_back);
		okButton = (Button) findViewById(ViewIds.btn_right);
		nameEdit = (EditText) findViewById(R.id.editText_attaName);
		UiHelper.setTextIfChanged(title, LangUtil.translate("搜索附件"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("搜索"));
		nameEdit.setHint(LangUtil.translate("附件名称"));
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == okButton) {
			VcSignAttaSrhCond cond = new VcSignAttaSrhCond();
			// The keyword is trimmed before it is encoded, so a field holding only spaces sends an
			// empty name. The condition's other fields keep their defaults.
			cond.strName = DataUtils.stringToBytes(nameEdit.getText().toString().trim());
			Bundle b = new Bundle();
			b.putSerializable("oSignAttaSrhCond", cond);
			UiHelper.finishOkWithExtras(this, b);
		}
	}
}
