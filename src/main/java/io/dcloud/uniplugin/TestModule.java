/*
 * Exposes methods that uni-app JavaScript calls off the UI thread, each using the context of the
 * current uni SDK instance. Three of them open the installed APK as a zip archive and scan entries
 * under META-INF for a name prefix. They return part of the matching entry name, the whole name,
 * or the entry's text, close the archive in a finally block, and fall back to an empty string on a
 * read error. The rest pass their arguments to the Umeng classes UMConfigure and MobclickAgent and
 * to the ByteDance AppLog, HumeSDK and GameReportHelper classes. The class keeps no fields between
 * calls; any state lives inside those libraries.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.convert.hume.readapk.HumeSDK;
import com.bytedance.applog.game.GameReportHelper;
import com.mt.w.ChannelManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TestModule extends UniModule {
    @UniJSMethod(uiThread = false)
    public String getChannelIdV2(){
        String channel = ChannelManager.getInfo(mUniSDKInstance.getContext(), "");
        // TextUtils.isEmpty is true for both null and "", so either result from ChannelManager
        // becomes an empty string and callers never receive null.
        if(!TextUtils.isEmpty(channel)){
            return channel;
        }

        return "";
    }
    @UniJSMethod(uiThread = false)
    public String getChannelId() {
        // Stays empty when no entry matches or the archive cannot be read; splitting "" then gives
        // a single piece, so the method returns "".
        String name = "";
        String apkPath = mUniSDKInstance.getContext().getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // The scan stops at the first match in archive order, for example
                // "META-INF/gamechannel_1024"; any later matching entries are ignored.
                if (entryName.startsWith("META-INF/gamechannel")) {
                    name = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            name = "";
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the text between the first and second underscore of the full entry name.
        // "META-INF/gamechannel_1024" splits into ["META-INF/gamechannel", "1024"] and yields
        // "1024", "META-INF/gamechannel_a_b" yields "a", and a name without an underscore gives
        // one piece and "".
        String[] split = name.split("_");
        if (split == null || split.length < 2) {
            return "";
        }
        return split[1];

    }

    @UniJSMethod(uiThread = false)
    public String getName(String prefix) {

        String name = "";
        String apkPath = mUniSDKInstance.getContext().getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // The prefix is joined directly after "META-INF/", so getName("x") matches
                // "META-INF/x" as well as "META-INF/xyz". An empty prefix matches the first entry
                // whose name starts with "META-INF/".
                if (entryName.startsWith("META-INF/" + prefix)) {
                    // Returning from inside the try still runs the finally block, so the archive
                    // is closed on this path too.
                    return entryName;
                }
            }
        } catch (IOException e) {
            name = "";
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }


    @UniJSMethod(uiThread = false)
    public String getNameInfo(String prefix) {

        String content = "";
        String apkPath = mUniSDKInstance.getContext().getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);

            Enumeration<? extends ZipEntry> e = zipfile.entries();
            while (e.hasMoreElements()) {
                ZipEntry zipEntry = e.nextElement();
                if (zipEntry.getName().startsWith("META-INF/" + prefix)) {
                    // getSize() is -1 when the size is unknown. Such entries, like empty ones,
                    // leave content as "", but the loop still breaks, so later matching entries
                    // are never read.
                    if (zipEntry.getSize() > 0) {
                        //得到该文件的内容流
                        BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(zipEntry)));
                        StringBuffer sb = new StringBuffer();
                        String readLine = null;

                        // Text is decoded with the platform default charset. readLine drops line
                        // terminators and lines are appended with nothing between them, so an
                        // entry holding "ab\ncd" comes back as "abcd".
                        while ((readLine = br.readLine()) != null) {
                            sb.append(readLine);
                        }
                        //关闭输入流
                        br.close();
                        content = sb.toString();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            content = "";
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }


    @UniJSMethod(uiThread = false)
    public void Toast(String msg) {
        Toast.makeText(mUniSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @UniJSMethod(uiThread = false)
    public void preInit(String appkey, String channel) {
        UMConfigure.preInit(mUniSDKInstance.getContext(), appkey, channel);
    }

    @UniJSMethod(uiThread = false)
    public void init(String appkey, String channel, String pushSecret) {
        // The device type is fixed to UMConfigure.DEVICE_TYPE_BOX, and the key, channel and
        // pushSecret are passed through unchanged.
        UMConfigure.init(mUniSDKInstance.getContext(), appkey, channel, UMConfigure.DEVICE_TYPE_BOX, pushSecret);
    }

    @UniJSMethod(uiThread = false)
    public void onKillProcess() {
        MobclickAgent.onKillProcess(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void setLogEnabled(Boolean show) {
        UMConfigure.setLogEnabled(show);
    }

    @UniJSMethod(uiThread = false)
    public void onProfileSignIn(String provider, String puid) {
        // An empty provider selects the one-argument overload. Any other value is passed along
        // with puid.
        if (provider.isEmpty()) {
            MobclickAgent.onProfileSignIn(puid);
        } else {
            MobclickAgent.onProfileSignIn(provider, puid);
        }
    }

    @UniJSMethod(uiThread = false)
    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    @UniJSMethod(uiThread = false)
    public void userProfileMobile(String mobile) {
        MobclickAgent.userProfileMobile(mobile);
    }

    @UniJSMethod(uiThread = false)
    public void userProfileEMail(String eMail) {
        MobclickAgent.userProfileEMail(eMail);
    }

    /**
     * Shares its name with the one-argument method but records an arbitrary key/value pair through
     * MobclickAgent.userProfile.
     */
    @UniJSMethod(uiThread = false)
    public void userProfileEMail(String key, String value) {
        MobclickAgent.userProfile(key, value);
    }

    @UniJSMethod(uiThread = false)
    public void setPageCollectionMode(String mode) {
        // Only the exact lowercase string "auto" selects AUTO. "AUTO", null or any other value
        // falls through to MANUAL.
        if ("auto".equals(mode)) {
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } else {
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        }


    }

    @UniJSMethod(uiThread = false)
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @UniJSMethod(uiThread = false)
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @UniJSMethod(uiThread = false)
    public void onEventObject(String eventId, ArrayList<String> items) {
        Context context = mUniSDKInstance.getContext();
        Map<String, Object> data = new HashMap<String, Object>();
        // Each item is split on colons, and its first two pieces become the key and a string
        // value. "level:5" maps "level" to "5", and "a:b:c" maps "a" to "b". A repeated key keeps
        // the value from the last item.
        for (int i = 0; i < items.size(); i++) {
            String[] split = items.get(i).split(":");
            data.put(split[0],split[1]);
        }
        MobclickAgent.onEventObject(context, eventId, data);
    }

    @UniJSMethod(uiThread = false)
    public void setProcessEvent(Boolean enable) {
        UMConfigure.setProcessEvent(enable);
    }


    @UniJSMethod(uiThread = false)
    public String getDyChannel() {
        Context context = mUniSDKInstance.getContext();
        // HumeSDK.getChannel is queried twice here. A null or empty channel maps to "".
        if (!TextUtils.isEmpty(HumeSDK.getChannel(context))) {
            return HumeSDK.getChannel(context);
        }
        return "";
    }

    @UniJSMethod(uiThread = false)
    public void initDySdk(String appid, String channel) {
        Context context = mUniSDKInstance.getContext();
        InitConfig config = new InitConfig(appid, channel);
        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);

        config.setLogEnable(true); // 打印日志
        // Each message goes to logcat at info level under one fixed tag; the throwable argument is
        // not logged.
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable throwable) {
                Log.i("巨量日志", msg);
            }
        });

        config.setEnablePlay(true);

        // This setting goes on the static AppLog and is applied before init, alongside the config
        // built above.
        AppLog.setEncryptAndCompress(true); // 压缩加密
        AppLog.init(context, config);
    }

    @UniJSMethod(uiThread = false)
    public void onEventPurchase(String currencyType, String currencyAmount, String itemName, int itemNumber, String orderId, String paymentChannel, Boolean isConsumption, Float inAppPrice) {
        mUniSDKInstance.getContext();
        // Math.round unboxes the Float and rounds half up to an int, so 9.5 is reported as 10 and
        // 9.49 as 9.
        GameReportHelper.onEventPurchase(currencyType, currencyAmount, itemName, itemNumber, orderId, paymentChannel, isConsumption, Math.round(inAppPrice));
    }

    @UniJSMethod(uiThread = false)
    public void onEventRegister(String method, Boolean isSuccess) {
        mUniSDKInstance.getContext();
        // The registration method and success flag are forwarded unchanged to GameReportHelper.
        GameReportHelper.onEventRegister(method, isSuccess);
    }

}
