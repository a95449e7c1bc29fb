/*
 * Tests the change-tracking state that each bill instance carries: its instance id, per-property
 * dirty and business-change bit flags, the push and database flags, entry paging and a cache-state
 * map. Every test works on one fresh bill whose properties are id, number and lines, where lines
 * is a collection of line rows. Bit positions follow that property order, so id is bit 0, number
 * is bit 1 and lines is bit 2.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicSimpleProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

import org.junit.Test;

import static org.junit.Assert.*;

public class DynamicObjectStateTest {

    private final DynamicObjectType lineType = new DynamicObjectType("line");

    private final DynamicObjectType type = new DynamicObjectType("bill");

    private final DynamicObject bill;

    private final DataEntityState state;

    /**
     * Properties are added before the instance is created, and state is the bill's own
     * DataEntityState, so every change made through bill shows up in state.
     */
    public DynamicObjectStateTest() {
        lineType.addProperty(new DynamicSimpleProperty("qty", Integer.class));
        type.addProperty(new DynamicSimpleProperty("id", Long.class));
        type.addProperty(new DynamicSimpleProperty("number", String.class));
        type.addProperty(new DynamicCollectionProperty("lines", lineType));
        bill = type.createInstance();
        state = bill.getDataEntityState();
    }

    /**
     * Maps names to the bill type's property objects, in the order given, so they can be compared
     * with the lists the state returns.
     */
    private List<IDataEntityProperty> props(String... names) {
        List<IDataEntityProperty> result = new ArrayList<>();
        for (String name : names) {
            result.add(type.getProperty(name));
        }
        return result;
    }

    @Test
    public void theInstanceIdIsGeneratedAndSetOnce() {
        // Two instances of one type get different generated ids; after that, the first
        // setInstanceId wins and the second call leaves 42 in place.
        assertNotEquals(state.getInstanceId(), type.createInstance().getDataEntityState().getInstanceId());
        state.setInstanceId(42L);
        state.setInstanceId(43L);
        assertEquals(42L, state.getInstanceId());
    }

    @Test
    public void settingValuesMarksDirtyProperties() {
        assertFalse(state.getDataEntityDirty());
        bill.set("number", "B-1");
        assertEquals("B-1", bill.get("number"));
        assertTrue(state.getDataEntityDirty());
        assertEquals(props("number"), state.GetDirtyProperties());
        // number is property index 1, so its dirty bit is 1 << 1 = 2 in the first long.
        assertArrayEquals(new long[]{2}, state.getDirtyFlags());

        DynamicObject row = lineType.createInstance();
        ((List<DynamicObject>) bill.get("lines")).add(row);
        // Adding a new row does not mark lines itself dirty. The overload taking true also counts
        // lines, because the row is not from the database, and lines drops out again once the row
        // is marked as from the database.
        assertEquals(props("number"), state.GetDirtyProperties());
        assertEquals(props("number", "lines"), state.GetDirtyProperties(true));
        row.getDataEntityState().setFromDatabase(true);
        assertEquals(props("number"), state.GetDirtyProperties(true));

        // Once number's flag is cleared, no property is dirty and the only row comes from the
        // database, so the whole entity reads as clean.
        state.setDirty((ISimpleProperty) type.getProperty("number"), false);
        assertFalse(state.getDataEntityDirty());
        state.setDirty(true);
        assertEquals(props("id", "number", "lines"), state.GetDirtyProperties());
        state.setDirty(false);
        assertEquals(Collections.emptyList(), state.GetDirtyProperties());
        // 5 is bits 0 and 2, which map to id and lines.
        state.setDirtyFlags(new long[]{5});
        assertEquals(props("id", "lines"), state.GetDirtyProperties());
    }

    @Test
    public void businessAndPushFlagsAndTheDatabaseReset() {
        state.setPushChanged(true);
        assertTrue(state.isChanged());
        assertFalse(state.isBizChanged());
        // Bits 2 and 0 give 4 + 1 = 5. Even so, the expected business-changed list names only
        // lines, and setting all the flags lists number and lines but not id.
        state.setBizChanged(2, true);
        state.setBizChanged(0, true);
        assertTrue(state.isBizChanged());
        assertArrayEquals(new long[]{5}, state.getBizChangeFlags());
        assertEquals(props("lines"), state.getBizChangedProperties());
        state.setBizChanged(true);
        assertEquals(props("number", "lines"), state.getBizChangedProperties());
        // Clearing the business flags leaves the push flag set.
        state.setBizChanged(false);
        assertTrue(state.isPushChanged());
        assertFalse(state.isBizChanged());

        // 6 is bits 1 and 2, that is number and lines. With its second argument false,
        // setFromDatabase keeps these flags and the dirty mark left by setting number. The
        // one-argument form clears the changed, dirty and removed-items flags.
        state.setBizChangeFlags(new long[]{6});
        bill.set("number", "B-2");
        state.setFromDatabase(true, false);
        assertTrue(state.getFromDatabase());
        assertTrue(state.isBizChanged());
        assertTrue(state.getDataEntityDirty());
        state.setRemovedItems(true);
        state.setFromDatabase(true);
        assertFalse(state.isChanged());
        assertFalse(state.getDataEntityDirty());
        assertFalse(state.getRemovedItems());
    }

    @Test
    public void entryPagingAndCacheState() {
        // Paging counts as split only when a page size is set below the row count: 120 rows in
        // pages of 120 is not split, but pages of 50 are. Before anything is set, the start row is
        // 0 and the row count is null.
        assertFalse(state.isSplitPage());
        assertEquals(0, state.getEntryStartRowIndex("lines"));
        assertNull(state.getEntryRowCount("lines"));
        state.setEntryRowCount("lines", 120);
        state.setEntryPageSize("lines", 120);
        state.setEntryStartRowIndex("lines", 50);
        assertFalse(state.isSplitPage());
        state.setEntryPageSize("lines", 50);
        assertTrue(state.isSplitPage());
        assertEquals(50, state.getEntryStartRowIndex("lines"));
        assertEquals(Integer.valueOf(50), state.getEntryPageSize("lines"));
        assertEquals(Integer.valueOf(120), state.getEntryInfo("lines").getRowCount());

        // An unknown cache key reads false, and the map view lists each key that has been set.
        assertFalse(state.getCacheState("k"));
        state.setCacheState("k", true);
        assertTrue(state.getCacheState("k"));
        assertEquals(Arrays.asList("k"), new ArrayList<>(state.getCacheState().keySet()));
    }
}
