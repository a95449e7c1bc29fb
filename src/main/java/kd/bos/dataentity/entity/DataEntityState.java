/*
 * Abstract state kept beside each data entity. It holds an instance id, per-key cache flags, a
 * primary-key snapshot, a from-database flag, change bits, a removed-items flag and per-entry
 * paging info. Subclasses provide dirty tracking, which setFromDatabase(true) calls into to reset
 * the entity to unchanged. In _bizChanged, bit 0 is the push-change flag and bits 1 and up are
 * business changes indexed by property ordinal; isChanged reads every bit, while isBizChanged
 * skips bit 0.
 */
package kd.bos.dataentity.entity;

import dm.jdbc.util.IDGenerator;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体对象的状态：实例id、变更标记、业务变更标记以及分录分页信息。
 */
@SdkPublic
@KSObject
public abstract class DataEntityState implements Serializable {

    private static final long serialVersionUID = 3109603972951301325L;

    private PkSnapshotSet _pkSnapshotSet;

    private boolean _fromDatabase;

    private Map<String, EntryInfo> entryInfos;

    /**
     * Generated when the object is constructed. setInstanceId may replace it one time only.
     */
    private long _instanceId;

    /**
     * The constructor's assignment does not set this flag, so exactly one later override is
     * allowed.
     */
    private final AtomicBoolean _instanceIdSetFlag = new AtomicBoolean(false);

    /**
     * Stays null until a keyed setCacheState call creates it, or until a whole map is passed in.
     */
    private Map<String, Boolean> cacheState;

    protected DataEntityState() {

        _instanceId = IDGenerator.generate();
    }

    public Map<String, Boolean> getCacheState() {
        return this.cacheState;
    }

    /**
     * Returns false when the map or the key is missing. If null was stored for the key, it returns
     * null.
     */
    public Boolean getCacheState(String firstCacheKey) {
        if (this.cacheState != null && this.cacheState.containsKey(firstCacheKey)) {
            return this.cacheState.get(firstCacheKey);
        }
        return false;
    }

    public void setCacheState(Map<String, Boolean> state) {
        this.cacheState = state;
    }

    public void setCacheState(String firstCacheKey, Boolean state) {
        if (this.cacheState == null) {
            this.cacheState = new HashMap();
        }
        this.cacheState.put(firstCacheKey, state);
    }

    /**
     * 获取实体对象的id
     *
     * @return 实体对象的id
     */
    @KSMethod
    public long getInstanceId() {
        return _instanceId;
    }

    @KSMethod
    public void setInstanceId(long value) {
        // 只允许设置一次
        if (_instanceIdSetFlag.compareAndSet(false, true)) {
            // compareAndSet makes the first caller win, even across threads: setInstanceId(5)
            // followed by setInstanceId(9) leaves 5.
            _instanceId = value;
        }
    }

    @KSMethod
    public abstract void setPropertyChanged(PropertyChangeEvent e);

    @KSMethod
    public abstract boolean getDataEntityDirty();

    @KSMethod
    public abstract List<IDataEntityProperty> GetDirtyProperties();

    @KSMethod
    public abstract List<IDataEntityProperty> GetDirtyProperties(boolean addedEntryRow);

    @KSMethod
    public abstract long[] getDirtyFlags();

    @KSMethod
    public abstract void setDirtyFlags(long[] values);

    /**
     * 设置对象变更
     *
     * @param cleanNotify
     */
    @KSMethod
    public abstract void setDirty(boolean cleanNotify);

    /**
     * 清除动态属性的变更标记
     *
     * @param prop
     */
    public void setDirty(ISimpleProperty prop, boolean dirty) {

    }

    /**
     * 设置对象和数据库的原始快照
     */
    public final PkSnapshotSet getPkSnapshotSet() {
        return this._pkSnapshotSet;
    }

    @KSMethod
    public final void setPkSnapshotSet(PkSnapshotSet value) {
        this._pkSnapshotSet = value;
    }

    /**
     * 设置对象的可序列化的从数据库查询的标记
     */
    @KSMethod
    public final boolean getFromDatabase() {
        return this._fromDatabase;
    }

    @KSMethod
    public final void setFromDatabase(boolean value) {
        this._fromDatabase = value;
        if (this._fromDatabase) {
            // setDirty is abstract, so what gets cleared here depends on the subclass.
            setDirty(false);
            setRemovedItems(false);
            // length() is the highest set bit plus one, so this clears every set bit, including
            // push bit 0. For example, bits {0,3} give a length of 4.
            for (int i = 0; i < _bizChanged.length(); i++) {
                _bizChanged.set(i, false);
            }
        }
    }

    @KSMethod
    public final void setFromDatabase(boolean value, boolean clear) {
        // Always stores value, but delegates to the clearing overload only when clear is true.
        // That overload resets flags only if value is also true.
        this._fromDatabase = value;
        if (clear) {
            setFromDatabase(value);
        }
    }

