package kd.bos.mvc.cache;

import kd.bos.dataentity.limiter.LimiterIntConfig;

/**
 * Stand-in for the platform MVC module's page cache limiter service: only its limit setting, which
 * LimiterIntConfigRegistry registers.
 */
public class PageCacheLimiterService {

    static final LimiterIntConfig PAGE_CACHE_LIMIT = new LimiterIntConfig("bos.limit.pagecache.size", 500, 5000);
}
