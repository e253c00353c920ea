/*
 * A ListView whose rows can be dragged to a new place or tracked while a finger moves over them. A
 * down event goes through handleTouchDown, which finds the touched row and checks the handle and
 * target views whose ids the listener supplies. A handle hit (dragState 1) captures the row as a
 * bitmap and floats it in its own window; moves shift that image and auto-scroll near the edges,
 * and on release finishDrag hands the move to the listener or reorders an ArrayAdapter. A target
 * hit (dragState 2) shows no image and instead replays the cached per-row draggable flags to the
 * listener each time the finger reaches a new row.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldador.aldadorMap.AppSettings;
import com.aldador.aldadorMap.oFun;

public class DragListView extends ListView { //重写可拖筐

	private ImageView dragImageView;  //拖动的图像
	/**
	 * Row the listener was last told about in state 2; reset to INVALID_POSITION on every down.
	 */
	private int lastTargetPosition = -1;  //最后的目标位置
	private int dragStartPosition;  //开始拖动的位置
	private int dragTargetPosition;  //拖动目标位置
	private int touchOffsetY;  //触摸y方向偏移量
	private int screenOffsetY;  //屏幕Y方向偏移量
	/**
	 * Y limits set on down; moving past either one in updateDragPosition scrolls the list.
	 */
	private int topScrollBound;
	private int bottomScrollBound;
	private int touchSlop;
	/**
	 * Listener's canDrag answer for the start row, passed to every onDragMoved call.
	 */
	private boolean canDragStart;
	/**
	 * 0 means no drag, 1 a handle drag with a floating image, 2 a target-view drag without an
	 * image.
	 */
	private int dragState = 0;

	private DragListener dragListener = null;
	private WindowManager.LayoutParams dragLayoutParams; //拖动的参数
	private WindowManager windowManager;

	/**
	 * Keyed by adapter position; filled once on a state 2 down so later moves don't ask canDrag
	 * again.
	 */
	private SparseBooleanArray draggableItems;
	/**
	 * Set in handleTouchDown and cleared on up or cancel, so onTouchEvent can run the down setup
	 * itself when intercept did not.
	 */
	private boolean touchInProgress = false;

	//长按拖动功能的接口
	public static interface DragListener {
		//列表准备开始拖动时调用
		void onDragPrepare();

		//允许开始拖动
		boolean canStartDrag(DragListView oDragLv);

		//指定一个列表项在当前位置上是否可拖动
		boolean canDrag(DragListView dragListView, ListAdapter adapter, int iPos);

		void onDragStart(DragListView oDragLv, ListAdapter adapter, int iFromPos);

		//拖动到新位置时，用保存的可拖动状态逐项通知
		void onDragSelectionChanged(DragListView dragListView, ListAdapter adapter, int iPos, boolean bSelected);

		//列表项被放到新位置时调用，如果没有设置监听器，就按照默认逻辑移动项
		void onItemMoved(DragListView dragListView, ListAdapter adapter, int iFromPos, int iToPos);

		// 拖动图像被移除时调用
		void onDragStopped();

		// 拖动移动过程中调用
		void onDragMoved(DragListView dragListView, ListAdapter adapter, int iFromPos, int iToPos, boolean bCanDrag);

		void onDragEnd(DragListView oDragLv, ListAdapter adapter, int iPos);

		//拖动句柄
		int getHandleViewId(DragListView dragListView);

		//触发拖动的按钮
		int getTargetViewId(DragListView dragListView);
	}

	//初始化List视图的拖动状态
	boolean handleTouchDown(MotionEvent event) {
		touchInProgress = true;

		dragState = 0;
		lastTargetPosition = INVALID_POSITION;

		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		int iPos = pointToPosition(touchX, touchY);
		dragStartPosition = iPos;
		dragTargetPosition = iPos;
		if (iPos == INVALID_POSITION) {
			return super.onInterceptTouchEvent(event);
		}

		// Child index is adapter position minus first visible position, e.g. position 12 with 10
		// first visible is child 2.
		ViewGroup itemView = (ViewGroup) getChildAt(iPos - getFirstVisiblePosition());
		int offsetInListView[] = new int[2];
		itemView.getLocationInWindow(offsetInListView);

		// Distance from row top to finger, e.g. touchY 250 on a row at 200 gives 50, so the image
		// stays under the same point of the row.
		touchOffsetY = touchY - itemView.getTop();
		// Turns list-local y into screen y, e.g. rawY 600 minus y 250 gives 350.
		screenOffsetY = (int) (event.getRawY() - touchY);

		View dragHandle = null;
		View targetHandle = null;
		int dragHandleHit = 0;//拖动句柄被点击
		int targetHandleHit = 0;//目标句柄被点击
		int iDragHandleId = 0;//句柄控件id是由用户自定的
		int iDragTargeId = 0;//目标控件id是由用户自定的

		if (dragListener != null) {//从接口里接得句柄id
			iDragHandleId = dragListener.getHandleViewId(this);
			iDragTargeId = dragListener.getTargetViewId(this);
		}
		if (iDragHandleId != 0) {
			dragHandle = itemView.findViewById(iDragHandleId);//获得句柄控件
		}
		if (iDragTargeId != 0) {
			targetHandle = itemView.findViewById(iDragTargeId);
		}

		if (dragHandle != null && dragHandle.getVisibility() == View.VISIBLE) {
			int[] offsetInItemView = new int[2];
			dragHandle.getLocationInWindow(offsetInItemView);
			int itemViewX = offsetInItemView[0] - offsetInListView[0];//转换成相对于itemView的偏移量
			int itemViewRight = itemViewX + dragHandle.getWidth();
			// Allows 20 px of slack each side, so a handle spanning 300 to 348 accepts touchX 281
			// to 367.
			if (touchX > itemViewX - 20 && touchX < itemViewRight + 20) {
				dragHandleHit = 1;
			} //分别为拖动句柄判定点击行为

		}

		if (targetHandle != null && targetHandle.getVisibility() == View.VISIBLE) {
			// The target counts as hit whenever it is visible and the handle was not, wherever the
			// finger landed in the row.
			targetHandleHit = dragHandleHit == 1 ? 0 : 1;
		}

		if (dragHandleHit == 1 || targetHandleHit == 1) {
			// E.g. height 900, touchY 100, slop 8: top bound min(92, 300) = 92 and bottom max(108,
			// 600) = 600, so the finger must move past the slop before scrolling starts.
			topScrollBound = Math.min(touchY - touchSlop, getHeight() / 3);   //滚动的上界值touchSlop=系统设定的最小滚动距离
			bottomScrollBound = Math.max(touchY + touchSlop, getHeight() * 2 / 3);  //下界值
			if (dragHandleHit == 1) {
				dragState = 1;
				// The row's rendered look is captured from its drawing cache, which is turned on
				// only for this capture.
				itemView.setDrawingCacheEnabled(true);
				Bitmap dragBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
				itemView.setDrawingCacheEnabled(false);
				startDragging(dragBitmap, touchY);
			} else {
				dragState = 2;
				canDragStart = dragListener.canDrag(this, getAdapter(), dragStartPosition);
				// Starting equal to dragTargetPosition means the first notification comes only
				// once the finger reaches another row.
				lastTargetPosition = dragStartPosition;//保存本次触摸操作最初的位置
				draggableItems = new SparseBooleanArray();
				int itemNum = getAdapter().getCount();
				for (int i = 0; i < itemNum; i++) {
					draggableItems.put(i, dragListener.canDrag(this, getAdapter(), i));
				}//保存整个列表各个项的可拖动状态

			}
		}
		// False leaves the down with the children; drag setup happens here only as a side effect.
		return false;
	}

	//更新拖动图像的位置并通知监听器
	public void updateDragPosition(int touchY) {
		if (dragImageView != null && dragState != 2) {
			dragLayoutParams.alpha = 0.8f;
			dragLayoutParams.y = touchY - touchOffsetY + screenOffsetY;  //本次触摸的位置减去你最初抓的位置
			windowManager.updateViewLayout(dragImageView, dragLayoutParams);
		}//使用WindowManager.updateViewLayout快速重新定义其在窗口中的参数的方法移动拖动的项目图像

		//每当一个新位置拖动，变化通知监听器
		if (dragState == 2 && dragTargetPosition != lastTargetPosition) {
			int numItems = draggableItems.size();
			for (int i = 0; i < numItems; i++) {
				int pos = draggableItems.keyAt(i);
				boolean candrag = draggableItems.valueAt(i);
				dragListener.onDragSelectionChanged(this, getAdapter(), pos, candrag);
			}

			dragListener.onDragMoved(this, getAdapter(), dragStartPosition, dragTargetPosition, canDragStart);

			lastTargetPosition = dragTargetPosition;//同步lastTargetPosition确保同一位置没有另外的变化通知
		}
		// x is 0, so only y picks the row; over a gap or outside the rows the previous target is
		// kept.
		int itemnum = pointToPosition(0, touchY);//itemnum表示touchY所在的元素的序号
		if (itemnum != AdapterView.INVALID_POSITION) {
			dragTargetPosition = itemnum;//dragTargetPosition表示触摸位置所在元素的序号
		}
		// Fixed 16 px per move event; a positive value pushes the row down, revealing earlier rows
		// when the finger is above the top bound.
		int speed = 0;
		if (touchY < topScrollBound) {
			speed = 16;
		} else if (touchY > bottomScrollBound) {
			speed = -16;
		}//判定速度

		if (speed != 0) {//本次触摸序号设为pos
			int pos = dragTargetPosition;
			View itemview = getChildAt(pos - getFirstVisiblePosition());
			int offset = itemview.getTop();
			setSelectionFromTop(pos, offset + speed);
		}
	}

	//完成拖动操作，确定拖动的元素将要放到listview哪个位置.在event为ACTION_UP时调用
	public void finishDrag(int touchY) {
		int itemnum = pointToPosition(0, touchY);
		if (itemnum != AdapterView.INVALID_POSITION) {
			dragTargetPosition = itemnum;
		}
		//判断是否滑动到了最顶或者最底端越界的位置.
		//getChildAt函数表示返回可视窗口在listview中的编号相对应的元素.
		if (touchY < getChildAt(0).getTop()) {
			dragTargetPosition = 0;
		} else if (touchY > getChildAt(getChildCount() - 1).getBottom()) {
			dragTargetPosition = getAdapter().getCount() - 1;
		}
		//开始位置和目标位置不同，并且目标位置属于有效范围内时
		if (dragStartPosition != dragTargetPosition && dragState == 1 && dragTargetPosition >= 0 && dragTargetPosition < getAdapter().getCount()) {
			//使用接口，交给用户自行处理
			if (dragListener != null) {
				dragListener.onItemMoved(this, getAdapter(), dragStartPosition, dragTargetPosition);
				// With a listener the adapter is left as it is, so the listener does the
				// reordering.
				return;
			}

			// Without a listener the adapter must be an ArrayAdapter; moving 2 to 5 in A B C D E F
			// removes C then inserts it at 5, giving A B D E F C.
			@SuppressWarnings("unchecked")
			ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
			Object dragItem = adapter.getItem(dragStartPosition);
			adapter.remove(dragItem);
			adapter.insert(dragItem, dragTargetPosition);
		}
	}

	//开始拖动方法，初始化拖动项目的图像
	public void startDragging(Bitmap bm, int y) {
		dragListener.onDragPrepare();//通知监听器
		// Drops any earlier floating image before a new one is added.
		stopDragging();

		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP;
		dragLayoutParams.x = 0;
		if (oFun.hasSideLayout(getContext())) {
			// When oFun.hasSideLayout reports true, the image is aligned by AppSettings.alignEnd
			// and inset 17 dp.
			dragLayoutParams.gravity = AppSettings.alignEnd ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP;
			dragLayoutParams.x = oFun.dpToPx(getContext(), 17);
		}
		dragLayoutParams.y = y - touchOffsetY + screenOffsetY;//y为触摸位置，touchOffsetY表示点到项目框边界的距离。
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not touchable, so moves keep reaching the list under the image.
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;//屏幕常亮
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0; //无动画

		ImageView imgView = new ImageView(getContext());
		imgView.setImageBitmap(bm);    //加载bitmap
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The window holds the image until stopDragging removes it.
		windowManager.addView(imgView, dragLayoutParams);
		dragImageView = imgView;
	}

	//停止之前需要检查图像状态
	public void stopDragging() {
		if (dragImageView != null && dragState != 2) {
			windowManager.removeView(dragImageView);
		}
		// The reference is cleared and the listener told on every call, whether or not a view was
		// removed.
		dragImageView = null;
		dragListener.onDragStopped();
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();//通过ViewConfiguration获取系统最小滚动距离
	}

	public DragListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDraglvListener(DragListener listener) {//设置监听器
		dragListener = listener;
	}

	public DragListener getDraglvListener() {
		return dragListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (dragListener != null && !dragListener.canStartDrag(this)) {
				return super.onInterceptTouchEvent(ev);
			}
			return handleTouchDown(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	//触摸事件的处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchInProgress) { //不存在触摸操作
			if (dragListener.canStartDrag(this)) {
				handleTouchDown(event);

			}
		}
		// Drag handling runs only while a drag is active and the down landed on a row.
		if ((dragImageView != null || dragState == 2) && dragTargetPosition != AdapterView.INVALID_POSITION) {
			final int action = event.getAction(); //获取触摸事件
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (dragState == 2) {//dragState==2说明现在拖动的是项目框而不是句柄
						// In state 2 the down goes on to ListView so its own press and click
						// handling still works.
						return super.onTouchEvent(event); //继续触摸时间的传递
					} else {
						break;
					}
				case MotionEvent.ACTION_MOVE:
					updateDragPosition((int) event.getY());
					break;
				case MotionEvent.ACTION_UP:
					int touchY = (int) event.getY();
					// The image is removed before the adapter is reordered or the listener told.
					stopDragging();  //停止对话框图片，更新状态
					finishDrag(touchY);  //进行拖动操作
					touchInProgress = false;

					if (dragState == 2) { //本次是对框进行了拖动，避免事件冲突
						dragState = 0;
						// State 2 also passes the up to ListView so it can finish its click.
						return super.onTouchEvent(event);
					}
					dragState = 0;
					break;
				case MotionEvent.ACTION_CANCEL:
					stopDragging();
					touchInProgress = false;
					dragState = 0;
					return super.onTouchEvent(event);
				default:
					break;
			}
			// True consumes the event during a handle drag, so ListView does not scroll or click
			// at the same time.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
