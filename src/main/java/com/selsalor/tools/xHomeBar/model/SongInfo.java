/*
 * Carries one song's text fields and queue id across processes as a Parcelable. The private
 * constructor reads the fields in the same order that writeToParcel writes them, and the platform
 * rebuilds an instance or an array through CREATOR.
 */
package com.selsalor.tools.xHomeBar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song: the now-playing track of the panels, or an item of the queue that
 * RemoteControllerService broadcasts inside an ArrayList.
 */
public final class SongInfo implements Parcelable {
    public String title;
    public String artist;
    public String album;
    public String albumArtistName;
    public String albumArtUri;
    public long queueId;

    public SongInfo() {
    }

    /**
     * Any change to the order or the fields here needs the same change in writeToParcel, or every
     * field after it is read from the wrong place.
     */
    private SongInfo(Parcel in) {
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumArtistName = in.readString();
        albumArtUri = in.readString();
        queueId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(albumArtistName);
        dest.writeString(albumArtUri);
        dest.writeLong(queueId);
    }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}
