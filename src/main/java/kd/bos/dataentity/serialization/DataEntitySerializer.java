/*
 * Static entry points that turn data entities into maps or JSON strings and back again. Each
 * serializing method builds a DataEntitySerializerWriter, either directly or through
 * DataEntitySerializerOption.createWriter, and hands the resulting map or array to
 * SerializationUtils for JSON text. The deserializing methods parse text into maps or lists and
 * pass them to DataEntitySerializerReader, or to its index-aware subclass. serializerToMap and
 * deserializerFromMap share a layout of a "data" entry plus an optional "index" entry, and the
 * list-string methods pair up the same way.
 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.sdk.annotation.SdkPublic;

/**
 * MDC实体对象序列化工具
 *
 */

@SdkPublic
public class DataEntitySerializer {

    static final String STATE_PROPERTY_PKSNAPSHOT = "pksnapshots";

    static final String STATE_PROPERTY_ISFROMDB = "isfromdb";

    static final String STATE_PROPERTY_BIZCHANGED = "bizchanged";

    static final String STATE_PROPERTY_DIRTYPROPERTIES = "dirtyprops";

    static final String STATE_PROPERTY_REMOVEDITEMS = "rmitems";

    static final String STATE_PROPERTY_ENTRYINFOS = "entryinfos";

    static final String STATE_PROPERTY_INSTANCEID = "instanceid";

    static final String STATE_PROPERTY_CACHESTATE = "cachestate";

    public static Map<String, Object> convertDataEntityToMap(Object dataEntity) {
        DataEntitySerializerWriter write = new DataEntitySerializerWriter();
        return write.serializerToMap(dataEntity);
    }

    public static Map<String, Object> convertDataEntityToMap(Object dataEntity,DataEntitySerializerOption option) {
        // A null option falls back to a default DataEntitySerializerOption, so callers may pass
        // null.
        if (option == null) {
          option = new DataEntitySerializerOption();
        }
        // createWriter lets the option decide which writer class is used, unlike the one-argument
        // overload, which always builds a plain writer.
        DataEntitySerializerWriter writer = option.createWriter();
        return writer.serializerToMap(dataEntity);
    }

    /**
     * 序列化平台通用数据实体，以json格式字符串返回
     * 
     * @param dataEntity 实体对象
     */
    public static String serializerToString(Object dataEntity) {
        DataEntitySerializerWriter write = new DataEntitySerializerWriter();
        // The writer first produces a map tree, which SerializationUtils then renders as JSON
        // text.
        return SerializationUtils.toJsonString(write.serializerToMap(dataEntity));
    }

    /**
     * 序列化MDC实体数据，以json格式字符串返回
     * 
     * <b>!!!注意：</b>  
     * 序列化时是否包含数据类型、属性ID等信息，它决定序列化结果中是否包含类型及属性ID 字段，在传输过程中，若没有预先约定，则需要统一开启，或统一关闭， 需要引起足够的重视
     * 
     * @param dataEntity 实体对象
     * @param includeType 是否包含数据类型
     * @param includeComplexProperty 是否包含属性ID等信息
     */
    public static String serializerToString(Object dataEntity, boolean includeType,
        boolean includeComplexProperty) {
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeType(includeType);
        option.setIncludeComplexProperty(includeComplexProperty);
        // Here the writer is built straight from the option rather than through createWriter.
        DataEntitySerializerWriter write = new DataEntitySerializerWriter(option);

        return SerializationUtils.toJsonString(write.serializerToMap(dataEntity));
    }

    /**
     * 序列化实体数据，以json格式字符串返回
     *
     * @param dataEntity 实体对象
     * @param option 序列化配置
     */
    public static String serializerToString(Object dataEntity, DataEntitySerializerOption option) {
        if (option == null) {
            option = new DataEntitySerializerOption();
        }

        DataEntitySerializerWriter writer = option.createWriter();
        return SerializationUtils.toJsonString(writer.serializerToMap(dataEntity));
    }

    /**
     * 序列化List类型的数据实体，以Map形式返回
     * 
     * @param dt 数据实体类型
     * @param cols 实体对象集合
     * @param option 序列化配置
     */
    public static Map<String, Object> serializerToMap(IDataEntityType dt,
        List<DynamicObject> cols, DataEntitySerializerOption option) {
        if (option == null) {
            option = new DataEntitySerializerOption();
        }

        DataEntitySerializerWriter write = option.createWriter();
        // The result holds the collection under "data" and, when requested, the index under
        // "index"; deserializerFromMap reads the same two keys.
        Map<String, Object> map = new HashMap<>(16);
        map.put("data", write.writeCollectionProperty(cols, dt));
        // 是否包含索引
        if (option.isIncludeIndex()) {
            // The cast assumes createWriter returned a DataEntitySerializerWriterWithIndex
            // whenever isIncludeIndex is true; any other writer would raise ClassCastException
            // here.
            Object[] indexes = ((DataEntitySerializerWriterWithIndex)write).writeIndex(dt);
            map.put("index", indexes);
        }

        return map;
    }

