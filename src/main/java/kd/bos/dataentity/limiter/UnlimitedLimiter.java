/*
 * Implements IRateLimiter as a limiter with no cap: it reports a max of -1 and Integer.MAX_VALUE
 * remaining, and both acquire methods return without blocking or throwing.
 */
package kd.bos.dataentity.limiter;

class UnlimitedLimiter implements IRateLimiter {
    @Override
    public int getMax() {
        return -1;
    }

    @Override
    public boolean isUnlimited() {
        return true;
    }

    @Override
    public int getRemaining() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public void acquire() throws KDRateLimiterException {
    }

    @Override
    public void acquire(int count) throws KDRateLimiterException {
    }

    static UnlimitedLimiter DEFAULT = new UnlimitedLimiter();
}
