package com.lorrarex.doraemon.api.model;

/**
 * Represents a comment.
 */
public class Comment {
    /**
     * Comment ID.
     */
    private long id;

    /**
     * Sender's user index.
     */
    private long userIndex;

    /**
     * Comment text.
     */
    private String text;

    /**
     * Create time.
     */
    private long createTime;

    /**
     * Comment location name.
     */
    private String locationName;

    /**
     * If this comment is posted by the current user
     */
    private boolean mine;

    /**
     * Constructs a new Comment instance.
     */
    public Comment(long id, long userIndex, String text, long createTime, String locationName, boolean mine) {
        this.id = id;
        this.userIndex = userIndex;
        this.text = text;
        this.createTime = createTime;
        this.locationName = locationName;
        this.mine = mine;
    }

    public long getId() {
        return id;
    }

    public long getUserIndex() {
        return userIndex;
    }

    public String getText() {
        return text;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public boolean isMine() {
        return mine;
    }

}
