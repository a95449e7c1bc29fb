/*
 * Builds the policies a limiter runs when a request exceeds its budget, and decides on each
 * rejection whether to throw a KDRateLimiterException or report a limit event. The action comes
 * from bos.limit.enabled: script context reads its script setting and other calls read the JVM
 * setting; a value of 2 selects logging, and anything else, including a missing setting, selects
 * throwing. Logging happens only while the source limiter is not yet flagged as limited, so an
 * already flagged limiter is not reported again.
 */
package kd.bos.dataentity.limiter;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.govern.eventdata.reporter.EventDataReporter;
import kd.bos.govern.eventdata.types.LimitEvent;

import org.jetbrains.annotations.NotNull;

public final class LimiterExceptionPolicy {

    public enum RateLimitingAction {
        /**
         * 抛出异常
         */
        THROW_EXCEPTION,
        /**
         * 记录限流日志
         */
        LOG_TO_SYSTEM;
    }

    public static <T extends IRateLimiter> ILimiterExceptionPolicy<T> create(@NotNull Supplier<String> captionProvider) {
        Objects.requireNonNull(captionProvider, "captionProvider must not be null.");
        return new CaptionOnException<>(captionProvider);
    }

    public static <T extends IRateLimiter> ILimiterExceptionPolicy<T> create(@NotNull BiFunction<T, Integer, String> messageProvider) {
        Objects.requireNonNull(messageProvider, "messageProvider must not be null.");
        return new MessageOnException<>(messageProvider);
    }

    /**
     * In log mode nothing is thrown, so the caller's acquire returns normally; for CountLimiter
     * the counter is left unchanged.
     */
    private static void throwOrLog(String message, RateLimitingAction action, boolean isLimited) {
        switch (action) {
            case THROW_EXCEPTION:
                throw new KDRateLimiterException(message);
            case LOG_TO_SYSTEM:
                // isLimited is read before CountLimiter sets its flag in its finally block, so
                // only the first rejection of each limiter is reported.
                if (!isLimited) {
                    // 记录限流日志
                    EventDataReporter.report(LimitEvent.ComponentLimitEvent.getInstance(), message);
                }
                break;
            default:
                break;
        }
    }

    static RateLimitingAction getAction() {
        if (KingScriptEnv.isKingScriptEnv()) {
            return getAction(KingScriptHybridLimiterPolicy.getLimiterEnabledConfig().getScriptConfig());
        } else {
            return getAction(KingScriptHybridLimiterPolicy.getLimiterEnabledConfig().getJvmConfig());
        }
    }

    /**
     * Example: a value of 2 gives LOG_TO_SYSTEM; 0, 1 or a null config gives THROW_EXCEPTION.
     */
    private static RateLimitingAction getAction(ProgressiveIntConfig config) {
        return config != null && config.getAsInt() == 2
                ? RateLimitingAction.LOG_TO_SYSTEM
                : RateLimitingAction.THROW_EXCEPTION;
    }

    private static class CaptionOnException<T extends IRateLimiter> implements ILimiterExceptionPolicy<T> {
        @NotNull
        private final Supplier<String> captionProvider;

        protected CaptionOnException(@NotNull Supplier<String> captionProvider) {
            this.captionProvider = captionProvider;
        }

        @Override
        public void accept(T source, Integer count) {
            String message = captionProvider.get();
            // Fills the localized template with the caption, the limiter's maximum, its remaining
            // count at the moment of rejection, and the requested count.
            message = String.format(ResManager.loadKDString("触发场景 【%1$s】 的限流，最大: %2$d(剩余: %3$d), 当前: %4$d .",
                    "CountLimiterPolicy_1", "bos-dataentity", message,
                    source.getMax(),
                    source.getRemaining(),
                    count));
            // getAction is evaluated on every rejection, so a changed setting applies immediately.
            throwOrLog(message, getAction(), source.isLimited());
        }
    }

    private static class MessageOnException<T extends IRateLimiter> implements ILimiterExceptionPolicy<T> {
        @NotNull
        private final BiFunction<T, Integer, String> messageProvider;

        protected MessageOnException(@NotNull BiFunction<T, Integer, String> messageProvider) {
            this.messageProvider = messageProvider;
        }

        @Override
        public void accept(T source, Integer count) {
            String message = messageProvider.apply(source, count);
            throwOrLog(message, getAction(), source.isLimited());
        }
    }
}
