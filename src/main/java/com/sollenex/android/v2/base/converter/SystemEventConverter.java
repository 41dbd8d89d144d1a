/*
 * Hands JSON conversion to SystemEvent's own fromJson and toJson with no null checks; serialize
 * needs a non-null event.
 */
package com.sollenex.android.v2.base.converter;

import com.zalrino.messageplatform.data.SystemEvent;

public class SystemEventConverter {

    public SystemEvent deserialize(String jsonString) {
        return SystemEvent.fromJson(jsonString);
    }

    public String serialize(SystemEvent obj) {
        return obj.toJson();
    }
}
