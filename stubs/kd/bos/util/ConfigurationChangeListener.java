package kd.bos.util;

/**
 * Stand-in for the platform configuration module's change listener.
 */
@FunctionalInterface
public interface ConfigurationChangeListener {
    void onChange(Object key, Object newValue);
}
