package kd.bos.dataentity.resource;

/**
 * 多语言资源。No resource files ship with this module, so the given text is the result.
 */
public class ResManager {

    /**
     * @param text       the text in the source language
     * @param resourceId the resource's id
     * @param systemType the resource's system
     * @param args       arguments for the text's format specifiers, if any
     * @return the text, formatted with args when there are any
     */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
