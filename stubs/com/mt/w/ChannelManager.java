/*
 * The comment is trimmed; no comment, or an unreadable file, gives defaultValue.
 */
package com.mt.w;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/** Stand-in for the channel library: reads the channel left as the installed APK's ZIP comment. */
public class ChannelManager {
    public static String getInfo(Context context, String defaultValue) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? defaultValue : comment.trim();
        } catch (IOException e) {
            return defaultValue;
        }
    }
}
