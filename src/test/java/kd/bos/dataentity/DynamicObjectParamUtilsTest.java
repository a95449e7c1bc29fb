/*
 * Checks the switches in DynamicObjectParamUtils. The update-modify switch follows a configuration
 * property. The modifier switches read a tenant-prefixed system property first and the plain one
 * after it. tearDown resets the request context and the system properties, so each test starts
 * from the defaults.
 */
package kd.bos.dataentity;

import kd.bos.context.RequestContext;
import kd.bos.util.ConfigurationUtil;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class DynamicObjectParamUtilsTest {

    @After
    public void tearDown() {
        // The request context and the system properties are shared by the whole JVM, and clearing
        // them keeps one test's values from leaking into the next.
        RequestContext.set(null);
        for (String key : new String[]{"enable.update.modifier.new", "t1_enable.update.modifier.new",
                "t1_enable.update.modifier.audit"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void updateModifyIsOnByDefaultAndFollowsChanges() {
        assertTrue(DynamicObjectParamUtils.isEnableUpdateModify());
        ConfigurationUtil.setProperty("enable.update.modify.property", "false");
        assertFalse(DynamicObjectParamUtils.isEnableUpdateModify());
        // Setting the property back to null restores the default, true.
        ConfigurationUtil.setProperty("enable.update.modify.property", null);
        assertTrue(DynamicObjectParamUtils.isEnableUpdateModify());
    }

    @Test
    public void modifierSwitchesFollowTheTenantThenTheSystemValue() {
        RequestContext.set(new RequestContext("acct", "t1", "tc1"));
        assertTrue(DynamicObjectParamUtils.isEnableUpdateModifierNew());
        assertTrue(DynamicObjectParamUtils.isEnableUpdateModifierAudit());

        System.setProperty("enable.update.modifier.new", "false");
        assertFalse(DynamicObjectParamUtils.isEnableUpdateModifierNew());
        System.setProperty("t1_enable.update.modifier.new", "TRUE");
        // The "t1_" key beats the plain false for tenant t1, and the test expects the upper-case
        // "TRUE" to count as true.
        assertTrue(DynamicObjectParamUtils.isEnableUpdateModifierNew());
        RequestContext.set(new RequestContext("acct", "t2", "tc2"));
        // Tenant t2 has no key of its own, so it falls back to the plain false.
        assertFalse(DynamicObjectParamUtils.isEnableUpdateModifierNew());

        System.setProperty("t1_enable.update.modifier.audit", "no");
        // The context is still tenant t2 here, so the t1 key "no" has no effect yet.
        assertTrue(DynamicObjectParamUtils.isEnableUpdateModifierAudit());
        RequestContext.set(new RequestContext("acct", "t1", "tc1"));
        // Back on t1, "no" is read and the audit switch turns false.
        assertFalse(DynamicObjectParamUtils.isEnableUpdateModifierAudit());
    }
}
