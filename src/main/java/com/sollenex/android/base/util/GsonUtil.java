package com.sollenex.android.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sollenex.android.community.model.HomeTimelineStatusGroup;

import java.util.Date;

/**
 * The shared Gson. Dates travel as milliseconds since the epoch, as the API sends them; a date
 * sent as text is read in the forms DateUtil knows. A status group is read from its cursor page.
 */
public class GsonUtil {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) ->
                    json.getAsJsonPrimitive().isNumber() ? new Date(json.getAsLong()) : DateUtil.parse(json.getAsString()))
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, type, context) ->
                    new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(HomeTimelineStatusGroup.class, new HomeTimelineStatusGroup.Reader())
            .create();

    public static Gson getGson() {
        return gson;
    }

    public static Gson getInstance() {
        return gson;
    }
}
