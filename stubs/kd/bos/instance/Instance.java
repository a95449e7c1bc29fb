package kd.bos.instance;

/**
 * Stand-in for the platform instance module: the name of the running application.
 */
public class Instance {

    public static String getAppName() {
        return System.getProperty("appName");
    }
}
