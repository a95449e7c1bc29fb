/*
 * Tracks which properties of one entity have changed, as bits in a BitSet indexed by property
 * ordinal. DynamicObject reports each set here. The serializers copy the bits out and back through
 * getDirtyFlags and setDirtyFlags. Collection properties can also count as dirty when a row is not
 * from the database.
 */
package kd.bos.dataentity.entity;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * 动态实体的状态：变更标记按属性序号存放。
 */
public class DynamicObjectState extends DataEntityState {

    private final DynamicObject dataEntity;

    /**
     * This field is not final because setDirtyFlags replaces the whole set.
     */
    private BitSet dirtyFlags = new BitSet();

    DynamicObjectState(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    private List<IDataEntityProperty> getProperties() {
        return dataEntity.getDataEntityType().getProperties();
    }

    @Override
    public void setPropertyChanged(PropertyChangeEvent e) {
        IDataEntityProperty property = dataEntity.getDataEntityType().getProperty(e.getPropertyName());
        if (property != null) {
            // Names that the entity's type lacks are ignored, so no bit is set for them.
            dirtyFlags.set(property.getOrdinal());
        }
    }

    @Override
    public boolean getDataEntityDirty() {
        return !dirtyFlags.isEmpty();
    }

    @Override
    public List<IDataEntityProperty> GetDirtyProperties() {
        return GetDirtyProperties(false);
    }

    /**
     * @param addedEntryRow also list each collection property holding a row that is not from the
     *                      database
     */
    @Override
    public List<IDataEntityProperty> GetDirtyProperties(boolean addedEntryRow) {
        List<IDataEntityProperty> result = new ArrayList<>();
        for (IDataEntityProperty property : getProperties()) {
            // && binds tighter than ||, so rows are scanned only when addedEntryRow is true and
            // the property is a collection; a property that is already dirty is listed once,
            // without a scan.
            if (dirtyFlags.get(property.getOrdinal())
                    || addedEntryRow && property instanceof ICollectionProperty && hasAddedRow(property)) {
                result.add(property);
            }
        }
        return result;
    }

    private boolean hasAddedRow(IDataEntityProperty property) {
        for (Object row : (List<?>) dataEntity.get(property)) {
            // Each row is cast to DynamicObject, and a row counts as added when its own state says
            // it is not from the database.
            if (!((DynamicObject) row).getDataEntityState().getFromDatabase()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long[] getDirtyFlags() {
        // Bit n goes to word n/64, at bit n%64; dirty ordinals 0 and 2 give [5]. Trailing zero
        // words are dropped, so a clean entity gives an empty array.
        return dirtyFlags.toLongArray();
    }

    @Override
    public void setDirtyFlags(long[] values) {
        // BitSet.valueOf reads the same layout, so [5] restores ordinals 0 and 2.
        this.dirtyFlags = BitSet.valueOf(values);
    }

    /**
     * true marks every property, false clears every mark.
     */
    @Override
    public void setDirty(boolean cleanNotify) {
        if (cleanNotify) {
            // Sets bits 0 to size-1; a type with 3 properties gets bits 0, 1 and 2.
            dirtyFlags.set(0, getProperties().size());
        } else {
            dirtyFlags.clear();
        }
    }

    @Override
    public void setDirty(ISimpleProperty prop, boolean dirty) {
        dirtyFlags.set(prop.getOrdinal(), dirty);
    }

    /**
     * Bit 0 is the push flag, so a property's business bit is its ordinal from 1 on.
     */
    @Override
    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> result = new ArrayList<>();
        for (IDataEntityProperty property : getProperties()) {
            // _bizChanged is inherited state. Ordinal 0 is skipped even when its bit is set.
            if (property.getOrdinal() > 0 && _bizChanged.get(property.getOrdinal())) {
                result.add(property);
            }
        }
        return result;
    }
}
