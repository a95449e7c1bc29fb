package kd.bos.dataentity.limiter;

import java.util.function.BiConsumer;

/**
 * 超出限制值时的行为。
 * @param <T> 关联的限流器的类型。
 */
@FunctionalInterface
public interface ILimiterExceptionPolicy<T extends IRateLimiter> extends BiConsumer<T, Integer> {


}
