/*
 * AppLog passes every message here with a null throwable.
 */
package com.bytedance.applog;

/** Stand-in for Ocean Engine's (ByteDance AppLog's) logger interface. */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
