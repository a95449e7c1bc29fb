/*
 * Factory contract whose create result is annotated as never null.
 */
package kd.bos.dataentity.limiter;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ICreator<T> {
    @NotNull
    T create();
}