    /**
     * 业务变更：通过业务接口调用来设置
     */
    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        return new ArrayList<IDataEntityProperty>();
    }

    @KSMethod
    public final boolean isBizChanged() {
        boolean isChange = false;
        // Starts at 1 so that a push change alone does not count as a business change.
        for (int i = 1; i < _bizChanged.length(); i++) {
            isChange = isChange || _bizChanged.get(i);
            if (isChange)
                break;
        }
        return isChange;
    }

    @KSMethod
    public final void setBizChanged(boolean value) {
        if (value) {
            // Setting true marks only bit 1, which is the same bit that setBizChanged(1, true)
            // sets for ordinal 1.
            _bizChanged.set(1, true);
        } else {
            for (int i = 1; i < _bizChanged.length(); i++) {
                _bizChanged.set(i, false);
            }
        }
    }

    @KSMethod
    public final void setBizChanged(int propOrdinal, boolean value) {
        // Ordinal 0 and negative ordinals are ignored, so this overload can never touch the push
        // bit.
        if (propOrdinal > 0) {
            _bizChanged.set(propOrdinal, value);
        }
    }

    public final boolean isPushChanged() {
        return _bizChanged.get(0);
    }

    @KSMethod
    public final void setPushChanged(boolean value) {
        _bizChanged.set(0, value);
    }

    public final long[] getBizChangeFlags() {

        // The result is empty when no bit is set. Passing it back to setBizChangeFlags restores
        // the same bits.
        return _bizChanged.toLongArray();
    }

    @KSMethod
    public final void setBizChangeFlags(long[] values) {

        // Replaces the whole set, so bits set earlier and missing from values are lost.
        this._bizChanged = BitSet.valueOf(values);
    }

    /**
     * Starts empty, so every flag reads false until it is set.
     */
    protected BitSet _bizChanged = new BitSet();

    /**
     * 是否更新了Entity，包括推送变更和业务变更
     */
    public final boolean isChanged() {

        boolean isChange = false;
        // Starts at 0, so a push change alone makes this return true.
        for (int i = 0; i < _bizChanged.length(); i++) {
            isChange = isChange || _bizChanged.get(i);
            if (isChange)
                break;
        }
        return isChange;
    }

    /**
     * Being a Boolean, the setter can store null, which getRemovedItems then returns as-is.
     */
    private Boolean removedItems = false;

    /**
     * 是否移除分录
     *
     * @param removedItems
     */
    @KSMethod
    public void setRemovedItems(Boolean removedItems) {
        this.removedItems = removedItems;
    }

    @KSMethod
    public Boolean getRemovedItems() {
        return removedItems;
    }

    public Map<String, EntryInfo> getEntryInfos() {
        return entryInfos;
    }

    public void setEntryInfos(Map<String, EntryInfo> entryInfos) {
        this.entryInfos = entryInfos;
    }

    /**
     * Creates the map and the EntryInfo on demand; the start-row, page-size and row-count setters
     * share this pattern.
     */
    public void setEntryStartRowIndex(String entryKey, int startRowIndex) {
        if (this.entryInfos == null) {
            this.entryInfos = new HashMap<String, EntryInfo>();
        }
        EntryInfo entryInfo = this.entryInfos.get(entryKey);
        if (entryInfo == null) {
            entryInfo = new EntryInfo();
            this.entryInfos.put(entryKey, entryInfo);
        }
        entryInfo.setStartRowIndex(startRowIndex);
    }

    /**
     * An unknown entry reads as starting at row 0, while page size and row count read as null.
     */
    public int getEntryStartRowIndex(String entryKey) {
        if (this.entryInfos == null) {
            return 0;
        }
        EntryInfo entryInfo = this.entryInfos.get(entryKey);
        if (entryInfo == null) {
            return 0;
        }
        return entryInfo.getStartRowIndex();
    }

    public void setEntryPageSize(String entryKey, int pageSize) {
        if (this.entryInfos == null) {
            this.entryInfos = new HashMap<String, EntryInfo>();
        }
        EntryInfo entryInfo = this.entryInfos.get(entryKey);
        if (entryInfo == null) {
            entryInfo = new EntryInfo();
            this.entryInfos.put(entryKey, entryInfo);
        }
        entryInfo.setPageSize(pageSize);
    }

    Integer getEntryPageSize(String entryKey) {
        if (this.entryInfos == null) {
            return null;
        }
        EntryInfo entryInfo = this.entryInfos.get(entryKey);
        if (entryInfo == null) {
            return null;
        }
        return entryInfo.getPageSize();
    }

    public void setEntryRowCount(String entryKey, int rowCount) {
        if (this.entryInfos == null) {
            this.entryInfos = new HashMap<String, EntryInfo>();
        }
        EntryInfo entryInfo = this.entryInfos.get(entryKey);
        if (entryInfo == null) {
            entryInfo = new EntryInfo();
            this.entryInfos.put(entryKey, entryInfo);
        }
        entryInfo.setRowCount(rowCount);
    }

    public Integer getEntryRowCount(String entryKey) {
        if (this.entryInfos == null) {
            return null;
        }
        EntryInfo entryInfo = this.entryInfos.get(entryKey);
        if (entryInfo == null) {
            return null;
        }
        return entryInfo.getRowCount();
    }

    public EntryInfo getEntryInfo(String entryKey) {
        if (this.entryInfos == null) {
            return null;
        }
        return this.entryInfos.get(entryKey);
    }

    /**
     * 是否发生了分页。
     *
     * @return
     */
    public boolean isSplitPage() {
        Map<String, EntryInfo> splitPageMap = getEntryInfos();
        if (splitPageMap == null) {
            return false;
        }
        for (Map.Entry<String, EntryInfo> splitPage : getEntryInfos().entrySet()) {
            // An entry is split only when its row count is known and greater than its page size.
            // For example, 120 rows with a page size of 50 returns true.
            if (splitPage.getValue().getRowCount() != null
                    && splitPage.getValue().getRowCount() > splitPage.getValue().getPageSize()) {
                return true;
            }
        }
        return false;
    }

}
