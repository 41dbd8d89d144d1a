/*
 * Result handler for one request, carrying a tag fixed at construction; subclasses supply
 * onSuccess and onFailure.
 */
package com.sollenex.android.stockchart.api;

public abstract class RequestCallback<T> {

    private String tag;

    public RequestCallback(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception exception);
}
