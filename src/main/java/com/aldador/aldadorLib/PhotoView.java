/*
 * Shows one bitmap that first fits the view and can then be dragged with one finger or pinched
 * with two. onTouchEvent turns touches into a mode code plus a scale, scaleFactor, midpoint or
 * drag delta, then calls invalidate. onDraw picks a draw routine by that mode. Each routine
 * rebuilds the shared matrix and writes back transX, transY and the drawn size. Zoom is bounded
 * between minScale and six times minScale, and only drawFit sets minScale, so a fit has to be
 * drawn before gestures behave.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义轻度图片查看器，支持拖动和双指缩放
 */

public class PhotoView extends View {

	private Bitmap bitmap;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Current bitmap-to-screen scale.
	 */
	private float scale;
	private float imageWidth;
	private float imageHeight;
	/**
	 * Screen position of the bitmap's top-left corner.
	 */
	private float transX;
	private float transY;
	private float minScale;
	private float midX;
	private float midY;
	/**
	 * Drag offset for the next draw, already clamped by onTouchEvent.
	 */
	private float deltaX;
	private float deltaY;
	/**
	 * Ratio of the new scale to the old one for the pending zoom, applied around midX and midY.
	 */
	private float scaleFactor;

	private Matrix matrix = new Matrix();
	/**
	 * -1 means no drag start is held, so the next one-finger move uses its own position as the
	 * start.
	 */
	private float lastX = -1;
	private float lastY = -1;
	/**
	 * 1 fit, 2 zoom in, 3 zoom out, 4 drag.
	 */
	private int mode = 1;
	/**
	 * Finger spacing at the last applied zoom step.
	 */
	private double lastDistance;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 更新缩放的中点值 midX, midY
	 */
	private void updateMidpoint(MotionEvent event) {
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		midX = (x1 + x2) / 2;
		midY = (y1 + y2) / 2;
	}

	/**
	 * 缩放时计算两点距离
	 */
	private double calculateDistance(MotionEvent event) {
		float x = Math.abs(event.getX(0) - event.getX(1));
		float y = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Resets to the fitted layout. A bitmap within the view on both axes is centred at its own
	 * size with minScale 1; otherwise it is scaled by the smaller axis ratio and centred on the
	 * other axis. Example: a 1080x1920 view and a 2160x1920 bitmap give scaleX 0.5 and scaleY 1,
	 * so the image is drawn 1080x960 with dy = (1920 - 960) / 2 = 480.
	 */
	private void drawFit(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		matrix.reset();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= viewWidth && h <= viewHeight) {
			float dx = (viewWidth - bitmap.getWidth()) / 2f;
			float dy = (viewHeight - bitmap.getHeight()) / 2f;
			matrix.postTranslate(dx, dy);
			transX = dx;
			transY = dy;
			minScale = 1f;
			scale = 1;
			imageWidth = w;
			imageHeight = h;
		} else {
			float scaleX = viewWidth / (1.0f * w);
			float scaleY = viewHeight / (1.0f * h);
			if (scaleX < scaleY) {
				matrix.postScale(scaleX, scaleX);
				float dy = (viewHeight - (h * scaleX)) / 2;
				matrix.postTranslate(0, dy);
				transX = 0;
				transY = dy;
				minScale = scaleX;
				scale = scaleX;
			} else {
				matrix.postScale(scaleY, scaleY);
				float dx = (viewWidth - (w * scaleY)) / 2;
				matrix.postTranslate(dx, 0);
				transX = dx;
				transY = 0;
				minScale = scaleY;
				scale = scaleY;
			}
			imageWidth = minScale * w;
			imageHeight = minScale * h;
		}
		canvas.drawBitmap(bitmap, matrix, null);
	}

