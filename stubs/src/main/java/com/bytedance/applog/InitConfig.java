// Stand-in for the outside ad-attribution SDK (not served by Maven Central): it keeps the settings it was given.
package com.bytedance.applog;

public class InitConfig {

    public final String aid;

    public final String channel;

    public int uriConfig;

    public ILogger logger;

    public boolean enablePlay;

    public boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int config) {
        uriConfig = config;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enable) {
        enablePlay = enable;
    }

    public void setAutoStart(boolean start) {
        autoStart = start;
    }
}
