/*
 * Mutable holder for the primary key values loaded per table. The writer stores it in the entity
 * state, and the reader rebuilds it from that state with a fastjson bean cast.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体加载时各表的主键快照：表名到主键值。
 */
public class PkSnapshotSet {

    private Map<String, List<Object>> snapshots = new HashMap<>();

    public Map<String, List<Object>> getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(Map<String, List<Object>> snapshots) {
        this.snapshots = snapshots;
    }
}
