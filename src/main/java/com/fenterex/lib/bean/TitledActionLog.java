/*
 * Builds an action-log record with the default event id 201 whose fields are all strings,
 * including code, which is an int in ActionLogDetail. Each setter stores one value and returns
 * this for chaining, and setEid can change the id afterwards. toJSONObject reads all fifteen
 * fields at call time and passes each through the inherited nullIfEmpty. It puts each under a key
 * from NativeBridge.decode, with no zero checks.
 */
package com.fenterex.lib.bean;

import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class TitledActionLog extends LSLogActionData {

    private String appName;
    private String sessionId;
    private String channel;
    private String category;
    private String channelName;
    private String code;
    private String userName;
    private String detail;
    private String userId;
    private String message;
    private String target;
    private String deviceId;
    private String sessionChannel;
    private String source;
    private String extra;

    /**
     * 201 is passed to LSLogActionData as the event id, and no field here is set, so each string
     * stays null until its setter runs.
     */
    public TitledActionLog() {
        super(201);
    }

    /**
     * Returns this but typed as LSLogActionData, so call it last in a chain or cast before using
     * the setters below. Unlike ActionLogDetail, this class has no typed withEid.
     */
    @Override
    public LSLogActionData setEid(int eventId) {
        super.setEid(eventId);
        return this;
    }


    public TitledActionLog setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public TitledActionLog setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TitledActionLog setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * Stored as a single string, and no structure in it is parsed or checked.
     */
    public TitledActionLog setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public TitledActionLog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TitledActionLog setSessionChannel(String sessionChannel) {
        this.sessionChannel = sessionChannel;
        return this;
    }

    public TitledActionLog setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public TitledActionLog setSource(String source) {
        this.source = source;
        return this;
    }

    public TitledActionLog setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public TitledActionLog setTarget(String target) {
        this.target = target;
        return this;
    }

    public TitledActionLog setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public TitledActionLog setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    /**
     * Kept as text, so "0" is written like any other value instead of being skipped the way
     * ActionLogDetail skips a numeric 0.
     */
    public TitledActionLog setCode(String code) {
        this.code = code;
        return this;
    }

    public TitledActionLog setCategory(String category) {
        this.category = category;
        return this;
    }

    public TitledActionLog setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        // A fresh object is built per call, so repeated calls with unchanged fields give equal
        // content.
        JSONObject json = new JSONObject();
        try {
            // All fifteen puts chain on the same object, and a null value handed to org.json's put
            // removes that key instead of storing it.
            json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(deviceId))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(code))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(channelName))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(category))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(extra))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(channel))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(userName))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(target))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(userId))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(message))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(sessionChannel))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(source))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(appName))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(detail))
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), nullIfEmpty(sessionId));
        } catch (JSONException e) {
            // The exception is printed and swallowed, so entries put before it remain and the
            // method still returns a non-null object.
            e.printStackTrace();
        }
        return json;
    }
}