	/**
	 * Adds the drag delta to the stored translation at the current scale and keeps the sum as the
	 * new translation.
	 */
	private void drawDragged(Canvas canvas) {
		matrix.reset();
		float translateX = transX + deltaX;
		float translateY = transY + deltaY;
		matrix.postScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
		transX = translateX;
		transY = translateY;
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	private void drawZoomed(Canvas canvas) {
		matrix.reset();
		matrix.postScale(scale, scale);

		float newWidth = bitmap.getWidth() * scale;
		float newHeight = bitmap.getHeight() * scale;
		float dx = 0;
		float dy = 0;
		// An axis is centred when the previous drawn size was smaller than the view.
		if (imageWidth < viewWidth) {
			dx = (viewWidth - newWidth) / 2;
		} else {
			// Keeps the pinch midpoint over the same image point: new offset = mid - factor * (mid
			// - trans). Example: transX -100, midX 500 and factor 2 give -200 - 500 = -700. The
			// offset is then clamped so the left edge never passes 0 and the right edge never
			// moves inside the view.
			float localDx = (transX * scaleFactor + midX * (1 - scaleFactor));
			if (localDx > 0) {
				dx = 0;
			} else if (viewWidth - localDx > newWidth) {
				dx = viewWidth - newWidth;
			} else {
				dx = localDx;
			}
		}
		if (imageHeight < viewHeight) {
			dy = (viewHeight - newHeight) / 2;
		} else {
			float localDy = transY * scaleFactor + midY * (1 - scaleFactor);

			if (localDy > 0) {
				dy = 0;
			} else if (viewHeight - localDy > newHeight) {
				dy = viewHeight - newHeight;
			} else {
				dy = localDy;
			}
		}

		matrix.postTranslate(dx, dy);
		transX = dx;
		transY = dy;
		imageWidth = newWidth;
		imageHeight = newHeight;
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (mode) {
		case 1:
			drawFit(canvas);
			break;
		case 2:
			drawZoomed(canvas);
			break;
		case 3:
			drawZoomed(canvas);
			break;
		case 4:
			drawDragged(canvas);
			break;
		}
		if ((mode == 1) && bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every fit and bound uses this stored size.
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
	}

	/**
	 * Parents may intercept only at the fitted scale, so once the image is zoomed this view keeps
	 * the gestures.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (minScale == scale) {
			getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		switch (event.getActionMasked()) {
		// 第二个触点按下时，记录两点距离
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastDistance = calculateDistance(event);
			}
			break;

		// 多触点中有触点抬起时，放弃拖动
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() == 2) {
				lastX = -1;
				lastY = -1;
			}
			break;

		// 拖动或手指移动
		case MotionEvent.ACTION_MOVE:

			if (event.getPointerCount() == 1) {
				float currentX = event.getX();
				float currentY = event.getY();

				// 初进制时，假设当前点就是起始点
				if (lastX == -1 && lastY == -1) {
					lastX = currentX;
					lastY = currentY;
				}

				mode = 4;
				deltaX = currentX - lastX;
				deltaY = currentY - lastY;

				// 越界检测
				if (transX + deltaX > 0) {
					deltaX = 0;
				} else if ((viewWidth - (transX + deltaX)) > imageWidth) {
					deltaX = 0;
				}

				if (transY + deltaY > 0) {
					deltaY = 0;
				} else if (viewHeight - (transY + deltaY) > imageHeight) {
					deltaY = 0;
				}
				invalidate();

				// 变更起点坐标
				lastX = currentX;
				lastY = currentY;
			} else if (event.getPointerCount() == 2) {
				updateMidpoint(event);
				double currentDistance = calculateDistance(event);
				if (currentDistance > lastDistance) {
					mode = 2; // 放大
				} else {
					mode = 3; // 缩小
				}

				// A step runs only if the scale can still move in the pinch's direction.
				if ((mode == 2 && scale < minScale * 6)
						|| (mode == 3 && scale > minScale)) {
					float oldScale = scale;
					scaleFactor = (float) (currentDistance / lastDistance);
					scale = scale * scaleFactor;

					if (scale > minScale * 6) {
						scale = minScale * 6;
					} else if (scale < minScale) {
						scale = minScale;
					}
					// Recomputed after clamping so drawZoomed shifts by the change actually
					// applied. Example: minScale 0.5, scale 2.8 and ratio 1.2 give 3.36, which is
					// clamped to 3.0, so scaleFactor becomes 3.0 / 2.8 ≈ 1.07.
					scaleFactor = scale / oldScale;
					invalidate();

					// Only applied steps move the baseline.
					lastDistance = currentDistance;
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:
			break;

		// 当所有触点抬起，放弃拖动
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastX = -1;
			lastY = -1;
			break;
		}
		return true;
	}

	/**
	 * Switches between the fitted image and twice that size around the view's centre.
	 */
	public void toggleZoom() {
		if (bitmap == null) {
			return;
		}
		// Mode 1 lets drawFit reset scale and translation.
		if (scale > minScale) {
			mode = 1;
		} else {
			scaleFactor = 2;
			scale = minScale * 2;
			midX = viewWidth / 2f;
			midY = viewHeight / 2f;
			mode = 2;
		}
		invalidate();
	}

	/**
	 * 设置图像
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The next draw refits the new bitmap and recomputes minScale.
		mode = 1;
		invalidate();
	}
}
