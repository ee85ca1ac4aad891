/*
 * Checks that preInit and init with a key and channel make UMConfigure log both values. Each call
 * in the sequence must return an empty result.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Umeng starts once a process: this class runs in a fork of its own. */
@RunWith(RobolectricTestRunner.class)
public class UmengStartTest {
    @Test
    public void umengInitialisesWithKeyAndChannel() throws Exception {
        UniAppExample app = new UniAppExample();
        app.start("");
        for (String call : new String[] {"setLogEnabled(true)", "preInit('5f8a1b2c', 'store_7')",
                "init('5f8a1b2c', 'store_7', '')", "setProcessEvent(true)", "onKillProcess()"}) {
            assertEquals(call + " -> ", app.call(call));
        }
        TestModuleTest.awaitLog("UMConfigure", "current appkey is 5f8a1b2c");
        TestModuleTest.awaitLog("UMConfigure", "channel is store_7");
    }
}
