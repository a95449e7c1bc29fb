package kd.bos.dataentity.metadata;

/**
 * 集合属性：分录的行，每行是 item type 的实体。
 */
public interface ICollectionProperty extends IDataEntityProperty {

    IDataEntityType getItemType();
}
