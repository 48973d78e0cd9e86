/*
 * Holds one game reporting event as a JSONObject subclass, so the event object is itself the JSON
 * payload. Every constructor writes role and server values under keys that NativeBridge.decode
 * produces at run time, and every getter reads one value back with opt-style lookups that fall
 * back instead of throwing. The nested Build class keeps values in plain fields and turns them
 * into entries only when build() runs: first through the twelve-argument constructor, then with
 * six more puts. The JSONObject constructor builds an event from an existing object, and
 * toJSONObject returns the instance itself.
 */
package com.fenterex.lib.model;

import android.support.annotation.Nullable;

import com.melviria.NativeBridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏数据类 EventData
 */
public class LSEventData extends JSONObject {
    /**
     * 进入游戏
     */
    public static final int EVENT_ENTER_ROLEINFO = 32;//进入游戏

    /**
     * 创建角色
     */
    public static final int EVENT_CREATE_ROLEINFO = 31;//创建角色

    /**
     * 更新角色信息
     */
    public static final int EVENT_UPDATE_ROLEINFO = 35;//更新角色信息

    /**
     * 退出游戏
     */
    public static final int EVENT_EXIT = 41;//退出游戏


    /**
     * 支付事件
     */
    public static final int EVENT_PAY_DMP = 27;

    /**
     * Marker for event-id parameters. With SOURCE retention it is dropped at compile time, and
     * since it declares no members it does not limit which ints can be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface eid {
    }

    /**
     * Log event ids 402 to 405, a separate numeric range from the game event ids 27 to 41 above.
     */
    public static final int LOG_EID_BATTLE = 402;//上报战绩数据
    public static final int LOG_EID_PARTY = 403;//上报公会数据
    public static final int LOG_EID_FRIEND = 404;//上报好友数据
    public static final int LOG_EID_ROLE = 405;//上报角色数据


