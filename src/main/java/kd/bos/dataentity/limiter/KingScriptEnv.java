/*
 * Detects whether the current call runs inside a Truffle guest-language frame, binding Truffle's
 * runtime and caller-frame lookups once through method handles in the static initializer. The
 * check goes through a replaceable BooleanSupplier, so the hybrid limiter and the exception policy
 * ask isKingScriptEnv while setIsKingScriptEnvImpl can swap in another detection. If the Truffle
 * classes are absent when this class loads, the initializer throws and the class cannot be used.
 */
package kd.bos.dataentity.limiter;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

public final class KingScriptEnv {
    private static final MethodHandle _getRuntimeMethod;
    private static final MethodHandle _getCallerFrameMethod;
    /**
     * Held in a non-final static so setIsKingScriptEnvImpl can replace the detection globally;
     * KingScriptHybridLimiterPolicy captures the current value each time it builds a limiter.
     */
    @NotNull
    private static BooleanSupplier _isKingScriptEnvImpl;

    static {
        try {
            Class<?> truffleClz = Class.forName("com.oracle.truffle.api.Truffle");
            Class<?> runtimeClz = Class.forName("com.oracle.truffle.api.TruffleRuntime");
            Method getRuntimeMethod = truffleClz.getMethod("getRuntime");
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            // Adapting the return type to Object lets invokeExact in isKingScriptEnvDefault match
            // its call site exactly; otherwise invokeExact would throw WrongMethodTypeException.
            _getRuntimeMethod = lookup.unreflect(getRuntimeMethod)
                    .asType(MethodType.methodType(Object.class));
            Class<?> frameClz = Class.forName("com.oracle.truffle.api.frame.FrameInstance");
            Method getCallerFrameMethod = runtimeClz.getMethod("getCallerFrame");
            MethodType getCallerFrameType =
                    MethodType.methodType(frameClz, runtimeClz);
            // Takes the runtime as its single argument; it is called with plain invoke because the
            // runtime is typed Object at the call site, which invoke adapts.
            _getCallerFrameMethod = lookup.unreflect(getCallerFrameMethod)
                    .asType(getCallerFrameType);
            _isKingScriptEnvImpl = KingScriptEnv::isKingScriptEnvDefault;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isKingScriptEnv() {
        return _isKingScriptEnvImpl.getAsBoolean();
    }

    @NotNull
    public static BooleanSupplier getIsKingScriptEnvImpl() {
        return _isKingScriptEnvImpl;
    }

    public static void setIsKingScriptEnvImpl(@NotNull BooleanSupplier impl) {
        Objects.requireNonNull(impl, "impl must not be null.");
        _isKingScriptEnvImpl = impl;
    }

    /**
     * A non-null caller frame means a guest-language frame is on the stack; any failure counts as
     * not being in that environment.
     */
    public static boolean isKingScriptEnvDefault() {
        try {
            Object runtime = _getRuntimeMethod.invokeExact();
            if (runtime == null) {
                return false;
            }
            Object frame = _getCallerFrameMethod.invoke(runtime);
            return frame != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
