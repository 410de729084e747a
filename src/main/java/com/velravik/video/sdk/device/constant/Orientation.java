/*
 * Pairs each picture orientation with a number from 0 to 3; getNum gives the number and
 * getOrientation reverses it, e.g. 2 gives vertical and vertical.getNum() gives 2.
 */
package com.velravik.video.sdk.device.constant;

/**
 * 画面方向 (how the camera turns its picture)
 *
 */
public enum Orientation {
	/** 正常 */
	upright(0),
	/** 水平翻转 */
	horizontal(1),
	/** 垂直翻转 */
	vertical(2),
	/** 旋转180度 */
	turn180(3);

	private int num;
	Orientation(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Only 0 to 3 map to constants; other values return null.
	 */
	public static Orientation getOrientation(int num) {
		switch (num) {
		case 0:
			return upright;
		case 1:
			return horizontal;
		case 2:
			return vertical;
		case 3:
			return turn180;
		}
		return null;
	}
}
