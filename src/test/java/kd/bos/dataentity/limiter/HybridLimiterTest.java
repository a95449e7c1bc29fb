/*
 * Checks how LimiterIntConfig chooses a limiter policy. With two values it gives a hybrid policy
 * whose limiter is a plain CountLimiter using the second value as its maximum. The exception is
 * when ks.bos.limit.enabled is set and KingScriptEnv reports a script: then it gives a
 * KingScriptHybridLimiter using the first value.
 */
package kd.bos.dataentity.limiter;

import kd.bos.util.ConfigurationUtil;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class HybridLimiterTest {

    @After
    public void tearDown() {
        // The setting and the replaceable environment check are both global, so each test restores
        // them.
        ConfigurationUtil.setProperty("ks.bos.limit.enabled", null);
        KingScriptEnv.setIsKingScriptEnvImpl(KingScriptEnv::isKingScriptEnvDefault);
    }

    /**
     * Builds the policy with a factory that wraps each int supplier from the config in a
     * CountLimiterPolicy.
     */
    private static ICreator<IRateLimiter> policy(LimiterIntConfig config) {
        return config.buildLimiterPolicy(c -> new CountLimiterPolicy(c, () -> "hybrid"));
    }

    @Test
    public void outsideAScriptTheEnvironmentIsNotAScript() {
        assertFalse(KingScriptEnv.isKingScriptEnv());
        assertFalse(KingScriptEnv.isKingScriptEnvDefault());
    }

    @Test
    public void givesTheHybridOnlyWhenTheScriptLimiterIsEnabled() {
        ICreator<IRateLimiter> policy = policy(new LimiterIntConfig("test.hybrid", 1, 2));
        assertTrue(policy instanceof KingScriptHybridLimiterPolicy);
        IRateLimiter jvmOnly = policy.create();
        assertTrue(jvmOnly instanceof CountLimiter);
        assertEquals(2, jvmOnly.getMax());

        ConfigurationUtil.setProperty("ks.bos.limit.enabled", "1");
        KingScriptEnv.setIsKingScriptEnvImpl(() -> true);
        IRateLimiter hybrid = policy.create();
        assertTrue(hybrid instanceof KingScriptHybridLimiter);
        assertEquals(1, hybrid.getMax());
        // The one granted acquire also took one from the JVM limiter's 2, leaving 1; the refused
        // acquire took nothing from it.
        hybrid.acquire();
        assertEquals(0, hybrid.getRemaining());
        try {
            hybrid.acquire();
            fail();
        } catch (KDRateLimiterException expected) {
        }
        assertEquals(1, ((KingScriptHybridLimiter<?>) hybrid).getJvmLimiter().getRemaining());
        assertTrue(hybrid.isLimited());
    }

    @Test
    public void givesTheUnlimitedOrThePlainPolicyByConfiguration() {
        // A single-value config, outside a script, gives an unlimited limiter that accepts 1000.
        IRateLimiter unlimited = policy(new LimiterIntConfig("test.scriptonly", 3)).create();
        assertTrue(unlimited.isUnlimited());
        unlimited.acquire(1000);

        // A first value of -1 skips the hybrid and returns the plain CountLimiterPolicy, while -1
        // for both values is rejected with IllegalArgumentException.
        assertTrue(policy(new LimiterIntConfig("test.jvmonly", -1, 3)) instanceof CountLimiterPolicy);
        try {
            policy(new LimiterIntConfig("test.none", -1, -1));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
