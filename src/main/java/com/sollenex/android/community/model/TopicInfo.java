/*
 * Read-only holder of a topic's id, title, description, picture and picture ratio as a double.
 * Gson fills it through the @Expose fields; it has no setters and is Serializable rather than
 * Parcelable.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopicInfo implements Serializable {
    @Expose
    private String topicDescription;
    @Expose
    private long topicId;
    @Expose
    private String topicPic;
    @Expose
    private double topicPicRatio;
    @Expose
    private String topicTitle;

    public String getTopicDescription() {
        return topicDescription;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public double getTopicPicRatio() {
        return topicPicRatio;
    }

    public String getTopicTitle() {
        return topicTitle;
    }
}
