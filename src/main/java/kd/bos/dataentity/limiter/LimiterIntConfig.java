/*
 * Pairs two ProgressiveIntConfig settings for one limit: one read in script context and one for
 * all JVM calls. A negative default switches a side off by leaving it null. buildLimiterPolicy
 * turns the pair into a limiter factory: with a script side it yields a hybrid policy, with only a
 * JVM side the plain policy, and with neither it throws.
 */
package kd.bos.dataentity.limiter;

import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class LimiterIntConfig {
    private final ProgressiveIntConfig scriptConfig;

    private final ProgressiveIntConfig jvmConfig;

    public LimiterIntConfig(
            @NotNull String key,
            @NotNull String kingScriptKey,
            int kingScriptDefaultValue,
            int defaultValue) {
        Objects.requireNonNull(key, "key must not be null");
        // kingScriptKey is required only when the script side will exist.
        if (kingScriptDefaultValue >= 0) {
            Objects.requireNonNull(kingScriptKey, "kingScriptKey must not be null");
        }
        jvmConfig = defaultValue < 0 ? null : new ProgressiveIntConfig(key, defaultValue);
        scriptConfig = kingScriptDefaultValue < 0 ? null : new ProgressiveIntConfig(kingScriptKey, kingScriptDefaultValue);
    }

    public LimiterIntConfig(@NotNull String key,
                            int kingScriptDefaultValue,
                            int defaultValue) {
        // Example: key x gets the script key ks.x.
        this(key, "ks." + key, kingScriptDefaultValue, defaultValue);
    }

    public LimiterIntConfig(@NotNull String key, int kingScriptDefaultValue) {
        // Passes -1 as the JVM default, so only the script side exists and key serves only to
        // derive the script key.
        this(key, kingScriptDefaultValue, -1);
    }

    public ProgressiveIntConfig getJvmConfig() {
        return jvmConfig;
    }
    public void setJvmDefaultValue(int value) {
        // Does nothing when the side is switched off; a setter cannot create a missing side.
        if (jvmConfig != null) jvmConfig.setDefaultValue(value);
    }
    public ProgressiveIntConfig getScriptConfig() {
        return scriptConfig;
    }
    public void setKingScriptDefaultValue(int value) {
        if (scriptConfig != null) scriptConfig.setDefaultValue(value);
    }

    public <R extends ICreator<IRateLimiter>> ICreator<IRateLimiter> buildLimiterPolicy(
            @NotNull Function<ProgressiveIntConfig, R> policyCreator
    ) {
        ProgressiveIntConfig scriptConfig = getScriptConfig();
        ProgressiveIntConfig jvmConfig = getJvmConfig();
        if (scriptConfig != null) {
            return new KingScriptHybridLimiterPolicy<>(
                    policyCreator.apply(scriptConfig),
                    jvmConfig == null ? null : policyCreator.apply(jvmConfig));
        } else if (jvmConfig != null) {
            return policyCreator.apply(jvmConfig);
        } else {
            // Reached only when both defaults were negative at construction, so no limiter can be
            // built.
            throw new IllegalArgumentException();
        }
    }
}
