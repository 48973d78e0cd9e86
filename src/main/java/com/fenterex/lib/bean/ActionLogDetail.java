/*
 * Builds one action-log record for a caller-given event id and turns it into a JSONObject. Callers
 * create it with an event id, chain setters that each store one field and return the same
 * instance, then call toJSONObject, which reads every field at that moment. Later setter calls
 * therefore change later output. String fields go through the inherited nullIfEmpty, while the
 * three numeric fields are written only when non-zero.
 */
package com.fenterex.lib.bean;

import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields start as null or 0 until a setter runs, and toJSONObject treats 0 in code, level and
 * timestamp as not set.
 */
public class ActionLogDetail extends LSLogActionData {

    private String version;
    private String source;
    private String userName;
    private String userId;
    private String sessionId;
    private String appName;
    private String deviceId;
    private String title;
    private String detail;
    private String message;
    private String category;
    private String channel;
    private String target;
    private int code;
    private int level;
    private long timestamp;

    /**
     * The event id goes straight to LSLogActionData, and no field of this class is set here.
     */
    public ActionLogDetail(int eventId) {
        super(eventId);
    }

    /**
     * Overridden only to return this, but the declared type stays LSLogActionData, so setters of
     * this class cannot be chained after it without a cast; withEid avoids that.
     */
    @Override
    public LSLogActionData setEid(int eventId) {
        super.setEid(eventId);
        return this;
    }

    public ActionLogDetail setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public ActionLogDetail setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionLogDetail setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public ActionLogDetail setVersion(String version) {
        this.version = version;
        return this;
    }

    public ActionLogDetail setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public ActionLogDetail setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public ActionLogDetail setTarget(String target) {
        this.target = target;
        return this;
    }

    /**
     * Same effect as setEid but typed as ActionLogDetail, so a chain such as new
     * ActionLogDetail(1).withEid(2).setTitle("x") compiles.
     */
    public ActionLogDetail withEid(int eventId) {
        super.setEid(eventId);
        return this;
    }

    public ActionLogDetail setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * A level of 0 cannot be told apart from an unset level, because toJSONObject leaves it out.
     */
    public ActionLogDetail setLevel(int level) {
        this.level = level;
        return this;
    }

    /**
     * No unit is enforced here, and a value of 0 means the timestamp is omitted from the JSON.
     */
    public ActionLogDetail setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ActionLogDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public ActionLogDetail setCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * As with level, a code of 0 never reaches the JSON.
     */
    public ActionLogDetail setCode(int code) {
        this.code = code;
        return this;
    }

    public ActionLogDetail setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ActionLogDetail setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public ActionLogDetail setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        // A new object is built on every call, so the caller may change the result without
        // touching this instance.
        JSONObject json = new JSONObject();
        try {
            // Thirteen string fields are put in one chain, and each put returns the same
            // JSONObject. Where the value handed over is null, org.json's put removes the key
            // instead of storing a null entry.
            json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(userName))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(userId))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(channel))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(detail))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(title))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(category))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(target))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(source))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(deviceId))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(message))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(appName))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(sessionId))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(version));
            // numeric values are only written when they were set
            if (0 != timestamp) {
                // Put as a long. For example, a timestamp of 0 is skipped by the check above,
                // while any other value, negative ones included, is written.
                json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), timestamp);
            }
            if (0 != level) {
                json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), level);
            }
            if (0 != code) {
                json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), code);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the puts done before it stay, so the caller
            // gets a partly filled object instead of an exception.
            e.printStackTrace();
        }
        // Never null, even when serialization failed part way.
        return json;
    }
}
