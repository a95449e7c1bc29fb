/*
 * Holds switches that control how modifier fields are updated. The first switch is read from a JVM
 * system property when the class loads, and it is read again whenever the configuration layer
 * reports a change to that key. The other two are looked up on every call for the tenant of the
 * current request, and they fall back to enabled when no value is set.
 */
package kd.bos.dataentity;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

/**
 * 提供dynamicobject 的参数设置
 */
public class DynamicObjectParamUtils {

    private static String ENABLE_UPDATE_MODIFY_PROPERTY = "enable.update.modify.property";

    /**
     * Starts as true, and the static block recomputes it. A missing property parses the default
     * "true", so it stays enabled. Any value other than a case-insensitive "true" turns it off.
     */
    private static boolean enableUpdateModify = true;


    /**
     * 修改人修改时间问题
     */
    private static String ENABLE_UPDATE_MODIFIER_NEW = "enable.update.modifier.new";

    /**
     * 修改人修改时间问题
     */
    private static String ENABLE_UPDATE_MODIFIER_AUDIT = "enable.update.modifier.audit";

    public static final String KEY_ENABLE_UPDATE_MODIFIER_NEW = "enableUpdateModifierNew";

    public static final String KEY_ENABLE_UPDATE_MODIFIER_AUDIT = "enableUpdateModifierAudit";


    static {

        enableUpdateModify =
                Boolean.parseBoolean(System.getProperty(ENABLE_UPDATE_MODIFY_PROPERTY, "true"));
        ConfigurationUtil.observeChange(ENABLE_UPDATE_MODIFY_PROPERTY,new ConfigurationChangeListener(){
            @Override
            public void onChange(Object key, Object newValue){
                // Ignores newValue and reads the system property again, so the flag follows
                // whatever System.getProperty returns at the moment the listener is called.
                enableUpdateModify =
                        Boolean.parseBoolean(System.getProperty(ENABLE_UPDATE_MODIFY_PROPERTY, "true"));
            }
        });
    }

    public static boolean isEnableUpdateModify() {
        return enableUpdateModify;
    }

    /**
     * 判断当前租户是否启用新逻辑，未配置时默认启用
     *
     * @return 是否启用
     */
    public static boolean isEnableUpdateModifierNew() {

        // Needs a current request context; if RequestContext.get() returns null, this line throws
        // NullPointerException.
        final String tenantId = RequestContext.get().getTenantId();

        String value = SystemPropertyUtils.getProptyByTenant(ENABLE_UPDATE_MODIFIER_NEW, tenantId);

        // A null or blank tenant value falls through to the default of true. A set value such as
        // "yes" parses as false, because only "true" counts.
        if (StringUtils.isNotBlank(value)) {
            return Boolean.parseBoolean(value);
        }

        return true;
    }


    /**
     * 判断是否启用新逻辑，不更新审核人
     *
     * @return 是否启用
     */
    public static boolean isEnableUpdateModifierAudit() {

        final String tenantId = RequestContext.get().getTenantId();

        // Same per-tenant lookup as above, but with its own key, so the two switches are
        // configured separately.
        String value = SystemPropertyUtils.getProptyByTenant(ENABLE_UPDATE_MODIFIER_AUDIT, tenantId);

        if (StringUtils.isNotBlank(value)) {
            return Boolean.parseBoolean(value);
        }

        return true;
    }

}
