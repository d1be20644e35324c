/*
 * Track value passed between components as a Parcelable; its three strings are written and read in
 * one fixed order.
 */
package com.midaza.abc.media.music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track: where to play it from, its name and its singer.
 */
public class Music implements Parcelable {
	private String musicUrl;
	private String musicName;
	private String musicSinger;

	public Music(String musicUrl, String musicName, String musicSinger) {
		this.musicUrl = musicUrl;
		this.musicName = musicName;
		this.musicSinger = musicSinger;
	}

	Music(Parcel in) {
		// Reads must follow the order of writeToParcel, url then name then singer; changing one
		// side alone would swap the fields.
		musicUrl = in.readString();
		musicName = in.readString();
		musicSinger = in.readString();
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public String getMusicName() {
		return musicName;
	}

	public String getMusicSinger() {
		return musicSinger;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(musicUrl);
		dest.writeString(musicName);
		dest.writeString(musicSinger);
	}

	public static final Creator<Music> CREATOR = new Creator<Music>() {
		@Override
		public Music createFromParcel(Parcel in) {
			// Used by Parcel to rebuild a Music from what writeToParcel produced.
			return new Music(in);
		}

		@Override
		public Music[] newArray(int size) {
			return new Music[size];
		}
	};
}
