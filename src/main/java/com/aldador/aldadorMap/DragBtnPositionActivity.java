/*
 * Lets the user reposition the map's overlay controls by long-pressing one and dragging it around
 * a preview canvas. Each view gets its starting position from LayoutPositions through
 * adjustInterfaceElement and applyLayoutRule. A finished drag is turned into edge-anchored dp
 * margins, queued in adjustedItems and applied to the view at once. Save writes every queued entry
 * back to LayoutPositions, but only for VIP users. A tap without a drag opens
 * CustomElementActivity for that element instead.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class DragBtnPositionActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		View.OnTouchListener,View.OnLongClickListener {
	Toolbar toolbar;
	LinearLayout contentLayout;
	PercentRelativeLayout canvasLayout;
	LinearLayout bottomLayout;
	TextView resetButton,saveButton;
	TextView saveTopButton,layoutButton,undoButton;
	LinearLayout toolbarPanel;
	
	DesignButtonBar bottomBarHelper= new DesignButtonBar();

	/**
	 * Raw screen coordinates of the last touch event; each ACTION_MOVE measures its delta from
	 * them and then overwrites them.
	 */
	private int lastRawX, lastRawY;

	/**
	 * Pending edits, one int[5] per finished drag: {element id, horizontal mode, horizontal value,
	 * vertical mode, vertical value}. Dragging the same element twice adds two entries, and save
	 * applies them in list order.
	 */
	ArrayList adjustedItems = new ArrayList();
	/**
	 * Each entry is an ArrayList whose item 0 is the View and item 1 is the int[4] key array
	 * passed to applyLayoutRule; undo pops from the end.
	 */
	ArrayList undoStack = new ArrayList();

	
	/**
	 * topInset is the canvas's top padding and bottomPadding is its bottom padding, both in px and
	 * set in onCreate.
	 */
	int topInset,bottomPadding;
	int[] screenSize;
	/**
	 * Height and width of the draggable area in px. They stay 0 until the runnable posted in
	 * onCreate runs after the first layout pass.
	 */
	int containerHeight, containerWidth;

	ImageView fullscreenButton = null;
	ImageView photoTabButton = null;
	ImageView recordTabButton = null;
	ImageView mapToggleButton = null;
	
	ImageView layerToggleButton = null;
	ImageView zoomInButton = null;
	ImageView zoomOutButton = null;
	
	ImageView fullscreenLocateButton = null;
	ImageView deviceButton = null;
	ImageView gpsButton = null;
	ImageView clearTempButton = null;
	ImageView favoriteButton = null;
	ImageView routeButton = null;
	
	Button scaleBar = null;
	ImageView button3d = null;
	ImageView compassImage = null;
	ImageView quickMapButton = null;
	ImageView mapAnimRecordButton = null;
	
	LinearLayout rotatePanel = null;
	ImageView rotateLeftButton;
	ImageView rotateRightButton;
	
	LinearLayout tiltPanel = null;
	ImageView tiltUpButton;
	ImageView tiltDownButton;
	
	ImageView textLabelButton = null;
	
	/**
	 * Index in adjustedItems of the compass entry most recently added, or -1 when no compass drag
	 * is pending; save uses it to turn compass margins into percentages.
	 */
	int selectedIndex=-1;

	/**
	 * 44dp plus a fifth of the status bar height (integer division), in px. saveDragPosition uses
	 * it to correct a view's top before converting it to a margin.
	 */
	private int toolbarOffset=oFun.dpToPx(ActivityHolder.mainActivity,44.0F)+(aldadorMapActivity.statusBarHeight/5);
	
	ArrayList pendingItems=new ArrayList();
	/**
	 * Set by onLongClick and cleared when the gesture ends. While it is true, onTouch moves the
	 * view and consumes the events.
	 */
	private boolean dragging=false;

	// === Unified click handler ===
	@Override
	public void onClick(View view) {
		// Both save buttons share this path. Non-VIP users get a dialog that closes the activity,
		// and nothing is written.
		if (view == saveButton || view == saveTopButton) {
			if (JNIOMapSrv.GetVipLevel() <= 0) {
				oFun.showMessageDialog(this, LangUtil.translate("温馨提示"), LangUtil.translate("您不是VIP用户,所做的修改将无法生效"), (dialog, which) -> {
					DragBtnPositionActivity.this.finish();
				});
				return;
			}
			// Each pending entry is written and then applied in turn, so later entries for the
			// same id are processed after earlier ones.
			for(int i=0;i<adjustedItems.size();i++) {
				int [] values=(int[])adjustedItems.get(i);
				// Once a compass drag is pending, every id 24 entry has its horizontal dp margin
				// converted into percent mode 2. For example, a 400dp canvas with a right margin
				// of 100dp gives 25, stored as 100-25=75. applyLayoutRule then maps 75 back to a
				// right percent margin of 0.25. The array is changed in place.
				if(selectedIndex!=-1&&values[0]==24) {
					// Integer division, so this depends on containerWidth having been measured,
					// which makes the width in dp non-zero.
					int percent=values[2]*100/DataUtils.pxToDp(this, containerWidth);
					values[2]=values[1]==1?100-percent:percent;
					values[1]=2;
				}
				LayoutPositions.setElementMargins(
						values[0], values[1],values[2],values[3],values[4]);
				LayoutPositions.applyLayoutForElement(values[0]);
			}
			// Ends the activity with an OK result and no extras once all entries are written.
			UiHelper.finishWithOkExtras(this, null);
		} else if (view == resetButton) {
			String message=LangUtil.translate("该操作会恢复到系统初始状态!");
            oFun.showConfirmDialog(this, LangUtil.translate("温馨提示"),
            		message, (dialog, which) -> {
            // After the layouts are refreshed, every element is repositioned from them. All
            // pending edits, undo history and the compass marker are then dropped, so a later save
            // writes nothing from before the reset.
            LayoutPositions.refreshElementLayouts();
            applyAllElementPositions();
            adjustedItems = new ArrayList();
            undoStack = new ArrayList();
            selectedIndex=-1;
            dialog.dismiss();
            });
		} else if (view == undoButton) {
			// Restores the view stored in the newest undo entry to its saved keys, then removes
			// that entry. The button is disabled as soon as the stack is empty.
			if(!undoStack.isEmpty()) {
				ArrayList undoItem=(ArrayList)undoStack.get(undoStack.size()-1);
				applyLayoutRule((View)undoItem.get(0),(int[])undoItem.get(1));
				undoStack.remove(undoStack.size()-1);
				if(undoStack.isEmpty())
					UiHelper.setEnabledIfChanged(view,false);
			}
			else {
				UiHelper.setEnabledIfChanged(view,false);
			}
			
		}

	}
	
    /** 按保存的布局调整元素 */
    public void adjustInterfaceElement(View view) {
    	// Non-VIP users get layouts from computeLayoutTablet and VIP users from
    	// computeLayoutFromConfig. Either one fills the four keys that applyLayoutRule expects,
    	// and the view is left untouched when it returns false.
    	int id=getButtonId(view);
    	int[] layout=new int[4];
    	boolean ret=false;

    	if(JNIOMapSrv.GetVipLevel()<=0) {
    		ret=LayoutPositions.computeLayoutTablet(id, layout);
    	}else {
    		ret=LayoutPositions.computeLayoutFromConfig(id, layout);
    	}
    	if(ret) {
    		applyLayoutRule(view,layout);
    		// The compass is excluded from scaling, and so are the scale bar (a Button) and the
    		// panels (LinearLayouts), because they are not ImageViews.
    		if(view instanceof ImageView&&view!=compassImage) {
        		ViewUtil.applyViewScale(view);
        	}
    	}
    }

	// === Record dragged position ===

	private void saveDragPosition(View view) {
		// stdX is the vertical offset and stdY the horizontal one, both in dp. stdX2 is the gap
		// from the view's right edge to the canvas's right edge, and stdY2 is the canvas height
		// minus stdX.
		int canvasWidthDp=DataUtils.pxToDp(this, containerWidth);
		int canvasHeightDp=DataUtils.pxToDp(this, containerHeight);
		// A view in the upper half is shifted up by toolbarOffset, and one in the lower half is
		// shifted down by half of it. With toolbarOffset 150px, a top of 300px in a 1600px area
		// becomes 150px.
		int adjustTop=view.getTop()-(view.getTop()<containerHeight/2?toolbarOffset:-toolbarOffset/2);
		int elementY=view.getLeft();
		int stdX=DataUtils.pxToDp(this, adjustTop);
		int stdY=DataUtils.pxToDp(this, elementY);
		int stdX2=canvasWidthDp-stdY-DataUtils.pxToDp(this, view.getWidth());
		int stdY2=canvasHeightDp-stdX;
		int id=getButtonId(view);
		int[] values=new int[4];
		boolean ret=false;
		// The existing layout is fetched only to check that this element has one. If neither
		// source knows the id, the drag is discarded and the view keeps the position layout() gave
		// it.
		if(JNIOMapSrv.GetVipLevel()<=0) {
			ret=LayoutPositions.computeLayoutTablet(id, values);
		}else {
			ret=LayoutPositions.computeLayoutFromConfig(id, values);
		}
		
		if(!ret)return;
		int layoutkeys[]=new int[4];
		// The horizontal anchor is the nearer side. On a 400dp canvas, a 48dp view whose left is
		// at 300dp is past the middle, so it becomes mode 1 (right) with margin 400-300-48=52dp.
		if(canvasWidthDp/2>stdY) {
			layoutkeys[0]=0;
			layoutkeys[1]=stdY;
		}else {
			layoutkeys[0]=1;
			layoutkeys[1]=stdX2;
		}
		// Vertical anchoring works the same way: top margin stdX in the upper half, otherwise mode
		// 1 with a bottom margin of canvas height minus stdX.
		if(canvasHeightDp/2>stdX) {
			layoutkeys[2]=0;
			layoutkeys[3]=stdX;
		}else {
			layoutkeys[2]=1;
			layoutkeys[3]=stdY2;
		}
		
		// The id is looked up again at save time, so adjustedItems never holds a view reference.
		adjustedItems.add(new int[]{id,layoutkeys[0],layoutkeys[1],layoutkeys[2],layoutkeys[3]});
		if(view==compassImage) {
			selectedIndex=adjustedItems.size()-1;
		}

		// Replaces the temporary bounds set by view.layout() with real layout params, so the new
		// position survives the next layout pass.
		applyLayoutRule(view, layoutkeys);
	}

	/**
	 * Maps each control to the numeric element id shared with LayoutPositions and
	 * CustomElementActivity. Any other view gives 0, which onTouch treats as "no editor".
	 */
	private int getButtonId(View view) {
		if (view == fullscreenButton)
			return 2;
		if (view == photoTabButton)
			return 3;
		if (view == recordTabButton)
			return 4;
		if (view == mapToggleButton)
			return 11;
		if (view == layerToggleButton)
			return 38;
		if (view == zoomInButton)
			return 12;
		if (view == zoomOutButton)
			return 13;
		if (view == fullscreenLocateButton)
			return 14;
		if (view == deviceButton)
			return 20;
		if (view == gpsButton)
			return 21;
		if (view == clearTempButton)
			return 25;
		if (view == favoriteButton)
			return 22;
		if (view == routeButton)
			return 42;
		if (view == scaleBar)
			return 28;
		if (view == button3d)
			return 23;
		if (view == compassImage)
			return 24;
		if (view == quickMapButton)
			return 32;
		if (view == mapAnimRecordButton)
			return 37;
		if (view == rotatePanel)
			return 27;
		if (view == tiltPanel)
			return 26;
		if (view == toolbarPanel)
			return 30;
		if (view == textLabelButton)
			return 40;
		return 0;
	}
	
	/**
	 * Localized display name for each control, passed to CustomElementActivity as its title. It
	 * returns an empty string for unknown views, which onTouch also checks.
	 */
	private String getButtonTitle(View view) {
		if (view == fullscreenButton)
			return LangUtil.translate("全屏切换按钮");
		if (view == photoTabButton)
			return LangUtil.translate("照相标签按钮");
		if (view == recordTabButton)
			return LangUtil.translate("录音标签按钮");
		if (view == mapToggleButton)
			return LangUtil.translate("地图切换按钮");
		if (view == layerToggleButton)
			return LangUtil.translate("叠加层切换按钮");
		if (view == zoomInButton)
			return LangUtil.translate("放大按钮");
		if (view == zoomOutButton)
			return LangUtil.translate("缩小按钮");
		if (view == fullscreenLocateButton)
			return LangUtil.translate("全屏时定位按钮");
		if (view == deviceButton)
			return LangUtil.translate("外围设备按钮");
		if (view == gpsButton)
			return LangUtil.translate("GPS设置按钮");
		if (view == clearTempButton)
			return LangUtil.translate("清除临时对象按钮");
		if (view == favoriteButton)
			return LangUtil.translate("快速收藏当前位置按钮");
		if (view == routeButton)
			return LangUtil.translate("目的地直线导航按钮");
		if (view == scaleBar)
			return LangUtil.translate("比例尺");
		if (view == button3d)
			return LangUtil.translate("3D按钮");
		if (view == compassImage)
			return LangUtil.translate("3D指南针");
		if (view == quickMapButton)
			return LangUtil.translate("快速切换地图按钮");
		if (view == mapAnimRecordButton)
			return LangUtil.translate("地图动画录制按钮");
		if (view == rotatePanel)
			return LangUtil.format("%s[%s]",LangUtil.translate("3D操作面板"),LangUtil.translate("旋转角"));
		if (view == tiltPanel)
			return LangUtil.format("%s[%s]",LangUtil.translate("3D操作面板"),LangUtil.translate("仰角"));
		if (view == toolbarPanel)
			return LangUtil.translate("设计工具条");
		if (view == textLabelButton)
			return LangUtil.translate("文本标签按钮");
		return "";
	}
	/**
	 * The tilt and rotate panels are not listed here because refreshVisibility creates and
	 * positions them itself.
	 */
	void applyAllElementPositions() {
		adjustInterfaceElement(fullscreenButton);
		adjustInterfaceElement(photoTabButton);
		adjustInterfaceElement(recordTabButton);
		adjustInterfaceElement(mapToggleButton);
		adjustInterfaceElement(layerToggleButton);
		adjustInterfaceElement(zoomInButton);
		adjustInterfaceElement(zoomOutButton);
		adjustInterfaceElement(fullscreenLocateButton);
		adjustInterfaceElement(deviceButton);
		adjustInterfaceElement(gpsButton);
		adjustInterfaceElement(clearTempButton);
		adjustInterfaceElement(favoriteButton);
		adjustInterfaceElement(routeButton);
		adjustInterfaceElement(scaleBar);
		adjustInterfaceElement(button3d);
		adjustInterfaceElement(compassImage);
		adjustInterfaceElement(quickMapButton);
		adjustInterfaceElement(mapAnimRecordButton);
		adjustInterfaceElement(toolbarPanel);
		adjustInterfaceElement(textLabelButton);
	}

	void updateLabels() {
		UiHelper.setTextIfChanged(resetButton, LangUtil.translate("重置"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(saveTopButton, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(layoutButton, LangUtil.translate("自定义按钮布局"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * keys[0..1] set the horizontal mode and value, and keys[2..3] the vertical ones. Mode 0
	 * anchors to the left/top with a dp margin, mode 1 to the right/bottom with a dp margin, and
	 * mode 2 treats the value as a percentage of the parent. Any other mode adds no rule on that
	 * axis.
	 */
	void applyLayoutRule(View v, int[] keys) {
		ViewGroup.LayoutParams oldLp=v.getLayoutParams();
		PercentRelativeLayout.LayoutParams lp=new PercentRelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int value2=keys[1];
		int lpkey=keys[0];
		if(lpkey==0) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.leftMargin=AppUtil.dpToPx(this, value2);
		}else if(lpkey==1) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin=AppUtil.dpToPx(this, value2);
		}else if(lpkey==2) {
			// In percent mode, 50 centres the view. Below 50 the value is a leading margin, so 30
			// gives a left margin of 0.30. Above 50 it becomes a trailing margin of 100 minus the
			// value.
			if(value2==50) {
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}else if(value2<50){
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.getPercentLayoutInfo().leftMarginPercent = value2*1.0f/100;
			}else{
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.getPercentLayoutInfo().rightMarginPercent = (100-value2)*1.0f/100;
			}
		}
	
		// The same three modes are applied again to the vertical axis with keys[2] and keys[3].
		value2=keys[3];
		lpkey=keys[2];
		if(lpkey==0) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.topMargin=AppUtil.dpToPx(this, value2);
		}else if(lpkey==1) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.bottomMargin=AppUtil.dpToPx(this, value2);
		}else if(lpkey==2) {
			if(value2==50) {
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
			}else if(value2<50){
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.getPercentLayoutInfo().topMarginPercent = value2*1.0f/100;
			}else{
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.getPercentLayoutInfo().bottomMarginPercent = (100-value2)*1.0f/100;
			}
		}
		
		// New params always start at WRAP_CONTENT, so the old width and height are copied over to
		// keep any fixed size the view had.
		if(oldLp!=null) {
			lp.width=oldLp.width;
			lp.height=oldLp.height;
		}
		v.setLayoutParams(lp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityDragBtnPosition);
		// Portrait is forced unless the device runs API level 26 or the main activity allows
		// rotation.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && !aldadorMapActivity.allowRotation)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/* 初始化视图 */
		toolbar = (Toolbar) findViewById(ViewIds.toolbarId);
		saveTopButton = (TextView) findViewById(ViewIds.saveTopId);
		layoutButton = (TextView) findViewById(ViewIds.layoutId);
		undoButton = (TextView) findViewById(ViewIds.undoId);

		contentLayout = (LinearLayout) findViewById(ViewIds.contentId);
		canvasLayout = (PercentRelativeLayout) findViewById(ViewIds.canvasId);
		resetButton = (TextView) findViewById(ViewIds.resetId);
		saveButton = (TextView) findViewById(ViewIds.saveId);
		toolbarPanel = (LinearLayout) findViewById(ViewIds.toolbarPanelId);
		bottomLayout = (LinearLayout) findViewById(ViewIds.bottomId);

		fullscreenButton = (ImageView) findViewById(ViewIds.fullscreenId);
		photoTabButton = (ImageView) findViewById(ViewIds.photoTabId);
		recordTabButton = (ImageView) findViewById(ViewIds.recordTabId);
		mapToggleButton = (ImageView) findViewById(ViewIds.mapToggleId);
		layerToggleButton = (ImageView) findViewById(ViewIds.layerToggleId);
		zoomInButton = (ImageView) findViewById(ViewIds.zoomInId);
		zoomOutButton = (ImageView) findViewById(ViewIds.zoomOutId);
		fullscreenLocateButton = (ImageView) findViewById(ViewIds.fullscreenLocateId);
		deviceButton = (ImageView) findViewById(ViewIds.deviceId);
		gpsButton = (ImageView) findViewById(ViewIds.gpsId);
		clearTempButton = (ImageView) findViewById(ViewIds.clearTempId);
		favoriteButton = (ImageView) findViewById(ViewIds.favoriteId);
		routeButton = (ImageView) findViewById(ViewIds.routeId);
		scaleBar = (Button) findViewById(ViewIds.scaleBarId);
		button3d = (ImageView) findViewById(ViewIds.button3dId);
		compassImage = (ImageView) findViewById(ViewIds.compassId);
		quickMapButton = (ImageView) findViewById(ViewIds.quickMapId);
		mapAnimRecordButton=(ImageView)findViewById(ViewIds.mapAnimRecordId);
		
		textLabelButton=(ImageView)findViewById(ViewIds.textLabelId);
		
		fullscreenButton.setOnLongClickListener(this);
		fullscreenButton.setOnTouchListener(this);
		
		textLabelButton.setOnLongClickListener(this);
		textLabelButton.setOnTouchListener(this);
		
		photoTabButton.setOnLongClickListener(this);
		photoTabButton.setOnTouchListener(this);
		
		recordTabButton.setOnLongClickListener(this);
		recordTabButton.setOnTouchListener(this);

		mapToggleButton.setOnLongClickListener(this);
		mapToggleButton.setOnTouchListener(this);

		layerToggleButton.setOnLongClickListener(this);
		layerToggleButton.setOnTouchListener(this);

		zoomInButton.setOnLongClickListener(this);
		zoomInButton.setOnTouchListener(this);

		zoomOutButton.setOnLongClickListener(this);
		zoomOutButton.setOnTouchListener(this);

		fullscreenLocateButton.setOnLongClickListener(this);
		fullscreenLocateButton.setOnTouchListener(this);

		deviceButton.setOnLongClickListener(this);
		deviceButton.setOnTouchListener(this);

		gpsButton.setOnLongClickListener(this);
		gpsButton.setOnTouchListener(this);

		clearTempButton.setOnLongClickListener(this);
		clearTempButton.setOnTouchListener(this);

		favoriteButton.setOnLongClickListener(this);
		favoriteButton.setOnTouchListener(this);

		routeButton.setOnLongClickListener(this);
		routeButton.setOnTouchListener(this);
		
		scaleBar.setOnLongClickListener(this);
		scaleBar.setOnTouchListener(this);

		button3d.setOnLongClickListener(this);
		button3d.setOnTouchListener(this);

		compassImage.setOnLongClickListener(this);
		compassImage.setOnTouchListener(this);

		quickMapButton.setOnLongClickListener(this);
		quickMapButton.setOnTouchListener(this);
		
		mapAnimRecordButton.setOnLongClickListener(this);
		mapAnimRecordButton.setOnTouchListener(this);

		toolbarPanel.setOnLongClickListener(this);
		toolbarPanel.setOnTouchListener(this);
		

		resetButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		saveTopButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);

		toolbar.setNavigationOnClickListener((v) -> finish());
		
		RelativeLayout.LayoutParams pp=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pp.setMargins(oFun.dpToPx(this,9.0F), aldadorMapActivity.statusBarHeight, oFun.dpToPx(this,9.0F), 0);
		contentLayout.setLayoutParams(pp);
		// The bottom gap copies the main activity's bottom bar height minus the navigation bar,
		// and the top inset is 44dp plus 1.1 status bar heights. This makes the canvas match the
		// area the real map controls occupy.
		bottomPadding=ActivityHolder.mainActivity.bottomBarView.getHeight()-aldadorMapActivity.navBarHeight;
		topInset = oFun.dpToPx(ActivityHolder.mainActivity,44.0F)+(int)(aldadorMapActivity.statusBarHeight*1.1);
		canvasLayout.setPadding(0,topInset, 0, bottomPadding);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
		lp.height=bottomPadding;
		bottomLayout.setLayoutParams(lp);

		// Visibility and the optional panels must be set up before applyAllElementPositions, so
		// that the panel views exist when their own positions are applied.
		refreshVisibility(true);

		// Initialize bottom bar helper
		bottomBarHelper.initReadOnly(this, toolbarPanel, true);

		// Apply positions and labels
		applyAllElementPositions();
		updateLabels();
		
		screenSize=oFun.getScreenSize(this);

		// Canvas dimensions are read only after layout, when getHeight and getWidth return real
		// values. Until then drag clamping and save see a zero-sized area.
		canvasLayout.post(new Runnable() {
			@Override
			public void run() {
				containerHeight=canvasLayout.getHeight() - bottomPadding - topInset;
				containerWidth=canvasLayout.getWidth();
			}
		});
		
		// Warn non-VIP users that changes will not take effect
		if (JNIOMapSrv.GetVipLevel() <= 0) {
			oFun.showMessageDialog(this, LangUtil.translate("温馨提示"), LangUtil.translate("您不是VIP用户,所做的修改将无法生效"), (dialog, which) -> {
				dialog.dismiss();
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// === Long-press to start drag ===

	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves the long press unconsumed. From this point onTouch starts
		// returning true and takes over the gesture.
		dragging = true;
		return false;
	}

	// === Touch: drag positioning ===

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// While dragging is false, this returns false for DOWN, so the view's own handling still
		// runs, and that handling is what detects the long press.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves are ignored until a long press has started a drag.
			if (!dragging)
				return false;
			int dx = (int) (event.getRawX() - lastRawX);
			int dy = (int) (event.getRawY() - lastRawY);
			int newLeft = view.getLeft() + dx;
			int newTop = view.getTop() + dy;
			int newRight = view.getRight() + dx;
			int newBottom = view.getBottom() + dy;

			// The view keeps its size while it is clamped inside the area. For example, a 100px
			// view whose new right edge is 1100 in a 1080px area is placed at 980..1080.
			if (newLeft < 0) {
				newLeft = 0;
				newRight = view.getWidth();
			} else if (newRight > containerWidth) {
				newRight = containerWidth;
				newLeft = containerWidth - view.getWidth();
			}
			// Vertical limits run from topInset to topInset plus containerHeight, which keeps the
			// view out of the padded toolbar and bottom bar regions.
			if (newTop < topInset) {
				newTop = topInset;
				newBottom = topInset+view.getHeight();
			} else if (newBottom-topInset > containerHeight) {
				newBottom = containerHeight+topInset;
				newTop = containerHeight-view.getHeight()+topInset;
			}

			// Only the view's current bounds change here. saveDragPosition turns them into layout
			// params when the gesture ends.
			view.layout(newLeft, newTop, newRight, newBottom);

			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
		// CANCEL is handled like UP for a drag, so a cancelled drag is still saved.
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				saveDragPosition(view);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int id=getButtonId(view);
				String title=getButtonTitle(view);
				if(id!=0&&!title.isEmpty()) {
					Bundle bd=new Bundle();
					bd.putString("strTitle", title);
					bd.putInt("nBtnId", id);
					UiHelper.startActivityForDefaultResult(this, CustomElementActivity.class, bd);
				}
			}
			break;
		}
		// After UP or CANCEL the flag is already false, so the final event is not reported as
		// consumed.
		return dragging;
	}	
	/**
	 * When bShow is true, each control's visibility follows its AppSettings flag. The panel steps
	 * below run whatever bShow is, and every call creates and adds a new panel.
	 */
	public void refreshVisibility(boolean bShow) {
		if(bShow) {
			UiHelper.setVisibilityIfChanged(scaleBar,AppSettings.showScaleBar? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(layerToggleButton,AppSettings.showLayerSwitchButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(zoomOutButton,AppSettings.showZoomButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(zoomInButton,AppSettings.showZoomButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(fullscreenButton,AppSettings.showFullscreenButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(photoTabButton,AppSettings.showPhotoTagButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(recordTabButton,AppSettings.showRecordTagButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(mapToggleButton,AppSettings.showMapSelectButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(deviceButton,AppSettings.showExternalDeviceButton? View.VISIBLE : View.GONE);
			// The device and GPS buttons share the same setting, so they always show or hide
			// together.
			UiHelper.setVisibilityIfChanged(gpsButton,AppSettings.showExternalDeviceButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(favoriteButton,AppSettings.showFavoriteButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(textLabelButton,AppSettings.showTextLabelButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(clearTempButton,AppSettings.showClearTempButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(routeButton,AppSettings.showDestLineNavButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(button3d,AppSettings.show3DButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(compassImage,AppSettings.showCompass? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(quickMapButton,AppSettings.showQuickSwitchMapButton? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(mapAnimRecordButton,AppSettings.showMapAnimationButton? View.VISIBLE : View.GONE);
		}
		if(AppSettings.show3dPanelElev){
			addTiltPanel();
			adjustInterfaceElement(tiltPanel);
		}
		if(AppSettings.showRotatePanel) {
			addRotatePanel();
			adjustInterfaceElement(rotatePanel);
		}
	}

	/**
	 * Builds a vertical column of up arrow, round centre and down arrow on the canvas. The panel
	 * has a touch listener but no long-click listener.
	 */
	public void addTiltPanel(){
		tiltPanel= new LinearLayout(this);
		tiltPanel.setOrientation(LinearLayout.VERTICAL);
		tiltPanel.setOnTouchListener(this);
		PercentRelativeLayout.LayoutParams rp=new PercentRelativeLayout.LayoutParams(
		    		ViewGroup.LayoutParams.WRAP_CONTENT,
		    		ViewGroup.LayoutParams.WRAP_CONTENT);

		int pd=AppUtil.dpToPx(this,6.0F);
		tiltUpButton=new ImageView(this);
		tiltUpButton.setImageResource(DrawableRes.iconTiltUp);
		tiltUpButton.setPadding(pd, pd, pd, pd);
		tiltUpButton.setAlpha(0.5f);

		tiltDownButton=new ImageView(this);
		tiltDownButton.setImageResource(DrawableRes.iconTiltDown);
		tiltDownButton.setPadding(pd, pd, pd, pd);
		tiltDownButton.setAlpha(0.5f);

		ImageButton circle=new ImageButton(this);
		circle.setBackgroundResource(DrawableRes.panelButtonBg);
		circle.setPadding(pd, pd, pd, pd);
		// The centre circle is made non-clickable, so it only serves as decoration inside the
		// panel.
		circle.setClickable(false);
		
		tiltPanel.addView(tiltUpButton);
		tiltPanel.addView(circle);
		tiltPanel.addView(tiltDownButton);

		canvasLayout.addView(tiltPanel, rp);
	}

	/**
	 * Builds a horizontal row of left arrow, round centre and right arrow. The arrow icons are set
	 * as backgrounds rather than image content.
	 */
	public void addRotatePanel() {
		rotatePanel= new LinearLayout(this);
		rotatePanel.setOrientation(LinearLayout.HORIZONTAL);
		rotatePanel.setOnTouchListener(this);
		PercentRelativeLayout.LayoutParams rp=new PercentRelativeLayout.LayoutParams(
	    		ViewGroup.LayoutParams.WRAP_CONTENT,
	    		ViewGroup.LayoutParams.WRAP_CONTENT);

		int pd=AppUtil.dpToPx(this,6.0F);
		rotateLeftButton=new ImageView(this);
		rotateLeftButton.setBackgroundResource(DrawableRes.iconRotateLeft);
		rotateLeftButton.setPadding(pd, pd, pd, pd);
		rotateLeftButton.setAlpha(0.5f);

		rotateRightButton=new ImageView(this);
		rotateRightButton.setBackgroundResource(DrawableRes.iconRotateRight);
		rotateRightButton.setPadding(pd, pd, pd, pd);
		rotateRightButton.setAlpha(0.5f);

		ImageButton circle=new ImageButton(this);
		circle.setBackgroundResource(DrawableRes.panelButtonBg);
		// Horizontal padding three times the vertical padding makes this centre circle wider than
		// the one in the tilt panel.
		circle.setPadding(pd*3, pd, pd*3, pd);
		
		
		rotatePanel.addView(rotateLeftButton);
		rotatePanel.addView(circle);
		rotatePanel.addView(rotateRightButton);

		canvasLayout.addView(rotatePanel, rp);
	}
}
