/*
 * Holds a SystemEventType and a list of participant ids. Message embeds it as JSON text written by
 * toJson and rebuilt by fromJson, so both directions must keep the same set of fields.
 */
package com.zalrino.messageplatform.data;

import com.zalrino.messageplatform.util.Json;

import java.io.Serializable;
import java.util.List;

/**
 * The event a system message carries. It travels and is stored as JSON.
 */
public class SystemEvent implements Serializable {

    private static final long serialVersionUID = 2170581632405417739L;
    private SystemEventType type;
    private List<Long> participantsIds;

    public SystemEventType getType() {
        return type;
    }

    public void setType(SystemEventType type) {
        this.type = type;
    }

    public List<Long> getParticipantsIds() {
        return participantsIds;
    }

    public String toJson() {
        return Json.toJson(this);
    }

    public static SystemEvent fromJson(String json) {
        return Json.fromJson(json, SystemEvent.class);
    }
}
