package kd.bos.entity.cache;

import kd.bos.dataentity.limiter.LimiterIntConfig;

/**
 * Stand-in for the platform entity module's app cache limiter service: only its limit setting,
 * which LimiterIntConfigRegistry registers.
 */
public class AppCacheLimiterService {

    static final LimiterIntConfig APP_CACHE_LIMIT = new LimiterIntConfig("bos.limit.appcache.size", 1000, 10000);
}
