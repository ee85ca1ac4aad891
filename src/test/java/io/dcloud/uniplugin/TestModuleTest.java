/*
 * Runs the registered module through UniAppExample.call against small generated APKs. For calls
 * that return something, the test checks the returned text. For analytics calls that return
 * nothing, it waits for the line the SDK logs instead. Each test starts its own page. The Umeng
 * tests first sign in through signIn, and the Ocean Engine tests first run initOceanEngine.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each call through the registered module, as the example starts it. */
@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {
    /**
     * Creates a fresh folder for each test and deletes it afterwards, so APKs never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final UniAppExample app = new UniAppExample();

    /** Starts the page on an APK with the given ZIP comment and entries (name, text, ...). */
    private void start(String comment, String... entries) throws Exception {
        File apk = dir.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Entries come as name and text pairs, so an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
            }
            // The comment is written into the ZIP's end record when the stream closes; the channel
            // readers read it from there.
            zip.setComment(comment);
        }
        app.start(apk.getPath());
    }

    /** Makes each call (call, result, call, result, ...) a beat apart. */
    private void assertCalls(String... callsAndResults) throws Exception {
        for (int i = 0; i < callsAndResults.length; i += 2) {
            // The whole "call -> result" string is compared, so the call text must match exactly
            // what call echoes back.
            assertEquals(callsAndResults[i] + " -> " + callsAndResults[i + 1], app.call(callsAndResults[i]));
            UniAppExample.beat();
        }
    }

    /** Waits, with a bound, for a log line of the tag that holds all the texts. */
    static void awaitLog(String tag, String... texts) throws InterruptedException {
        // The loop tries up to 100 times, 100 ms apart (about ten seconds), because the SDKs log
        // from their own threads.
        for (int tries = 0; tries < 100; tries++, Thread.sleep(100)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // A single log line must contain every text; texts spread across several lines do
                // not count.
                boolean all = true;
                for (String text : texts) {
                    all &= item.msg.contains(text);
                }
                if (all) {
                    return;
                }
            }
        }
        fail(tag + " logged no line with " + String.join(", ", texts));
    }

    private void signIn(String puid) throws Exception {
        start("");
        // Logging and init must come before the sign-in, so that Umeng has a key and channel when
        // the account is set.
        assertCalls("setLogEnabled(true)", "", "init('5f8a1b2c', 'store_7', '')", "", "onProfileSignIn('', '" + puid + "')", "");
    }

    @Test
    public void apkEntriesGiveChannelNameAndText() throws Exception {
        // The test expects channel id 1001 from the entry name's middle part, and the entry's text
        // with its newline removed ("ab\ncd" becomes "abcd"). An empty entry is expected to give
        // "".
        start("", "META-INF/gamechannel_1001_b", "ab\ncd", "META-INF/empty_x", "");
        assertCalls("getChannelId()", "1001", "getName('gamechannel')", "META-INF/gamechannel_1001_b",
                "getNameInfo('gamechannel')", "abcd", "getNameInfo('empty')", "");
    }

    @Test
    public void noMatchingEntryOrCommentGivesEmpty() throws Exception {
        // The test expects "" for an entry named META-INF/gamechannel with nothing after it, and
        // for a name found only outside META-INF. An empty ZIP comment is also expected to give ""
        // from both comment readers.
        start("", "META-INF/gamechannel", "x", "assets/a", "x");
        assertCalls("getChannelId()", "", "getName('assets')", "", "getNameInfo('nothing')", "",
                "getChannelIdV2()", "", "getDyChannel()", "");
    }

    @Test
    public void channelReadersReadTheApkComment() throws Exception {
        // The leading space and trailing newline are trimmed away by the channel reader, which
        // leaves store_42.
        start(" store_42\n");
        assertCalls("getChannelIdV2()", "store_42", "getDyChannel()", "store_42");
    }

    @Test
    public void toastShowsTheMessage() throws Exception {
        start("");
        assertCalls("Toast('saved')", "saved");
    }

    @Test
    public void umengAccountAndProfile() throws Exception {
        signIn("u1");
        // The profile calls return nothing; the test expects them to appear in the same logged
        // line as the account, once signing off ends the session.
        assertCalls("userProfileMobile('138')", "", "userProfileEMail('a@b.c')", "",
                "userProfileEMail('vip', 'gold')", "", "onProfileSignOff()", "");
        awaitLog("MobclickAgent", "账号", "_adhoc", "u1", "\"up\"", "138", "a@b.c", "\"vip\":\"gold\"");
        assertCalls("onProfileSignIn('qq', 'u2')", "", "onProfileSignOff()", "");
        awaitLog("MobclickAgent", "账号", "\"provider\":\"qq\"", "u2");
    }

    @Test
    public void umengPagesJoinTheSessionWhenThePagePauses() throws Exception {
        signIn("u3");
        // The page is paused before signing off; the test expects the manual page to appear in the
        // session line.
        assertCalls("setPageCollectionMode('manual')", "", "onPageStart('home')", "", "onPageEnd('home')", "");
        app.page.pause();
        assertCalls("onProfileSignOff()", "");
        awaitLog("MobclickAgent", "会话", "\"page_name\":\"home\"");
    }

    @Test
    public void umengEventKeepsItsAttributes() throws Exception {
        signIn("u4");
        // The attribute 'level' has no colon, and the test expects the resulting exception message
        // as the call's result.
        assertCalls("onEventObject('level_up', ['level:3', 'role:mage'])", "",
                "onEventObject('bad', ['level'])", "Index 1 out of bounds for length 1", "onProfileSignOff()", "");
        awaitLog("MobclickAgent", "事件", "level_up", "\"level\":\"3\"", "\"role\":\"mage\"");
    }

    private void initOceanEngine() throws Exception {
        start("");
        assertCalls("initDySdk('246810', 'dy_store')", "");
    }

    @Test
    public void oceanEngineInitLogsAppIdAndChannel() throws Exception {
        initOceanEngine();
        awaitLog("巨量日志", "init appId=246810 channel=dy_store");
    }

    @Test
    public void oceanEnginePurchaseHasItsValuesWithThePriceRounded() throws Exception {
        initOceanEngine();
        // The test expects the price 9.5 to be logged as 10, so the module rounds it rather than
        // truncating it to 9.
        assertCalls("onEventPurchase('CNY', '6', 'gem', 2, 'order-77', 'alipay', true, 9.5)", "");
        awaitLog("巨量日志", "purchase", "CNY", "gem", "order-77", "alipay", "\"in_app_price\":10");
    }

    @Test
    public void oceanEngineRegister() throws Exception {
        initOceanEngine();
        assertCalls("onEventRegister('phone', false)", "");
        awaitLog("巨量日志", "register", "phone", "\"is_success\":false");
    }
}
