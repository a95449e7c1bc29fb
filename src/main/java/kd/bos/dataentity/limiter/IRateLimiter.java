package kd.bos.dataentity.limiter;

/**
 * Common contract for limiters. A negative max means no limit. Callers charge points through
 * acquire.
 */
public interface IRateLimiter {
    //region 限流值

    /**
     * 允许的最大数量。
     *
     * @return 最大数量。
     */
    int getMax();

    /**
     * 是否是无限制的限流器。
     *
     * @return 如果是无限制的限流器，返回 {@code true}；否则返回 {@code false}。
     */
    default boolean isUnlimited() {
        // Zero is still a limit: every positive acquire then goes to the exception policy.
        return getMax() < 0;
    }

    //endregion

    //region 限流状态

    /**
     * 获取当前限流的剩余数量。
     *
     * @return 限流的剩余数量。
     */
    int getRemaining();

    /**
     * 表示这个限流器是否发生了限流。
     *
     * @return 如果发生了限流，返回 {@code true}；否则返回 {@code false}。
     */
    boolean isLimited();

    //endregion

    //region 限流方法

    /**
     * 尝试获取一个限流点。
     *
     * @throws KDRateLimiterException 获取限流点失败。
     */
    void acquire() throws KDRateLimiterException;

    /**
     * 尝试获取多个限流点。
     *
     * @param count 要获取的限流点的数量。
     */
    void acquire(int count) throws KDRateLimiterException;

    //endregion

}
