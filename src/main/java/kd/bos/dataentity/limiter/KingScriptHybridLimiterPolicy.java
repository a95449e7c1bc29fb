/*
 * Builds the limiter for one scenario from a script factory and an optional JVM factory, wrapping
 * them in a hybrid limiter only while the script setting of bos.limit.enabled equals 1. Otherwise
 * it falls back to the plain JVM limiter, or to the shared unlimited limiter when there is no JVM
 * factory. The switch is read on every create, so a change affects only limiters created
 * afterwards.
 */
package kd.bos.dataentity.limiter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KingScriptHybridLimiterPolicy<T extends IRateLimiter> implements ICreator<IRateLimiter> {
    @NotNull
    private final ICreator<T> scriptLimiterPolicy;

    @Nullable
    private final ICreator<T> jvmLimiterPolicy;

    public KingScriptHybridLimiterPolicy(@NotNull ICreator<T> scriptLimiterPolicy, @Nullable ICreator<T> jvmLimiterPolicy) {
        this.scriptLimiterPolicy = scriptLimiterPolicy;
        this.jvmLimiterPolicy = jvmLimiterPolicy;
    }

    @Override
    @NotNull
    public IRateLimiter create() {

        // When the script switch is off, the script factory is not called at all.
        T scriptLimiter = isKingScriptLimiterEnabled() ? scriptLimiterPolicy.create() : null;
        T jvmLimiter = jvmLimiterPolicy == null ? null : jvmLimiterPolicy.create();

        return scriptLimiter != null
                ? new KingScriptHybridLimiter<>(KingScriptEnv.getIsKingScriptEnvImpl(), scriptLimiter, jvmLimiter)
                : jvmLimiter != null
                ? jvmLimiter
                : UnlimitedLimiter.DEFAULT;
    }

    /**
     * Script default 0 (switched off), JVM default 1, with script key ks.bos.limit.enabled;
     * LimiterExceptionPolicy.getAction reads the same settings, where a value of 2 means log
     * instead of throw.
     */
    private final static LimiterIntConfig _limiterEnabledConfig =
            new LimiterIntConfig("bos.limit.enabled", 0, 1);
    public static LimiterIntConfig getLimiterEnabledConfig() {
        return _limiterEnabledConfig;
    }

    public static boolean isKingScriptLimiterEnabled() {
        ProgressiveIntConfig scriptConfig = _limiterEnabledConfig.getScriptConfig();
        return scriptConfig != null && scriptConfig.getAsInt() == 1;
    }



}
