package kd.bos.dataentity.serialization;

/**
 * 反序列化配置；the readers take it, and no setting is read yet.
 */
public class DataEntityDeserializerOption {
}
