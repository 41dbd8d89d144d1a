package com.pingan.iobs;

/**
 * Stand-in for the object-storage upload SDK's response (not served): the status code and body.
 */
public class NetworkResponse {
    public final int statusCode;
    public final String body;

    public NetworkResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public String toString() {
        return statusCode + ":" + body;
    }
}
