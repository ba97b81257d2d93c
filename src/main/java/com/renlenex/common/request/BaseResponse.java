/*
 * Plain public fields that Gson fills from the matching JSON keys; a key missing from an answer
 * leaves its field null, as message and reason are on a success.
 */
package com.renlenex.common.request;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every server answer carries: status ("success" or "error"), and on an error its message
 * and reason.
 */
public class BaseResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("reason")
    public String reason;
}
