// Stand-in for the outside ad-attribution SDK (not served by Maven Central).
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable e);
}
