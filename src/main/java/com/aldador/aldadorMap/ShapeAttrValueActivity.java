/*
 * Lets the user edit a map shape's type (an index into shapeTypeNames), its start and end angles
 * and its two extents, then returns a new second point. readIntentData loads the shape, angles,
 * object id and an optional override point from the launching intent. onCreate measures the
 * current extents between the shape's first two track points and fills the fields. refreshFields
 * relabels the rows for the current type. onClick either validates the inputs and turns the
 * extents back into a lat/lng offset from the first track point, returned through
 * finishOkWithExtras, or opens the type picker.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class ShapeAttrValueActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	TopBarViews views;
	TextView startAngleLabel;
	TextView endAngleLabel;
	TextView lengthLabel;
	TextView widthLabel;
	TextView typeLabel;

	EditText startAngleEdit;
	EditText endAngleEdit;
	EditText lengthEdit;
	EditText widthEdit;

	LinearLayout layoutRowB;
	LinearLayout layoutRowA;
	LinearLayout layoutRowC;
	LinearLayout radiusRow;
	Button typeButton;

	final int shapeKind = 1;
	final String[] shapeTypeNames = new String[] {
		LangUtil.translate("矩形"),	LangUtil.translate("圆"), LangUtil.translate("椭圆")};

	VcMapShape mapShape;
	VcMapTrackPoint[] trackPoints;
	double startAngle = 0;
	double endAngle = 0;
	double lng = 0;
	double lat = 0;

	int shapeType = 0;
	/**
	 * Always 1 here; measured distances are divided by it and entered lengths multiplied by it, so
	 * the two directions stay inverse.
	 */
	int scale = 1;
	int objId = 0;

	/**
	 * Fails when there are no extras, when idObj is 0 or when no shape was passed. Both angles
	 * zero means type 0; anything else starts as type 2, and onCreate may lower that to 1.
	 */
	boolean readIntentData() {
		Bundle localBundle = getIntent().getExtras();
		if (localBundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		startAngle = localBundle.getDouble("dAngleStart");
		endAngle = localBundle.getDouble("dAngleEnd");
		mapShape = (VcMapShape) localBundle.getSerializable("oMapShape");
		objId = localBundle.getInt("idObj");
		lng = localBundle.getDouble("lng", 0.0);
		lat =  localBundle.getDouble("lat", 0.0);
		if(0 == objId || null == mapShape){
			return false;
		}
		if(0 == startAngle && 0 == endAngle)
		{
			shapeType = 0;
			scale = 1;
		}
		else
		{
			shapeType = 2;
		}
		return true;
	}

	void setLabels()
	{
		UiHelper.setTextIfChanged(views.titleText, LangUtil.translate("图形属性设置"));

		{
				UiHelper.setTextIfChanged(views.rightButton, LangUtil.translate("确定"));
		}
		
		UiHelper.setTextIfChanged(startAngleLabel, LangUtil.translate("起点角度"));

		UiHelper.setTextIfChanged(endAngleLabel, LangUtil.translate("端点角度"));

		UiHelper.setTextIfChanged(lengthLabel, LangUtil.translate("长度"));

		UiHelper.setTextIfChanged(widthLabel, LangUtil.translate("宽度"));

		UiHelper.setTextIfChanged(typeLabel, LangUtil.translate("类型"));

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		if (!readIntentData()) {
			finish();
			return;
		}	
		
		setContentView(ResourceIds3.shapeAttrValueLayout);
		views = new TopBarViews(this);
		
		layoutRowB = (LinearLayout) findViewById(ViewIds.layoutRowB);
		layoutRowA = (LinearLayout) findViewById(ViewIds.layoutRowA);
		layoutRowC = (LinearLayout) findViewById(ViewIds.layoutRowC);
		radiusRow = (LinearLayout) findViewById(ViewIds.radiusRow);

		startAngleLabel = (TextView)findViewById(ViewIds.startAngleLabel);
		endAngleLabel = (TextView)findViewById(ViewIds.endAngleLabel);
		lengthLabel = (TextView)findViewById(ViewIds.lengthLabel);
		widthLabel = (TextView)findViewById(ViewIds.widthLabel);
		
		startAngleEdit = (EditText)findViewById(ViewIds.startAngleEdit);
		endAngleEdit = (EditText)findViewById(ViewIds.endAngleEdit);
		lengthEdit = (EditText)findViewById(ViewIds.lengthEdit);
		widthEdit = (EditText)findViewById(ViewIds.widthEdit);
		typeLabel = (TextView)findViewById(ViewIds.typeLabel);
		typeButton = (Button)findViewById(ViewIds.typeButton);
		typeButton.setOnClickListener(this);
		setLabels();

		views.setClickListeners(this, true);	

		// Indices 0 and 1 are used throughout, so the shape needs at least two track points.
		trackPoints = JNIOConvObj.MyGetLatLngPointArray(mapShape.pMtp, mapShape.nMtp);
		if (null == trackPoints) {
			finish();
			return;
		}
		// The override point replaces the second track point only when both of its coordinates are
		// non-zero.
		if(0 != lat && 0 != lng)
		{
			trackPoints[1].mp.lng = lng;
			trackPoints[1].mp.lat = lat;
		}
		
        // Measures the east-west extent from point 0 to (lng of point 1, lat of point 0); the next
        // call measures the north-south extent the same way along the latitude.
        double distShapeLng = JNIOMapLib.GetDistance(trackPoints[0].mp.lng, trackPoints[0].mp.lat
        		, trackPoints[1].mp.lng, trackPoints[0].mp.lat, 0, 0 != mapShape.bRealLl ) * 1000 / scale;
        double distShapeLat = JNIOMapLib.GetDistance(trackPoints[0].mp.lng, trackPoints[0].mp.lat
        		, trackPoints[0].mp.lng, trackPoints[1].mp.lat, 0, 0 != mapShape.bRealLl ) * 1000 / scale;
        
        // 四舍五入用于判断大小椭圆
        double distShapeLngR = distShapeLng + 0.001;
        // Adding 0.001 before two-decimal formatting decides whether the extents count as equal;
        // for example, 10.001 and 10.003 become "10.00" and "10.00", so the shape is treated as
        // round.
        double distShapeLatR = distShapeLat + 0.001;
        String lngRText = LangUtil.format("%.2f", distShapeLngR);
        String latRText = LangUtil.format("%.2f", distShapeLatR);
        // 圆的长轴短轴一样
        if(0 != shapeType && lngRText.equals(latRText))
        {
        	shapeType = 1;
        }
        
        // Type 0 shows full extents, while types 1 and 2 show halves as radii; for example, a 200
        // extent is shown as 100.
        UiHelper.setTextIfChanged(lengthEdit, oFun.trimNumberText(LangUtil.format("%.1f", distShapeLng / (0 == shapeType ? 1.0 : 2.0))));
        UiHelper.setTextIfChanged(widthEdit, oFun.trimNumberText(LangUtil.format("%.1f", distShapeLat / (0 == shapeType ? 1.0 : 2.0))));
		
		
		refreshFields(false);
		
		UiHelper.setTextIfChanged(typeButton, shapeTypeNames[shapeType]);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UiHelper.handleActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * zeroAngle is true only after a type is picked in the dialog. It then resets the angles to
	 * 0/0 for type 0 and to 0/360 for the others; the onCreate call keeps the angles from the
	 * intent.
	 */
	void refreshFields(boolean zeroAngle) {
		String strLen = LangUtil.translate("长轴半径");
		String strWidth = LangUtil.translate("短轴半径");
		UiHelper.setVisibilityIfChanged(layoutRowC, View.VISIBLE);
		UiHelper.setVisibilityIfChanged(radiusRow, View.VISIBLE);
		switch (shapeType) {
		case 0:
			strLen = LangUtil.translate("长度");
			strWidth = LangUtil.translate("宽度");			
			if (zeroAngle) {
				startAngle = 0;
				endAngle = 0;
			}
			break;
		case 1:
			strLen = LangUtil.translate("半径");
			// A single radius is enough for type 1, so radiusRow is hidden.
			UiHelper.setVisibilityIfChanged(radiusRow, View.GONE);
			if (zeroAngle) {
				startAngle = 0;
				endAngle = 360;
			}
			break;
		default:
			if (zeroAngle) {
				startAngle = 0;
				endAngle = 360;
			}
			break;
		}
		UiHelper.setTextIfChanged(lengthLabel, strLen);
		UiHelper.setTextIfChanged(widthLabel, strWidth);
		UiHelper.setTextIfChanged(startAngleEdit, oFun.trimNumberText(LangUtil.format("%.1f", startAngle)));
		UiHelper.setTextIfChanged(endAngleEdit, oFun.trimNumberText(LangUtil.format("%.1f", endAngle)));

	}
	
	@Override
	public void onClick(View v) {
		if (v == views.leftButton) {
			this.finish();
		} else if (v == views.rightButton) {
			String s;

			// 2.起点角度
			s = UiHelper.getEditTextText(startAngleEdit).trim();
			startAngle = JNIOCommon.atof(s);

			// 3.终点角度
			s = UiHelper.getEditTextText(endAngleEdit).trim();
			endAngle = JNIOCommon.atof(s);

			// AngleChanged?
			double[] pStart = new double[] { mapShape.dStartAngle };
			double[] pEnd = new double[] { mapShape.dEndAngle };
			// The stored shape angles are converted with CadAngleToOmap before comparing. Only a
			// difference above 1e-6 triggers the angle checks and sends the angles back.
			JNIOCommon.CadAngleToOmap(pStart, pEnd);
			boolean bAngleChanged = (Math.abs(startAngle - pStart[0]) > 0.000001 || Math.abs(endAngle - pEnd[0]) > 0.000001);
			if (bAngleChanged) {
				// 起点要比终点小2度
				if (Math.abs(startAngle) > 0.000001 || Math.abs(endAngle) > 0.000001) {
					if (startAngle > endAngle - 2) {
						oFun.showMessage(this, null,
								LangUtil.translate("角度不全为0时, 起点角度必须比端点角度小2度以上"));
						return;
					}
				}

				if (startAngle < 0 || startAngle > 360) {
					oFun.showMessage(this, null,
							LangUtil.fillPlaceholders(LangUtil.translate("起点角度范围必须在(%1 - %2)之间"), 0, 360));
					return;
				}
				if (endAngle < 0 || endAngle > 720) {
					oFun.showMessage(this, null,
							LangUtil.fillPlaceholders(LangUtil.translate("端点角度范围必须在(%1 - %2)之间"), 0, 720));
					return;
				}
				// 0/0 and 0/360 mean a full shape and skip the ordering and sweep checks;
				// otherwise 10 to 370 fails because the sweep is 360.
				if (startAngle != 0	|| (endAngle != 0 && endAngle != 360)) {
					if (startAngle >= endAngle) {
						oFun.showMessage(this, null,
								LangUtil.translate("起始角度必须小于终止角度"));
						return;
					}
					if (endAngle - startAngle >= 360) {
						oFun.showMessage(this, null,
								LangUtil.translate("扇形夹角必须小于360度"));
						return;
					}
				}
			}

			// 4.长度
			s = UiHelper.getEditTextText(lengthEdit).trim();
			// Radius fields are doubled back to full extents, matching the halving in onCreate.
			double dMul = (0 == shapeType) ? 1 : 2;
			double lengthMeter = JNIOCommon.atof(s) * dMul;
			if (lengthMeter <= 0) {
				oFun.showMessage(this, null, LangUtil.translate((0 == shapeType ? "长度必须大于0"
								: (1 == shapeType ? "半径必须大于0" : "长轴半径必须大于0"))));
				return;
			}

			// 5.宽度
			s = UiHelper.getEditTextText(widthEdit).trim();
			dMul = (0 == shapeType) ? 1 : 2;
			double widthMeter = JNIOCommon.atof(s) * dMul;
			// A circle ignores the width field and uses the length for both extents.
			if (1 == shapeType) {
				widthMeter = lengthMeter;
			} else if (widthMeter <= 0) {
				oFun.showMessage(this, null, LangUtil.translate((0 == shapeType ? "宽度必须大于0"
								: "短轴半径必须大于0")));
				return;
			}

			double[] pArrayLat0 = new double[] { 0 };
			double[] pArrayLng0 = new double[] { 0 };
			double[] pArrayLat1 = new double[] { 0 };
			double[] pArrayLng1 = new double[] { 0 };

			{
				double distance = Math.abs(scale * lengthMeter);
				// Both checks above guarantee positive values, so the length offset always goes at
				// angle 0 and the width offset at -90 from point 0.
				double dAngle = lengthMeter > 0 ? 0.0 : 180.0;
				JNIOCommon.GetDistAngleLl(distance, dAngle,
						trackPoints[0].mp.lat, trackPoints[0].mp.lng,
						pArrayLat0, pArrayLng0, 0 != mapShape.bRealLl);
			}
			{
				double distance = Math.abs(scale * widthMeter);
				double dAngle = widthMeter > 0 ? -90 : 90.0;
				JNIOCommon.GetDistAngleLl(distance, dAngle,
						trackPoints[0].mp.lat, trackPoints[0].mp.lng,
						pArrayLat1, pArrayLng1, 0 != mapShape.bRealLl);
			}

			// The returned point takes its longitude from the length offset and its latitude from
			// the width offset; the angles are added only when they changed.
			double lng = pArrayLng0[0];
			double lat = pArrayLat1[0];

			Bundle bunde = new Bundle();
			bunde.putDouble("lat", lat);
			bunde.putDouble("lng", lng);

			if (bAngleChanged) {
				bunde.putDouble("dAngleStart", startAngle);
				bunde.putDouble("dAngleEnd", endAngle);
			}
			UiHelper.finishOkWithExtras(this, bunde);
		}
		else if(v == typeButton)
		{
			// The dialog's selected index becomes shapeType directly, so the order of
			// shapeTypeNames must match types 0, 1 and 2.
			DialogInterface.OnClickListener oc = (dialog, which) -> {
				shapeType = which;
				UiHelper.setTextIfChanged(typeButton, shapeTypeNames[shapeType]);
				refreshFields(true);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, shapeTypeNames,
					LangUtil.translate("类型"), Gravity.CENTER, shapeType, oc, null);
		}
	}
}
