/*
 * Read-only configuration fetched by getOnlineConfig; it has no setters or constructor, so its
 * three fields are set only by parsing the response.
 */
package com.lorrarex.doraemon.api.model;

/**
 * 服务器端动态配置。
 */
public class OnlineConfig {
    /**
     * 为一个栏目分配多少条Subject。
     */
    private int subjectCountPerSlot;

    /**
     * 冻结时长。
     */
    private long frozenDuration;

    /**
     * 每个栏目的时长。
     */
    private long subjectSlotDuration;

	public int getSubjectCountPerSlot() {
		return subjectCountPerSlot;
	}

	public long getFrozenDuration() {
		return frozenDuration;
	}

	public long getSubjectSlotDuration() {
		return subjectSlotDuration;
	}

}
