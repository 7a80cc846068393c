/*
 * Describes another user and moves between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order. The game list has no Parcelable
 * form, so it goes through Gson as a JSON string.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Another user as seen by the current one. Source: -1 none, 0 nickname, 1/2 mail list,
 * 3 address book, 4 Weibo, any other value a game.
 */
public class Friend implements Parcelable {
    private long userId;
    private String nickName;
    private String avatarUrl;
    /**
     * A Friend built by the no-arg constructor, or parsed without a source, keeps -1.
     */
    private int source = -1;
    private String sourceMessage;
    private List<Game> userGames;

    public Friend() {
    }

    protected Friend(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        avatarUrl = in.readString();
        source = in.readInt();
        sourceMessage = in.readString();
        // Reads the fields in the order writeToParcel wrote them; a null list was written as
        // "null" and comes back as null.
        userGames = new Gson().fromJson(in.readString(), new TypeToken<List<Game>>() { }.getType());
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getSource() {
        return source;
    }

    public String getSourceMessage() {
        return sourceMessage;
    }

    public List<Game> getUserGames() {
        return userGames;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeInt(source);
        dest.writeString(sourceMessage);
        // The game list travels as JSON.
        dest.writeString(new Gson().toJson(userGames));
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
