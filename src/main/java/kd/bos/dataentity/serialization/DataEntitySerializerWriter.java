/*
 * Writes a DynamicObject in one of two forms. serializerToMap gives a LinkedHashMap of property
 * names to values, recursing into collection rows and complex values and appending a "_State_" map
 * of the entity state. writeCollectionProperty gives one array per entity, in the type's property
 * order and without state. The option decides whether the map form carries the type name and
 * whether complex values are written in either form.
 */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Writes entities in the map form (names to values, with the entity state) or in the positional
 * form (values in the type's property order, no state).
 */
public class DataEntitySerializerWriter {

    /**
     * Only the map form writes this key, and only when includeType is on.
     */
    static final String TYPE_PROPERTY = "_Type_";

    /**
     * The reader looks the state map up under this same constant.
     */
    static final String STATE_PROPERTY = "_State_";

    protected final DataEntitySerializerOption option;

    public DataEntitySerializerWriter() {
        this(null);
    }

    public DataEntitySerializerWriter(DataEntitySerializerOption option) {
        // A null option means the defaults: complex values are written, and no type name or index.
        this.option = option == null ? new DataEntitySerializerOption() : option;
    }

    public Map<String, Object> serializerToMap(Object entity) {
        DynamicObject dataEntity = (DynamicObject) entity;
        IDataEntityType dt = dataEntity.getDataEntityType();
        // A LinkedHashMap keeps keys in property order, with the type name first and the state
        // last.
        Map<String, Object> map = new LinkedHashMap<>();
        if (option.isIncludeType()) {
            map.put(TYPE_PROPERTY, dt.getName());
        }
        for (IDataEntityProperty property : dt.getProperties()) {
            Object value = dataEntity.get(property);
            if (property instanceof ICollectionProperty) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (List<DynamicObject>) value) {
                    // Each row becomes a full map with its own state, so the state of every row
                    // survives the round trip.
                    rows.add(serializerToMap(row));
                }
                map.put(property.getName(), rows);
            } else if (!(property instanceof IComplexProperty)) {
                map.put(property.getName(), value);
            } else if (option.isIncludeComplexProperty()) {
                map.put(property.getName(), value == null ? null : serializerToMap(value));
            }
        }
        map.put(STATE_PROPERTY, writeState(dataEntity.getDataEntityState()));
        return map;
    }

    private Map<String, Object> writeState(DataEntityState state) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(DataEntitySerializer.STATE_PROPERTY_INSTANCEID, state.getInstanceId());
        map.put(DataEntitySerializer.STATE_PROPERTY_ISFROMDB, state.getFromDatabase());
        map.put(DataEntitySerializer.STATE_PROPERTY_DIRTYPROPERTIES, state.getDirtyFlags());
        map.put(DataEntitySerializer.STATE_PROPERTY_BIZCHANGED, state.getBizChangeFlags());
        map.put(DataEntitySerializer.STATE_PROPERTY_REMOVEDITEMS, state.getRemovedItems());
        map.put(DataEntitySerializer.STATE_PROPERTY_ENTRYINFOS, state.getEntryInfos());
        map.put(DataEntitySerializer.STATE_PROPERTY_PKSNAPSHOT, state.getPkSnapshotSet());
        map.put(DataEntitySerializer.STATE_PROPERTY_CACHESTATE, state.getCacheState());
        return map;
    }

    /**
     * @return one positional array per entity
     */
    public Object[] writeCollectionProperty(List<DynamicObject> cols, IDataEntityType dt) {
        Object[] result = new Object[cols.size()];
        for (int i = 0; i < result.length; i++) {
            // Each entity is written against the given type's property list, not against its own
            // type.
            result[i] = writeValues(cols.get(i), dt);
        }
        return result;
    }

    private Object[] writeValues(DynamicObject dataEntity, IDataEntityType dt) {
        List<IDataEntityProperty> properties = dt.getProperties();
        // One slot per property keeps positions equal to ordinals, which is what the reader
        // assumes when no index is given.
        Object[] values = new Object[properties.size()];
        for (int i = 0; i < values.length; i++) {
            IDataEntityProperty property = properties.get(i);
            Object value = dataEntity.get(property);
            if (property instanceof ICollectionProperty) {
                value = writeCollectionProperty((List<DynamicObject>) value, ((ICollectionProperty) property).getItemType());
            } else if (property instanceof IComplexProperty) {
                // An excluded or null complex value still takes its slot as null, so later
                // positions do not shift.
                value = value == null || !option.isIncludeComplexProperty()
                        ? null
                        : writeValues((DynamicObject) value, ((IComplexProperty) property).getComplexType());
            }
            values[i] = value;
        }
        return values;
    }
}
