/*
 * Maps the add states to the integer codes 0, 1 and 2, and converts in both directions through
 * getNum and getAddType.
 */
package com.velravik.video.sdk.platform.constant;

public enum AddType{
	NO_ADDED(0),
	ADDED_BY_ME(1), 
	ADDED_BY_OTHER(2);
	
	private int num;
	AddType(int num) {
		this.num = num;
	}
	
	public int getNum() {
		return num;
	}

    /**
     * Any code other than 0, 1 or 2 yields null, so callers must handle a missing value.
     */
    public static AddType getAddType(int addType) {
        return addType == 0 ? NO_ADDED : addType == 1 ? ADDED_BY_ME
                : addType == 2 ? ADDED_BY_OTHER : null;
    }
}
