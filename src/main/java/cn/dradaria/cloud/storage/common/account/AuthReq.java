/*
 * Holds the parameters of an authorization request and makes them parcelable so they can cross
 * process boundaries. writeToParcel and readFromParcel must keep the same field order, and CREATOR
 * ties them together when a parcel is read back.
 */
package cn.dradaria.cloud.storage.common.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthReq implements Parcelable {
    /**
     * The default auth type, assigned by the constructor.
     */
    public final static int AUTHTYPE_OTHORIZED = 1;

    private final static int AUTHTYPE_BASE = 0;
    private String thirdAccessToken;
    private String devId;
    private String domainId;
    private int authType;
    private String expireIn;

    public AuthReq(){
        // A new request starts with auth type 1 until setAuthType changes it.
        authType = AUTHTYPE_OTHORIZED;
    }

    public String getThirdAccessToken(){
        return thirdAccessToken;
    }
    public void setThirdAccessToken(String token){
        thirdAccessToken = token;
    }

    public int getAuthType(){
        return authType;
    }

    public void setAuthType(int authType){
        this.authType = authType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(String expireIn) {
        this.expireIn = expireIn;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: auth type, token, device id,
     * then domain id. Changing one side alone misaligns every later field.
     */
    private void readFromParcel(Parcel in){
        this.authType = in.readInt();
        this.thirdAccessToken = in.readString();
        this.devId = in.readString();
        this.domainId = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 reports that the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.authType);
        dest.writeString(this.thirdAccessToken);
        dest.writeString(devId);
        dest.writeString(domainId);
    }

    public static final Creator<AuthReq> CREATOR = new Creator<AuthReq>() {
        @Override
        public AuthReq createFromParcel(Parcel source) {
            return new AuthReq(source);
        }

        @Override
        public AuthReq[] newArray(int size) {
            return new AuthReq[size];
        }
    };
    /**
     * Only CREATOR builds instances from a parcel.
     */
    private AuthReq(Parcel in){
        readFromParcel(in);
    }

}
