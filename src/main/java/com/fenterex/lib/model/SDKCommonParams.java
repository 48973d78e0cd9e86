/*
 * Carries the refer, sVersion and dev values copied from its Builder, plus a debug flag.
 */
package com.fenterex.lib.model;

import com.melviria.NativeBridge;

public class SDKCommonParams {


    public String refer;

    public String sVersion;


    public String dev;

    public boolean debugStatus;

    SDKCommonParams(Builder builder) {
        this.refer = builder.refer;

        this.sVersion = builder.sVersion;

        this.dev = builder.dev;

        // Always starts false, whatever the builder holds.
        this.debugStatus = false;
    }


    public static class Builder {
        private String refer;
        /**
         * Builder offers a setter only for refer, so sVersion and dev keep these defaults.
         */
        private String sVersion = NativeBridge.decode(new byte[]{}, new byte[]{});
        private String dev = "";

        public Builder setRefer(String refer) {
            this.refer = refer;
            return this;
        }


        public SDKCommonParams build() {
            return new SDKCommonParams(this);
        }
    }

}
