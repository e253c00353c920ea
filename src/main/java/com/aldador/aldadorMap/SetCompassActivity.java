package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

/**
 * "Custom compass" settings, opened from the advanced settings without extras: shows the compass
 * image the map uses (AppSettings.selectedCompassId) and opens the compass list
 * (CompassPngSelActivity) to choose another; the chosen id ("iCompassIdSel") is stored here.
 */
public class SetCompassActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	static final int requestCompassSel = 1;

	TextView titleView;
	Button backButton;
	LinearLayout compassRow;
	ImageView compassImage;
	TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_compass);
		titleView = findViewById(ViewIds.titleText);
		backButton = findViewById(ViewIds.backButton);
		compassRow = findViewById(ViewIds.compassRow);
		compassImage = findViewById(ViewIds.compassImage);
		nameText = findViewById(ViewIds.nameText);

		UiHelper.setTextIfChanged(titleView, LangUtil.translate("自定义罗盘"));
		UiHelper.setTextIfChanged(backButton, LangUtil.translate("返回"));
		backButton.setOnClickListener(this);
		compassRow.setOnClickListener(this);
		showCompass();
	}

	/** Shows the name and image of the selected compass; an id no longer in the list shows none. */
	void showCompass() {
		int id = AppSettings.selectedCompassId;
		String name = "";
		VcCompassPngInfo[] infos = JNIOMapSrv.GetCompassPngList();
		if (infos != null) {
			for (VcCompassPngInfo info : infos) {
				if (info.id == id) {
					name = DataUtils.bytesToString(info.strName);
				}
			}
		}
		UiHelper.setTextIfChanged(nameText, LangUtil.format("%s: %s", LangUtil.translate("罗盘"), name));
		compassImage.setImageBitmap(name.isEmpty() ? null
				: DataUtils.decodeBitmap(JNIOMapSrv.GetCompassPngBufById(id, 1, true), null));
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == compassRow) {
			UiHelper.startActivityForResultWithExtras(this, CompassPngSelActivity.class, requestCompassSel, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 || requestCode != requestCompassSel) {
			return;
		}
		// The list returns no id when closed without a choice; adding a compass there selects it.
		Bundle bd = UiHelper.getResultExtras(resultCode, data);
		if (bd != null && bd.containsKey("iCompassIdSel")) {
			AppSettings.setSelectedCompassId(bd.getInt("iCompassIdSel"));
		}
		showCompass();
	}
}
