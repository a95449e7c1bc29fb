/*
 * Checks how int settings are read. ProgressiveIntConfig tries, in order, the per-tenant system
 * property named with the request's tenant code and an underscore, then the shared setting, then
 * its default. LimiterIntConfigRegistry looks limiter settings up by key.
 */
package kd.bos.dataentity.limiter;

import kd.bos.context.RequestContext;
import kd.bos.util.ConfigurationUtil;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class LimiterConfigTest {

    @After
    public void tearDown() {
        // The request context is per-thread and the properties are JVM-wide, so all of them are
        // cleared for the next test.
        RequestContext.set(null);
        ConfigurationUtil.setProperty("test.progressive", null);
        System.clearProperty("tc1_test.progressive");
    }

    @Test
    public void readsTheTenantThenTheSystemThenTheDefaultValue() {
        ProgressiveIntConfig config = new ProgressiveIntConfig("test.progressive", 7);
        assertEquals(7, config.getAsInt());
        ConfigurationUtil.setProperty("test.progressive", "9");
        assertEquals(9, config.getAsInt());

        RequestContext.set(new RequestContext("acct", "t1", "tc1"));
        System.setProperty("tc1_test.progressive", "11");
        assertEquals(11, config.getAsInt());
        // A value that does not parse as an int is skipped, so eleven falls back to 9; once the
        // shared value is nine as well, the read falls back to the default 7.
        System.setProperty("tc1_test.progressive", "eleven");
        assertEquals(9, config.getAsInt());

        ConfigurationUtil.setProperty("test.progressive", "nine");
        assertEquals(7, config.getAsInt());
    }

    @Test
    public void theRegistryGivesRegisteredValuesByKey() {
        // The page cache config holds 500 and 5000; its second value is read under the plain key
        // and its first under the ks.-prefixed key.
        assertEquals(5000, LimiterIntConfigRegistry.getLimiterIntConfigValue("bos.limit.pagecache.size"));
        assertEquals(500, LimiterIntConfigRegistry.getLimiterIntConfigValue("ks.bos.limit.pagecache.size"));
        assertEquals(10000, LimiterIntConfigRegistry.getLimiterIntConfigValue("bos.limit.appcache.size"));
        // An unknown key gives -1, and an empty key throws with a fixed message.
        assertEquals(-1, LimiterIntConfigRegistry.getLimiterIntConfigValue("no.such.key"));
        try {
            LimiterIntConfigRegistry.getLimiterIntConfigValue("");
            fail();
        } catch (KDRateLimiterException e) {
            assertEquals("请输入限流配置键。", e.getMessage());
        }
    }
}
