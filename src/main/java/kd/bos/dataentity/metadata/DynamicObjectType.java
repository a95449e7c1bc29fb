/*
 * Defines an entity type as a named, ordered list of properties. Each added property gets its
 * position as its ordinal. DynamicObject uses those ordinals as array indexes and the positional
 * serializer form uses them as value positions. Lookup by name is a linear scan.
 */
package kd.bos.dataentity.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态实体类型：属性按加入的顺序排列。
 */
public class DynamicObjectType implements IDataEntityType {

    private final String name;

    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /**
     * Adds the property with the next ordinal.
     */
    public void addProperty(DynamicProperty property) {
        // Add every property before creating instances, since DynamicObject sizes its value array
        // when it is built.
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<IDataEntityProperty> getProperties() {
        // Callers get a read-only view and cannot reorder the list or break the ordinal numbering.
        return Collections.unmodifiableList(properties);
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        for (IDataEntityProperty property : properties) {
            // With duplicate names, the first property added wins.
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    @Override
    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }
}
