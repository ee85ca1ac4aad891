/*
 * Loads the first plugin class named in the assets JSON and attaches it to a Robolectric Activity
 * whose sourceDir is the chosen APK. It then invokes the plugin's JavaScript methods by
 * reflection, one text line at a time. start must run before call, because call reads the module
 * field that start sets. The run test takes one call per line, prints each result and waits with
 * beat between calls.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The start: plays the uni-app runtime's part for the registered module under Robolectric.
 * mvn -q test -Dtest=UniAppExample -Dapk=FILE -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppExample {
    ActivityController<Activity> page;
    UniModule module;

    /** Creates the module registered in dcloud_uniplugins.json and hands it a page whose installed APK is apk. */
    public void start(String apk) throws Exception {
        // Robolectric's Log output goes to the console, so the SDKs' log lines appear next to the
        // printed results.
        ShadowLog.stream = System.out;
        // Only the first plugin of the first nativePlugins entry is loaded; a missing key throws
        // JSONException.
        JSONObject plugin = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/dcloud_uniplugins.json")), "UTF-8"))
                .getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins").getJSONObject(0);
        page = Robolectric.buildActivity(Activity.class).setup();
        // The channel readers open this path as a ZIP file, so it decides which comment and
        // entries the module sees.
        page.get().getApplicationInfo().sourceDir = apk;
        // The class needs a public no-argument constructor and must extend UniModule, or the cast
        // fails.
        module = (UniModule) Class.forName(plugin.getString("class")).newInstance();
        module.mUniSDKInstance = new UniSDKInstance(page.get());
    }

    /** Runs one JavaScript call, such as getName("gamechannel"), and gives "call -> result". */
    public String call(String line) throws Exception {
        String name = line.substring(0, line.indexOf('(')).trim();
        // Wrapping the argument text in brackets lets org.json parse it, single quotes included:
        // init('5f8a1b2c', 'store_7', '') gives three strings, and getChannelId() gives an empty
        // array.
        JSONArray args = new JSONArray("[" + line.substring(line.indexOf('(') + 1, line.lastIndexOf(')')) + "]");
        for (Method method : module.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length() || !method.isAnnotationPresent(UniJSMethod.class)) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
            // The toast from before the call is kept so that a new one can be recognised by
            // identity afterwards.
            Toast toast = ShadowToast.getLatestToast();
            String result;
            try {
                Object returned = method.invoke(module, values);
                // A void method gives the text of a toast it showed, such as saved for
                // Toast('saved'), or else an empty result.
                result = returned != null ? returned.toString()
                        : ShadowToast.getLatestToast() != toast ? ShadowToast.getTextOfLatestToast() : "";
            } catch (InvocationTargetException e) {
                // Only exceptions thrown inside the method are caught here, and their message
                // becomes the result, for example Index 1 out of bounds for length 1.
                result = e.getCause().getMessage();
            }
            return line + " -> " + result;
        }
        return line + " -> no such method";
    }

    /**
     * JSON null becomes null for any type. For ArrayList, each element is taken as a string, so
     * ['level:3', 'role:mage'] stays two strings.
     */
    private static Object convert(Object value, Class<?> type) throws Exception {
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == ArrayList.class) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).getString(i));
            }
            return list;
        } else if (type == int.class) {
            // This truncates, so 2.7 would give 2.
            return ((Number) value).intValue();
        } else if (type == Float.class) {
            return ((Number) value).floatValue();
        }
        // A Boolean parameter gets the parsed JSON Boolean unchanged; every other type gets the
        // value's text, so a bare 6 arrives as "6".
        return type == Boolean.class ? value : value.toString();
    }

    /** Waits a beat, as between a user's taps: Umeng works on its own threads. */
    public static void beat() throws InterruptedException {
        // The sleep lets the SDKs' own threads run; idling the main looper then runs whatever they
        // or the module posted to it.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void run() throws Exception {
        start(System.getProperty("apk"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.trim().isEmpty()) {
                System.out.println(call(line.trim()));
                beat();
            }
        }
        // Ends the activity's lifecycle after the last call.
        page.pause().destroy();
    }
}
