package com.galvivan.entity;

import java.util.List;

/**
 * One page of the friends' voice feed with the total and the time of its newest item.
 */
public class FeedPage {

    private List<AudioItem> items;
    private long allCount;
    private long newTime;

    public List<AudioItem> getAudioList() {
        return items;
    }

    public void setItems(List<AudioItem> items) {
        this.items = items;
    }

    public long getAllCount() {
        return allCount;
    }

    public void setAllCount(long allCount) {
        this.allCount = allCount;
    }

    public long getNewTime() {
        return newTime;
    }

    public void setNewTime(long newTime) {
        this.newTime = newTime;
    }
}
