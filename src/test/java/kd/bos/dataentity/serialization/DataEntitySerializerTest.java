/*
 * Checks that DataEntitySerializer turns order entities, and lists of them, into maps or JSON
 * strings and back again. Each order carries a number, an amount, a lines collection of qty rows
 * and a customer complex property, and assertOrder compares a read copy with what order built. The
 * tests cover the change-tracking state that travels with an entity and the options that add the
 * type name, drop complex properties or add a property-name index. They also cover reading back
 * with a type whose properties come in another order.
 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.DynamicComplexProperty;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.metadata.DynamicSimpleProperty;

import org.junit.Test;

import static org.junit.Assert.*;

public class DataEntitySerializerTest {

    private final DynamicObjectType customerType = type("customer", new DynamicSimpleProperty("name", String.class));

    private final DynamicObjectType lineType = type("line", new DynamicSimpleProperty("qty", Long.class));

    private final DynamicObjectType orderType = type("order",
            new DynamicSimpleProperty("number", String.class),
            new DynamicSimpleProperty("amount", BigDecimal.class),
            new DynamicCollectionProperty("lines", lineType),
            new DynamicComplexProperty("customer", customerType));

    /**
     * Adds the properties in the order given, which fixes each property's index and therefore the
     * bit positions in the state flags.
     */
    private static DynamicObjectType type(String name, DynamicProperty... properties) {
        DynamicObjectType type = new DynamicObjectType(name);
        for (DynamicProperty property : properties) {
            type.addProperty(property);
        }
        return type;
    }

    /**
     * Builds a full order, adding one line row per quantity in the order given; with no quantities
     * the lines list stays empty.
     */
    private DynamicObject order(String number, long... quantities) {
        DynamicObject customer = customerType.createInstance();
        customer.set("name", "ACME");
        DynamicObject order = orderType.createInstance();
        order.set("number", number);
        order.set("amount", new BigDecimal("12.50"));
        order.set("customer", customer);
        for (long qty : quantities) {
            DynamicObject line = lineType.createInstance();
            line.set("qty", qty);
            lines(order).add(line);
        }
        return order;
    }

    private static List<DynamicObject> lines(DynamicObject order) {
        return (List<DynamicObject>) order.get("lines");
    }

    /**
     * The expected quantities are Long, so the comparison only passes if the read qty values are
     * Long too.
     */
    private static void assertOrder(DynamicObject order, String number, Long... quantities) {
        assertEquals(number, order.get("number"));
        assertEquals(new BigDecimal("12.50"), order.get("amount"));
        assertEquals("ACME", ((DynamicObject) order.get("customer")).get("name"));
        List<Object> read = new ArrayList<>();
        for (DynamicObject line : lines(order)) {
            read.add(line.get("qty"));
        }
        assertEquals(Arrays.asList(quantities), read);
    }

    /**
     * Writes the map as JSON text with fastjson and parses it again, so the reader gets what
     * parsed JSON yields rather than the writer's own objects.
     */
    private static Map<String, Object> jsonRoundTrip(Map<String, Object> map) {
        return JSON.parseObject(JSON.toJSONString(map));
    }

    @Test
    public void oneEntityComesBackWithItsValuesAndState() {
        DynamicObject order = order("SO-1", 3L, 4L);
        // Only the first row is marked as from the database, so the second row still counts as new
        // and makes lines dirty.
        lines(order).get(0).getDataEntityState().setFromDatabase(true);
        DataEntityState state = order.getDataEntityState();
        state.setFromDatabase(true);
        // Setting amount after the database reset marks it dirty even though the value is
        // unchanged; amount is index 1, which gives dirty flags {2}.
        order.set("amount", new BigDecimal("12.50"));
        // Bit 2 is lines, which gives business flags {4}. A page size of 1 below the row count of
        // 2 makes the state split-paged.
        state.setBizChanged(2, true);
        state.setRemovedItems(true);
        state.setEntryPageSize("lines", 1);
        state.setEntryRowCount("lines", 2);
        PkSnapshotSet snapshots = new PkSnapshotSet();
        snapshots.getSnapshots().put("t_order", Arrays.<Object>asList("p1", "p2"));
        state.setPkSnapshotSet(snapshots);
        state.setCacheState("first", true);

        Map<String, Object> map = DataEntitySerializer.convertDataEntityToMap(order);
        // Both paths, through a map and through a JSON string, must give a copy with the same
        // values and state.
        for (Object read : Arrays.asList(DataEntitySerializer.convertMapToDataEntity(orderType, map),
                DataEntitySerializer.deSerializerFromString(DataEntitySerializer.serializerToString(order), orderType))) {
            DynamicObject copy = (DynamicObject) read;
            assertOrder(copy, "SO-1", 3L, 4L);
            DataEntityState copied = copy.getDataEntityState();
            assertEquals(state.getInstanceId(), copied.getInstanceId());
            assertTrue(copied.getFromDatabase());
            assertArrayEquals(new long[]{2}, copied.getDirtyFlags());
            assertArrayEquals(new long[]{4}, copied.getBizChangeFlags());
            assertTrue(copied.getRemovedItems());
            assertTrue(copied.isSplitPage());
            assertEquals(snapshots.getSnapshots(), copied.getPkSnapshotSet().getSnapshots());
            assertTrue(copied.getCacheState("first"));
            // With child rows counted, the copy's dirty list shows amount from its own flag and
            // lines from the second, new row.
            assertEquals(Arrays.asList(orderType.getProperty("amount"), orderType.getProperty("lines")),
                    copied.GetDirtyProperties(true));
            // Row instance ids survive as well, not only the root's.
            assertEquals(lines(order).get(1).getDataEntityState().getInstanceId(),
                    lines(copy).get(1).getDataEntityState().getInstanceId());
        }
    }

    @Test
    public void theOptionsAddTheTypeAndLeaveOutTheComplexProperty() {
        DynamicObject order = order("SO-2", 1L);
        // A null option adds no type key and writes the same string as the one-argument overload.
        assertFalse(DataEntitySerializer.convertDataEntityToMap(order, null).containsKey("_Type_"));
        assertEquals(DataEntitySerializer.serializerToString(order), DataEntitySerializer.serializerToString(order, null));

        // The two booleans ask for the type name and drop the complex property. The JSON therefore
        // has _Type_ but no customer, and the read copy has a null customer but keeps its line.
        String json = DataEntitySerializer.serializerToString(order, true, false);
        Map<String, Object> map = JSON.parseObject(json);
        assertEquals("order", map.get("_Type_"));
        assertFalse(map.containsKey("customer"));
        DynamicObject copy = (DynamicObject) DataEntitySerializer.deSerializerFromString(json, orderType, null);
        assertNull(copy.get("customer"));
        assertEquals(1, lines(copy).size());

        // A fresh option with only the type switched on still writes customer, so complex
        // properties are included unless they are turned off.
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeType(true);
        assertEquals("order", DataEntitySerializer.convertDataEntityToMap(order, option).get("_Type_"));
        map = JSON.parseObject(DataEntitySerializer.serializerToString(order, option));
        assertEquals("order", map.get("_Type_"));
        assertTrue(map.containsKey("customer"));
    }

    @Test
    public void aCollectionComesBackFromItsMapWithAndWithoutTheIndex() {
        List<DynamicObject> orders = Arrays.asList(order("SO-3", 5L), order("SO-4"));
        // Without an option the collection map has no index key. Reading it back into the given
        // list keeps the orders in sequence, and the second order has no lines.
        Map<String, Object> plain = DataEntitySerializer.serializerToMap(orderType, orders, null);
        assertFalse(plain.containsKey("index"));
        List<DynamicObject> read = DataEntitySerializer.deserializerFromMap(jsonRoundTrip(plain), new ArrayList<>(), orderType, null);
        assertOrder(read.get(0), "SO-3", 5L);
        assertOrder(read.get(1), "SO-4");

        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeIndex(true);
        // With the index, the map lists property names in the order they were written, nesting the
        // child names after a collection or complex property's name.
        Map<String, Object> indexed = jsonRoundTrip(DataEntitySerializer.serializerToMap(orderType, orders, option));
        assertEquals(Arrays.asList("number", "amount", Arrays.asList("lines", Arrays.asList("qty")),
                Arrays.asList("customer", Arrays.asList("name"))), indexed.get("index"));

        // The reading type lists its properties in another order and lacks one of the written ones.
        DynamicObjectType otherLineType = type("line", new DynamicSimpleProperty("note", String.class),
                new DynamicSimpleProperty("qty", Long.class));
        DynamicObjectType otherOrderType = type("order",
                new DynamicComplexProperty("customer", customerType),
                new DynamicCollectionProperty("lines", otherLineType),
                new DynamicSimpleProperty("amount", BigDecimal.class),
                new DynamicSimpleProperty("number", String.class));
        // Reading goes by the index names, so the reordered type still receives each value, and
        // note, which was never written, stays null.
        read = DataEntitySerializer.deserializerFromMap(indexed, new ArrayList<>(), otherOrderType, null);
        assertOrder(read.get(0), "SO-3", 5L);
        assertNull(lines(read.get(0)).get(0).get("note"));

        // For a map of a collection, convertMapToDataEntity returns a list.
        List<DynamicObject> converted = (List<DynamicObject>) DataEntitySerializer.convertMapToDataEntity(otherOrderType, indexed);
        assertOrder(converted.get(1), "SO-4");
    }

    @Test
    public void aCollectionComesBackFromOneStringPerEntity() {
        List<DynamicObject> orders = Arrays.asList(order("SO-5", 6L, 7L), order("SO-6", 8L));
        // One JSON string is written per entity, in list order, and the single-string overload
        // reads one of them back.
        String[] strings = DataEntitySerializer.serializerToListString(orderType, orders, null);
        assertEquals(2, strings.length);
        List<DynamicObject> read = DataEntitySerializer.deserializerFromListString(new ArrayList<>(), orderType, strings);
        assertOrder(read.get(0), "SO-5", 6L, 7L);
        assertOrder(read.get(1), "SO-6", 8L);
        assertOrder(DataEntitySerializer.deserializerFromListString(orderType, strings[1]), "SO-6", 8L);

        DataEntitySerializerOption option = new DataEntitySerializerOption();
        // Turning complex properties off in the option drops customer, so it reads back as null.
        option.setIncludeComplexProperty(false);
        String withoutCustomer = DataEntitySerializer.serializerToListString(orderType, orders, option)[0];
        assertNull(DataEntitySerializer.deserializerFromListString(orderType, withoutCustomer, null).get("customer"));
    }
}
