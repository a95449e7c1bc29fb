/*
 * The reader and writer recurse into getComplexType() for the single nested entity.
 */
package kd.bos.dataentity.metadata;

/**
 * 复杂属性：引用另一个实体。
 */
public interface IComplexProperty extends IDataEntityProperty {

    IDataEntityType getComplexType();
}
