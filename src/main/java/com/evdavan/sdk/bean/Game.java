/*
 * Read-only bean of one game: id, name and icon URL, filled by parsing.
 */
package com.evdavan.sdk.bean;

/** A game a user has played. */
public class Game {
    private long gameId;
    private String gameName;
    private String iconUrl;

    public long getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
