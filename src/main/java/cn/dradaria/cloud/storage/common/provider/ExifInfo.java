/*
 * Carries the metadata of one exif_info row between the provider and other components. init copies
 * the columns from a cursor positioned on a row. The Parcelable methods let the object travel
 * through a Parcel: writeToParcel writes the fields in a fixed order, and CREATOR rebuilds an
 * instance through the private constructor, which reads them back in that same order.
 */
package cn.dradaria.cloud.storage.common.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.utils.CursorUtil;

public class ExifInfo implements CloudStoreContract.ExifColumns, Parcelable {
    public static final String KEY = "exif_info";

    public static final String TABLE_NAME = "exif_info";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(CloudStoreContract.AUTHORITY_URI, TABLE_NAME);

    /**
     * Projection passed by StorageDBHandler.findExifInfo; every column that init reads has to
     * appear here.
     */
    public static String[] PROJECTION = new String[] {
            _ID,
            FILE_ID,
            TITLE,
            DATA_TIME,
            LOCATION,
            WIDTH,
            HEIGHT,
            DUARTION,
            ORIENTATION,
            MAKE,
            MODEL,
            FLASH,
            FOCAL,
            EXPOSURE_TIME,
            WHITE_BALANCE,
            ISO,
            APERTURE
    };

    public String title;
    public String datetime;
    public String location;
    public int width;
    public int height;
    public int duartion;
    public int orientation;
    public String make;
    public String model;
    public String flash;
    public String focal;
    public String exposure_time;
    public String white_balance;
    public String iso;
    public String aperture;

    public ExifInfo() {

    }

    /**
     * Copies the current cursor row into the fields; neither the row id nor FILE_ID is kept.
     */
    public void init(Cursor cursor) {
        title = CursorUtil.getString(cursor, TITLE);
        datetime = CursorUtil.getString(cursor, DATA_TIME);
        location = CursorUtil.getString(cursor, LOCATION);
        width = CursorUtil.getInt(cursor, WIDTH);
        height = CursorUtil.getInt(cursor, HEIGHT);
        duartion = CursorUtil.getInt(cursor, DUARTION);
        orientation = CursorUtil.getInt(cursor, ORIENTATION);
        make = CursorUtil.getString(cursor, MAKE);
        model = CursorUtil.getString(cursor, MODEL);
        flash = CursorUtil.getString(cursor, FLASH);
        focal = CursorUtil.getString(cursor, FOCAL);
        exposure_time = CursorUtil.getString(cursor, EXPOSURE_TIME);
        white_balance = CursorUtil.getString(cursor, WHITE_BALANCE);
        iso = CursorUtil.getString(cursor, ISO);
        aperture = CursorUtil.getString(cursor, APERTURE);
    }

    /**
     * Used by CREATOR; the public readFromParcel can also refill an instance that already exists.
     */
    private ExifInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read exactly the sequence writeToParcel writes: three strings, four ints, then eight
     * strings. A new field has to go into both methods at the same position, or every later value
     * is read from the wrong slot.
     */
    public void readFromParcel(Parcel in) {
        title = in.readString();
        datetime = in.readString();
        location = in.readString();
        width = in.readInt();
        height = in.readInt();
        duartion = in.readInt();
        orientation = in.readInt();
        make = in.readString();
        model = in.readString();
        flash = in.readString();
        focal = in.readString();
        exposure_time = in.readString();
        white_balance = in.readString();
        iso = in.readString();
        aperture = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(datetime);
        dest.writeString(location);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duartion);
        dest.writeInt(orientation);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(flash);
        dest.writeString(focal);
        dest.writeString(exposure_time);
        dest.writeString(white_balance);
        dest.writeString(iso);
        dest.writeString(aperture);
    }

    /**
     * Zero because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to unparcel ExifInfo objects; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ExifInfo> CREATOR = new Parcelable.Creator<ExifInfo>() {

        @Override
        public ExifInfo createFromParcel(Parcel in) {
            return new ExifInfo(in);
        }

        @Override
        public ExifInfo[] newArray(int size) {
            return new ExifInfo[size];
        }

    };
}
