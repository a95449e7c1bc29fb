/*
 * Holds an entity's values in an array indexed by each property's ordinal, sized from its type
 * when it is built. Named access resolves the property first and rejects unknown names. Every set
 * stores the value and then reports a change event to the entity's state, which marks that ordinal
 * dirty.
 */
package kd.bos.dataentity.entity;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * 动态实体：值按属性的序号存放，集合属性以空的分录行列表开始。
 */
public class DynamicObject {

    private final IDataEntityType dataEntityType;

    private final Object[] values;

    private final DynamicObjectState dataEntityState;

    public DynamicObject(IDataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
        // Indexing by ordinal relies on the type numbering its properties 0 to n-1, as
        // DynamicObjectType.addProperty does.
        this.values = new Object[dataEntityType.getProperties().size()];
        for (IDataEntityProperty property : dataEntityType.getProperties()) {
            if (property instanceof ICollectionProperty) {
                // Collection properties never start as null, so callers and the readers can add
                // rows to the list at once.
                values[property.getOrdinal()] = new ArrayList<DynamicObject>();
            }
        }
        // The state is created last; its constructor only keeps the reference to this entity.
        this.dataEntityState = new DynamicObjectState(this);
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public Object get(String name) {
        return get(getProperty(name));
    }

    public Object get(IDataEntityProperty property) {
        // This lookup does not check that the property belongs to this entity's type; it only uses
        // the ordinal.
        return values[property.getOrdinal()];
    }

    public void set(String name, Object value) {
        set(getProperty(name), value);
    }

    /**
     * Stores the value and marks the property changed in the entity's state.
     */
    public void set(IDataEntityProperty property, Object value) {
        Object oldValue = values[property.getOrdinal()];
        values[property.getOrdinal()] = value;
        // The state looks the property up again by the event's name, so the change is tracked
        // under this type's ordinal.
        dataEntityState.setPropertyChanged(new PropertyChangeEvent(this, property.getName(), oldValue, value));
    }

    private IDataEntityProperty getProperty(String name) {
        IDataEntityProperty property = dataEntityType.getProperty(name);
        // Unknown names fail here with the type's name in the message, rather than returning null.
        if (property == null) {
            throw new IllegalArgumentException(String.format("%s has no property %s.", dataEntityType.getName(), name));
        }
        return property;
    }
}
