/*
 * Holds partner login data as an optional token kept apart from a map of values that toJson
 * serializes. Every constructor funnels into the three-argument one, which seeds the map with ppi
 * and status under keys from NativeBridge.decode. put then adds or overwrites entries.
 */
package com.fenterex.lib.bean;

import android.support.annotation.Nullable;

import com.melviria.NativeBridge;

import java.util.HashMap;

import org.json.JSONObject;

public class PartnerLoginBean {
    private final HashMap<String, Object> pdata = new HashMap<>();
    @Nullable
    private final String ptoken;
    public static final int PPI_HAVE_REAL_NAME = 1;
    public static final int PPI_NO_REAL_NAME = 2;
    public static final int PPI_UNKNOWN = 3;

    /**
     * Resolves to the String constructor, giving a null ptoken, ppi PPI_UNKNOWN (3) and status 0.
     */
    public PartnerLoginBean() {
        this(null);
    }

    /**
     * The token is null and status 0. For example, new PartnerLoginBean(PPI_HAVE_REAL_NAME) stores
     * ppi 1 and status 0.
     */
    public PartnerLoginBean(int ppi) {
        this(ppi, 0);
    }

    public PartnerLoginBean(int ppi, int status) {
        this(null, ppi, status);
    }

    public PartnerLoginBean(@Nullable String ptoken) {
        this(ptoken, PPI_UNKNOWN);
    }

    public PartnerLoginBean(@Nullable String ptoken, int ppi) {
        this(ptoken, ppi, 0);
    }

    public PartnerLoginBean(@Nullable String ptoken, int ppi, int status) {
        pdata.put(NativeBridge.decode(new byte[]{}, new byte[]{}), ppi);
        pdata.put(NativeBridge.decode(new byte[]{}, new byte[]{}), status);
        this.ptoken = ptoken;
    }

    public Object get(String key) {
        return pdata.get(key);
    }

    @Nullable
    public String getPtoken() {
        return ptoken;
    }

    /**
     * Reusing a key overwrites its value, including the seeded ppi and status entries.
     */
    public PartnerLoginBean put(String key, Object o) {
        pdata.put(key, o);
        return this;
    }

    /**
     * ptoken is not in the map, so it never appears in this JSON, and key order follows the
     * HashMap.
     */
    public String toJson() {
        return new JSONObject(pdata).toString();
    }

}
