/*
 * Hands out a fixed budget of units to concurrent callers through a lock-free compare-and-set loop
 * on an atomic counter. A negative maximum makes the limiter unlimited, so acquire returns at once
 * without touching the counter. When a request cannot be covered, the injected exception policy
 * decides whether to throw or only report, and the limited flag is set afterwards in either case.
 */
package kd.bos.dataentity.limiter;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * 计数限流器
 *
 */
public final class CountLimiter implements IRateLimiter {
    /**
     * 允许的最大数量。
     */
    private final int max;

    /**
     * 超出限制值时的行为。
     */
    @NotNull
    private final ILimiterExceptionPolicy<CountLimiter> onExceptionPolicy;


    /**
     * 剩余数量。
     */
    private final AtomicInteger _remaining;
    /**
     * 指示这个限流器是否发生了限流。
     */
    private volatile boolean _isLimited = false;

    /**
     * <p>Constructs a new {@link CountLimiter} instance.</p>
     *
     * @param max      允许的最大数量。
     * @param onException 超出限制值时的行为。
     */
    public CountLimiter(int max, @NotNull ILimiterExceptionPolicy<CountLimiter> onException) {
        Objects.requireNonNull(onException, "onExceptionPolicy must not be null");
        this.max = max;
        this.onExceptionPolicy = onException;
        // Remaining starts equal to the maximum; with a negative maximum it starts negative, which
        // acquire never reads because isUnlimited returns first.
        _remaining = new AtomicInteger(this.max);
    }

    public int getMax() {
        return max;
    }

    public int getRemaining() {
        return _remaining.get();
    }

    public boolean isLimited() {
        return _isLimited;
    }

    public void acquire() throws KDRateLimiterException {
        acquire(1);
    }

    public void acquire(int count) throws KDRateLimiterException {
        if (isUnlimited()) {
            return;
        }
        // Zero passes this check and succeeds without changing the counter; only negative counts
        // are rejected, whatever the message text says.
        if (count < 0) {
            throw new RuntimeException("count <= 0");
        }
        // The counter is read again after each failed compare-and-set, so a concurrent change only
        // causes a retry. Example: with 3 left, acquire(2) leaves 1; a following acquire(2) sees 1
        // - 2 < 0 and breaks out without consuming anything.
        for (int remaining = _remaining.get(); remaining >= 0;
             remaining = _remaining.get()) {
            if (remaining - count >= 0) {
                if (_remaining.compareAndSet(remaining, remaining - count)) {
                    return;
                }
            } else {
                break;
            }
        }
        // The policy runs before the flag is set, so on the first rejection it still sees
        // isLimited as false; the finally block sets the flag even when the policy throws.
        try {
            onExceptionPolicy.accept(this, count);
        } finally {
            // 设置限流状态。
            _isLimited = true;
        }
    }
}
