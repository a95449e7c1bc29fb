/*
 * Plain-valued property; the reader converts incoming values to its declared Java type.
 */
package kd.bos.dataentity.metadata;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    public DynamicSimpleProperty(String name, Class<?> propertyType) {
        super(name, propertyType);
    }
}
