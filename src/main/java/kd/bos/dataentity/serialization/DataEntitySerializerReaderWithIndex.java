package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Reads the positional form by the names of its index instead of the type's property order.
 */
public class DataEntitySerializerReaderWithIndex extends DataEntitySerializerReader {

    List<Object> indexes;

    public DataEntitySerializerReaderWithIndex(DataEntityDeserializerOption option) {
        super(option);
    }

    /**
     * @param values a map with "index" and "data", as serializerToMap writes it, gives the list of
     *               entities; any other value is read as the plain reader reads it
     */
    @Override
    public Object readObject(IDataEntityType dt, Object values) {
        if (values instanceof Map && ((Map<?, ?>) values).containsKey("index")) {
            Map<String, Object> map = (Map<String, Object>) values;
            indexes = (List<Object>) map.get("index");
            return readCollection(new ArrayList<>(), (List<List<Object>>) map.get("data"), dt);
        }
        return super.readObject(dt, values);
    }

    @Override
    public List<DynamicObject> readCollection(List<DynamicObject> cols, List<List<Object>> data, IDataEntityType dt) {
        for (List<Object> row : data) {
            cols.add(readValues(dt, row, indexes));
        }
        return cols;
    }
}
