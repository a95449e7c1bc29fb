/*
 * Declares a collection property with the value type List.class. Its item type is the type the
 * reader creates, and the writer walks, for each row.
 */
package kd.bos.dataentity.metadata;

import java.util.List;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {

    private final IDataEntityType itemType;

    public DynamicCollectionProperty(String name, IDataEntityType itemType) {
        super(name, List.class);
        this.itemType = itemType;
    }

    @Override
    public IDataEntityType getItemType() {
        return itemType;
    }
}
