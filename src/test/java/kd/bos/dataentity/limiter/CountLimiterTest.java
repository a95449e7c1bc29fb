/*
 * Checks the counting limiter built by CountLimiterPolicy, whose suppliers give the maximum and
 * either the scene name or the message. acquire takes counts off the remaining budget. An overflow
 * either throws KDRateLimiterException or, with bos.limit.enabled at 2, is reported once through
 * EventDataReporter.
 */
package kd.bos.dataentity.limiter;

import kd.bos.govern.eventdata.reporter.EventDataReporter;
import kd.bos.util.ConfigurationUtil;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class CountLimiterTest {

    @After
    public void tearDown() {
        // System properties are shared across the JVM, so the setting is cleared after each test;
        // setProperty with null clears it and notifies its listeners.
        ConfigurationUtil.setProperty("bos.limit.enabled", null);
    }

    @Test
    public void throwsTheFormattedMessageOnOverflow() {
        CountLimiterPolicy policy = new CountLimiterPolicy(() -> 10, () -> "save");
        CountLimiter limiter = policy.create();
        // Taking 7 of 10 leaves 3. Asking for 5 more overflows, and the message carries max 10,
        // remaining 3 and the 5 asked. Nothing is taken, the limiter stays marked as limited, and
        // a later acquire that fits still succeeds.
        limiter.acquire(7);
        assertEquals(3, limiter.getRemaining());
        try {
            limiter.acquire(5);
            fail();
        } catch (KDRateLimiterException e) {
            assertEquals("触发场景 【save】 的限流，最大: 10(剩余: 3), 当前: 5 .", e.getMessage());
        }
        assertEquals(3, limiter.getRemaining());
        assertTrue(limiter.isLimited());
        limiter.acquire(3);
        assertEquals(0, limiter.getRemaining());
        // Each create call builds a new limiter from the policy.
        assertNotSame(limiter, policy.create());
    }

    @Test
    public void usesTheMessageProviderAndSkipsUnlimitedLimiters() {
        // The two-argument message provider receives the limiter and the asked count, which here
        // yields asked 2 of 1.
        CountLimiter limiter = new CountLimiterPolicy(() -> 1, (l, count) -> "asked " + count + " of " + l.getMax()).create();
        try {
            limiter.acquire(2);
            fail();
        } catch (KDRateLimiterException e) {
            assertEquals("asked 2 of 1", e.getMessage());
        }

        // A maximum of -1 makes the limiter accept any count, even a negative one, without
        // becoming limited.
        CountLimiter unlimited = new CountLimiterPolicy(() -> -1, () -> "free").create();
        unlimited.acquire(Integer.MAX_VALUE);
        unlimited.acquire(-5);
        assertFalse(unlimited.isLimited());
        try {
            // A negative count on a limited limiter must fail with some other RuntimeException;
            // the first catch fails the test if the rate-limit exception is thrown instead.
            limiter.acquire(-1);
            fail();
        } catch (KDRateLimiterException e) {
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void reportsTheFirstOverflowOnceWhenLimitingLogs() {
        // With the setting at 2, an overflow does not throw. On a maximum of 1 the second acquire
        // overflows with remaining 0 and asked 1, and only that first overflow adds a report; the
        // third acquire adds none.
        ConfigurationUtil.setProperty("bos.limit.enabled", "2");
        CountLimiter limiter = new CountLimiterPolicy(() -> 1, () -> "query").create();
        int before = EventDataReporter.getReports().size();
        limiter.acquire();
        limiter.acquire();
        limiter.acquire();
        assertEquals(before + 1, EventDataReporter.getReports().size());
        assertEquals("触发场景 【query】 的限流，最大: 1(剩余: 0), 当前: 1 .",
                EventDataReporter.getReports().get(before));
        assertTrue(limiter.isLimited());
    }
}
