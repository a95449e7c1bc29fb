/*
 * Declares a property whose value is one nested DynamicObject or null. The reader and writer
 * recurse into its complex type, unless the option leaves complex values out.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {

    private final IDataEntityType complexType;

    public DynamicComplexProperty(String name, IDataEntityType complexType) {
        super(name, DynamicObject.class);
        this.complexType = complexType;
    }

    @Override
    public IDataEntityType getComplexType() {
        return complexType;
    }
}
