package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps one Bundle of string and Parcelable values keyed by string, and writes or reads it inside
 * a caller's Parcel so it can be embedded in other parcelled objects.
 */
public class BundleObj {
    private Bundle mKeyValueBundle = new Bundle();
    
    /**
     * Replaces this bundle's entries with those of bundleData; clearing first drops keys absent
     * from the source.
     */
    public void init(BundleObj bundleData) {
        mKeyValueBundle.clear();
        mKeyValueBundle.putAll(bundleData.mKeyValueBundle);
    }
    
    public void put(String key, String value) {
        mKeyValueBundle.putString(key, value);
    }

    public String getString(String key){
       return mKeyValueBundle.getString(key);
    }

    public void put(String key, Parcelable parcelable) {
        mKeyValueBundle.putParcelable(key, parcelable);
    }

    /**
     * The return type is inferred from the caller, so asking for the wrong type surfaces as a
     * ClassCastException at the call site.
     */
    public <T extends Parcelable> T getParcelable(String key){
        return mKeyValueBundle.getParcelable(key);
     }
    
    public void readFromParcel(Parcel in) {
        mKeyValueBundle.readFromParcel(in);
    }

    public void writeToParcel(Parcel out, int flag) {
        mKeyValueBundle.writeToParcel(out, flag);
    }
    
    @Override
    public String toString() {
        return mKeyValueBundle.toString();
    }
}
