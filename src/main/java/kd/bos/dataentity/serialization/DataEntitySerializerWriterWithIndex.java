package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Also writes the index of the positional form: the property names in the type's order.
 */
public class DataEntitySerializerWriterWithIndex extends DataEntitySerializerWriter {

    public DataEntitySerializerWriterWithIndex(DataEntitySerializerOption option) {
        super(option);
    }

    /**
     * @return per property its name, or for a collection or complex property
     * {@code [name, that type's index]}
     */
    public Object[] writeIndex(IDataEntityType dt) {
        List<IDataEntityProperty> properties = dt.getProperties();
        Object[] index = new Object[properties.size()];
        for (int i = 0; i < index.length; i++) {
            IDataEntityProperty property = properties.get(i);
            if (property instanceof ICollectionProperty) {
                index[i] = new Object[]{property.getName(), writeIndex(((ICollectionProperty) property).getItemType())};
            } else if (property instanceof IComplexProperty) {
                index[i] = new Object[]{property.getName(), writeIndex(((IComplexProperty) property).getComplexType())};
            } else {
                index[i] = property.getName();
            }
        }
        return index;
    }
}
