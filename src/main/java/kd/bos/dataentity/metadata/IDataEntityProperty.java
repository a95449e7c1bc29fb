/*
 * DynamicObject and the serializers use only the name, ordinal and Java type to locate a value and
 * convert it.
 */
package kd.bos.dataentity.metadata;

/**
 * 实体属性
 */
public interface IDataEntityProperty {

    String getName();

    int getOrdinal();

    Class<?> getPropertyType();
}
