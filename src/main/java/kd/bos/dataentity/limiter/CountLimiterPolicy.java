/*
 * Builds a fresh CountLimiter on every create call, reading the maximum from the supplier at that
 * moment, so a changed setting applies to each newly created limiter. The three constructors
 * differ only in how the exception policy is obtained: from a caption, from a message function, or
 * passed in ready-made. That one policy instance is shared by every limiter this factory creates.
 */
package kd.bos.dataentity.limiter;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class CountLimiterPolicy implements ICreator<IRateLimiter> {

    @NotNull
    private final IntSupplier maxProvider;

    @NotNull
    private final ILimiterExceptionPolicy<CountLimiter> onException;

    /**
     * The null check on captionProvider happens inside LimiterExceptionPolicy.create.
     */
    public CountLimiterPolicy(@NotNull IntSupplier maxProvider, @NotNull Supplier<String> captionProvider) {
        Objects.requireNonNull(maxProvider, "maxProvider must not be null");

        this.maxProvider = maxProvider;
        this.onException = LimiterExceptionPolicy.create(captionProvider);
    }

    public CountLimiterPolicy(@NotNull IntSupplier maxProvider, @NotNull BiFunction<CountLimiter, Integer, String> messageProvider) {
        Objects.requireNonNull(maxProvider, "maxProvider must not be null");

        this.maxProvider = maxProvider;
        this.onException = LimiterExceptionPolicy.create(messageProvider);
    }

    public CountLimiterPolicy(@NotNull IntSupplier maxProvider, @NotNull ILimiterExceptionPolicy<CountLimiter> onException) {
        Objects.requireNonNull(maxProvider, "maxProvider must not be null");
        Objects.requireNonNull(onException, "onException must not be null");

        this.maxProvider = maxProvider;
        this.onException = onException;
    }

    @Override
    @NotNull
    public CountLimiter create() {
        // Example: if maxProvider returns -1, the new limiter is unlimited and never calls the
        // policy.
        return new CountLimiter(maxProvider.getAsInt(), this.onException);
    }
}
