// Stand-in for the ByteDance AppLog SDK's start settings (no network; see AppLog).
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() { return appId; }

    public String getChannel() { return channel; }

    public boolean isAutoStart() { return autoStart; }

    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    // Settings of the reporting service, which this stand-in does not contact.
    public void setUriConfig(int uriConfig) { }

    public void setImeiEnable(boolean enable) { }

    public void setAutoTrackEnabled(boolean enable) { }

    public void setLogEnable(boolean enable) { }

    public void setEnablePlay(boolean enable) { }

    public void setGaidTimeOutMilliSeconds(int millis) { }

    public void setAndroidIdEnabled(boolean enable) { }

    public void setAutoActive(boolean enable) { }

    public void setOaidEnabled(boolean enable) { }
}
