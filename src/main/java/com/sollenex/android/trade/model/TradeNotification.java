/*
 * One notification, with its title, body, URL and occurTime as strings, filled by Gson. The id is
 * a long, the same type that markNotificationRead in TradeNotificationPresenterImpl takes as its
 * page cursor.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TradeNotification implements Serializable {
    @Expose
    private String body;
    @Expose
    private long id;
    @Expose
    private String occurTime;
    @Expose
    private String title;
    @Expose
    private String url;

    public String getBody() {
        return body;
    }

    public long getId() {
        return id;
    }

    public String getOccurTime() {
        return occurTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
