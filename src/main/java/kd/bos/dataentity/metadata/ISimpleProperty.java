package kd.bos.dataentity.metadata;

/**
 * 简单属性：一个普通值。
 */
public interface ISimpleProperty extends IDataEntityProperty {
}
