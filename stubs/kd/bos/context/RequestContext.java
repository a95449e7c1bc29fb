package kd.bos.context;

/**
 * Stand-in for the platform's request context module: the request of the current thread.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String accountId;

    private final String tenantId;

    private final String tenantCode;

    public RequestContext(String accountId, String tenantId, String tenantCode) {
        this.accountId = accountId;
        this.tenantId = tenantId;
        this.tenantCode = tenantCode;
    }

    /**
     * @return the request of the current thread, or null when it has none
     */
    public static RequestContext get() {
        return CURRENT.get();
    }

    /**
     * Sets the request of the current thread; null removes it.
     */
    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantCode() {
        return tenantCode;
    }
}