    /**
     * @param eid       事件ID
     * @param dsid      区服ID
     * @param dsname    区服名称
     * @param drid      游戏角色ID
     * @param drname    角色名
     * @param drlevel   角色等级
     * @param drbalance 角色游戏币
     * @param drvip     角色vip等级
     * @param dcountry  国家
     * @param dparty    角色公会
     * @param drce      角色战力
     * @param dext      预留字段
     */
    public LSEventData(@eid int eid, String dsid, String dsname, String drid, String drname, String drlevel, String drbalance, String drvip, String dcountry, String dparty, long drce, Object dext) {
        // Each put returns this JSONObject, so the chain writes all twelve arguments into this
        // instance in parameter order. Each key comes from its own NativeBridge.decode call.
        // Android's put removes the mapping when the value is null, so a null String argument
        // leaves no entry for it.
        try {
            put(NativeBridge.decode(new byte[]{}, new byte[]{}), eid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dsid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dsname)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drname)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drlevel)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drbalance)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drvip)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dcountry)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dparty)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drce)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dext);
        } catch (JSONException e) {
            // The JSONException is printed and swallowed, so construction never fails. The object
            // keeps only the entries put before the failing call.
            e.printStackTrace();
        }
    }

    /**
     * 旧版构造函数，角色战力默认为 0
     */
    @Deprecated
    public LSEventData(int eid, String dsid, String dsname, String drid, String drname, String drlevel, String drbalance, String drvip, String dcountry, String dparty, Object dext) {
        // Delegates with drce fixed at 0L, so events built this way carry a numeric combat power
        // of zero.
        this(eid, dsid, dsname, drid, drname, drlevel, drbalance, drvip, dcountry, dparty, 0L, dext);
    }

    /**
     * 旧版构造函数
     */
    @Deprecated
    public LSEventData(int eid, String dsid, String dsname, String drid, String drname, String drlevel, String drbalance, String drvip, String dcountry, String dparty, String dbattle, String drate, Object dext) {
        // Builds thirteen entries, with dbattle and drate as two Strings in place of the single
        // long drce. On a JSONException it stops at the failing put and keeps what was already
        // written.
        try {
            put(NativeBridge.decode(new byte[]{}, new byte[]{}), eid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dsid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dsname)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drid)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drname)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drlevel)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drbalance)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drvip)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dcountry)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dparty)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dbattle)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), drate)
                    .put(NativeBridge.decode(new byte[]{}, new byte[]{}), dext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds an event through the twelve-argument constructor. getInt throws JSONException when
     * the event id is missing or not numeric, and that exception propagates to the caller. The
     * other lookups use opt calls: optString with a second argument falls back to that decoded
     * value, optLong gives 0 and opt gives null when absent. Only the values read here are carried
     * over; other entries in the source object are not copied.
     */
    public LSEventData(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getInt(NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.optLong(NativeBridge.decode(new byte[]{}, new byte[]{})),
                jsonObject.opt(NativeBridge.decode(new byte[]{}, new byte[]{}))
        );
    }

    /**
     * Returns this instance, not a copy, so later changes through either reference affect the same
     * entries.
     */
    public JSONObject toJSONObject() {
        return this;
    }

    /**
     * 角色游戏币
     */
    public String getDrbalance() {
        // optString with two arguments returns the second decoded value when the key is missing or
        // maps to null.
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 角色等级
     */
    public String getDrlevel() {
        // Same fallback lookup as getDrbalance: when the entry is absent, the second decoded value
        // is returned.
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 角色ID
     */
    public String getDrid() {
        // Falls back to the second decoded value when the entry is absent.
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 角色名
     */
    public String getDrname() {
        // The one-argument optString returns the library's empty default, not a decoded fallback,
        // when the entry is absent.
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 角色VIP
     */
    public String getDrvip() {
        // Falls back to the second decoded value when the entry is absent.
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 角色公会
     */
    public String getDparty() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 国家
     */
    public String getDcountry() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 角色战力
     */
    @Deprecated
    public String getDrce() {
        // Reads the entry as a String. optString converts a stored number to its string form, so a
        // stored long 1500 would read as "1500".
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public long getDrceLong() {
        // optLong returns 0 when the entry is missing or cannot be read as a number, so a missing
        // value and a real zero look the same.
        return optLong(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Deprecated
    public String getRolectime() {
        // Reads with a decoded fallback. None of the constructors shown writes a rolectime
        // argument, so the fallback applies unless the key was put some other way.
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Deprecated
    public String getRolelevelmtime() {
        // Same fallback pattern as getRolectime, for the role level time value.
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDsname() {
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public String getDsid() {
        // Falls back to the second decoded value when the entry is absent.
        return optString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public int getEid() {
        // optInt returns 0 when the entry is absent. No event constant above uses 0, so a 0 here
        // means the id was never readable.
        return optInt(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Nullable
    public Object getDext() {
        // opt returns null when no entry exists, which is why this getter is marked Nullable.
        return opt(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Fluent builder. Its fields start at Java defaults (0 for int and long, null for references)
     * until a setter runs, and the setters can be called in any order before build().
     */
    public static class Build {
        /**
         * @see Build#setEid(int)
         */
        private int eid;
        /**
         * @see Build#setDsid(String)
         */
        private String dsid;
        /**
         * @see Build#setDsname(String)
         */
        private String dsname;
        /**
         * @see Build#setDrid(String)
         */
        private String drid;
        /**
         * @see Build#setDrname(String)
         */
        private String drname;
        /**
         * @see Build#setDrlevel(String)
         */
        private String drlevel;
        /**
         * @see Build#setDrbalance(String)
         */
        private String drbalance;
        /**
         * @see Build#setDrvip(String)
         */
        private String drvip;
        /**
         * @see Build#setDcountry(String)
         */
        private String dcountry;
        /**
         * @see Build#setDparty(String)
         */
        private String dparty;
        /**
         * 角色战力
         *
         * @see Build#setDrce(long)
         */
        private long drce;
        /**
         * @see Build#setDbattle(String)
         */
        private String dbattle;
        /**
         * @see Build#setDrate(String)
         */
        private String drate;
        /**
         * @see Build#setDext(Object)
         */
        private Object dext;
        /**
         * @see Build#setRolectime(String)
         */
        @Deprecated
        private String rolectime;
        /**
         * @see Build#setRolelevelmtime(String)
         */
        @Deprecated
        private String rolelevelmtime;
        /**
         * @see Build#setDptxt(String)
         */
        private String dptxt;
        /**
         * @see Build#setDst(int)
         */
        private int dst;
        /**
         * @see Build#setDrfriend(String)
         */
        private String drfriend;

        /**
         * @see Build#setType(int)
         */
        private int type;

        /**
         * Creates an empty builder. No field is required before build(); unset ones keep their
         * defaults.
         */
        public Build() {
        }

        /**
         * @param eid 事件id
         */
        public Build setEid(@eid int eid) {
            // Returning this lets setter calls be chained, for example new
            // Build().setEid(32).setDsid("1").build().
            this.eid = eid;
            return this;
        }

        /**
         * @param dsid 区服ID
         */
        public Build setDsid(String dsid) {
            this.dsid = dsid;
            return this;
        }

        /**
         * @param dsname 区服名称
         */
        public Build setDsname(String dsname) {
            this.dsname = dsname;
            return this;
        }

        /**
         * @param drid 角色ID
         */
        public Build setDrid(String drid) {
            this.drid = drid;
            return this;
        }

        /**
         * @param drname 角色名
         */
        public Build setDrname(String drname) {
            this.drname = drname;
            return this;
        }

        /**
         * @param drlevel 角色等级
         */
        public Build setDrlevel(String drlevel) {
            this.drlevel = drlevel;
            return this;
        }

        /**
         * @param drbalance 角色游戏币
         */
        public Build setDrbalance(String drbalance) {
            this.drbalance = drbalance;
            return this;
        }

        /**
         * @param drvip 角色vip等级
         */
        public Build setDrvip(String drvip) {
            this.drvip = drvip;
            return this;
        }

        /**
         * @param dcountry 国家
         */
        public Build setDcountry(String dcountry) {
            this.dcountry = dcountry;
            return this;
        }

        /**
         * @param dparty 角色加入的公会
         */
        public Build setDparty(String dparty) {
            this.dparty = dparty;
            return this;
        }

        /**
         * @param drce 角色战力
         */
        public Build setDrce(long drce) {
            // Unset, this stays 0, which build() passes on as the combat power.
            this.drce = drce;
            return this;
        }

        /**
         * @param drce 角色战力，以字符串形式传入的整数
         */
        @Deprecated
        public Build setDrce(String drce) {
            // Long.parseLong throws NumberFormatException for null, empty, decimal or out-of-range
            // text. "1500" becomes 1500L, but "1.5" throws before the builder is changed.
            this.drce = (Long.parseLong(drce));
            return this;
        }

        /**
         * @param dbattle 角色战绩
         */
        public Build setDbattle(String dbattle) {
            this.dbattle = dbattle;
            return this;
        }

        /**
         * @param drate 角色段位
         */
        public Build setDrate(String drate) {
            this.drate = drate;
            return this;
        }

        /**
         * @param dext 预留字段
         */
        public Build setDext(Object dext) {
            this.dext = dext;
            return this;
        }

        @Deprecated
        public Build setRolectime(String rolectime) {
            this.rolectime = rolectime;
            return this;
        }

        @Deprecated
        public Build setRolelevelmtime(String rolelevelmtime) {
            this.rolelevelmtime = rolelevelmtime;
            return this;
        }

        public Build setDptxt(String dptxt) {
            this.dptxt = dptxt;
            return this;
        }

        /**
         * @param dst 上报事件时间戳
         */
        public Build setDst(int dst) {
            // Stored as an int, so only values up to Integer.MAX_VALUE fit.
            this.dst = dst;
            return this;
        }

        /**
         * @param drfriend 角色好友列表
         */
        public Build setDrfriend(String drfriend) {
            this.drfriend = drfriend;
            return this;
        }

        /**
         * @param type 上报事件类型
         */
        public Build setType(int type) {
            this.type = type;
            return this;
        }


        public LSEventData build() {
            // Writes the twelve core values first. The six puts below then add the extra fields to
            // the same object.
            LSEventData eventData = new LSEventData(eid, dsid, dsname, drid, drname, drlevel, drbalance, drvip, dcountry, dparty, drce, dext);
            try {
                // A null dbattle, drate, dptxt or drfriend removes or skips its mapping. dst and
                // type are ints, so they are always written, as 0 when unset.
                eventData.put(NativeBridge.decode(new byte[]{}, new byte[]{}), dbattle);
                eventData.put(NativeBridge.decode(new byte[]{}, new byte[]{}), drate);
                eventData.put(NativeBridge.decode(new byte[]{}, new byte[]{}), dst);
                eventData.put(NativeBridge.decode(new byte[]{}, new byte[]{}), dptxt);
                eventData.put(NativeBridge.decode(new byte[]{}, new byte[]{}), drfriend);
                eventData.put(NativeBridge.decode(new byte[]{}, new byte[]{}), type);
            } catch (JSONException e) {
                // The exception is printed and swallowed, so build() still returns an event
                // holding every entry put before the failure.
                e.printStackTrace();
            }

            // Each call returns a new LSEventData, so the builder can be reused, and its stored
            // values carry over to the next build().
            return eventData;
        }
    }

}
