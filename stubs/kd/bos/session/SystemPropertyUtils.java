package kd.bos.session;

/**
 * Stand-in for the platform session module's per-tenant system properties.
 */
public class SystemPropertyUtils {

    /**
     * @return the system property {@code tenantId_key}, else the system property {@code key}
     */
    public static String getProptyByTenant(String key, String tenantId) {
        String value = System.getProperty(tenantId + '_' + key);
        return value != null ? value : System.getProperty(key);
    }
}
