/*
 * Holds audio metadata fields on top of the result carried by MetaRes, and moves them across
 * processes as a Parcel. writeToParcel emits the MetaRes part first, then a thumbnail flag, nine
 * strings and two longs. readFromParcel consumes them in exactly that order, which is why
 * trackNumber and duration come last even though they are declared earlier. CREATOR rebuilds an
 * instance through the private Parcel constructor.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Audio meta data
 */

public class AudioMetaRes extends MetaRes {

	/**
	 * Sent as an int, 1 for true and 0 for false; on read, any value other than 1 becomes false.
	 */
	public boolean hasthumbnail;
	public String artistName;
	public String albumTitle;
	public String albumArtist;
	public String albumArt;
	public String composer;
	public String trackTitle;
	public long trackNumber;
	public long duration;
	public String compilation;
	public String date;
	public String genre;

	public AudioMetaRes() {
		hasthumbnail = false;
		artistName = null;
		albumTitle = null;
		albumArtist = null;
		albumArt = null;
		composer = null;
		trackTitle = null;
		// -1 marks an unknown track number, and the result-code constructor sets the same default,
		// while duration defaults to 0.
		trackNumber = -1L;
		duration = 0;
		compilation = null;
		date = null;
		genre = null;
	}

	public AudioMetaRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
		trackNumber = -1L;
	}

	private AudioMetaRes(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		hasthumbnail = (1 == in.readInt()) ? true : false;
		artistName = in.readString();
		albumTitle = in.readString();
		albumArtist = in.readString();
		albumArt = in.readString();
		composer = in.readString();
		trackTitle = in.readString();
		compilation = in.readString();
		date = in.readString();
		genre = in.readString();
		trackNumber = in.readLong();
		duration = in.readLong();
	}

	public void writeToParcel(Parcel out, int flag) {
		super.writeToParcel(out, flag);
		out.writeInt(hasthumbnail ? 1 : 0);
		out.writeString(artistName);
		out.writeString(albumTitle);
		out.writeString(albumArtist);
		out.writeString(albumArt);
		out.writeString(composer);
		out.writeString(trackTitle);
		out.writeString(compilation);
		out.writeString(date);
		out.writeString(genre);
		out.writeLong(trackNumber);
		out.writeLong(duration);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AudioMetaRes> CREATOR = new Parcelable.Creator<AudioMetaRes>() {
		public AudioMetaRes createFromParcel(Parcel in) {
			return new AudioMetaRes(in);
		}

		public AudioMetaRes[] newArray(int size) {
			return new AudioMetaRes[size];
		}
	};

}
