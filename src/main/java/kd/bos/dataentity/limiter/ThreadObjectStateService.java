/*
 * Keeps one lazily created object per key in ThreadCache, behind IObjectStateService. get reads
 * the entry stored under the key, getOrCreate falls back to the ICreator and stores what it
 * returns, save overwrites the entry and clear removes it. All four methods share only the key
 * fixed at construction.
 */
package kd.bos.dataentity.limiter;

import java.util.Objects;
import java.util.UUID;

import kd.bos.cache.ThreadCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadObjectStateService<T> implements IObjectStateService<T> {
    @NotNull
    private final String key;
    @NotNull
    private final ICreator<T> creator;

    public ThreadObjectStateService(@NotNull ICreator<T> creator) {
        // A random UUID gives each instance a key of its own, so two services built this way never
        // read each other's entry.
        this(UUID.randomUUID().toString(), creator);
    }

    public ThreadObjectStateService(@NotNull String key, @NotNull ICreator<T> creator) {
        Objects.requireNonNull(key, "key must not be null");
        Objects.requireNonNull(creator, "creator must not be null");

        this.key = key;
        this.creator = creator;
    }

    @Nullable
    @Override
    public T get() {
        Object current = ThreadCache.get(key);
        return current != null ? ((T) current) : null;
    }

    @NotNull
    @Override
    public T getOrCreate() {
        T current = get();
        if (current == null) {
            current = creator.create();
            ThreadCache.put(key, current);
        }
        return current;
    }

    @Override
    public void save(@NotNull T obj) {
        ThreadCache.put(key, obj);
    }

    @Override
    public void clear() {
        ThreadCache.remove(key);
    }
}
