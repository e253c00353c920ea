/*
 * Shows a text summary of one shape object's measurements and lets the user export the same detail
 * to a CSV file. onCreate reads the object id and name from the intent, binds three buttons and
 * calls loadDetailText once. That method builds the text from the native shape and shape-detail
 * records and writes it to tvInfo. The export button, once its access and VIP checks pass, asks
 * for a file name and gives it, together with the object id, to a native CSV encoder.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class MapShapeDetailActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	TextView tvTitle,tvInfo;
	Button btnBack, btnClose,btnExportCsv;

	int objId = 0;
	String objName = "";

	MapShapeDetail shapeDetail = null;

	/**
	 * Returns false when there are no extras or idObj is 0; the name defaults to an empty string
	 * when the key is absent, and it is used later in the suggested CSV file name.
	 */
	boolean initBundleData() {
		Bundle BData = this.getIntent().getExtras();
		if(BData == null) {
			DebugLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		objId = BData.getInt("idObj");
		objName = BData.getString("strObjName", "");
		if(objId == 0) {
			DebugLog.logDetail(this, "InitBundleData idObj == 0");
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!initBundleData()) {
			finish();
			return;
		}
		setContentView(ResourceIds.map_shape_detail);

		tvTitle = (TextView) findViewById(ViewIds.textView_title);
		btnBack = (Button) findViewById(ViewIds.btn_back);
		btnClose = (Button) findViewById(ViewIds.btn_ok);
		btnExportCsv = (Button)findViewById(ViewIds.btn_export);
		tvInfo = (TextView) findViewById(ViewIds.textView_info);
		initTexts();
		// Makes the close button visible, since it is hidden by default.
		UiHelper.setVisibilityIfChanged(btnClose, View.VISIBLE);

		btnBack.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnExportCsv.setOnClickListener(this);

		loadDetailText();
	}

	void initTexts() {
		UiHelper.setTextIfChanged(tvTitle, LangUtil.translate("\u56fe\u5f62\u8be6\u7ec6\u4fe1\u606f"));
		UiHelper.setTextIfChanged(btnClose, LangUtil.translate("\u5173\u95ed"));
		UiHelper.setTextIfChanged(btnExportCsv, LangUtil.translate("\u8f93\u51facsv"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * If the shape lookup returns null, this returns early and tvInfo keeps its layout text. If
	 * the detail lookup returns null, tvInfo is set to an empty string.
	 */
	public void loadDetailText() {
		String strMsg = "";
		VcMapShape mapShape=null;

		JNIOMapSrv.LockObj(true);
		mapShape = JNIOMapSrv.GetObjMapShape(objId, false, null, false);
		JNIOMapSrv.UnLockObj(true);

		if (null == mapShape) {
			return;
		}

		shapeDetail = JNIOMapSrv.GetObjMapShapeDetail(objId);
		if (null != shapeDetail) {

			String strV8Msg, strV8CrossMsg, strVipMsg;
			strV8Msg = LangUtil.translate("\u9700\u8981VIP\u624d\u80fd\u663e\u793a");

			String strLenMsg, strSizeMsg, strCross;
			// dPerimeter is scaled by 1000 before formatting; the -1 argument is passed to the
			// native formatter unchanged.
			strLenMsg = JNIOCommon.MyFmtLengthTxt(shapeDetail.dPerimeter
					* (double) 1000, -1);
			strSizeMsg = JNIOCommon.FmtAreaSizeTxt(shapeDetail.dAreaSize);
			strCross = "";
			// A nonzero iIntersetIdx adds a text holding that index in front of the point-count
			// label, and a note after the area label.
			if (shapeDetail.iIntersetIdx != 0) {
				strCross = LangUtil.fillPlaceholders(
						LangUtil.translate("\u4ea4\u53c9\u56fe\u5f62\uff0c\u7b2c\u4e00\u4e2a\u4ea4\u53c9\u70b9\uff1a%1\r\n"),
						shapeDetail.iIntersetIdx);
				strV8CrossMsg = LangUtil
						.translate("(\u4ea4\u53c9\u56fe\u5f62\u9762\u79ef\u8ba1\u7b97\u53ef\u80fd\u6709\u9519\u8bef)");
			} else {
				strV8CrossMsg = "";
			}
			strVipMsg = LangUtil.translate("\u9700\u8981VIP\u624d\u80fd\u663e\u793a");

			strMsg += LangUtil.format(
					"%s: %d",
					LangUtil.fillPlaceholders(
							LangUtil.translate("%1\u9876\u70b9\u4e2a\u6570"),
							strCross), shapeDetail.iPointCnt);
			strMsg += LangUtil.format("\n%s: %d",
					LangUtil.translate("\u533a\u57df\u4e2a\u6570"),
					shapeDetail.iAreaCnt);
			strMsg += LangUtil.format("\n%s: %s",
					LangUtil.translate("\u5468\u957f"), strLenMsg);

			if (shapeDetail.iIntersetIdx != 0) {
				strMsg += LangUtil.format(
						"\n%s: %s",
						LangUtil.fillPlaceholders(
								LangUtil.translate("\u9762\u79ef%1"),
								strV8CrossMsg), strSizeMsg);
			} else {
				strMsg += LangUtil.format("\n%s: %s",
						LangUtil.translate("\u9762\u79ef"), strSizeMsg);
			}

			// Two extra lines derived from dAreaSize, each to two decimals: dAreaSize / 10000 and
			// dAreaSize * 15 / 10000. For example, 20000 gives 2.00 and 30.00.
			strMsg += LangUtil
					.format("\n%s: %s",
							LangUtil.translate("\u516c\u9877"),
							LangUtil.format(
									"%.2f",
									shapeDetail.dAreaSize
											/ (double) 10000));

			strMsg += LangUtil.format("\n%s: %s",
					LangUtil.translate("\u4ea9"), LangUtil.format("%.2f",
							shapeDetail.dAreaSize * (double) 15
									/ (double) 10000));

			// The elevation line is added only for a nonzero fElevation and is formatted with %g.
			if (mapShape.fElevation != 0) {
				strMsg += LangUtil.format("\n%s: %g",
						LangUtil.translate("\u6807\u9ad8"), mapShape.fElevation);
			}

		}

		UiHelper.setTextIfChanged(tvInfo, strMsg);
	}

	@Override
	public void onClick(View v) {
		if(v == btnBack) {
			finish();
		}
		else if(v == btnClose) {
			// Close finishes with an OK result, while back finishes without one.
			UiHelper.finishWithOkExtras(this, null);
		}
		else if (v == btnExportCsv)
		{
			// The export runs only when canAccessObj returns false and the VIP confirmation
			// returns true.
			boolean bAccessAll = oFun.canAccessObj(this, objId);
			if (!bAccessAll)
			{
				String f = LangUtil.translate("\u8f93\u51faCSV");
				if(oFun.confirmVipFeature(this,LangUtil.fillPlaceholders(LangUtil.translate("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301%1"), f))) {
					exportCsv();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void exportCsv() {
		// Suggests objName, an underscore and the translated title as the file name, with
		// extension csv; the callback reports success or failure from the boolean returned by
		// ShapeDetailCsvEncode.
		InputDialogHelper.showSaveFileDialog(this,
				LangUtil.format("%s_%s", objName, LangUtil.translate("\u56fe\u5f62\u8be6\u7ec6\u4fe1\u606f")), "csv", (savedFileName, cookie)-> {
					if (JNIOCommon.ShapeDetailCsvEncode(savedFileName, IntConstants.csvEncoding, objId)) {
						oFun.showMessage(MapShapeDetailActivity.this,
							LangUtil.translate("\u64cd\u4f5c\u6210\u529f"));
						return;
					}
					oFun.showMessage(MapShapeDetailActivity.this,
							LangUtil.translate("\u4fdd\u5b58\u6587\u4ef6\u5931\u8d25"));
				});
	}
}
