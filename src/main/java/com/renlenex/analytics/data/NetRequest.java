/*
 * Describes one network request and its response for reporting, with Gson mapping each field to a
 * snake_case JSON key and leaving out the transient local id. The two constructors fill the common
 * fields and give the request a random ray id when none is passed, and the setters fill the rest.
 * The object can also cross an Android Parcel, where writeToParcel and the Parcel constructor must
 * keep the same field order and marker bytes, because the reader takes values by position, not by
 * name.
 */
package com.renlenex.analytics.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class NetRequest implements Parcelable {
    /**
     * Transient keeps the id out of JSON, yet it is the first value written to and read from the
     * parcel.
     */
    private transient int id;

    @SerializedName("ray_id")
    private String rayID;

    @SerializedName("device_id")
    private String deviceID;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("radio_type")
    private String radioType;

    @SerializedName("operator")
    private String operator;

    @SerializedName("version")
    private String version;

    /**
     * Field initializers run before each constructor body, so instances built by the public
     * constructors start with "android" until setPlatform replaces it.
     */
    @SerializedName("platform")
    private String platform = "android";

    @SerializedName("response_type")
    private String responseType;

    /**
     * The boxed number types let a value be absent, and the parcel records that absence with a
     * marker byte ahead of each one.
     */
    @SerializedName("response_time")
    private Long responseTime;

    @SerializedName("response_size")
    private Long responseSize;

    @SerializedName("response_status")
    private Integer responseStatus;

    @SerializedName("dns_time")
    private Long dnsTime;

    @SerializedName("url")
    private String requestURL;

    @SerializedName("http_version")
    private Float protocol;

    @SerializedName("app")
    private String packageName;

    /**
     * Starts as false, not null, though setDebug accepts null and the parcel format keeps that
     * third state.
     */
    @SerializedName("debug")
    private Boolean debug = false;

    @SerializedName("request")
    private NetRequestDebug request;

    @SerializedName("response")
    private NetRequestDebug response;

    public NetRequest() {
    }

    /**
     * Create a new NetRequest object
     *
     * @param rayID        identifier for network request, a random one is used if null
     * @param responseTime response time for request
     * @param requestURL   url of network request
     */
    public NetRequest(UUID rayID, long responseTime, String requestURL) {
        // A null ray id is replaced by a fresh random UUID string, so an instance built here
        // always has a non-null ray id.
        if (rayID != null) {
            this.rayID = rayID.toString();
        } else {
            this.rayID = UUID.randomUUID().toString();
        }
        this.responseTime = responseTime;
        this.requestURL = requestURL;
    }
    

    /**
     * Create a new NetRequest object
     *
     * @param rayID        identifier for network request, a random one is used if null
     * @param responseType response type
     * @param responseTime response time for request
     * @param responseSize response size of network request
     * @param status       response status of network request
     * @param requestURL   url of network request
     * @param protocol     http protocol version
     */
    public NetRequest(UUID rayID, String responseType, long responseTime, Long responseSize, int status,
            String requestURL, Float protocol) {
        if (rayID != null) {
            this.rayID = rayID.toString();
        } else {
            this.rayID = UUID.randomUUID().toString();
        }
        this.responseType = responseType;
        this.responseTime = responseTime;
        this.responseSize = responseSize;
        // The primitive status is boxed here, so this constructor always leaves a non-null
        // response status, while responseSize and protocol keep any null the caller passes.
        this.responseStatus = status;
        this.requestURL = requestURL;
        this.protocol = protocol;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRayID() {
        return rayID;
    }

    public void setRayID(String rayID) {
        this.rayID = rayID;
    }

    public void setRayID(UUID rayID) {
        // A null UUID is ignored and the current ray id kept, whereas the String overload above
        // stores null as given.
        if (rayID != null) {
            this.rayID = rayID.toString();
        }
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRadioType() {
        return radioType;
    }

    public void setRadioType(String radioType) {
        this.radioType = radioType;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public Long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Long responseTime) {
        this.responseTime = responseTime;
    }

    public Long getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(Long responseSize) {
        this.responseSize = responseSize;
    }

    public Integer getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(Integer responseStatus) {
        this.responseStatus = responseStatus;
    }

    public Long getDnsTime() {
        return dnsTime;
    }

    public void setDnsTime(Long dnsTime) {
        this.dnsTime = dnsTime;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public Float getProtocol() {
        return protocol;
    }

    public void setProtocol(Float protocol) {
        this.protocol = protocol;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Boolean getDebug() {
        return debug;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;
    }

    public NetRequestDebug getRequest() {
        return request;
    }

    public void setRequest(NetRequestDebug request) {
        this.request = request;
    }

    public NetRequestDebug getResponse() {
        return response;
    }

    public void setResponse(NetRequestDebug response) {
        this.response = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back one by one. Adding, removing or reordering a
        // field here without the same change there shifts every later value.
        dest.writeInt(this.id);
        dest.writeString(this.rayID);
        dest.writeString(this.deviceID);
        dest.writeString(this.countryCode);
        dest.writeString(this.radioType);
        dest.writeString(this.operator);
        dest.writeString(this.version);
        dest.writeString(this.platform);
        dest.writeString(this.responseType);
        // Each nullable number is preceded by a marker byte: 0 means null and nothing follows, and
        // 1 means the value comes next.
        if (this.responseTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.responseTime);
        }
        if (this.responseSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.responseSize);
        }
        if (this.responseStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.responseStatus);
        }
        if (this.dnsTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.dnsTime);
        }
        dest.writeString(this.requestURL);
        if (this.protocol == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.protocol);
        }
        dest.writeString(this.packageName);
        // The Boolean uses three marker values: 2 for null, 1 for true and 0 for false.
        if (this.debug == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.debug ? 1 : 0));
        }
        // writeValue puts a type tag ahead of each debug object, which lets readValue restore
        // either null or the object.
        dest.writeValue(this.request);
        dest.writeValue(this.response);
    }

    protected NetRequest(Parcel in) {
        this.id = in.readInt();
        this.rayID = in.readString();
        this.deviceID = in.readString();
        this.countryCode = in.readString();
        this.radioType = in.readString();
        this.operator = in.readString();
        this.version = in.readString();
        this.platform = in.readString();
        this.responseType = in.readString();
        // Any marker other than 0 counts as present. The ternary yields null or the boxed value
        // read right after the marker.
        this.responseTime = in.readByte() == 0 ? null : in.readLong();
        this.responseSize = in.readByte() == 0 ? null : in.readLong();
        this.responseStatus = in.readByte() == 0 ? null : in.readInt();
        this.dnsTime = in.readByte() == 0 ? null : in.readLong();
        this.requestURL = in.readString();
        this.protocol = in.readByte() == 0 ? null : in.readFloat();
        this.packageName = in.readString();
        byte tmpDebug = in.readByte();
        // Decodes the three-state marker: 2 gives null, 0 gives false and any other value gives
        // true.
        this.debug = tmpDebug == 2 ? null : tmpDebug != 0;
        // The class loader of NetRequestDebug is handed to readValue so that it can resolve that
        // class while rebuilding the object.
        this.request = (NetRequestDebug) in.readValue(NetRequestDebug.class.getClassLoader());
        this.response = (NetRequestDebug) in.readValue(NetRequestDebug.class.getClassLoader());
    }

    /**
     * Android rebuilds instances from a parcel through this field, which hands each parcel to the
     * protected Parcel constructor.
     */
    public static final Creator<NetRequest> CREATOR = new Creator<NetRequest>() {
        @Override
        public NetRequest createFromParcel(Parcel source) {
            return new NetRequest(source);
        }

        @Override
        public NetRequest[] newArray(int size) {
            return new NetRequest[size];
        }
    };
}
