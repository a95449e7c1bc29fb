/*
 * Turns class names into classes and creates instances of those classes. Names go through
 * ClassManagerHelper when jar deployment is enabled and the current request carries a non-blank
 * account id; otherwise they go through Class.forName. The deployment switch is read from a system
 * property at class load and refreshed when the configuration changes. Instances come from a
 * replaceable TypeCreator. getOrRegisterSingletonInstance additionally caches one instance per
 * class in a map shared across the JVM.
 */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.ext.ClassManagerHelper;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.instance.Instance;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 用来完成指定类型的实例创建和维护
 * 支持托管类型的管理
 *
 */
@SdkPublic
public class TypesContainer {

    /**
     * 如果实例不存在，则创建这个实例
     * 同一个实例,会在jvm内共享
     */
    private static Map<Class<?>, Object> instancesDict = new ConcurrentHashMap<>();

    private static final String JAR_DEPLOY_ENABLE = "jar_deploy_enable";

    /**
     * Boolean.parseBoolean(null) is false, so jar deployment stays off unless the property is
     * explicitly "true".
     */
    private static boolean jarDeployEnable = false;

    static {
        jarDeployEnable = Boolean.parseBoolean(System.getProperty(JAR_DEPLOY_ENABLE));
        ConfigurationUtil.observeChange(JAR_DEPLOY_ENABLE,new ConfigurationChangeListener(){
            @Override
            public void onChange(Object key, Object newValue){
                jarDeployEnable = Boolean.parseBoolean(System.getProperty(JAR_DEPLOY_ENABLE));
            }
        });
    }

    /**
     * By default, instances are built with the public no-argument constructor. After
     * setTypeCreator replaces this, every later createInstance call uses the replacement.
     */
    private static TypeCreator typeCreator = new TypeCreator() {
        @Override
        public <T> T createInstance(Class<T> cls) throws Exception {
            return cls.newInstance();
        }
    };

    /**
     * All three conditions must hold, and the null check on the context comes before the account
     * id is read.
     */
    private static boolean canBeDeploy() {
        if (jarDeployEnable && RequestContext.get() != null &&
                StringUtils.isNotBlank(RequestContext.get().getAccountId())) {
            return true;
        }
        return false;
    }

    /**
     * 如果实例已经存在，则直接返回该实例
     *
     * @param type 类型名称
     * @return 实例
     */
    public static Object getOrRegisterSingletonInstance(String type) {
        // Resolves through Class.forName whatever the deployment switch says, so cached singletons
        // always come from this class loader path.
        Class<?> t = doClassforName(type);
        if (t != null) {

            Object ret = instancesDict.get(t);

            if (ret == null) {

                // Double-checked creation that locks on the interned name string, so concurrent
                // callers with the same string create only one instance. The second get inside the
                // lock picks up an instance stored while a caller was waiting. " a.B" and "a.B"
                // lock different strings even though both resolve to the same class after
                // trimming.
                synchronized (type.intern()) {
                    ret = instancesDict.get(t);
                    if (ret == null) {
                        ret = createInstance(t);
                        instancesDict.put(t, ret);
                    }
                }

            }
            return ret;
        }

        return null;
    }

    /**
     * 如果类型没有注册，则注册该类型
     *
     * @param type 类型名称
     * @return class
     */
    public static Class<?> getOrRegister(String type) {
        if (canBeDeploy()) {
            // Trims here too, because this path does not go through doClassforName.
            return ClassManagerHelper.forName(type.trim());
        }
        return doClassforName(type);
    }

    private static Class<?> doClassforName(String type) {
        // A null or empty name throws IllegalArgumentException. A whitespace-only name passes this
        // check, is trimmed to "", and then fails in Class.forName.
        if (type != null && !type.isEmpty()) {

            try {
                return Class.forName(type.trim());
            } catch (ClassNotFoundException e) {
                // Wraps the checked exception and adds the application name, so callers only ever
                // see unchecked exceptions.
                throw new RuntimeException(String.format("%s: %s not find.", Instance.getAppName(), type), e);
            }

        } else {
            throw new IllegalArgumentException("type");
        }
    }

    /**
     * 已废弃，不做任何处理
     *
     * @param type 类型名称
     */
    @SdkDeprecated
    public static void removeRegister(String type) {

    }

    /**
     * 使用指定的名称，创建一个新的实例
     *
     * @param className 类型名称
     * @param <T>
     * @return 类型实例
     */
    public static <T> T createInstance(String className) {
        Class<?> type = getOrRegister(className);
        // doClassforName either returns a class or throws, so only the ClassManagerHelper path can
        // reach this null check.
        if (type == null) {
            throw new RuntimeException(String.format("%1$s failed to  Create Instance.", className));
        }
        return createInstance(type);
    }

    public static <T> T createInstance(Class<?> cls) {
        if (cls == null) {
            throw new RuntimeException(" failed to  Create Instance,Class is Null.");
        }
        try {
            // The unchecked cast means a wrong target type surfaces as a ClassCastException at the
            // caller's assignment, not here.
            return (T) typeCreator.createInstance(cls);
        } catch (Exception e) {
            // Every failure from the creator, including constructor exceptions and access errors,
            // is rethrown as a RuntimeException carrying the class name.
            throw new RuntimeException(String.format("%1$s failed to  Create Instance:" + e.getMessage(), cls.getName()), e);
        }
    }


    /**
     * 设置实例创建器
     */
    @SdkInternal
    public static void setTypeCreator(TypeCreator typeCreator) {
        TypesContainer.typeCreator = typeCreator;
    }

    @SdkInternal
    public interface TypeCreator {
        <T> T createInstance(Class<T> cls) throws Exception;
    }
}
