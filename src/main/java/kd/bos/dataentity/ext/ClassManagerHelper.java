package kd.bos.dataentity.ext;

/**
 * Resolves classes through the current thread's context class loader, where deployed jars are
 * loaded.
 */
public class ClassManagerHelper {

    /**
     * @return the class of that name, or null when the context class loader cannot find it
     */
    public static Class<?> forName(String name) {
        try {
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
