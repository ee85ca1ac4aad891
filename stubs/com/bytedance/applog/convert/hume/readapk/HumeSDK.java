/*
 * Delegates to ChannelManager with null as the default.
 */
package com.bytedance.applog.convert.hume.readapk;

import android.content.Context;

import com.mt.w.ChannelManager;

/** Stand-in for ByteDance's Hume channel reader: the channel is the installed APK's ZIP comment, or null. */
public class HumeSDK {
    public static String getChannel(Context context) {
        return ChannelManager.getInfo(context, null);
    }
}
