/*
 * Game data record that stores its thirteen values directly as entries of the JSONObject it
 * extends, each under a key produced by NativeBridge.decode. Values enter through the positional
 * constructor, either called directly, reached from the JSON-reading constructor that forwards to
 * it, or reached from the Build helper that collects them field by field. The typed getters read
 * the same entries back with the opt methods, so a missing entry yields a default value instead of
 * an exception.
 */
package com.fenterex.lib.model;

import android.support.annotation.Nullable;

import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏数据实体
 */
@Deprecated
public class LSGameData extends JSONObject {


    public static final int EVENT_CREATE_ROLEINFO = 31;
    public static final int EVENT_ENTER_ROLEINFO = 32;
    public static final int EVENT_UPDATE_ROLEINFO = 35;



    public LSGameData(int eid, String dsid, String dsname, String drid, String drname, String drlevel,
                         String drbalance, String drvip, String dcountry, String dparty,
                         String rolectime, String rolelevelmtime, Object dext) {
        try {
            // Each put returns this object, so the chain adds the entries in parameter order. A
            // null argument leaves its key out, as JSONObject.put does for null values, so the
            // matching getter later falls back to its default.
            this.put(NativeBridge.decode(new byte[]{}, new byte[]{}), eid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dsid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dsname)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drname)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drlevel)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drbalance)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drvip)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dcountry)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dparty)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), rolectime)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), rolelevelmtime)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dext);

        } catch (JSONException e) {
            // A JSONException is only printed: the puts after the failing one are skipped, and the
            // object keeps just the entries added before it.
            e.printStackTrace();
        }

    }

    /**
     * Reads each value by key and passes it positionally to the main constructor, so the argument
     * order here must match that constructor's parameter list. Only the first value is required:
     * getInt throws JSONException when that entry is missing or not a number. The optString calls
     * fall back to the second decoded string, or to an empty string when called with one argument,
     * and opt yields null.
     */
    public LSGameData(JSONObject json) throws JSONException {
        this(json.getInt(NativeBridge.decode(new byte[]{}, new byte[]{})),
            json.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                             json.optString(NativeBridge.decode(new byte[]{}, new byte[]{})),
            json.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                             json.optString(NativeBridge.decode(new byte[]{}, new byte[]{})),
            json.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
            json.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
            json.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                             json.optString(NativeBridge.decode(new byte[]{}, new byte[]{})),
                             json.optString(NativeBridge.decode(new byte[]{}, new byte[]{})),
            json.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
            json.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                             json.opt(NativeBridge.decode(new byte[]{}, new byte[]{})));
    }


    /**
     * optInt returns 0 when the entry is absent or cannot be read as a number, so an unset eid and
     * an eid of 0 look the same.
     */
    public int getEid() {
        return optInt(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * The second decoded string is returned when the entry is absent; the other getters that pass
     * two arguments work the same way.
     */
    public String getDsid() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * With no fallback given, optString returns an empty string for an absent entry.
     */
    public String getDsname() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDrid() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDrname() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDrlevel() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDrbalance() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDrvip() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDcountry() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDparty() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getRolectime() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getRolelevelmtime() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Nullable
    public Object getDext() {
        // Returns whatever object was stored, or null when the entry is absent.
        return opt(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Returns this instance itself, not a copy, so changes made to the result also change this
     * record.
     */
    public JSONObject toJSONObject() {
        return this;
    }



    /**
     * Collects values through chained setters. Any field left unset stays null, or 0 for eid, and
     * is passed on unchanged to the constructor.
     */
    public static class Build {
        private int eid;
        private String dsid;
        private String dsname;

        private String drid;
        private String drname;
        private String drlevel;
        private String drbalance;
        private String drvip;
        private String dcountry;
        private String dparty;
        private String rolectime;
        private String rolelevelmtime;
        private Object dext;

        public Build setEid(int eid) {
            this.eid = eid;
            return this;
        }

        public Build setDsid(String dsid) {
            this.dsid = dsid;
            return this;
        }

        public Build setDsname(String dsname) {
            this.dsname = dsname;
            return this;
        }

        public Build setDrid(String drid) {
            this.drid = drid;
            return this;
        }

        public Build setDrname(String drname) {
            this.drname = drname;
            return this;
        }

        public Build setDrlevel(String drlevel) {
            this.drlevel = drlevel;
            return this;
        }

        public Build setDrbalance(String drbalance) {
            this.drbalance = drbalance;
            return this;
        }

        public Build setDrvip(String drvip) {
            this.drvip = drvip;
            return this;
        }

        public Build setDcountry(String dcountry) {
            this.dcountry = dcountry;
            return this;
        }

        public Build setDparty(String dparty) {
            this.dparty = dparty;
            return this;
        }

        public Build setRolectime(String rolectime) {
            this.rolectime = rolectime;
            return this;
        }

        public Build setRolelevelmtime(String rolelevelmtime) {
            this.rolelevelmtime = rolelevelmtime;
            return this;
        }

        public Build setDext(Object dext) {
            this.dext = dext;
            return this;
        }

        /**
         * Each call creates a new record from the current field values, so one builder can produce
         * several records.
         */
        public LSGameData build() {
            return new LSGameData(eid, dsid, dsname, drid, drname, drlevel,
                    drbalance, drvip, dcountry, dparty, rolectime, rolelevelmtime, dext);
        }
    }
}
