/*
 * A dialog with two wheels for choosing a minimum and a maximum display level index. Both
 * constructors store their arguments and call buildLayout, which binds the wheels and wires the
 * buttons. Scrolling a wheel updates the stored index and redraws the level text. OK passes the
 * pair to the callback only when JNIOMapSrvFunc.CheckObjShowLevel accepts it. The window is placed
 * against one side on pad layouts, and made as wide as the screen otherwise.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldador.aldadorLib.IntPairCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.wheelview.Wheel3DView;

import java.util.ArrayList;

public class ShowLevelDialog extends Dialog {
	/**
	 * The four-argument constructor leaves both indices at 0, so the wheels start at their first
	 * entries unless setLevels is called.
	 */
	private int minIndex;
	private int maxIndex;
	TextView btnBottomcancelbtn;
	Context context;
	ArrayList minLevels;  
	ArrayList maxLevels;  
	IntPairCallback listener;
	TextView btnBottomokbtn;
	TextView txtLevel;
	Wheel3DView wheelMin;
	Wheel3DView wheelMax;
	private int gravity = Gravity.BOTTOM;
	
	String title;
	
	/**
	 * Changes the stored indices and moves the wheels to them.
	 */
	public ShowLevelDialog setLevels(int min,int max) {
		// buildLayout has already run in the constructor, so the wheels exist here and can be
		// moved at once.
		minIndex=min;
		maxIndex=max;
		wheelMin.setCurrentIndex(minIndex);
		wheelMax.setCurrentIndex(maxIndex);
		return this;
	}
	public ShowLevelDialog(Context context,String title,
			ArrayList minLevels, ArrayList maxLevels,IntPairCallback callback) {
		super(context, ResIds.dialogTheme);
		
		this.context = context;
		this.minLevels=minLevels;
		this.maxLevels=maxLevels;
		this.listener=callback;
		this.title=title;

	    buildLayout();
	}

	private void buildLayout() 
	{
		View view = LayoutInflater.from(getContext()).inflate(ResourceIds3.showLevelDialogLayout, null);
		
		// The screen metrics are used only for the phone-layout minimum width.
		Display display =((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		Window win = this.getWindow();
		// Sets the default gravity first; the pad branch below may replace it.
		win.setGravity(gravity);
		
		btnBottomcancelbtn = (TextView) view.findViewById(ViewIds.btnCancel);
		btnBottomokbtn = (TextView) view.findViewById(ViewIds.btnOk);
		txtLevel= (TextView) view.findViewById(ViewIds.txtLevel);
		 wheelMin= (Wheel3DView) view.findViewById(ViewIds.wheelMin);
		 wheelMax= (Wheel3DView) view.findViewById(ViewIds.wheelMax);
		
		// The wheels are given the same list objects the dialog holds.
		wheelMin.items=minLevels;
		wheelMax.items=maxLevels;
		wheelMin.setCurrentIndex(minIndex);
		wheelMax.setCurrentIndex(maxIndex);
		
		 ShowLevelDialog dia=this;
		UiHelper.setTextIfChanged(btnBottomcancelbtn, LangUtil.translate("取消"));
		UiHelper.setTextIfChanged(btnBottomokbtn, LangUtil.translate("确定"));
		// The title shows until the first wheel scroll replaces it with the computed level text.
		UiHelper.setTextIfChanged(txtLevel, this.title);

		btnBottomcancelbtn.setOnClickListener(v->{dia.dismiss();});

		btnBottomokbtn.setOnClickListener(v->{
			// If the check fails, an alert is shown and the dialog stays open with its indices
			// unchanged.
			if(JNIOMapSrvFunc.CheckObjShowLevel(minIndex, maxIndex))
			{
				listener.onPair(minIndex,maxIndex);
				dia.dismiss();
			}
			else
			{
				oFun.showAlertMessage(context, null,LangUtil.translate("最大显示级别不能小于最小显示级别"));
			}
			});

		// Stores the new index, moves the wheel to it, and rebuilds the text from both current
		// indices.
		wheelMin.setOnWheelSelectListener((wView, nWhichScrolling,nCurSelIdx)->{
				dia.minIndex=nCurSelIdx;
				wView.selectIndex(nCurSelIdx);
				dia.refreshLevelText();
				
		});
		wheelMax.setOnWheelSelectListener((wView, nWhichScrolling,nCurSelIdx)->{
			dia.maxIndex=nCurSelIdx;
			wView.selectIndex(nCurSelIdx);
			dia.refreshLevelText();
		});

		setContentView(view);
		
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		
		// On pads, the gravity follows the rightSideLayout setting. The 17dp offset and window
		// width are set only when mainActivity is non-null.
		if( oFun.isPadLayout(getContext()))
		{
			win.setGravity(AppSettings.rightSideLayout ? 8388613 : 8388611);
			if(AppUtils.mainActivity!=null)
			{
			lp.x = oFun.dpToPx(getContext(), 17);
			lp.width = oFun.getWindowWidth(context);
			}
		}
		else
		{
			view.setMinimumWidth((outMetrics.widthPixels));
		}
				
		win.setBackgroundDrawableResource(oFun.isNightMode(getContext()) ? ResourceIds2.dialogBgNight : ResourceIds2.dialogBg);
				
		// Written back last so that the x offset and width set above take effect.
		win.setAttributes(lp);
	}
	
	/**
	 * Builds a fresh dialog that starts from the current selection and gravity.
	 */
	public ShowLevelDialog copy() {
		return new ShowLevelDialog(context, title, minLevels, minIndex, maxLevels,
				maxIndex, listener, gravity);
	}
	void refreshLevelText() {
		String s=JNIOCommon.GetMapObjShowLevelTxt(minIndex, maxIndex);
		UiHelper.setTextIfChanged(txtLevel, s);
	}
	/**
	 * Sets the indices before buildLayout, so the wheels start at min and max.
	 */
	public ShowLevelDialog (Context context,  String title, ArrayList minLevels,int min,
			 ArrayList maxLevels,int max,IntPairCallback callback,int gravity) {
		super(context, ResIds.dialogTheme);
		this.context = context;
		this.minLevels=minLevels;
		this.maxLevels=maxLevels;
		this.minIndex=min;
		this.maxIndex=max;
		this.listener=callback;
	    this.title=title;
	    this.gravity=gravity;
		
		buildLayout();
	}
}
