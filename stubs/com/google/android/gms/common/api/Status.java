package com.google.android.gms.common.api;

/** Stand-in for Google Play services' call status. */
public class Status {
    public static final int SUCCESS = 0;
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
