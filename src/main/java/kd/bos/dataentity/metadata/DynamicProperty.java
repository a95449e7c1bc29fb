package kd.bos.dataentity.metadata;

/**
 * The base of the dynamic properties; DynamicObjectType gives the ordinal when it adds one.
 */
public abstract class DynamicProperty implements IDataEntityProperty {

    private final String name;

    private final Class<?> propertyType;

    private int ordinal = -1;

    protected DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }
}
