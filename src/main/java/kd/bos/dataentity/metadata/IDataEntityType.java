package kd.bos.dataentity.metadata;

import java.util.List;

/**
 * 实体类型：名称、按顺序排列的属性，以及创建实例。
 */
public interface IDataEntityType {

    String getName();

    /**
     * @return the properties in order; a property's ordinal is its place in this list
     */
    List<IDataEntityProperty> getProperties();

    /**
     * @return the property of that name, or null when the type has none
     */
    IDataEntityProperty getProperty(String name);

    Object createInstance();
}
