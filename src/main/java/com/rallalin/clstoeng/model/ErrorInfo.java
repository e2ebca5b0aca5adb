package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

/**
 * Error passed to the callbacks. It is also parsed from an HTTP error body, after which the
 * HTTP status is set as code.
 */
public class ErrorInfo {
    @Expose
    private int code;
    @Expose
    private String url;
    @Expose
    private String exceptionMessage;
    @Expose
    private String internalMessage;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public void setInternalMessage(String internalMessage) {
        this.internalMessage = internalMessage;
    }
}