    /**
     * 反序列化List类型的实体数据
     * 
     * @param map 语义同{@link #serializerToMap(IDataEntityType, List, DataEntitySerializerOption)} 返回值
     * @param cols 实体集合
     * @param dt 数据类型
     * @param option 序列化配置
     * @return 返回实体对象集合
     */
    public static List<DynamicObject> deserializerFromMap(Map<String, Object> map,
        List<DynamicObject> cols, IDataEntityType dt, DataEntityDeserializerOption option) {
        // The index-aware reader is always used here, and its indexes field is set before reading;
        // it is null when the map has no "index" entry.
        DataEntitySerializerReaderWithIndex reader = new DataEntitySerializerReaderWithIndex(option);
        // 索引
        reader.indexes = (List<Object>)map.get("index");
        // 数据
        List<List<Object>> data = (List<List<Object>>)map.get("data");
        // With no "data" entry, the given collection is returned untouched and the reader is never
        // invoked.
        if (data == null) {
            return cols;
        }

        // readCollection fills cols from the data rows, using the indexes assigned above.
        return reader.readCollection(cols, data, dt);
    }

    /**
     * 序列化List类型的数据实体，以列表形式返回
     * 
     * @param dt 数据实体类型
     * @param cols 实体对象集合
     * @param option 序列化配置
     */
    public static String[] serializerToListString(IDataEntityType dt, List<DynamicObject> cols,
        DataEntitySerializerOption option) {
        // The option is passed to the writer constructor as given, with no default substituted in
        // this method.
        DataEntitySerializerWriter write = new DataEntitySerializerWriter(option);
        Object[] vals = write.writeCollectionProperty(cols, dt);
        String[] ret = new String[vals.length];
        // Each entity's value array becomes its own JSON string, so ret has one entry per element
        // of vals; for example, three entities give three strings.
        for (int i = 0; i < vals.length; i++) {
            ret[i] = SerializationUtils.toJsonString(vals[i]);
        }

        return ret;
    }
    
    /**
     * 反序列化List类型的实体数据
     * 
     * @param cols 实体集合
     * @param dt 数据类型
     * @param strList 实体数据，与serializerToListString返回值语义一致
     */
    public static List<DynamicObject> deserializerFromListString(List<DynamicObject> cols, IDataEntityType dt, String[] strList) {
        return deserializerFromListString(cols, dt, strList, null);
    }

    /**
     * 反序列化List类型的实体数据
     * 
     * @param cols 实体集合
     * @param dt 数据类型
     * @param strList 实体数据，与serializerToListString返回值语义一致
     * @param option 反序列化配置
     */
    public static List<DynamicObject> deserializerFromListString(List<DynamicObject> cols, IDataEntityType dt, String[] strList, DataEntityDeserializerOption option) {
        // Each string is parsed back into a value list, rebuilding the list-of-lists shape that
        // readCollection expects, in the same order as strList.
        List<List<Object>> list = new ArrayList<List<Object>>(strList.length);
        for (String string : strList) {
            list.add(SerializationUtils.fromJsonStringToList(string, Object.class));
        }
        
        DataEntitySerializerReader reader = new DataEntitySerializerReader(option); 
        return reader.readCollection(cols, list, dt);
    }

    /**
     * 反序列化实体数据
     * 
     * @param dt 数据类型
     * @param strList 实体数据，与serializerToListString返回值语义一致
     */
    public static DynamicObject deserializerFromListString(IDataEntityType dt, String strList) {
        return deserializerFromListString(dt, strList, null);
    }
    
    /**
     * 反序列化实体数据
     * 
     * @param dt 数据类型
     * @param strList 实体数据，与serializerToListString返回值语义一致
     * @param option 反序列化配置
     */
    @SuppressWarnings("unchecked")
    public static DynamicObject deserializerFromListString(IDataEntityType dt, String strList, DataEntityDeserializerOption option) {
        // A single string from serializerToListString holds one entity's value list, which is read
        // against dt and cast to DynamicObject.
        List<Object> values = SerializationUtils.fromJsonStringToList(strList, Object.class);
        DataEntitySerializerReader reader = new DataEntitySerializerReader(option); 
        return (DynamicObject)reader.readObject(dt, values);
    }

    /**
     * 反序列化MDC数据实体，适用于map数据格式
     *
     * @param dt 数据类型
     * @param mapObj MDC数据实体
     * @return 数据实体类型对象
     */
    public static Object convertMapToDataEntity(IDataEntityType dt, Map<String, Object> mapObj) {
        return convertMapToDataEntity(dt, mapObj, null);
    }

    public static Object convertMapToDataEntity(IDataEntityType dt, Map<String, Object> mapObj,
        DataEntityDeserializerOption option) {
        DataEntitySerializerReader reader;
        // The presence of an "index" key, not its value, selects the index-aware reader; maps
        // without it go to the plain reader.
        if (mapObj.containsKey("index")) {
            reader = new DataEntitySerializerReaderWithIndex(option);
        } else {
            reader = new DataEntitySerializerReader(option);
        }
        return reader.readObject(dt, mapObj);
    }

    /**
     * 反序列化MDC数据实体，将json格式的字符串反序列化到类型为dataEntityType的实体数据中
     * 
     * @param strOrder json格式的字符串
     * @param dataEntityType 实体数据类型
     * @return 数据实体类型对象
     */
    public static Object deSerializerFromString(String strOrder, IDataEntityType dataEntityType) {
        // fastjson parses the text into a JSONObject, which is a Map, and it is passed on with no
        // deserializer option.
        return convertMapToDataEntity(dataEntityType, JSON.parseObject(strOrder), null);
    }

    public static Object deSerializerFromString(String strOrder, IDataEntityType dataEntityType,
        DataEntityDeserializerOption option) {
        return convertMapToDataEntity(dataEntityType, JSON.parseObject(strOrder), option);
    }

}
