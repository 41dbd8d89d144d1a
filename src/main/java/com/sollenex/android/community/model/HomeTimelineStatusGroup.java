/*
 * A page of Status objects kept as the list itself, together with paging cursors read from the
 * response. Reader is the Gson deserializer that fills it, and hasMore reports whether nextMaxId
 * points to a further page.
 */
package com.sollenex.android.community.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeTimelineStatusGroup extends ArrayList<Status> {
    @Expose
    private long nextMaxId;
    @Expose
    private long nextSinceId;

    public long getNextMaxId() {
        return nextMaxId;
    }

    public long getNextSinceId() {
        return nextSinceId;
    }

    public long getNextId() {
        return nextMaxId;
    }

    /**
     * 服务端以负的 nextMaxId 表示没有更多
     */
    public boolean hasMore() {
        return nextMaxId >= 0;
    }

    /**
     * Reads a cursor page, {"list": [...], "next_max_id": n}, or a bare list, which gives no cursor.
     */
    public static class Reader implements JsonDeserializer<HomeTimelineStatusGroup> {
        @Override
        public HomeTimelineStatusGroup deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            HomeTimelineStatusGroup group = new HomeTimelineStatusGroup();
            // A bare array gives an empty page object, so next_max_id is absent and nextMaxId
            // becomes -1.
            JsonObject page = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            JsonElement list = json.isJsonArray() ? json : page.get("list");
            // A missing or non-array list yields an empty group; each element goes through
            // context, so any Status adapter registered on the Gson instance applies.
            for (JsonElement status : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                group.add(context.deserialize(status, Status.class));
            }
            // For example {"list":[s1,s2],"next_max_id":42} gives two statuses and nextMaxId 42,
            // so hasMore is true.
            group.nextMaxId = page.has("next_max_id") ? page.get("next_max_id").getAsLong() : -1;
            return group;
        }
    }
}
