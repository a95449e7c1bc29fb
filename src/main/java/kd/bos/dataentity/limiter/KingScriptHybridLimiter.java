/*
 * Combines a limiter for script calls with an optional limiter for all calls, and uses the
 * supplied detector on each call to decide whether the script limiter takes part. In script
 * context both limiters are charged in turn and the smaller remaining count is reported; outside
 * it only the JVM limiter applies, and a missing one means no limit. The detector is fixed at
 * construction, so later changes in KingScriptEnv do not reach an existing instance.
 */
package kd.bos.dataentity.limiter;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KingScriptHybridLimiter<T extends IRateLimiter> implements IRateLimiter {
    @NotNull
    private final BooleanSupplier isKingScriptEnvImpl;

    @NotNull
    private final T scriptLimiter;

    @Nullable
    private final T jvmLimiter;

    public KingScriptHybridLimiter(@NotNull BooleanSupplier isKingScriptEnvImpl, @NotNull T scriptLimiter, @Nullable T jvmLimiter) {
        Objects.requireNonNull(isKingScriptEnvImpl, "isKingScriptEnvImpl must not be null");
        Objects.requireNonNull(scriptLimiter, "scriptLimiter must not be null");

        this.isKingScriptEnvImpl = isKingScriptEnvImpl;
        this.scriptLimiter = scriptLimiter;
        this.jvmLimiter = jvmLimiter;
    }


    public @NotNull T getScriptLimiter() {
        return this.scriptLimiter;
    }

    public @Nullable T getJvmLimiter() {
        return this.jvmLimiter;
    }

    @Override
    public int getMax() {
        if (isKingScriptEnv()) {
            return scriptLimiter.getMax();
        } else {
            // With no JVM limiter, the maximum outside script context is Integer.MAX_VALUE rather
            // than a negative value, so isUnlimited stays false.
            return jvmLimiter == null ? Integer.MAX_VALUE : jvmLimiter.getMax();
        }
    }

    private boolean isKingScriptEnv() {
        return isKingScriptEnvImpl.getAsBoolean();
    }

    @Override
    public int getRemaining() {
        int result = jvmLimiter == null ? Integer.MAX_VALUE : jvmLimiter.getRemaining();
        if (isKingScriptEnv()) {
            // Example: JVM remaining 50 and script remaining 5 gives 5 in script context and 50
            // outside it.
            result = Math.min(result, scriptLimiter.getRemaining());
        }
        return result;
    }

    @Override
    public boolean isLimited() {
        // Does not consult the detector, so a flag set on either sub-limiter shows here in both
        // contexts.
        return scriptLimiter.isLimited()
                || jvmLimiter != null && jvmLimiter.isLimited();
    }

    @Override
    public void acquire() throws KDRateLimiterException {
        acquire(1);
    }

    @Override
    public void acquire(int count) throws KDRateLimiterException {
        if (isKingScriptEnv()) {
            // If the script limiter's policy throws, the JVM limiter is not charged; if it only
            // logs, both are charged.
            scriptLimiter.acquire(count);
        }
        if (jvmLimiter != null) {
            jvmLimiter.acquire(count);
        }
    }
}
