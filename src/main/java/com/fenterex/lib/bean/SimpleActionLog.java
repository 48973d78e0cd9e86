/*
 * Builds a small action-log record with the fixed event id 205 that holds a label, a count and a
 * timestamp. Setters chain on the same instance, and toJSONObject reads the fields when called.
 * The label always goes through nullIfEmpty, while count and timestamp are written only when
 * non-zero.
 */
package com.fenterex.lib.bean;

import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleActionLog extends LSLogActionData {

    private long timestamp;
    private String label;
    private int count;

    public SimpleActionLog() {
        super(205);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(label));
            // A count of 0, whether never set or set to 0, leaves the key out.
            if (0 != count) {
                json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), count);
            }
            if (0 != timestamp) {
                json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), timestamp);
            }
        } catch (JSONException e) {
            // The exception is only printed, and whatever was put before it is still returned.
            e.printStackTrace();
        }
        return json;
    }

    public SimpleActionLog setCount(int count) {
        this.count = count;
        return this;
    }

    public SimpleActionLog setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public SimpleActionLog setLabel(String label) {
        this.label = label;
        return this;
    }
}
