/*
 * Carries a subject id together with its new favorite state and favorite count. All three values
 * are set once in the constructor and exposed read-only.
 */
package com.lorrarex.doraemon.event;

public class FavoriteSubjectEvent {
    private final boolean isFavorite;
    private final long subjectId;
    private final int favoriteNum;

    public FavoriteSubjectEvent(long subjectId, boolean isFavorite, int favoriteNum) {
        this.isFavorite = isFavorite;
        this.subjectId = subjectId;
        this.favoriteNum = favoriteNum;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }
}
