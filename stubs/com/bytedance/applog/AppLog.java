/*
 * The config is static, so a later init replaces an earlier one for the whole process.
 */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for Ocean Engine's (ByteDance AppLog's) SDK, an ad-attribution service: it keeps the
 * config and tells its logger what it is given. Nothing is sent anywhere.
 */
public class AppLog {
    private static InitConfig config;
    private static boolean encryptAndCompress;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    /** Records an event; before init nothing is recorded. */
    public static void onEventV3(String event, JSONObject params) {
        if (config != null) {
            log(event + " " + params);
        }
    }

    private static void log(String msg) {
        if (config.logEnable && config.logger != null) {
            config.logger.log(msg, null);
        }
    }
}
