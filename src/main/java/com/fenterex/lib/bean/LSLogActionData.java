package com.fenterex.lib.bean;

import org.json.JSONObject;

/**
 * An action-log entry: its event id and the JSON that is sent for it.
 */
public abstract class LSLogActionData {

    private int eid;

    public LSLogActionData(int eid) {
        this.eid = eid;
    }

    public int getEid() {
        return eid;
    }

    public LSLogActionData setEid(int eid) {
        this.eid = eid;
        return this;
    }

    public abstract JSONObject toJSONObject();

    /** An empty value is left out of the JSON. */
    protected static String nullIfEmpty(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
