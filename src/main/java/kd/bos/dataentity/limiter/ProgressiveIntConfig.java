/*
 * Resolves an integer setting in three layers on each read: a tenant-specific system property
 * named tenantCode_key, then the cached global system property, then a mutable default. The global
 * property is parsed at construction and again whenever ConfigurationUtil reports a change for the
 * key; an empty or non-numeric value counts as not set. Integer.MIN_VALUE marks an absent layer,
 * so that value itself can never be configured.
 */
package kd.bos.dataentity.limiter;

import java.util.Objects;
import java.util.PropertyPermission;
import java.util.function.IntSupplier;

import kd.bos.context.RequestContext;
import kd.bos.util.ConfigurationUtil;

import org.apache.commons.lang3.math.NumberUtils;
import org.jetbrains.annotations.NotNull;

public final class ProgressiveIntConfig implements IntSupplier {

    private final static int UNDEFINED = Integer.MIN_VALUE;
    @NotNull
    private final String key;

    private int defaultValue;

    private int systemValue = UNDEFINED;

    public ProgressiveIntConfig(@NotNull String key, int defaultValue) {
        Objects.requireNonNull(key, "key must not be null");
        this.key = key;
        this.defaultValue = defaultValue;
        ConfigurationUtil.observeChange(key, this::onSystemPropertyChanged);
        // Initial parse; without it the global layer stays undefined until the first change
        // notification.
        reload();
    }

    private void onSystemPropertyChanged(Object key, Object newValue) {
        // Ignores the notified value and reads the property again from System, so the cache
        // matches the property at notification time.
        String systemValue = System.getProperty(this.key);
        if (systemValue == null || systemValue.isEmpty()) {
            this.systemValue = UNDEFINED;
        } else {
            this.systemValue = NumberUtils.toInt(systemValue, UNDEFINED);
        }
    }

    public void reload() {
        onSystemPropertyChanged(this.key, null);
    }

    @NotNull
    public String getKey() {
        return this.key;
    }

    public int getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(int value) {
        // When a security manager is installed, changing the default needs the same write
        // permission as setting the system property named by the key.
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkPermission(new PropertyPermission(this.key, "write"));
        }
        this.defaultValue = value;
    }

    public int getAsInt() {
        RequestContext ctx = RequestContext.get();
        String value = null;
        if (ctx != null) {
            String tenantCode = ctx.getTenantCode();
            if (tenantCode != null && !tenantCode.isEmpty()) {
                // The tenant property is read again on every call rather than cached. Example:
                // tenant t1 and key bos.limit.enabled read t1_bos.limit.enabled.
                value = System.getProperty(tenantCode + '_' + this.key);
            }
        }

        int result = UNDEFINED;
        if (value != null && !value.isEmpty()) {
            result = NumberUtils.toInt(value, UNDEFINED);
        }
        // Example: a tenant value of abc parses to UNDEFINED, so the global value is used, and if
        // that is also unset, the default.
        if (result == UNDEFINED) {
            result = this.systemValue;
        }
        if (result == UNDEFINED) {
            result = this.defaultValue;
        }
        return result;
    }
}
