/*
 * Indexes ProgressiveIntConfig settings by their property key, so a value can be looked up by key
 * at runtime. register scans a class for static LimiterIntConfig fields and records both sides of
 * each; the static initializer registers two fixed classes by name when this class loads. A later
 * registration with the same key replaces the earlier entry.
 */
package kd.bos.dataentity.limiter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LimiterIntConfigRegistry {

    /**
     * Keyed by each side's property key, so the script and JVM settings of one LimiterIntConfig
     * occupy separate entries.
     */
    private final static Map<String, ProgressiveIntConfig> LimiterIntConfigMap = new ConcurrentHashMap<>(16);

    private final static String BOS_DATAENTITY = "bos-dataentity";

    private static final List<String> ManualLimiterIntConfigClassName = new ArrayList<>(10);

    static {
        ManualLimiterIntConfigClassName.add("kd.bos.mvc.cache.PageCacheLimiterService");
        ManualLimiterIntConfigClassName.add("kd.bos.entity.cache.AppCacheLimiterService");

        // Class.forName initializes each class, so its static LimiterIntConfig fields are set
        // before register reads them; a missing class makes this class's initialization fail.
        for (String name : ManualLimiterIntConfigClassName) {
            try {
                // 使用 Class.forName 查找类
                Class<?> clz = Class.forName(name);
                // 调用 register 方法并传递类作为参数
                register(clz);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Failed to find class: " + name, e);
            }
        }
    }

    /**
     * Resolves the value as ProgressiveIntConfig.getAsInt does (tenant property, then system
     * property, then default); an unregistered key returns -1, and a null or empty key throws.
     */
    public static int getLimiterIntConfigValue(String key) {
        if (StringUtils.isEmpty(key)) {
            throw new KDRateLimiterException(String.format(ResManager.loadKDString("请输入限流配置键。", "LimiterIntConfigRegistry_1",
                    BOS_DATAENTITY)));
        }
        ProgressiveIntConfig progressiveIntConfig = LimiterIntConfigMap.get(key);
        if (progressiveIntConfig != null) {
            return progressiveIntConfig.getAsInt();
        }
        return -1;
    }

    @SdkInternal
    public static <T> void register(Class<T> clz) {
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            // Only static fields qualify, because field.get(null) reads without an instance;
            // instance fields of this type are skipped.
            if (Modifier.isStatic(field.getModifiers()) &&
                    LimiterIntConfig.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    LimiterIntConfig limiterIntConfig = (LimiterIntConfig) field.get(null);
                    // A static field still null at this point contributes nothing.
                    if (limiterIntConfig != null) {
                        ProgressiveIntConfig scriptConfig = limiterIntConfig.getScriptConfig();
                        ProgressiveIntConfig jvmConfig = limiterIntConfig.getJvmConfig();
                        if (scriptConfig != null) {
                            LimiterIntConfigMap.put(scriptConfig.getKey(), scriptConfig);
                        }
                        if (jvmConfig != null) {
                            LimiterIntConfigMap.put(jvmConfig.getKey(), jvmConfig);
                        }
                    }
                    field.setAccessible(false);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Failed to access field: " + field.getName(), e);
                }
            }
        }
    }
}
