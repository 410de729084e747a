package com.aldaRel.photo.view;

/**
 * @ClassName: OnGestureListener
 * @Description: 手势监听
 */
public interface OnGestureListener {

	/**
	 * 手指在屏幕上滑动
	 * 
	 * @param dx
	 *            X方向移动距离
	 * @param dy
	 *            Y方向移动距离
	 */
	void onDrag(float dx, float dy);

	/**
	 * 滑动
	 * 
	 * @param startX
	 * @param startY
	 * @param velocityX
	 * @param velocityY
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);

	/**
	 * 缩放
	 * 
	 * @param scaleFactor
	 * @param focusX
	 * @param focusY
	 */
	void onScale(float scaleFactor, float focusX, float focusY);
}
