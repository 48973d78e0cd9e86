package com.fenterex.lib.bean;

/**
 * One record of the device-id file (DeviceFileStore): the device id and the IMEI it was made from.
 */
public class DeviceBean {

    private String dev;
    private String devImei;

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setDevImei(String devImei) {
        this.devImei = devImei;
    }
}
