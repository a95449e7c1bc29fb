/*
 * Turns parsed JSON back into new DynamicObjects of a given type. A Map is read by property name
 * and may carry a "_State_" entry that restores dirty flags and the other state. A List is read by
 * position, or, when an index is given, by the names in that index. Collection and complex values
 * recurse with the item or complex type. Simple values are converted with fastjson's TypeUtils.
 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Reads entities of the map form or of the positional form into new entities.
 */
public class DataEntitySerializerReader {

    /**
     * The anonymous TypeReference keeps the generic arguments, so the cast builds EntryInfo values
     * rather than plain maps.
     */
    private static final Type ENTRY_INFOS_TYPE = new TypeReference<Map<String, EntryInfo>>() {}.getType();

    private static final Type CACHE_STATE_TYPE = new TypeReference<Map<String, Boolean>>() {}.getType();

    protected final DataEntityDeserializerOption option;

    public DataEntitySerializerReader(DataEntityDeserializerOption option) {
        this.option = option;
    }

    /**
     * @param values a map of the map form, or a list of the positional form
     */
    public Object readObject(IDataEntityType dt, Object values) {
        // At the top level there is no index, so a list is read in the type's property order.
        return readEntity(dt, values, null);
    }

    public List<DynamicObject> readCollection(List<DynamicObject> cols, List<List<Object>> data, IDataEntityType dt) {
        for (List<Object> row : data) {
            // Rows are read by position only and appended to the caller's list, which is also
            // returned.
            cols.add(readValues(dt, row, null));
        }
        return cols;
    }

    private DynamicObject readEntity(IDataEntityType dt, Object values, List<Object> index) {
        // Any value that is not a Map is cast to List, so some other shape throws
        // ClassCastException.
        return values instanceof Map
                ? readMap(dt, (Map<String, Object>) values)
                : readValues(dt, (List<Object>) values, index);
    }

    private DynamicObject readMap(IDataEntityType dt, Map<String, Object> map) {
        DynamicObject dataEntity = (DynamicObject) dt.createInstance();
        for (IDataEntityProperty property : dt.getProperties()) {
            // A missing key leaves the default, an empty list or null. A key that is present, even
            // one holding null, goes through set and is marked dirty.
            if (map.containsKey(property.getName())) {
                dataEntity.set(property, readValue(property, map.get(property.getName()), null));
            }
        }
        // An entity without a state entry keeps the state that set produced, so every property
        // read is dirty.
        Map<String, Object> state = (Map<String, Object>) map.get(DataEntitySerializerWriter.STATE_PROPERTY);
        if (state != null) {
            readState(dataEntity.getDataEntityState(), state);
        }
        return dataEntity;
    }

    /**
     * Reads position i into the type's property i, or, with an index, into the property named by
     * the index's entry i; names the type lacks are skipped.
     */
    protected DynamicObject readValues(IDataEntityType dt, List<Object> values, List<Object> index) {
        DynamicObject dataEntity = (DynamicObject) dt.createInstance();
        List<IDataEntityProperty> properties = dt.getProperties();
        for (int i = 0; i < values.size(); i++) {
            IDataEntityProperty property;
            List<Object> subIndex = null;
            if (index == null) {
                // Positions past the type's property count give null and are skipped.
                property = i < properties.size() ? properties.get(i) : null;
            } else if (index.get(i) instanceof List) {
                // An index entry [name, subIndex] names a collection or complex property, and its
                // sub index is passed down to read the nested values.
                List<Object> entry = (List<Object>) index.get(i);
                property = dt.getProperty((String) entry.get(0));
                subIndex = (List<Object>) entry.get(1);
            } else {
                property = dt.getProperty((String) index.get(i));
            }
            if (property != null) {
                // set marks each read property dirty. The positional form has no state, so for an
                // order read from ["SO-001", [[3]]] ordinals 0 and 1 end up dirty.
                dataEntity.set(property, readValue(property, values.get(i), subIndex));
            }
        }
        return dataEntity;
    }

    private Object readValue(IDataEntityProperty property, Object value, List<Object> index) {
        if (property instanceof ICollectionProperty) {
            List<DynamicObject> rows = new ArrayList<>();
            for (Object row : (List<Object>) value) {
                // Every row gets the same sub index, and each row may itself be in map or
                // positional form.
                rows.add(readEntity(((ICollectionProperty) property).getItemType(), row, index));
            }
            return rows;
        }
        if (property instanceof IComplexProperty) {
            // A null complex value stays null instead of creating an empty entity.
            return value == null ? null : readEntity(((IComplexProperty) property).getComplexType(), value, index);
        }
        // Converts the JSON value to the declared type; for an Integer property the string "3"
        // becomes 3.
        return TypeUtils.cast(value, property.getPropertyType(), ParserConfig.getGlobalInstance());
    }

    /**
     * Applied after the values, so the flags read win over the marks that setting the values made.
     */
    private void readState(DataEntityState state, Map<String, Object> map) {
        ParserConfig config = ParserConfig.getGlobalInstance();
        // Each entry is cast by itself, and a missing key gives null.
        state.setInstanceId(TypeUtils.castToLong(map.get(DataEntitySerializer.STATE_PROPERTY_INSTANCEID)));
        state.setFromDatabase(TypeUtils.castToBoolean(map.get(DataEntitySerializer.STATE_PROPERTY_ISFROMDB)), false);
        // This replaces the bits that the set calls in readMap made, so the entity's dirty flags
        // are the ones that were written.
        state.setDirtyFlags(TypeUtils.cast(map.get(DataEntitySerializer.STATE_PROPERTY_DIRTYPROPERTIES), long[].class, config));
        state.setBizChangeFlags(TypeUtils.cast(map.get(DataEntitySerializer.STATE_PROPERTY_BIZCHANGED), long[].class, config));
        state.setRemovedItems(TypeUtils.castToBoolean(map.get(DataEntitySerializer.STATE_PROPERTY_REMOVEDITEMS)));
        state.setEntryInfos(TypeUtils.cast(map.get(DataEntitySerializer.STATE_PROPERTY_ENTRYINFOS), ENTRY_INFOS_TYPE, config));
        state.setPkSnapshotSet(TypeUtils.cast(map.get(DataEntitySerializer.STATE_PROPERTY_PKSNAPSHOT), PkSnapshotSet.class, config));
        state.setCacheState(TypeUtils.cast(map.get(DataEntitySerializer.STATE_PROPERTY_CACHESTATE), CACHE_STATE_TYPE, config));
    }
}
