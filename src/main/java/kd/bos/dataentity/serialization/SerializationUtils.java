/*
 * Thin wrappers over fastjson: one writes any object to a JSON string with the default settings,
 * the other parses a JSON array string into a list of the given element class.
 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 工具
 */
public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> List<T> fromJsonStringToList(String str, Class<T> clazz) {
        return JSON.parseArray(str, clazz);
    }
}
