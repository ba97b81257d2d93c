/*
 * Holds one named, typed attribute value tied to a session, and Gson maps three of its fields to
 * the JSON keys name, type and value. The id and session id are transient, so Gson leaves them out
 * and they exist only on the Java object. The setters for the JSON fields return this, so a caller
 * can build an instance in one chained expression.
 */
package com.renlenex.analytics.data;

import com.google.gson.annotations.SerializedName;

public class Attribute {
    /**
     * Both transient fields are filled only through the constructor or the setters, since Gson
     * neither writes nor reads them.
     */
    private transient int id;
    private transient String sessionId;

    @SerializedName("name")
    protected String attributeName;

    @SerializedName("type")
    protected String attributeType;

    @SerializedName("value")
    protected Object attributeValue;

    public Attribute() {
    }

    public Attribute(String sessionId, String attributeName, String attributeType, Object attributeValue) {
        this.sessionId = sessionId;
        this.attributeName = attributeName;
        this.attributeType = attributeType;
        this.attributeValue = attributeValue;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getId() {
        return id;
    }

    public String getAttributeName() {
        return attributeName;
    }

    /**
     * A null type reads back as "$overwrite", but the field itself stays null, so Gson, which
     * reads fields directly, still sees the raw value.
     */
    public String getAttributeType() {
        return (attributeType == null) ? "$overwrite" : attributeType;
    }

    public Object getAttributeValue() {
        return attributeValue;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Attribute setAttributeName(String attributeName) {
        this.attributeName = attributeName;
        return this;
    }

    public Attribute setAttributeType(String attributeType) {
        this.attributeType = attributeType;
        return this;
    }

    public Attribute setAttributeValue(Object attributeValue) {
        this.attributeValue = attributeValue;
        return this;
    }
}
