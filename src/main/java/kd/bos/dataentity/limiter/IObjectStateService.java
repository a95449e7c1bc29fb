package kd.bos.dataentity.limiter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 状态服务。
 *
 */
public interface IObjectStateService<T> {
    /**
     * 获取当前状态。
     *
     * @return 如果当前状态有缓存，返回当前状态；
     * 否则返回null。
     */
    @Nullable
    T get();

    /**
     * 获取或者创建当前状态。
     *
     * @return 如果当前状态有缓存，返回当前状态；
     * 否则创建新的状态，并将新的状态保存，再返回新的状态。
     */
    @NotNull
    T getOrCreate();

    /**
     * 保存指定的状态。
     *
     * @param state 要保存的状态。
     */
    void save(@NotNull T state);

    /**
     * 清除状态。
     */
    void clear();
}
