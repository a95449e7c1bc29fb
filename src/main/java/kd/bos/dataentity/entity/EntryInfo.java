/*
 * Mutable holder for an entry's paging: a start row, which defaults to 0, and an optional page
 * size and row count. The reader rebuilds a map of these, keyed by entry, from the entity state
 * through fastjson.
 */
package kd.bos.dataentity.entity;

/**
 * 分录的分页信息；页大小和行数为 null 表示未设置。
 */
public class EntryInfo {

    private int startRowIndex;

    private Integer pageSize;

    private Integer rowCount;

    public int getStartRowIndex() {
        return startRowIndex;
    }

    public void setStartRowIndex(int startRowIndex) {
        this.startRowIndex = startRowIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }
}
