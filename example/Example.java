/*
 * Builds an order type with a simple "number" property and a "lines" collection of orderline rows.
 * It fills one entity, turns it into a string with DataEntitySerializer and reads it back against
 * the same type, then prints the values. It then takes permits from a count limiter until one is
 * refused.
 */
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.limiter.CountLimiterPolicy;
import kd.bos.dataentity.limiter.IRateLimiter;
import kd.bos.dataentity.limiter.KDRateLimiterException;
import kd.bos.dataentity.metadata.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.DataEntitySerializer;

/**
 * Builds a small entity type, serializes an entity and reads it back, then overflows a count limiter.
 */
public class Example {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        DynamicObjectType lineType = new DynamicObjectType("orderline");
        lineType.addProperty(new DynamicSimpleProperty("qty", Integer.class));
        DynamicObjectType orderType = new DynamicObjectType("order");
        orderType.addProperty(new DynamicSimpleProperty("number", String.class));
        orderType.addProperty(new DynamicCollectionProperty("lines", lineType));

        // The new order's "lines" value is already an empty list, so the row can be added to the
        // list that get returns; that add goes around set and marks nothing dirty.
        DynamicObject order = orderType.createInstance();
        order.set("number", "SO-001");
        DynamicObject line = lineType.createInstance();
        line.set("qty", 3);
        ((List<DynamicObject>) order.get("lines")).add(line);

        String json = DataEntitySerializer.serializerToString(order);
        System.out.println("serialized: " + json);
        // Reading back needs the target type, because the JSON alone does not name the type.
        DynamicObject copy = (DynamicObject) DataEntitySerializer.deSerializerFromString(json, orderType);
        List<DynamicObject> lines = (List<DynamicObject>) copy.get("lines");
        // lines.get(0) expects exactly the one row written above to come back.
        System.out.println("read back: number=" + copy.get("number") + ", lines=" + lines.size()
                + ", qty=" + lines.get(0).get("qty") + ", dirty=" + copy.getDataEntityState().GetDirtyProperties().size());

        IRateLimiter limiter = new CountLimiterPolicy(() -> 2, () -> "example").create();
        try {
            // The loop has no exit condition, so it ends only when acquire throws
            // KDRateLimiterException.
            for (int i = 1; ; i++) {
                limiter.acquire();
                System.out.println("acquired " + i + ", remaining " + limiter.getRemaining());
            }
        } catch (KDRateLimiterException e) {
            System.out.println("limited: " + e.getMessage());
        }
    }
}
