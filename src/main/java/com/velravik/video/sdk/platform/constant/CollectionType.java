/*
 * Two-state favorite flag with integer codes 0 and 1, converted in both directions.
 */
package com.velravik.video.sdk.platform.constant;

/**
 * 是否收藏
 *
 */
public enum CollectionType {
	NOT_COLLECT(0), 
	COLLECT(1);

	private int num;

	CollectionType(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
	
	/**
	 * A code other than 0 or 1 yields null, not a default value.
	 */
	public static CollectionType getCollectionType(int collection_type) {
        return collection_type == 0 ? NOT_COLLECT : 1 == collection_type ? COLLECT
                : null;
    }
}
