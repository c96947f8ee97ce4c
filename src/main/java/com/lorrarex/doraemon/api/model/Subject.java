/*
 * Serializable model of one posted subject as returned by the subject endpoints: coordinates,
 * topic, media, text, creation time, counters and two ownership flags. Fields such as id, media,
 * viewCount and mine have only getters. Text, location, topic, creation time, comment and favorite
 * counts and the favorite flag also have setters, which let code change them on an existing
 * instance.
 */
package com.lorrarex.doraemon.api.model;

import java.io.Serializable;

public class Subject implements Serializable {

    private double lat;
    private double lon;

    private Topic topic;
    private long id;
    private Media media;
    private long createTime;
    private String locationName;
    private int commentCount;
    private int viewCount;
    private int favoriteCount;
    private String text;
    /**
     * mine has no setter, unlike myFavorite, which setMyFavorite can toggle.
     */
    private boolean myFavorite;
    private boolean mine;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public long getId() {
        return id;
    }

    public Topic getTopic() {
        return topic;
    }

    public Media getMedia() {
        return media;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Changes only this object; no request to the server is made here, so the server's count stays
     * as it was.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getText() {
        return text;
    }

    public boolean isMine() {
        return mine;
    }

	public boolean isMyFavorite() {
		return myFavorite;
	}

	public void setMyFavorite(boolean myFavorite) {
		this.myFavorite = myFavorite;
	}

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
