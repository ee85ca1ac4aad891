package com.bytedance.applog.convert.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/** Stand-in for ByteDance's Hume channel reader: the channel is the installed APK's ZIP comment, or null. */
public class HumeSDK {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? null : comment.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
