/*
 * Lets the user edit up to five "key: value" custom items, plus a title and a note, and saves them
 * into AppSettings. onCreate reads the launch extras, fills the fields from AppSettings, and shows
 * or hides rows according to its on/off flags; onClick checks and stores the input. In photo mode
 * the OK button then starts the photo flow, and onActivityResult passes that result back to the
 * caller. Otherwise the activity closes with a cancelled result. The extras read by readExtras are
 * kept in fields so the click handler can forward them to oFun.startTakePhoto.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldador.aldadorLib.LangUtil;

public class SetWaterCustomItemActivity extends BaseActivity implements
		View.OnClickListener {
	EditText etTitle;
	EditText etNote;
	EditText et1;
	EditText et2;
	EditText et3;
	EditText et4;
	EditText et5;
	EditText et6;

	EditText et7;
	EditText et8;
	EditText et9;
	EditText et10;

	Button btnOK;

	TextView tvTitle;
	TextView tvTitlet;
	TextView tvNote;
	RelativeLayout rlEt7;
	RelativeLayout rlEt8;
	RelativeLayout rlEt9;
	RelativeLayout rlEt10;
	RelativeLayout rlEt11;
	RelativeLayout rlEt12;
	RelativeLayout rlEt13;

	/**
	 * Selects photo mode. It changes the labels, shows the title and note rows, and decides what
	 * the OK button does after saving.
	 */
	boolean bTakePhoto = false;

	/**
	 * Together with the next two fields, passed unchanged to oFun.startTakePhoto. A value of 1
	 * here can also trigger the one-time camera toast.
	 */
	int iVaue_data1 = 0;
	int iIntData = 0;
	String strPath = "";

	/**
	 * With no extras bundle, all four fields keep their defaults. A missing key reads as false or
	 * 0, and getString returns null for a missing strPath.
	 */
	void readExtras() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			bTakePhoto = b.getBoolean("bTakePhoto", false);
			iVaue_data1 = b.getInt("iVaue_data1");
			iIntData = b.getInt("iIntData");
			strPath = b.getString("strPath");
		}
	}

	/**
	 * Depends on bTakePhoto, so it must run after readExtras. The title and button text differ
	 * between photo mode and settings mode.
	 */
	void bindLabels() {
		UiHelper.setTextIfChanged(tvTitle, LangUtil.getString(bTakePhoto ? "\u81ea\u5b9a\u4e49\u4fe1\u606f" : "\u8bbe\u7f6e\u81ea\u5b9a\u4e49\u6761\u76ee"));
		UiHelper.setTextIfChanged(tvTitlet, LangUtil.getString("\u6807\u9898"));
		UiHelper.setTextIfChanged(tvNote, LangUtil.getString("\u5907\u6ce8"));
		UiHelper.setTextIfChanged(btnOK, LangUtil.getString(bTakePhoto ? "\u786e\u5b9a" : "\u4fdd\u5b58"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-negative return means UiHelper has handled this request. Any other result closes
		// the activity with RESULT_OK and whatever extras getResultExtras builds from the returned
		// data.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		UiHelper.finishOkWithExtras(this, UiHelper.getResultExtras(resultCode, data));
	}

	@Override
	public void onClick(View v) {
		if (v == btnOK) {

			String strErr = "";

			String strt1 = UiHelper.getEditTextText(et1).trim();
			String strt2 = UiHelper.getEditTextText(et2).trim();
			String strt3 = UiHelper.getEditTextText(et3).trim();
			String strt4 = UiHelper.getEditTextText(et4).trim();
			String strt5 = UiHelper.getEditTextText(et5).trim();

			// For values 6 to 10, the xyljsp resource string is removed after trimming. Saving
			// adds it back for two-character keys, so removing it here keeps repeated saves from
			// stacking it.
			String strt6 = UiHelper.getEditTextText(et6).trim().replace(getResources().getString(R.string.xyljsp), "");
			String strt7 = UiHelper.getEditTextText(et7).trim().replace(getResources().getString(R.string.xyljsp), "");
			String strt8 = UiHelper.getEditTextText(et8).trim().replace(getResources().getString(R.string.xyljsp), "");
			String strt9 = UiHelper.getEditTextText(et9).trim().replace(getResources().getString(R.string.xyljsp), "");
			String strt10 = UiHelper.getEditTextText(et10).trim().replace(getResources().getString(R.string.xyljsp), "");

			// Each key must be paired with its value: either both are filled or both are blank.
			// For example, key "Depth" with an empty value shows the message and returns without
			// saving anything.
			if (oneEmpty(strt1, strt6) || oneEmpty(strt2, strt7)
					|| oneEmpty(strt3, strt8) || oneEmpty(strt4, strt9)
					|| oneEmpty(strt5, strt10)) {
				oFun.showMessage(this, LangUtil.getString("\u8bf7\u4fdd\u6301\u952e\u503c\u5bf9\u5b8c\u6574"));
				return;
			}
			String strTitle = UiHelper.getEditTextText(etTitle).trim();
			// Unlike the title, the note is not trimmed.
			String strNote = UiHelper.getEditTextText(etNote);
			// When custom items are switched off, the stored items are left unchanged.
			if (AppSettings.customItemOn) {
				// short keys get padding in front of the value
				if (bothEmpty(strt1, strt6)) {
					AppSettings.setCustomItem1("");
				} else {
					// A two-character key, such as "AB" with value "5m", is stored as "AB: " +
					// xyljsp + "5m". A one-character key gets oFun.getIndentSpaces(2) in front of
					// its value instead. Longer keys are stored as plain "key: value".
					if (strt1.length() == 2) {
						strt6 = LangUtil.translate("%s%s", getResources().getString(R.string.xyljsp), strt6);
					}
					else if (strt1.length() == 1) {
						strt6 = LangUtil.translate("%s%s", oFun.getIndentSpaces(2), strt6);
					}
					AppSettings.setCustomItem1(LangUtil.translate("%s: %s", strt1, strt6));
				}
				// The same pairing and prefix rules apply to items 2 through 5. A fully blank pair
				// clears the stored item to an empty string.
				if (bothEmpty(strt2, strt7)) {
					AppSettings.setCustomItem2("");
				} else {
					if (strt2.length() == 2) {
						strt7 = LangUtil.translate("%s%s", getResources().getString(R.string.xyljsp), strt7);
					}
					else if (strt2.length() == 1) {
						strt7 = LangUtil.translate("%s%s", oFun.getIndentSpaces(2), strt7);
					}
					AppSettings.setCustomItem2(LangUtil.translate("%s: %s", strt2, strt7));
				}
				if (bothEmpty(strt3, strt8)) {
					AppSettings.setCustomItem3("");
				} else {
					if (strt3.length() == 2) {
						strt8 = LangUtil.translate("%s%s", getResources().getString(R.string.xyljsp), strt8);
					}
					else if (strt3.length() == 1) {
						strt8 = LangUtil.translate("%s%s", oFun.getIndentSpaces(2), strt8);
					}
					AppSettings.setCustomItem3(LangUtil.translate("%s: %s", strt3, strt8));
				}
				if (bothEmpty(strt4, strt9)) {
					AppSettings.setCustomItem4("");
				} else {
					if (strt4.length() == 2) {
						strt9 = LangUtil.translate("%s%s", getResources().getString(R.string.xyljsp), strt9);
					}
					else if (strt4.length() == 1) {
						strt9 = LangUtil.translate("%s%s", oFun.getIndentSpaces(2), strt9);
					}
					AppSettings.setCustomItem4(LangUtil.translate("%s: %s", strt4, strt9));
				}
				if (bothEmpty(strt5, strt10)) {
					AppSettings.setCustomItem5("");
				} else {
					if (strt5.length() == 2) {
						strt10 = LangUtil.translate("%s%s", getResources().getString(R.string.xyljsp), strt10);
					}
					else if (strt5.length() == 1) {
						strt10 = LangUtil.translate("%s%s", oFun.getIndentSpaces(2), strt10);
					}
					AppSettings.setCustomItem5(LangUtil.translate("%s: %s", strt5, strt10));
				}
			}

			if (bTakePhoto) {
				// The title and note are saved only when their settings are on. This matches
				// onCreate, which shows those rows only under the same flags.
				if (AppSettings.remarkOn) {
					AppSettings.setNoteText(strNote);
				}
				if (AppSettings.titleOn) {
					AppSettings.setTitleText(strTitle);
				}
				// The toast appears only when the flag is set and iVaue_data1 is 1. Clearing the
				// flag afterwards stops it from appearing again while the flag stays false.
				if (aldadorMapActivity.showCameraTip && iVaue_data1 == 1) {
					strErr = LangUtil.translate("%s,%s",
							LangUtil.getString("\u4f7f\u7528\u6b64\u76f8\u673a\u8bf7\u53bb\u9664\u7cfb\u7edf\u76f8\u673a\u81ea\u5e26\u6c34\u5370"),
							LangUtil.getString("\u62cd\u7167\u8fc7\u7a0b\u4e2d\u8bf7\u4e0d\u8981\u8fdb\u884c\u524d\u540e\u53f0\u5207\u6362"));
					ActivityHolder.showToastDefault(strErr, ActivityHolder.mainActivity,
							Toast.LENGTH_LONG);
					aldadorMapActivity.showCameraTip = false;
				}
				oFun.startTakePhoto(iVaue_data1, strPath, this, iIntData);
			} else {
				// In settings mode, the values have already been saved above, and the activity
				// closes with a cancelled result.
				UiHelper.finishCancelled(this);
			}
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before bindLabels and the photo-mode checks below, since both read bTakePhoto.
		readExtras();
		setContentView(R.layout.set_water_mark_item);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlEt7 = (RelativeLayout) findViewById(R.id.rlEt7);
		rlEt8 = (RelativeLayout) findViewById(R.id.rlEt8);
		rlEt9 = (RelativeLayout) findViewById(R.id.rlEt9);
		rlEt10 = (RelativeLayout) findViewById(R.id.rlEt10);
		rlEt11 = (RelativeLayout) findViewById(R.id.rlEt11);
		rlEt12 = (RelativeLayout) findViewById(R.id.rlEt12);
		rlEt13 = (RelativeLayout) findViewById(R.id.rlEt13);
		tvTitlet = (TextView) findViewById(R.id.tvTitlet);
		tvNote = (TextView) findViewById(R.id.tvNote);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);
		et5 = (EditText) findViewById(R.id.et5);
		btnOK = (Button) findViewById(R.id.btnOK);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etNote = (EditText) findViewById(R.id.etNote);

		et6 = (EditText) findViewById(R.id.et6);
		et7 = (EditText) findViewById(R.id.et7);
		et8 = (EditText) findViewById(R.id.et8);
		et9 = (EditText) findViewById(R.id.et9);
		et10 = (EditText) findViewById(R.id.et10);

		bindLabels();

		// The title and note rows are made visible and filled from AppSettings only in photo mode
		// with the matching setting on.
		if (bTakePhoto) {
			if (AppSettings.titleOn) {
				UiHelper.setVisibilityIfChanged(rlEt7, View.VISIBLE);
				UiHelper.setTextIfChanged(etTitle, AppSettings.titleText);
			}
			if (AppSettings.remarkOn) {
				UiHelper.setVisibilityIfChanged(rlEt8, View.VISIBLE);
				UiHelper.setTextIfChanged(etNote, AppSettings.noteText);
			}
		}
		// With custom items off, all five key/value rows are hidden.
		if (!AppSettings.customItemOn) {
			UiHelper.setVisibilityIfChanged(rlEt9, View.GONE);
			UiHelper.setVisibilityIfChanged(rlEt10, View.GONE);
			UiHelper.setVisibilityIfChanged(rlEt11, View.GONE);
			UiHelper.setVisibilityIfChanged(rlEt12, View.GONE);
			UiHelper.setVisibilityIfChanged(rlEt13, View.GONE);
		} else {
			// items are stored as "key: value"
			if (!AppSettings.customItem1.isEmpty() && !AppSettings.customItem1.equals(":")) {
				// Split at the first ": " only, so a key or value may hold a colon of its own.
				UiHelper.setTextIfChanged(et1, AppSettings.customItem1.split(": ", 2)[0]);
				// The xyljsp string added at save time is stripped so the box shows only the bare
				// value. Items that are empty or exactly ":" leave the fields as laid out.
				UiHelper.setTextIfChanged(et6, AppSettings.customItem1.split(": ", 2)[1].replace(getResources().getString(R.string.xyljsp), ""));
			}
			if (!AppSettings.customItem2.isEmpty() && !AppSettings.customItem2.equals(":")) {
				UiHelper.setTextIfChanged(et2, AppSettings.customItem2.split(": ", 2)[0]);
				UiHelper.setTextIfChanged(et7, AppSettings.customItem2.split(": ", 2)[1].replace(getResources().getString(R.string.xyljsp), ""));
			}
			if (!AppSettings.customItem3.isEmpty() && !AppSettings.customItem3.equals(":")) {
				UiHelper.setTextIfChanged(et3, AppSettings.customItem3.split(": ", 2)[0]);
				UiHelper.setTextIfChanged(et8, AppSettings.customItem3.split(": ", 2)[1].replace(getResources().getString(R.string.xyljsp), ""));
			}
			if (!AppSettings.customItem4.isEmpty() && !AppSettings.customItem4.equals(":")) {
				UiHelper.setTextIfChanged(et4, AppSettings.customItem4.split(": ", 2)[0]);
				UiHelper.setTextIfChanged(et9, AppSettings.customItem4.split(": ", 2)[1].replace(getResources().getString(R.string.xyljsp), ""));
			}
			if (!AppSettings.customItem5.isEmpty() && !AppSettings.customItem5.equals(":")) {
				UiHelper.setTextIfChanged(et5, AppSettings.customItem5.split(": ", 2)[0]);
				UiHelper.setTextIfChanged(et10, AppSettings.customItem5.split(": ", 2)[1].replace(getResources().getString(R.string.xyljsp), ""));
			}
		}
		// The listener is attached last, after every field onClick reads has been looked up.
		btnOK.setOnClickListener(this);
	}

	/**
	 * True only when both the key and the value are empty. onClick uses it to clear a stored item.
	 */
	public boolean bothEmpty(String s1, String s2) {
		return s1.isEmpty() && s2.isEmpty();
	}

	public boolean oneEmpty(String s1, String s2) {
		// True when exactly one of the two strings is empty, which makes it an exclusive-or of
		// emptiness. Both filled or both empty gives false.
		return s1.isEmpty() && !s2.isEmpty() || !s1.isEmpty() && s2.isEmpty();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
